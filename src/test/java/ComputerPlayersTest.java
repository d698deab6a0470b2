import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Test;

/**
 * 刘备 (1) and 曹操 (2) play their own turns on the 魏国 map while the user is 孙权 (0).
 * Cells are (col,row); see TurnTest for the road.
 */
public class ComputerPlayersTest {

    @Test
    public void computersTakeTheirTurnsAlone() throws Exception {
        GameCanvas c = Phone.canvas();
        Phone.title(c);
        Phone.newGame(c, 0, 1);
        Piece[] p = c.players;
        p[1].cards = new byte[] {6, 0, 0, 0, 0};              // 刘备 holds only 骰子术
        p[2].cards = new byte[5];
        c.board.owners[7] = 0;                                // 孙权's house on plot 7, road (8,4)
        c.board.buildings[7] = 1;
        c.random = Phone.die(1);
        Phone.press(c, Phone.SELECT);                         // 孙权 to (10,15), declines to buy
        for (int i = 0; i < 100 && GameCanvas.turnPhase != 8; i++) {
            Phone.frame(c);
        }
        Phone.press(c, Phone.RIGHT_SOFT);
        int pressed = 0;
        boolean reseeded = false;
        for (int i = 0; i < 1000 && !(c.currentPlayer == 0 && GameCanvas.turnPhase == 3); i++) {
            if (GameCanvas.turnPhase == 9) {                  // a computer's card message
                Phone.press(c, Phone.SELECT);
                pressed++;
            }
            if (c.currentPlayer == 2 && !reseeded) {          // 曹操's die
                c.random = Phone.die(1);
                reseeded = true;
            }
            Phone.frame(c);
        }
        assertEquals(0, c.currentPlayer);
        assertEquals(1, pressed);
        // 刘备 used 骰子术 to stop one step on, at (8,13), and bought the free plot 21 there.
        assertEquals(0, p[1].cards[0]);
        assertEquals(8, p[1].col);
        assertEquals(13, p[1].row);
        assertEquals(1, c.board.owners[21]);
        assertEquals(6000 - 40 - (c.board.buildings[21] == 6 ? 100 : 50), p[1].cash);
        // 曹操 rolled 1 onto (8,4) and paid 孙权 the toll of its house: 2*40 + 50.
        assertEquals(8, p[2].col);
        assertEquals(4, p[2].row);
        assertEquals(6000 - 130, p[2].cash);
        assertEquals(6000 + 130, p[0].deposit);
    }

    /** 孙权 passes at once; frames run until 刘备 (1) has played his turn. */
    private static void liuBeiPlays(GameCanvas c) throws Exception {
        Phone.skipTurn(c);                                    // 孙权 passes
        for (int i = 0; i < 400 && c.currentPlayer != 2; i++) {
            Phone.frame(c);
        }
    }

    @Test
    public void computerKeepsWhatItDrawsFromTheBank() throws Exception {
        GameCanvas c = Phone.canvas();
        Phone.title(c);
        Phone.newGame(c, 0, 1);
        Piece p = c.players[1];
        p.cards = new byte[5];
        p.col = 11;                                           // 刘备 two cells above its own house
        p.row = 8;                                            // on plot 14 (height 2), with the
        c.board.owners[14] = 1;                               // bank cell (11,9) between
        c.board.buildings[14] = 1;
        c.random = Phone.die(2);
        liuBeiPlays(c);
        // Passing the bank, it drew half its 6000 deposit; then it built its house up to level
        // 2 for 70 + 100 out of the 9000 cash it then had.
        assertEquals(2, c.board.buildings[14]);
        assertEquals(3000, p.deposit);
        assertEquals(9000 - 170, p.cash);
    }

    @Test
    public void computerShortOfCashPaysTheInnInFull() throws Exception {
        GameCanvas c = Phone.canvas();
        Phone.title(c);
        Phone.newGame(c, 0, 1);
        Piece p = c.players[1];
        p.cards = new byte[5];
        p.heading = 2;                                        // 刘备 one cell right of (8,4), the
        p.col = 9;                                            // road of 孙权's inn on plot 7
        p.row = 4;
        p.cash = 100;
        p.deposit = 1000;
        c.board.owners[7] = 0;
        c.board.buildings[7] = 5;
        c.random = Phone.die(1);
        liuBeiPlays(c);
        // The inn costs 2*40 + 250 = 330: the 230 short of cash come from the deposit twice
        // over, and 孙权 gets all 560 that 刘备 lost.
        assertEquals(0, p.cash);
        assertEquals(1000 - 2 * 230, p.deposit);
        assertEquals(6000 + 560, c.players[0].cash);
    }
}
