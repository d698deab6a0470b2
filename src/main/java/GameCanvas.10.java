/*
 * Runs a three-player board-game turn on a full-screen canvas. A command is resolved first, then a
 * die spin, then a planned path; per-frame updates walk the piece in four-frame steps by scrolling
 * the board and the other pieces instead of the walker. When the steps run out, the cell under the
 * cursor picks the event: a random event, an extra turn, an item, silver, or a buy, upgrade, toll,
 * inn or bank prompt that depends on the tile's owner and kind. Handlers talk through shared
 * fields, not return values: phase2 picks the next sub-phase, actionPhase is a countdown, and
 * menuType, actionType and message describe the prompt. advanceTurn then passes play on, counting
 * down status effects.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Main game canvas and turn orchestration for the board game.
public final class GameCanvas extends FullCanvas implements Runnable {

    public static boolean paused = false;
    private byte mode;                        // Direction of the last step: 1=up, 2=down, 3=left, 4=right.
    public static Graphics backGraphics = null;
    /**
     * Starts at -1 and is set to 0 when the SMS screen opens.
     */
    private int selection = -1;
    private int counter3;                     // Local moves counted toward the SMS screen.
    private byte lastState;                   // Phase saved before the SMS screen.
    /**
     * When true, local arrivals are not counted toward the SMS screen.
     */
    private boolean allAi;
    public final static Font smallFont = Font.getFont(0, 0, Font.SIZE_SMALL);
    public static int keyCode;
    public String message = null;              // Event prompt.
    /**
     * Set true at the start of every step; updateMovement reads it to decide whether to draw image
     * onto backGraphics.
     */
    private boolean initialized;
    /**
     * Indexed [cursorRow][cursorCol]; values 10, 11, 12 and 16 trigger events on arrival, and 17
     * triggers the bank menu at the end of any step.
     */
    private byte[][] board2;                 // Board cell layout/tile id.
    public Board board;                        // Board data object.
    public SmsSender smsSender;
    /**
     * Read right after findPathIndex() in handleTileEvent: -1 routes to handleTileOptions, which
     * can offer buying or upgrading; any other value routes to handleRent, where the player's own
     * tiles give no menu.
     */
    public byte lastAction = -1;
    private int counter4 = 0;                  // Turns taken by the local player.
    /**
     * Packed item ids, not slot indexes, sized exactly to the number of non-empty slots.
     */
    public byte[] ownedItems;                  // Items the current player holds.

    // Screen and layout.
    public static int dx;
    public static int dy;
    public static int offsetX;                    // Board render offset X.
    public static int offsetY;                    // Board render offset Y.
    public static byte cursorCol;                 // Current column on the map.
    public static byte cursorRow;                 // Current row on the map.
    /**
     * Saved into lastState and set to 6 when the SMS screen opens, so the old phase can be
     * restored.
     */
    public static byte phase;
    /**
     * Sub-phase of the turn; values written here are 1 while stepping, 7 to end the event, 8 for a
     * prompt, 9 items, 10 pause menu, 11 music menu, 12 for a message and 17 for the no-items
     * message.
     */
    public static byte phase2;
    public static byte menuType;              // 1=purchase, 2=own property, 3=other's property, 4=toll paid.
    /**
     * Set to 1 together with the purchase prompt.
     */
    public static byte lastItem;
    /**
     * Set to 1 for a house upgrade, 3 for a market upgrade and 5 for bank services.
     */
    public static byte menuState;                 // Menu state selection.

    /**
     * Indexed [row][col]; after each step the value under the new cell is copied into the piece's
     * levelD.
     */
    private byte[][] mapOwners;                 // Map tile.
    /**
     * tileX and tileY give tile positions per [row][col]; a piece placed on a tile sits at offset
     * plus tile position plus 10 in X and 4 in Y.
     */
    private int[][] tileX;
    private int[][] tileY;
    public byte mapHeight;
    /**
     * Frames left in the current step, 4 at its start; deltaX and deltaY are read at length -
     * fromIndex, so indexes 0 to 3 are used in order.
     */
    private byte fromIndex;
    /**
     * Steps still to walk; once the spin ends it is also the die face shown.
     */
    private byte stepsLeft;
    /**
     * Four per-frame shifts per step; every direction sums to 20 px horizontally and 10 px
     * vertically, for example up gives -20 in X and +10 in Y.
     */
    private byte[] deltaX;
    private byte[] deltaY;
    private byte choice2;                     // Die face shown.

    // Dice animation and choice box.
    public static byte actionType;                    // Event kind: 1=toll, 2=bank, 3=inn.
    /**
     * Completed spin rounds; at 2 the spin ends and stepping begins, which is why rollDice sets it
     * to 2 to skip the spin.
     */
    private byte counter;
    /**
     * spare and reserve throttle the spin: a tick runs only once reserve reaches spare, and spare
     * grows by one per round, so the second round turns more slowly.
     */
    private byte spare;
    private byte reserve;
    private byte animTick;
    /**
     * Animation played to the end before a local player's command takes effect.
     */
    private Sprite choiceBox;
    /**
     * Only used on the local player's path; while true the choice box advances one frame per call
     * until finished.
     */
    private boolean actionPending = false;
    public static byte choice3;              // Pending command: 1=dice, 2=items, 3=pause menu, 4=music menu.
    private byte actionPhase;               // Countdown before the next action.
    public static byte commandType;                 // Tool command index.
    public static String[] labels;
    public static String[] playerNames;                 // Player tags.
    public static byte cursorPos;

    // Assets and images.
    private Image image;

    // Characters and players.
    public Sprite[] sprites;                    // Player sprites.
    public Piece[] players;                    // Player data.
    public byte currentPlayer;                  // Current player index.
    public byte currentSlot;              // Local player slot.
    /**
     * A permutation of the three player indexes, re-sorted by posY at the end of each step so
     * pieces lower on screen come later.
     */
    private byte[] turnOrder = new byte[3]; // Draw order by Y
    /**
     * Index into the board's per-tile arrays; -1 means the cell has no property, and both tile
     * handlers then end the event.
     */
    public byte selectedTile;
    /**
     * -1 means unowned.
     */
    private byte arrowX;                       // Owner of the selected tile.
    private byte arrowY;                       // Kind of the selected tile.
    // Event parameters/math.
    public int cash;                   // Current player's cash.
    /**
     * Lowered by twice any unpaid toll and written back to players[currentPlayer].phase2 in that
     * case.
     */
    public int activeMorale;
    public int amount;                 // Event amount.
    /**
     * Compared with per-kind thresholds to decide whether an upgrade is offered.
     */
    public int surplus;                        // Cash left after the base cost.
    /**
     * 40 + 30 * cell height; height 2 gives 100.
     */
    private int baseCost;
    // Menu and events.
    public static byte menuCursor;                // Menu cursor index.
    public String[] menuItems = null;           // Menu text items.
    public boolean[] itemEnabled;                // Menu item enabled flags.
    // Loop temporaries.
    public byte loopIndex;
    public byte innerIndex;
    public byte swapTemp;
    /**
     * Read from the front at length - stepsLeft; values 0 to 3 mean up, down, left, right.
     */
    private byte[] directionSequence;          // Directions of the planned steps.

    // Handle landing on another player's tile.
    private void handleRent() {
        if (selectedTile == -1) {
            actionPhase = 10;
            phase2 = 7;
            return;
        }

        // Computed but only used here by the inn case; for height 2 it is 100.
        baseCost = 40 + 30 * board.cellHeights[selectedTile];
        arrowX = board.cellFlags[selectedTile];
        arrowY = board.imageIds[selectedTile];

        if (arrowX == -1 || arrowX == currentPlayer) {
            actionPhase = 10;
            phase2 = 7;
            return;
        }

        // Kinds 1 to 3 charge a toll, 5 is an inn, 7 a bank; 4 and 6 do nothing when owned by
        // someone else.
        menuType = 3;
        switch (arrowY) {
        case 1:
        case 2:
        case 3:
            phase2 = 8;
            menuType = 3;
            actionType = 1;
            // The toll in amount is whatever computePathScore() leaves there; it is used right
            // after.
            computePathScore();
            message = new StringBuffer().append(playerNames[currentPlayer])
                    .append("付过路费").append(String.valueOf(amount)).toString();
            // The owner is credited the full toll even when the payer can't cover it.
            players[arrowX].phase2 += amount;
            if (cash >= amount) {
                cash -= amount;
            } else {
                // A shortfall costs double: a toll of 300 against cash 100 lowers activeMorale by
                // 400 and leaves cash at 0.
                activeMorale -= (amount - cash) * 2;
                cash = 0;
                players[currentPlayer].phase2 = activeMorale;
            }
            players[currentPlayer].sizeW = cash;
            menuType = 4;
            break;
        case 5:
            // Twice baseCost plus 250; height 2 gives 2 * 100 + 250 = 450.
            amount = ((baseCost << 1) + 250) / 1;
            phase2 = 8;
            menuType = 3;
            actionType = 3;
            message = new StringBuffer().append(playerNames[currentPlayer])
                    .append("入住休息3天").toString();
            break;
        case 7:
            phase2 = 8;
            menuType = 3;
            actionType = 2;
            // Integer division rounds down: cash 333 gives 66.
            amount = cash * 20 / 100;
            message = new StringBuffer().append(playerNames[currentPlayer])
                    .append("存入银两").append(String.valueOf(amount)).toString();
            break;
        case 4:
        case 6:
            actionPhase = 10;
            phase2 = 7;
            break;
        default:
            break;
        }
    }

    // Handle landing on a tile: buy, upgrade or pay.
    private void handleTileOptions() {
        if (selectedTile == -1) {
            actionPhase = 10;
            phase2 = 7;
            return;
        }

        baseCost = 40 + 30 * board.cellHeights[selectedTile];
        arrowX = board.cellFlags[selectedTile];
        arrowY = board.imageIds[selectedTile];

        if (arrowX == -1) {
            // Buying needs strictly more than 50 + baseCost; with baseCost 100, cash 150 is
            // refused and 151 is offered.
            if (cash > 50 + baseCost) {
                phase2 = 8;
                menuType = 1;
                lastItem = 1;
                menuItems = new String[1];
                itemEnabled = new boolean[menuItems.length];
                menuCursor = 0;
                menuItems[0] = "是否购买?";
                itemEnabled[0] = true;
                return;
            }
            actionPhase = 10;
            phase2 = 7;
            return;
        }

        // Tiles of other players follow the same table as handleRent.
        if (arrowX != currentPlayer) {
            menuType = 3;
            switch (arrowY) {
            case 1:
            case 2:
            case 3:
                phase2 = 8;
                menuType = 3;
                actionType = 1;
                computePathScore();
                message = new StringBuffer().append(playerNames[currentPlayer])
                        .append("付过路费").append(String.valueOf(amount)).toString();
                players[arrowX].phase2 += amount;
                if (cash >= amount) {
                    cash -= amount;
                } else {
                    activeMorale -= (amount - cash) * 2;
                    cash = 0;
                    players[currentPlayer].phase2 = activeMorale;
                }
                players[currentPlayer].sizeW = cash;
                menuType = 4;
                return;
            case 5:
                amount = ((baseCost << 1) + 250) / 1;
                phase2 = 8;
                menuType = 3;
                actionType = 3;
                message = new StringBuffer().append(playerNames[currentPlayer])
                        .append("入住休息3天").toString();
                break;
            case 7:
                phase2 = 8;
                menuType = 3;
                actionType = 2;
                amount = cash * 20 / 100;
                message = new StringBuffer().append(playerNames[currentPlayer])
                        .append("存入银两").append(String.valueOf(amount)).toString();
                return;
            case 4:
            case 6:
                actionPhase = 10;
                phase2 = 7;
                return;
            default:
                break;
            }
            return;
        }

        // Own tiles: what can be upgraded depends on cash left after baseCost.
        surplus = cash - baseCost;
        switch (arrowY) {
        case 1:
            // Kind 1 needs a surplus over 100, kind 2 over 200, kind 6 over 250; cash 350 at
            // height 3 (baseCost 130) leaves 220, enough for kind 2 but not kind 6.
            if (surplus > 100) {
                phase2 = 8;
                menuType = 2;
                menuState = 1;
                menuItems = new String[1];
                itemEnabled = new boolean[menuItems.length];
                menuCursor = 0;
                menuItems[0] = "升级房屋";
                itemEnabled[0] = true;
            } else {
                actionPhase = 10;
                phase2 = 7;
            }
            break;
        case 2:
            if (surplus > 200) {
                phase2 = 8;
                menuType = 2;
                menuState = 1;
                menuItems = new String[1];
                itemEnabled = new boolean[menuItems.length];
                menuCursor = 0;
                menuItems[0] = "升级房屋";
                itemEnabled[0] = true;
            } else {
                actionPhase = 10;
                phase2 = 7;
            }
            break;
        // Own tiles of kinds 3 to 5 offer nothing.
        case 3:
        case 4:
        case 5:
            actionPhase = 10;
            phase2 = 7;
            break;
        case 6:
            if (surplus > 250) {
                phase2 = 8;
                menuType = 2;
                menuItems = new String[1];
                itemEnabled = new boolean[menuItems.length];
                menuCursor = 0;
                menuItems[0] = "升级集市";
                itemEnabled[0] = true;
                menuState = 3;
            } else {
                actionPhase = 10;
                phase2 = 7;
            }
            break;
        case 7:
            phase2 = 8;
            menuType = 2;
            menuState = 5;
            menuItems = new String[3];
            itemEnabled = new boolean[menuItems.length];
            menuCursor = 0;
            // Entry 0 is a header and is never enabled; deposit needs cash, withdrawal needs
            // activeMorale.
            menuItems[1] = "存钱";
            menuItems[2] = "取钱";
            menuItems[0] = "钱庄服务";
            // Replaces the 0 set above; the cursor goes to the first enabled entry, or the event
            // ends if neither is enabled.
            menuCursor = -1;
            if (cash > 0) {
                itemEnabled[1] = true;
                menuCursor = 1;
            }
            if (activeMorale > 0) {
                itemEnabled[2] = true;
                if (menuCursor == -1) {
                    menuCursor = 2;
                }
            }
            if (menuCursor == -1) {
                actionPhase = 10;
                phase2 = 7;
            }
            break;
        default:
            break;
        }
    }

    // Handle the event of the tile the player stopped on.
    private void handleTileEvent() {
        boolean proceed = true;

        switch (board2[cursorRow][cursorCol]) {
        case 12:
            // Random event.
            applyRandomEvent();
            proceed = false;
            break;
        case 10:
            // Extra turn.
            proceed = false;
            message = new StringBuffer().append(playerNames[currentPlayer])
                    .append("养精蓄锐，继续行走！").toString();
            // Makes advanceTurn give the same player another turn instead of moving on.
            dirty2 = true;
            phase2 = 12;
            break;
        case 11:
            // Item tile.
            if (addItem()) {
                message = new StringBuffer().append(playerNames[currentPlayer])
                        .append("得到一个锦囊！").toString();
                phase2 = 12;
                proceed = false;
            }
            break;
        case 16:
            // Silver +200.
            proceed = false;
            message = new StringBuffer().append(playerNames[currentPlayer])
                    .append("得到银两200！").toString();
            cash += 200;
            players[currentPlayer].sizeW = cash;
            phase2 = 12;
            break;
        default:
            break;
        }

        if (proceed) {
            findPathIndex();
            if (lastAction == -1) {
                handleTileOptions();
                return;
            }
            handleRent();
        }
    }

    // Update per-frame movement stepping.
    private void updateMovement() {
        if (stepsLeft > 0) {
            // The step's frames are done; the decrement below decides whether this was the last
            // step.
            if (fromIndex <= 0) {
                stepsLeft--;
                if (stepsLeft > 0) {
                    applyMove();
                } else {
                    // Counts only the local player's arrivals, not each step, and only when not
                    // every player is AI; the SMS screen opens when the count is exactly 15.
                    if (!allAi && currentPlayer == currentSlot) {
                        counter3++;
                        if (counter3 == 15) {
                            selection = 0;
                            smsSender.send("/1.sms", 0);
                            lastState = phase;
                            phase = 6;
                        }
                    }
                    // Resolved before the draw-order sort, so an event sees positions not yet
                    // re-sorted.
                    handleTileEvent();
                    if (!initialized) {
                        backGraphics.drawImage(image, 0, 0, 0);
                    }
                }
                // Three-element exchange sort ascending by posY; order [0,1,2] with posY 40, 20,
                // 30 becomes [1,2,0].
                for (loopIndex = 0; loopIndex < 2; loopIndex++) {
                    for (innerIndex = (byte) (loopIndex + 1); innerIndex < 3; innerIndex++) {
                        if (players[turnOrder[loopIndex]].posY > players[turnOrder[innerIndex]].posY) {
                            swapTemp = turnOrder[loopIndex];
                            turnOrder[loopIndex] = turnOrder[innerIndex];
                            turnOrder[innerIndex] = swapTemp;
                        }
                    }
                }
            } else {
                // The walker stays fixed on screen while the board offset moves; the other pieces
                // get the same shift so they stay on their tiles.
                dx = deltaX[deltaX.length - fromIndex];
                dy = deltaY[deltaY.length - fromIndex];
                offsetX += deltaX[deltaX.length - fromIndex];
                offsetY += deltaY[deltaY.length - fromIndex];
                for (loopIndex = 0; loopIndex < 3; loopIndex++) {
                    if (loopIndex != currentPlayer) {
                        players[loopIndex].posX += deltaX[deltaX.length - fromIndex];
                        players[loopIndex].posY += deltaY[deltaY.length - fromIndex];
                    }
                }
                sprites[currentPlayer].nextFrame();
                fromIndex--;
                // Checked at the end of every step, so a cell of kind 17 opens the bank menu when
                // passed over as well as when landed on.
                if (fromIndex <= 0 && board2[cursorRow][cursorCol] == 17) {
                    setupBankMenu();
                    render();
                    // The toggle makes the draw happen only if initialized was true on entry,
                    // which holds after any step start; it is then forced back to true.
                    initialized = !initialized;
                    if (!initialized) {
                        backGraphics.drawImage(image, 0, 0, 0);
                    }
                    initialized = true;
                }
            }
        }
    }

    // Update turn animation and movement setup.
    private void updateTurnAnimation() {
        if (counter < 2) {
            // After a tick reserve is reset to 0 and bumped to 1, so with spare at 1 a tick runs
            // every frame and with spare at 2 every other frame.
            if (reserve >= spare) {
                animTick++;
                if (animTick % 2 == 0) {
                    // The face changes every second tick and wraps from 1 back to 6, so each
                    // 12-tick round shows six faces.
                    choice2--;
                    if (choice2 < 1) {
                        choice2 = 6;
                    }
                }
                if (animTick >= 12) {
                    animTick = 0;
                    counter++;
                    spare++;
                    // Gives a short pause after each round before stepping can begin.
                    actionPhase = 5;
                }
                reserve = 0;
            }
            reserve++;
            return;
        }

        // After the spin the shown face is set to the number of steps, so the display matches the
        // roll.
        choice2 = stepsLeft;
        actionPhase--;
        if (actionPhase < 0) {
            phase2 = 1;
            // Each case moves the cursor one cell, starts a four-frame step, sets facing (levelA 0
            // to 3) and stores the new col, row and mapOwners value in the piece.
            switch (directionSequence[directionSequence.length - stepsLeft]) {
            case 0:
                // Move up.
                cursorRow--;
                fromIndex = 4;
                deltaX = new byte[] { -5, -5, -5, -5 };
                deltaY = new byte[] { 2, 3, 2, 3 };
                phase2 = 1;
                players[currentPlayer].levelA = 0;
                sprites[currentPlayer].setAnimation(players[currentPlayer].levelA);
                System.out.println("in the up");
                sprites[currentPlayer].resetFrame();
                players[currentPlayer].levelB = cursorCol;
                players[currentPlayer].levelC = cursorRow;
                players[currentPlayer].levelD = mapOwners[players[currentPlayer].levelC]
                        [players[currentPlayer].levelB];
                initialized = true;
                mode = 1;
                return;
            case 1:
                // Move down.
                cursorRow++;
                fromIndex = 4;
                deltaX = new byte[] { 5, 5, 5, 5 };
                deltaY = new byte[] { -2, -3, -2, -3 };
                phase2 = 1;
                initialized = true;
                players[currentPlayer].levelA = 1;
                sprites[currentPlayer].setAnimation(players[currentPlayer].levelA);
                System.out.println("in the down");
                players[currentPlayer].levelB = cursorCol;
                players[currentPlayer].levelC = cursorRow;
                players[currentPlayer].levelD = mapOwners[players[currentPlayer].levelC]
                        [players[currentPlayer].levelB];
                sprites[currentPlayer].resetFrame();
                mode = 2;
                return;
            case 2:
                // Move left.
                cursorCol--;
                deltaX = new byte[] { 5, 5, 5, 5 };
                deltaY = new byte[] { 2, 3, 2, 3 };
                fromIndex = 4;
                players[currentPlayer].levelA = 2;
                phase2 = 1;
                sprites[currentPlayer].setAnimation(players[currentPlayer].levelA);
                System.out.println("in the left");
                sprites[currentPlayer].resetFrame();
                initialized = true;
                players[currentPlayer].levelB = cursorCol;
                players[currentPlayer].levelC = cursorRow;
                players[currentPlayer].levelD = mapOwners[players[currentPlayer].levelC]
                        [players[currentPlayer].levelB];
                mode = 3;
                break;
            case 3:
                // Move right.
                cursorCol++;
                deltaX = new byte[] { -5, -5, -5, -5 };
                deltaY = new byte[] { -2, -3, -2, -3 };
                fromIndex = 4;
                phase2 = 1;
                initialized = true;
                players[currentPlayer].levelA = 3;
                sprites[currentPlayer].setAnimation(players[currentPlayer].levelA);
                System.out.println("in the right");
                sprites[currentPlayer].resetFrame();
                players[currentPlayer].levelB = cursorCol;
                players[currentPlayer].levelC = cursorRow;
                players[currentPlayer].levelD = mapOwners[players[currentPlayer].levelC]
                        [players[currentPlayer].levelB];
                mode = 4;
                return;
            default:
                break;
            }
        }
    }

    // Carry out the pending command; the local player's waits for the choice box animation.
    private void handleTurnAction() {
        if (currentPlayer != currentSlot) {
            switch (choice3) {
            case 1:
                actionPhase--;
                if (actionPhase < 0) {
                    rollDice();
                }
                break;
            case 2:
                handleAiItem();
                break;
            default:
                break;
            }
            return;
        }

        if (actionPending) {
            if (choiceBox.isFinished()) {
                switch (choice3) {
                case 1:
                    choice3 = 0;
                    rollDice();
                    break;
                case 2:
                    // An empty item list shows a message instead of opening the item menu.
                    if (collectItems() <= 0) {
                        phase2 = 17;
                        message = "没有锦囊";
                        choice3 = 0;
                        break;
                    }
                    phase2 = 9;
                    commandType = 1;
                    menuCursor = 0;
                    choice3 = 0;
                    stateIndex2 = 0;
                    break;
                case 3:
                    phase2 = 10;
                    menuCursor = 0;
                    choice3 = 0;
                    menuItems = null;
                    menuItems = new String[] { "继续游戏", "帮助说明", "退出游戏" };
                    itemEnabled = new boolean[] { true, true, true };
                    break;
                case 4:
                    phase2 = 11;
                    menuCursor = 0;
                    choice3 = 0;
                    menuItems = null;
                    itemEnabled = new boolean[] { true, true, true };
                    menuItems = new String[] { "背景音乐一", "背景音乐二", "背景音乐三" };
                    break;
                default:
                    break;
                }
                // Rewound so the next command replays the animation from its first frame.
                choiceBox.resetFrame();
                actionPending = false;
                return;
            }
            choiceBox.nextFrame();
        }
    }

    // Roll the dice, or resolve the player's current state instead.
    private void rollDice() {
        if (players[currentPlayer].kind == 6) {
            stepsLeft = 1;
            planPath();
            // With counter at 2 and actionPhase at 0 the spin is skipped and the call below drops
            // actionPhase to -1, so the step starts at once.
            actionPhase = 0;
            counter = 2;
            updateTurnAnimation();
            players[currentPlayer].stateC--;
            // The step is already under way when the state clears.
            if (players[currentPlayer].stateC <= 0) {
                players[currentPlayer].kind = 0;
                return;
            }
        } else {
            if (players[currentPlayer].kind == 5) {
                players[currentPlayer].kind = 0;
                handleTileEvent();
                choice3 = 0;
                return;
            }
            stepsLeft = (byte) (pickRandom(6) + 1);
            planPath();
        }
    }

    // Collect the current player's items into ownedItems and return their count.
    private byte collectItems() {
        int count = 0;
        for (loopIndex = 0; loopIndex < 5; loopIndex++) {
            if (players[currentPlayer].extras[loopIndex] > 0) {
                count++;
            }
        }
        ownedItems = new byte[count];
        int filled = 0;
        for (loopIndex = 0; loopIndex < 5; loopIndex++) {
            if (players[currentPlayer].extras[loopIndex] > 0) {
                ownedItems[filled] = players[currentPlayer].extras[loopIndex];
                filled++;
            }
        }
        return (byte) filled;
    }

    // Scan for an empty tool slot.
    private boolean addItem() {
        for (loopIndex = 0; loopIndex < 5; loopIndex++) {
            if (players[currentPlayer].extras[loopIndex] == 0) {
                // Random tool id.
                players[currentPlayer].extras[loopIndex] = (byte) (pickRandom(12) + 1);
                return true;
            }
        }
        return false;
    }

    // Advance to the next player turn.
    private void advanceTurn() {
        boolean pendingChoice = false;
        while (!pendingChoice) {
            if (!dirty2) {
                currentPlayer++;
                if (currentPlayer >= 3) {
                    currentPlayer = 0;
                }
            } else {
                dirty2 = false;
            }
            if (currentPlayer == currentSlot) {
                // Counted each time the turn reaches the local slot, even when that player then
                // sits the turn out.
                counter4++;
            }
            if (players[currentPlayer].kind != 0
                    && players[currentPlayer].kind != 5
                    && players[currentPlayer].kind != 6) {
                switch (players[currentPlayer].kind) {
                case 1:
                    players[currentPlayer].stateC--;
                    if (players[currentPlayer].stateC <= 0) {
                        players[currentPlayer].kind = 0;
                        players[currentPlayer].levelB = board.levelParamD;
                        players[currentPlayer].levelC = board.levelParamE;
                        players[currentPlayer].levelD = board.levelParamF;
                        // Rebuilt from offset and tile position because the board may have
                        // scrolled while the piece sat out.
                        players[currentPlayer].posX = offsetX
                                + tileX[players[currentPlayer].levelC]
                                        [players[currentPlayer].levelB]
                                + 10;
                        players[currentPlayer].posY = offsetY
                                + tileY[players[currentPlayer].levelC]
                                        [players[currentPlayer].levelB]
                                + 4;
                        pendingChoice = true;
                    }
                    break;
                case 2:
                    players[currentPlayer].stateC--;
                    if (players[currentPlayer].stateC <= 0) {
                        players[currentPlayer].kind = 0;
                        pendingChoice = true;
                    }
                    break;
                case 3:
                    players[currentPlayer].stateC--;
                    if (players[currentPlayer].stateC <= 0) {
                        players[currentPlayer].kind = 0;
                        players[currentPlayer].levelB = board.levelParamA;
                        players[currentPlayer].levelC = board.levelParamB;
                        players[currentPlayer].levelD = board.levelParamC;
                        players[currentPlayer].posX = offsetX
                                + tileX[players[currentPlayer].levelC]
                                        [players[currentPlayer].levelB]
                                + 10;
                        players[currentPlayer].posY = offsetY
                                + tileY[players[currentPlayer].levelC]
                                        [players[currentPlayer].levelB]
                                + 4;
                        pendingChoice = true;
                    }
                    break;
                case 7:
                    players[currentPlayer].stateC--;
                    if (players[currentPlayer].stateC <= 0) {
                        players[currentPlayer].kind = 0;
                        pendingChoice = true;
                    }
                    break;
                }
            } else {
                // A positive stateA grants a free item every few turns: the wait resets to 10 -
                // (stateA - 1), at least 1, so stateA 3 gives 8 turns and stateA 12 gives 1.
                if (players[currentPlayer].stateA > 0) {
                    players[currentPlayer].stateB--;
                    if (players[currentPlayer].stateB <= 0) {
                        byte reset = (byte) (10 - (players[currentPlayer].stateA - 1));
                        players[currentPlayer].stateB = reset < 1 ? (byte) 1 : reset;
                        addItem();
                    }
                }
                pendingChoice = true;
            }
        }
    }

    /**
     * Reset to 0 when the item menu opens.
     */
    private byte stateIndex2;

    /**
     * Consumed by the next advanceTurn, so the extra turn happens once.
     */
    public boolean dirty2 = false;                 // Set when the current player moves again.

    private byte lastState2 = 0;

}
