import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * A player who cannot pay a toll goes out. The 魏国 map as in TurnTest; each test gives
 * the payer 100 cash and 50 deposit in front of a level-3 house on a one-plot street (height 1),
 * whose toll is 2*40 + 200 = 280: cash 0, deposit 50 - 2*180 < 0.
 */
public class BankruptcyTest {

    private static void broke(GameCanvas c, int player, int plot) {
        c.players[player].cash = 100;
        c.players[player].deposit = 50;
        c.players[player].cards = new byte[5];
        c.board.owners[plot] = (byte) (player == 0 ? 1 : 0);
        c.board.buildings[plot] = 3;
    }

    /** Runs frames, each computer rolling 1, until the out message waits for a key. */
    private static void untilOut(GameCanvas c) {
        int rolled = -1;
        for (int i = 0; i < 600 && GameCanvas.turnPhase != 13; i++) {
            if (c.currentPlayer != rolled) {
                c.random = Phone.die(1);
                rolled = c.currentPlayer;
            }
            Phone.frame(c);
        }
        assertEquals(13, GameCanvas.turnPhase);
        assertEquals(4, c.players[c.currentPlayer].status);
    }

    @Test
    public void computersGoOutAndTheLastOneStandingWins() throws Exception {
        Phone.start();
        Phone.clearRecords();
        GameCanvas c = Phone.canvas();
        Phone.title(c);
        Phone.newGame(c, 0, 1);
        broke(c, 1, 21);                                      // 刘备 (8,12) -> road (8,13)
        broke(c, 2, 7);                                       // 曹操 (9,4) -> road (8,4)
        c.board.owners[24] = 1;                               // a plot of 刘备's
        c.board.buildings[24] = 2;
        Field turns = GameCanvas.class.getDeclaredField("turnCount");
        turns.setAccessible(true);
        turns.setInt(c, 12);                                  // as if 12 turns had been played
        c.random = Phone.die(1);
        Phone.press(c, Phone.SELECT);                         // 孙权 to (10,15); no purchase
        for (int i = 0; i < 100 && GameCanvas.turnPhase != 8; i++) {
            Phone.frame(c);
        }
        Phone.press(c, Phone.RIGHT_SOFT);

        untilOut(c);
        assertEquals(1, c.currentPlayer);
        Phone.press(c, Phone.SELECT);
        assertEquals(-1, c.board.owners[24]);                 // its plots are free again
        assertEquals(0, c.board.buildings[24]);
        untilOut(c);
        assertEquals(2, c.currentPlayer);
        Phone.press(c, Phone.SELECT);
        assertEquals(15, GameCanvas.turnPhase);
        assertEquals("游戏胜利", c.menuItems[0]);
        RecordStore rs = RecordStore.openRecordStore("rank", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        rs.closeRecordStore();
        int[] row = new int[12];
        for (int i = 0; i < 12; i++) {
            row[i] = in.readInt();
        }
        assertEquals(0, row[0]);                              // 孙权
        assertEquals(12, row[4]);
        assertEquals(c.players[0].cash + c.players[0].deposit, row[8]);
        assertEquals(-1, row[1]);
    }

    @Test
    public void localPlayerOutIsRefusedTheReviveAndLoses() throws Exception {
        GameCanvas c = Phone.canvas();
        Phone.title(c);
        Phone.newGame(c, 0, 1);
        broke(c, 0, 24);                                      // 孙权 (11,15) -> road (10,15)
        c.cash = 100;
        c.deposit = 50;
        c.random = Phone.die(1);
        Phone.press(c, Phone.SELECT);
        untilOut(c);
        assertEquals(0, c.currentPlayer);
        Phone.press(c, Phone.SELECT);                         // the revive offer by SMS
        assertEquals(7, GameCanvas.phase);
        Phone.answerSms(c, true);                             // the revive is refused
        assertEquals(16, GameCanvas.turnPhase);
        assertEquals(3, GameCanvas.phase);
        assertEquals("游戏失败", c.menuItems[0]);
        assertEquals(4, c.players[0].status);
        assertSame(c, Display.getDisplay(Main.instance).getCurrent());
        Phone.press(c, Phone.RIGHT_SOFT);
        assertEquals(2, GameCanvas.phase);                    // back at the title
    }
}
