/*
 * Tests the slot screens. Order shows the nine slots and opens Landing for one; Landing picks
 * where the ball lands; Landingfunctions edits the five function values of the slot in app.curInx.
 * Each slot i lives in three CtrApp arrays: Taidenine[i] marks it used, Taideland[i] holds the
 * landing value and Taidelandfun[i] the five functions. While a live run is on, each change is
 * written to the robot at once.
 */
package com.albelio.tabletennisrobot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;

/** Jobs 7 to 9: the landing spots, the landing position and the ball functions. */
public class SlotsTest extends AppTest {
    @Test
    public void orderColoursSlotsOpensLandingWithDefaultsAndDeletes() throws Exception {
        Order order = open(Order.class);
        LinearLayout balls = order.findViewById(R.id.Orderballs);
        // Child 0 stands for slot 8 here: clicking it fills slot 8 with the default point (landing
        // 137, functions 0,8,2,4,1) and opens Landing for it.
        assertEquals(R.drawable.ball_red, background(balls.getChildAt(8)));
        assertEquals(R.drawable.ball_white, background(balls.getChildAt(0)));
        assertEquals(View.VISIBLE, order.findViewById(R.id.btn_save).getVisibility());
        balls.getChildAt(0).performClick();
        assertEquals(Landing.class, next(order));
        assertEquals(8, app.curInx);
        assertEquals(1, app.Taidenine[8]);
        assertEquals(137, app.Taideland[8]);
        assertArrayEquals(new int[]{0, 8, 2, 4, 1}, app.Taidelandfun[8]);
        // Delete empties all nine slots and repaints them white.
        click(order, R.id.del);
        assertArrayEquals(new int[9], app.Taidenine);
        assertEquals(R.drawable.ball_white, background(balls.getChildAt(8)));
    }

    @Test
    public void save2StoresTheCustomPresetThatCustomReadsBack() {
        app.ordermode = 1;
        app.custominx = 3;
        app.Taidenine[4] = 1;
        app.Taideland[4] = 5;
        app.Taidelandfun[4] = new int[]{3, 5, 1, 2, 2};
        Order order = open(Order.class);
        // In custom mode (ordermode 1) the plain save is hidden and save2 is used.
        assertEquals(View.INVISIBLE, order.findViewById(R.id.btn_save).getVisibility());
        // Saved as "custom3" after custominx, one '|'-separated group per used slot; slot 0
        // appears with the default point, and combined becomes 3.
        click(order, R.id.save2);
        assertEquals("0,137,0,8,2,4,1|4,5,3,5,1,2,2",
                app.getSharedPreferences("custom", Context.MODE_PRIVATE).getString("custom3", null));
        assertEquals(3, app.combined);
        assertTrue(order.isFinishing());

        Arrays.fill(app.Taidenine, 0);
        app.Taideland[4] = 0;
        app.Taidelandfun[4] = new int[5];
        // Confirming Custom, which opens on Custom3, reads the preset back into the emptied slots.
        click(open(Custom.class), R.id.cancel);
        assertArrayEquals(new int[]{1, 0, 0, 0, 1, 0, 0, 0, 0}, app.Taidenine);
        assertEquals(5, app.Taideland[4]);
        assertArrayEquals(new int[]{3, 5, 1, 2, 2}, app.Taidelandfun[4]);
    }

    @Test
    public void landingMarksTheBallsAndStoresAFarPick() throws Exception {
        app.Taidenine[1] = 1;
        app.Taideland[1] = 3;
        app.curInx = 1;
        Landing landing = open(Landing.class);
        LinearLayout near = landing.findViewById(R.id.nearballs);
        LinearLayout far = landing.findViewById(R.id.farballs);
        // Eleven near spots; the current landing 3 is red on the near row.
        assertEquals(11, near.getChildCount());
        assertEquals(R.drawable.ball_red, background(near.getChildAt(3)));
        assertEquals(R.drawable.ball_yellow, background(far.getChildAt(9)));
        assertEquals(R.drawable.ball_white, background(far.getChildAt(3)));
        // Far child 2 is stored as 130 and sets function 3 to 4, then Landingfunctions opens;
        // below, near child 5 is stored as 5 and sets function 3 to 2.
        far.getChildAt(2).performClick();
        assertEquals(130, app.Taideland[1]);
        assertEquals(4, app.Taidelandfun[1][3]);
        assertEquals(Landingfunctions.class, next(landing));
        assertTrue(landing.isFinishing());
    }

    @Test
    public void landingNearPickAndDelete() {
        app.curInx = 0;
        ((LinearLayout) open(Landing.class).findViewById(R.id.nearballs)).getChildAt(5).performClick();
        assertEquals(5, app.Taideland[0]);
        assertEquals(2, app.Taidelandfun[0][3]);
        // Delete on Landing unmarks the current slot.
        click(open(Landing.class), R.id.del);
        assertEquals(0, app.Taidenine[0]);
    }

    @Test
    public void ballFunctionsEditSendTheRadianAndSaveIntoTheSlot() {
        connect();
        app.curInx = 0;
        Landingfunctions functions = open(Landingfunctions.class);
        TextView value = functions.findViewById(R.id.set_view01);
        assertEquals("Top spin", value.getText().toString());
        click(functions, R.id.down_btn);
        assertEquals("Under spin", value.getText().toString());
        assertTrue(played(R.raw.men0 + 37));
        click(functions, R.id.title_radian);
        // The radian change goes to the robot at once, and the image level follows it.
        click(functions, R.id.up_btn);
        assertEquals(5, ((ImageView) functions.findViewById(R.id.set_view02)).getDrawable().getLevel());
        assertArrayEquals(bytes(0x5a, 0x07, 0xf9, 0x11, 0xcb, 0x04, 0xe0), lastWrite());
        click(functions, R.id.title_second);
        click(functions, R.id.down_btn);
        assertEquals("0", value.getText().toString());
        // Cancel stores the five values into the current slot but leaves it unmarked: Taidenine[0]
        // stays 0.
        click(functions, R.id.cancel);
        assertArrayEquals(new int[]{1, 1, 5, 5, 0}, app.Taidelandfun[0]);
        assertEquals(0, app.Taidenine[0]);
    }

    @Test
    public void spinPresetsAndBounds() {
        app.curInx = 0;
        app.Taidelandfun[0] = new int[]{2, 0, 1, 7, 9};
        Landingfunctions functions = open(Landingfunctions.class);
        click(functions, R.id.title_down);
        click(functions, R.id.down_btn);
        click(functions, R.id.title_radian);
        click(functions, R.id.up_btn);
        click(functions, R.id.title_second);
        click(functions, R.id.up_btn);
        // Back leaves the slot as it was, unlike cancel.
        back(functions);
        assertArrayEquals(new int[]{2, 0, 1, 7, 9}, app.Taidelandfun[0]);

        functions = open(Landingfunctions.class);
        // These edits store 8,0,6,7,9; the next ones, starting on the field selected on opening,
        // store 0,9,2,7,9.
        click(functions, R.id.title_up);
        for (int i = 0; i < 12; i++)
            click(functions, R.id.up_btn);
        click(functions, R.id.title_border);
        for (int i = 0; i < 9; i++)
            click(functions, R.id.down_btn);
        click(functions, R.id.cancel);
        assertArrayEquals(new int[]{8, 0, 6, 7, 9}, app.Taidelandfun[0]);
        functions = open(Landingfunctions.class);
        for (int i = 0; i < 9; i++)
            click(functions, R.id.up_btn);
        click(functions, R.id.title_up);
        click(functions, R.id.up_btn);
        click(functions, R.id.cancel);
        assertArrayEquals(new int[]{0, 9, 2, 7, 9}, app.Taidelandfun[0]);
    }

    @Test
    public void liveEditingFromWorkingSendsEveryChangeAndExitStops() {
        connect();
        app.gcurmode = 1;
        app.gcurb = 0;
        // Starts a live run on slot 0, so each edit writes a frame straight away; cancel writes
        // the exit frame and sets gcurmode back to 0.
        app.debugstartcmd();
        Landingfunctions functions = open(Landingfunctions.class);
        click(functions, R.id.title_up);
        click(functions, R.id.up_btn);
        assertEquals(9, app.Taidelandfun[0][1]);
        assertArrayEquals(bytes(0x5a, 0x0b, 0xf5, 0x11, 0xc7, 0x00, 0x09, 0x02, 0x03, 0x01, 0xe7), lastWrite());
        click(functions, R.id.cancel);
        assertArrayEquals(bytes(0x5a, 0x07, 0xf9, 0x11, 0xc9, 0xaa, 0x84), lastWrite());
        assertEquals(0, app.gcurmode);
    }
}
