import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Job 15: without coin 1 the local player's 15th arrival opens the activation SMS; unpaid, the
 * game goes back to the title. Paid (test network), coin 1 is saved and the game goes on.
 */
public class TrialEndTest {

    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Displayable current(Displayable expected) throws Exception {
        Display display = Display.getDisplay(Main.instance);
        for (int i = 0; i < 200 && display.getCurrent() != expected; i++) {
            Thread.sleep(10);
        }
        return display.getCurrent();
    }

    /** 14 arrivals counted already; throws the die and plays until the piece arrives. */
    private static void fifteenthArrival(GameCanvas c) throws Exception {
        field(GameCanvas.class, "counter3").set(c, 14);
        Phone.press(c, Phone.SELECT);                          // 投骰
        for (int i = 0; i < 300 && GameCanvas.phase == 3; i++) {
            Phone.frame(c);
        }
        assertEquals("the SMS screen", 6, GameCanvas.phase);
    }

    /** Answers the activation screen with 确定 and waits for the game to be shown again. */
    private static void confirmSms(GameCanvas c) throws Exception {
        Form form = (Form) field(SmsSender.class, "form").get(c.smsSender);
        assertSame(form, current(form));
        assertTrue(((StringItem) form.get(0)).getText().startsWith("试玩已结束"));
        c.smsSender.commandAction((Command) field(SmsSender.class, "okCommand").get(c.smsSender), form);
        for (int i = 0; i < 500 && GameCanvas.phase == 6; i++) {
            Thread.sleep(10);
        }
        assertSame(c, current(c));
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
        confirmSms(c);                                         // unpaid under the emulator
        assertEquals("back to the title", 2, GameCanvas.phase);
        assertNull("the game is gone", c.players);
        assertEquals(0, coin1());
        assertEquals("the count starts again", 0, field(GameCanvas.class, "counter3").get(c));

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
            confirmSms(c);
        } finally {
            network.uninstall();
        }
        assertEquals("10000001|激活", network.sent.elementAt(0));
        assertEquals(1, coin1());
        assertEquals("the game goes on", 3, GameCanvas.phase);
        assertNotNull(c.players);
    }
}
