import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * A headless MicroEmulator phone for the tests: a 240x320 device whose record
 * stores are kept in memory. It is booted once per test JVM; canvas() gives each
 * test a new GameCanvas with the class's static fields as they were at first load.
 */
public final class Phone {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6,
            RIGHT_SOFT = -7, FIVE = 53, STAR = 42, POUND = 35;

    private static Display display;
    private static Vector statics;
    private static Image screen;

    private Phone() {
    }

    /**
     * Boots the emulator once, creates the MIDlet Main (so Main.instance is set;
     * startApp is not called) and returns Main's Display.
     */
    public static synchronized Display start() {
        if (display == null) {
            Headless.main(new String[] {"--resizableDevice", "240", "320"});
        }
        new Main();
        display = Display.getDisplay(Main.instance);
        return display;
    }

    /**
     * Deletes every record store, as on a phone where the game never ran.
     */
    public static void clearRecords() {
        ((MemoryRecordStoreManager) MIDletBridge.getRecordStoreManager()).deleteStores();
    }

    /**
     * A new canvas shown on the phone (shown true, as start() and showNotify leave it),
     * with every static field of GameCanvas as it was when the class was loaded.
     */
    public static GameCanvas canvas() throws Exception {
        Display d = start();
        Field[] fields = GameCanvas.class.getDeclaredFields();
        Field.setAccessible(fields, true);
        if (statics == null) {
            statics = new Vector();
            for (int i = 0; i < fields.length; i++) {
                statics.addElement(Modifier.isStatic(fields[i].getModifiers()) ? fields[i].get(null) : null);
            }
        } else {
            for (int i = 0; i < fields.length; i++) {
                int m = fields[i].getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m)) {
                    fields[i].set(null, statics.elementAt(i));
                }
            }
        }
        GameCanvas canvas = new GameCanvas(d);
        GameCanvas.shown = true;
        return canvas;
    }

    /**
     * Paints the canvas once onto an off-screen 240x320 image and returns it.
     */
    public static Image frame(GameCanvas canvas) {
        if (screen == null) {
            screen = Image.createImage(240, 320);
        }
        Graphics g = screen.getGraphics();
        g.setClip(0, 0, 240, 320);
        canvas.paint(g);
        return screen;
    }

    /** Paints n frames. */
    public static void frames(GameCanvas canvas, int n) {
        for (int i = 0; i < n; i++) {
            frame(canvas);
        }
    }

    /** Presses and releases a key, with one frame painted while it is down. */
    public static void press(GameCanvas canvas, int key) {
        canvas.keyPressed(key);
        frame(canvas);
        canvas.keyReleased(key);
    }

    /** Ends the current turn at once: nextTurn's next call passes play on (advanceTurn). */
    public static void skipTurn(GameCanvas canvas) throws Exception {
        field(GameCanvas.class, "countdown").setByte(canvas, (byte) -1);
        GameCanvas.turnPhase = 7;
        frame(canvas);
    }

    /** From a new canvas through the splash and the sound question (sound off) to the title menu. */
    public static void title(GameCanvas canvas) {
        frames(canvas, 3);
        press(canvas, RIGHT_SOFT);
        while (GameCanvas.phase != 2) {
            frame(canvas);
        }
    }

    /**
     * From the title menu to the board of a new game: character 0-2 (孙权, 刘备, 曹操), map 1-3,
     * through the menus as a player picks them.
     */
    public static void newGame(GameCanvas canvas, int character, int map) {
        press(canvas, SELECT);                     // 开始游戏
        press(canvas, SELECT);                     // 新游戏
        for (int i = 0; i < character; i++) {
            press(canvas, RIGHT);
        }
        press(canvas, SELECT);
        for (int i = 1; i < map; i++) {
            press(canvas, RIGHT);
        }
        press(canvas, SELECT);
        frames(canvas, 2);                         // loading, then the board
    }

    /**
     * Answers the SMS screen that is shown with 确定 (ok) or 返回 and returns its prompt. The answer
     * comes on the sender's own thread; it ends by showing the canvas again, whose showNotify sets
     * shown, so this waits for that.
     */
    public static String answerSms(GameCanvas canvas, boolean ok) throws Exception {
        Display d = Display.getDisplay(Main.instance);
        Form form = (Form) field(SmsSender.class, "form").get(canvas.smsSender);
        for (int i = 0; i < 300 && d.getCurrent() != form; i++) {
            Thread.sleep(10);
        }
        if (d.getCurrent() != form) {
            throw new AssertionError("the SMS screen is not shown");
        }
        Command command = (Command) field(SmsSender.class, ok ? "okCommand" : "backCommand").get(canvas.smsSender);
        GameCanvas.shown = false;
        canvas.smsSender.commandAction(command, form);
        for (int i = 0; i < 500 && !(GameCanvas.shown && d.getCurrent() == canvas); i++) {
            Thread.sleep(10);
        }
        if (!GameCanvas.shown) {
            throw new AssertionError("the game is not shown again");
        }
        return ((StringItem) form.get(0)).getText();
    }

    /** A private field of the game's classes, for set-ups and checks that no public state shows. */
    public static Field field(Class type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The value of a private field of owner. */
    public static Object get(Object owner, String name) throws Exception {
        return field(owner.getClass(), name).get(owner);
    }

    /** A Random whose first die (pickRandom(6) + 1) shows roll. */
    public static Random die(int roll) {
        for (long s = 0;; s++) {
            if (Math.abs(new Random(s).nextInt() % 6) == roll - 1) {
                return new Random(s);
            }
        }
    }

    /** The one record of the game's save store: the store that is neither "rank" nor "coin". */
    public static byte[] savedGame() throws Exception {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (!names[i].equals("rank") && !names[i].equals("coin")) {
                RecordStore rs = RecordStore.openRecordStore(names[i], false);
                try {
                    if (rs.getNumRecords() != 1) {
                        throw new AssertionError("the save is not one record");
                    }
                    return rs.getRecord(1);
                } finally {
                    rs.closeRecordStore();
                }
            }
        }
        throw new AssertionError("no saved game");
    }

    /** The colour of one pixel of the last frame. */
    public static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }
}
