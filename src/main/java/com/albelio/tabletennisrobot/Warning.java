/*
 * Start-up warning screen: it sets the music volume from app.vol, plays a language-specific voice
 * clip only while app.soundflg is 0, and blocks the back key. The enter button sets app.scanflg to
 * 1 and opens the main menu, which then forwards to the scan screen. It then releases the player
 * unless the clip has already released it. rflg is shared between the completion listener and the
 * button so the player is released once.
 */
package com.albelio.tabletennisrobot;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import java.util.Locale;

public class Warning extends BaseAct {

    MediaPlayer mp;
    /**
     * 0 while this screen still has to release the player, 1 after onCompletion has released it.
     */
    int rflg = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warning);

        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        Log.d("aabbcc","current:"+current);
        // app.vol counts in tenths of the maximum: max 15 and vol 7 give 105/10 = 10. A silent
        // system stream forces music to 0.
        int volcur = max * (app.vol)/10;
        if(current == 0)volcur = 0;
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volcur,0);

        Log.d("aabbcc",""+app.soundflg);

        if(app.lang != 2)mp = MediaPlayer.create(this, R.raw.c001);
        else mp = MediaPlayer.create(this, R.raw.e001);
        // create returns an already prepared player; stopping it and calling prepareAsync makes
        // onPrepared fire, and that is where playback is decided.
        mp.stop();
        mp.prepareAsync();

        rflg = 0;
        Button enter_btn = (Button) findViewById(R.id.enter);
        enter_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent;
                app.scanflg = 1;
                mainIntent = new Intent(Warning.this,TaiDe.class);
                startActivity(mainIntent);
                finish();
                // rflg is 1 once the clip has finished and been released; otherwise the player is
                // stopped and released here.
                if(rflg == 0){mp.stop();mp.release();}
            }
        });


        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                rflg = 1;
            }
        });

        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // soundflg 0 means the clip has not played yet; setting it to 1 keeps later visits
                // silent.
                if(app.soundflg == 0){
                    mp.start();
                    app.soundflg = 1;
                }
            }
        });

        byte[] data = { (byte)0x5a,0x08,(byte)0xf8,0x11,
        0x7a, (byte)0xaa,(byte)0x83,0x01};



        // Takes the low four bits of byte 6 as the high part and byte 7 as the low part, giving a
        // value in 0..4095 that is only logged.
        int lastBallcnt = (data[6]&0x0f)*256 +(data[7]& 0xff);

        data[5] = (byte) 0x83;
        data[6] = (byte) 0x81;

        Log.d("aabbcc","xxx"+lastBallcnt+":"+data[5]+":"+data[6]);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The first back press is consumed, so the warning cannot be dismissed that way; only
        // held-key repeats reach the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
        {
    /*   增加拦截事件的代码*/

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Resources res = getResources(); //资源对象
        Configuration config = res.getConfiguration(); //配置对象
        //按语言设置区域
        if(app.lang == 0)config.locale = Locale.SIMPLIFIED_CHINESE;
        else if(app.lang == 1)config.locale = Locale.TRADITIONAL_CHINESE;
        else config.locale = Locale.ENGLISH;
        DisplayMetrics dm = res.getDisplayMetrics(); //资源的屏幕数据
        res.updateConfiguration(config, dm);
    }
}
