import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

/**
 * The 12 cards (锦囊) used from the HUD card menu by the local player 孙权 (index 0) on
 * map 1, grouped by what they change. Only the card slots (and money or plot owners where a card
 * needs them) are set up; everything else goes through keys and frames.
 */
public class CardsTest {

    private static final int S = Phone.SELECT;

    private static GameCanvas board() throws Exception {
        GameCanvas c = Phone.canvas();
        c.random = new Random(8);                     // the same deal and rolls every run
        Phone.title(c);
        Phone.newGame(c, 0, 1);
        return c;
    }

    /** HUD 锦囊 with the local player's slots set to the given cards. */
    private static void openCards(GameCanvas c, int... cards) {
        assertEquals("the turn menu is up", 3, GameCanvas.turnPhase);
        assertEquals(1, GameCanvas.hudChoice);
        for (int i = 0; i < 5; i++) {
            c.players[0].cards[i] = (byte) (i < cards.length ? cards[i] : 0);
        }
        Phone.press(c, Phone.RIGHT);                   // 投骰 -> 锦囊
        Phone.press(c, S);
        for (int i = 0; i < 30 && GameCanvas.turnPhase != 9; i++) {
            Phone.frame(c);
        }
        assertEquals("the card menu is open", 1, GameCanvas.commandType);
    }

    private static void keys(GameCanvas c, int... keys) {
        for (int k : keys) {
            Phone.press(c, k);
        }
    }

    /** Frames until the die spin and the walk are over. */
    private static void walkOut(GameCanvas c) {
        for (int i = 0; i < 300 && (GameCanvas.turnPhase == 1 || GameCanvas.turnPhase == 2); i++) {
            Phone.frame(c);
        }
    }

    private static void money(GameCanvas c, int... cash) {
        for (int i = 0; i < 3; i++) {
            c.players[i].cash = cash[i];
        }
        c.cash = cash[0];
    }

    /** Follows the planned steps (0 up, 1 down, 2 left, 3 right) from a cell: {col, row}. */
    private static int[] walk(int col, int row, byte[] plan) {
        for (byte d : plan) {
            col += d == 2 ? -1 : d == 3 ? 1 : 0;
            row += d == 0 ? -1 : d == 1 ? 1 : 0;
        }
        return new int[] {col, row};
    }

    @Test
    public void moneyCardsTaxTheRichestAndShareOut() throws Exception {
        GameCanvas c = board();
        money(c, 1000, 6000, 9000);
        openCards(c, 1, 3);
        // 征税令: the target list starts at the first other player (刘备); down moves to 曹操.
        keys(c, S);
        assertEquals(2, GameCanvas.commandType);
        assertEquals(1, GameCanvas.menuCursor);
        keys(c, Phone.DOWN, S, S, S);
        assertEquals("20% of 9000 comes over", 2800, c.players[0].cash);
        assertEquals(7200, c.players[2].cash);
        assertEquals(6000, c.players[1].cash);
        assertEquals("the HUD cash follows", 2800, c.cash);
        assertArrayEquals("the card is used up", new byte[] {0, 3, 0, 0, 0}, c.players[0].cards);
        assertEquals("back to the turn menu", 3, GameCanvas.turnPhase);

        // 均富令 shares the cash of the caster and every player not out of play: 刘备 in prison
        // keeps his.
        c.players[1].status = 3;
        openCards(c, 3);
        keys(c, S);
        assertEquals(6, GameCanvas.commandType);
        keys(c, S);
        assertEquals(5000, c.players[0].cash);
        assertEquals(5000, c.players[2].cash);
        assertEquals(6000, c.players[1].cash);
        assertEquals(5000, c.cash);
        assertArrayEquals(new byte[5], c.players[0].cards);
    }

    @Test
    public void plotCardsSeizeAndDestroyThePlotAtHand() throws Exception {
        GameCanvas c = board();
        byte t = c.selectedPlot;
        byte[][] grid = (byte[][]) Phone.get(c, "tileTypes");
        int col = c.board.plotCols[t], row = c.board.plotRows[t];
        c.board.owners[t] = 1;                        // 刘备's house
        c.board.buildings[t] = 2;
        grid[row][col] = 2;

        openCards(c, 11, 2);
        keys(c, S);
        assertEquals("征地令 asks first", 6, GameCanvas.commandType);
        keys(c, S);
        assertEquals("the plot is 孙权's now", 0, c.board.owners[t]);
        assertEquals("in his colour", 1, grid[row][col]);
        assertEquals("with the house on it", 2, c.board.buildings[t]);

        openCards(c, 2);
        keys(c, S, S);
        assertEquals("天崩地裂 frees the plot", -1, c.board.owners[t]);
        assertEquals(0, c.board.buildings[t]);
        assertEquals(0, grid[row][col]);

        // On a free plot neither card can be used: a notice, and the card is kept.
        openCards(c, 11, 2);
        keys(c, S);
        assertEquals(7, GameCanvas.commandType);
        Phone.frames(c, 30);
        assertEquals(3, GameCanvas.turnPhase);
        assertEquals(1, GameCanvas.hudChoice);
        assertArrayEquals(new byte[] {11, 2, 0, 0, 0}, c.players[0].cards);
    }

    @Test
    public void statusCardsFreezeStrikeSendToSleepBindAndFrame() throws Exception {
        GameCanvas c = board();
        openCards(c, 5, 4, 10, 9, 8);
        keys(c, S, Phone.DOWN, Phone.DOWN, S, S, S);    // 定身符 on 曹操
        assertEquals(5, c.players[2].status);
        openCards(c, 4, 10, 9, 8);
        keys(c, S, Phone.DOWN, S, S, S);                // 五雷咒 on 刘备
        assertEquals(1, c.players[1].status);
        assertEquals(3, c.players[1].statusTurns);

        openCards(c, 10, 9, 8);
        keys(c, S, S);                                   // 昏睡咒: everyone else still in play
        assertEquals("曹操 sleeps", 7, c.players[2].status);
        assertEquals(3, c.players[2].statusTurns);
        assertEquals("刘备 stays struck", 1, c.players[1].status);
        assertEquals("not the caster", 0, c.players[0].status);

        openCards(c, 9, 8);
        keys(c, S, S, S, S);                             // 束缚咒 on oneself (the list starts there)
        assertEquals(6, c.players[0].status);
        assertEquals(3, c.players[0].statusTurns);
        assertEquals(3, GameCanvas.turnPhase);

        openCards(c, 8);
        keys(c, S, S, S, S);                             // 陷害 on oneself: prison ends the turn
        assertEquals(3, c.players[0].status);
        assertEquals(3, c.players[0].statusTurns);
        assertEquals(7, GameCanvas.turnPhase);
        assertArrayEquals(new byte[5], c.players[0].cards);
    }

    @Test
    public void movementCardsTurnPuppetAndPickTheDie() throws Exception {
        GameCanvas c = board();
        for (int i = 1; i < 3; i++) {
            c.players[i].cards = new byte[5];
        }
        c.players[1].cards[0] = 12;                   // the computer's own 傀儡术, used below
        Arrays.fill(c.board.owners, (byte) 2);
        Arrays.fill(c.board.buildings, (byte) 3);

        openCards(c, 7, 12, 6);
        int heading = c.players[2].heading;
        keys(c, S, Phone.DOWN, Phone.DOWN, S, S, S);   // 转向术 on 曹操
        assertEquals("heading reversed", heading ^ 1, c.players[2].heading);

        // 傀儡术 on 刘备 with a die of 3: he walks, 孙权 stays, and the turn passes on after 孙权.
        int col0 = c.players[0].col, row0 = c.players[0].row;
        int col1 = c.players[1].col, row1 = c.players[1].row;
        openCards(c, 12, 6);
        keys(c, S);
        assertEquals(1, GameCanvas.menuCursor);
        keys(c, S, Phone.UP, Phone.UP, S, S, S);
        assertEquals(1, c.currentPlayer);
        assertEquals(0, c.puppeteer);
        byte[] plan = (byte[]) Phone.get(c, "directionSequence");
        assertEquals(3, plan.length);
        walkOut(c);
        assertArrayEquals(walk(col1, row1, plan), new int[] {c.players[1].col, c.players[1].row});
        assertArrayEquals(new int[] {col0, row0}, new int[] {c.players[0].col, c.players[0].row});

        // 刘备's turn: the computer's 傀儡术 walks 曹操 (who owns every plot) onto his own plot
        // and hands the turn to him.
        for (int i = 0; i < 300 && GameCanvas.commandType != 10; i++) {
            Phone.frame(c);
        }
        assertEquals(1, c.currentPlayer);
        assertEquals(2, GameCanvas.menuCursor);
        int steps = (Byte) Phone.get(c, "stepsToWalk");
        int col2 = c.players[2].col, row2 = c.players[2].row;
        keys(c, S);
        plan = (byte[]) Phone.get(c, "directionSequence");
        assertEquals(steps, plan.length);
        assertEquals(2, c.currentPlayer);
        assertEquals(1, c.puppeteer);
        assertArrayEquals(new byte[5], c.players[1].cards);
        walkOut(c);
        assertArrayEquals(walk(col2, row2, plan), new int[] {c.players[2].col, c.players[2].row});
        assertEquals(2, c.board.owners[c.selectedPlot]);
        for (int i = 0; i < 40 && GameCanvas.turnPhase == 7; i++) {
            Phone.frame(c);
        }
        assertEquals("曹操 takes his own turn next", 2, c.currentPlayer);

        // 骰子术 back on 孙权's turn: down from 1 wraps to 6 and he walks 6 steps.
        for (int i = 0; i < 2000 && !(c.currentPlayer == 0 && GameCanvas.turnPhase == 3); i++) {
            Phone.frame(c);
        }
        col0 = c.players[0].col;
        row0 = c.players[0].row;
        openCards(c, 6);
        keys(c, S);
        assertEquals(9, GameCanvas.commandType);
        keys(c, Phone.DOWN, S, S, S);
        plan = (byte[]) Phone.get(c, "directionSequence");
        assertEquals(6, plan.length);
        walkOut(c);
        assertArrayEquals(walk(col0, row0, plan), new int[] {c.players[0].col, c.players[0].row});
        assertArrayEquals(new byte[5], c.players[0].cards);
    }
}
