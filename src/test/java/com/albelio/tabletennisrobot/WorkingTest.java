/*
 * Tests three things using helpers inherited from AppTest: the start command sent from the menu
 * tile, the Working screen's display and buttons, and how that screen handles a missing link and a
 * robot stop. Outgoing data is checked through the recorded `writes`. Robot input is injected with
 * `robotSends` or `parsemsg`. `idle` advances the scheduler so that posted work and delayed work
 * both run before each assertion.
 */
package com.albelio.tabletennisrobot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** Job 16: the start frame and the Working screen. */
public class WorkingTest extends AppTest {
    @Test
    public void startTileSendsTheFrameAndWorkingShowsAndDrivesThePoint() throws Exception {
        connect();
        TaiDe menu = open(TaiDe.class);
        ((GridView) menu.findViewById(R.id.GridView)).performItemClick(null, 7, 7);
        // The start frame is sent in two writes, so the test lets both run and then compares them
        // joined by `concat`.
        idle(100);
        assertEquals(2, writes.size());
        assertArrayEquals(bytes(0x5a, 0x12, 0xee, 0x11, 0xc3, 0x00, 0x00, 0x03, 0x03, 0x03, 0x04, 0x01,
                0x89, 0x08, 0x02, 0x03, 0x01, 0x79), concat(writes.get(0), writes.get(1)));

        // Working is built from the intent the menu actually started, so it sees exactly what the
        // tile click passed on.
        Working working = Robolectric.buildActivity(Working.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        assertEquals("1", text(working, R.id.set_btn));
        assertEquals("Top spin", text(working, R.id.border));
        assertEquals("Up 08 Down 02", text(working, R.id.speedtext));
        assertEquals("4", text(working, R.id.radian));
        assertEquals("05", text(working, R.id.frequency));
        assertEquals("No set", text(working, R.id.combined));
        assertEquals("No set", text(working, R.id.numertime));
        LinearLayout far = working.findViewById(R.id.farballs);
        assertEquals(R.drawable.ball_red, background(far.getChildAt(9)));

        click(working, R.id.up_btn);
        assertEquals("06", text(working, R.id.frequency));
        assertArrayEquals(bytes(0x5a, 0x07, 0xf9, 0x11, 0xcd, 0x05, 0xe3), lastWrite());
        // These fields are set before the robot message arrives, because the labels checked below
        // are expected to reflect them.
        app.gbcnt = 20;
        app.combined = 13;
        app.buildininx = 3;
        robotSends(0x5a, 0x09, 0xf7, 0x11, 0xc3, 0x00, 0x00, 0x0c);
        idle(1000);
        assertEquals("012 Count", text(working, R.id.numertime));
        assertEquals("Low3", text(working, R.id.combined));

        // The set button is expected to set `gcurmode` to 1, send a frame with the shown fifth
        // byte, and open Landingfunctions.
        click(working, R.id.set_btn);
        assertEquals(1, app.gcurmode);
        assertEquals(0xc7, lastWrite()[4] & 0xff);
        assertEquals(Landingfunctions.class, next(working));
        // Pause sends the same fixed frame that the third test feeds in as a robot stop, then
        // finishes the screen.
        click(working, R.id.pause);
        assertArrayEquals(bytes(0x5a, 0x07, 0xf9, 0x11, 0xc5, 0xaa, 0x80), lastWrite());
        assertTrue(working.isFinishing());
    }

    @Test
    public void startFrameRules() {
        connect();
        // Only slots 2 and 5 are switched on, each with its own landing values, so the frame's
        // variable part comes from just these two.
        Arrays.fill(app.Taidenine, 0);
        app.Taidenine[2] = 1;
        app.Taideland[2] = 3;
        app.Taidelandfun[2] = new int[]{1, 7, 1, 5, 2};
        app.Taidenine[5] = 1;
        app.Taideland[5] = 130;
        app.Taidelandfun[5] = new int[]{8, 0, 6, 2, 1};
        app.gbtime = 90;
        app.gfreq = 5;
        app.startcmd();
        idle(100);
        // The first write is 16 bytes long, and the remaining bytes of the frame arrive in the
        // second write.
        assertEquals(16, writes.get(0).length);
        assertArrayEquals(bytes(0x5a, 0x17, 0xe9, 0x11, 0xc3, 0x00, 0x5a, 0x03, 0x03, 0x03, 0x04, 0x02,
                0x03, 0x07, 0x01, 0x14, 0x02, 0x82, 0x00, 0x06, 0x81, 0x01, 0x68), concat(writes.get(0), writes.get(1)));

        // Clearing `writes` makes indexes 0 and 1 refer to the next frame again.
        writes.clear();
        app.gbcnt = 300;
        app.startcmd();
        idle(100);
        byte[] frame = concat(writes.get(0), writes.get(1));
        assertEquals(0x81, frame[5] & 0xff);
        assertEquals(0x2c, frame[6] & 0xff);

        writes.clear();
        Arrays.fill(app.Taidenine, 0);
        app.Taidelandfun[0] = new int[]{3, 3, 3, 3, 3};
        app.startcmd();
        idle(100);
        assertEquals(18, writes.get(0).length + writes.get(1).length);
        assertEquals(0x89, writes.get(0)[12] & 0xff);
        assertEquals(8, writes.get(0)[13]);

        writes.clear();
        // `failingWrites` ends at 99 with nothing recorded, so exactly one write attempt failed
        // and `startcmd` did not retry.
        failingWrites = 100;
        app.startcmd();
        idle(100);
        assertEquals(99, failingWrites);
        assertTrue(writes.isEmpty());
    }

    @Test
    public void workingWarnsWhenNotConnectedAndARobotStopClosesIt() {
        // A nonzero `gbcnt` lets the final assertion show that the stop reset it to 0.
        app.gbcnt = 10;
        Working working = open(Working.class);
        assertEquals("Not connected to Bluetooth device", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        idle(1000);
        app.parsemsg(bytes(0x5a, 0x07, 0xf9, 0x11, 0xc5, 0xaa, 0x80), MAC);
        idle(200);
        assertEquals(0, app.gstop);
        assertTrue(played(R.raw.zalarm));
        // The screen is still open 1700 ms after the stop and has closed by 2200 ms.
        idle(1500);
        assertFalse(working.isFinishing());
        idle(500);
        assertTrue(working.isFinishing());
        assertEquals(0, app.gbcnt);
    }

    /**
     * Copies `a` into a longer array, then appends `b`; neither input array is changed.
     */
    static byte[] concat(byte[] a, byte[] b) {
        byte[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
