/*
 * Loads three raw ids into a SoundManager, one of them 0, then checks through the SoundPool shadow
 * that only loaded sounds play and that nothing plays after release.
 */
package com.ixneren.common.android.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import com.ixneren.photosuite.colors.Raw;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {
    @Test
    public void playsLoadedSoundsOnly() throws Exception {
        SoundManager sounds = new SoundManager(RuntimeEnvironment.getApplication(),
                new int[] {Raw.quiz_correct, 0, Raw.quiz_wrong}, 2);
        SoundPool pool = sounds.soundPool;
        // Loading is asynchronous, so this waits up to about five seconds for streamIds to reach
        // two, the number of nonzero ids given.
        for (int i = 0; i < 500 && sounds.streamIds.size() < 2; i++) {
            Thread.sleep(10);
        }
        assertEquals(2, sounds.streamIds.size());

        sounds.play(Raw.quiz_correct);
        // quiz_complete was never loaded, so playing it has no effect.
        sounds.play(Raw.quiz_complete);
        assertTrue(shadowOf(pool).wasResourcePlayed(Raw.quiz_correct));
        assertFalse(shadowOf(pool).wasResourcePlayed(Raw.quiz_complete));
        // quiz_wrong is loaded but has not been played yet.
        assertFalse(shadowOf(pool).wasResourcePlayed(Raw.quiz_wrong));

        sounds.release();
        // After release, play has no effect, and a second release call is allowed.
        sounds.play(Raw.quiz_wrong);
        sounds.release();
        assertFalse(shadowOf(pool).wasResourcePlayed(Raw.quiz_wrong));
    }
}
