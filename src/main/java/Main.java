/*
 * Builds the game canvas on the first startApp and only shows it again on later calls. destroyApp
 * stops the game by clearing GameCanvas.running and shown, and exit, called when the game loop
 * ends, runs destroyApp and notifyDestroyed, guarded by the destroyed flag.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: builds the game canvas once and shows it.
 */
public class Main extends MIDlet {

    public static Main instance;

    private GameCanvas canvas;
    private boolean destroyed;

    public Main() {
        instance = this;
    }

    protected void startApp() {
        Display display = Display.getDisplay(this);
        if (canvas == null) {
            canvas = new GameCanvas(display);
            display.setCurrent(canvas);
            canvas.start();
        } else {
            display.setCurrent(canvas);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        GameCanvas.running = false;
        GameCanvas.shown = false;
    }

    /**
     * Called by the game thread when its loop has ended.
     */
    public static void exit() {
        // Does nothing on a second call, or before any Main has been constructed.
        if (instance == null || instance.destroyed) {
            return;
        }
        instance.destroyed = true;
        try {
            instance.destroyApp(true);
        } catch (Exception e) {
        }
        instance.notifyDestroyed();
    }
}
