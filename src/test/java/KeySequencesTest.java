import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Digit sequences typed in the turn menu (turnPhase 3) on the local player's turn.
 * 1983 0 d adds card d; 1983 1 adds card 5 and then 0, 1, 2 add cards 10, 11, 12;
 * 1983 2 0 p clears the money of player p - 1.
 */
public class KeySequencesTest {

    private static void type(GameCanvas c, String digits) {
        for (int i = 0; i < digits.length(); i++) {
            Phone.press(c, digits.charAt(i));
        }
    }

    @Test
    public void sequencesAddCardsAndClearMoney() throws Exception {
        GameCanvas c = Phone.canvas();
        Phone.title(c);
        Phone.newGame(c, 0, 1);
        c.players[0].cards = new byte[5];

        type(c, "198307");
        assertArrayEquals(new byte[] {7, 0, 0, 0, 0}, c.players[0].cards);
        type(c, "19831");
        type(c, "2");
        assertArrayEquals(new byte[] {7, 5, 12, 0, 0}, c.players[0].cards);
        type(c, "198310");
        assertArrayEquals(new byte[] {7, 5, 12, 5, 10}, c.players[0].cards);
        type(c, "198301");
        assertArrayEquals("no sixth card", new byte[] {7, 5, 12, 5, 10}, c.players[0].cards);

        type(c, "1983202");
        assertEquals(0, c.players[1].cash);
        assertEquals(0, c.players[1].deposit);
        assertEquals(6000, c.players[0].cash);
        assertEquals(6000, c.cash);
        type(c, "1983203");
        assertEquals(0, c.players[2].cash);
        assertEquals(0, c.players[2].deposit);
        type(c, "1983201");
        assertEquals(0, c.players[0].cash);
        assertEquals(0, c.players[0].deposit);
        assertEquals("the HUD money of the current player too", 0, c.cash);
        assertEquals(0, c.deposit);

        // Only the turn menu counts: a digit in the card menu breaks the sequence.
        c.players[0].cards = new byte[] {1, 0, 0, 0, 0};
        type(c, "1983");
        Phone.press(c, Phone.RIGHT);
        Phone.press(c, Phone.SELECT);
        Phone.frames(c, 10);
        assertEquals(9, GameCanvas.turnPhase);
        type(c, "2");
        Phone.press(c, Phone.RIGHT_SOFT);
        assertEquals(3, GameCanvas.turnPhase);
        type(c, "07");
        assertArrayEquals(new byte[] {1, 0, 0, 0, 0}, c.players[0].cards);
    }
}
