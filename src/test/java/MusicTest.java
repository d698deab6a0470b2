import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import org.junit.Test;

/**
 * '*' turns the music off and on, on the title and in the game; 音乐 picks the game track.
 * The track a new player plays is gameTrack in the game (the title plays track 0); the headless
 * phone has no synthesizer, so the MIDI file itself cannot be told from the player.
 */
public class MusicTest {

    @Test
    public void starTogglesMusicAndTheMusicMenuPicksTheTrack() throws Exception {
        GameCanvas c = Phone.canvas();
        Phone.title(c);                                   // sound answered off
        assertNull(c.music);
        Phone.press(c, Phone.STAR);
        assertTrue(c.musicOn);
        assertEquals(Player.STARTED, c.music.getState());
        Phone.press(c, Phone.STAR);
        assertFalse(c.musicOn);
        assertNull(c.music);
        Phone.press(c, Phone.STAR);
        Player title = c.music;
        assertNotNull(title);

        Phone.newGame(c, 0, 1);                           // 魏国
        assertEquals("the map's own track", 1, GameCanvas.gameTrack);
        assertNotSame(title, c.music);
        assertEquals(Player.CLOSED, title.getState());
        Phone.press(c, Phone.STAR);
        assertFalse(c.musicOn);
        assertNull(c.music);
        Phone.press(c, Phone.STAR);
        assertTrue(c.musicOn);
        assertEquals(Player.STARTED, c.music.getState());

        Phone.press(c, Phone.RIGHT);                      // 锦囊
        Phone.press(c, Phone.RIGHT);                      // 音乐
        Phone.press(c, Phone.SELECT);
        for (int i = 0; i < 20 && GameCanvas.turnPhase != 11; i++) {
            Phone.frame(c);
        }
        assertEquals("the music menu", 11, GameCanvas.turnPhase);
        Player before = c.music;
        Phone.press(c, Phone.DOWN);
        Phone.press(c, Phone.DOWN);
        Phone.press(c, Phone.DOWN);                       // stays on the last entry
        Phone.press(c, Phone.SELECT);
        assertEquals(3, GameCanvas.turnPhase);
        assertEquals("背景音乐三", 3, GameCanvas.gameTrack);
        assertNotSame("the picked track starts at once", before, c.music);
        assertEquals(Player.STARTED, c.music.getState());
    }
}
