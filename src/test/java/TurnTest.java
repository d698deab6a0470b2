import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/**
 * A turn on the 魏国 map (map1, 14x18). Its road runs up column 11, left along row 4, down
 * column 2 and right along row 12, with a lower loop through column 8 and row 15; the prison is
 * (11,13), the hospital (2,8). Cells are (col,row); headings 0 row-1, 1 row+1, 2 col-1, 3 col+1.
 */
public class TurnTest {

    /** A Random whose next pickRandom(max[i]) calls give want[i]. */
    private static Random seeded(int[] max, int[] want) {
        for (long s = 0;; s++) {
            Random r = new Random(s);
            int i = 0;
            while (i < max.length && Math.abs(r.nextInt() % max[i]) == want[i]) {
                i++;
            }
            if (i == max.length) {
                return new Random(s);
            }
        }
    }

    /** Player 0 (local) stands on (col,row) with the heading, holding cash and deposit. */
    private static void place(GameCanvas c, int col, int row, int heading, int cash, int deposit) {
        Piece p = c.players[0];
        p.col = (byte) col;
        p.row = (byte) row;
        p.heading = (byte) heading;
        GameCanvas.cursorCol = (byte) col;
        GameCanvas.cursorRow = (byte) row;
        c.cash = p.cash = cash;
        c.deposit = p.deposit = deposit;
        c.currentPlayer = 0;
        GameCanvas.turnPhase = 3;
        GameCanvas.hudChoice = 1;
    }

    /** 投骰 with the die showing roll (then the given event, if any); runs until the walk stops. */
    private static void roll(GameCanvas c, int roll, int... event) {
        c.random = event.length == 0 ? seeded(new int[] {6}, new int[] {roll - 1})
                : seeded(new int[] {6, 16}, new int[] {roll - 1, event[0]});
        Phone.press(c, Phone.SELECT);
        for (int i = 0; i < 400 && GameCanvas.turnPhase <= 3; i++) {
            Phone.frame(c);
        }
    }

    private static void assertAt(Piece p, int col, int row) {
        assertEquals(col, p.col);
        assertEquals(row, p.row);
    }

    @Test
    public void hudDieWalkAndBuyAHouse() throws Exception {
        GameCanvas c = Phone.canvas();
        Phone.title(c);
        Phone.newGame(c, 0, 1);
        assertEquals(1, GameCanvas.hudChoice);                // 投骰
        int[] right = {2, 4, 3, 1};                           // 锦囊, 音乐, 系统, 投骰
        for (int i = 0; i < 4; i++) {
            Phone.press(c, Phone.RIGHT);
            assertEquals(right[i], GameCanvas.hudChoice);
        }
        Phone.press(c, Phone.LEFT);
        assertEquals(3, GameCanvas.hudChoice);
        Phone.press(c, Phone.RIGHT);
        int x = GameCanvas.offsetX;
        int y = GameCanvas.offsetY;
        roll(c, 1);
        // From (11,15) facing row+1 (grass) the road turns to col-1: one step to (10,15), the
        // road cell of plot 24 (height 1, so the base cost is 40). The map scrolled 20 right and
        // 10 down to keep the walker in place.
        assertAt(c.players[0], 10, 15);
        assertEquals(x + 20, GameCanvas.offsetX);
        assertEquals(y + 10, GameCanvas.offsetY);
        assertEquals(8, GameCanvas.turnPhase);
        assertEquals(1, GameCanvas.menuType);                 // 是否购买?
        Phone.press(c, Phone.SELECT);
        Phone.frames(c, 10);
        assertEquals(2, GameCanvas.buyStep);                  // 房屋 / 集市
        Phone.press(c, Phone.SELECT);
        Phone.frames(c, 10);
        assertEquals(0, c.board.owners[24]);
        assertEquals(1, c.board.buildings[24]);
        assertEquals(6000 - 40 - 50, c.players[0].cash);
        for (int i = 0; i < 60 && c.currentPlayer == 0; i++) {
            Phone.frame(c);
        }
        assertEquals("the turn passes on", 1, c.currentPlayer);
    }

    @Test
    public void cellsActWhereThePieceStops() throws Exception {
        GameCanvas c = Phone.canvas();
        Phone.title(c);
        Phone.newGame(c, 0, 1);
        Piece me = c.players[0];

        place(c, 11, 7, 0, 1000, 1000);                       // coin cell (11,6)
        roll(c, 1);
        assertEquals(1200, me.cash);

        place(c, 11, 4, 2, 1000, 1000);                       // card cell (10,4)
        me.cards[4] = 0;
        roll(c, 1);
        assertTrue(me.cards[4] > 0);

        place(c, 8, 13, 1, 1000, 1000);                       // park (8,14): another turn
        roll(c, 1);
        Phone.press(c, Phone.SELECT);
        Phone.skipTurn(c);
        assertEquals(0, c.currentPlayer);

        c.board.owners[24] = 0;                               // own house on plot 24
        c.board.buildings[24] = 1;
        place(c, 11, 15, 1, 1000, 1000);
        roll(c, 1);
        assertEquals(2, GameCanvas.menuType);                 // 升级房屋
        Phone.press(c, Phone.SELECT);
        Phone.frames(c, 10);
        Phone.press(c, Phone.SELECT);
        Phone.frames(c, 10);
        assertEquals(2, c.board.buildings[24]);
        assertEquals(1000 - 40 - 100, me.cash);

        // Plots 17-20 (row 13, cols 3-6, height 1) are one street, reached from (3..6,12).
        // Player 1 owns 17-19 with houses of levels 1-3, player 2 owns 20. Stopping on (4,12)
        // costs the sum of player 1's plots: (2*40+50) + (2*40+100) + (2*40+200) = 590.
        byte[] owner = {1, 1, 1, 2};
        for (int i = 0; i < 4; i++) {
            c.board.owners[17 + i] = owner[i];
            c.board.buildings[17 + i] = (byte) (i == 3 ? 3 : i + 1);
        }
        int owners = c.players[1].deposit;
        place(c, 3, 12, 3, 1000, 1000);
        roll(c, 1);
        assertEquals(410, me.cash);                           // paid from cash
        assertEquals(1000, me.deposit);
        place(c, 3, 12, 3, 100, 1000);
        roll(c, 1);
        assertEquals(0, me.cash);                             // the 490 short come from the
        assertEquals(1000 - 2 * 490, me.deposit);             // deposit, twice over
        assertEquals(owners + 2 * 590, c.players[1].deposit);

        // Chance (6,4): event 0 frees every prisoner onto the prison cell, event 3 every patient
        // onto the hospital cell, each drawn where a piece on that cell stands.
        int[][] freed = {{0, 3, 11, 13}, {3, 1, 2, 8}};
        for (int[] f : freed) {
            Piece p = c.players[1];
            p.status = (byte) f[1];
            p.statusTurns = 3;
            place(c, 7, 4, 2, 1000, 1000);
            roll(c, 1, f[0]);
            assertEquals(0, p.status);
            assertAt(p, f[2], f[3]);
            assertEquals(GameCanvas.offsetX + 20 * (f[2] - f[3]) + 10, p.posX);
            assertEquals(GameCanvas.offsetY + 10 * (f[2] + f[3]) + 4, p.posY);
        }

        // Player 1's inn on plot 24 costs 2*40 + 250 = 330; the 230 short of cash 100 come from
        // the deposit twice over, and the innkeeper gets all 560 that the guest lost.
        c.board.owners[24] = 1;
        c.board.buildings[24] = 5;
        int innkeeper = c.players[1].cash;
        place(c, 11, 15, 1, 100, 1000);
        roll(c, 1);
        Phone.press(c, Phone.SELECT);                         // 入住休息3天
        Phone.press(c, Phone.SELECT);                         // 支付 330
        assertEquals(0, me.cash);
        assertEquals(1000 - 2 * 230, me.deposit);
        assertEquals(innkeeper + 560, c.players[1].cash);
    }

    @Test
    public void bankEditorsMoveMoneyTheRightWay() throws Exception {
        GameCanvas c = Phone.canvas();
        Phone.title(c);
        Phone.newGame(c, 0, 1);
        Piece me = c.players[0];

        place(c, 11, 10, 0, 6000, 6000);                      // the bank cell (11,9)
        roll(c, 1);
        assertEquals(14, GameCanvas.turnPhase);
        Phone.press(c, Phone.UP);                             // 存钱
        Phone.press(c, Phone.SELECT);                         // editor starts at all the cash
        for (int i = 0; i < 3; i++) {
            Phone.press(c, Phone.LEFT);                       // to the thousands digit
        }
        Phone.press(c, Phone.DOWN);                           // 6000 -> 5000
        Phone.press(c, Phone.SELECT);
        assertEquals(1000, me.cash);
        assertEquals(11000, me.deposit);

        // An own 钱庄 (plot 24): the menu opens on 存钱, then 取钱.
        c.board.owners[24] = 0;
        c.board.buildings[24] = 7;
        place(c, 11, 15, 1, 1000, 3000);
        roll(c, 1);
        assertEquals(5, GameCanvas.menuState);
        Phone.press(c, Phone.SELECT);
        Phone.press(c, Phone.SELECT);                         // deposit all the cash
        assertEquals(0, me.cash);
        assertEquals(4000, me.deposit);
        place(c, 11, 15, 1, 1000, 3000);
        roll(c, 1);
        Phone.press(c, Phone.DOWN);                           // 取钱
        Phone.press(c, Phone.SELECT);
        for (int i = 0; i < 3; i++) {
            Phone.press(c, Phone.LEFT);
        }
        Phone.press(c, Phone.DOWN);                           // 3000 -> 2000
        Phone.press(c, Phone.SELECT);
        assertEquals(3000, me.cash);
        assertEquals(1000, me.deposit);
    }

    @Test
    public void statusesCountDownAndReleaseOnTheirCells() throws Exception {
        GameCanvas c = Phone.canvas();
        Phone.title(c);
        Phone.newGame(c, 0, 1);
        Piece[] p = c.players;

        p[0].status = 6;                                      // bound: one step, whatever the die
        p[0].statusTurns = 1;
        roll(c, 6);
        assertAt(p[0], 10, 15);
        assertEquals(0, p[0].status);

        p[1].status = 1;                                      // hospital, two turns
        p[1].statusTurns = 2;
        p[2].status = 3;                                      // prison, one turn
        p[2].statusTurns = 1;
        Phone.press(c, Phone.RIGHT_SOFT);                     // no purchase; play passes on
        Phone.frame(c);
        assertEquals(2, c.currentPlayer);                     // player 1 sat it out
        assertEquals(1, p[1].status);
        assertEquals(0, p[2].status);
        assertAt(p[2], 11, 13);                               // out on the prison cell

        p[0].status = 2;                                      // inn, one turn
        p[0].statusTurns = 1;
        Phone.skipTurn(c);
        assertEquals(0, c.currentPlayer);                     // left the inn where it was
        assertEquals(0, p[0].status);
        assertAt(p[0], 10, 15);
        Phone.skipTurn(c);
        assertEquals(1, c.currentPlayer);
        assertEquals(0, p[1].status);
        assertAt(p[1], 2, 8);                                 // out on the hospital cell

        p[2].status = 7;                                      // asleep, two turns
        p[2].statusTurns = 2;
        Phone.skipTurn(c);
        Phone.skipTurn(c);
        assertEquals(1, c.currentPlayer);                     // player 2 slept, 0 had a turn
        assertEquals(7, p[2].status);
        p[0].status = 5;                                      // frozen
        Phone.skipTurn(c);
        assertEquals(2, c.currentPlayer);
        assertEquals(0, p[2].status);
        Phone.skipTurn(c);
        assertEquals(0, c.currentPlayer);
        roll(c, 6);                                           // frozen: no walk, the cell acts
        assertAt(p[0], 10, 15);
        assertEquals(0, p[0].status);
        assertEquals(1, GameCanvas.menuType);                 // plot 24 is offered again
    }
}
