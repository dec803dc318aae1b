/*
 * Tests the Bluetooth side: scanning on ScanBle, the GATT link kept by CtrApp.mLeService, the
 * frames the app answers from the robot and a few public helpers. The robot is played through
 * AppTest's helpers, and the app's answers are read from the shared writes log. Timing is driven
 * with idle(), so the waits in each test add up to the app's own delays.
 */
package com.albelio.tabletennisrobot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 to 6 and 18: scanning, the BLE link, the robot's messages and the other public calls. */
public class LinkTest extends AppTest {
    @Test
    public void scanListsRobotsAndPickingOneConnectsAndSyncs() {
        ScanBle scan = open(ScanBle.class);
        // A stale entry, so the test can see the scan button empty the list.
        app.DevList.add("AA:AA:AA:AA:AA:AA");
        click(scan, R.id.scan);
        assertTrue(app.DevList.isEmpty());
        BluetoothDevice robot = adapter.getRemoteDevice(MAC);
        BluetoothDevice speaker = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(robot).setName("Y&T-1");
        shadowOf(speaker).setName("Speaker");
        BluetoothAdapter.LeScanCallback found = shadowOf(adapter).getSingleLeScanCallback();
        // The robot is reported twice and a device with another name once, yet the list ends with
        // one entry: the other name is left out and the repeat is dropped.
        found.onLeScan(robot, -50, new byte[0]);
        found.onLeScan(speaker, -50, new byte[0]);
        found.onLeScan(robot, -50, new byte[0]);
        ListView list = scan.findViewById(R.id.settinglist);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(MAC, app.DevList.get(0));
        idle(3000);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        list.performItemClick(null, 0, 0);
        assertFalse(scan.findViewById(R.id.cancel).isEnabled());
        // 1400 ms after the pick the app has opened the GATT link that robotConnects() answers. By
        // 4000 ms SYNC has been written and the success toast shown. The screen finishes between
        // 4000 and 7500 ms.
        idle(1400);
        robotConnects();
        idle(2600);
        assertArrayEquals(SYNC, lastWrite());
        assertEquals("Connection successful", ShadowToast.getTextOfLatestToast());
        assertFalse(scan.isFinishing());
        idle(3500);
        assertTrue(scan.isFinishing());
    }

    @Test
    public void aScanRightAfterAPickStillConnectsThePickedRobot() {
        ScanBle scan = open(ScanBle.class);
        app.DevList.add(MAC);
        ((ListView) scan.findViewById(R.id.settinglist)).performItemClick(null, 0, 0);
        // Scanning again right after the pick leaves the pending connection as one GATT link 1400
        // ms later.
        click(scan, R.id.scan);
        idle(1400);
        assertEquals(1, shadowOf(adapter.getRemoteDevice(MAC)).getBluetoothGatts().size());
    }

    @Test
    public void withoutAConnectionCancelComesBack() {
        ScanBle scan = open(ScanBle.class);
        app.DevList.add(MAC);
        ((ListView) scan.findViewById(R.id.settinglist)).performItemClick(null, 0, 0);
        // With no answer, cancel stays disabled for 8000 ms after the pick, and the screen then
        // waits for the click instead of closing by itself.
        idle(7999);
        assertFalse(scan.findViewById(R.id.cancel).isEnabled());
        idle(1);
        assertTrue(scan.findViewById(R.id.cancel).isEnabled());
        assertFalse(scan.isFinishing());
        click(scan, R.id.cancel);
        assertTrue(scan.isFinishing());
    }

    @Test
    public void linkConnectsComesBackAfterADropAndCountsOfflineSeconds() {
        assertNotNull(CtrApp.mLeService);
        connect();
        assertEquals(1, app.connflg);
        assertEquals(1, app.serviceflg);
        assertEquals(MAC, CtrApp.mLeService.getConnectedDevices().get(0).getAddress());
        shadowOf(gatt).notifyDisconnection(MAC);
        assertTrue(CtrApp.mLeService.getConnectedDevices().isEmpty());
        idle(0);
        assertEquals(1, CtrApp.mLeService.getConnectedDevices().size());

        idle(3000);
        assertEquals(0, app.offlineflg);
        // Turning auto-connect off first keeps the link down, so offlineflg counts one per second,
        // reaching 10 after 10000 ms. A frame from the robot then sets it back to 0.
        CtrApp.mLeService.setAutoConnect(MAC, false);
        CtrApp.mLeService.disconnect(MAC);
        assertTrue(CtrApp.mLeService.getConnectedDevices().isEmpty());
        idle(10000);
        assertEquals(10, app.offlineflg);
        robotSends(0x5a, 0x00);
        assertEquals(0, app.offlineflg);
    }

    @Test
    public void robotMessagesAreAnswered() {
        connect();
        app.gbcnt = 500;
        // Expected to set gcurb to 2 and both lastBallcnt and gbcnt to 300, with no reply written.
        robotSends(0x5a, 0x09, 0xf7, 0x11, 0xc3, 0x02, 0x01, 0x2c);
        assertEquals(2, app.gcurb);
        assertEquals(300, app.lastBallcnt);
        assertEquals(300, app.gbcnt);
        robotSends(0x5a, 0x08, 0xf8, 0x11, 0x7a, 0x85);
        assertArrayEquals(SYNC, lastWrite());
        // Answered with the frame below; it also sets lastBallcnt to 0 and gstop to 1. The two
        // writes are the answers to this frame and the previous one.
        robotSends(0x5a, 0x07, 0xf9, 0x11, 0xc5, 0xaa, 0x80);
        assertArrayEquals(bytes(0x5a, 0x08, 0xf8, 0x11, 0x7a, 0xaa, 0xaa, 0xdf), lastWrite());
        assertEquals(0, app.lastBallcnt);
        assertEquals(1, app.gstop);
        assertEquals(2, writes.size());
    }

    @Test
    public void parsemsgRules() {
        connect();
        app.gbtime = 120;
        app.gbcnt = 50;
        // This frame sets gbtime from 120 to 90 and leaves gbcnt alone; the next one sets gcurb to
        // 3 but leaves gbtime at 90.
        app.parsemsg(bytes(0x5a, 0x09, 0xf7, 0x11, 0xc3, 0x01, 0x00, 0x5a), MAC);
        assertEquals(90, app.gbtime);
        assertEquals(50, app.gbcnt);
        app.parsemsg(bytes(0x5a, 0x09, 0xf7, 0x11, 0xc3, 0x03, 0x00, 0x00), MAC);
        assertEquals(3, app.gcurb);
        assertEquals(90, app.gbtime);
        // One byte shorter, so gcurb stays 3. Neither of the next two frames, nor the one with a
        // different first byte, gets an answer.
        app.parsemsg(bytes(0x5a, 0x09, 0xf7, 0x11, 0xc3, 0x04, 0x00), MAC);
        assertEquals(3, app.gcurb);
        app.parsemsg(bytes(0x5a, 0x08, 0xf8, 0x11, 0x7a, 0x90), MAC);
        app.parsemsg(bytes(0x5a, 0x08, 0xf8, 0x11, 0x7a, 0x7f), MAC);
        app.parsemsg(bytes(0x5b, 0x07), MAC);
        assertTrue(writes.isEmpty());
        assertEquals(0, app.gstop);
    }

    @Test
    public void otherPublicCallsWorkAsWritten() {
        connect();
        app.heartbeat();
        assertArrayEquals(bytes(0x5a, 0x07, 0xf9, 0x11, 0xc0, 0xaa, 0x7b), lastWrite());
        app.bleflg = 0;
        app.heartbeat();
        assertEquals(1, writes.size());

        CtrApp.mLeService = null;
        // mLeService is checked only after the looper has run the bind.
        app.bindserviceagain();
        idle(0);
        assertNotNull(CtrApp.mLeService);

        // Both screens turn the UTF-8 bytes of the string into upper-case hex, two digits per
        // byte; é takes the two bytes C3 A9.
        assertEquals("592654C3A9", open(ScanBle.class).str2HexStr("Y&Té"));
        assertEquals("592654C3A9", open(TaiDe.class).str2HexStr("Y&Té"));
    }
}
