/*
 * Settings screen where five title rows pick what the up and down buttons change: volume (mode 0),
 * language (1) and three offsets fa, top and next (2 to 4). Tapping a row through listlsn sets
 * mode, highlights the row and shows its value. MyOnClick then steps that value: volume stays in
 * 0..8, the language index inx cycles through 0..2, and the offsets stay in -3..3. Language steps
 * re-localise the resources at once and volume goes straight into app.vol, while the offsets and
 * app.lang are written back only when the cancel button closes the screen.
 */
package com.albelio.tabletennisrobot;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Settings extends BaseAct  implements View.OnClickListener {
    /**
     * Language index: 0 simplified Chinese, 1 traditional Chinese, 2 English; onCreate loads it
     * from app.lang.
     */
    int inx=0;
    TextView set_view01;
    TextView title_vol;
    TextView title_language;
    TextView title_fa;
    TextView title_top;
    TextView title_next;
    ImageView voice;
    ImageView view_up;
    ImageView view_dn;
    ImageView view_fa;
    /**
     * Offsets shown to the user in -3..3; app keeps them shifted up by 3, in 0..6.
     */
    int fa=0;
    int top=0;
    int next=0;

    /**
     * Selected row: 0 volume, 1 language, 2 fa, 3 top, 4 next.
     */
    int mode=0;

    /**
     * Shows the name of the current language; any inx other than 0 or 1 shows English.
     */
    public void displaylang()
    {

        switch (inx) {
            case 0:
                set_view01.setText("中    文");
                break;
            case 1:
                set_view01.setText("繁體中文");
                break;
            default:
                set_view01.setText("English");
                break;
        }
    }
    /**
     * All five title views share this listener; the view is cast to TextView for highlighting,
     * which holds because only those views register it.
     */
    View.OnClickListener listlsn=new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            int id=view.getId();

            switch (id)
            {
                // Volume sets no text, since updateinterface shows the voice image in place of
                // set_view01.
                case R.id.title_vol:
                    mode=0;
                    app.sound.play(28);
                    break;
                case R.id.title_language:
                    displaylang();
                    mode=1;
                    app.sound.play(30);
                    break;
                case R.id.title_fa:
                    set_view01.setText(""+fa);
                    mode=2;
                    app.sound.play(0);
                    break;
                case R.id.title_top:
                    mode=3;
                    set_view01.setText(""+top);
                    app.sound.play(75);
                    break;
                case R.id.title_next:
                    mode=4;
                    set_view01.setText(""+next);
                    app.sound.play(76);
                    break ;
                default:
                    break;
            }

            updateinterface((TextView)view);
        }
    };
    /**
     * Steps inx up with wrap-around (2 goes to 0), then applies the matching locale to the
     * resources at once, so later string lookups use it; app.lang stays unchanged until the cancel
     * button saves.
     */
    public void borderadd()
    {
        inx+=1;
        if(inx>2)
            inx=0;
        displaylang();
        Resources res = getResources();
        Configuration config = res.getConfiguration();
        if(inx==0)
            config.locale= Locale.SIMPLIFIED_CHINESE;
        else if(inx==1)
            config.locale=Locale.TRADITIONAL_CHINESE;
        else config.locale = Locale.ENGLISH;
        DisplayMetrics dm = res.getDisplayMetrics();
        res.updateConfiguration(config, dm);

    }
    public void borderminus()
    {
        // Steps down with wrap-around, so 0 goes to 2; the rest matches borderadd.
        inx--;
        Log.d("TAG",""+inx);
        if(inx<0)
        {
            inx=2;
        }
        displaylang();
        Resources res = getResources();
        Configuration config = res.getConfiguration();
        if(inx==0)
            config.locale= Locale.SIMPLIFIED_CHINESE;
        else if(inx==1)
            config.locale=Locale.TRADITIONAL_CHINESE;
        else config.locale = Locale.ENGLISH;
        DisplayMetrics dm = res.getDisplayMetrics();
        res.updateConfiguration(config, dm);

    }

    @Override
    public void onClick(View view) {
        app.sound.play(30);
    }

    /**
     * Raises app.vol by one up to 8, the value Sound divides by to get full volume. The new value
     * is also set as the image level so the voice drawable shows the step.
     */
    public void voiceadd()
    {
        app.vol+=1;
        if(app.vol>=8)
            app.vol=8;
        voice.getDrawable().setLevel(app.vol);
    }
    /**
     * Lowers app.vol to no less than 0, where Sound plays clips silently.
     */
    public void voiceminus()
    {
        app.vol-=1;
        if(app.vol<=0)
            app.vol=0;
        voice.getDrawable().setLevel(app.vol);
    }
    /**
     * Refreshes the value text after a step; modes 0 and 1 are left out because the voice image
     * and displaylang already show them.
     */
    public void displayweitiao()
    {
        if(mode==2) {
            set_view01.setText(""+fa);
        }

        else if(mode==3) {
            set_view01.setText(""+top);
        }

        else if(mode==4) {
            set_view01.setText(""+next);
        }

    }
    /**
     * Mode 0 shows the volume image and hides the value text, and any other mode does the reverse;
     * all five titles turn white and the tapped one turns red.
     */
    void updateinterface(TextView cur)
    {
        TextView[] titleA={title_vol,title_language,title_fa,title_top,title_next};
        if(mode==0)
        {
            voice.setVisibility(View.VISIBLE);
            set_view01.setVisibility(View.INVISIBLE);
        }

        else {
            set_view01.setVisibility(View.VISIBLE);
            voice.setVisibility(View.INVISIBLE);
        }

        for(int i=0;i<5;i++)
        {
            titleA[i].setTextColor(Color.WHITE);
        }
        cur.setTextColor(Color.RED);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The formatted time is only logged.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm ");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        Log.d("TAG",""+str);
        Button up_btn = (Button) findViewById(R.id.up_btn);
        up_btn.setOnClickListener(new MyOnClick());
        Button down_btn = (Button) findViewById(R.id.down_btn);
        down_btn.setOnClickListener(new MyOnClick());
        voice= (ImageView) findViewById(R.id.voice);
        voice.setImageLevel(app.vol);
        set_view01= (TextView) findViewById(R.id.set_view01);
        title_vol= (TextView) findViewById(R.id.title_vol);
        title_language= (TextView) findViewById(R.id.title_language);
        title_fa= (TextView) findViewById(R.id.title_fa);
        title_top= (TextView) findViewById(R.id.title_top);
        title_next= (TextView) findViewById(R.id.title_next);

        title_vol.setOnClickListener(listlsn);
        title_language.setOnClickListener(listlsn);
        title_fa.setOnClickListener(listlsn);
        title_top.setOnClickListener(listlsn);
        title_next.setOnClickListener(listlsn);
        inx=app.lang;
        displaylang();
        // Stored values 0..6 become -3..3 here, e.g. app.fqvt 5 gives fa 2.
        fa=app.fqvt-3;
        top=app.upvt-3;
        next=app.dnvt-3;

        // The cancel button is the save-and-close path: finish only schedules the close, so the
        // code after it still runs.
        Button  enter_btn= (Button) findViewById(R.id.cancel);
        enter_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Settings.this.finish();

                Resources res = getResources();
                Configuration config = res.getConfiguration();
                if(inx==0)
                    config.locale= Locale.SIMPLIFIED_CHINESE;
                else if(inx==1)
                    config.locale=Locale.TRADITIONAL_CHINESE;
                else config.locale = Locale.ENGLISH;
                DisplayMetrics dm = res.getDisplayMetrics();
                res.updateConfiguration(config, dm);

                // Offsets go back up by 3, e.g. top -3 gives app.upvt 0; only lang is written to
                // the "sys" preferences, and the other values stay in app.
                app.lang=inx;
                app.fqvt=fa+3;
                app.upvt=top+3;
                app.dnvt=next+3;
                SharedPreferences sp = getSharedPreferences("sys", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("lang", inx);
                editor.commit();



                app.sound.play(18);
            }
        });

    }
    /**
     * Handles up and down for the current mode; a step at a limit leaves the offset unchanged but
     * still plays the sound.
     */
    class MyOnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.down_btn:
                    if(mode==0)
                        voiceminus();
                    else if(mode==1)
                        borderminus();
                    else if(mode==2) {
                        if (fa > -3)
                            fa = fa - 1;
                    }
                    else if (mode==3) {
                        if (top > -3)
                            top = top - 1;
                    }
                    else if(mode==4) {
                        if (next > -3)
                            next = next - 1;
                    }

                    // In language mode, clip 30 plays in the newly picked language inx, since
                    // app.lang is not updated yet.
                    if(mode==1)
                        app.sound.play(30,inx);
                    else
                        app.sound.play(32);


                    break;
                case R.id.up_btn:
                    if(mode==0)
                    voiceadd();
                    else if(mode==1)
                        borderadd();
                    else if(mode==2) {
                        if (fa < 3)
                            fa = fa + 1;
                    }
                    else if (mode==3) {
                        if (top < 3)
                            top = top + 1;
                    }
                    else if(mode==4) {
                        if (next < 3)
                            next = next + 1;
                    }
                    if(mode==1)
                        app.sound.play(30,inx);
                    else
                    app.sound.play(35);
                    break;
            }
            displayweitiao();
        }

    }
}
