/*
 * Drives the choice screens as a user would: each test opens a screen with open(), clicks its
 * buttons by id, then checks the CtrApp fields the screen writes. On the editing screens the
 * cancel button stores the shown choice into the app and finishes. On Custom and Buildin the back
 * key stores it as well. Several tests reopen a screen to show what it remembers from the last
 * confirm.
 */
package com.albelio.tabletennisrobot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

import java.util.Locale;

/** Jobs 10 to 15: frequency, count or time, custom and built-in sequences, settings and reset. */
public class ChoicesTest extends AppTest {
    /**
     * The three digit views, left to right, as one string such as "109".
     */
    static String digits(Activity screen) {
        return text(screen, R.id.view_number1) + text(screen, R.id.view_number2) + text(screen, R.id.view_number3);
    }

    @Test
    public void frequencyShowsItsLevelWithinOneToTenAndConfirmStoresIt() {
        Frequency frequency = open(Frequency.class);
        ImageView image = frequency.findViewById(R.id.view_frequency);
        assertEquals(5, image.getDrawable().getLevel());
        // Starts at level 5; six right clicks stop at 10 and ten left clicks stop at 1, so the
        // level stays in 1..10. One more right gives 2, yet gfreq keeps 5 until cancel stores the
        // 2.
        for (int i = 0; i < 6; i++)
            click(frequency, R.id.right_btn);
        assertEquals(10, image.getDrawable().getLevel());
        for (int i = 0; i < 10; i++)
            click(frequency, R.id.left_btn);
        assertEquals(1, image.getDrawable().getLevel());
        click(frequency, R.id.right_btn);
        assertEquals(5, app.gfreq);
        click(frequency, R.id.cancel);
        assertEquals(2, app.gfreq);
    }

    @Test
    public void countIsEditedDigitByDigit() {
        Countstime screen = open(Countstime.class);
        // Editing starts on the last digit, and up stops at 9 there, giving "009". Right moves
        // from the last digit round to the first (view_view1 marks it), up makes it 1, right moves
        // to the middle, and down stays at 0. Storing a count sets gbtime to 0.
        for (int i = 0; i < 10; i++)
            click(screen, R.id.up_btn);
        assertEquals("009", digits(screen));
        click(screen, R.id.right_btn);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_view1).getVisibility());
        click(screen, R.id.up_btn);
        click(screen, R.id.right_btn);
        click(screen, R.id.down_btn);
        assertEquals("109", digits(screen));
        click(screen, R.id.cancel);
        assertEquals(109, app.gbcnt);
        assertEquals(0, app.gbtime);
    }

    @Test
    public void timeStopsAt180AndDeleteClearsIt() {
        app.gbcnt = 40;
        Countstime screen = open(Countstime.class);
        click(screen, R.id.list_time);
        assertEquals("000", digits(screen));
        // Time edits also start on the last digit. Right moves to the first and up makes 100;
        // right moves to the middle, where nine ups would reach 190 but hold at 180. Up on the
        // last digit then leaves 180 too. Storing a time clears gbcnt, here from 40 to 0.
        click(screen, R.id.right_btn);
        click(screen, R.id.up_btn);
        click(screen, R.id.right_btn);
        for (int i = 0; i < 9; i++)
            click(screen, R.id.up_btn);
        assertEquals("180", digits(screen));
        click(screen, R.id.right_btn);
        click(screen, R.id.up_btn);
        assertEquals("180", digits(screen));
        click(screen, R.id.cancel);
        assertEquals(180, app.gbtime);
        assertEquals(0, app.gbcnt);

        screen = open(Countstime.class);
        click(screen, R.id.list_time);
        click(screen, R.id.del);
        assertEquals("000", digits(screen));
    }

    @Test
    public void customConfirmLoadsThePresetOrTheDefaultPoint() {
        // The saved preset holds groups split by '|', each a slot index, a landing value and five
        // function values. So slots 3 and 7 (landing 130, functions 0,8,2,4,3) get loaded.
        // Confirming sets combined to the custom's number and ordermode to 1.
        app.getSharedPreferences("custom", Context.MODE_PRIVATE).edit()
                .putString("custom2", "3,5,1,1,5,2,2|7,130,0,8,2,4,3").commit();
        Custom custom = open(Custom.class);
        assertEquals("Custom1", text(custom, R.id.text));
        click(custom, R.id.add_btn);
        assertEquals("Custom2", text(custom, R.id.text));
        assertTrue(played(R.raw.men0 + 46));
        click(custom, R.id.cancel);
        assertArrayEquals(new int[]{0, 0, 0, 1, 0, 0, 0, 1, 0}, app.Taidenine);
        assertEquals(130, app.Taideland[7]);
        assertArrayEquals(new int[]{0, 8, 2, 4, 3}, app.Taidelandfun[7]);
        assertEquals(2, app.combined);
        assertEquals(1, app.ordermode);
        assertTrue(custom.isFinishing());

        // The reopened screen starts at Custom2 and add moves to Custom3, which has no saved
        // preset, so back loads only slot 0 with landing 0x89 (137).
        custom = open(Custom.class);
        click(custom, R.id.add_btn);
        back(custom);
        assertArrayEquals(new int[]{1, 0, 0, 0, 0, 0, 0, 0, 0}, app.Taidenine);
        assertEquals(0x89, app.Taideland[0]);
        assertEquals(3, app.custominx);
    }

    @Test
    public void customOffClearsTheSlotsAndSetOpensOrder() throws Exception {
        Custom custom = open(Custom.class);
        // "Off" shows setno and hides set; confirming it empties the nine slots and sets combined
        // to 0.
        click(custom, R.id.red_btn);
        assertEquals("Off", text(custom, R.id.text));
        assertEquals(View.VISIBLE, custom.findViewById(R.id.setno).getVisibility());
        assertEquals(View.INVISIBLE, custom.findViewById(R.id.set).getVisibility());
        click(custom, R.id.cancel);
        assertArrayEquals(new int[9], app.Taidenine);
        assertEquals(0, app.combined);

        // With Off still selected from before, confirming again leaves combined and the slots as
        // they were.
        app.combined = 15;
        app.Taidenine[4] = 1;
        custom = open(Custom.class);
        click(custom, R.id.cancel);
        assertEquals(15, app.combined);
        assertEquals(1, app.Taidenine[4]);

        // Add selects Custom1; set stores it (custominx, combined and ordermode all 1) and opens
        // Order to edit its slots.
        custom = open(Custom.class);
        click(custom, R.id.add_btn);
        click(custom, R.id.set_btn);
        assertEquals(Order.class, next(custom));
        assertEquals(1, app.custominx);
        assertEquals(1, app.combined);
        assertEquals(1, app.ordermode);
    }

    @Test
    public void buildinConfirmLoadsTheProgramIntoTheSlots() {
        Buildin buildin = open(Buildin.class);
        assertEquals("Low1", text(buildin, R.id.text));
        // Right then add moves from Low1 to Medium12. In this class combined is 10 plus the
        // built-in number: 22 here, 11 for Low1 below and 10 for Off.
        click(buildin, R.id.right_btn);
        click(buildin, R.id.add_btn);
        assertEquals("Medium12", text(buildin, R.id.text));
        click(buildin, R.id.cancel);
        assertArrayEquals(new int[]{1, 1, 1, 0, 0, 0, 0, 0, 0}, app.Taidenine);
        assertEquals(8, app.Taideland[0]);
        assertEquals(128, app.Taideland[1]);
        assertEquals(137, app.Taideland[2]);
        assertArrayEquals(new int[]{1, 1, 5, 2, 1}, app.Taidelandfun[0]);
        assertArrayEquals(new int[]{0, 8, 2, 4, 2}, app.Taidelandfun[2]);
        assertEquals(22, app.combined);
        assertEquals(12, app.buildininx);
    }

    @Test
    public void buildinTiersOffAndSave() throws Exception {
        // Right from 25 comes round to Low1. combined is set to 15 after the Off click, so the 10
        // seen after back comes from back storing Off.
        app.buildininx = 25;
        Buildin buildin = open(Buildin.class);
        click(buildin, R.id.right_btn);
        assertEquals("Low1", text(buildin, R.id.text));
        click(buildin, R.id.red_btn);
        assertEquals("Off", text(buildin, R.id.text));
        app.combined = 15;
        back(buildin);
        assertEquals(10, app.combined);
        assertArrayEquals(new int[9], app.Taidenine);

        // The reopened screen still shows Off; add selects Low1, and save stores it (combined 11,
        // slot 0 filled) and opens Order.
        buildin = open(Buildin.class);
        assertEquals(View.VISIBLE, buildin.findViewById(R.id.setno).getVisibility());
        click(buildin, R.id.add_btn);
        click(buildin, R.id.save);
        assertEquals(Order.class, next(buildin));
        assertEquals(11, app.combined);
        assertEquals(1, app.Taidenine[0]);
    }

    @Test
    public void settingsVolumeLanguageAndFineTunes() {
        Settings settings = open(Settings.class);
        ImageView voice = settings.findViewById(R.id.voice);
        assertEquals(5, voice.getDrawable().getLevel());
        // Four up clicks end with vol and the voice image both at 8.
        for (int i = 0; i < 4; i++)
            click(settings, R.id.up_btn);
        assertEquals(8, app.vol);
        assertEquals(8, voice.getDrawable().getLevel());

        click(settings, R.id.title_language);
        assertEquals("English", text(settings, R.id.set_view01));
        // The locale changes as soon as up is clicked and the clip comes from ch0; cancel later
        // stores lang 0 and saves it under "lang" in "sys".
        click(settings, R.id.up_btn);
        assertEquals("中    文", text(settings, R.id.set_view01));
        assertEquals(Locale.SIMPLIFIED_CHINESE, settings.getResources().getConfiguration().locale);
        assertTrue(played(R.raw.ch0 + 30));

        // The fields asserted after cancel sit three above the values shown: shown 3 becomes fqvt
        // 6, and shown -3 becomes dnvt 0.
        click(settings, R.id.title_fa);
        for (int i = 0; i < 4; i++)
            click(settings, R.id.up_btn);
        assertEquals("3", text(settings, R.id.set_view01));
        click(settings, R.id.title_next);
        for (int i = 0; i < 4; i++)
            click(settings, R.id.down_btn);
        assertEquals("-3", text(settings, R.id.set_view01));
        click(settings, R.id.cancel);
        assertEquals(0, app.lang);
        assertEquals(0, app.getSharedPreferences("sys", Context.MODE_PRIVATE).getInt("lang", -1));
        assertEquals(6, app.fqvt);
        assertEquals(3, app.upvt);
        assertEquals(0, app.dnvt);
    }

    @Test
    public void resetSoundsTheAlarmThenErasesEverything() {
        app.getSharedPreferences("sys", Context.MODE_PRIVATE).edit().putInt("lang", 2).commit();
        app.getSharedPreferences("custom", Context.MODE_PRIVATE).edit().putString("custom1", "0,1,0,8,2,4,1").commit();
        app.gfreq = 9;
        app.combined = 3;
        Reset reset = open(Reset.class);
        click(reset, R.id.enter);
        assertTrue(played(R.raw.men0 + 33));
        // Timeline after enter: played() adds 500 ms for the first clip, then 1000 ms, then 500 ms
        // for the alarm, then 2999 ms. So at 4999 ms gfreq is still 9. At 5000 ms the screen
        // finishes and the defaults are back: gfreq 5, combined 0, lang 0 and no custom presets.
        idle(1000);
        assertTrue(played(R.raw.zalarm));
        idle(2999);
        assertEquals(9, app.gfreq);
        idle(1);
        assertTrue(reset.isFinishing());
        assertEquals(5, app.gfreq);
        assertEquals(0, app.combined);
        assertEquals(0, app.getSharedPreferences("sys", Context.MODE_PRIVATE).getInt("lang", -1));
        assertTrue(app.getSharedPreferences("custom", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
