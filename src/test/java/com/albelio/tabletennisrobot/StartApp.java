/*
 * Starts the app the way a phone would and prints what the user first sees. It switches on BLE and
 * Bluetooth, gives MediaPlayer media info, runs the splash for 1200 ms and builds the screen the
 * splash started, using that intent. Unlike AppTest it records no writes and leaves the language
 * as the app sets it. The output is the screen's class name, then the text of each TextView on it.
 */
package com.albelio.tabletennisrobot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * Starts the app as a phone would, under Robolectric: Android's part (BLE feature, Bluetooth on,
 * media for MediaPlayer, starting the next screen) and no more. Prints the screen shown after the
 * splash. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));

        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> shown = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // Built from the same intent, so it gets any extras the splash put in it.
        Activity screen = Robolectric.buildActivity(shown, next).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth-first, parents before children; buttons print too, since Button is
     * a TextView.
     */
    private static void print(View view) {
        if (view instanceof TextView)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
