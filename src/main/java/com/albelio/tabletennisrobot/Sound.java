package com.albelio.tabletennisrobot;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.Log;

import java.util.HashMap;

/**
 * Plays numbered voice clips through a two-stream SoundPool. play picks the men0 set when the
 * language is 2 and the ch0 set otherwise, loads the clip through load's cache and starts it 500
 * ms later. The constructor's context must be the CtrApp, whose vol and lang it reads.
 */
public class Sound{
    //音量变化dv可自定义,这里是10个等级
    protected static final float[] dv = { 0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f,
            0.7f, 0.8f, 0.9f, 1.0f };
    public int lang;

    private HashMap<Integer, Integer> soundmap = new HashMap <Integer, Integer>();
    Context context;
    CtrApp app;
    private float volume = 1.0F;
    int soundid=0;
    /**
     * Stream of the most recent play, the only one that stop halts.
     */
    int streamid=0;
    private SoundPool soundpool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 0);
    //声音管理
    private AudioManager mAudioManager;
    public Sound(Context context)
    {
        this.context=context;
        app=(CtrApp)context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    }
    /**
     * Indexes above 9 are clamped to 9, so 12 gives 1.0f.
     */
    public void setvolume(int volume) {
        if (volume > (dv.length - 1)) {
            volume = dv.length - 1;
        }
        this.volume = dv[volume];
    }
    public void play(int what) {
        Log.d("aabbccdd", ""+volume);
        // Each clip is loaded once, and every call waits 500 ms before playing. Volume is
        // app.vol/8, so vol 4 plays at 0.5.
        if(what==-1) {
            // -1 selects the alarm clip; any other value of what is added to the base resource ID,
            // so clip n is the raw resource whose ID is n above men0 or ch0.
            soundid=load(R.raw.zalarm);
        }else
        if(app.lang==2)
        soundid=load(R.raw.men0+what);
        else soundid=load(R.raw.ch0+what);
        final int sid=soundid;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 延时播放，给音频加载留出时间
                streamid=soundpool.play(sid, app.vol/8.0f, app.vol/8.0f, 0, 0, 1);
                    }
        }, 500);
    }
    /**
     * Same as play(what), but the caller gives the language instead of app.lang.
     */
    public void play(int what,int lang) {
        Log.d("aabbccdd", ""+volume);
        if(what==-1) {
            soundid=load(R.raw.zalarm);
        }else
        if(lang==2)
            soundid=load(R.raw.men0+what);
        else soundid=load(R.raw.ch0+what);
        final int sid=soundid;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 延时播放，给音频加载留出时间
                streamid=soundpool.play(sid, app.vol/8.0f, app.vol/8.0f, 0, 0, 1);
            }
        }, 500);
    }
    public void stop( ) {
        soundpool.stop(streamid);
    }
    /**
     * Loads a clip into the pool on its first play and keeps its sample ID in soundmap.
     */
    private int load(int resid) {
        Integer sid = soundmap.get(resid);
        if (sid == null) {
            sid = soundpool.load(context, resid, 1);
            soundmap.put(resid, sid);
        }
        return sid;
    }
    /**
     * Releases the pool and drops it, so the instance must not play afterwards.
     */
    public void Close() {
        soundpool.release();
        soundpool=null;

    }

}
