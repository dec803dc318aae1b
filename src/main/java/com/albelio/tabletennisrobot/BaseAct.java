/*
 * Base screen for the app's activities. Before any subclass layout loads, onCreate switches the
 * app resources to the language chosen in the shared application object. onResume keeps the screen
 * in landscape.
 */
package com.albelio.tabletennisrobot;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

import java.util.Locale;

public class BaseAct  extends  Activity  {
    protected  String 		TAG = "TAIDE";
    CtrApp app;
    private Handler mHandler;
    @Override 
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object holds settings shared across screens; subclasses use this field,
        // so they must call super.onCreate before touching app.
        app = (CtrApp)getApplication();
        mHandler = new Handler();

        Resources resources = this.getResources();
        Configuration configuration = resources.getConfiguration();
        // Language code 0 selects Simplified Chinese, 1 Traditional Chinese, and any other value
        // English; subclasses then inflate their layouts with these resources.
        if (app.lang == 0)
            configuration.locale = Locale.SIMPLIFIED_CHINESE;
        else if(app.lang == 1)
            configuration.locale = Locale.TRADITIONAL_CHINESE;
        else
            configuration.locale = Locale.ENGLISH;
        DisplayMetrics dm = resources.getDisplayMetrics();
        resources.updateConfiguration(configuration, dm);
    }

  @Override
    protected void onResume()
    {
      // The orientation is only requested when it differs, which avoids a redundant request on
      // every resume.
      if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {  
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //设置屏幕横屏   
      }  
      super.onResume();
    }

 
}
