/*
 * Sets up a Robolectric phone for each test subclass and plays the robot's side of the Bluetooth
 * link. phone() runs before each test: it switches on BLE, gives MediaPlayer media info, forces
 * English and empties the shared write log. robotConnects() then answers the GATT connection the
 * app opened, and robotSends() pushes frames into the app's callback. RecordingGatt takes over
 * BluetoothGatt.writeCharacteristic, so each write the app makes lands in the static writes list
 * that lastWrite() reads. connect() or robotConnects() must run before robotSends(), since gatt
 * and ch stay null until then.
 */
package com.albelio.tabletennisrobot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * What the tests share: the phone's part (BLE feature, Bluetooth on, media for MediaPlayer), the
 * app in English, the robot played through Robolectric's Bluetooth shadows, and every write the
 * app makes to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.RecordingGatt.class)
public abstract class AppTest {
    static final String MAC = "00:11:22:33:44:55";
    /**
     * Frame the tests expect the app to write once the robot is connected and whenever the robot
     * asks for it; always compared whole with assertArrayEquals.
     */
    static final byte[] SYNC = bytes(0x5a, 0x07, 0xf9, 0x11, 0xc1, 0xaa, 0x7c);
    /**
     * Static because Robolectric creates the shadow itself, apart from any test instance. It is
     * cleared in phone() and again in connect(), so a test sees only the writes it caused.
     */
    static final List<byte[]> writes = new ArrayList<>();
    /** How many writes still fail with a link error. */
    static int failingWrites;

    CtrApp app;
    BluetoothAdapter adapter;
    BluetoothGatt gatt;
    BluetoothGattCharacteristic ch;

    @Implements(BluetoothGatt.class)
    public static class RecordingGatt extends ShadowBluetoothGatt {
        @Implementation
        protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
            // The counter is spent before throwing, so failingWrites = 2 makes the next two writes
            // throw and the third one get recorded and passed on.
            if (failingWrites > 0) {
                failingWrites--;
                throw new IllegalStateException("link error");
            }
            // A clone, so the logged bytes stay as written even if that array is changed
            // afterwards.
            writes.add(characteristic.getValue().clone());
            return super.writeCharacteristic(characteristic);
        }
    }

    @Before
    public void phone() {
        app = (CtrApp) RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // Robolectric's MediaPlayer needs media info for a data source before it can prepare; this
        // gives every source a 500 ms clip.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // The tests check English texts and men0 clips under this value; SoundTest shows 0 picking
        // ch0 clips instead.
        app.lang = 2;
        writes.clear();
        failingWrites = 0;
        // Runs whatever is already due on the paused main looper, so work the app posted at
        // start-up is done before the test begins.
        idle(0);
    }

    /** The robot answers the link that the app opened to MAC: services found, notifications on. */
    void robotConnects() {
        // get(0) fails unless the app has already opened a GATT link to MAC, so call this only
        // after the app has tried to connect.
        gatt = shadowOf(adapter.getRemoteDevice(MAC)).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        ch = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(ch);
        shadowOf(gatt).addDiscoverableService(service);
        // Lets the app's request for notifications on ch succeed; robotSends() relies on that.
        shadowOf(gatt).allowCharacteristicNotification(ch);
        shadowOf(gatt).notifyConnection(MAC);
    }

    void connect() {
        CtrApp.mLeService.connect(MAC, true);
        robotConnects();
        // Drops what the app wrote while connecting, so lastWrite() and writes.size() count only
        // the test's own steps.
        writes.clear();
    }

    void robotSends(int... frame) {
        ch.setValue(bytes(frame));
        // Calls the app's callback directly on the test thread, so the app has handled the frame
        // by the time this returns.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch);
    }

    byte[] lastWrite() {
        return writes.get(writes.size() - 1);
    }

    /**
     * The cast keeps the low eight bits, so tests can write unsigned hex such as 0xf9 and get the
     * signed byte -7.
     */
    static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++)
            b[i] = (byte) values[i];
        return b;
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every task that falls due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void back(Activity screen) {
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static Class<?> next(Activity screen) throws ClassNotFoundException {
        // Takes the next started intent off Robolectric's queue, so a second call sees the one
        // after; with none started it throws.
        return Class.forName(shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    static int background(View view) {
        // The drawable resource the view's background was inflated from, which tests compare with
        // R.drawable ids.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Whether the raw clip has been played, once Sound's 500 ms delay has passed. */
    boolean played(int rawId) {
        idle(500);
        return pool().wasResourcePlayed(rawId);
    }

    /** The sound pool that Sound plays through. */
    ShadowSoundPool pool() {
        return shadowOf((android.media.SoundPool) ReflectionHelpers.getField(app.sound, "soundpool"));
    }
}
