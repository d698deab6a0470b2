/*
 * Runs a board game's screen on a Nokia FullCanvas: it draws an animated record table, builds menu
 * action lists, edits a cash or morale amount one decimal digit at a time, and moves the current
 * player across a tile grid. Movement works in two stages that share the directionSequence field.
 * First planPath (or buildPath) walks the grid in board2 and records one heading per step. Then
 * applyMove runs once per step, reading the plan at index length minus fromIndex and loading four
 * frames of pixel offsets. Loop counters and coordinates are fields rather than locals, so these
 * methods overwrite each other's scratch values, and all drawing goes through the shared static
 * graphics.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends FullCanvas, which covers the whole screen; the drawing code here works in a fixed 240 by
 * 320 area.
 */
public final class GameCanvas extends FullCanvas implements Runnable {

    public static boolean paused;
    public static boolean running;
    /**
     * Static, so every method draws through whatever Graphics was last stored here; it must be set
     * before drawRecordScreen runs.
     */
    public static Graphics graphics;
    /**
     * Font.getFont(0, 0, 8) asks MIDP for the system face, plain style, small size;
     * drawRecordScreen also uses its height to centre text in the 20-pixel bars.
     */
    public static final Font smallFont = Font.getFont(0, 0, 8);
    /**
     * Set by applyMove to 1, 2, 3 or 4 for headings 0, 1, 2 and 3, that is, heading plus one.
     */
    private byte mode;
    private boolean initialized;
    public static int offsetY;
    /**
     * Grid position of the moving player; applyMove changes one of the pair by one and then copies
     * both into the player's col and row.
     */
    public static byte cursorCol;
    public static byte cursorRow;
    /**
     * planPath sets this to 2 once a plan is ready, and applyMove sets it to 1 when a step starts.
     */
    public static byte phase2;
    public static byte choice3;
    public byte lastAction = -1;
    /**
     * Twelve ints read as three groups of four records: for record r, index r holds who (0, 1 or
     * 2; any other value draws a placeholder), r + 4 a round count and r + 8 a total score.
     */
    private int[] rankTable;
    /**
     * Menu entry codes filled by selectPlayer; its length is the number of entries.
     */
    public byte[] actionCodes;
    public static byte cursorPos;
    /**
     * Record row, 0 to 3, that drawRecordScreen marks with choiceBox.
     */
    private byte lastState2;
    /**
     * Tile codes indexed [activeCol][activeRow], with the first index bounded by mapHeight and the
     * second by cols; the path builders only step onto codes 4 to 6, 10 to 12 and 14 to 17.
     */
    private byte[][] board2;
    /**
     * Indexed [row][col] with the player's position after each step, to refresh the player's
     * tileOwner.
     */
    private byte[][] mapOwners;
    public byte cols;
    public byte mapHeight;
    /**
     * Plan length when planPath runs; applyMove reads slot length - fromIndex, so it must stay
     * between 1 and the plan length.
     */
    private byte fromIndex;
    /**
     * Frames in the current step, set to 4 to match the four entries of deltaX and deltaY.
     */
    private byte stepsLeft;
    private byte[] deltaX;
    private byte[] deltaY;
    /**
     * One heading (0 to 3) per step; planPath, buildPath and applyMove all share it, so building
     * one path replaces the other.
     */
    private byte[] directionSequence;
    private byte currentDir;
    private boolean canMove;
    /**
     * Walk position while building a path: activeRow is the second board2 index and activeCol the
     * first, which is why planPath loads them from the player's col and row respectively.
     */
    private byte activeRow;
    private byte activeCol;
    /**
     * Receives the planned step count from planPath.
     */
    private byte choice2;
    private byte resetFlag;
    private byte counter;
    private byte spare;
    private byte reserve;
    /**
     * Cursor sprite that marks the selected record row.
     */
    private Sprite choiceBox;
    /**
     * Indexed by player number; drawRecordScreen uses entries 0 to 2, applyMove the current
     * player's.
     */
    public Sprite[] sprites;
    public Piece[] players;
    public byte currentPlayer;
    /**
     * One of the two amounts splitScoreDigits can split; menuCursor picks which.
     */
    public int cash;
    public int activeMorale;
    /**
     * Six decimal digits, index 0 being the ones digit.
     */
    public byte[] amountDigits;
    /**
     * Position, with 0 as the ones digit, of the digit that joinScoreDigits replaces.
     */
    public byte bidValue;
    public static byte menuCursor;
    /**
     * Drawn at the bottom-left of the record screen; cancelImage is drawn right-aligned at the
     * bottom-right.
     */
    private Image hudLeftImage;
    private Image cancelImage;
    /**
     * Current stripe height on the record screen, doubled each frame up to 20.
     */
    private int barHeight;
    /**
     * Loop counter and scratch coordinates kept as fields; drawRecordScreen, planPath and
     * buildPath all reuse them, so any value left here is overwritten by the next of these calls.
     */
    public byte loopIndex;
    public byte swapTemp;
    public byte curCol;
    public int drawX;
    public int drawY;

    // Draws the record list; the bars grow each frame until they reach full height.
    private void drawRecordScreen() {
        // Resets the clip to the full 240 by 320 area so no clip set earlier cuts off the bars or
        // text.
        graphics.setClip(0, 0, 240, 320);
        // Doubling gives a fast open: starting from 1 the heights run 2, 4, 8, 16, then 20 after
        // the cap, so text first appears on the fifth call; a barHeight of 0 would stay 0 and the
        // text would never draw.
        barHeight <<= 1;
        if (barHeight > 20) {
            barHeight = 20;
        }
        // Centres each bar in its 20-pixel slot: with barHeight 8, drawY = 2 + 6 = 8, so the bar
        // spans 8 to 16 inside the slot from 2 to 22.
        drawY = 2 + (20 - barHeight) / 2;
        drawX = 5;
        loopIndex = 0;
        // Seven pairs of a tinted bar and a white bar 21 pixels below it, one pair every 42
        // pixels; the extra tinted bar after the loop makes 15 stripes, the last one at y 296 at
        // full height.
        do {
            if (loopIndex >= 7) {
                break;
            }
            graphics.setColor(0xffdc87);
            graphics.fillRect(drawX, drawY, 230, barHeight);
            graphics.setColor(0xffffff);
            graphics.fillRect(drawX, drawY + 21, 230, barHeight);
            drawY += 42;
            loopIndex++;
        } while (true);
        graphics.setColor(0xffdc87);
        graphics.fillRect(drawX, drawY, 230, barHeight);
        // Text, sprites and the cursor are drawn only once the bars have reached full height.
        if (barHeight == 20) {
            // Shift binds looser than minus, so this is (20 - font height) / 2 + 4; for a 12-pixel
            // font i = 8, the top of the first record's text.
            int i = (20 - GameCanvas.smallFont.getHeight() >> 1) + 4;
            drawY = i;
            drawX = 36;
            graphics.setFont(GameCanvas.smallFont);
            graphics.setColor(136, 117, 72);
            // Anchor 20 is LEFT | TOP in MIDP, as in the other drawString calls here; this hint
            // sits on the bottom strip beside the two images.
            graphics.drawString("\u786e\u8ba4\uff1a\u5220\u9664\u8bb0\u5f55", 26, 300, 20);
            loopIndex = 0;
            do {
                if (loopIndex >= 4) {
                    break;
                }
                switch (rankTable[loopIndex]) {
                    case 0:
                        String s = String.valueOf(loopIndex + 1) + " \u5b59\u6743 " + String.valueOf(rankTable[loopIndex + 4]) + "\u56de\u5408";
                        graphics.drawString(s, drawX, drawY, 20);
                        String s1 = "\u603b\u5206: " + String.valueOf(rankTable[loopIndex + 8]);
                        graphics.drawString(s1, drawX, drawY + 21, 20);
                        // Anchor 24 is RIGHT | TOP, so the sprite ends 4 pixels left of the text;
                        // nextFrame advances its animation once per redraw.
                        sprites[0].draw(graphics, drawX - 4, drawY, 24);
                        sprites[0].nextFrame();
                        break;
                    case 1:
                        String s2 = String.valueOf(loopIndex + 1) + " \u5218\u5907 " + String.valueOf(rankTable[loopIndex + 4]) + "\u56de\u5408";
                        graphics.drawString(s2, drawX, drawY, 20);
                        String s3 = "\u603b\u5206: " + String.valueOf(rankTable[loopIndex + 8]);
                        graphics.drawString(s3, drawX, drawY + 21, 20);
                        sprites[1].draw(graphics, drawX - 4, drawY, 24);
                        sprites[1].nextFrame();
                        break;
                    case 2:
                        String s4 = String.valueOf(loopIndex + 1) + " \u66f9\u64cd " + String.valueOf(rankTable[loopIndex + 4]) + "\u56de\u5408";
                        graphics.drawString(s4, drawX, drawY, 20);
                        String s5 = "\u603b\u5206: " + String.valueOf(rankTable[loopIndex + 8]);
                        graphics.drawString(s5, drawX, drawY + 21, 20);
                        sprites[2].draw(graphics, drawX - 4, drawY, 24);
                        sprites[2].nextFrame();
                        break;
                    // Any value other than 0, 1 or 2 prints masked text and draws no sprite.
                    default:
                        String s6 = String.valueOf(loopIndex + 1) + " *** **" + "\u56de\u5408";
                        graphics.drawString(s6, drawX, drawY, 20);
                        graphics.drawString("\u603b\u5206:  **", drawX, drawY + 21, 20);
                        break;
                }
                drawY += 42;
                graphics.drawImage(hudLeftImage, 8, 300, 20);
                graphics.drawImage(cancelImage, 232, 300, 24);
                loopIndex++;
            } while (true);
            // Right-aligned at the screen edge, with y following lastState2 in 42-pixel rows; for
            // example i = 8 and lastState2 = 1 give 54.
            choiceBox.draw(graphics, 240, i + 4 + 42 * lastState2, 24);
        }
    }

    /**
     * Fills actionCodes with the menu entries for screen c: 1 gives {0, 1, 2}; 2 gives {3, 4, 5,
     * 6} when hasSaveData() is true and {3, 5, 6} otherwise, dropping code 4. Any other c leaves
     * the previous actionCodes in place.
     */
    private void selectPlayer(byte c) {
        switch (c) {
            case 1:
                actionCodes = new byte[3];
                actionCodes[0] = 0;
                actionCodes[1] = 1;
                actionCodes[2] = 2;
                break;
            case 2:
                if (hasSaveData()) {
                    actionCodes = new byte[4];
                    actionCodes[0] = 3;
                    actionCodes[1] = 4;
                    actionCodes[2] = 5;
                    actionCodes[3] = 6;
                    break;
                } else {
                    actionCodes = new byte[3];
                    actionCodes[0] = 3;
                    actionCodes[1] = 5;
                    actionCodes[2] = 6;
                    break;
                }
            default:
                break;

        }
    }

    // Plans the current player's steps: keep the heading if possible, otherwise turn to a walkable tile.
    private void planPath() {
        directionSequence = null;
        // One heading per step for fromIndex steps; a fromIndex of 0 gives an empty plan and the
        // loop below does nothing.
        directionSequence = new byte[fromIndex];
        currentDir = players[currentPlayer].direction;
        // activeRow takes the player's col and activeCol the row, matching board2's
        // [activeCol][activeRow] indexing.
        activeRow = players[currentPlayer].col;
        activeCol = players[currentPlayer].row;
        loopIndex = 0;
        do {
            if (loopIndex >= fromIndex) {
                break;
            }
            // canMove turns false once a heading is chosen, so the later checks in the same step
            // are skipped and only one move is recorded per step.
            canMove = true;
            // Each heading first tries straight on, then turns; it never tries the reverse.
            // Headings 0 and 1 change the first board2 index, and 2 and 3 change the second.
            switch (currentDir) {
                case 0:
                    // Straight on for heading 0 means activeCol - 1; the bound check keeps the
                    // index off the top edge before board2 is read.
                    swapTemp = (byte) (activeCol - 1);
                    curCol = activeRow;
                    if (swapTemp >= 0) {
                        switch (board2[swapTemp][curCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                                canMove = false;
                                directionSequence[loopIndex] = 0;
                                activeCol = swapTemp;
                                break;
                            default:
                                break;
                        }
                    }
                    // Fallback turns for heading 0: try heading 2 (activeRow - 1), then heading 3
                    // (activeRow + 1, which must stay below cols).
                    swapTemp = activeCol;
                    curCol = (byte) (activeRow - 1);
                    if (canMove && curCol >= 0) {
                        switch (board2[swapTemp][curCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                                canMove = false;
                                directionSequence[loopIndex] = 2;
                                activeRow = curCol;
                                break;
                            default:
                                break;
                        }
                    }
                    swapTemp = activeCol;
                    curCol = (byte) (activeRow + 1);
                    if (canMove && curCol < cols) {
                        switch (board2[swapTemp][curCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                                canMove = false;
                                directionSequence[loopIndex] = 3;
                                activeRow = curCol;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 1:
                    // Heading 1 steps to activeCol + 1, which must be below mapHeight; its turns
                    // use the same order, heading 2 first and then heading 3.
                    swapTemp = (byte) (activeCol + 1);
                    curCol = activeRow;
                    if (swapTemp < mapHeight) {
                        switch (board2[swapTemp][curCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                                canMove = false;
                                directionSequence[loopIndex] = 1;
                                activeCol = swapTemp;
                                break;
                            default:
                                break;
                        }
                    }
                    swapTemp = activeCol;
                    curCol = (byte) (activeRow - 1);
                    if (canMove && curCol >= 0) {
                        switch (board2[swapTemp][curCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                                canMove = false;
                                directionSequence[loopIndex] = 2;
                                activeRow = curCol;
                                break;
                            default:
                                break;
                        }
                    }
                    swapTemp = activeCol;
                    curCol = (byte) (activeRow + 1);
                    if (canMove && curCol < cols) {
                        switch (board2[swapTemp][curCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                                canMove = false;
                                directionSequence[loopIndex] = 3;
                                activeRow = curCol;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 2:
                    // Heading 2 goes straight along activeRow - 1; its turns try heading 0 and
                    // then heading 1, the same order heading 3 uses.
                    swapTemp = activeCol;
                    curCol = (byte) (activeRow - 1);
                    if (curCol >= 0) {
                        switch (board2[swapTemp][curCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                                canMove = false;
                                directionSequence[loopIndex] = 2;
                                activeRow = curCol;
                                break;
                            default:
                                break;
                        }
                    }
                    swapTemp = (byte) (activeCol - 1);
                    curCol = activeRow;
                    if (canMove && swapTemp >= 0) {
                        switch (board2[swapTemp][curCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                                canMove = false;
                                directionSequence[loopIndex] = 0;
                                activeCol = swapTemp;
                                break;
                            default:
                                break;
                        }
                    }
                    swapTemp = (byte) (activeCol + 1);
                    curCol = activeRow;
                    if (canMove && swapTemp < mapHeight) {
                        switch (board2[swapTemp][curCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                                canMove = false;
                                directionSequence[loopIndex] = 1;
                                activeCol = swapTemp;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 3:
                    swapTemp = activeCol;
                    curCol = (byte) (activeRow + 1);
                    if (curCol < cols) {
                        switch (board2[swapTemp][curCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                                canMove = false;
                                directionSequence[loopIndex] = 3;
                                activeRow = curCol;
                                break;
                            default:
                                break;
                        }
                    }
                    swapTemp = (byte) (activeCol - 1);
                    curCol = activeRow;
                    if (canMove && swapTemp >= 0) {
                        switch (board2[swapTemp][curCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                                canMove = false;
                                directionSequence[loopIndex] = 0;
                                activeCol = swapTemp;
                                break;
                            default:
                                break;
                        }
                    }
                    swapTemp = (byte) (activeCol + 1);
                    curCol = activeRow;
                    if (canMove && swapTemp < mapHeight) {
                        switch (board2[swapTemp][curCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                                canMove = false;
                                directionSequence[loopIndex] = 1;
                                activeCol = swapTemp;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
            }
            // The chosen heading becomes the straight-on direction for the next step; for example,
            // a plan that turns to 3 keeps heading 3 until that way is blocked.
            currentDir = directionSequence[loopIndex];
            loopIndex++;
        } while (true);
        // Resets the movement state for the planned run of steps, with choice2 holding the planned
        // length.
        phase2 = 2;
        choice3 = 0;
        choice2 = fromIndex;
        resetFlag = 0;
        spare = 1;
        reserve = 0;
        counter = 0;
    }

    // Takes the next planned step and sets up its movement offsets.
    private void applyMove() {
        // Reads the plan from the front as fromIndex falls: with 3 planned steps, fromIndex 3
        // reads slot 0 and fromIndex 1 reads slot 2. fromIndex must lie between 1 and the plan
        // length, or this index is out of range.
        currentDir = directionSequence[directionSequence.length - fromIndex];
        // Headings 0 and 1 move cursorRow and headings 2 and 3 move cursorCol, mirroring the
        // board2 indices the path builders walked.
        switch (currentDir) {
            case 0:
                cursorRow--;
                stepsLeft = 4;
                // Four frames of offsets that add up to (-20, +10) pixels for one tile; every
                // heading uses the same sizes of 5 and 2 or 3 with the signs flipped, so a tile
                // step always spans 20 by 10.
                deltaX = new byte[]{
                            -5, -5, -5, -5
                        };
                deltaY = new byte[]{
                            2, 3, 2, 3
                        };
                phase2 = 1;
                players[currentPlayer].direction = 0;
                // The sprite's animation is chosen by heading, and resetFrame starts that
                // animation from its first frame.
                sprites[currentPlayer].setAnimation(players[currentPlayer].direction);
                sprites[currentPlayer].resetFrame();
                // The player's col and row are written after the cursor moves, so tileOwner below
                // is read from the tile being entered.
                players[currentPlayer].col = cursorCol;
                players[currentPlayer].row = cursorRow;
                players[currentPlayer].tileOwner = mapOwners[players[currentPlayer].row][players[currentPlayer].col];
                mode = 1;
                return;
            case 1:
                cursorRow++;
                stepsLeft = 4;
                deltaX = new byte[]{
                            5, 5, 5, 5
                        };
                deltaY = new byte[]{
                            -2, -3, -2, -3
                        };
                phase2 = 1;
                players[currentPlayer].direction = 1;
                sprites[currentPlayer].setAnimation(players[currentPlayer].direction);
                players[currentPlayer].col = cursorCol;
                players[currentPlayer].row = cursorRow;
                players[currentPlayer].tileOwner = mapOwners[players[currentPlayer].row][players[currentPlayer].col];
                sprites[currentPlayer].resetFrame();
                mode = 2;
                return;
            case 2:
                cursorCol--;
                deltaX = new byte[]{
                            5, 5, 5, 5
                        };
                deltaY = new byte[]{
                            2, 3, 2, 3
                        };
                stepsLeft = 4;
                players[currentPlayer].direction = 2;
                phase2 = 1;
                sprites[currentPlayer].setAnimation(players[currentPlayer].direction);
                sprites[currentPlayer].resetFrame();
                players[currentPlayer].col = cursorCol;
                players[currentPlayer].row = cursorRow;
                players[currentPlayer].tileOwner = mapOwners[players[currentPlayer].row][players[currentPlayer].col];
                mode = 3;
                break;
            case 3:
                cursorCol++;
                deltaX = new byte[]{
                            -5, -5, -5, -5
                        };
                deltaY = new byte[]{
                            -2, -3, -2, -3
                        };
                stepsLeft = 4;
                phase2 = 1;
                players[currentPlayer].direction = 3;
                sprites[currentPlayer].setAnimation(players[currentPlayer].direction);
                sprites[currentPlayer].resetFrame();
                players[currentPlayer].col = cursorCol;
                players[currentPlayer].row = cursorRow;
                players[currentPlayer].tileOwner = mapOwners[players[currentPlayer].row][players[currentPlayer].col];
                mode = 4;
                return;
        }
    }

    // Splits the chosen amount into six decimal digits, lowest first.
    private void splitScoreDigits() {
        int temp;
        // menuCursor 1 picks cash; any other value picks activeMorale.
        if (menuCursor == 1) {
            temp = cash;
        } else {
            temp = activeMorale;
        }
        // A fresh array, so digits above the highest nonzero one stay 0: 4072 gives {2, 7, 0, 4,
        // 0, 0}.
        amountDigits = new byte[6];
        for (byte n = 0; n < 6; ++n) {
            // A value of zero or below leaves all six digits 0, and for a value over 999999 only
            // the lowest six digits are kept.
            if (temp > 0) {
                amountDigits[n] = (byte) (temp % 10);
                temp /= 10;
            }
        }
    }

    // Rebuilds the amount from its digits, replacing the selected digit with newDigit.
    private int joinScoreDigits(byte newDigit) {
        int temp = 0;
        // Builds the number from the highest digit down, multiplying by 10 each time: {2, 7, 0, 4,
        // 0, 0} with bidValue 1 and newDigit 9 gives 0, 0, 4, 40, 409, then 4092.
        for (byte n = 5; n >= 0; --n) {
            temp *= 10;
            // A bidValue outside 0 to 5 replaces nothing and the stored amount comes back
            // unchanged; amountDigits must already hold six digits from splitScoreDigits.
            if (n == bidValue) {
                temp += newDigit;
            } else {
                temp += amountDigits[n];
            }
        }
        return temp;
    }

    /**
     * Walks six steps from the given heading and position, using planPath's straight-then-turn
     * order, and leaves the headings in directionSequence and the end point in activeRow and
     * activeCol. startRow becomes the second board2 index and startCol the first. It replaces any
     * plan planPath made and leaves phase2, fromIndex and the other movement state untouched.
     */
    private void buildPath(byte startDir, byte startRow, byte startCol) {
        directionSequence = null;
        // Always six steps, whatever fromIndex holds; applyMove would read this array at 6 -
        // fromIndex.
        directionSequence = new byte[6];
        currentDir = startDir;
        activeRow = startRow;
        activeCol = startCol;
        loopIndex = 0;
        do {
            if (loopIndex >= directionSequence.length) {
                break;
            }
            // A local flag here, cleared once a heading is chosen, so at most one move is recorded
            // per step.
            boolean canStep = true;
            switch (currentDir) {
                case 0:
                    swapTemp = (byte) (activeCol - 1);
                    curCol = activeRow;
                    if (swapTemp >= 0) {
                        switch (board2[swapTemp][curCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                                canStep = false;
                                directionSequence[loopIndex] = 0;
                                activeCol = swapTemp;
                                break;
                            default:
                                break;
                        }
                    }
                    swapTemp = activeCol;
                    curCol = (byte) (activeRow - 1);
                    if (canStep && curCol >= 0) {
                        switch (board2[swapTemp][curCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                                canStep = false;
                                directionSequence[loopIndex] = 2;
                                activeRow = curCol;
                                break;
                            default:
                                break;
                        }
                    }
                    swapTemp = activeCol;
                    curCol = (byte) (activeRow + 1);
                    if (canStep && curCol < cols) {
                        switch (board2[swapTemp][curCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                                directionSequence[loopIndex] = 3;
                                activeRow = curCol;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 1:
                    swapTemp = (byte) (activeCol + 1);
                    curCol = activeRow;
                    if (swapTemp < mapHeight) {
                        switch (board2[swapTemp][curCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                                canStep = false;
                                directionSequence[loopIndex] = 1;
                                activeCol = swapTemp;
                                break;
                            default:
                                break;
                        }
                    }
                    swapTemp = activeCol;
                    curCol = (byte) (activeRow - 1);
                    if (canStep && curCol >= 0) {
                        switch (board2[swapTemp][curCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                                canStep = false;
                                directionSequence[loopIndex] = 2;
                                activeRow = curCol;
                                break;
                            default:
                                break;
                        }
                    }
                    swapTemp = activeCol;
                    curCol = (byte) (activeRow + 1);
                    if (canStep && curCol < cols) {
                        switch (board2[swapTemp][curCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                                directionSequence[loopIndex] = 3;
                                activeRow = curCol;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 2:
                    swapTemp = activeCol;
                    curCol = (byte) (activeRow - 1);
                    if (curCol >= 0) {
                        switch (board2[swapTemp][curCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                                canStep = false;
                                directionSequence[loopIndex] = 2;
                                activeRow = curCol;
                                break;
                            default:
                                break;
                        }
                    }
                    swapTemp = (byte) (activeCol - 1);
                    curCol = activeRow;
                    if (canStep && swapTemp >= 0) {
                        switch (board2[swapTemp][curCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                                canStep = false;
                                directionSequence[loopIndex] = 0;
                                activeCol = swapTemp;
                                break;
                            default:
                                break;
                        }
                    }
                    swapTemp = (byte) (activeCol + 1);
                    curCol = activeRow;
                    if (canStep && swapTemp < mapHeight) {
                        switch (board2[swapTemp][curCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                                directionSequence[loopIndex] = 1;
                                activeCol = swapTemp;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 3:
                    swapTemp = activeCol;
                    curCol = (byte) (activeRow + 1);
                    if (curCol < cols) {
                        switch (board2[swapTemp][curCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                                canStep = false;
                                directionSequence[loopIndex] = 3;
                                activeRow = curCol;
                                break;
                            default:
                                break;
                        }
                    }
                    swapTemp = (byte) (activeCol - 1);
                    curCol = activeRow;
                    if (canStep && swapTemp >= 0) {
                        switch (board2[swapTemp][curCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                                canStep = false;
                                directionSequence[loopIndex] = 0;
                                activeCol = swapTemp;
                                break;
                            default:
                                break;
                        }
                    }
                    swapTemp = (byte) (activeCol + 1);
                    curCol = activeRow;
                    if (canStep && swapTemp < mapHeight) {
                        switch (board2[swapTemp][curCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                                directionSequence[loopIndex] = 1;
                                activeCol = swapTemp;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
            }
            // Each chosen heading becomes the next step's straight-on direction, as in planPath.
            currentDir = directionSequence[loopIndex];
            loopIndex++;
        } while (true);
    }
}
