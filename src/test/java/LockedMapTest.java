/*
 * Takes a new phone with no records to the map choice as 孙权 and picks the paid maps. Without a
 * test network, answering the SMS screen leaves 蜀国 and 吴国 unpaid: play returns to the map choice
 * and their coin records stay 0. With PaidSmsNetwork installed, one message is sent for 蜀国, only
 * coin record 2 becomes 1, and the next select loads map 2. coin() reads the purchase flags that
 * the game keeps in the "coin" store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** 蜀国 and 吴国 need a purchase; unpaid they stay locked, paid (test network) map 2 opens. */
public class LockedMapTest {

    /**
     * Returns the first byte of record id; ids 1, 2 and 3 are checked here for the full game, map
     * 2 and map 3, and since the store is opened without creating it, a missing store fails the
     * test.
     */
    private static int coin(int id) throws Exception {
        RecordStore rs = RecordStore.openRecordStore("coin", false);
        try {
            return rs.getRecord(id)[0];
        } finally {
            // Closed in finally so a failed read still releases the store.
            rs.closeRecordStore();
        }
    }

    /** From a new canvas on a phone where the game never ran, to the map choice with 孙权. */
    private static GameCanvas mapChoice() throws Exception {
        Phone.start();
        Phone.clearRecords();
        GameCanvas c = Phone.canvas();
        Phone.title(c);
        Phone.press(c, Phone.SELECT);                          // 开始游戏
        Phone.press(c, Phone.SELECT);                          // 新游戏
        Phone.press(c, Phone.SELECT);                          // 孙权
        assertEquals((byte) 4, Phone.get(c, "menuScreen"));
        return c;
    }

    @Test
    public void unpaidMapsStayLocked() throws Exception {
        GameCanvas c = mapChoice();
        Phone.press(c, Phone.RIGHT);                           // 蜀国
        Phone.press(c, Phone.SELECT);
        assertEquals("the SMS screen, not the loading", 6, GameCanvas.phase);
        // With no network installed, even 确定 leaves the map unpaid, and the prompt names the
        // locked map.
        assertTrue(Phone.answerSms(c, true).startsWith("蜀国地图尚未开启"));
        assertEquals("unpaid: back to the map choice", 2, GameCanvas.phase);
        assertEquals((byte) 4, Phone.get(c, "menuScreen"));
        assertEquals(0, coin(2));
        // Since coin record 2 stayed 0, choosing 蜀国 again opens the SMS screen once more.
        Phone.press(c, Phone.SELECT);                          // still locked
        assertEquals(6, GameCanvas.phase);
        // Answering 返回 also ends back on the map choice.
        Phone.answerSms(c, false);                                      // 返回
        assertEquals(2, GameCanvas.phase);
        Phone.press(c, Phone.RIGHT);                           // 吴国
        Phone.press(c, Phone.SELECT);
        assertEquals(6, GameCanvas.phase);
        assertTrue(Phone.answerSms(c, true).startsWith("吴国地图尚未开启"));
        assertEquals(2, GameCanvas.phase);
        assertEquals((byte) 4, Phone.get(c, "menuScreen"));
        assertEquals(0, coin(3));
        // players stays null because no map was loaded in any of these paths.
        assertEquals("no game was loaded", null, c.players);
    }

    @Test
    public void paidSmsOpensMap2() throws Exception {
        GameCanvas c = mapChoice();
        PaidSmsNetwork network = new PaidSmsNetwork();
        network.install();
        try {
            Phone.press(c, Phone.RIGHT);                       // 蜀国
            Phone.press(c, Phone.SELECT);
            assertEquals(6, GameCanvas.phase);
            Phone.answerSms(c, true);
        } finally {
            // Unregistered in finally so the "sms" handler does not stay in place for later tests
            // in the same JVM.
            network.uninstall();
        }
        assertEquals("one message, to the number of line 1 of /1.sms", "10000002|蜀国", network.sent.elementAt(0));
        assertEquals(1, network.sent.size());
        assertEquals("goBack: back to the map choice", 2, GameCanvas.phase);
        assertEquals("map 2 bought", 1, coin(2));
        assertEquals("map 3 still locked", 0, coin(3));
        assertEquals("the full game not bought", 0, coin(1));
        Phone.press(c, Phone.SELECT);
        // Phase 1 is the loading step; two frames later the board of map 2 is shown.
        assertEquals("map 2 now loads", 1, GameCanvas.phase);
        Phone.frames(c, 2);
        assertEquals(3, GameCanvas.phase);
        assertEquals(2, GameCanvas.choice);
        assertEquals("map 2 start cell of 孙权", 10, c.players[0].col);
        assertEquals(10, c.players[0].row);
    }
}
