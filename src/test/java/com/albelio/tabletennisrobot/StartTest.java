/*
 * Tests the first screens: the splash, the warning with its voice clip, and the main menu grid
 * with the Bluetooth checks it makes when opened.
 */
package com.albelio.tabletennisrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.Map;

/** Jobs 1 to 3: the splash, the warning and the main menu. */
public class StartTest extends AppTest {
    @Test
    public void splashAppliesTheLanguageAndOpensWarningAfter1200ms() throws Exception {
        SplashScreen splash = open(SplashScreen.class);
        assertEquals(Locale.ENGLISH, splash.getResources().getConfiguration().locale);
        // Nothing is started at 1100 ms; Warning starts at 1200 ms and the splash finishes.
        idle(1100);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(100);
        assertEquals(Warning.class, next(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void warningSetsVolumePlaysItsClipOnceAndEnterOpensTheMenu() throws Exception {
        app.vol = 4;
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 5, 0);
        Warning warning = open(Warning.class);
        idle(0);
        // The music stream is set to its maximum times vol over ten, with integer division: a
        // maximum of 15 and vol 4 give 6.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 4 / 10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.raw.e001, shadowOf(warning.mp).getSourceResId());
        // A second Warning opened while the first one's clip runs: after 500 ms only the first
        // shows rflg 1.
        Warning again = open(Warning.class);
        idle(500);
        assertEquals(1, warning.rflg);
        assertEquals(0, again.rflg);

        // Back is consumed (true) without finishing; enter moves on and sets scanflg, so the menu
        // opens the scan once.
        assertTrue(warning.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(warning.isFinishing());
        click(warning, R.id.enter);
        assertEquals(1, app.scanflg);
        assertEquals(TaiDe.class, next(warning));
        assertTrue(warning.isFinishing());
    }

    @Test
    public void menuTilesOpenTheirScreensAndPlayTheirClips() throws Exception {
        TaiDe menu = open(TaiDe.class);
        GridView grid = menu.findViewById(R.id.GridView);
        assertEquals(9, grid.getAdapter().getCount());
        Map<?, ?> first = (Map<?, ?>) grid.getAdapter().getItem(0);
        assertEquals("Landing spots/Functions", first.get("ItemText"));
        assertEquals(R.drawable.main_langing, first.get("ItemImage"));
        Class<?>[] screens = {Order.class, Frequency.class, Countstime.class, Custom.class, Buildin.class,
                Settings.class, Reset.class, Working.class, ScanBle.class};
        // Clip offsets from men0 for each tile in grid order; the scan tile uses 80.
        int[] clips = {2, 3, 4, 5, 6, 7, 8, 9, 80};
        for (int i = 0; i < 9; i++) {
            grid.performItemClick(null, i, i);
            assertEquals(screens[i], next(menu));
            assertTrue(played(R.raw.men0 + clips[i]));
        }
    }

    @Test
    public void firstResumeAfterWarningOpensScanOnce() throws Exception {
        app.scanflg = 1;
        ActivityController<TaiDe> menu = Robolectric.buildActivity(TaiDe.class).setup();
        assertEquals(ScanBle.class, next(menu.get()));
        // The flag is spent on the first resume, so a later pause and resume opens nothing.
        menu.pause().resume();
        assertNull(shadowOf(menu.get()).getNextStartedActivity());
    }

    @Test
    public void withoutBleTheMenuToastsAndCloses() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        // Only create() runs, since without BLE the screen closes at once.
        TaiDe menu = Robolectric.buildActivity(TaiDe.class).create().get();
        assertEquals("Your device does not support Bluetooth 4.0", ShadowToast.getTextOfLatestToast());
        assertEquals(0, app.bleflg);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void menuAsksToEnableBluetoothAndWarnsWhenTheLinkIsLost() {
        shadowOf(adapter).setEnabled(false);
        app.connflg = 1;
        app.offlineflg = 10;
        TaiDe menu = open(TaiDe.class);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(menu).getNextStartedActivityForResult().intent.getAction());
        // No alert right after opening; it appears 200 ms later, with connflg 1 and offlineflg 10
        // set beforehand.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        idle(200);
        assertEquals("Not connected to Bluetooth device", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
