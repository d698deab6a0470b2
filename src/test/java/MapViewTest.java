/*
 * Starts a game on map 1 as 孙权, opens the whole-map view with '#', scrolls it with the arrows and
 * compares offsets and painted pixels. Each arrow press moves both offsets at once: up moves them
 * by -20 and +10, and the other arrows move them by whole steps. Right soft must restore the
 * offsets, the HUD choice and every pixel of the board.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** '#' shows the whole map, the arrows scroll it, right soft returns to the play position. */
public class MapViewTest {

    @Test
    public void poundScrollsTheMapAndBackReturnsToThePlayPosition() throws Exception {
        GameCanvas c = Phone.canvas();
        Phone.title(c);
        Phone.newGame(c, 0, 1);
        assertEquals("the local player's turn menu", 3, GameCanvas.turnPhase);
        int x = GameCanvas.offsetX, y = GameCanvas.offsetY;
        int[] board = pixels(c);

        Phone.press(c, Phone.POUND);
        assertEquals(5, GameCanvas.phase);
        int[] view = pixels(c);
        Phone.press(c, Phone.UP);
        Phone.frames(c, 3);
        assertEquals("one step per press", x - 20, GameCanvas.offsetX);
        assertEquals(y + 10, GameCanvas.offsetY);
        int[] up = pixels(c);
        // The map under the HUD bars has moved 20 px left and 10 px down with the offsets.
        for (int py = 60; py < 200; py++) {
            for (int px = 40; px < 200; px++) {
                // Frames are read row by row, 240 px wide, so (px, py) of the view should reappear
                // at (px - 20, py + 10) after up; for example, (100, 100) maps to (80, 110). The
                // window keeps both points on screen.
                assertEquals(px + "," + py, view[py * 240 + px], up[(py + 10) * 240 + px - 20]);
            }
        }
        Phone.press(c, Phone.DOWN);
        Phone.frames(c, 3);
        assertArrayEquals("down undoes up, the uncovered left strip drawn afresh", view, pixels(c));
        Phone.press(c, Phone.LEFT);
        Phone.press(c, Phone.LEFT);
        // Two lefts move the offsets by twice (+20, +10).
        assertEquals(x + 40, GameCanvas.offsetX);
        assertEquals(y + 20, GameCanvas.offsetY);

        Phone.press(c, Phone.RIGHT_SOFT);
        assertEquals(3, GameCanvas.phase);
        assertEquals(x, GameCanvas.offsetX);
        assertEquals(y, GameCanvas.offsetY);
        assertEquals(1, GameCanvas.hudChoice);
        assertArrayEquals("the board as it was before the map view", board, pixels(c));
    }

    private static int[] pixels(GameCanvas c) {
        int[] rgb = new int[240 * 320];
        // Paints one new frame and copies all 240x320 pixels into a row-major array.
        Phone.frame(c).getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }
}
