import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Without coin 1 the local player's 15th arrival opens the activation SMS; unpaid, the
 * game goes back to the title. Paid (test network), coin 1 is saved and the game goes on.
 */
public class TrialEndTest {

    /** 14 arrivals counted already; throws the die and plays until the piece arrives. */
    private static void fifteenthArrival(GameCanvas c) throws Exception {
        Phone.field(GameCanvas.class, "counter3").set(c, 14);
        Phone.press(c, Phone.SELECT);                          // 投骰
        for (int i = 0; i < 300 && GameCanvas.phase == 3; i++) {
            Phone.frame(c);
        }
        assertEquals("the SMS screen", 6, GameCanvas.phase);
    }

    private static int coin1() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("coin", false);
        try {
            return rs.getRecord(1)[0];
        } finally {
            rs.closeRecordStore();
        }
    }

    @Test
    public void fifteenthArrivalEndsTheTrial() throws Exception {
        Phone.start();
        Phone.clearRecords();
        GameCanvas c = Phone.canvas();
        Phone.title(c);
        Phone.newGame(c, 0, 1);
        fifteenthArrival(c);
        assertTrue(Phone.answerSms(c, true).startsWith("试玩已结束"));   // unpaid under the emulator
        assertEquals("back to the title", 2, GameCanvas.phase);
        assertNull("the game is gone", c.players);
        assertEquals(0, coin1());
        assertEquals("the count starts again", 0, Phone.field(GameCanvas.class, "counter3").get(c));

        // A new game from there; this time the activation is paid: coin 1, and play goes on.
        Phone.press(c, Phone.SELECT);                          // 新游戏
        Phone.press(c, Phone.SELECT);
        Phone.press(c, Phone.SELECT);
        Phone.frames(c, 2);
        assertEquals(3, GameCanvas.phase);
        PaidSmsNetwork network = new PaidSmsNetwork();
        network.install();
        try {
            fifteenthArrival(c);
            assertTrue(Phone.answerSms(c, true).startsWith("试玩已结束"));
        } finally {
            network.uninstall();
        }
        assertEquals("10000001|激活", network.sent.elementAt(0));
        assertEquals(1, coin1());
        assertEquals("the game goes on", 3, GameCanvas.phase);
        assertNotNull(c.players);
    }
}
