import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * A headless MicroEmulator phone for the tests: a 240x320 device whose record
 * stores are kept in memory. It is booted once per test JVM.
 */
public final class Phone {

    private static boolean booted;

    private Phone() {
    }

    /**
     * Boots the emulator on the first call. Every call then creates a new MIDlet
     * Main (so Main.instance is set; startApp is not called) and returns its
     * Display. The record stores are kept from one call to the next.
     */
    public static synchronized Display start() {
        if (!booted) {
            booted = true;
            Headless.main(new String[] {"--resizableDevice", "240", "320"});
        }
        return Display.getDisplay(new Main());
    }

    /**
     * Deletes every record store, as on a phone where the game never ran.
     */
    public static void clearRecords() {
        ((MemoryRecordStoreManager) MIDletBridge.getRecordStoreManager()).deleteStores();
    }

    /**
     * Paints the canvas once onto an off-screen 240x320 image and returns it.
     */
    public static Image frame(GameCanvas canvas) {
        Image image = Image.createImage(240, 320);
        canvas.paint(image.getGraphics());
        return image;
    }
}
