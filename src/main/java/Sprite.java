import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animated sheet: an image cut into equal cells, plus animations that list
 * the cells to show. The descriptor ("/" + name) holds
 * u8 frameW, u8 frameH, u8 animCount, then per animation u8 length and
 * length x u8 cell. Cell k is column k % (imageWidth / frameW), row
 * k / (imageWidth / frameW).
 */
public class Sprite {

    private Image img;
    private int frameW;
    private int frameH;
    private int cols;       // cells per image row
    private int[][] anims;  // cell numbers of each animation
    private int anim;       // current animation
    private int frame;      // current frame in it

    public Sprite(Image img, String name) {
        this.img = img;
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/" + name));
        try {
            frameW = in.readUnsignedByte();
            frameH = in.readUnsignedByte();
            anims = new int[in.readUnsignedByte()][];
            for (int a = 0; a < anims.length; a++) {
                anims[a] = new int[in.readUnsignedByte()];
                for (int f = 0; f < anims[a].length; f++) {
                    anims[a][f] = in.readUnsignedByte();
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("bad sprite " + name);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        cols = img.getWidth() / frameW;
    }

    // selects animation a from its first frame
    public void setAnimation(int a) {
        anim = a;
        frame = 0;
    }

    public void resetFrame() {
        frame = 0;
    }

    // advances one frame, back to the first after the last
    public void nextFrame() {
        frame++;
        if (frame >= anims[anim].length) {
            frame = 0;
        }
    }

    public boolean isLastFrame() {
        return frame == anims[anim].length - 1;
    }

    // draws the current frame; anchor 0 means TOP|LEFT
    public void draw(Graphics g, int x, int y, int anchor) {
        if (anchor == 0) {
            anchor = Graphics.TOP | Graphics.LEFT;
        }
        int cell = anims[anim][frame];
        g.drawRegion(img, (cell % cols) * frameW, (cell / cols) * frameH,
                frameW, frameH, 0, x, y, anchor);
    }
}
