import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;



import org.junit.Test;

/**
 * 继续游戏 loads the saved game into a new canvas (statics reset) and play goes on from the
 * same board, owners, money, cards and turn; saving it again writes the very same bytes, so
 * saveGame, loadGame, Board.save and Board.load keep one byte order.
 */
public class ContinueTest {

    /** From the HUD (投骰 highlighted): 系统 → 退出游戏; returns the saved record. */
    private static byte[] saveAndExit(GameCanvas c) throws Exception {
        Phone.press(c, Phone.LEFT);
        Phone.press(c, Phone.SELECT);
        for (int i = 0; i < 50 && GameCanvas.turnPhase != 10; i++) {
            Phone.frame(c);
        }
        Phone.press(c, Phone.DOWN);
        Phone.press(c, Phone.DOWN);
        Phone.press(c, Phone.SELECT);
        assertEquals(2, GameCanvas.phase);
        return Phone.savedGame();
    }

    private static void assertSamePiece(Piece a, Piece b) {
        int[] x = {a.status, a.heading, a.col, a.row, a.height, a.posX, a.posY, a.cash, a.deposit,
            a.academies, a.cardCountdown, a.statusTurns};
        int[] y = {b.status, b.heading, b.col, b.row, b.height, b.posX, b.posY, b.cash, b.deposit,
            b.academies, b.cardCountdown, b.statusTurns};
        assertArrayEquals(x, y);
        assertArrayEquals(a.cards, b.cards);
    }

    @Test
    public void saveThenContinue() throws Exception {
        Phone.start();
        Phone.clearRecords();
        GameCanvas a = Phone.canvas();
        Phone.title(a);
        Phone.newGame(a, 0, 1);
        // A game under way: 刘备 owns plot 3 with a market, money moved, 刘备 asleep, a card used.
        Board board = a.board;
        board.owners[3] = 1;
        board.buildings[3] = 6;
        byte[][] tiles = (byte[][]) Phone.field(GameCanvas.class, "tileTypes").get(a);
        tiles[board.plotRows[3]][board.plotCols[3]] = 2;
        a.players[1].cash = 1234;
        a.players[1].status = 7;
        a.players[1].statusTurns = 2;
        a.players[2].deposit = -50;
        a.players[0].cards[1] = 0;
        a.players[0].academies = 1;
        a.players[0].cardCountdown = 4;
        Phone.field(GameCanvas.class, "turnCount").set(a, 9);
        int offsetX = GameCanvas.offsetX, offsetY = GameCanvas.offsetY;
        Piece[] saved = a.players;
        byte[] first = saveAndExit(a);

        GameCanvas b = Phone.canvas();
        Phone.title(b);
        Phone.press(b, Phone.SELECT);                          // 开始游戏
        assertArrayEquals("a save exists: 继续游戏 is listed", new byte[] {3, 4, 5, 6}, b.actionCodes);
        Phone.press(b, Phone.DOWN);
        Phone.press(b, Phone.SELECT);                          // 继续游戏
        assertEquals(1, GameCanvas.phase);
        Phone.frames(b, 2);
        assertEquals(3, GameCanvas.phase);
        assertEquals(1, GameCanvas.choice);
        assertEquals(offsetX, GameCanvas.offsetX);
        assertEquals(offsetY, GameCanvas.offsetY);
        for (int i = 0; i < 3; i++) {
            assertSamePiece(saved[i], b.players[i]);
        }
        assertArrayEquals(board.owners, b.board.owners);
        assertArrayEquals(board.buildings, b.board.buildings);
        assertArrayEquals(board.xOffsets, b.board.xOffsets);
        assertEquals(board.prisonHeight, b.board.prisonHeight);
        assertEquals(board.hospitalHeight, b.board.hospitalHeight);
        byte[][] loaded = (byte[][]) Phone.field(GameCanvas.class, "tileTypes").get(b);
        for (int r = 0; r < tiles.length; r++) {
            assertArrayEquals(tiles[r], loaded[r]);
        }
        assertEquals(9, Phone.field(GameCanvas.class, "turnCount").get(b));
        assertEquals("the local player's turn", 0, b.localPlayer);
        assertEquals(0, b.currentPlayer);
        assertEquals(3, GameCanvas.turnPhase);
        assertEquals(1, GameCanvas.hudChoice);
        assertEquals(6000, b.cash);

        // Saved again at once, the continued game gives the same bytes.
        assertArrayEquals(first, saveAndExit(b));

        // Continued once more, play goes on: the die is thrown and the local piece walks.
        Phone.press(b, Phone.SELECT);                          // 开始游戏
        Phone.press(b, Phone.DOWN);
        Phone.press(b, Phone.SELECT);
        Phone.frames(b, 2);
        int col = b.players[0].col, row = b.players[0].row;
        Phone.press(b, Phone.SELECT);
        for (int i = 0; i < 200 && b.players[0].col == col && b.players[0].row == row; i++) {
            Phone.frame(b);
        }
        assertTrue("the piece moved", b.players[0].col != col || b.players[0].row != row);
    }
}
