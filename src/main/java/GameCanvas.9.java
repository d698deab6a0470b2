/*
 * Draws the board game screen on a full-screen canvas and holds some of the game's selection
 * logic. paint stores the Graphics in a static field that every draw helper shares, resets the
 * clip to the 240x320 screen and dispatches on phase to the intro, map loading, the board frame, a
 * map view, a state screen or one of two SMS screens. The board frame is drawn in layers:
 * background, board, player sprites in turnOrder, HUD and dice, then one overlay (message line,
 * menu, bid dialog or dice tray) chosen from phase2 and the sub-state fields menuType, menuState,
 * depositPhase and commandType. Digits and icons are cut out of image strips by setting a small
 * clip window and shifting the strip left under it. Helpers share the scratch fields loopIndex,
 * innerIndex, drawX and drawY, so a loop's position does not survive a call to another helper that
 * uses them.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {
    public static boolean paused = false;
    public static Graphics graphics;
    private Image backImage = null;
    /**
     * Face 0, style 0 and size 8 are the MIDP constants for the system face, plain style and small
     * size.
     */
    public static final Font smallFont = Font.getFont(0, 0, 8);
    public static int keyCode;
    private byte mode;
    private boolean initialized;
    /**
     * dx and dy are set back to zero at the end of every board frame and every map view frame.
     */
    public static int dx;
    public static int dy;
    public static int cityIndex;
    public static int clipBottom;
    public static int clipTop;
    public static int offsetX;
    public static int offsetY;
    public static byte cursorCol;
    public static byte cursorRow;
    public static byte phase;
    public static byte phase2;
    public static byte depositPhase;
    public static byte menuType;
    public static byte lastItem;
    public static byte menuState;
    public static byte actionType;
    public String message = null;
    public static byte choice3;
    public static byte commandType;
    public static String[] labels;
    private byte frame = 0;
    public SmsSender smsSender;
    private int choice = -1;
    private byte delayTicks = 0;
    private Sprite cursor = null;
    private Image bannerImage = null;
    private byte actionIndex;
    public byte[] actionCodes;
    private boolean confirming = false;
    private byte lastState2 = 0;
    public Board board;
    /**
     * Screen coordinates indexed [levelC][levelB] of a player; drawMapView adds offsetX and
     * offsetY to them.
     */
    private int[][] tileX;
    private int[][] tileY;
    private byte fromIndex;
    private byte stepsLeft;
    private byte currentDir;
    private byte activeRow;
    private byte activeCol;
    private Image armyImage;
    private Image diceImage;
    private byte diceFace;
    private byte animFrame;
    private byte counter;
    private byte spare;
    private byte reserve;
    private Image downFrameImage;
    private Image background;
    private Image dieFace4;
    private Image dieFace3;
    private Image diceIconImage;
    private Image cardIconImage;
    private Sprite choiceBox;
    /**
     * itemTypes and itemValues are parallel arrays: each index pairs a type (column) with a value
     * (row), and both linear searches below match on the pair.
     */
    private byte[] itemTypes;
    private byte[] itemValues;
    public byte selectedTile;
    private byte owner;
    private byte scanIndex;
    public Sprite[] sprites;
    public Piece[] players;
    public byte currentPlayer;
    public byte currentSlot;
    /**
     * Three indexes into players and sprites; drawFrame draws the pieces in this order, so a later
     * entry is painted over an earlier one.
     */
    private byte[] turnOrder = new byte[3];
    public int cash;
    public int activeMorale;
    public int amount;
    /**
     * Six digits, least significant first; drawBidDialog uses each one as an offset into the digit
     * strip, so each must be in 0..9.
     */
    public byte[] amountDigits = null;
    public byte bidValue;
    private int baseCost;
    private Image arrowIcon;
    private Image bottomImage;
    /**
     * Digit strip with one 8-pixel-wide glyph per digit; digit d is shown by placing the strip d*8
     * pixels left of an 8x7 clip window.
     */
    private Image digitFont;
    public static byte menuCursor;
    public boolean[] itemEnabled;
    public String[] menuItems = null;
    private Image menuPanel;
    private Image hudLeftImage;
    private Image cancelImage;
    /**
     * Shared loop counter: drawFrame, drawBidDialog, drawNumber, drawDiceTray, drawMapView and
     * both searches all overwrite it.
     */
    public byte loopIndex;
    public byte innerIndex;
    public byte swapTemp;
    public byte curCol;
    private byte lastCell;
    public int drawX;
    public int drawY;
    public byte cellType;
    public byte cellState;
    public static byte mark;

    /**
     * Paints one board frame. The overlay switch below runs after the HUD and dice, so menus and
     * messages are drawn on top of the board and pieces.
     */
    private void drawFrame() {
        switch (phase2) {
        case 1:
            // Only phase2 1 repaints through render() and flips initialized on every such frame;
            // every other value draws the stored backImage 12 pixels down instead.
            render();
            this.initialized = !this.initialized;
            break;
        default:
            graphics.drawImage(this.backImage, 0, 12, 0);
            break;
        }

        this.board.draw(graphics);
        for (loopIndex = 0; loopIndex < 3; loopIndex++) {
            innerIndex = this.turnOrder[loopIndex];
            // kind 7 gets a cursor sprite 32 pixels above its piece and moves that cursor to its
            // next frame once per paint; kinds 0, 5 and 6 get only the sprite, and any other kind
            // is not drawn.
            switch (this.players[innerIndex].kind) {
            case 7:
                // Each level of levelD lifts the sprite 6 pixels; for example levelD 2 draws it at
                // posY - 12.
                this.sprites[innerIndex].draw(graphics, this.players[innerIndex].posX, this.players[innerIndex].posY - this.players[innerIndex].levelD * 6, Graphics.BOTTOM | Graphics.LEFT);
                this.cursor.draw(graphics, this.players[innerIndex].posX, this.players[innerIndex].posY - this.players[innerIndex].levelD * 6 - 32, Graphics.BOTTOM | Graphics.LEFT);
                this.cursor.nextFrame();
                break;
            case 5:
            case 6:
            case 0:
                this.sprites[innerIndex].draw(graphics, this.players[innerIndex].posX, this.players[innerIndex].posY - this.players[innerIndex].levelD * 6, Graphics.BOTTOM | Graphics.LEFT);
                break;
            }

        }

        this.drawHud();
        this.drawDiceOverlay();
        switch (phase2) {
        case 17:
            this.drawMessageLeft();
            break;
        case 16:
            this.drawMenu();
            break;
        case 15:
            this.drawMenu();
            break;
        case 11:
            this.drawMenu();
            break;
        case 8:
            switch (menuType) {
            case 1:
                switch (lastItem) {
                case 2:
                    this.drawMenu();
                    break;
                case 1:
                    this.drawMenu();
                    break;
                }

                break;
            case 3:
                switch (actionType) {
                case 2:
                    this.drawMessageLeft();
                    break;
                case 4:
                    this.drawMessageLeft();
                    break;
                case 3:
                    this.drawMessageLeft();
                    break;
                case 1:
                    this.drawMessageLeft();
                    break;
                }

                break;
            case 2:
                switch (menuState) {
                case 6:
                    this.drawBidDialog();
                    break;
                case 1:
                    this.drawMenu();
                    break;
                case 4:
                    this.drawMenu();
                    break;
                case 8:
                    this.drawMessageLeft();
                    break;
                case 3:
                    this.drawMenu();
                    break;
                case 2:
                    this.drawMenu();
                    break;
                case 5:
                    this.drawMenu();
                    break;
                }

                break;
            case 4:
                this.drawMessageLeft();
                break;
            }

            break;
        case 14:
            switch (depositPhase) {
            case 1:
                this.drawMenu();
                break;
            case 3:
                this.drawMessageLeft();
                break;
            case 2:
                this.drawBidDialog();
                break;
            }

            break;
        case 9:
            switch (commandType) {
            case 1:
                this.drawDiceTray();
                graphics.drawImage(this.hudLeftImage, 2, 295, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.cancelImage, 238, 295, Graphics.TOP | Graphics.RIGHT);
                // The highlight box moves 18 pixels per slot: with 3 action codes and actionIndex
                // 0 it is drawn at x = 183 - 3*18 = 129.
                this.choiceBox.draw(graphics, 183 - (this.actionCodes.length - this.actionIndex) * 18, 289, Graphics.TOP | Graphics.LEFT);
                graphics.setFont(smallFont);
                graphics.setColor(7144065);
                // Action codes start at 1, so code c reads labels[c - 1]; a code of 0 would index
                // -1.
                graphics.drawString(labels[this.actionCodes[this.actionIndex] - 1], 20, 292, 0);
                break;
            case 2:
                this.drawDiceTray();
                this.drawMenu();
                break;
            case 7:
                this.drawMessageLeft();
                break;
            case 8:
                this.drawMessageLeft();
                break;
            case 5:
                this.drawMessageLeft();
                break;
            case 6:
                this.drawMessageRight();
                break;
            case 10:
                this.drawMessageLeft();
                break;
            case 9:
                graphics.drawImage(this.hudLeftImage, 2, 295, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.cancelImage, 238, 295, Graphics.TOP | Graphics.RIGHT);
                break;
            }

            break;
        case 12:
            this.drawMessageLeft();
            break;
        case 10:
            // The result page replaces the menu only when the cursor is on item 1 and confirming
            // is set.
            if (menuCursor == 1 && confirming) {
                this.drawResultPage();
            } else {
                this.drawMenu();
            }
            break;
        case 13:
            this.drawMessageLeft();
            break;
        }

        // Drawing consumes the per-frame movement, so a step applied once is not drawn again on
        // the next frame.
        dx = 0;
        dy = 0;
    }

    /**
     * Draws message as one line of text at the bottom left, beside the left hint image; message
     * must not be null here.
     */
    private void drawMessageLeft() {
        graphics.drawImage(this.hudLeftImage, 1, 311, Graphics.BOTTOM | Graphics.LEFT);
        graphics.setFont(smallFont);
        graphics.setColor(7144065);
        graphics.drawString(this.message, 18, 310, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * Same as drawMessageLeft but also draws the cancel hint at the bottom right.
     */
    private void drawMessageRight() {
        graphics.setFont(smallFont);
        graphics.setColor(7144065);
        graphics.drawImage(this.hudLeftImage, 2, 311, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawImage(this.cancelImage, 238, 311, Graphics.BOTTOM | Graphics.RIGHT);
        graphics.drawString(this.message, 18, 310, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * Draws the number-entry dialog: the panel, the six digits of amountDigits, the two hint
     * images and a pair of red triangles above and below the digit selected by bidValue.
     */
    private void drawBidDialog() {
        graphics.setColor(0xffffff);
        graphics.drawImage(this.menuPanel, 76, 124, Graphics.TOP | Graphics.LEFT);
        graphics.fillRect(78, 136, 83, 16);
        // arrowIcon holds two icons side by side: a right-anchored 18x13 clip shows its rightmost
        // 18 pixels and a 10x11 clip at the left edge shows its leftmost 10, so menuCursor picks
        // which one appears.
        if (menuCursor == 1) {
            graphics.setClip(79, 135, 18, 13);
            graphics.drawImage(this.arrowIcon, 97, 137, Graphics.TOP | Graphics.RIGHT);
        } else {
            graphics.setClip(87, 138, 10, 11);
            graphics.drawImage(this.arrowIcon, 87, 138, Graphics.TOP | Graphics.LEFT);
        }

        graphics.setClip(0, 0, 240, 320);
        this.drawX = 145;
        this.drawY = 140;
        // Digit 0 is drawn at x 145 and each later digit 8 pixels further left, so amountDigits[0]
        // is the rightmost (units) place.
        for (loopIndex = 0; loopIndex < 6; loopIndex++) {
            graphics.setClip(this.drawX, this.drawY, 8, 7);
            byte digit = this.amountDigits[loopIndex];
            graphics.drawImage(this.digitFont, this.drawX - digit * 8, this.drawY, Graphics.TOP | Graphics.LEFT);
            this.drawX -= 8;
        }

        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(this.hudLeftImage, 78, 178, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(this.cancelImage, 160, 178, Graphics.TOP | Graphics.RIGHT);
        this.choiceBox.draw(graphics, 120, 102, Graphics.TOP | Graphics.LEFT);
        // The triangles are centred over digit column bidValue: for bidValue 2 they sit at x 149 -
        // 16 = 133, the middle of the cell that starts at 145 - 16 = 129.
        drawCell(1, 149 - 8 * this.bidValue, 135, 16728128, 3);
        drawCell(2, 149 - 8 * this.bidValue, 152, 16728128, 3);
    }

    // Draws a small triangle from stacked lines; type selects its direction.
    private static void drawCell(int type, int x, int y, int color, int steps) {
        graphics.setColor(color);
        int x0 = x;
        int y0 = y;
        int x1 = x;
        int y1 = y;
        for (int step = 0; step < steps; step++) {
            graphics.drawLine(x0, y0, x1, y1);
            switch (type) {
            case 1:
                y0++;
                y1++;
                x0--;
                x1++;
                break;
            case 2:
                y0--;
                y1--;
                x0--;
                x1++;
                break;
            case 3:
                y0--;
                y1++;
                x0++;
                x1++;
                break;
            case 4:
                y0--;
                y1++;
                x0--;
                x1--;
                break;
            }

        }

    }

    /**
     * Draws the list menu only when the current player is the one in currentSlot; otherwise
     * nothing is drawn for it at all.
     */
    private void drawMenu() {
        if (this.currentPlayer == this.currentSlot) {
            graphics.drawImage(this.menuPanel, 76, 124, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.hudLeftImage, 78, 178, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.cancelImage, 160, 178, Graphics.TOP | Graphics.RIGHT);
            int base = 0;
            // Subtraction binds tighter than the shift, so this is (275 - 16*n) / 2: with 3 items
            // y starts at 113 and the first row is drawn at 129, 16 pixels per row after that.
            int y = 275 - 16 * this.menuItems.length >> 1;
            graphics.setFont(smallFont);
            for (int index = 0; index < this.menuItems.length; index++) {
                // Centres each item on the 240-pixel screen using the small font's measured width.
                int x = 240 - smallFont.stringWidth(this.menuItems[index]) >> 1;
                y += 16;
                if (index == menuCursor) {
                    graphics.setColor(0xffffff);
                    graphics.fillRect(78, y - 2, 83, 16);
                    graphics.setColor(7144065);
                    // Remembers where the highlighted row is so the choice box after the loop is
                    // drawn beside it; if menuCursor matches no row, drawY keeps whatever value an
                    // earlier draw left.
                    this.drawY = y + 10;
                }

                // Disabled items are drawn in grey but still listed and still selectable by the
                // cursor as far as drawing goes.
                if (this.itemEnabled[index]) {
                    graphics.setColor(7144065);
                } else {
                    graphics.setColor(100, 100, 100);
                }

                graphics.drawString(this.menuItems[index], x, y, 0);
            }

            this.choiceBox.draw(graphics, 120, this.drawY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws the background, the bottom frame, the four top-bar icons and the cash and morale
     * counters. choice3 1 to 4 lifts the matching icon 5 pixels, puts the choice box under it and
     * writes its label at the bottom left; any other value draws all four icons level with no
     * label.
     */
    private void drawHud() {
        graphics.drawImage(this.background, 0, 0, 0);
        graphics.drawImage(this.downFrameImage, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
        switch (choice3) {
        case 1:
            graphics.drawImage(this.diceIconImage, 126, 30, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.cardIconImage, 151, 25, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.dieFace3, 176, 25, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.dieFace4, 199, 25, Graphics.BOTTOM | Graphics.LEFT);
            this.choiceBox.draw(graphics, 132, 26, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(7144065);
            graphics.drawString("\u6295\u9ab0", 20, 296, 0);
            graphics.drawImage(this.hudLeftImage, 3, 295, Graphics.TOP | Graphics.LEFT);
            break;
        case 2:
            graphics.drawImage(this.diceIconImage, 127, 25, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.cardIconImage, 151, 30, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.dieFace3, 176, 25, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.dieFace4, 199, 25, Graphics.BOTTOM | Graphics.LEFT);
            this.choiceBox.draw(graphics, 160, 26, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(7144065);
            graphics.drawString("\u9526\u56ca", 20, 296, 0);
            graphics.drawImage(this.hudLeftImage, 3, 295, Graphics.TOP | Graphics.LEFT);
            break;
        case 3:
            graphics.drawImage(this.diceIconImage, 127, 25, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.cardIconImage, 151, 25, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.dieFace3, 176, 25, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.dieFace4, 198, 30, Graphics.BOTTOM | Graphics.LEFT);
            this.choiceBox.draw(graphics, 206, 26, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(7144065);
            graphics.drawString("\u7cfb\u7edf", 20, 296, 0);
            graphics.drawImage(this.hudLeftImage, 3, 295, Graphics.TOP | Graphics.LEFT);
            break;
        case 4:
            graphics.drawImage(this.diceIconImage, 127, 25, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.cardIconImage, 151, 25, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.dieFace3, 175, 30, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.dieFace4, 199, 25, Graphics.BOTTOM | Graphics.LEFT);
            this.choiceBox.draw(graphics, 182, 26, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(7144065);
            graphics.drawString("\u97f3\u4e50", 20, 296, 0);
            graphics.drawImage(this.hudLeftImage, 3, 295, Graphics.TOP | Graphics.LEFT);
            break;
        default:
            graphics.drawImage(this.diceIconImage, 127, 25, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.cardIconImage, 151, 25, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.dieFace3, 176, 25, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.dieFace4, 198, 25, Graphics.BOTTOM | Graphics.LEFT);
        }

        // Shows the left 10 pixels of arrowIcon beside the cash figure and the right 18 pixels
        // beside the morale figure, as in drawBidDialog.
        graphics.setClip(5, 4, 10, 11);
        graphics.drawImage(this.arrowIcon, 5, 4, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(2, 20, 18, 13);
        graphics.drawImage(this.arrowIcon, 20, 20, Graphics.TOP | Graphics.RIGHT);
        drawNumber(53, 5, this.cash);
        drawNumber(53, 21, this.activeMorale);
    }

    // Draws value right-aligned at x; from 100000 on it is shown in thousands with a suffix image.
    private void drawNumber(int x, int y, int value) {
        if (value >= 100000) {
            int thousands = value / 1000;
            graphics.drawImage(this.bottomImage, x, y - 2, Graphics.TOP | Graphics.LEFT);
            // loopIndex starts at 1 here so the thousands digits sit one cell left of x, leaving
            // room for the suffix image.
            for (loopIndex = 1; thousands >= 10; loopIndex++) {
                int digit = thousands % 10;
                thousands /= 10;
                this.drawX = x - 8 * loopIndex;
                graphics.setClip(this.drawX, y, 8, 7);
                this.drawX -= digit * 8;
                graphics.drawImage(this.digitFont, this.drawX, y, Graphics.TOP | Graphics.LEFT);
            }

            // The loop stops when one digit is left, so the most significant digit is always drawn
            // after it; a value of 0 comes out as a single 0.
            this.drawX = x - 8 * loopIndex;
            graphics.setClip(this.drawX, y, 8, 7);
            this.drawX -= thousands * 8;
            graphics.drawImage(this.digitFont, this.drawX, y, Graphics.TOP | Graphics.LEFT);
        } else {
            loopIndex = 0;
            int rest = value;
            for (; rest >= 10; loopIndex++) {
                int digit = rest % 10;
                rest /= 10;
                this.drawX = x - 8 * loopIndex;
                graphics.setClip(this.drawX, y, 8, 7);
                this.drawX -= digit * 8;
                graphics.drawImage(this.digitFont, this.drawX, y, Graphics.TOP | Graphics.LEFT);
            }

            this.drawX = x - 8 * loopIndex;
            graphics.setClip(this.drawX, y, 8, 7);
            this.drawX -= rest * 8;
            graphics.drawImage(this.digitFont, this.drawX, y, Graphics.TOP | Graphics.LEFT);
        }

        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Shows the die face in an 18x14 window at (190, 260) and the army image beside it. The
     * strip's top is placed at 274 - face*14, which puts the face's row at 14*(face - 1) under the
     * window, so face 1 is the top row.
     */
    private void drawDiceOverlay() {
        switch (phase2) {
        case 1:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 10:
        case 11:
            graphics.setClip(190, 260, 18, 14);
            graphics.drawImage(this.diceImage, 190, 274 - this.diceFace * 14, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(this.armyImage, 149, 293, Graphics.BOTTOM | Graphics.LEFT);
            break;
        case 9:
            if (commandType == 9) {
                graphics.setClip(190, 260, 18, 14);
                graphics.drawImage(this.diceImage, 190, 274 - this.diceFace * 14, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(0, 0, 240, 320);
                // In commandType 9 every frame drawn also lowers counter by one, so counter counts
                // frames spent in that state.
                this.counter--;
                graphics.drawImage(this.armyImage, 149, 293, Graphics.BOTTOM | Graphics.LEFT);
            }
            break;
        case 2:
            graphics.setClip(190, 260, 18, 14);
            if (this.diceFace != 1) {
                // phase2 2 shifts the strip by 7 pixels on alternate animFrame values, so the face
                // jumps half a row back and forth.
                graphics.drawImage(this.diceImage, 190, 274 - this.diceFace * 14 + this.animFrame % 2 * 7, Graphics.TOP | Graphics.LEFT);
            } else {
                // For face 1 a second row is drawn first: a top of 176 puts strip offset 260 - 176
                // = 84, the row face 7 would use, under the window, and face 1 is then drawn over
                // it.
                graphics.drawImage(this.diceImage, 190, 176 + this.animFrame % 2 * 7, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.diceImage, 190, 274 - this.diceFace * 14 + this.animFrame % 2 * 7, Graphics.TOP | Graphics.LEFT);
            }

            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(this.armyImage, 149, 293, Graphics.BOTTOM | Graphics.LEFT);
            break;
        }

    }

    /**
     * Draws one 16-pixel tile per action code, right to left from x 160 in 20-pixel steps, so the
     * last code lands at 160 and code i at 160 - 20*(length - 1 - i).
     */
    private void drawDiceTray() {
        innerIndex = (byte) this.actionCodes.length;
        innerIndex--;
        this.drawY = 280;
        this.drawX = 160;
        loopIndex = 0;
        for (; loopIndex < this.actionCodes.length; loopIndex++) {
            // The selected action is drawn 8 pixels higher than the rest, inside a 24-pixel-tall
            // clip.
            if (innerIndex - loopIndex == this.actionIndex) {
                graphics.setClip(this.drawX, this.drawY - 8, 16, 24);
                // Codes start at 1: drawX + 16 - c*16 shifts the strip by (c - 1)*16, so code 1
                // shows the strip's first tile.
                graphics.drawImage(this.bannerImage, (this.drawX + 16) - this.actionCodes[innerIndex - loopIndex] * 16, this.drawY - 8, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.setClip(this.drawX, this.drawY, 16, 24);
                graphics.drawImage(this.bannerImage, (this.drawX + 16) - this.actionCodes[innerIndex - loopIndex] * 16, this.drawY, Graphics.TOP | Graphics.LEFT);
            }

            this.drawX -= 20;
        }

        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Draws the map view over a black screen: the board, the three pieces placed from the
     * tileX/tileY tables instead of posX/posY, the HUD, the cancel hint and a fixed caption.
     */
    private void drawMapView() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        render();
        this.initialized = !this.initialized;
        this.board.draw(graphics);
        // The clip keeps pieces out of the top 12 rows, matching the 12-pixel offset drawFrame
        // uses for backImage.
        graphics.setClip(0, 12, 240, 320);
        for (loopIndex = 0; loopIndex < 3; loopIndex++) {
            // Pieces are drawn in index order, not turnOrder; each one sits 10 pixels right and 4
            // pixels down from its tile entry and is lifted 6 pixels per levelD.
            this.sprites[loopIndex].draw(graphics, offsetX + this.tileX[this.players[loopIndex].levelC][this.players[loopIndex].levelB] + 10, offsetY + this.tileY[this.players[loopIndex].levelC][this.players[loopIndex].levelB] - this.players[loopIndex].levelD * 6 + 4, Graphics.BOTTOM | Graphics.LEFT);
        }

        this.drawHud();
        graphics.drawImage(this.cancelImage, 237, 295, Graphics.TOP | Graphics.RIGHT);
        graphics.setFont(smallFont);
        graphics.setColor(7144065);
        // message is set only long enough to draw the caption and then cleared, so it does not
        // remain for the message overlays in drawFrame.
        this.message = "\u67e5\u770b\u5730\u56fe";
        graphics.drawString(this.message, 5, 296, 0);
        this.message = null;
        dx = 0;
        dy = 0;
    }

    /**
     * Drawing and game logic both run from here. Phase 2 handles keys after drawing, phase 3
     * advances the phase before the frame and the state after it, and phase 0 clears the key code
     * once the intro is drawn.
     */
    public final void paint(Graphics canvasGraphics) {
        graphics = canvasGraphics;
        canvasGraphics.setClip(0, 0, 240, 320);
        switch (phase) {
        case 2:
            this.drawState();
            this.handleKey();
            break;
        case 6:
            this.sendSmsChoice();
            break;
        case 0:
            this.drawIntro();
            clearKeyCode();
            break;
        case 3:
            this.updatePhase();
            this.drawFrame();
            this.updateState();
            break;
        case 5:
            this.drawMapView();
            this.updatePosition();
            break;
        case 7:
            this.sendSmsPrompt();
            break;
        case 1:
            this.loadMap();
            break;
        }

    }

    /**
     * 53 is the code for the 5 key, and -5, -6 and -7 are the FullCanvas select and soft keys; any
     * of them opens the sender with index 3, and other keys do nothing.
     */
    private void sendSmsPrompt() {
        switch (keyCode) {
        case 53:
            this.smsSender.open("/1.sms", 3);
            break;
        case -5:
            this.smsSender.open("/1.sms", 3);
            break;
        case -6:
            this.smsSender.open("/1.sms", 3);
            break;
        case -7:
            this.smsSender.open("/1.sms", 3);
            break;
        }

    }

    /**
     * On any of the same four keys, choice 0, 1 or 2 opens the sender with that index; while
     * choice is -1 (its starting value) or out of range, nothing happens.
     */
    private void sendSmsChoice() {
        switch (keyCode) {
        case 53:
            if (this.choice == 0) {
                this.smsSender.open("/1.sms", 0);
            } else if (this.choice == 1) {
                this.smsSender.open("/1.sms", 1);
            } else if (this.choice == 2) {
                this.smsSender.open("/1.sms", 2);
            }
            break;
        case -5:
            if (this.choice == 0) {
                this.smsSender.open("/1.sms", 0);
            } else if (this.choice == 1) {
                this.smsSender.open("/1.sms", 1);
            } else if (this.choice == 2) {
                this.smsSender.open("/1.sms", 2);
            }
            break;
        case -6:
            if (this.choice == 0) {
                this.smsSender.open("/1.sms", 0);
            } else if (this.choice == 1) {
                this.smsSender.open("/1.sms", 1);
            } else if (this.choice == 2) {
                this.smsSender.open("/1.sms", 2);
            }
            break;
        case -7:
            if (this.choice == 0) {
                this.smsSender.open("/1.sms", 0);
            } else if (this.choice == 1) {
                this.smsSender.open("/1.sms", 1);
            } else if (this.choice == 2) {
                this.smsSender.open("/1.sms", 2);
            }
            break;
        }

    }

    /**
     * Sets selectedTile to the first index whose pair equals (cursorCol, cursorRow), or to -1 when
     * none matches.
     */
    private void findPathIndex() {
        this.selectedTile = -1;
        for (loopIndex = 0; loopIndex < this.itemTypes.length; loopIndex++) {
            if (this.itemTypes[loopIndex] == cursorCol && this.itemValues[loopIndex] == cursorRow) {
                this.selectedTile = loopIndex;
                break;
            }
        }

    }

    /**
     * Same search as findPathIndex for a given pair, returned instead of stored; returns -1 when
     * no index matches.
     */
    private byte indexOfCell(byte type, byte state) {
        byte index = -1;
        for (loopIndex = 0; loopIndex < this.itemTypes.length; loopIndex++) {
            if (this.itemTypes[loopIndex] == type && this.itemValues[loopIndex] == state) {
                index = loopIndex;
                break;
            }
        }

        return index;
    }

    // Sums the owner's cell values over the run of adjacent cells around the selected one.
    private void computePathScore() {
        int extendBack = 1;
        byte start = this.selectedTile;
        byte end = this.selectedTile;
        while (extendBack != 0 && start > 0) {
            loopIndex = (byte) (start - 1);
            swapTemp = this.board.cellTypes[start];
            curCol = this.board.cellStates[start];
            cellType = this.board.cellTypes[loopIndex];
            cellState = this.board.cellStates[loopIndex];
            if (cellType + 1 == swapTemp && cellState == curCol) {
                start = loopIndex;
                continue;
            }

            if (cellType == swapTemp && cellState + 1 == curCol) {
                start = loopIndex;
                continue;
            }

            extendBack = 0;
        }

        int extendFwd = 1;
        // The forward limit comes from itemTypes while the cells are read from the board arrays,
        // so those arrays must be at least as long as itemTypes.
        while (extendFwd != 0 && end < this.itemTypes.length - 1) {
            loopIndex = (byte) (end + 1);
            swapTemp = this.board.cellTypes[end];
            curCol = this.board.cellStates[end];
            cellType = this.board.cellTypes[loopIndex];
            cellState = this.board.cellStates[loopIndex];
            if (cellType - 1 == swapTemp && cellState == curCol) {
                end = loopIndex;
                continue;
            }

            if (cellType == swapTemp && cellState - 1 == curCol) {
                end = loopIndex;
                continue;
            }

            extendFwd = 0;
        }

        this.amount = 0;
        for (loopIndex = start; loopIndex <= end; loopIndex++) {
            // Only cells whose flag equals owner count; image id 1, 2 or 3 adds 2*baseCost plus
            // 50, 100 or 200, and any other id adds nothing. With baseCost 100, owned cells with
            // ids 1 and 3 give 250 + 400 = 650.
            if (this.board.cellFlags[loopIndex] == this.owner) {
                switch (this.board.imageIds[loopIndex]) {
                case 1:
                    this.amount += ((this.baseCost << 1) + 50) / 1;
                    break;
                case 2:
                    this.amount += ((this.baseCost << 1) + 100) / 1;
                    break;
                case 3:
                    this.amount += ((this.baseCost << 1) + 200) / 1;
                    break;
                }

            }

        }

    }
}
