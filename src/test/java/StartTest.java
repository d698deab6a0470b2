/*
 * Checks startup: phase 0 holds the intro until the sound question is answered. Right soft answers
 * with sound off, and 11 frames later phase 2 shows the title actions {0,1,2}. Left alone, the
 * question times out with sound on.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Main starts; splash, sound question, title slide-in, title menu. */
public class StartTest {

    @Test
    public void splashSoundQuestionThenTitleMenu() throws Exception {
        GameCanvas canvas = Phone.canvas();
        Phone.frames(canvas, 3);
        assertEquals("still on the intro until the sound question is answered", 0, GameCanvas.phase);
        Phone.press(canvas, Phone.RIGHT_SOFT);
        assertFalse("right soft turns the sound off", canvas.musicOn);
        Phone.frames(canvas, 11);
        assertEquals(2, GameCanvas.phase);
        assertArrayEquals(new byte[] {0, 1, 2}, canvas.actionCodes);
    }

    @Test
    public void soundQuestionTimesOutWithSoundOn() throws Exception {
        GameCanvas canvas = Phone.canvas();
        Phone.frames(canvas, 3);
        // Stops as soon as phase leaves 0 and gives up after 62 frames, so the test does not
        // depend on the exact frame of the timeout.
        for (int i = 0; i < 62 && GameCanvas.phase == 0; i++) {
            Phone.frame(canvas);
        }
        Phone.frames(canvas, 11);
        assertEquals(2, GameCanvas.phase);
        assertTrue(canvas.musicOn);
    }
}
