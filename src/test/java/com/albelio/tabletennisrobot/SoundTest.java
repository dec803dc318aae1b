/*
 * Checks Sound: play(n) plays clip n counted from ch0 when lang is 0 and from men0 when lang is 2,
 * and -1 plays the alarm. A second argument picks the set, so 1 gives ch0 even with lang 2.
 */
package com.albelio.tabletennisrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** Job 17 and Sound's public calls. */
public class SoundTest extends AppTest {
    @Test
    public void playsClipByOffsetInTheLanguageAtTheAppVolume() {
        app.vol = 4;
        app.lang = 0;
        app.sound.play(5);
        assertTrue(played(R.raw.ch0 + 5));
        // vol 4 plays at 0.5, the value setvolume(4) stores.
        assertEquals(0.5f, pool().getResourcePlaybacks(R.raw.ch0 + 5).get(0).leftVolume, 0);
        app.lang = 2;
        app.sound.play(82);
        assertTrue(played(R.raw.men0 + 82));
        app.sound.play(-1);
        assertTrue(played(R.raw.zalarm));
        app.sound.play(30, 1);
        assertTrue(played(R.raw.ch0 + 30));
        app.sound.play(-1, 2);
        assertTrue(played(R.raw.zalarm));
        assertEquals(2, pool().getResourcePlaybacks(R.raw.zalarm).size());
    }

    @Test
    public void setvolumeKeepsToTheTenLevels() {
        app.sound.setvolume(4);
        assertEquals(0.5f, (float) ReflectionHelpers.getField(app.sound, "volume"), 0);
        // Levels above ten are held at full volume 1.0.
        app.sound.setvolume(12);
        assertEquals(1.0f, (float) ReflectionHelpers.getField(app.sound, "volume"), 0);
    }
}
