/*
 * Walks a canvas from the title with music switched on, starts the game thread, moves the title
 * cursor to action 2 and selects it. It then checks that the running flag drops, that the loop
 * thread ends, and that the music player is dropped and closed. Last, it reads the MIDlet's
 * private destroyed flag by reflection. gameThread finds the loop thread by scanning every live
 * thread's stack for a GameCanvas.run frame. The finally block clears both static flags so a
 * failed assertion cannot leave the loop running.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;

import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import org.junit.Test;

/** 退出游戏 stops the game loop and the music and ends the MIDlet through Main.exit. */
public class QuitTest {

    @Test
    public void quitEndsTheLoopTheMusicAndTheMidlet() throws Exception {
        GameCanvas c = Phone.canvas();
        Phone.title(c);
        Phone.press(c, Phone.STAR);                       // music on
        // Keeps the Player because the quit path sets c.music to null, and the closing state check
        // still needs the object.
        Player music = c.music;
        assertNotNull(music);
        c.start();
        try {
            // Looked up after start() so the join below waits on the thread that really runs the
            // loop.
            Thread loop = gameThread();
            Phone.press(c, Phone.DOWN);
            Phone.press(c, Phone.DOWN);
            assertEquals(2, c.actionCodes[GameCanvas.cursorPos]);   // 退出游戏
            Phone.press(c, Phone.SELECT);
            assertFalse(GameCanvas.running);
            // Bounded at 5 seconds, so a loop that never ends fails the next assertion instead of
            // hanging the test.
            loop.join(5000);
            assertFalse("the game thread has ended", loop.isAlive());
            assertNull("the loop's end released the music", c.music);
            assertEquals(Player.CLOSED, music.getState());
            Field destroyed = MIDlet.class.getDeclaredField("destroyed");
            destroyed.setAccessible(true);
            assertTrue("Main.exit called notifyDestroyed", destroyed.getBoolean(Main.instance));
        } finally {
            GameCanvas.shown = false;                     // ends a loop left running by a failure
            GameCanvas.running = false;
        }
    }

    /** The thread that runs GameCanvas.run, as soon as it has started. */
    private static Thread gameThread() throws InterruptedException {
        // 100 tries with a 10 ms sleep each give the new thread about a second to reach run.
        for (int tries = 0; tries < 100; tries++) {
            for (Iterator i = Thread.getAllStackTraces().entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry) i.next();
                StackTraceElement[] stack = (StackTraceElement[]) e.getValue();
                for (int k = 0; k < stack.length; k++) {
                    // Any frame counts, so a thread that is inside a call made from run is found
                    // too.
                    if (stack[k].getClassName().equals("GameCanvas") && stack[k].getMethodName().equals("run")) {
                        return (Thread) e.getKey();
                    }
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no game thread");
    }
}
