/*
 * Splash screen that resets app.soundflg to 0 and applies the saved language app.lang to the
 * resources (0 simplified Chinese, 1 traditional Chinese, otherwise English). After 1.2 s it opens
 * Warning and closes itself.
 */
package com.albelio.tabletennisrobot;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

import java.util.Locale;

public class SplashScreen extends  BaseAct{

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.splashscreen);
        app.soundflg=0;

        Resources res = getResources();
        Configuration config = res.getConfiguration();
        if(app.lang==0)
            config.locale= Locale.SIMPLIFIED_CHINESE;
        else if(app.lang==1)
            config.locale=Locale.TRADITIONAL_CHINESE;
        else config.locale = Locale.ENGLISH;
        DisplayMetrics dm = res.getDisplayMetrics();
        res.updateConfiguration(config, dm);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent mainIntent = new Intent(SplashScreen.this,Warning.class);
                SplashScreen.this.startActivity(mainIntent);
                // Finishing removes the splash from the back stack, so Back from Warning does not
                // return here.
                SplashScreen.this.finish();
            }

        }, 1200);
    }

}
