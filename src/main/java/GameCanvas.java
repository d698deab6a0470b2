/*
 * Implements a full-screen Nokia canvas that keeps most game state in static and instance fields,
 * loads its sprites and tile images in the constructor, and runs its own thread once start is
 * called. A key press is stored in keyCode, and handleKey turns it into moves between the menu
 * screens, ending at either the loading path or an SMS purchase for a locked level. The text
 * pages are drawn by drawTextPage, using the wrapped lines in pageLines and the stripe
 * height in barHeight, and the ranking by drawRecordScreen. The ranking table is read and written through loadRanking and saveRanking.
 * saveGame and loadGame move the map, markers and three players through one fixed byte order.
 */

import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

// Main game canvas and turn orchestration for the board game.
// 游戏主类，继承于FullCanvas，并实现Runnable接口
/**
 * Extends FullCanvas, which covers the whole screen; the drawing code here works in a fixed 240 by
 * 320 area.
 *
 * A full-screen Nokia canvas whose drawing state lives in fields, many of them public or static,
 * so other code can set the scroll offsets, the paste shift and the map tables before each call to
 * `render`.
 */
public final class GameCanvas extends FullCanvas implements Runnable {

    // 游戏运行状态
    // 游戏状态项如下：
    // 为真时执行帧循环
    /**
     * Set to true by start and showNotify and to false by hideNotify and by the quit menu option,
     * so it is true while the canvas is shown.
     *
     * keyPressed records keys only while this is true; otherwise presses are dropped.
     */
    public static boolean shown = false;

    // 运行标志
    /**
     * Set before the game thread starts and cleared only by the quit menu option in this class.
     *
     * The outer loop in run continues while this is true; once it is false, run stops the music
     * and calls Main.exit.
     */
    public static boolean running = false;

    // 图形上下文对象（用于渲染图形）
    /**
     * Static, so every method draws through whatever Graphics was last stored here; it must be set
     * before drawRecordScreen runs.
     *
     * Destination for the finished frame; `render` draws the completed buffer into it at (0, 12),
     * so it must be set before `render` runs.
     */
    public static Graphics graphics;

    /**
     * One of the two frame buffers: it is the previous-frame source when `drawToBuffer` is true and
     * the target being built when it is false.
     */
    private Image backImage = null;

    /**
     * Drawing context for `backImage`, used only on the branch where `drawToBuffer` is false; it is
     * static, so any code holding the class can reach it.
     */
    public static Graphics backGraphics = null;

    /**
     * Font.getFont(0, 0, 8) asks MIDP for the system face, plain style, small size;
     * drawRecordScreen also uses its height to centre text in the 20-pixel bars.
     *
     * Face 0, style 0 and size 8 are the MIDP constants for the system face, plain style and small
     * size.
     */
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    // 当前按下的键值
    // 事件
    // 键盘码
    /**
     * Holds the last key code for handleKey, which acts on it and then stores 0, so each stored
     * press is handled once.
     *
     * Holds the last key pressed. keyReleased clears it, and so do the end of updateState and
     * drawIntro's prompt step, so each press is handled once.
     */
    public static int keyCode;

    // 地图滚动方向
    // Direction of the last step: 1=up, 2=down, 3=left, 4=right.
    /**
     * Set by applyMove to 1, 2, 3 or 4 for headings 0, 1, 2 and 3, that is, heading plus one.
     *
     * Picks which two edge strips get fresh tiles: 1 means top and right, 2 left and bottom, 3 top
     * and left, 4 right and bottom; any other value redraws no strip, so only the pasted previous
     * frame and black remain.
     */
    private byte scrollDir;

    // Assets and images.
    /**
     * The other frame buffer, drawn through `bufferGraphics`; it is the target when `drawToBuffer`
     * is true and the source pasted into `backImage` otherwise.
     */
    private Image bufferImage;

    private Graphics bufferGraphics;

    // 游戏状态项结束。
    // 游戏数据项如下：
    /**
     * Chooses the branch of `render`; the two branches are mirror images with the roles of `bufferImage`
     * and `backImage` exchanged, so a frame drawn into one buffer is pasted from it on the next
     * call only if this flag differs between calls.
     *
     * Set true at the start of every step; updateMovement reads it to decide whether to draw bufferImage
     * onto backGraphics.
     */
    private boolean drawToBuffer;

    // Screen and layout.
    /**
     * Position at which the previous frame is pasted into the new one; for a 240-wide frame, `dx`
     * = -4 leaves columns 236..239 uncovered, which lie inside the 20-column right strip that
     * modes 1 and 4 redraw.
     *
     * dx and dy are set back to zero at the end of every board frame and every map view frame.
     */
    public static int dx;

    public static int dy;

    /**
     * offsetX/offsetY scroll the map; the clip and clipRight fields are recomputed on each
     * drawMapTiles call as visible bounds in unscrolled map coordinates.
     *
     * These four cull bounds are in map coordinates, recomputed from the offsets at the start of
     * every `render`, so values set elsewhere are overwritten.
     */
    public static int clipRight;

    public static int clipBottom;

    public static int clipLeft;

    public static int clipTop;

    /**
     * savedOffsetX and savedOffsetY keep a copy of offsetX and offsetY, taken when '#' leaves action
     * selection; updatePosition copies them back on the right soft key.
     */
    public static int savedOffsetX;

    public static int savedOffsetY;

    // 地图偏移
    // Board render offset X.
    // 地图X轴偏移值
    /**
     * Camera offset in pixels, added to tileX and tileY to get screen positions. Case 12 of
     * executeComputerAction sets it so the chosen piece's tile lands at 120, 240.
     *
     * Added to each cell's map coordinates to get its position in the buffer; a larger `offsetX`
     * moves every tile right by the same amount.
     *
     * 标志窗口的x 方向偏移值
     *
     * nextTurn sets these to 120 and 240 minus the current player's tile coordinates, so that tile
     * is drawn at (120, 240).
     */
    public static int offsetX;

    // Board render offset Y.
    // 地图Y轴偏移值
    /** 标志窗口的y 方向偏移值 */
    public static int offsetY;

    // 地图选择框
    // Current column on the map.
    // 当前角色所在的列
    /**
     * Grid position of the moving player; applyMove changes one of the pair by one and then copies
     * both into the player's col and row.
     *
     * Set from the target piece's col in executeComputerAction case 12; cursorRow is set from row.
     *
     * Board coordinates of the selection box, kept in step with the focused character's cursorCol and
     * cursorRow.
     *
     * nextTurn copies these from the current player's col and row.
     */
    public static byte cursorCol;

    // Current row on the map.
    // 当前角色所在的行
    public static byte cursorRow;

    // Game phase control
    /**
     * Saved into lastState and set to 6 when the SMS screen opens, so the old phase can be
     * restored.
     */
    public static byte phase;

    // 游戏流程状态
    /**
     * planPath sets this to 2 once a plan is ready, and applyMove sets it to 1 when a step starts.
     *
     * Left at 9 when an action was chosen, or at 3 when chooseAction found none.
     *
     * Hand-off code: the handlers here set it to 3 or 7 when an action or menu is finished, and
     * updatePhase reads it on the next frame.
     *
     * Game-wide phase; the command branches here leave it at 3 with hudChoice 1, or at 7 after a
     * status skill when the acting character's status is 1 or 3.
     *
     * Picks the sub-state that updateState handles, for example 3 for action selection, 10 for the
     * system menu and 14 for the bank.
     *
     * Sub-phase of the turn; values written here are 1 while stepping, 7 to end the event, 8 for a
     * prompt, 9 items, 10 pause menu, 11 music menu, 12 for a message and 17 for the no-items
     * message.
     *
     * 游戏阶段
     *
     * updatePhase dispatches on this: 1 movement, 2 turn animation, 3 input, 7 nextTurn, 9
     * tickScreen, 8 updatePrompt, and 12, 14 and 17 are timed waits.
     */
    public static byte turnPhase;

    // 存取银两的步骤: 1 选择存取, 2 调整金额, 3 显示结果
    // 钱庄处理阶段
    /**
     * Set to 1 when the user's bank menu opens and to 3 after a computer withdrawal; in phase 14
     * only value 3 starts the countdown to phase 1.
     */
    public static byte depositPhase;

    // 1=purchase, 2=own property, 3=other's property, 4=toll paid.
    /**
     * Selects the branch handleMenuKey takes: 1 uses buyStep, 2 uses menuState, 3 uses
     * actionType, 4 only waits for a confirm.
     *
     * 游戏菜单阶段
     */
    public static byte menuType;

    /**
     * Set to 1 together with the purchase prompt.
     */
    public static byte buyStep;

    // Menu state selection.
    /**
     * Sub-state for menuType 2. States 5 and 6 form the deposit or withdraw amount editor, and
     * state 8 shows the result message.
     *
     * Set to 1 for a house upgrade, 3 for a market upgrade and 5 for bank services.
     *
     * Selects the step in updateOwnPlot: 1 house upgrade, 2 user confirms the house upgrade, 3
     * market upgrade, 4 user's market choice, 5 and 8 countdowns into phase 7.
     */
    public static byte menuState;

    // Event kind: 1=toll, 2=bank, 3=inn.
    /**
     * Payment variant for menuType 3. Value 3 is a preview step that turns into 4 on the next
     * confirm.
     *
     * Selects the settlement in updateCashFlow; 3 only builds a message and turns into 4.
     */
    public static byte actionType;

    // Event prompt.
    // 需要显示的消息
    public String message = null;

    // Pending command: 1=dice, 2=items, 3=pause menu, 4=music menu.
    /**
     * Set to 0 when an action was chosen and 1 when none was.
     *
     * The highlighted action, 1 to 4, in turnPhase 3. It is set to 0 when '#' leaves that screen.
     */
    public static byte hudChoice;

    // Tool command index.
    /**
     * Set to 10 whenever chooseAction settles on an action.
     *
     * Selects which handler dispatchAction runs; several values only act on a confirm key.
     *
     * Sub-state of the command menu, read by dispatchAction to decide which handler gets the next key.
     *
     * 游戏命令标志
     */
    public static byte commandType;

    public static String[] cardNames;

    // Player tags.
    // 角色称呼
    /**
     * Indexed by player number 0 to 2 when the announcement text is built.
     *
     * Display names indexed by player number, the same index used for players and currentPlayer.
     */
    public static String[] playerNames;

    // 秘籍按键序列的进度
    private static int cheatStep;

    // Intro step
    private byte introStep = 0;

    private Display display;

    private String loadingText;

    /**
     * When true, local arrivals are not counted toward the SMS screen.
     */
    private boolean allAi;

    public SmsSender smsSender;

    /**
     * Remembers the zero-based level index (choice - 1) that was handed to the SMS purchase.
     *
     * Starts at -1 and is set to 0 when the SMS screen opens.
     */
    private int selection = -1;

    // Local moves counted toward the SMS screen.
    private int counter3;

    // Phase saved before the SMS screen.
    /**
     * Saves phase just before the SMS purchase switches it to 6.
     */
    private byte lastState;

    // 倒计时器
    /**
     * Set to 25 once an action is chosen.
     *
     * Set to 25 when a menuType 4 message is confirmed; the next timed state counts it down.
     *
     * Shared countdown: handlers decrement it until it is negative, then act and reset it to 25,
     * so from 25 there are 26 decrementing calls and the action runs on the 27th.
     */
    private byte delayTicks = 0;

    // Set when the current player moves again.
    /**
     * Consumed by the next advanceTurn, so the extra turn happens once.
     */
    public boolean extraTurn = false;

    // 上一个行动方
    // 下一回合指定的角色索引，-1表示无
    /**
     * Holds the previous currentPlayer when executeComputerAction case 12 passes the turn to another
     * piece.
     *
     * Read right after findSelectedPlot() in handleTileEvent: -1 routes to handleTileOptions, which
     * can offer buying or upgrading; any other value routes to handleRent, where the player's own
     * tiles give no menu.
     *
     * nextTurn assigns this to currentPlayer before advanceTurn and then resets it to -1.
     */
    public byte puppeteer = -1;

    private Image backgroundImage = null;

    public static boolean continuing;

    // Turns taken by the local player.
    /**
     * Turn count that saveGame stores and addRankEntry uses to place the player in the ranking,
     * where fewer turns rank higher.
     */
    private int turnCount = 0;

    private Sprite sleepSprite = null;

    /**
     * Ranking table of three parallel columns of four entries: indices 0-3 hold player slots, 4-7
     * hold turn counts, and 8-11 hold the sum of cash and deposit; a turn count of 0 or less marks
     * an empty place.
     *
     * Twelve ints read as three groups of four records: for record r, index r holds who (0, 1 or
     * 2; any other value draws a placeholder), r + 4 a round count and r + 8 a total score.
     */
    private int[] rankTable = null;

    /**
     * Stays true while drawIntro's sound prompt is waiting for an answer.
     */
    public boolean askingSound = true;

    private Image cardStripImage = null;

    // 当前选择的指令
    /**
     * Position in the sorted actionCodes of the code that was accepted.
     *
     * Position in actionCodes of the action being resolved by executeComputerAction and commitAction.
     *
     * Reset to 0 when the item menu opens.
     */
    private byte actionIndex;

    // 可用指令
    // Items the current player holds.
    /**
     * Menu entry codes filled by setupMenu; its length is the number of entries.
     *
     * Codes 1 to 12 are actions; zero or negative slots are skipped by the sort and fall to the
     * default branch when tried.
     *
     * Packed item ids, not slot indexes, sized exactly to the number of non-empty slots.
     */
    public byte[] actionCodes;

    public Image menuImage;

    /**
     * Index into actionCodes for the highlighted main menu entry; the up and down keys wrap it
     * between 0 and actionCodes.length - 1.
     */
    public static byte cursorPos;

    /**
     * Current menu screen, where 1 and 2 are main menu pages, 3 is the character choice and 4 is
     * the level choice; handleKey reads it to decide what each key means.
     *
     * Starts at 1.
     *
     * Selects the screen drawState renders: 1 or 2 is the vertical menu, 3 the three-figure pick, 4
     * the choice of three map positions.
     */
    private byte menuScreen = 1;

    /**
     * True while a text page or the ranking opened from the main menu is on screen; while it is
     * true, the arrow keys move rankCursor instead of cursorPos.
     *
     * In the system menu this is true while text pages are shown, and cursor keys are ignored
     * then. The title is also entered with it set when the ranking is opened.
     *
     * When set in menu states 1 or 2, drawState shows the page for the highlighted action code (1
     * or 5) instead of the menu; other codes draw nothing but the background.
     */
    private boolean pageOpen = false;

    /**
     * Ranking row under the cursor, cycling 0 to 3, and the row that shiftRankList removes.
     *
     * Record row, 0 to 3, that drawRecordScreen marks with choiceBox.
     */
    private byte rankCursor = 0;

    /**
     * Lines of the current text page after wrapping to 236 pixels; drawTextPage draws one line
     * per 21-pixel stripe.
     */
    private Vector pageLines = null;

    // Board data object.
    // 地图板对象
    public Board board;

    /**
     * Indexed by tile type from 0 to 0x11, so every type the map uses must have its image set in
     * the constructor.
     *
     * Tile pictures indexed by the per-cell values in `tileTypes`; every index reached by a visible
     * cell must be a valid position in this array.
     */
    public Image[] tileImages;

    // Board cell layout/tile id.
    /**
     * Both tile grids are indexed [row][column], sized mapHeight by cols, and are allocated
     * anew by loadGame.
     *
     * Tile codes indexed [walkRow][walkCol], with the first index bounded by mapHeight and the
     * second by cols; the path builders only step onto codes 4 to 6, 10 to 12 and 14 to 17.
     *
     * Ownership grid indexed [cellY][cellX]: 0 means free, and 1 to 3 means player 0 to 2 (owner
     * index plus one). It is kept in step with board.owners, which stores the plain player
     * index or -1.
     *
     * Grid of land markers indexed [row][col]; clearOwnedPlots writes 0 to a cleared cell.
     *
     * tileTypes holds a tile image index per cell; tileHeights holds a stack height per cell, and
     * drawMapTiles draws one to four tile copies for heights 1 to 5.
     *
     * Per-cell image index into `tileImages`, read as [row][column] like every other table here.
     *
     * Indexed [cursorRow][cursorCol]; values 10, 11, 12 and 16 trigger events on arrival, and 17
     * triggers the bank menu at the end of any step.
     *
     * Grid indexed [cellY][cellX]; a purchase stores the owner code 1, 2 or 3 for player 0, 1 or
     * 2.
     */
    private byte[][] tileTypes;

    // Map tile.
    /**
     * Indexed [row][col] with the player's position after each step, to refresh the player's
     * height.
     *
     * Per-cell stack code: 1 draws one copy at the cell's base, 2 to 5 draw one to four copies
     * raised in 6-pixel steps, and any other value draws nothing.
     *
     * Indexed [row][col]; after each step the value under the new cell is copied into the piece's
     * height.
     */
    private byte[][] tileHeights;

    // 地图图标X坐标
    /**
     * Pixel positions of tiles, indexed [row][column], that is [row][col] of a piece.
     *
     * Screen offsets of each tile, indexed [cursorRow][cursorCol] the same way as tileY.
     *
     * Per-cell screen coordinates before the scroll offsets are added, indexed [row][column].
     *
     * Map-space x of each cell's bottom-left anchor; with `tileY` it decides both culling and
     * where the cell lands after the offsets are added.
     *
     * Screen coordinates indexed [row][col] of a player; drawMapView adds offsetX and
     * offsetY to them.
     *
     * tileX and tileY give tile positions per [row][col]; a piece placed on a tile sits at offset
     * plus tile position plus 10 in X and 4 in Y.
     *
     * 地图中指定行和列的X坐标
     *
     * Indexed [row][column], that is [row][col] of a piece.
     */
    private int[][] tileX;

    // 地图图标Y坐标
    /** 地图中指定行和列的Y坐标 */
    private int[][] tileY;

    /**
     * Column count used as the inner loop bound; together with `mapHeight` it must not exceed the
     * dimensions of `tileTypes`, `tileHeights`, `tileX` and `tileY`.
     */
    public byte cols;

    public byte mapHeight;

    public byte fieldSize;

    public byte cityCount;

    /**
     * Plan length when planPath runs; applyMove reads slot length - stepsToWalk, so it must stay
     * between 1 and the plan length.
     *
     * One-based count of path steps to the cell the chosen action refers to, taken from the
     * current player's path or from puppetSteps of the target.
     *
     * Step count taken from the chosen dice value just before planPath runs.
     *
     * Steps still to walk; once the spin ends it is also the die face shown.
     */
    private byte stepsToWalk;

    /**
     * Frames in the current step, set to 4 to match the four entries of deltaX and deltaY.
     *
     * Frames left in the current step, 4 at its start; deltaX and deltaY are read at length -
     * stepFramesLeft, so indexes 0 to 3 are used in order.
     */
    private byte stepFramesLeft;

    /**
     * Four per-frame shifts per step; every direction sums to 20 px horizontally and 10 px
     * vertically, for example up gives -20 in X and +10 in Y.
     */
    private byte[] deltaX;

    private byte[] deltaY;

    // Directions of the planned steps.
    /**
     * One heading (0 to 3) per step; planPath, buildPath and applyMove all share it, so building
     * one path replaces the other.
     *
     * Filled by buildPath; values 0 and 1 step the row down and up, 2 and 3 step the column down
     * and up.
     *
     * Directions read after each buildPath call, using 0 = row minus one, 1 = row plus one,
     * 2 = column minus one, 3 = column plus one.
     *
     * Read from the front at length - stepsToWalk; values 0 to 3 mean up, down, left, right.
     */
    private byte[] directionSequence;

    private byte currentDir;

    /**
     * True once the code being tried has passed its test; it ends the trial loop.
     */
    private boolean canMove;

    /**
     * Walk position while building a path: walkCol is the second tileTypes index and walkRow the
     * first, which is why planPath loads them from the player's col and row respectively.
     *
     * Walking position, started at a player's col and row and moved one step per direction.
     *
     * Scratch neighbour coordinates for markTurnAroundTargets, rebuilt from the piece's col and row
     * before every direction is tried.
     */
    private byte walkCol;

    private byte walkRow;

    private Image diceEngineImage;

    private Image diceImage;

    // Die face shown.
    /**
     * Receives the planned step count from planPath.
     */
    private byte dieFace;

    private byte animTick;

    /**
     * Set to 2 just before each updateTurnAnimation call.
     *
     * Completed spin rounds; at 2 the spin ends and stepping begins, which is why rollDice sets it
     * to 2 to skip the spin.
     */
    private byte spinRounds;

    /**
     * spinDelay and spinWait throttle the spin: a tick runs only once spinWait reaches spinDelay, and spinDelay
     * grows by one per round, so the second round turns more slowly.
     */
    private byte spinDelay;

    private byte spinWait;

    private Image sunXiaomeiImage;

    private Image qianFurenImage;

    private Image atuboImage;

    private Image downFrameImage;

    private Image upFrameImage;

    private Image systemIconImage;

    private Image musicIconImage;

    private Image diceIconImage;

    private Image cardIconImage;

    private Image fingerImage;

    // 做动画选框的数据项
    // 选框动画
    /**
     * Cursor sprite that marks the selected record row.
     *
     * Animation played to the end before a local player's command takes effect.
     */
    private Sprite choiceBox;

    /**
     * Set by confirm keys in the simple menu states.
     *
     * Only used on the local player's path; while true the choice box advances one frame per call
     * until finished.
     *
     * While true, the user branches of updateOwnPlot advance choiceBox one frame per call; on its
     * last frame they act, reset the frame and clear this flag.
     */
    private boolean actionPending = false;

    /**
     * Parallel to roadRows: entry i of each array describes one road cell, and saveGame stores
     * them as pairs.
     *
     * roadCols and roadRows are parallel arrays: each index pairs a column with a
     * row, and both linear searches below match on the pair.
     */
    private byte[] roadCols;

    private byte[] roadRows;

    // 当前选中的、要操作的地块的索引
    /**
     * A cell index into board.owners, or -1 when no tile is selected.
     *
     * Index into the board cell arrays. Codes 11 and 2 need it to be a valid index.
     *
     * Index of the tile under the current character into board.owners, or -1 when there is none.
     *
     * Index into the board's per-tile arrays; -1 means the cell has no property, and both tile
     * handlers then end the event.
     */
    public byte selectedPlot;

    // 当前地块归属
    // Owner of the selected tile.
    // 收款角色在玩家角色对象队列中的索引
    /**
     * Scratch owner value: -2 for no cell or a position off the board, -1 for an unowned cell,
     * otherwise the owning player's index.
     *
     * Shared scratch value. markTurnAroundTargets writes a neighbour's owner here (-2 for no cell, -1 for
     * unowned), and the menuType 3 payments use it as the payee's player index. Calling markTurnAroundTargets
     * between setting the payee and confirming a payment would therefore change who gets paid.
     *
     * Owner read from board.owners; -2 marks that selectedPlot was -1 and no lookup was done.
     *
     * -1 means unowned.
     *
     * Used as the payee's index in players[] by updateCashFlow.
     */
    private byte owner;

    // Building on the selected tile.
    private byte building;

    // Characters and players.
    // Player sprites.
    /**
     * Indexed by player number; drawRecordScreen uses entries 0 to 2, applyMove the current
     * player's.
     */
    public Sprite[] sprites;

    // Player data.
    // 玩家角色对象队列
    /**
     * Three pieces indexed by player number. Every loop here assumes exactly three.
     *
     * 包含所有人物对象的数组
     */
    public Piece[] players;

    // Current player index.
    // 当前角色在玩家角色对象队列中的索引
    /**
     * When this equals localPlayer it is the user's turn; otherwise it is a computer, and the
     * values 0 to 2 pick that computer's reserve percentage.
     */
    public byte currentPlayer;

    // Local player slot.
    // 用户角色在玩家角色对象队列中的索引
    /**
     * Selected character, 0 to 2, used to index sprites and players; handleKey copies it into
     * currentPlayer on every change.
     *
     * Compared with `currentPlayer` in `updateLandAction`: when they differ, the purchase is
     * decided by the code, otherwise a menu is shown.
     */
    public byte localPlayer;

    // Draw order by Y
    /**
     * Piece indices sorted by ascending posY at the end of loadMap.
     *
     * Three indexes into players and sprites; drawFrame draws the pieces in this order, so a later
     * entry is painted over an earlier one.
     *
     * A permutation of the three player indexes, re-sorted by posY at the end of each step so
     * pieces lower on screen come later.
     */
    private byte[] drawOrder = new byte[3];

    // 用于显示当前角色财力
    // Event parameters/math.
    // Current player's cash.
    // 角色玩家数据记录
    // 当前角色的现金
    /**
     * One of the two amounts splitAmountDigits can split; menuCursor picks which.
     *
     * Copy of players[currentPlayer].cash. Each change here is written back to the piece by hand.
     *
     * 财产
     */
    public int cash;

    // 用于显示当前角色存款
    // 当前角色的存款
    /**
     * Copy of players[currentPlayer].deposit, written back the same way as cash.
     *
     * Lowered by twice any unpaid toll and written back to players[currentPlayer].deposit in that
     * case.
     *
     * Working copy of the current player's deposit, mirrored to players[currentPlayer].deposit.
     */
    public int deposit;

    // Event amount.
    // 当前角色要支付的金额
    public int amount;

    // Cash left after the base cost.
    /**
     * Compared with per-kind thresholds to decide whether an upgrade is offered.
     *
     * Cash that would be left after an upgrade; computers compare it against their reserve.
     */
    public int surplus;

    /**
     * Six decimal digits, index 0 being the ones digit.
     *
     * Digits of the amount being edited in menuState 6, indexed by digitIndex, which runs from 0 to
     * 5.
     *
     * Holds one digit per position, indexed by digitIndex from 0 to 5. splitAmountDigits fills it and
     * joinAmountDigits reads it back.
     *
     * Six digits, least significant first; drawAmountDialog uses each one as an offset into the digit
     * strip, so each must be in 0..9.
     */
    public byte[] amountDigits = null;

    /**
     * Position, with 0 as the ones digit, of the digit that joinAmountDigits replaces.
     */
    public byte digitIndex;

    // 升级费用的基数
    /**
     * 40 + 30 * cell height; height 2 gives 100.
     *
     * Base land price: a house costs baseCost + 50 and a market baseCost + 100.
     *
     * Upgrades cost baseCost+100 from level 1, baseCost+200 from level 2 and baseCost+250 for a
     * market.
     */
    private int baseCost;

    private Image loseMoneyImage;

    private Image thousandImage;

    /**
     * Digit strip with one 8-pixel-wide glyph per digit; digit d is shown by placing the strip d*8
     * pixels left of an 8x7 clip window.
     */
    private Image digitFont;

    // Menu and events.
    // Menu cursor index.
    // 现在指到菜单的第几个位置
    /**
     * Index of the player chosen as target of the action.
     *
     * 菜单光标
     *
     * The bank menu sets this to -1 when neither deposit nor withdraw is enabled.
     */
    public static byte menuCursor;

    // 目标可用性
    // Menu item enabled flags.
    // 菜单各选项是否可用
    /**
     * One flag per player saying whether that player may be the target of the code being tried.
     *
     * Per-entry enable flags. markTurnAroundTargets clears entries for players, and the menu cursor skips
     * disabled entries. Its length bounds the downward scan.
     *
     * Indexed by character 0 to 2; false hides that character as a target.
     */
    public boolean[] itemEnabled;

    // 选择项
    // Menu text items.
    // 菜单选项标签
    /** 存储菜单项 */
    public String[] menuItems = null;

    private Image menuPanel;

    /**
     * Drawn at the bottom-left of the record screen; cancelImage is drawn right-aligned at the
     * bottom-right.
     */
    private Image okImage;

    private Image cancelImage;

    /**
     * Stripe height for drawTextPage, which doubles it on each draw up to 20; handleKey sets it
     * to 1 to restart the animation.
     *
     * Current stripe height on the record screen, doubled each frame up to 20.
     */
    private int barHeight;

    // Loop temporaries.
    // 循环索引
    /**
     * Byte fields used as loop counters by drawTextPage, saveGame and loadGame, so no loop may
     * run more than 127 times through them.
     *
     * Loop counter and scratch coordinates kept as fields; drawRecordScreen, planPath and
     * buildPath all reuse them, so any value left here is overwritten by the next of these calls.
     *
     * Loop counters are kept in fields and reused by every loop in chooseAction, so each loop
     * resets them before use.
     *
     * Shared loop counters kept as fields. Nested use of the same counter in a helper would upset
     * the caller's loop.
     *
     * Shared loop counter used by every loop in this class, so none of these loops may nest or
     * call another looping method mid-loop.
     *
     * One shared byte counter is used by the player scan, the cheat slot search and drawIntro's
     * timers, so these uses must not overlap.
     *
     * Shared loop counters, reused by drawState, loadMap, buildTileCoords and drawMapTiles.
     *
     * Loop counters kept as fields and reused by every strip pass, so they hold no meaning between
     * passes; being bytes, they limit `mapHeight` and `cols` to at most 127.
     *
     * Shared loop counter: drawFrame, drawAmountDialog, drawNumber, drawCardTray, drawMapView and
     * both searches all overwrite it.
     *
     * A field rather than a local, so a loop that calls another method using it would have its
     * count changed.
     */
    public byte loopIndex;

    public byte innerIndex;

    public byte swapTemp;

    public byte curCol;

    // Countdown before the next action.
    // 回合处理用的计数
    /**
     * Set to 5 on most exits and to 0 when a new path is planned.
     *
     * nextTurn decrements this and checks for bankruptcy while it is still non-negative: from 10
     * there are ten checking calls and the eleventh advances the turn, and from 5 there are five.
     * State 5 of updateOwnPlot also uses it as a countdown.
     */
    private byte countdown;

    /**
     * Buffer coordinates of the current cell, rewritten for each visible cell before its copies
     * are drawn.
     */
    public int drawX;

    public int drawY;

    public int drawOffsetX;

    public int drawOffsetY;

    /**
     * Grid coordinates of selectedPlot, taken from board.plotCols (x) and board.plotRows (y),
     * used to index tileTypes.
     */
    public byte cellX;

    public byte cellY;

    public RecordStore recordStore = null;

    public Random random = new Random();

    public Player music;

    /**
     * Serves as the sound-on flag: drawIntro sets it from the prompt, '*' toggles it, and music is
     * restarted only while it is true.
     */
    public boolean musicOn;

    /**
     * Level picked on screen 4, from 1 to 3; level 1 needs no purchase, and levels 2 and 3 are
     * checked with hasCoin.
     */
    public static byte choice;

    public static byte gameTrack;

    private Vector helpPages = null;

    private int pageIndex = 0;

    public int fps = 0;

    public long lastSecond = 0L;

    public boolean repainting = true;

    public boolean stopRepainting = false;

    // 破产角色的索引
    private int bankruptPlayer;

    static {
        // keyCode starts at -1 before any key is stored.
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        keyCode = -1;
        cardNames = new String[]{"征税令", "天崩地裂", "均富令", "五雷咒",
                "定身符", "骰子术", "转向术", "陷害", "束缚咒",
                "昏睡咒", "征地令", "傀儡术"};
        playerNames = new String[]{"孙权", "刘备", "曹操"};
        continuing = false;
    }

    /**
     * Only loads resources and builds objects; the game thread is started separately by start, and
     * display is stored last.
     */
    public GameCanvas(Display display) {
        this.setFullScreenMode(true);
        this.initCoins();
        initRanking();
        // Records whether hasCoin reports level 1 as bought.
        this.allAi = this.hasCoin(1);
        this.okImage = this.loadImage("/ok.png");
        this.cancelImage = this.loadImage("/cancel.png");
        this.menuImage = this.loadImage("/imamenu.png");
        this.fingerImage = this.loadImage("/finger.png");
        // The finger sprite uses animation 0, while the three character sprites below use
        // animation 1.
        this.choiceBox = new Sprite(this.fingerImage, "finger.bin");
        this.choiceBox.setAnimation(0);
        this.choiceBox.resetFrame();
        this.sprites = new Sprite[3];
        this.sunXiaomeiImage = this.loadImage("/shunxiaomei.png");
        this.sprites[0] = new Sprite(this.sunXiaomeiImage, "SXM.bin");
        this.sprites[0].setAnimation(1);
        this.qianFurenImage = this.loadImage("/qianfuren.png");
        this.sprites[1] = new Sprite(this.qianFurenImage, "QFR.bin");
        this.sprites[1].setAnimation(1);
        this.atuboImage = this.loadImage("/atubo.png");
        this.sprites[2] = new Sprite(this.atuboImage, "ATB.bin");
        this.sprites[2].setAnimation(1);
        // Eighteen slots are indexed by tile type, so the assignments below fill types 0 to 0x11
        // out of order.
        this.tileImages = new Image[18];
        this.tileImages[0] = this.loadImage("/developement_G.png");
        this.tileImages[1] = this.loadImage("/sunxiaomei_G.png");
        this.tileImages[2] = this.loadImage("/qianfuren_G.png");
        this.tileImages[3] = this.loadImage("/atubo_G.png");
        this.tileImages[0x07] = this.loadImage("/water1_G.png");
        this.tileImages[0x08] = this.loadImage("/water2_G.png");
        this.tileImages[0x04] = this.loadImage("/slope1_G.png");
        this.tileImages[0x05] = this.loadImage("/slope2_G.png");
        this.tileImages[0x0C] = this.loadImage("/chance_G.png");
        this.tileImages[0x0A] = this.loadImage("/park_G.png");
        this.tileImages[0x0B] = this.loadImage("/card_G.png");
        this.tileImages[0x09] = this.loadImage("/glass_G.png");
        this.tileImages[0x06] = this.loadImage("/ground_G.png");
        this.tileImages[0x0D] = this.loadImage("/tree_G.png");
        this.tileImages[0x0E] = this.loadImage("/hospital_G.png");
        this.tileImages[0x0F] = this.loadImage("/prision_G.png");
        this.tileImages[0x10] = this.loadImage("/coin_G.png");
        this.tileImages[0x11] = this.loadImage("/bank_G.png");
        this.menuPanel = this.loadImage("/selectframe.png");
        this.downFrameImage = this.loadImage("/downFrame.png");
        this.smsSender = new SmsSender(Main.instance, this, 6, 7);
        this.display = display;
    }

    /**
     * Marks the canvas as shown and running and starts the game thread.
     */
    public final void start() {
        // Both flags are set before the thread is created, so they already hold these values when
        // run begins.
        GameCanvas.shown = true;
        GameCanvas.running = true;
        new Thread(this).start();
    }

    /**
     * Resumes the music when it is switched on.
     */
    public final void showNotify() {
        // Music is restarted only if it was switched on with the '*' key; a MediaException is
        // ignored, and shown is still set.
        if (this.musicOn) {
            try {
                this.music.start();
            } catch (MediaException e) {
            }
        }
        GameCanvas.shown = true;
    }

    /**
     * Stops the music when it is switched on.
     */
    public final void hideNotify() {
        // Any exception from stopping the player is ignored, so shown is cleared even when
        // stopping fails.
        if (this.musicOn) {
            try {
                this.music.stop();
            } catch (Exception e) {
            }
        }
        GameCanvas.shown = false;
    }

    /**
     * Stores 0 in keyCode, the same value handleKey leaves there after it has acted.
     */
    private static void clearKeyCode() {
        GameCanvas.keyCode = 0;
    }

    // Menu key handling: screens 1 and 2 are the main menu pages, 3 the character choice, 4 the level choice.
    private void handleKey() {
        // Uses the Nokia FullCanvas codes: -7 and -6 for the soft keys, -5 for select, -1 to -4
        // for up, down, left and right, and KEY_NUM5 and KEY_STAR for the '5' and '*' keys.
        switch (GameCanvas.keyCode) {
            // The right soft key goes back one step: from the level choice to the character
            // choice, from the character choice to menu page 2, and on pages 1 and 2 it closes an
            // open text or ranking page.
            case -7:
                switch (this.menuScreen) {
                    case 3:
                        this.menuScreen = 2;
                        GameCanvas.cursorPos = 0;
                        this.setupMenu(this.menuScreen);
                        break;
                    case 4:
                        this.menuScreen = 3;
                        this.currentPlayer = this.localPlayer;
                        this.menuItems = null;
                        // The character list is rebuilt with all three names enabled, because the
                        // level screen had replaced menuItems with the level names.
                        this.menuItems = new String[]{"孙权", "刘备", "曹操"};
                        GameCanvas.menuCursor = 0;
                        this.itemEnabled = null;
                        this.itemEnabled = new boolean[]{true, true, true};
                        break;
                    default:
                        // Only options 1 (text page) and 5 (ranking) have an open page to close;
                        // dropping pageLines or rankTable frees them until the page is opened again.
                        switch (this.actionCodes[GameCanvas.cursorPos]) {
                            case 0x01:
                                if (this.pageOpen) {
                                    this.pageOpen = false;
                                    this.pageLines = null;
                                    GameCanvas.cursorPos = 0;
                                }
                                break;
                            case 0x05:
                                if (this.pageOpen) {
                                    this.pageOpen = false;
                                    GameCanvas.cursorPos = 0;
                                    this.rankTable = null;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                }
                break;
            // The left soft key, select and '5' all confirm the current choice.
            case -6:
            case -5:
            case KEY_NUM5:
                switch (this.menuScreen) {
                    case 1:
                    case 2:
                        switch (this.actionCodes[GameCanvas.cursorPos]) {
                            case 0x00:
                                this.menuScreen = 2;
                                GameCanvas.cursorPos = 0;
                                this.setupMenu(this.menuScreen);
                                break;
                            case 0x01:
                                if (this.pageOpen) {
                                    // Resetting barHeight to 1 replays the stripe animation:
                                    // drawTextPage doubles it to 2, 4, 8 and 16, then caps 32 at
                                    // 20, so the text appears on the fifth draw.
                                    this.barHeight = 1;
                                    // A page is already open, so nextPage advances first, and the
                                    // new page text is then wrapped to 236 pixels.
                                    this.nextPage();
                                    this.pageLines = wrapText(this.getCurrentPage(), 236, smallFont);
                                }
                                else {
                                    this.barHeight = 1;
                                    this.pageOpen = true;
                                    this.pageLines = wrapText(this.getCurrentPage(), 236, smallFont);
                                }
                                break;
                            case 0x02:
                                // Quit clears both flags together.
                                GameCanvas.shown = false;
                                GameCanvas.running = false;
                                break;
                            case 0x03:
                                // Starts a new game: the character choice begins at slot 0 with
                                // all three characters enabled.
                                GameCanvas.continuing = false;
                                this.localPlayer = 0;
                                this.menuScreen = 3;
                                this.currentPlayer = this.localPlayer;
                                this.menuItems = null;
                                GameCanvas.menuCursor = 0;
                                this.menuItems = new String[]{"孙权", "刘备", "曹操"};
                                this.itemEnabled = new boolean[]{true, true, true};
                                // actionCodes is set to null, and on screens 3 and 4 this method
                                // never reads it; menu page 2 is rebuilt through setupMenu when
                                // the back key is pressed.
                                this.actionCodes = null;
                                break;
                            case 0x04:
                                // Continue a saved game: show the loading text.
                                GameCanvas.continuing = true;
                                // Continue creates empty players and a new board and draws the
                                // loading text straight to graphics on a screen cleared to 240 by
                                // 320; the Piece objects must exist because loadGame fills in
                                // their fields.
                                GameCanvas.phase = 1;
                                GameCanvas.graphics.setColor(0);
                                GameCanvas.graphics.fillRect(0, 0, 240, 320);
                                GameCanvas.graphics.setColor(16777215);
                                this.players = new Piece[3];
                                this.board = new Board();
                                for (byte i = 0; i < 3; i++) {
                                    this.players[i] = new Piece();
                                }
                                this.loadingText = null;
                                this.loadingText = "加载数据.....";
                                // drawX holds 240 minus the text width and is halved when drawn,
                                // which centres the text; a 80-pixel-wide text gives 160 and is
                                // drawn at x = 80.
                                this.drawX = 240 - smallFont.stringWidth(this.loadingText);
                                this.drawY = 160;
                                GameCanvas.graphics.drawString(this.loadingText, this.drawX >> 1, this.drawY, 0);
                                break;
                            case 0x05:
                                // With the ranking already open, a confirm deletes the row under
                                // rankCursor; otherwise the ranking is loaded and the cursor
                                // starts at row 0.
                                if (this.pageOpen) {
                                    this.shiftRankList();
                                }
                                else {
                                    this.pageOpen = true;
                                    this.rankTable = this.loadRanking();
                                    this.barHeight = 1;
                                    this.rankCursor = 0;
                                }
                                break;
                            case 0x06:
                                this.menuScreen = 1;
                                GameCanvas.cursorPos = 0;
                                this.setupMenu(this.menuScreen);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        // Leaving the character choice opens the level choice at level 1 with
                        // menuCursor = 0.
                        this.menuScreen = 4;
                        this.currentPlayer = this.localPlayer;
                        this.menuItems = null;
                        this.menuItems = new String[]{"魏国", "蜀国", "吴国"};
                        this.itemEnabled = new boolean[]{true, true, true};
                        GameCanvas.choice = 1;
                        GameCanvas.menuCursor = (byte) (GameCanvas.choice - 1);
                        break;
                    case 4:
                        // Level 1 always loads; higher levels load only if hasCoin reports them
                        // bought, and otherwise the SMS purchase opens with the zero-based level
                        // index, saving phase before switching it to 6.
                        if (GameCanvas.choice == 1) {
                            this.showLoading();
                        }
                        else if (GameCanvas.choice != 1) {
                            boolean purchased = this.hasCoin(GameCanvas.choice);
                            if (purchased) {
                                this.showLoading();
                            }
                            else {
                                // Level not bought yet: send the purchase message.
                                this.selection = GameCanvas.choice - 1;
                                this.smsSender.open("/1.sms", GameCanvas.choice - 1);
                                this.lastState = GameCanvas.phase;
                                GameCanvas.phase = 6;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case -4:
                switch (this.menuScreen) {
                    case 3:
                        // The current character's sprite animation is reset before the slot moves,
                        // so the next time that character is shown its animation starts from the
                        // beginning.
                        this.sprites[this.localPlayer].resetFrame();
                        // Right moves the slot 0 → 1 → 2 → 0, and currentPlayer follows it.
                        if (this.localPlayer < 2) {
                            this.localPlayer++;
                        }
                        else {
                            this.localPlayer = 0;
                        }
                        this.currentPlayer = this.localPlayer;
                        break;
                    case 4:
                        // On the level screen, right cycles choice 1 → 2 → 3 → 1; menuCursor is
                        // set only when the screen is entered.
                        if (GameCanvas.choice < 3) {
                            GameCanvas.choice++;
                        }
                        else {
                            GameCanvas.choice = 1;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case -3:
                switch (this.menuScreen) {
                    case 3:
                        // Left mirrors the right key, moving the slot 2 → 1 → 0 → 2.
                        this.sprites[this.localPlayer].resetFrame();
                        if (this.localPlayer > 0) {
                            this.localPlayer--;
                        }
                        else {
                            this.localPlayer = 2;
                        }
                        this.currentPlayer = this.localPlayer;
                        break;
                    case 4:
                        // Left cycles the level 3 → 2 → 1 → 3.
                        if (GameCanvas.choice > 1) {
                            GameCanvas.choice--;
                        }
                        else {
                            GameCanvas.choice = 3;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case -2:
                switch (this.menuScreen) {
                    case 1:
                    case 2:
                        // Down cycles rankCursor 0 → 1 → 2 → 3 → 0 whenever any page is open, but
                        // cursorPos only when no page is open.
                        if (this.pageOpen) {
                            if (this.rankCursor < 3) {
                                this.rankCursor++;
                            }
                            else {
                                this.rankCursor = 0;
                            }
                        }
                        else if (GameCanvas.cursorPos < this.actionCodes.length - 1) {
                            GameCanvas.cursorPos++;
                        }
                        else {
                            GameCanvas.cursorPos = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case -1:
                switch (this.menuScreen) {
                    case 1:
                    case 2:
                        if (this.pageOpen) {
                            // Up moves rankCursor only while the ranking (option 5) is open; on a
                            // text page it does nothing.
                            switch (this.actionCodes[GameCanvas.cursorPos]) {
                                case 0x05:
                                    if (this.rankCursor > 0) {
                                        this.rankCursor--;
                                    }
                                    else {
                                        this.rankCursor = 3;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        else if (GameCanvas.cursorPos > 0) {
                            GameCanvas.cursorPos--;
                        }
                        else {
                            // Moving up from the first entry wraps to the last one,
                            // actionCodes.length - 1.
                            GameCanvas.cursorPos = (byte) (this.actionCodes.length - 1);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case KEY_STAR:
                // '*' toggles the music.
                if (this.musicOn) {
                    this.stopMusic();
                    this.musicOn = false;
                }
                else {
                    this.playMusic(true, 0);
                    this.musicOn = true;
                }
                break;
            default:
                break;
        }
        // Each call handles only the code that was in keyCode, and then marks it as used.
        GameCanvas.keyCode = 0;
    }

    // Removes the ranking entry under the cursor and moves the later entries up.
    private void shiftRankList() {
        // Moves each later row up by one in all three columns; for example, with rankCursor 1,
        // rows 2 and 3 move to 1 and 2, and with rankCursor 3 nothing moves.
        for (byte i = this.rankCursor; i < 3; ++i) {
            this.rankTable[i] = this.rankTable[i + 1];
            this.rankTable[i + 4] = this.rankTable[i + 5];
            this.rankTable[i + 8] = this.rankTable[i + 9];
        }
        // Row 3 becomes empty as initRanking writes it: no character and 0 turns, which
        // addRankEntry treats as a free place.
        this.rankTable[3] = -1;
        this.rankTable[7] = this.rankTable[11] = 0;
        this.saveRanking(this.rankTable);
    }

    // Draws the striped text page; the stripes grow until they are 20 pixels high, then the text is shown.
    private void drawTextPage() {
        // Doubling from 1 gives 2, 4, 8 and 16, then 20 after the cap, so the stripes reach full
        // height on the fifth call.
        this.barHeight <<= 1;
        if (this.barHeight > 20) {
            this.barHeight = 20;
        }
        // Starting at 2 + (20 - barHeight) / 2 keeps each stripe centred in its 20-pixel band while
        // it grows; with barHeight 4, drawY is 10.
        this.drawY = 2 + (20 - this.barHeight) / 2;
        this.drawX = 5;
        // Draws seven pairs of stripes 21 pixels apart on a 42-pixel pitch, then one last stripe,
        // for fifteen text rows between y = 2 and y = 316.
        for (this.loopIndex = 0; this.loopIndex < 7; ++this.loopIndex) {
            GameCanvas.graphics.setColor(16768135);
            GameCanvas.graphics.fillRect(this.drawX, this.drawY, 230, this.barHeight);
            GameCanvas.graphics.setColor(16777215);
            GameCanvas.graphics.fillRect(this.drawX, this.drawY + 21, 230, this.barHeight);
            this.drawY += 42;
        }
        GameCanvas.graphics.setColor(16768135);
        GameCanvas.graphics.fillRect(this.drawX, this.drawY, 230, this.barHeight);
        if (this.barHeight == 20) {
            GameCanvas.graphics.setFont(smallFont);
            // Shift binds more loosely than minus, so this is ((20 - fontHeight) >> 1) + 4, which
            // centres the text in the first stripe; a 14-pixel font gives 7.
            this.drawY = (20 - smallFont.getHeight() >> 1) + 4;
            GameCanvas.graphics.setColor(136, 117, 72);
            GameCanvas.graphics.drawString("确认：翻下一页", 26, 300, Graphics.TOP | Graphics.LEFT);
            // One wrapped line is drawn per 21-pixel stripe, centred as (240 - width) >> 1.
            for (this.loopIndex = 0; this.loopIndex < this.pageLines.size(); ++this.loopIndex) {
                String text = (String) this.pageLines.elementAt(this.loopIndex);
                this.drawX = 240 - smallFont.stringWidth(text) >> 1;
                GameCanvas.graphics.drawString(text, this.drawX, this.drawY, 0);
                this.drawY += 21;
            }
            // The ok and cancel images sit at the bottom left and bottom right corners, beside the
            // page hint.
            GameCanvas.graphics.drawImage(this.okImage, 8, 300, Graphics.TOP | Graphics.LEFT);
            GameCanvas.graphics.drawImage(this.cancelImage, 232, 300, Graphics.TOP | Graphics.RIGHT);
        }
    }

    // Inserts the current player into the four-entry ranking (ids, turn counts, wealth).
    private void addRankEntry() {
        // Finds the first row whose turn count is not smaller than turnCount or is 0 or less
        // (empty), shifts that row and the ones below it down one place, and writes the current
        // player there.
        this.rankTable = this.loadRanking();
        byte i2 = 0;
        while (i2 < 4) {
            // For example, with turn counts [10, 20, 0, 0] and turnCount 15, row 0 is skipped, row
            // 1 is chosen, the 20 moves to row 2, and 15 goes into row 1.
            if (this.rankTable[i2 + 4] < this.turnCount && this.rankTable[i2 + 4] > 0) {
                ++i2;
                continue;
            }
            byte i3 = 3;
            // Copying from the bottom up keeps each row from being overwritten before it has
            // moved; the old row 3 is dropped.
            while (i3 > i2) {
                this.rankTable[i3] = this.rankTable[i3 - 1];
                this.rankTable[i3 + 4] = this.rankTable[i3 + 3];
                this.rankTable[i3 + 8] = this.rankTable[i3 + 7];
                --i3;
            }
            this.rankTable[i2] = this.localPlayer;
            this.rankTable[i2 + 4] = this.turnCount;
            this.rankTable[i2 + 8] = this.players[this.localPlayer].cash + this.players[this.localPlayer].deposit;
            break;
        }
        // The table is saved even when all four rows have fewer turns and no row was changed.
        this.saveRanking(this.rankTable);
    }

    /**
     * Writes, in this order: map size, round, turn and level, then two bytes per tile row by row,
     * then the cursor and scroll, the board block, the markers, the selected slot, the turn
     * count, and finally the three players; loadGame must read the same order.
     */
    private void saveGame() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeByte(this.cols);
            dos.writeByte(this.mapHeight);
            dos.writeByte(this.fieldSize);
            dos.writeByte(this.cityCount);
            dos.writeByte(GameCanvas.choice);
            for (int i = 0; i < this.mapHeight; i++) {
                for (int j = 0; j < this.cols; j++) {
                    dos.writeByte(this.tileTypes[i][j]);
                    dos.writeByte(this.tileHeights[i][j]);
                }
            }
            dos.writeByte(GameCanvas.cursorCol);
            dos.writeByte(GameCanvas.cursorRow);
            dos.writeInt(GameCanvas.offsetX);
            dos.writeInt(GameCanvas.offsetY);
            this.board.save(dos);
            // The marker count is one byte, and loadGame reads it back as a signed byte, so the
            // round trip holds for 0 to 127 markers.
            dos.writeByte(this.roadCols.length);
            for (this.loopIndex = 0; this.loopIndex < this.roadCols.length; this.loopIndex++) {
                dos.writeByte(this.roadCols[this.loopIndex]);
                dos.writeByte(this.roadRows[this.loopIndex]);
            }
            dos.writeByte(this.localPlayer);
            dos.writeInt(this.turnCount);
            for (this.loopIndex = 0; this.loopIndex < 3; this.loopIndex++) {
                dos.writeByte(this.players[this.loopIndex].status);
                dos.writeByte(this.players[this.loopIndex].heading);
                dos.writeByte(this.players[this.loopIndex].col);
                dos.writeByte(this.players[this.loopIndex].row);
                dos.writeByte(this.players[this.loopIndex].height);
                dos.writeInt(this.players[this.loopIndex].posX);
                dos.writeInt(this.players[this.loopIndex].posY);
                dos.writeInt(this.players[this.loopIndex].cash);
                dos.writeInt(this.players[this.loopIndex].deposit);
                dos.writeByte(this.players[this.loopIndex].cardCountdown);
                dos.writeByte(this.players[this.loopIndex].academies);
                dos.writeByte(this.players[this.loopIndex].statusTurns);
                for (this.innerIndex = 0; this.innerIndex < 5; this.innerIndex++) {
                    dos.writeByte(this.players[this.loopIndex].cards[this.innerIndex]);
                }
            }
            // writeSave is reached only after every write succeeded; any exception is printed and
            // skips it.
            this.writeSave(baos);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs players and board to exist already, because it fills their fields instead of
     * creating them; the continue option in handleKey sets them up.
     */
    private void loadGame() {
        try {
            DataInputStream dis = this.openSaveStream();
            this.cols = dis.readByte();
            this.mapHeight = dis.readByte();
            this.fieldSize = dis.readByte();
            this.cityCount = dis.readByte();
            GameCanvas.choice = dis.readByte();
            // The tile grids are rebuilt at the loaded size before they are filled, so a saved map
            // of any size up to 127 by 127 fits.
            this.tileTypes = new byte[this.mapHeight][this.cols];
            this.tileHeights = new byte[this.mapHeight][this.cols];
            for (int i = 0; i < this.mapHeight; i++) {
                for (int j = 0; j < this.cols; j++) {
                    this.tileTypes[i][j] = dis.readByte();
                    this.tileHeights[i][j] = dis.readByte();
                }
            }
            GameCanvas.cursorCol = dis.readByte();
            GameCanvas.cursorRow = dis.readByte();
            GameCanvas.offsetX = dis.readInt();
            GameCanvas.offsetY = dis.readInt();
            this.board.load(dis);
            // loopIndex first holds the marker count and is then reused as the player counter, so
            // the marker arrays must be built from it before the player loop starts.
            this.loopIndex = dis.readByte();
            this.roadCols = new byte[this.loopIndex];
            this.roadRows = new byte[this.loopIndex];
            for (this.innerIndex = 0; this.innerIndex < this.loopIndex; ++this.innerIndex) {
                this.roadCols[this.innerIndex] = dis.readByte();
                this.roadRows[this.innerIndex] = dis.readByte();
            }
            this.localPlayer = dis.readByte();
            this.turnCount = dis.readInt();
            for (this.loopIndex = 0; this.loopIndex < 3; ++this.loopIndex) {
                this.players[this.loopIndex].status = dis.readByte();
                this.players[this.loopIndex].heading = dis.readByte();
                this.players[this.loopIndex].col = dis.readByte();
                this.players[this.loopIndex].row = dis.readByte();
                this.players[this.loopIndex].height = dis.readByte();
                this.players[this.loopIndex].posX = dis.readInt();
                this.players[this.loopIndex].posY = dis.readInt();
                this.players[this.loopIndex].cash = dis.readInt();
                this.players[this.loopIndex].deposit = dis.readInt();
                this.players[this.loopIndex].cardCountdown = dis.readByte();
                this.players[this.loopIndex].academies = dis.readByte();
                this.players[this.loopIndex].statusTurns = dis.readByte();
                for (this.innerIndex = 0; this.innerIndex < 5; ++this.innerIndex) {
                    this.players[this.loopIndex].cards[this.innerIndex] = dis.readByte();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Runs a board game's screen on a Nokia FullCanvas: it draws an animated record table, builds menu
     * action lists, edits a cash or deposit amount one decimal digit at a time, and moves the current
     * player across a tile grid. Movement works in two stages that share the directionSequence field.
     * First planPath (or buildPath) walks the grid in tileTypes and records one heading per step. Then
     * applyMove runs once per step, reading the plan at index length minus stepsToWalk and loading four
     * frames of pixel offsets. Loop counters and coordinates are fields rather than locals, so these
     * methods overwrite each other's scratch values, and all drawing goes through the shared static
     * graphics.
     */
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
            // This hint sits on the bottom strip beside the two images.
            graphics.drawString("\u786e\u8ba4\uff1a\u5220\u9664\u8bb0\u5f55", 26, 300, Graphics.TOP | Graphics.LEFT);
            loopIndex = 0;
            do {
                if (loopIndex >= 4) {
                    break;
                }
                switch (rankTable[loopIndex]) {
                    case 0:
                        String s = String.valueOf(loopIndex + 1) + " \u5b59\u6743 " + String.valueOf(rankTable[loopIndex + 4]) + "\u56de\u5408";
                        graphics.drawString(s, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                        String s1 = "\u603b\u5206: " + String.valueOf(rankTable[loopIndex + 8]);
                        graphics.drawString(s1, drawX, drawY + 21, Graphics.TOP | Graphics.LEFT);
                        // Anchored at its right, the sprite ends 4 pixels left of the text;
                        // nextFrame advances its animation once per redraw.
                        sprites[0].draw(graphics, drawX - 4, drawY, Graphics.TOP | Graphics.RIGHT);
                        sprites[0].nextFrame();
                        break;
                    case 1:
                        String s2 = String.valueOf(loopIndex + 1) + " \u5218\u5907 " + String.valueOf(rankTable[loopIndex + 4]) + "\u56de\u5408";
                        graphics.drawString(s2, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                        String s3 = "\u603b\u5206: " + String.valueOf(rankTable[loopIndex + 8]);
                        graphics.drawString(s3, drawX, drawY + 21, Graphics.TOP | Graphics.LEFT);
                        sprites[1].draw(graphics, drawX - 4, drawY, Graphics.TOP | Graphics.RIGHT);
                        sprites[1].nextFrame();
                        break;
                    case 2:
                        String s4 = String.valueOf(loopIndex + 1) + " \u66f9\u64cd " + String.valueOf(rankTable[loopIndex + 4]) + "\u56de\u5408";
                        graphics.drawString(s4, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                        String s5 = "\u603b\u5206: " + String.valueOf(rankTable[loopIndex + 8]);
                        graphics.drawString(s5, drawX, drawY + 21, Graphics.TOP | Graphics.LEFT);
                        sprites[2].draw(graphics, drawX - 4, drawY, Graphics.TOP | Graphics.RIGHT);
                        sprites[2].nextFrame();
                        break;
                    // Any value other than 0, 1 or 2 prints masked text and draws no sprite.
                    default:
                        String s6 = String.valueOf(loopIndex + 1) + " *** **" + "\u56de\u5408";
                        graphics.drawString(s6, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("\u603b\u5206:  **", drawX, drawY + 21, Graphics.TOP | Graphics.LEFT);
                        break;
                }
                drawY += 42;
                graphics.drawImage(okImage, 8, 300, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(cancelImage, 232, 300, Graphics.TOP | Graphics.RIGHT);
                loopIndex++;
            } while (true);
            // Right-aligned at the screen edge, with y following rankCursor in 42-pixel rows; for
            // example i = 8 and rankCursor = 1 give 54.
            choiceBox.draw(graphics, 240, i + 4 + 42 * rankCursor, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Fills actionCodes with the menu entries for the screen: 1 gives {0, 1, 2}; 2 gives {3, 4, 5,
     * 6} when hasSaveData() is true and {3, 5, 6} otherwise, dropping code 4. Any other screen leaves
     * the previous actionCodes in place.
     */
    private void setupMenu(byte screen) {
        switch (screen) {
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
        // One heading per step for stepsToWalk steps; a stepsToWalk of 0 gives an empty plan and the
        // loop below does nothing.
        directionSequence = new byte[stepsToWalk];
        currentDir = players[currentPlayer].heading;
        // walkCol takes the player's col and walkRow the row, matching tileTypes'
        // [walkRow][walkCol] indexing.
        walkCol = players[currentPlayer].col;
        walkRow = players[currentPlayer].row;
        loopIndex = 0;
        do {
            if (loopIndex >= stepsToWalk) {
                break;
            }
            // canMove turns false once a heading is chosen, so the later checks in the same step
            // are skipped and only one move is recorded per step.
            canMove = true;
            // Each heading first tries straight on, then turns; it never tries the reverse.
            // Headings 0 and 1 change the first tileTypes index, and 2 and 3 change the second.
            switch (currentDir) {
                case 0:
                    // Straight on for heading 0 means walkRow - 1; the bound check keeps the
                    // index off the top edge before tileTypes is read.
                    swapTemp = (byte) (walkRow - 1);
                    curCol = walkCol;
                    if (swapTemp >= 0) {
                        switch (tileTypes[swapTemp][curCol]) {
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
                                walkRow = swapTemp;
                                break;
                            default:
                                break;
                        }
                    }
                    // Fallback turns for heading 0: try heading 2 (walkCol - 1), then heading 3
                    // (walkCol + 1, which must stay below cols).
                    swapTemp = walkRow;
                    curCol = (byte) (walkCol - 1);
                    if (canMove && curCol >= 0) {
                        switch (tileTypes[swapTemp][curCol]) {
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
                                walkCol = curCol;
                                break;
                            default:
                                break;
                        }
                    }
                    swapTemp = walkRow;
                    curCol = (byte) (walkCol + 1);
                    if (canMove && curCol < cols) {
                        switch (tileTypes[swapTemp][curCol]) {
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
                                walkCol = curCol;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 1:
                    // Heading 1 steps to walkRow + 1, which must be below mapHeight; its turns
                    // use the same order, heading 2 first and then heading 3.
                    swapTemp = (byte) (walkRow + 1);
                    curCol = walkCol;
                    if (swapTemp < mapHeight) {
                        switch (tileTypes[swapTemp][curCol]) {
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
                                walkRow = swapTemp;
                                break;
                            default:
                                break;
                        }
                    }
                    swapTemp = walkRow;
                    curCol = (byte) (walkCol - 1);
                    if (canMove && curCol >= 0) {
                        switch (tileTypes[swapTemp][curCol]) {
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
                                walkCol = curCol;
                                break;
                            default:
                                break;
                        }
                    }
                    swapTemp = walkRow;
                    curCol = (byte) (walkCol + 1);
                    if (canMove && curCol < cols) {
                        switch (tileTypes[swapTemp][curCol]) {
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
                                walkCol = curCol;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 2:
                    // Heading 2 goes straight along walkCol - 1; its turns try heading 0 and
                    // then heading 1, the same order heading 3 uses.
                    swapTemp = walkRow;
                    curCol = (byte) (walkCol - 1);
                    if (curCol >= 0) {
                        switch (tileTypes[swapTemp][curCol]) {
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
                                walkCol = curCol;
                                break;
                            default:
                                break;
                        }
                    }
                    swapTemp = (byte) (walkRow - 1);
                    curCol = walkCol;
                    if (canMove && swapTemp >= 0) {
                        switch (tileTypes[swapTemp][curCol]) {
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
                                walkRow = swapTemp;
                                break;
                            default:
                                break;
                        }
                    }
                    swapTemp = (byte) (walkRow + 1);
                    curCol = walkCol;
                    if (canMove && swapTemp < mapHeight) {
                        switch (tileTypes[swapTemp][curCol]) {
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
                                walkRow = swapTemp;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 3:
                    swapTemp = walkRow;
                    curCol = (byte) (walkCol + 1);
                    if (curCol < cols) {
                        switch (tileTypes[swapTemp][curCol]) {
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
                                walkCol = curCol;
                                break;
                            default:
                                break;
                        }
                    }
                    swapTemp = (byte) (walkRow - 1);
                    curCol = walkCol;
                    if (canMove && swapTemp >= 0) {
                        switch (tileTypes[swapTemp][curCol]) {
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
                                walkRow = swapTemp;
                                break;
                            default:
                                break;
                        }
                    }
                    swapTemp = (byte) (walkRow + 1);
                    curCol = walkCol;
                    if (canMove && swapTemp < mapHeight) {
                        switch (tileTypes[swapTemp][curCol]) {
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
                                walkRow = swapTemp;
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
        // Resets the movement state for the planned run of steps, with dieFace holding the planned
        // length.
        turnPhase = 2;
        hudChoice = 0;
        dieFace = stepsToWalk;
        animTick = 0;
        spinDelay = 1;
        spinWait = 0;
        spinRounds = 0;
    }

    // Takes the next planned step and sets up its movement offsets.
    private void applyMove() {
        // Reads the plan from the front as stepsToWalk falls: with 3 planned steps, stepsToWalk 3
        // reads slot 0 and stepsToWalk 1 reads slot 2. stepsToWalk must lie between 1 and the plan
        // length, or this index is out of range.
        currentDir = directionSequence[directionSequence.length - stepsToWalk];
        // Headings 0 and 1 move cursorRow and headings 2 and 3 move cursorCol, mirroring the
        // tileTypes indices the path builders walked.
        switch (currentDir) {
            case 0:
                cursorRow--;
                stepFramesLeft = 4;
                // Four frames of offsets that add up to (-20, +10) pixels for one tile; every
                // heading uses the same sizes of 5 and 2 or 3 with the signs flipped, so a tile
                // step always spans 20 by 10.
                deltaX = new byte[]{
                            -5, -5, -5, -5
                        };
                deltaY = new byte[]{
                            2, 3, 2, 3
                        };
                turnPhase = 1;
                players[currentPlayer].heading = 0;
                // The sprite's animation is chosen by heading, and resetFrame starts that
                // animation from its first frame.
                sprites[currentPlayer].setAnimation(players[currentPlayer].heading);
                sprites[currentPlayer].resetFrame();
                // The player's col and row are written after the cursor moves, so height below
                // is read from the tile being entered.
                players[currentPlayer].col = cursorCol;
                players[currentPlayer].row = cursorRow;
                players[currentPlayer].height = tileHeights[players[currentPlayer].row][players[currentPlayer].col];
                scrollDir = 1;
                return;
            case 1:
                cursorRow++;
                stepFramesLeft = 4;
                deltaX = new byte[]{
                            5, 5, 5, 5
                        };
                deltaY = new byte[]{
                            -2, -3, -2, -3
                        };
                turnPhase = 1;
                players[currentPlayer].heading = 1;
                sprites[currentPlayer].setAnimation(players[currentPlayer].heading);
                players[currentPlayer].col = cursorCol;
                players[currentPlayer].row = cursorRow;
                players[currentPlayer].height = tileHeights[players[currentPlayer].row][players[currentPlayer].col];
                sprites[currentPlayer].resetFrame();
                scrollDir = 2;
                return;
            case 2:
                cursorCol--;
                deltaX = new byte[]{
                            5, 5, 5, 5
                        };
                deltaY = new byte[]{
                            2, 3, 2, 3
                        };
                stepFramesLeft = 4;
                players[currentPlayer].heading = 2;
                turnPhase = 1;
                sprites[currentPlayer].setAnimation(players[currentPlayer].heading);
                sprites[currentPlayer].resetFrame();
                players[currentPlayer].col = cursorCol;
                players[currentPlayer].row = cursorRow;
                players[currentPlayer].height = tileHeights[players[currentPlayer].row][players[currentPlayer].col];
                scrollDir = 3;
                break;
            case 3:
                cursorCol++;
                deltaX = new byte[]{
                            -5, -5, -5, -5
                        };
                deltaY = new byte[]{
                            -2, -3, -2, -3
                        };
                stepFramesLeft = 4;
                turnPhase = 1;
                players[currentPlayer].heading = 3;
                sprites[currentPlayer].setAnimation(players[currentPlayer].heading);
                sprites[currentPlayer].resetFrame();
                players[currentPlayer].col = cursorCol;
                players[currentPlayer].row = cursorRow;
                players[currentPlayer].height = tileHeights[players[currentPlayer].row][players[currentPlayer].col];
                scrollDir = 4;
                return;
        }
    }

    // Splits the chosen amount into six decimal digits, lowest first.
    private void splitAmountDigits() {
        int temp;
        // menuCursor 1 picks cash; any other value picks deposit.
        if (menuCursor == 1) {
            temp = cash;
        } else {
            temp = deposit;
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
    private int joinAmountDigits(byte newDigit) {
        int temp = 0;
        // Builds the number from the highest digit down, multiplying by 10 each time: {2, 7, 0, 4,
        // 0, 0} with digitIndex 1 and newDigit 9 gives 0, 0, 4, 40, 409, then 4092.
        for (byte n = 5; n >= 0; --n) {
            temp *= 10;
            // A digitIndex outside 0 to 5 replaces nothing and the stored amount comes back
            // unchanged; amountDigits must already hold six digits from splitAmountDigits.
            if (n == digitIndex) {
                temp += newDigit;
            } else {
                temp += amountDigits[n];
            }
        }
        return temp;
    }

    /**
     * Walks six steps from the given heading and position, using planPath's straight-then-turn
     * order, and leaves the headings in directionSequence and the end point in walkCol and
     * walkRow. startCol becomes the second tileTypes index and startRow the first. It replaces any
     * plan planPath made and leaves turnPhase, stepsToWalk and the other movement state untouched.
     */
    private void buildPath(byte startDir, byte startCol, byte startRow) {
        directionSequence = null;
        // Always six steps, whatever stepsToWalk holds; applyMove would read this array at 6 -
        // stepsToWalk.
        directionSequence = new byte[6];
        currentDir = startDir;
        walkCol = startCol;
        walkRow = startRow;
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
                    swapTemp = (byte) (walkRow - 1);
                    curCol = walkCol;
                    if (swapTemp >= 0) {
                        switch (tileTypes[swapTemp][curCol]) {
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
                                walkRow = swapTemp;
                                break;
                            default:
                                break;
                        }
                    }
                    swapTemp = walkRow;
                    curCol = (byte) (walkCol - 1);
                    if (canStep && curCol >= 0) {
                        switch (tileTypes[swapTemp][curCol]) {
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
                                walkCol = curCol;
                                break;
                            default:
                                break;
                        }
                    }
                    swapTemp = walkRow;
                    curCol = (byte) (walkCol + 1);
                    if (canStep && curCol < cols) {
                        switch (tileTypes[swapTemp][curCol]) {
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
                                walkCol = curCol;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 1:
                    swapTemp = (byte) (walkRow + 1);
                    curCol = walkCol;
                    if (swapTemp < mapHeight) {
                        switch (tileTypes[swapTemp][curCol]) {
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
                                walkRow = swapTemp;
                                break;
                            default:
                                break;
                        }
                    }
                    swapTemp = walkRow;
                    curCol = (byte) (walkCol - 1);
                    if (canStep && curCol >= 0) {
                        switch (tileTypes[swapTemp][curCol]) {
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
                                walkCol = curCol;
                                break;
                            default:
                                break;
                        }
                    }
                    swapTemp = walkRow;
                    curCol = (byte) (walkCol + 1);
                    if (canStep && curCol < cols) {
                        switch (tileTypes[swapTemp][curCol]) {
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
                                walkCol = curCol;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 2:
                    swapTemp = walkRow;
                    curCol = (byte) (walkCol - 1);
                    if (curCol >= 0) {
                        switch (tileTypes[swapTemp][curCol]) {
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
                                walkCol = curCol;
                                break;
                            default:
                                break;
                        }
                    }
                    swapTemp = (byte) (walkRow - 1);
                    curCol = walkCol;
                    if (canStep && swapTemp >= 0) {
                        switch (tileTypes[swapTemp][curCol]) {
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
                                walkRow = swapTemp;
                                break;
                            default:
                                break;
                        }
                    }
                    swapTemp = (byte) (walkRow + 1);
                    curCol = walkCol;
                    if (canStep && swapTemp < mapHeight) {
                        switch (tileTypes[swapTemp][curCol]) {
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
                                walkRow = swapTemp;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 3:
                    swapTemp = walkRow;
                    curCol = (byte) (walkCol + 1);
                    if (curCol < cols) {
                        switch (tileTypes[swapTemp][curCol]) {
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
                                walkCol = curCol;
                                break;
                            default:
                                break;
                        }
                    }
                    swapTemp = (byte) (walkRow - 1);
                    curCol = walkCol;
                    if (canStep && swapTemp >= 0) {
                        switch (tileTypes[swapTemp][curCol]) {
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
                                walkRow = swapTemp;
                                break;
                            default:
                                break;
                        }
                    }
                    swapTemp = (byte) (walkRow + 1);
                    curCol = walkCol;
                    if (canStep && swapTemp < mapHeight) {
                        switch (tileTypes[swapTemp][curCol]) {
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
                                walkRow = swapTemp;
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

    /*
     * Picks and announces an action for the computer-controlled current player. chooseAction first
     * orders the player's actionCodes by a priority table chosen for player 0, 1 or 2. It then tests
     * each code in that order, marking in itemEnabled which of the three players could be its target
     * and setting canMove when the code is usable. The first usable code is kept in actionIndex and a
     * target in menuCursor, and message, commandType, turnPhase, hudChoice and delayTicks are set in shared
     * fields for whatever reads them next. If collectCards reports no cards or no code is usable,
     * turnPhase becomes 3 and hudChoice becomes 1 instead.
     */
    private void chooseAction() {
        // With no cards there is nothing to use, so the method reports no action at once.
        if (this.collectCards() <= 0) {
            turnPhase = 3;
            hudChoice = 1;
            return;
        }
        // Action priority order for the current player
        byte[] order;
        if (this.currentPlayer == 0) {
            order = new byte[] { 4, 3, 2, 6, 11, 10, 7, 9, 8, 1, 5, 12 };
        } else if (this.currentPlayer == 1) {
            order = new byte[] { 5, 1, 3, 4, 12, 11, 8, 7, 9, 2, 6, 10 };
        } else {
            order = new byte[] { 6, 2, 1, 5, 10, 12, 9, 8, 7, 3, 4, 11 };
        }
        this.loopIndex = 0;
        // An exchange sort: each positive code is compared with every later positive code and
        // swapped when its rank is higher. For player 0 with codes {4, 1}, code 4 has rank 6 and
        // code 1 has rank 4, so they swap to {1, 4}. Non-positive slots are never moved. The outer
        // loop stops one short because the last slot has nothing after it.
        while (this.loopIndex < this.actionCodes.length - 1) {
            if (this.actionCodes[this.loopIndex] > 0) {
                this.innerIndex = this.loopIndex;
                while (this.innerIndex < this.actionCodes.length) {
                    if (this.actionCodes[this.innerIndex] > 0
                            && order[this.actionCodes[this.loopIndex]
                                    - 1] > order[this.actionCodes[this.innerIndex] - 1]) {
                        byte tmp = this.actionCodes[this.loopIndex];
                        this.actionCodes[this.loopIndex] = this.actionCodes[this.innerIndex];
                        this.actionCodes[this.innerIndex] = tmp;
                    }
                    this.innerIndex++;
                }
            }
            this.loopIndex++;
        }
        // Per-player step count to a cell that player owns, filled only when code 12 is tried.
        byte[] puppetSteps = new byte[3];
        this.canMove = false;
        byte actionPos = 0;
        // Tries the sorted codes one by one until one is usable or the array runs out.
        while (!this.canMove) {
            // Reset before every trial so flags cleared by an earlier code do not carry over.
            this.itemEnabled = new boolean[] { true, true, true };
            switch (this.actionCodes[actionPos]) {
            case 6: {
                // Code 6 is usable when some step along the current player's path reaches an
                // unowned cell or one the player already owns.
                this.buildPath(
                        this.players[this.currentPlayer].heading,
                        this.players[this.currentPlayer].col,
                        this.players[this.currentPlayer].row);
                this.walkCol = this.players[this.currentPlayer].col;
                this.walkRow = this.players[this.currentPlayer].row;
                for (byte dir = 0; dir < this.directionSequence.length; dir++) {
                    this.currentDir = this.directionSequence[dir];
                    switch (this.currentDir) {
                    case 2:
                        --this.walkCol;
                        break;
                    case 3:
                        ++this.walkCol;
                        break;
                    case 0:
                        --this.walkRow;
                        break;
                    case 1:
                        ++this.walkRow;
                        break;
                    }
                    // plotIndexAt returning -1 leaves owner at -2, which matches neither test
                    // below.
                    byte cell = this.plotIndexAt(this.walkCol,
                            this.walkRow);
                    this.owner = -2;
                    if (cell != -1) {
                        this.owner = this.board.owners[cell];
                    }
                    if (this.owner == -1
                            || this.owner == this.currentPlayer) {
                        // Stored one-based: a hit on the second step gives stepsToWalk 2.
                        this.stepsToWalk = (byte) (dir + 1);
                        this.canMove = true;
                        break;
                    }
                }
                break;
            }
            case 8: {
                // Codes 8, 1, 4 and 10 run the same test: the current player and every player
                // whose status is 1, 2, 3 or 4 are ruled out, and the code is usable when any other
                // player is left.
                this.itemEnabled[this.currentPlayer] = false;
                this.innerIndex = 0;
                while (this.innerIndex < 3) {
                    if (this.players[this.innerIndex].status == 4
                            || this.players[this.innerIndex].status == 1
                            || this.players[this.innerIndex].status == 2
                            || this.players[this.innerIndex].status == 3) {
                        this.itemEnabled[this.innerIndex] = false;
                    }
                    this.innerIndex++;
                }
                break;
            }
            case 2: {
                // Codes 2 and 11 take no player target; they are usable only when the selected
                // tile is owned by a player other than the current one.
                this.itemEnabled = new boolean[] { false, false, false };
                this.owner = -2;
                if (this.selectedPlot != -1) {
                    this.owner = this.board.owners[this.selectedPlot];
                }
                if (this.owner != -2 && this.owner != -1
                        && this.owner != this.currentPlayer) {
                    this.canMove = true;
                }
                break;
            }
            case 3: {
                // -1 means no eligible opponent seen yet; if none is found it stays -1 and the
                // test below cannot pass.
                int lowest = -1;
                this.itemEnabled[this.currentPlayer] = true;
                this.innerIndex = 0;
                while (this.innerIndex < 3) {
                    if (this.innerIndex != this.currentPlayer) {
                        if (this.players[this.innerIndex].status != 4
                                && this.players[this.innerIndex].status != 1
                                && this.players[this.innerIndex].status != 2
                                && this.players[this.innerIndex].status != 3) {
                            if (lowest > this.players[this.innerIndex].cash
                                    || lowest == -1) {
                                lowest = this.players[this.innerIndex].cash;
                            }
                        } else {
                            this.itemEnabled[this.innerIndex] = false;
                        }
                    }
                    this.innerIndex++;
                }
                // Usable only when the current player's cash is strictly below that of every
                // other player whose status is not 1 to 4. With opponents at 7 and 4, lowest is 4,
                // so a current cash of 3 passes and 4 does not.
                if (lowest > this.players[this.currentPlayer].cash) {
                    this.canMove = true;
                }
                break;
            }
            case 11: {
                this.itemEnabled = new boolean[] { false, false, false };
                this.owner = -2;
                if (this.selectedPlot != -1) {
                    this.owner = this.board.owners[this.selectedPlot];
                }
                if (this.owner != -2 && this.owner != -1
                        && this.owner != this.currentPlayer) {
                    this.canMove = true;
                }
                break;
            }
            case 1: {
                this.itemEnabled[this.currentPlayer] = false;
                this.innerIndex = 0;
                while (this.innerIndex < 3) {
                    if (this.players[this.innerIndex].status == 4
                            || this.players[this.innerIndex].status == 1
                            || this.players[this.innerIndex].status == 2
                            || this.players[this.innerIndex].status == 3) {
                        this.itemEnabled[this.innerIndex] = false;
                    }
                    this.innerIndex++;
                }
                break;
            }
            case 7: {
                // Nothing in this branch clears itemEnabled, so unless markTurnAroundTargets does, all three
                // stay enabled and the second switch accepts code 7.
                this.markTurnAroundTargets();
                break;
            }
            case 4: {
                this.itemEnabled[this.currentPlayer] = false;
                this.innerIndex = 0;
                while (this.innerIndex < 3) {
                    if (this.players[this.innerIndex].status == 4
                            || this.players[this.innerIndex].status == 1
                            || this.players[this.innerIndex].status == 2
                            || this.players[this.innerIndex].status == 3) {
                        this.itemEnabled[this.innerIndex] = false;
                    }
                    this.innerIndex++;
                }
                break;
            }
            case 5: {
                this.owner = -2;
                if (this.selectedPlot != -1) {
                    this.owner = this.board.owners[this.selectedPlot];
                }
                // Other players are ruled out if their status is 1 to 4 or if they own the selected
                // tile.
                this.innerIndex = 0;
                while (this.innerIndex < 3) {
                    if (this.currentPlayer != this.innerIndex) {
                        if (this.players[this.innerIndex].status == 4
                                || this.players[this.innerIndex].status == 1
                                || this.players[this.innerIndex].status == 2
                                || this.players[this.innerIndex].status == 3) {
                            this.itemEnabled[this.innerIndex] = false;
                        } else if (this.owner == this.innerIndex) {
                            this.itemEnabled[this.innerIndex] = false;
                        }
                    }
                    this.innerIndex++;
                }
                // The current player is ruled out as a target when the selected tile belongs to
                // someone else.
                if (this.owner != -2 && this.owner != -1
                        && this.owner != this.currentPlayer) {
                    this.itemEnabled[this.currentPlayer] = false;
                }
                break;
            }
            case 12: {
                // Code 12 enables only other players of status 0, 5 or 6 whose own path reaches a
                // cell they own; the current player is never enabled.
                for (byte c = 0; c < 3; c++) {
                    this.itemEnabled[c] = false;
                    if (c != this.currentPlayer
                            && (this.players[c].status == 0
                                    || this.players[c].status == 6 || this.players[c].status == 5)) {
                        this.buildPath(this.players[c].heading,
                                this.players[c].col,
                                this.players[c].row);
                        this.walkCol = this.players[c].col;
                        this.walkRow = this.players[c].row;
                        for (byte dir = 0; dir < this.directionSequence.length; dir++) {
                            this.currentDir = this.directionSequence[dir];
                            switch (this.currentDir) {
                            case 2:
                                --this.walkCol;
                                break;
                            case 3:
                                ++this.walkCol;
                                break;
                            case 0:
                                --this.walkRow;
                                break;
                            case 1:
                                ++this.walkRow;
                                break;
                            }
                            byte cell = this.plotIndexAt(this.walkCol,
                                    this.walkRow);
                            this.owner = -2;
                            if (cell != -1) {
                                this.owner = this.board.owners[cell];
                            }
                            if (this.owner == c) {
                                this.itemEnabled[c] = true;
                                // Kept one-based per player so the chosen target's step count can
                                // be put in stepsToWalk later.
                                puppetSteps[c] = (byte) (dir + 1);
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case 9: {
                this.buildPath(
                        this.players[this.currentPlayer].heading,
                        this.players[this.currentPlayer].col,
                        this.players[this.currentPlayer].row);
                this.walkCol = this.players[this.currentPlayer].col;
                this.walkRow = this.players[this.currentPlayer].row;
                // Only the first three steps of the path are walked here and below.
                for (byte dir = 0; dir < 3; dir++) {
                    this.currentDir = this.directionSequence[dir];
                    switch (this.currentDir) {
                    case 2:
                        --this.walkCol;
                        break;
                    case 3:
                        ++this.walkCol;
                        break;
                    case 0:
                        --this.walkRow;
                        break;
                    case 1:
                        ++this.walkRow;
                        break;
                    }
                    byte cell = this.plotIndexAt(this.walkCol,
                            this.walkRow);
                    this.owner = -2;
                    if (cell != -1) {
                        this.owner = this.board.owners[cell];
                    }
                    if (this.owner != -2 && this.owner == -1
                            && this.owner != this.currentPlayer) {
                        // Landing on an unowned cell within three steps rules the current player
                        // out as a target.
                        this.itemEnabled[this.currentPlayer] = false;
                        break;
                    }
                }
                // Other players are ruled out if their status is 1 to 4 or if their first three
                // steps reach an unowned cell or one they own.
                for (byte i2 = 0; i2 < 3; i2++) {
                    if (i2 != this.currentPlayer) {
                        if (this.players[i2].status == 4
                                || this.players[i2].status == 1
                                || this.players[i2].status == 2
                                || this.players[i2].status == 3) {
                            this.itemEnabled[i2] = false;
                        } else {
                            this.buildPath(this.players[i2].heading,
                                    this.players[i2].col,
                                    this.players[i2].row);
                            this.walkCol = this.players[i2].col;
                            this.walkRow = this.players[i2].row;
                            for (byte dir2 = 0; dir2 < 3; dir2++) {
                                this.currentDir = this.directionSequence[dir2];
                                switch (this.currentDir) {
                                case 2:
                                    --this.walkCol;
                                    break;
                                case 3:
                                    ++this.walkCol;
                                    break;
                                case 0:
                                    --this.walkRow;
                                    break;
                                case 1:
                                    ++this.walkRow;
                                    break;
                                }
                                byte cell = this.plotIndexAt(this.walkCol,
                                        this.walkRow);
                                this.owner = -2;
                                if (cell != -1) {
                                    this.owner = this.board.owners[cell];
                                }
                                if (this.owner == -1
                                        || this.owner == i2) {
                                    this.itemEnabled[i2] = false;
                                    break;
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 10: {
                this.itemEnabled[this.currentPlayer] = false;
                this.innerIndex = 0;
                while (this.innerIndex < 3) {
                    if (this.players[this.innerIndex].status == 4
                            || this.players[this.innerIndex].status == 1
                            || this.players[this.innerIndex].status == 2
                            || this.players[this.innerIndex].status == 3) {
                        this.itemEnabled[this.innerIndex] = false;
                    }
                    this.innerIndex++;
                }
                break;
            }
            default:
                break;
            }
            // For targeted actions, usable if any target remains enabled
            switch (this.actionCodes[actionPos]) {
            case 1:
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12: {
                this.loopIndex = 0;
                while (this.loopIndex < 3) {
                    if (this.itemEnabled[this.loopIndex]) {
                        this.canMove = true;
                    }
                    this.loopIndex++;
                }
                break;
            }
            default:
                break;
            }
            if (this.canMove) {
                this.actionIndex = actionPos;
                break;
            }
            // Running past the last code leaves canMove false, which leads to the no-action branch
            // at the end.
            if (++actionPos >= this.actionCodes.length) {
                break;
            }
        }
        // Number of enabled targets, used to bound the random choice below.
        int count = 0;
        this.loopIndex = 0;
        while (this.loopIndex < this.itemEnabled.length) {
            if (this.itemEnabled[this.loopIndex]) {
                ++count;
            }
            ++this.loopIndex;
        }
        if (this.canMove) {
            turnPhase = 9;
            switch (this.actionCodes[this.actionIndex]) {
            case 5: {
                // The current player, if enabled, is the default target and is removed from the
                // count. A random choice among the other enabled players then overrides it: with
                // only player 2 enabled besides current player 0, count drops from 2 to 1 and
                // player 2 is picked when pickRandom returns 0.
                if (this.itemEnabled[this.currentPlayer]) {
                    menuCursor = this.currentPlayer;
                    --count;
                }
                if (count > 0) {
                    int target = this.pickRandom(count);
                    int pick = 0;
                    this.loopIndex = 0;
                    while (this.loopIndex < this.itemEnabled.length) {
                        if (this.loopIndex != this.currentPlayer
                                && this.itemEnabled[this.loopIndex]) {
                            if (pick == target) {
                                menuCursor = this.loopIndex;
                            }
                            ++pick;
                        }
                        ++this.loopIndex;
                    }
                }
                commandType = 10;
                if (menuCursor == this.currentPlayer) {
                    // The announcement is the acting player's name plus a fixed phrase, with the
                    // target's name added when the target is someone else.
                    this.message = new StringBuffer()
                            .append(playerNames[this.currentPlayer])
                            .append("\u5bf9\u81ea\u5df1\u4f7f\u7528\u5b9a\u8eab\u7b26")
                            .toString();
                } else {
                    this.message = new StringBuffer()
                            .append(playerNames[this.currentPlayer])
                            .append("\u5bf9")
                            .append(playerNames[menuCursor])
                            .append("\u4f7f\u7528\u5b9a\u8eab\u7b26")
                            .toString();
                }
                break;
            }
            case 2: {
                commandType = 10;
                this.message = new StringBuffer()
                        .append(playerNames[this.currentPlayer]).append(
                                "\u4f7f\u7528\u5929\u5d29\u5730\u88c2\u672f")
                        .toString();
                break;
            }
            case 3: {
                commandType = 10;
                this.message = new StringBuffer()
                        .append(playerNames[this.currentPlayer]).append(
                                "\u4f7f\u7528\u5747\u5bcc\u4ee4")
                        .toString();
                break;
            }
            case 6: {
                commandType = 10;
                this.message = new StringBuffer()
                        .append(playerNames[this.currentPlayer]).append(
                                "\u4f7f\u7528\u9ab0\u5b50\u672f")
                        .toString();
                break;
            }
            case 10: {
                commandType = 10;
                this.message = new StringBuffer()
                        .append(playerNames[this.currentPlayer]).append(
                                "\u5bf9\u5927\u5bb6\u4f7f\u7528\u660f\u7761\u5492")
                        .toString();
                break;
            }
            case 7: {
                // Codes 7 and 9 target the current player whenever it is enabled, otherwise the
                // enabled player whose rank among all enabled players equals the value from
                // pickRandom.
                if (this.itemEnabled[this.currentPlayer]) {
                    menuCursor = this.currentPlayer;
                } else {
                    int target = this.pickRandom(count);
                    int pick = 0;
                    this.loopIndex = 0;
                    while (this.loopIndex < this.itemEnabled.length) {
                        if (this.itemEnabled[this.loopIndex]) {
                            if (pick == target) {
                                menuCursor = this.loopIndex;
                            }
                            ++pick;
                        }
                        ++this.loopIndex;
                    }
                }
                commandType = 10;
                if (this.currentPlayer == menuCursor) {
                    this.message = new StringBuffer()
                            .append(playerNames[this.currentPlayer])
                            .append("\u5bf9\u81ea\u5df1\u4f7f\u7528\u8f6c\u5411\u672f")
                            .toString();
                } else {
                    this.message = new StringBuffer()
                            .append(playerNames[this.currentPlayer])
                            .append("\u5bf9")
                            .append(playerNames[menuCursor])
                            .append("\u4f7f\u7528\u8f6c\u5411\u672f")
                            .toString();
                }
                break;
            }
            case 8: {
                int i = -1;
                this.loopIndex = 0;
                // Codes 8, 1 and 4 target the enabled player with the highest cash. The strict
                // comparison keeps the first on a tie, so with cash 5, 9, 9 and players 1 and 2
                // enabled, player 1 is chosen.
                while (this.loopIndex < this.itemEnabled.length) {
                    if (this.itemEnabled[this.loopIndex]) {
                        int i2 = this.players[this.loopIndex].cash;
                        if (i < i2) {
                            menuCursor = this.loopIndex;
                            i = i2;
                        }
                    }
                    ++this.loopIndex;
                }
                commandType = 10;
                if (this.currentPlayer == menuCursor) {
                    this.message = new StringBuffer()
                            .append(playerNames[this.currentPlayer])
                            .append("\u9677\u5bb3\u81ea\u5df1").toString();
                } else {
                    this.message = new StringBuffer()
                            .append(playerNames[this.currentPlayer])
                            .append("\u9677\u5bb3")
                            .append(playerNames[menuCursor]).toString();
                }
                break;
            }
            case 9: {
                if (this.itemEnabled[this.currentPlayer]) {
                    menuCursor = this.currentPlayer;
                } else {
                    int target = this.pickRandom(count);
                    int pick = 0;
                    this.loopIndex = 0;
                    while (this.loopIndex < this.itemEnabled.length) {
                        if (this.itemEnabled[this.loopIndex]) {
                            if (pick == target) {
                                menuCursor = this.loopIndex;
                            }
                            ++pick;
                        }
                        ++this.loopIndex;
                    }
                }
                commandType = 10;
                if (this.currentPlayer == menuCursor) {
                    this.message = new StringBuffer()
                            .append(playerNames[this.currentPlayer])
                            .append("\u5bf9\u81ea\u5df1\u4f7f\u7528\u675f\u7f1a\u5492")
                            .toString();
                } else {
                    this.message = new StringBuffer()
                            .append(playerNames[this.currentPlayer])
                            .append("\u5bf9")
                            .append(playerNames[menuCursor])
                            .append("\u4f7f\u7528\u675f\u7f1a\u5492")
                            .toString();
                }
                break;
            }
            case 1: {
                int i = -1;
                this.loopIndex = 0;
                while (this.loopIndex < 3) {
                    if (this.itemEnabled[this.loopIndex]) {
                        int i2 = this.players[this.loopIndex].cash;
                        if (i < i2) {
                            menuCursor = this.loopIndex;
                            i = i2;
                        }
                    }
                    ++this.loopIndex;
                }
                commandType = 10;
                this.message = new StringBuffer()
                        .append(playerNames[this.currentPlayer]).append("\u5bf9")
                        .append(playerNames[menuCursor])
                        .append("\u4f7f\u7528\u5f81\u7a0e\u4ee4").toString();
                break;
            }
            case 11: {
                commandType = 10;
                this.message = new StringBuffer()
                        .append(playerNames[this.currentPlayer]).append(
                                "\u4f7f\u7528\u5f81\u5730\u4ee4").toString();
                break;
            }
            case 4: {
                int i = -1;
                this.loopIndex = 0;
                while (this.loopIndex < this.itemEnabled.length) {
                    if (this.itemEnabled[this.loopIndex]) {
                        int i2 = this.players[this.loopIndex].cash;
                        if (i < i2) {
                            menuCursor = this.loopIndex;
                            i = i2;
                        }
                    }
                    ++this.loopIndex;
                }
                commandType = 10;
                if (menuCursor == this.currentPlayer) {
                    this.message = new StringBuffer()
                            .append(playerNames[this.currentPlayer])
                            .append("\u5bf9\u81ea\u5df1\u4f7f\u7528\u4e94\u96f7\u5492")
                            .toString();
                } else {
                    this.message = new StringBuffer()
                            .append(playerNames[this.currentPlayer])
                            .append("\u5bf9")
                            .append(playerNames[menuCursor])
                            .append("\u4f7f\u7528\u4e94\u96f7\u5492")
                            .toString();
                }
                break;
            }
            case 12: {
                int i = -1;
                this.loopIndex = 0;
                // Code 12 targets the enabled player with the lowest cash; the >= comparison lets
                // a later player win a tie.
                while (this.loopIndex < this.itemEnabled.length) {
                    if (this.itemEnabled[this.loopIndex]) {
                        int i2 = this.players[this.loopIndex].cash;
                        if (i >= i2 || i == -1) {
                            menuCursor = this.loopIndex;
                            i = i2;
                        }
                    }
                    ++this.loopIndex;
                }
                // The target's step count from the path walk becomes the step for this action.
                this.stepsToWalk = puppetSteps[menuCursor];
                commandType = 10;
                this.message = new StringBuffer()
                        .append(playerNames[this.currentPlayer]).append("\u5bf9")
                        .append(playerNames[menuCursor])
                        .append("\u4f7f\u7528\u5080\u5121\u672f").toString();
                break;
            }
            default:
                break;
            }
            this.delayTicks = 25;
            hudChoice = 0;
            return;
        }
        // Reached when every code failed its test.
        turnPhase = 3;
        hudChoice = 1;
    }

    /*
     * Handles key input and applies game actions on a Nokia full-screen canvas. Each key press is
     * stored in keyCode, and handleMenuKey and dispatchAction pass it on according to the static codes
     * menuType, menuState, actionType and commandType. Confirm keys change the three Piece entries in
     * players, the tile ownership kept in both tileTypes and board.owners, and the money pair cash and
     * deposit. Control is then handed on by setting turnPhase, and usually hudChoice and countdown
     * as well. Most working values are shared fields, including owner, loopIndex and innerIndex, so a
     * helper that reuses one overwrites whatever an earlier step left there.
     */
    // 比较正向与反向路径上相邻的他方格子数，反向不更少时禁用该玩家的选项
    private void markTurnAroundTargets()
    {
        // Counts neighbouring cells that are owned but not by currentPlayer. The count is taken
        // once for the current player's heading (before) and once for the opposite heading
        // (after).
        byte before = 0; 
        byte after = 0;
        
        // The piece's heading, col and row start the path. The loop below
        // reads whatever directionSequence buildPath leaves.
        buildPath(players[currentPlayer].heading, players[currentPlayer].col, players[currentPlayer].row);
        
        // innerIndex is a shared field, so this loop borrows it from any caller that uses it.
        for(innerIndex = 0; innerIndex < directionSequence.length; innerIndex++)
        { 
            walkCol = players[currentPlayer].col; 
            walkRow = players[currentPlayer].row;
            currentDir = directionSequence[innerIndex];

            switch (currentDir)
            { 
            case 0:
                walkRow--; 
                break; 
            case 1:
                walkRow++; 
                break; 
            case 2:
                walkCol--; 
                break; 
            case 3:
                walkCol++; 
                break; 
            } 
            // plotIndexAt returns -1 when no board cell lies at that position. The -2 written next
            // marks this so it is not mistaken for the -1 that means unowned in owners.
            byte cell = plotIndexAt(walkCol, walkRow);
            owner = -2;
            
            if (cell != -1)
                owner = board.owners[cell];
            
            // A neighbour counts only when it is a real cell with an owner other than
            // currentPlayer.
            if (owner != -1 && owner != -2 && owner != currentPlayer)
                before++; 
        } 

        // Opposite heading: 0 and 1 swap, and 2 and 3 swap. Any other heading value skips
        // buildPath, so the second loop reuses the first directionSequence.
        switch (players[currentPlayer].heading)
        { 
        case 0:
            buildPath((byte)1, players[currentPlayer].col, players[currentPlayer].row);
            break; 
        case 1:
            buildPath((byte)0, players[currentPlayer].col, players[currentPlayer].row);
            break; 
        case 2:
            buildPath((byte)3, players[currentPlayer].col, players[currentPlayer].row);
            break; 
        case 3:
            buildPath((byte)2, players[currentPlayer].col, players[currentPlayer].row);
            break; 
        } 

        for (byte i = 0; i < directionSequence.length; i++)
        { 
            walkCol = players[currentPlayer].col; 
            walkRow = players[currentPlayer].row;
            currentDir = directionSequence[i];

            switch (currentDir)
            { 
            case 0:
                walkRow--; 
                break; 
            case 1:
                walkRow++; 
                break; 
            case 2:
                walkCol--; 
                break; 
            case 3:
                walkCol++; 
                break; 
            } 
            byte cell = plotIndexAt(walkCol, walkRow);
            owner = -2;
            
            if (cell != -1)
                owner = board.owners[cell];
            
            if (owner != -1 && owner != -2 && owner != currentPlayer)
                after++; 
        } 

        // For example, if 2 opponent cells border the current heading and 2 border the reverse
        // heading, the reverse is no better and the current player's entry is switched off.
        if (after >= before)
            itemEnabled[currentPlayer] = false;

        // The else below belongs to the status test, not to the currentPlayer test. Other players
        // whose status is not 0, 5 or 6 are switched off directly, and the current player's entry is
        // never touched in this loop.
        for (byte i = 0; i < 3; i++) { 
            byte beforeOther = 0;
            byte afterOther = 0;
            
            if (i != currentPlayer)
                if (players[i].status == 0 || players[i].status == 6 || players[i].status == 5)
                { 
                    buildPath(players[i].heading, players[i].col, players[i].row);
                    
                    for(innerIndex = 0; innerIndex < directionSequence.length; innerIndex++)
                    { 
                        walkCol = players[i].col; 
                        walkRow = players[i].row;
                        currentDir = directionSequence[innerIndex];

                        switch (currentDir)
                        { 
                        case 0:
                            walkRow--; 
                            break; 
                        case 1:
                            walkRow++; 
                            break; 
                        case 2:
                            walkCol--; 
                            break; 
                        case 3:
                            walkCol++; 
                            break; 
                        } 
                        byte cell = plotIndexAt(walkCol, walkRow);
                        owner = -2;
                        
                        if (cell != -1)
                            owner = board.owners[cell];
                        
                        // The comparison is still against currentPlayer rather than i, so for
                        // another piece this counts cells not owned by the current player.
                        if (owner != -1 && owner != -2 && owner != currentPlayer)
                            beforeOther++; 
                    } 
                    
                    // Same reversal as for the current player, applied to piece i.
                    switch (players[i].heading)
                    { 
                    case 0:
                        buildPath((byte)1, players[i].col, players[i].row);
                        break; 
                    case 1:
                        buildPath((byte)0, players[i].col, players[i].row);
                        break; 
                    case 2:
                        buildPath((byte)3, players[i].col, players[i].row);
                        break; 
                    case 3:
                        buildPath((byte)2, players[i].col, players[i].row);
                        break; 
                    
                    } 
                    
                    for (byte j = 0; j < directionSequence.length; j++)
                    { 
                        walkCol = players[i].col; 
                        walkRow = players[i].row;
                        currentDir = directionSequence[j];
                        
                        switch (currentDir)
                        { 
                        case 0:
                            walkRow--; 
                            break; 
                        case 1:
                            walkRow++; 
                            break; 
                        case 2:
                            walkCol--; 
                            break; 
                        case 3:
                            walkCol++; 
                            break; 
                        } 
                        byte cell = plotIndexAt(walkCol, walkRow);
                        owner = -2;
                        
                        if (cell != -1)
                            owner = board.owners[cell];
                        
                        if (owner != -1 && owner != -2 && owner != currentPlayer)
                        { 
                            afterOther++;
                        } 
                    } 
                    
                    // Ties also disable the entry, just as for the current player.
                    if (afterOther >= beforeOther)
                        itemEnabled[i] = false;
                    
                } 
                else
                { 
                    itemEnabled[i] = false;
                } 
        } 
    }

    /**
     * Reacts to keyCode in the active menu. Keys follow Nokia FullCanvas codes: -6, -7 and -5 are
     * the left, right and centre soft keys, -1 to -4 are up, down, left and right, and KEY_NUM5 is the 5
     * key. Right soft (-7) usually closes with turnPhase = 7, while -5, -6 and KEY_NUM5 confirm.
     */
    private void handleMenuKey()
    {
        switch (menuType)
        { 
        case 0:
            break; 
        case 1:
            switch (buyStep)
            { 
            case 1:
                switch (keyCode)
                { 
                case -7:
                    turnPhase = 7;
                    break; 
    
                case -5:
                case -6:
                case KEY_NUM5:
                    actionPending = true;
                    break; 
                } 
                break; 
    
            case 2:
                switch (keyCode)
                { 
                case -7:
                    turnPhase = 7;
                    break; 
    
                case -5:
                case -6:
                case KEY_NUM5:
                    actionPending = true;
                    break; 
    
                // Two-entry menu: up always moves to entry 0, and down moves to entry 1 only if
                // itemEnabled[1] is set.
                case -1:
                    switch (menuCursor)
                    { 
                    case 1:
                        menuCursor = 0;
                        break; 
    
                    case 0:
                        menuCursor = 0;
                        break; 
                    } 
                    break; 
    
                case -2:
                    switch (menuCursor)
                    { 
                    case 0:
                        if (itemEnabled[1])
                            menuCursor = 1;
                        break; 
    
                    case 1:
                        menuCursor = 1;
                        break; 
                    } 
                    break; 
                } 
                break; 
    
            case 3:
            case 4:
            case 5:
            default:
                break; 
            } 
            break; 
    
        case 2:
            switch (menuState)
            { 
            case 0:
            case 7:
            default:
                break; 
    
            case 1:
                switch (keyCode)
                { 
                case -7:
                    turnPhase = 7;
                    break; 
    
                case -5:
                case -6:
                case KEY_NUM5:
                    actionPending = true;
                    break; 
                } 
                break; 
    
            case 2:
                switch (keyCode)
                { 
                case -7:
                    turnPhase = 7;
                    break; 
    
                case -5:
                case -6:
                case KEY_NUM5:
                    actionPending = true;
                    break; 
                } 
                break; 
    
            case 3:
                switch (keyCode)
                { 
                case -7:
                    turnPhase = 7;
                    break; 
    
                case -5:
                case -6:
                case KEY_NUM5:
                    actionPending = true;
                    break; 
                } 
                break; 
    
            case 4:
                switch (keyCode)
                { 
                case -7:
                    turnPhase = 7;
                    break; 
    
                case -5:
                case -6:
                case KEY_NUM5:
                    actionPending = true;
                    break; 
    
                // Scans upward for the nearest enabled entry. If none is found, menuCursor stays
                // unchanged rather than wrapping.
                case -1:
                    byte idx = (byte)(menuCursor - 1);
                    do
                    { 
                        if (idx < 0) 
                            break; 
                        if (itemEnabled[idx])
                        { 
                            menuCursor = idx;
                            
                            break; 
                        } 
                        idx--;
                    } while (true); 
                    break; 
    
                // Scans downward up to itemEnabled.length, skipping disabled entries. For example,
                // with the cursor at 0 and flags {t, f, t}, the cursor lands on 2.
                case -2:
                    idx = (byte)(menuCursor + 1);
    
                    do 
                    { 
                        if (idx >= itemEnabled.length)
                            break; 
                        if (itemEnabled[idx])
                        { 
                            menuCursor = idx;
                            
                            break; 
                        } 
                        idx++;
                    } while (true);
                    break; 
                } 
                break; 
    
            case 5:
                switch (keyCode)
                { 
                case -7:
                    turnPhase = 7;
                    countdown = 5;
                    break;
                    
                // Opens the amount editor at digit position 0; splitAmountDigits is expected to
                // fill amountDigits before editing begins.
                case -5:
                case -6:
                case KEY_NUM5:
                    menuState = 6;
                    digitIndex = 0;
                    splitAmountDigits();
                    break;
                    
                // Up and down here choose between values 1 and 2. State 6 treats 1 as depositing
                // and any other value as withdrawing.
                case -1:
                    menuCursor = 1;
                    break;
                    
                case -2:
                    menuCursor = 2;
                    break;
                } 
                break;
                
            case 6:
                switch (keyCode)
                {
                // Cancelling the editor goes back to state 5 with menuCursor reset to 0.
                case -7:
                    menuState = 5;
                    menuCursor = 0;
                    break;
                    
                case -5:
                case -6:
                case KEY_NUM5:
                    menuState = 8;
                    // The message is the player's name followed by one of two fixed suffixes
                    // chosen by menuCursor, then the amount.
                    message = playerNames[currentPlayer];
                    
                    if (menuCursor == 1)
                        message += "\u5B58\u5165\u4E86\u94F6\u4E24";
                    else
                        message += "\u53D6\u51FA\u4E86\u94F6\u4E24";
                    
                    // joinAmountDigits is given the digit at position digitIndex and returns the full
                    // amount compared or moved here.
                    int cost = joinAmountDigits(amountDigits[digitIndex]);
                    message += String.valueOf(cost);
                    menuItems = null;
                    
                    // Moves the amount between the two pools. For example, cash 500, deposit
                    // 100 and a deposit of 200 give cash 300 and deposit 300, and both are
                    // then copied back into the Piece.
                    if (menuCursor == 1)
                    {
                        deposit += cost;
                        cash -= cost;
                    }
                    else
                    {
                        deposit -= cost;
                        cash += cost;
                    }
                    
                    players[currentPlayer].deposit = deposit;
                    players[currentPlayer].cash = cash;
                    break;
                    
                case -1:
                    byte next;
                    
                    // Up steps the selected digit with wraparound from 9 to 0. The change is kept
                    // only if the resulting amount stays within cash for a deposit, or within
                    // deposit for a withdrawal.
                    if ((next = (byte)(amountDigits[digitIndex] + 1)) >= 10)
                        next = 0;
                    
                    cost = joinAmountDigits(next);
                    
                    if (menuCursor == 1)
                    {
                        if (cost <= cash)
                            amountDigits[digitIndex] = next;
                    }
                    else if (cost <= deposit)
                        amountDigits[digitIndex] = next;
                    break;
                    
                case -2:
                    // Down steps the digit with wraparound from 0 to 9, under the same limit as
                    // up.
                    if ((next = (byte)(amountDigits[digitIndex] - 1)) < 0)
                        next = 9;
                    
                    cost = joinAmountDigits(next);
                    
                    if (menuCursor == 1)
                    {
                        if (cost <= cash)
                            amountDigits[digitIndex] = next;
                    }
                    else if (cost <= deposit)
                        amountDigits[digitIndex] = next;
                    break;
                    
                // Left moves to a higher digit position and right to a lower one, clamped to the
                // range 0 to 5.
                case -3:
                    if (digitIndex < 5)
                        digitIndex++;
                    break;
                    
                case -4:
                    if (digitIndex > 0)
                        digitIndex--;
                    break;
                }
                break;

            // Only confirm keys leave the result message; -7 is ignored in this state.
            case 8:
                switch (keyCode)
                {
                case -6:
                case -5:
                case KEY_NUM5:
                    turnPhase = 7;
                    countdown = 5;
                    break;
                    
                }
                break;
            } 
            break;
        case 3:
            if (keyCode == -5 || keyCode == -6 || keyCode == KEY_NUM5)
                switch (actionType)
                { 
                case 1:
                    // Pays amount to player owner. If cash is short, deposit drops by twice
                    // the shortfall and the payment grows by the shortfall. For example, amount
                    // 100 and cash 60 give a shortfall of 40: deposit drops by 80, the payee
                    // receives 140, and cash becomes 0.
                    int pay = amount;
                    turnPhase = 7;
    
                    if (cash >= amount)
                    { 
                        cash -= pay;
                    }
                    else
                    { 
                        deposit -= (amount - cash) * 2;
                        pay += amount - cash;
                        cash = 0;
                        players[currentPlayer].deposit = deposit;
                    } 
    
                    players[currentPlayer].cash = cash;
                    players[owner].cash += pay;
                    break; 
    
                case 4:
                    // Sets the payer's status to 2 and statusTurns to 3, charges amount to player owner,
                    // and then closes the menu with countdown 5.
                    players[currentPlayer].status = 2;
                    players[currentPlayer].statusTurns = 3;
    
                    int tax = this.amount;
    
                    if (cash >= amount)
                    { 
                        cash -= tax;
                    }
                    else
                    { 
                        deposit -= (amount - cash) * 2;
                        tax += amount - cash;
                        cash = 0;
                        players[currentPlayer].deposit = deposit;
                    } 
    
                    players[currentPlayer].cash = cash;
                    players[owner].cash += tax;
                    turnPhase = 7;
                    countdown = 5;
                    break; 
    
                case 2:
                    // Integer cost of one and a half times amount. With amount 100, cash falls by
                    // 150, deposit rises by 100, and the owner owner gains 50 in deposit
                    // through the shift.
                    cash -= amount * 3 / 2;
                    deposit += amount;
                    players[currentPlayer].cash = cash;
                    players[currentPlayer].deposit = deposit;
                    players[owner].deposit += amount >> 1;
                    turnPhase = 7;
                    countdown = 5;
                    break; 
    
                case 3:
                    // The first confirm only shows the payee and amount. The next confirm runs
                    // case 4, which collects the payment.
                    actionType = 4;
                    message = "\u652F\u4ED8" + playerNames[owner] + "\u94F6\u4E24" + String.valueOf(amount);
                    break; 
                } 
            break; 
    
        case 4:
            if (keyCode == -5 || keyCode == -6 || keyCode == KEY_NUM5)
            { 
                // Confirming a plain message ends the step and starts the 25-tick delay.
                turnPhase = 7;
                countdown = 5;
                delayTicks = 25;
            } 
            break; 
    
        } 
    }

    /**
     * Routes the current key to the handler for commandType. Cases 4, 1, 2, 6 and 9 run on any
     * key, while 5, 8 and 10 wait for a confirm key.
     */
    private void dispatchAction()
    {
        switch (commandType)
        { 
        case 0:
        case 3:
        default:
            return;
    
        case 1:
            handleCommand();
            return ;
    
        case 2:
            selectTarget();
            return ;
    
        case 4:
            // Acts at once on any key: marks the piece at menuCursor with status 6 and statusTurns 3 and
            // returns through turnPhase 3.
            removeAction();
            players[menuCursor].status = 6;
            players[menuCursor].statusTurns = 3;
            turnPhase = 3;
            hudChoice = 1;
            return ;
    
        case 5:
            if (keyCode == -6 || keyCode == -5 || keyCode == KEY_NUM5)
                confirmAction();
            return;
    
        case 6:
            commitAction();
            return ;
    
        case 7:
            // Dismisses the action list, dropping menuItems, message and actionCodes. Any other
            // key leaves everything unchanged.
            if (keyCode == -6 || keyCode == -5 || keyCode == KEY_NUM5)
            { 
                menuItems = null;
                message = null;
                actionCodes = null;
                turnPhase = 3;
                hudChoice = 1;
                return ;
            } 
            break; 
    
        case 8:
            if (keyCode == -6 || keyCode == -5 || keyCode == KEY_NUM5)
                executeAction();
            return;
    
        case 9:
            chooseDieFace();
            return;
    
        case 10:
            if (keyCode == -6 || keyCode == -5 || keyCode == KEY_NUM5)
                executeComputerAction();
            return;
    
        } 

    }

    /**
     * Applies the action code at actionIndex to the piece chosen by menuCursor or to selectedPlot.
     * Most branches call removeAction and finish with turnPhase = 3 and hudChoice = 1. Codes 12 and 6
     * instead restart movement through planPath and updateTurnAnimation.
     */
    private void executeComputerAction()
    {
        switch (actionCodes[actionIndex])
        { 
        default:
            break; 
    
        case 12:
            removeAction();
    
            cursorCol = players[menuCursor].col;
            cursorRow = players[menuCursor].row;
            // Centres the view on the target piece's tile. Every piece is then repositioned from
            // the new offset, shifted 10 pixels right and 4 pixels down within its tile.
            offsetX = 120 - tileX[players[menuCursor].row][players[menuCursor].col];
            offsetY = 240 - tileY[players[menuCursor].row][players[menuCursor].col];
    
            drawMapTiles();
    
            for (loopIndex = 0; loopIndex < 3; loopIndex++)
            { 
                players[loopIndex].posX = offsetX + tileX[players[loopIndex].row][players[loopIndex].col] + 10;
                players[loopIndex].posY = offsetY + tileY[players[loopIndex].row][players[loopIndex].col] + 4;
            } 

            // Hands the turn to the chosen piece and remembers the previous player in puppeteer.
            // Movement restarts for the new player with countdown 0 and spinRounds 2.
            puppeteer = currentPlayer;
            currentPlayer = menuCursor;
            planPath();
            countdown = 0;
            spinRounds = 2;
            updateTurnAnimation();
            break; 

    
        case 11:
            removeAction();
    
            cellX = board.plotCols[selectedPlot];
            cellY = board.plotRows[selectedPlot];
    
            // Marks the tile as owned by the current player, stored in tileTypes as the player index
            // plus one. tileTypes is redrawn before owners is updated.
            if (currentPlayer == 0)
            { 
                tileTypes[cellY][cellX] = 1;
            }
            else if (currentPlayer == 1)
            { 
                tileTypes[cellY][cellX] = 2;
            }
            else if (currentPlayer == 2) 
                tileTypes[cellY][cellX] = 3; 
    
            drawMapTiles();
            board.owners[selectedPlot] = currentPlayer;
            turnPhase = 3;
            hudChoice = 1;
            break;
    
        case 10:
            removeAction();
    
            // Every piece whose entry is enabled gets status 7 and statusTurns 3.
            for(loopIndex = 0; loopIndex < 3; loopIndex++)
            { 
                if (itemEnabled[loopIndex])
                { 
                    players[loopIndex].status = 7;
                    players[loopIndex].statusTurns = 3;
                } 
            } 
    
            turnPhase = 3;
            hudChoice = 1;
            break;
    
        case 4:
            players[menuCursor].status = 1;
            players[menuCursor].statusTurns = 3;
            turnPhase = 3;
            hudChoice = 1;
            removeAction();
            break;
    
        
    
        case 9:
            removeAction();
            players[menuCursor].status = 6;
            players[menuCursor].statusTurns = 3;
            turnPhase = 3;
            hudChoice = 1;
            break; 
    
        case 6:
            removeAction();
            planPath();
            countdown = 0;
            spinRounds = 2;
            updateTurnAnimation();
            menuItems = null;
            message = null;
            break; 
    
        case 7:
            removeAction();
            // Reverses the target's heading (0 and 1 swap, 2 and 3 swap) and switches its sprite
            // animation to match.
            switch (players[menuCursor].heading)
            { 
            case 0:
                players[menuCursor].heading = 1;
                break; 
            case 1:
                players[menuCursor].heading = 0;
                break; 
            case 2:
                players[menuCursor].heading = 3;
                break; 
            case 3:
                players[menuCursor].heading = 2;
                break; 
            
            } 
            sprites[menuCursor].setAnimation(players[menuCursor].heading);
            turnPhase = 3;
            hudChoice = 1;
            break; 
    
        case 2:
            // Frees the selected tile in all three stores (grid, owner flags and image id) before
            // redrawing.
            cellX = board.plotCols[selectedPlot];
            cellY = board.plotRows[selectedPlot];
            tileTypes[cellY][cellX] = 0;
            board.owners[selectedPlot] = -1;
            board.buildings[selectedPlot] = 0;
            turnPhase = 3;
            hudChoice = 1;
            drawMapTiles();
            removeAction();
            break;
    
        case 8:
            removeAction();
            players[menuCursor].status = 3;
            players[menuCursor].statusTurns = 3;
            // When the current player targets itself, statusTurns ends at 2 and control leaves through
            // turnPhase 7 and hudChoice 0 instead of the usual 3 and 1.
            if (menuCursor == currentPlayer)
            { 
                players[menuCursor].statusTurns--;
                turnPhase = 7;
                hudChoice = 0;
            }
            else
            { 
                turnPhase = 3;
                hudChoice = 1;
            } 
            break; 
    
        case 5:
            // Targeting oneself runs handleTileEvent; targeting another piece only sets that
            // piece's status to 5.
            if (menuCursor == currentPlayer)
                handleTileEvent();
            else
            { 
                players[menuCursor].status = 5;
    
                turnPhase = 3;
                hudChoice = 1;
            } 
            removeAction();
            break; 
    
        case 1:
            // Gives the current player 20 percent of the target's cash and leaves the target 80
            // percent, both by integer division. For example, 1004 yields 200 and 803, so 1 unit
            // is lost to rounding.
            players[currentPlayer].cash += (players[menuCursor].cash * 20) / 100;
            cash = players[currentPlayer].cash;
            players[menuCursor].cash = (players[menuCursor].cash * 80) / 100;
            turnPhase = 3;
            hudChoice = 1;
            removeAction();
            break; 
    
        case 3:
            // Evens out cash across enabled entries. At least one entry must be enabled, or the
            // division by count throws an ArithmeticException. For example, 100, 50 and 31 total
            // 181, so each becomes 60 and 1 is dropped.
            int total = 0;
            byte count = 0;
    
            for (loopIndex = 0; loopIndex < 3; loopIndex++)
            { 
                if (itemEnabled[loopIndex])
                { 
                    total += players[loopIndex].cash;
                    count++;
                } 
            } 
    
            for (loopIndex = 0; loopIndex < 3; loopIndex++)
            { 
                if (itemEnabled[loopIndex])
                    players[loopIndex].cash = total / count;
            } 
    
            // cash is refreshed because the current player's cash may have just changed.
            cash = players[currentPlayer].cash;
    
            turnPhase = 3;
            hudChoice = 1;
            removeAction();
        } 
    }

    /**
     * A confirm key applies the effect of codes 11, 2, 10 and 3 directly and only removes any
     * other code. Right soft (-7) drops the whole action list. Both paths return through turnPhase 3
     * and hudChoice 1.
     */
    private void commitAction()
    {
        if (keyCode == -6 || keyCode == -5 || keyCode == KEY_NUM5)
        { 
            // Coordinates are read only for a valid tile index, but codes 11 and 2 below still
            // index the board with selectedPlot.
            if (selectedPlot >= 0)
            { 
                cellX = board.plotCols[selectedPlot];
                cellY = board.plotRows[selectedPlot];
            } 

            // Claims the tile for the current player. Unlike executeComputerAction, owners is set
            // before the redraw here.
            if (actionCodes[actionIndex] == 11)
            { 
                cellX = board.plotCols[selectedPlot];
                cellY = board.plotRows[selectedPlot];

                if (currentPlayer == 0)
                { 
                    tileTypes[cellY][cellX] = 1;
                }
                else if (currentPlayer == 1)
                { 
                    tileTypes[cellY][cellX] = 2;
                }
                else if (currentPlayer == 2) 
                    tileTypes[cellY][cellX] = 3; 
    
                board.owners[selectedPlot] = currentPlayer;
                drawMapTiles();
            }
            else if (actionCodes[actionIndex] == 2)
            { 
                // Uses the cellX and cellY read above to clear the tile in all three stores.
                tileTypes[cellY][cellX] = 0;
                board.owners[selectedPlot] = -1;
                board.buildings[selectedPlot] = 0;
            }
            else if (actionCodes[actionIndex] == 10)
            { 
                 for (loopIndex = 0; loopIndex < 3; loopIndex++)
                 { 
                     if (itemEnabled[loopIndex])
                     { 
                         players[loopIndex].status = 7;
                         players[loopIndex].statusTurns = 3;
                     } 
                 }
            }
            else if (actionCodes[actionIndex] == 3)
            { 
                // The same averaging as executeComputerAction code 3, with the same requirement that at
                // least one entry is enabled.
                int total = 0;
                byte count = 0;
    
                for (loopIndex = 0; loopIndex < 3; loopIndex++)
                { 
                    if (itemEnabled[loopIndex])
                    { 
                        total += players[loopIndex].cash;
                        count++;
                    } 
                } 
    
                for (loopIndex = 0; loopIndex < 3; loopIndex++)
                { 
                    if (itemEnabled[loopIndex])
                        players[loopIndex].cash = total / count;

                } 
    
                cash = players[currentPlayer].cash;
            }

            // removeAction runs after the effects, which all read actionCodes[actionIndex] first.
            removeAction();
            turnPhase = 3;
            hudChoice = 1;
        }
        else if (keyCode == -7)
        { 
            // Cancelling keeps all board and player state and discards only the pending list and
            // its menu text.
            menuItems = null;
            message = null;
            actionCodes = null;
            turnPhase = 3;
            hudChoice = 1;
        }
    }

    /*
     * Runs the in-turn command menu of a three-player board game on a full-screen canvas.
     * handleCommand reads the shared keyCode to move through the current character's action list. On
     * confirm it fills itemEnabled with the eligible targets and sets commandType: 2 is target choice
     * (selectTarget), 9 is dice choice (chooseDieFace), 6 and 8 are confirmation prompts, and 7 is a notice
     * that the command cannot be used. confirmAction or executeAction then apply the effect and
     * removeAction uses up the command. Most branches re-centre the map on the acting character and
     * set phase 3 with hudChoice 1 so the turn continues.
     */
    /**
     * 执行选择动作
     */
    private void executeAction() {
        if (actionCodes[actionIndex] == 6 || actionCodes[actionIndex] == 12 || actionCodes[actionIndex] == 5 ||
                actionCodes[actionIndex] == 9 || actionCodes[actionIndex] == 1) {
            commandType = 5;
            showEventMessage();
        } else if (actionCodes[actionIndex] == 7) {
            // 取反效果
            switch (players[menuCursor].heading) {
            case 0:
                players[menuCursor].heading = 1;
                break;
            case 1:
                players[menuCursor].heading = 0;
                break;
            case 2:
                players[menuCursor].heading = 3;
                break;
            case 3:
                players[menuCursor].heading = 2;
                break;
            default:
                break;
            }
            // The sprite keeps its own copy of heading, so it has to be resynced after the character
            // changes.
            sprites[menuCursor].setAnimation(players[menuCursor].heading);
            commandType = 5;
            showEventMessage();
        } else if (actionCodes[actionIndex] == 8) {
            players[menuCursor].status = 3;
            players[menuCursor].statusTurns = 3;
            
            commandType = 5;
            showEventMessage();
        } else if (actionCodes[actionIndex] == 4) {
            players[menuCursor].status = 1;
            players[menuCursor].statusTurns = 3;
            
            commandType = 5;
            showEventMessage();
        }
    }

    /**
     * 选择目标
     */
    private void selectTarget() {
        if(keyCode == -2){
            for(byte i2 = (byte)(menuCursor + 1); i2 < 3; i2++){
                if(itemEnabled[i2]){
                    menuCursor = i2;
                    break;
                }
            }
        }else if(keyCode == -1){
            for(byte i2 = (byte)(menuCursor - 1); i2 >= 0; i2--){
                if(itemEnabled[i2]){
                    menuCursor = i2;
                    break;
                }
            }
        }else if(keyCode == -6 || keyCode == -5 || keyCode == KEY_NUM5){
            // 确定
            cursorCol = players[menuCursor].col;
            cursorRow = players[menuCursor].row;
            offsetX = 120 - tileX[players[menuCursor].row][players[menuCursor].col];
            offsetY = 240 - tileY[players[menuCursor].row][players[menuCursor].col];

            drawMapTiles();
            // 更新角色实际位置
            for(loopIndex = 0; loopIndex < 3; loopIndex++){
                players[loopIndex].posX = offsetX + tileX[players[loopIndex].row][players[loopIndex].col] + 10;
                players[loopIndex].posY = offsetY + tileY[players[loopIndex].row][players[loopIndex].col] + 4;
            }

            // The puppet command still needs a dice value, so it goes to the dice state starting
            // at 1. The others go straight to confirmation with a message built from cardNames,
            // which is indexed by command code minus 1.
            if(actionCodes[actionIndex] == 12){
                commandType = 9;
                dieFace = 1;
            }else if(actionCodes[actionIndex] == 5){
                commandType = 8;
                message = "对"+playerNames[menuCursor]+"用"+cardNames[actionCodes[actionIndex]-1];
            }else if(actionCodes[actionIndex] == 7){
                commandType = 8;
                message = "对"+playerNames[menuCursor]+"用"+cardNames[actionCodes[actionIndex]-1];
            }else if(actionCodes[actionIndex] == 9){
                commandType = 8;
                message = "对"+playerNames[menuCursor]+"用"+cardNames[actionCodes[actionIndex]-1];
            }else if(actionCodes[actionIndex] == 8){
                commandType = 8;
                message = "对"+playerNames[menuCursor]+"用"+cardNames[actionCodes[actionIndex]-1];
            }else if(actionCodes[actionIndex] == 1){
                commandType = 8;
                message = "对"+playerNames[menuCursor]+"用"+cardNames[actionCodes[actionIndex]-1];
            }else if(actionCodes[actionIndex] == 4){
                commandType = 8;
                message = "对"+playerNames[menuCursor]+"用"+cardNames[actionCodes[actionIndex]-1];
            }
        }else if(keyCode == -7){
            // 返回指令选择
            menuItems = null;
            commandType = 1;
            actionIndex = 0;
        }
    }

    /**
     * 选择骰子点数
     */
    private void chooseDieFace() {
        if(keyCode == -2){
            spinRounds = 12;
            if(dieFace > 1){
                dieFace--;
            }else{
                dieFace = 6;
            }
        }else if(keyCode == -1){
            spinRounds = 12;
            if(dieFace < 6){
                dieFace++;
            }else{
                dieFace = 1;
            }
        }else if(keyCode == -6 || keyCode == -5 || keyCode == KEY_NUM5){
            // 确定
            // 显示消息以进一步确认是否使用
            message = playerNames[currentPlayer];
            if(actionCodes[actionIndex] == 6){
                message += "使用骰子术";
            }else if(actionCodes[actionIndex] == 12){
                message += ("对"+playerNames[menuCursor]+"使用傀儡术");
            }
            commandType = 8;
        }else if(keyCode == -7){
            // Cancel goes back to the step that came before. Puppet returns to target choice
            // centred on the caster, and the dice skill returns to the top of the command list.
            if(actionCodes[actionIndex] == 12){
                // 返回目标选择
                commandType = 2;
                cursorCol = players[currentPlayer].col;
                cursorRow = players[currentPlayer].row;
                offsetX = 120 - tileX[players[currentPlayer].row][players[currentPlayer].col];
                offsetY = 240 - tileY[players[currentPlayer].row][players[currentPlayer].col];

                drawMapTiles();
                // 更新角色实际位置
                for(loopIndex = 0; loopIndex < 3; loopIndex++){
                    players[loopIndex].posX = offsetX + tileX[players[loopIndex].row][players[loopIndex].col] + 10;
                    players[loopIndex].posY = offsetY + tileY[players[loopIndex].row][players[loopIndex].col] + 4;
                }
            }else if(actionCodes[actionIndex] == 6){
                // 返回指令选择
                commandType = 1;
                actionIndex = 0;
            }
        }
    }

    /**
     * 确认动作
     */
    private void confirmAction() {
        if(actionCodes[actionIndex] == 6){
            // 骰子术
            // 消去指令
            removeAction();
            // planPath is called straight after stepsToWalk is set, so the chosen value becomes the
            // move length.
            stepsToWalk = dieFace;
            planPath();
            countdown = 0;
            spinRounds = 2;
            updateTurnAnimation();
            menuItems = null;
            message = null;
            actionCodes = null;
        }else if(actionCodes[actionIndex] == 12){
            // 傀儡术
            // 消去指令
            removeAction();
            puppeteer = currentPlayer;
            currentPlayer = menuCursor;
            stepsToWalk = dieFace;

            // 进行移动规划并启动动画
            planPath();
            countdown = 0;
            spinRounds = 2;
            // The displayed cash and deposit now follow the character being moved.
            cash = players[currentPlayer].cash;
            deposit = players[currentPlayer].deposit;
            updateTurnAnimation();
            menuItems = null;
            message = null;
            actionCodes = null;
        }else if(actionCodes[actionIndex] == 5){
            // 本人
            if(menuCursor == currentPlayer){
                handleTileEvent();
            }else{	// 非本人
                players[menuCursor].status = 5;
                turnPhase = 3;
                hudChoice = 1;
                cursorCol = players[currentPlayer].col;
                cursorRow = players[currentPlayer].row;
                offsetX = 120 - tileX[players[currentPlayer].row][players[currentPlayer].col];
                offsetY = 240 - tileY[players[currentPlayer].row][players[currentPlayer].col];
                drawMapTiles();
                // 更新角色实际位置
                for(loopIndex = 0; loopIndex < 3; loopIndex++){
                    players[loopIndex].posX = offsetX + tileX[players[loopIndex].row][players[loopIndex].col] + 10;
                    players[loopIndex].posY = offsetY + tileY[players[loopIndex].row][players[loopIndex].col] + 4;
                }
            }
            // 消去指令
            removeAction();
        }else if(actionCodes[actionIndex] == 7){
            turnPhase = 3;
            hudChoice = 1;
            cursorCol = players[currentPlayer].col;
            cursorRow = players[currentPlayer].row;
            offsetX = 120 - tileX[players[currentPlayer].row][players[currentPlayer].col];
            offsetY = 240 - tileY[players[currentPlayer].row][players[currentPlayer].col];
            drawMapTiles();
            // 更新角色实际位置
            for(loopIndex = 0; loopIndex < 3; loopIndex++){
                players[loopIndex].posX = offsetX + tileX[players[loopIndex].row][players[loopIndex].col] + 10;
                players[loopIndex].posY = offsetY + tileY[players[loopIndex].row][players[loopIndex].col] + 4;
            }
            
            // 消去指令
            removeAction();
            // 重置变量
            menuItems = null;
            message = null;
            actionCodes = null;
        }else if(actionCodes[actionIndex] == 9){
            // 消去指令
            removeAction();
            players[menuCursor].status = 6;
            players[menuCursor].statusTurns = 3;
            cursorCol = players[currentPlayer].col;
            cursorRow = players[currentPlayer].row;
            offsetX = 120 - tileX[players[currentPlayer].row][players[currentPlayer].col];
            offsetY = 240 - tileY[players[currentPlayer].row][players[currentPlayer].col];
            drawMapTiles();
            // 更新角色实际位置
            for(loopIndex = 0; loopIndex < 3; loopIndex++){
                players[loopIndex].posX = offsetX + tileX[players[loopIndex].row][players[loopIndex].col] + 10;
                players[loopIndex].posY = offsetY + tileY[players[loopIndex].row][players[loopIndex].col] + 4;
            }
            turnPhase = 3;
            hudChoice = 1;
        }else if(actionCodes[actionIndex] == 8 || actionCodes[actionIndex] == 4){
            // 消去指令
            removeAction();
            cursorCol = players[currentPlayer].col;
            cursorRow = players[currentPlayer].row;
            offsetX = 120 - tileX[players[currentPlayer].row][players[currentPlayer].col];
            offsetY = 240 - tileY[players[currentPlayer].row][players[currentPlayer].col];
            drawMapTiles();
            // 更新角色实际位置
            for(loopIndex = 0; loopIndex < 3; loopIndex++){
                players[loopIndex].posX = offsetX + tileX[players[loopIndex].row][players[loopIndex].col] + 10;
                players[loopIndex].posY = offsetY + tileY[players[loopIndex].row][players[loopIndex].col] + 4;
            }
            // The target may be the caster. If the skill just put the caster into status 1 or 3,
            // phase 7 is taken instead of continuing the turn.
            if(players[currentPlayer].status == 1 || players[currentPlayer].status == 3){
                turnPhase = 7;
            }else{
                turnPhase = 3;
                hudChoice = 1;
            }
            // 重置变量
            menuItems = null;
            message = null;
            actionCodes = null;
        }else if(actionCodes[actionIndex] == 1){
            // 夺取目标两成财力
            players[currentPlayer].cash += (players[menuCursor].cash * 20 / 100);
            cash = players[currentPlayer].cash;
            players[menuCursor].cash = players[menuCursor].cash * 80 / 100;
            // 消去指令
            removeAction();
            cursorCol = players[currentPlayer].col;
            cursorRow = players[currentPlayer].row;
            offsetX = 120 - tileX[players[currentPlayer].row][players[currentPlayer].col];
            offsetY = 240 - tileY[players[currentPlayer].row][players[currentPlayer].col];
            drawMapTiles();
            // 更新角色实际位置
            for(loopIndex = 0; loopIndex < 3; loopIndex++){
                players[loopIndex].posX = offsetX + tileX[players[loopIndex].row][players[loopIndex].col] + 10;
                players[loopIndex].posY = offsetY + tileY[players[loopIndex].row][players[loopIndex].col] + 4;
            }
            turnPhase = 3;
            hudChoice = 1;
            // 重置变量
            menuItems = null;
            message = null;
            actionCodes = null;
        }
    }

    /**
     * 处理命令
     */
    private void handleCommand() {
        if(keyCode == -3){
            if(actionIndex > 0){
                actionIndex--;
            }
        }else if(keyCode == -4){
            if(actionIndex < actionCodes.length-1){
                actionIndex++;
            }
        }else if(keyCode == -6 || keyCode == -5 || keyCode == KEY_NUM5){
            // 执行选择
            // 设置可选对象
            menuCursor = currentPlayer;
            menuItems = new String[]{"孙权", "刘备", "曹操"};
            itemEnabled = new boolean[]{true, true, true};
            switch(actionCodes[actionIndex]){
            case 1:
                for(loopIndex = 0; loopIndex < 3; loopIndex++){
                    // Excludes the caster and anyone whose status is 1 to 4. The first eligible
                    // character becomes the initial target, and if there is none the "no target"
                    // notice stays in state 7.
                    if(loopIndex == currentPlayer || players[loopIndex].status == 4 || players[loopIndex].status == 1 || players[loopIndex].status == 2 || players[loopIndex].status == 3){
                        itemEnabled[loopIndex] = false;
                    }
                }
                // 进入目标选择状态
                message = "没有使用的对象";
                commandType = 7;
                for(loopIndex = 0; loopIndex < 3; loopIndex++){
                    if(itemEnabled[loopIndex]){
                        commandType = 2;
                        menuCursor = loopIndex;
                        break;
                    }
                }
                break;
            case 2:
                // 天崩地裂术
                owner = -2;
                // Usable only on a tile that has an owner. An empty tile (owner -1) and the
                // no-tile case (-2) both give the notice.
                if(selectedPlot != -1){
                    owner = board.owners[selectedPlot];
                }
                if(owner != -2 && owner != -1){
                    message = "是否使用天崩地裂术";
                    commandType = 6;
                    break;
                }
                message = "不能使用天崩地裂术";
                commandType = 7;
                break;
            case 3:
                // 均富令
                itemEnabled[currentPlayer] = false;
                for(loopIndex = 0; loopIndex < 3; loopIndex++){
                    if(loopIndex == currentPlayer || players[loopIndex].status == 4 || players[loopIndex].status == 1 || players[loopIndex].status == 2 || players[loopIndex].status == 3){
                        itemEnabled[loopIndex] = false;
                    }
                }
                message = "没有使用的对象";
                commandType = 7;
                for(loopIndex = 0; loopIndex < 3; loopIndex++){
                    if(itemEnabled[loopIndex]){
                        message = "是否使用均富令";
                        itemEnabled[currentPlayer] = true;
                        commandType = 6;
                        break;
                    }
                }
                break;
            case 4:
                commandType = 2;
                for(loopIndex = 0; loopIndex < 3; loopIndex++){
                    // These commands may target the caster too, so only status 1 to 4 is excluded.
                    if(players[loopIndex].status == 4 || players[loopIndex].status == 1 || players[loopIndex].status == 3 || players[loopIndex].status == 2){
                        itemEnabled[loopIndex] = false;
                    }
                }
                menuCursor = currentPlayer;
                break;
            case 5:
                commandType = 2;
                for(loopIndex = 0; loopIndex < 3; loopIndex++){
                    if(players[loopIndex].status == 4 || players[loopIndex].status == 1 || players[loopIndex].status == 3 || players[loopIndex].status == 2){
                        itemEnabled[loopIndex] = false;
                    }
                }
                menuCursor = currentPlayer;
                break;
            case 6:
                // 骰子术
                commandType = 9;
                dieFace = 1;
                menuItems = null;
                itemEnabled = null;
                break;
            case 7:
                commandType = 2;
                for(loopIndex = 0; loopIndex < 3; loopIndex++){
                    if(players[loopIndex].status == 4 || players[loopIndex].status == 1 || players[loopIndex].status == 3 || players[loopIndex].status == 2){
                        itemEnabled[loopIndex] = false;
                    }
                }
                menuCursor = currentPlayer;
                break;
            case 8:
                commandType = 2;
                for(loopIndex = 0; loopIndex < 3; loopIndex++){
                    if(players[loopIndex].status == 4 || players[loopIndex].status == 1 || players[loopIndex].status == 3 || players[loopIndex].status == 2){
                        itemEnabled[loopIndex] = false;
                    }
                }
                menuCursor = currentPlayer;
                break;
            case 9:
                commandType = 2;
                for(loopIndex = 0; loopIndex < 3; loopIndex++){
                    if(players[loopIndex].status == 4 || players[loopIndex].status == 1 || players[loopIndex].status == 3 || players[loopIndex].status == 2){
                        itemEnabled[loopIndex] = false;
                    }
                }
                menuCursor = currentPlayer;
                break;
            case 10:
                // 昏睡咒
                for(loopIndex = 0; loopIndex < 3; loopIndex++){
                    if(loopIndex == currentPlayer || players[loopIndex].status == 4 || players[loopIndex].status == 1 || players[loopIndex].status == 2 || players[loopIndex].status == 3){
                        itemEnabled[loopIndex] = false;
                    }
                }
                message = "没有使用的对象";
                commandType = 7;
                for(loopIndex = 0; loopIndex < 3; loopIndex++){
                    if(itemEnabled[loopIndex]){
                        message = "是否使用昏睡咒";
                        commandType = 6;
                        break;
                    }
                }
                break;
            case 11:
                // 征地令
                owner = -2;
                if(selectedPlot != -1){
                    owner = board.owners[selectedPlot];
                }
                // Like case 2, but it also refuses land that the caster already owns.
                if(owner != -2 && owner != currentPlayer && owner != -1){
                    message = "是否使用征地令";
                    commandType = 6;
                    break;
                }
                message = "不能使用征地令";
                commandType = 7;
                break;
            case 12:
                // 傀儡术
                for(loopIndex = 0; loopIndex < 3; loopIndex++){
                    if(loopIndex == currentPlayer || players[loopIndex].status == 4 || players[loopIndex].status == 1 || players[loopIndex].status == 2 || players[loopIndex].status == 3){
                        itemEnabled[loopIndex] = false;
                    }
                }
                // 进入目标选择状态
                message = "没有使用的对象";
                commandType = 7;
                for(loopIndex = 0; loopIndex < 3; loopIndex++){
                    if(itemEnabled[loopIndex]){
                        commandType = 2;
                        menuCursor = loopIndex;
                        break;
                    }
                }
                break;
            default:
                break;
            }
            
        }else if(keyCode == -7){
            // 取消指令选择
            menuItems = null;
            message = null;
            actionCodes = null;
            turnPhase = 3;
            hudChoice = 1;
        }
    }

    /**
     * 从当前角色的指令中移除已使用的指令
     */
    private void removeAction() {
        for(loopIndex = 0; loopIndex < 5; loopIndex++){
            if(players[currentPlayer].cards[loopIndex] == actionCodes[actionIndex]){
                players[currentPlayer].cards[loopIndex] = 0;
                break;
            }
        }
    }

    /**
     * 清除当前角色占有的地块
     */
    private void clearOwnedPlots() {
        for(loopIndex = 0; loopIndex < board.plotCols.length; loopIndex++){
            if(board.owners[loopIndex] == currentPlayer){
                board.buildings[loopIndex] = 0;
                board.owners[loopIndex] = -1;
                tileTypes[board.plotRows[loopIndex]][board.plotCols[loopIndex]] = 0;
            }
        }
        drawMapTiles();
    }

    /*
     * Runs the game's full-screen canvas: keyPressed records the key in the static keyCode only while
     * shown is true, keyReleased clears it, and the state handlers read it and reset it to 0.
     * updateState chooses its behaviour by turnPhase and covers the in-game menus: action selection, the
     * system menu, track choice, the bank deposit and withdraw steps, and the end-of-game and ranking
     * screens. updatePosition scrolls the map offsets, and drawIntro advances the startup splash, the
     * sound prompt and the title animation by one step per call. Most state is held in static or
     * instance fields shared by these methods, and phase and turnPhase decide which code path a key press
     * takes.
     */
    private void updateState() {
        switch (turnPhase) {
        case 3:
            // Keys count here only when currentPlayer equals localPlayer.
            if (currentPlayer == localPlayer) {
                switch (keyCode) {
                case -6:
                // -6, -5 and KEY_NUM5 (the '5' key) all confirm throughout. Any choice from 1 to 4 only
                // raises actionPending.
                case -5:
                case KEY_NUM5:
                    switch (hudChoice) {
                    case 1:
                        actionPending = true;
                        break;
                    case 2:
                        actionPending = true;
                        break;
                    case 3:
                        actionPending = true;
                        break;
                    case 4:
                        actionPending = true;
                        break;
                    default:
                        break;
                    }
                    break;
                // Right (-4) walks the choices through the cycle 1, 2, 4, 3 and back to 1. Left
                // (-3) walks the same cycle backwards, so from 1 it goes to 3.
                case -4:
                    switch (hudChoice) {
                    case 1:
                        hudChoice = 2;
                        break;
                    case 2:
                        hudChoice = 4;
                        break;
                    case 3:
                        hudChoice = 1;
                        break;
                    case 4:
                        hudChoice = 3;
                        break;
                    default:
                        break;
                    }
                    break;
                case -3:
                    switch (hudChoice) {
                    case 1:
                        hudChoice = 3;
                        break;
                    case 2:
                        hudChoice = 1;
                        break;
                    case 3:
                        hudChoice = 4;
                        break;
                    case 4:
                        hudChoice = 2;
                        break;
                    default:
                        break;
                    }
                    break;
                // '#' moves to phase 5 and saves the map offsets so that updatePosition can
                // restore them later.
                case KEY_POUND:
                    phase = 5;
                    hudChoice = 0;
                    drawToBuffer = true;
                    savedOffsetX = offsetX;
                    savedOffsetY = offsetY;
                    break;
                // '*' turns music off, or starts track gameTrack if music is off.
                case KEY_STAR:
                    if (musicOn) {
                        stopMusic();
                        musicOn = false;
                    } else {
                        playMusic(true, gameTrack);
                        musicOn = true;
                    }
                    break;
                default:
                    break;
                }
            }
            break;
        case 8:
            handleMenuKey();
            break;
        case 9:
            dispatchAction();
            break;
        case 10:
            switch (keyCode) {
            case -6:
            case -5:
            case KEY_NUM5:
                // menuCursor 0 resumes play, 2 saves and goes back to the title, and 1 shows text
                // pages.
                if (menuCursor == 0) {
                    turnPhase = 3;
                    hudChoice = 1;
                } else if (menuCursor == 2) {
                    // The notice is drawn before saveGame, so it is already in the graphics buffer
                    // during the save.
                    graphics.setColor(0);
                    graphics.fillRect(20, 60, 130, 40);
                    graphics.setColor(0xffffff);
                    graphics.drawString("正在保存游戏", 40, 75, 0);
                    saveGame();
                    // This return-to-title sequence is repeated in phases 15 and 16: free
                    // resources, reload the menu and title images, and restart track 0 if sound is
                    // on.
                    phase = 2;
                    cursorPos = 1;
                    clearResources();
                    menuImage = loadImage("/imamenu.png");
                    pageOpen = false;
                    cursorPos = 0;
                    menuScreen = 1;
                    setupMenu(menuScreen);
                    backgroundImage = loadImage("/title.png");
                    if (musicOn) {
                        stopMusic();
                        playMusic(true, 0);
                    }
                } else if (menuCursor == 1) {
                    // The first confirm opens the text of getCurrentPage wrapped to 236 pixels.
                    // Each later confirm calls nextPage before wrapping again.
                    if (pageOpen) {
                        barHeight = 1;
                        nextPage();
                        pageLines = wrapText(getCurrentPage(), 236, smallFont);
                    } else {
                        barHeight = 1;
                        pageOpen = true;
                        pageLines = wrapText(getCurrentPage(), 236, smallFont);
                    }
                }
                break;
            case -7:
                // While text is open, the right soft key only closes it. Otherwise it returns to
                // action selection.
                if (menuCursor == 1) {
                    if (pageOpen) {
                        pageOpen = false;
                        break;
                    }
                    turnPhase = 3;
                    hudChoice = 1;
                } else {
                    turnPhase = 3;
                    hudChoice = 1;
                }
                break;
            case -1:
                // Cursor moves are blocked while text is open and stay within 0 to 2.
                if (!pageOpen && menuCursor > 0)
                    menuCursor--;
                break;
            case -2:
                if (!pageOpen && menuCursor < 2)
                    menuCursor++;
                break;
            }
            break;
        case 11:
            switch (keyCode) {
            case -6:
            case -5:
            case KEY_NUM5:
                // Track numbers start at 1: cursor positions 0 to 2 give gameTrack 1 to 3, and
                // track 0 is the title music.
                gameTrack = (byte) (menuCursor + 1);
                if (musicOn) {
                    stopMusic();
                    playMusic(true, gameTrack);
                }
                turnPhase = 3;
                hudChoice = 1;
                break;
                

            case -7:
                turnPhase = 3;
                hudChoice = 1;
                break;
            case -1:
                if (menuCursor > 0) menuCursor--;
                break;
            case -2:
                if (menuCursor < 2) menuCursor++;
                break;
            }
            break;
        case 12:
            if (keyCode == -6 || keyCode == -5 || keyCode == KEY_NUM5) {
                countdown = 10;
                turnPhase = 7;
            }
            break;
        case 13:
            if (keyCode == -6 || keyCode == -5 || keyCode == KEY_NUM5) {
                // When bankruptPlayer equals localPlayer, the SMS screen opens and the current
                // phase is kept in lastState.
                if (bankruptPlayer == localPlayer) {
                    smsSender.open("/1.sms", 3);
                    lastState = phase;
                    phase = 7;
                    break;
                }
                clearOwnedPlots(); // 胜负报告.
                turnPhase = 15;
                // The end menu starts with its first entry disabled, so the cursor begins on entry
                // 1.
                itemEnabled = new boolean[] { false, true, true };
                menuItems = new String[] { "游戏胜利", "富翁排行", "返回界面" };

                menuCursor = 1;
                loopIndex = 0;
                // If any player other than localPlayer still has a status other than 4, turnPhase goes
                // back to 7 with countdown -1 and play continues.
                while (loopIndex < 3) {
                    if (players[loopIndex].status != 4
                            && loopIndex != localPlayer) {
                        countdown = -1;
                        turnPhase = 7;
                        // 还有其他人在.
                    }
                    loopIndex++;
                }
                // Only when no such player remains does turnPhase stay at 15. The ranking entry is
                // then recorded for localPlayer.
                if (turnPhase == 15) {
                    // 游戏结束, 记录排行.
                    currentPlayer = localPlayer;
                    addRankEntry();
                }
            }
            break;
        case 14:
            // In step 1, up selects menuCursor 1 (deposit) and down selects 2 (withdraw).
            if (depositPhase == 1) {
                // 选择存入或取出
                if (keyCode == -6 || keyCode == -5 || keyCode == KEY_NUM5) {
                    depositPhase = 2;
                    digitIndex = 0;
                    // Confirm starts editing at digit 0, after the amount has been split into
                    // amountDigits.
                    splitAmountDigits();
                } else if (keyCode == -7) {
                    turnPhase = 1;
                } else if (keyCode == -2) {
                    menuCursor = 2;
                } else if (keyCode == -1) {
                    menuCursor = 1;
                }
            } else if (depositPhase == 2) {
                if (keyCode == -6 || keyCode == -5 || keyCode == KEY_NUM5) {
                    depositPhase = 3;
                    message = playerNames[currentPlayer];
                    if (menuCursor == 1) {
                        message += "存入了银两";
                    } else {
                        message += "取出了银两";
                    }
                    // Example: depositing 300 with cash 1000 and deposit 50 leaves cash at
                    // 700 and deposit at 350. Both values are written back to the piece's cash and
                    // deposit.
                    int amount = joinAmountDigits(amountDigits[digitIndex]);
                    message += String.valueOf(amount);
                    menuItems = null;
                    if (menuCursor == 1) {
                        
                        deposit += amount;
                        cash -= amount;
                    } else {
                    
                        deposit -= amount;
                        cash += amount;
                    }
                    players[currentPlayer].deposit = deposit;
                    players[currentPlayer].cash = cash;
                } else if (keyCode == -7) {
                    // Back returns to step 1, with the cursor on 0 if item 0 is enabled and on 1
                    // otherwise.
                    depositPhase = 1;
                    if (itemEnabled[0]) {
                        menuCursor = 0;
                    } else {
                        menuCursor = 1;
                    }
                } else if (keyCode == -2) {
                    // Down lowers the selected digit and wraps 0 to 9. The change is kept only if
                    // joinAmountDigits for the new digit gives no more than cash when depositing,
                    // or deposit when withdrawing, so a wrap to 9 is often refused.
                    int d = amountDigits[digitIndex];
                    d--;
                    if (d < 0)
                        d = 9;
                    int n = joinAmountDigits((byte) d);
                    if (menuCursor == 1) {
                        if (n <= cash)
                            amountDigits[digitIndex] = (byte) d;
                    } else {
                        if (n <= deposit)
                            amountDigits[digitIndex] = (byte) d;
                    }
                } else if (keyCode == -1) {
                    // Up raises the digit and wraps 9 to 0, using the same limit check.
                    int d = amountDigits[digitIndex];
                    d++;
                    if (d >= 10)
                        d = 0;
                    int n = joinAmountDigits((byte) d);
                    if (menuCursor == 1) {
                        if (n <= cash)
                            amountDigits[digitIndex] = (byte) d;
                    } else {
                        if (n <= deposit)
                            amountDigits[digitIndex] = (byte) d;
                    }								
                } else if (keyCode == -3) {
                    // Left moves digitIndex up to at most 5 and right moves it down to at least 0,
                    // which covers six digit positions.
                    if (digitIndex < 5)
                        digitIndex++;
                } else if (keyCode == -4) {
                    if (digitIndex > 0)
                        digitIndex--;
                }
            } else if (depositPhase == 3) {
                if (keyCode == -6 || keyCode == -5 || keyCode == KEY_NUM5) {
                    turnPhase = 1;
                }
            }
            break;
        case 15:// 排行与胜利
            // Down searches for the next enabled item. If none is found, the cursor stays;
            // likewise, with {false, true, true} and the cursor on 1, up finds item 0 disabled and
            // stays on 1.
            if (keyCode == -2) {
                byte index = (byte) (menuCursor + 1);
                while (index < 3) {
                    if (itemEnabled[index]) {
                        menuCursor = index;
                        break;
                    }
                    index++;
                }
            } else if (keyCode == -1) {
                byte index = (byte) (menuCursor - 1);
                while (index >= 0) {
                    if (itemEnabled[index]) {
                        menuCursor = index;
                        break;
                    }
                    index--;
                }
            } else if (keyCode == -6 || keyCode == -5 || keyCode == KEY_NUM5) {
                phase = 2;
                cursorPos = 1;
                clearResources();
                menuImage = loadImage("/imamenu.png");
                pageOpen = false;
                cursorPos = 0;
                menuScreen = 2;
                setupMenu(menuScreen);
                backgroundImage = loadImage("/title.png");
                if (musicOn) {
                    stopMusic();
                    playMusic(true, 0);
                }
                // Choosing the ranking entry opens the title directly on the ranking. cursorPos
                // becomes 2 or 1 depending on hasSaveData, and loadRanking fills rankTable.
                if (menuCursor == 1) {
                    if (hasSaveData()) {
                        cursorPos = 2;
                    } else {
                        cursorPos = 1;
                    }
                    pageOpen = true;
                    rankTable = loadRanking();
                    barHeight = 1;
                    rankCursor = 0;

                }
            } else if (keyCode == -7) {
                phase = 2;
                cursorPos = 1;
                clearResources();
                menuImage = loadImage("/imamenu.png");
                pageOpen = false;
                cursorPos = 0;
                menuScreen = 2;
                setupMenu(menuScreen);
                backgroundImage = loadImage("/title.png");
                if (musicOn) {
                    stopMusic();
                    playMusic(true, 0);
                }
            }
            break;
        case 16:// 排行
            // Phase 16 handles keys exactly as phase 15 does.
            if (keyCode == -2) {
                byte index = (byte) (menuCursor + 1);
                while (index < 3) {
                    if (itemEnabled[index]) {
                        menuCursor = index;
                        break;
                    }
                    index++;
                }
            } else if (keyCode == -1) {
                byte index = (byte) (menuCursor - 1);
                while (index >= 0) {
                    if (itemEnabled[index]) {
                        menuCursor = index;
                        break;
                    }
                    index--;
                }
            } else if (keyCode == -6 || keyCode == -5 || keyCode == KEY_NUM5) {
                phase = 2;
                cursorPos = 1;
                clearResources();
                menuImage = loadImage("/imamenu.png");
                pageOpen = false;
                cursorPos = 0;
                menuScreen = 2;
                setupMenu(menuScreen);
                backgroundImage = loadImage("/title.png");
                if (musicOn) {
                    stopMusic();
                    playMusic(true, 0);
                }

                if (menuCursor == 1) {
                    if (hasSaveData()) {
                        cursorPos = 2;
                    } else {
                        cursorPos = 1;
                    }
                    pageOpen = true;
                    rankTable = loadRanking();
                    barHeight = 1;
                    rankCursor = 0;

                }
            } else if (keyCode == -7) {
                phase = 2;
                cursorPos = 1;
                clearResources();
                menuImage = loadImage("/imamenu.png");
                pageOpen = false;
                cursorPos = 0;
                menuScreen = 2;
                setupMenu(menuScreen);
                backgroundImage = loadImage("/title.png");
                if (musicOn) {
                    stopMusic();
                    playMusic(true, 0);
                }
            }
            break;
        case 17:
            if (keyCode == -6 || keyCode == -5 || keyCode == KEY_NUM5) {
                turnPhase = 3;
                hudChoice = 1;
            }
            break;
        }
        // Clearing the key here keeps a held key from acting again if updateState runs before
        // release.
        keyCode = 0;
    }

    /**
     * Scrolls the map in diagonal steps of 20 by 10 pixels. The right soft key restores the saved
     * offsets, redraws the tiles and returns to action selection in phase 3.
     */
    private void updatePosition() {
        switch (keyCode) {
        case -7:
            offsetX = savedOffsetX;
            offsetY = savedOffsetY;
            drawMapTiles();
            hudChoice = 1;
            phase = 3;
            break;
        case -1:
            dx = -20;
            dy = 10;
            scrollDir = 1;
            break;
        case -2:
            dx = 20;
            dy = -10;
            scrollDir = 2;
            break;
        case -3:
            dx = 20;
            dy = 10;
            scrollDir = 3;
            break;
        case -4:
            dx = -20;
            dy = -10;
            scrollDir = 4;
            break;
        }
        // drawMapView zeroes dx and dy before each call, so the offsets move one step per frame
        // only while a direction key is down.
        offsetX += dx;
        offsetY += dy;
    }

    public final void keyReleased(int key) {
        keyCode = 0;
    }

    public final void keyPressed(int key) {
        if (shown) {
            keyCode = key;
            repainting = true;
            switch (phase) {
            case 0:
                break;
            case 3:
                // Cheat progress is tracked only in phase 3 with turnPhase 3. Any other sub-state
                // resets it.
                if (turnPhase == 3) {
                    // 按键序列秘籍
                    switch (keyCode) {
                    // Trace: keys 1, 9, 8, 3 reach step 4, and then '0' reaches 5, after which one
                    // digit d from 1 to 4 or 6 to 9 gives 5+d. From 4, '1' jumps to 18 and '2' to
                    // 19. From 19, '0' gives 20, and then 1, 2 or 3 give 21 to 23.
                    case '0':
                        if (cheatStep == 4) {
                            cheatStep = 5;
                            break;
                        }
                        if (cheatStep == 19) {
                            cheatStep = 20;
                            break;
                        }
                        if (cheatStep == 18) {
                            cheatStep = 15;
                            break;
                        }
                        cheatStep = 0;
                        break;
                    case '1':
                        // '1' restarts the sequence at step 1 from any step below 4. In states the
                        // chain does not list, it leaves cheatStep unchanged.
                        if (cheatStep < 4) {
                            cheatStep = 1;
                            break;
                        } else if (cheatStep == 4) {
                            cheatStep = 18;
                            break;
                        } else if (cheatStep == 5) {
                            cheatStep = 6;
                            break;
                        } else if (cheatStep == 18) {
                            cheatStep = 16;
                            break;
                        } else if (cheatStep == 20) {
                            cheatStep = 21;
                            break;
                        }
                        break;
                    case '2':
                        if (cheatStep == 5) {
                            cheatStep = 7;
                            break;
                        } else if (cheatStep == 18) {
                            cheatStep = 17;
                            break;
                        } else if (cheatStep == 4) {
                            cheatStep = 19;
                            break;
                        } else if (cheatStep == 20) {
                            cheatStep = 22;
                            break;
                        }
                        cheatStep = 0;
                        break;
                    case '3':
                        if (cheatStep == 3) {
                            cheatStep = 4;
                            break;
                        } else if (cheatStep == 5) {
                            cheatStep = 8;
                            break;
                        } else if (cheatStep == 18) {
                            cheatStep = 18;
                            break;
                        } else if (cheatStep == 20) {
                            cheatStep = 23;
                            break;
                        }
                        cheatStep = 0;
                        break;
                    case '4':
                        if (cheatStep == 5) {
                            cheatStep += 4;
                            break;
                        } else if (cheatStep == 18) {
                            cheatStep = 19;
                            break;
                        }
                        cheatStep = 0;
                        break;
                    case '6':
                        if (cheatStep == 5) {
                            cheatStep += 6;
                            break;
                        }
                        cheatStep = 0;
                        break;
                    case '7':
                        if (cheatStep == 5) {
                            cheatStep += 7;
                            break;
                        }
                        cheatStep = 0;
                        break;
                    case '8':
                        if (cheatStep == 2) {
                            cheatStep = 3;
                            break;
                        } else if (cheatStep == 5) {
                            cheatStep += 8;
                            break;
                        }
                        cheatStep = 0;
                        break;
                    case '9':
                        if (cheatStep == 1) {
                            cheatStep = 2;
                            break;
                        } else if (cheatStep == 5) {
                            cheatStep += 9;
                            break;
                        }
                        cheatStep = 0;
                        break;
                    }
                    // applyCheat runs after every key in this state to apply a finished sequence.
                    applyCheat();
                } else {
                    cheatStep = 0;
                }
                break;
            }
        }
    }

    /**
     * Acts on cheatStep minus 5. States 6 to 9 and 11 to 14 add an item equal to the last digit,
     * states 15 to 17 add 10 to 12, and state 18 adds 5. States 21 to 23 zero deposit and cash of
     * player 0, 1 or 2, and also cash and deposit if that player is current.
     */
    private void applyCheat() {
        boolean grantCard = false;
        int card = 0;
        switch (cheatStep - 5) {
        case 1:
            grantCard = true;
            card = 1;
            break;
        case 2:
            grantCard = true;
            card = 2;
            break;
        case 3:
            grantCard = true;
            card = 3;
            break;
        case 4:
            grantCard = true;
            card = 4;
            break;
        case 6:
            grantCard = true;
            card = 6;
            break;
        case 7:
            grantCard = true;
            card = 7;
            break;
        case 8:
            grantCard = true;
            card = 8;
            break;
        case 9:
            grantCard = true;
            card = 9;
            break;
        case 10:
            grantCard = true;
            card = 10;
            break;
        case 11:
            grantCard = true;
            card = 11;
            break;
        case 12:
            grantCard = true;
            card = 12;
            break;
        case 13:
            grantCard = true;
            card = 5;
            break;
        case 16:
            players[0].deposit = 0;
            players[0].cash = 0;
            if (currentPlayer == 0) {
                cash = 0;
                deposit = 0;
            }
            break;
        case 17:
            players[1].deposit = 0;
            players[1].cash = 0;
            if (currentPlayer == 1) {
                cash = 0;
                deposit = 0;
            }
            break;
        case 18:
            players[2].deposit = 0;
            players[2].cash = 0;
            if (currentPlayer == 2) {
                cash = 0;
                deposit = 0;
            }
            break;
        }
        // The value goes into the first zero slot among the current player's five cards. If all
        // five are nonzero, nothing is added.
        if (grantCard) {
            loopIndex = 0;
            while (loopIndex < 5) {
                if (players[currentPlayer].cards[loopIndex] == 0) {
                    players[currentPlayer].cards[loopIndex] = (byte) card;
                    break;
                }
                loopIndex++;
            }
        }
        // Every state above 5 resets to 0 except 18, 19 and 20, which later keys continue from. So
        // 18 grants item 5 and stays, and '3' then keeps it at 18 and grants it again.
        if (cheatStep > 5) {
            if (cheatStep == 5 || cheatStep == 18 || cheatStep == 19
                    || cheatStep == 20) {
            } else {
                cheatStep = 0;
            }
        }
    }

    /**
     * Runs one step per call, driven by introStep. Steps 0 to 2 show the splash, 3 waits for the
     * sound answer, 4 animates the title, and 5 hands over to the title menu.
     */
    private void drawIntro() {
        if (introStep == 0) {
            backgroundImage = null;
            backgroundImage = loadImage("/MoInternet.png");
            // The image is centred on (120, 160) of the 240 by 320 screen.
            graphics.drawImage(backgroundImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            introStep = 1;
        } else if (introStep == 1) {
            try {
                // Each sleep blocks the calling thread for 1.2 seconds.
                Thread.sleep(1200);
            } catch (InterruptedException ex) {
            }
            graphics.drawImage(backgroundImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            introStep = 2;
        } else if (introStep == 2) {
            try {
                Thread.sleep(1200);
            } catch (InterruptedException ex) {
            }
            backgroundImage = null;
            backgroundImage = loadImage("/title.png");
            try {
                Thread.sleep(1200);
            } catch (InterruptedException ex) {
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(0xffffff);
            graphics.setFont(smallFont);
            String sound = "是否打开声音";
            // Centres the prompt horizontally; a text width of 96 gives drawX 72.
            drawX = (240 - smallFont.stringWidth(sound)) >> 1;
            graphics.drawString(sound, drawX, 160, 0);
            graphics.drawImage(okImage, 0, 320, Graphics.BOTTOM|Graphics.LEFT);
            graphics.drawImage(cancelImage, 240, 320, Graphics.BOTTOM|Graphics.RIGHT);
            introStep = 3;
            askingSound = true;
            loopIndex = 0;
        } else if (introStep == 3) {
            // Counts calls, and after 61 of them (loopIndex above 60) the prompt ends on its own
            // with sound on.
            loopIndex = (byte) (loopIndex + 1);
            if (loopIndex > 60) {// 延时
                askingSound = false;
                musicOn = true;
            }
            switch (keyCode) {
            case -6: // 左软键: 打开声音
                musicOn = true;
                askingSound = false;
                break;
            case -7: // 右软键: 关闭声音
                musicOn = false;
                askingSound = false;
                break;
            }
            keyCode = 0;
            // Once the prompt is answered, title track 0 starts if sound is on, the title is drawn
            // and the animation step is reset.
            if (!askingSound) {
                if (musicOn) {
                    playMusic(true, 0);
                }
                graphics.drawImage(backgroundImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                introStep = 4;
                loopIndex = 0;
            }
        } else if (introStep == 4) {
            // 动画起来
            drawX = 3;
            drawY = 268;
            drawX += 26 * loopIndex;
            drawY -= 26 * loopIndex;
            graphics.drawImage(backgroundImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            // Steps 5 to 9 draw three 76 by 26 clipped slices of menuImage that slide toward x 77.
            // Steps 0 to 4 redraw only the title image.
            switch (loopIndex) {
            case 5:
                graphics.setClip(20, 180, 76, 26);
                graphics.drawImage(menuImage, 20, 180,
                        Graphics.TOP | Graphics.LEFT);
                graphics.setClip(80 + 40, 180 + 26, 76, 26);
                graphics.drawImage(menuImage, 80 + 40, 180, Graphics.TOP
                        | Graphics.LEFT);
                graphics.setClip(8, 230, 76, 26);
                graphics.drawImage(menuImage, 8, 230 - 76,
                        Graphics.TOP | Graphics.LEFT);
                break;
            case 6:
                graphics.setClip(80 - 24, 180, 76, 26);
                graphics.drawImage(menuImage, 80 - 24, 180, Graphics.TOP
                        | Graphics.LEFT);
                graphics.setClip(80 - 9, 180 + 26, 76, 26);
                graphics.drawImage(menuImage, 80 - 9, 180, Graphics.TOP
                        | Graphics.LEFT);
                graphics.setClip(50, 230, 76, 26);
                graphics.drawImage(menuImage, 50, 154, Graphics.TOP
                        | Graphics.LEFT);
                break;
            case 7:
                graphics.setClip(80 - 16, 180, 76, 26);
                graphics.drawImage(menuImage, 80 - 16, 180, Graphics.TOP
                        | Graphics.LEFT);
                graphics.setClip(80 - 22, 180 + 26, 76, 26);
                graphics.drawImage(menuImage, 80 - 22, 180, Graphics.TOP
                        | Graphics.LEFT);
                graphics.setClip(63, 230, 76, 26);
                graphics.drawImage(menuImage, 63, 154, Graphics.TOP
                        | Graphics.LEFT);
                break;
            case 8:
            case 9:
                graphics.setClip(80 - 3, 180, 76, 26);
                graphics.drawImage(menuImage, 80 - 3, 180, Graphics.TOP
                        | Graphics.LEFT);
                graphics.setClip(80 - 3, 180 + 26, 76, 26);
                graphics.drawImage(menuImage, 80 - 3, 180, Graphics.TOP
                        | Graphics.LEFT);
                graphics.setClip(80 - 3, 230, 76, 26);
                graphics.drawImage(menuImage, 80 - 6, 154, Graphics.TOP
                        | Graphics.LEFT);
                break;
            }
            loopIndex = (byte) (loopIndex + 1);
            // After ten animation steps (loopIndex 0 to 9), the next call finishes the intro.
            if (loopIndex >= 10) {
                introStep = 5;
            }
        } else if (introStep == 5) {
            // The last step sets the title menu's action codes to 0, 1 and 2 and switches to phase
            // 2 with the cursor on the first item.
            actionCodes = new byte[3];
            actionCodes[0] = 0;
            actionCodes[1] = 1;
            actionCodes[2] = 2;
            phase = 2;
            pageOpen = false;
            cursorPos = 0;
        }
    }

    /*
     * Draws the menu and selection screens on a 240x320 canvas, and loads a map into grids that it
     * lays out in isometric screen positions. loadMap either restores from a save or reads a map
     * resource. It then fills tile and height grids and per-cell records, places three players on
     * fixed start cells, sorts their indices by screen height, loads the images, and prerenders the
     * visible terrain into backImage. The static fields graphics, backGraphics, choice, offsetX and
     * offsetY are shared with other code. The loop counters and drawX/drawY are shared scratch space,
     * so these methods must run one after another and never nested. buildTileCoords must run before
     * anything reads tileX or tileY, and drawMapTiles needs backGraphics and the offsets set first.
     */
    private void drawState() {
     // The background is centred at (120,160), the middle of the 240x320 screen.
     graphics.drawImage(backgroundImage, 240 >> 1, 320 >> 1, Graphics.HCENTER | Graphics.VCENTER);
     switch(menuScreen) {
         case 1:
         case 2:
             if(pageOpen) {
                 switch(actionCodes[cursorPos]) {
                     case 1:
                         drawTextPage();
                         break;
                     case 5:
                         drawRecordScreen();
                         break;
                 }
                 return;
             }
             // Four entries start at y 165, any other count at 180, so shorter menus begin lower.
             int  initialY= 
                      (actionCodes.length == 4) ? 165 : 180;
             drawY = initialY;
             // the menu strip holds one 26-pixel row per entry; highlighted rows sit 7 rows further down
             for(loopIndex = 0; loopIndex < actionCodes.length; loopIndex++) {
                 // The clip leaves a 76x26 window, so only one row of the tall menu strip shows
                 // through per entry.
                 graphics.setClip(77, drawY, 76, 26);
                 if(cursorPos == loopIndex){
                     // The strip is shifted up so the wanted row lands in the window; for code 2
                     // highlighted the shift is (2+7)*26 = 234 pixels.
                     graphics.drawImage(menuImage,77,drawY-(actionCodes[loopIndex]+7)*26,Graphics.TOP|Graphics.LEFT);
                 }
                 else{
                     graphics.drawImage(menuImage,77,drawY-actionCodes[loopIndex]*26,Graphics.TOP|Graphics.LEFT);
                 }
                 // Rows are 29 pixels apart, leaving a 3-pixel gap under each 26-pixel window.
                 drawY += 29;
             }
             // Resets the clip to the full screen; without it the cursor and later drawing would
             // be cut to the last menu row.
             graphics.setClip(0,0,240,320);
             // The cursor y follows the same 29-pixel spacing; with four entries and cursorPos 2
             // it is 165 + 58 + 10 = 233.
             choiceBox.draw(graphics,240 >>1,initialY+cursorPos*29+10,Graphics.TOP|Graphics.LEFT);//光标

         break;
      case 3:
      case 4:
             // Fills a 20-pixel status bar from y 275, under the two corner icons and the centred
             // label.
             graphics.setColor( 0xFF, 0xDC, 0x87 );
             graphics.fillRect(0, 275, 240, 20);
             graphics.drawImage(okImage,6,278,Graphics.TOP|Graphics.LEFT);
             graphics.drawImage(cancelImage,234,278,Graphics.TOP|Graphics.RIGHT);
             // The selected sprite advances one frame per draw, so only the chosen figure
             // animates.
             sprites[localPlayer].nextFrame();
             String label = "";
             if(menuScreen==4){
                // Three bases have their right edges at x 97, 149 and 201, each with its own
                // marker tile stacked 6 pixels higher.
                graphics.drawImage(tileImages[6],97,220,Graphics.BOTTOM|Graphics.RIGHT);
                graphics.drawImage(tileImages[9],97,214,Graphics.BOTTOM|Graphics.RIGHT);
                graphics.drawImage(tileImages[6],77,229,Graphics.BOTTOM|Graphics.RIGHT);


                graphics.drawImage(tileImages[6],149,220,Graphics.BOTTOM|Graphics.RIGHT);
                graphics.drawImage(tileImages[13],149,214,Graphics.BOTTOM|Graphics.RIGHT);
                graphics.drawImage(tileImages[6],129,229,Graphics.BOTTOM|Graphics.RIGHT);


                graphics.drawImage(tileImages[6],201,220,Graphics.BOTTOM|Graphics.RIGHT);
                graphics.drawImage(tileImages[7],201,214,Graphics.BOTTOM|Graphics.RIGHT);
                graphics.drawImage(tileImages[6],181,229,Graphics.BOTTOM|Graphics.RIGHT);

              // The label text is fixed for choice 1, 2 or 3; any other value leaves it empty.
              switch(choice){
                  case 1:label ="魏国";break;
                  case 2:label ="蜀国";break;
                  case 3:label ="吴国";break;
               }
              // x = 5 + choice*52 puts the figure and cursor over a base: choice 1 gives 57, 2
              // gives 109, 3 gives 161.
              sprites[localPlayer].draw(graphics, 5+choice*52,213,Graphics.BOTTOM|Graphics.HCENTER);
              choiceBox.draw(graphics,5+choice*52,204,Graphics.TOP|Graphics.LEFT);//光标
             }
             else if (menuScreen==3){
                 graphics.drawImage(tileImages[1],97,220,Graphics.BOTTOM|Graphics.RIGHT);
                 graphics.drawImage(tileImages[6],77,229,Graphics.BOTTOM|Graphics.RIGHT);

                 graphics.drawImage(tileImages[2],149,220,Graphics.BOTTOM|Graphics.RIGHT);
                 graphics.drawImage(tileImages[6],129,229,Graphics.BOTTOM|Graphics.RIGHT);

                 graphics.drawImage(tileImages[3],201,220,Graphics.BOTTOM|Graphics.RIGHT);
                 graphics.drawImage(tileImages[6],181,229,Graphics.BOTTOM|Graphics.RIGHT);

                
             // All three figures stand at fixed x positions; only the cursor moves, at 57 +
             // localPlayer*52.
             sprites[0].draw(graphics, 57,213,Graphics.BOTTOM|Graphics.HCENTER);
             sprites[1].draw(graphics, 109,213,Graphics.BOTTOM|Graphics.HCENTER);
             sprites[2].draw(graphics, 161,213,Graphics.BOTTOM|Graphics.HCENTER);

             // The label names the figure in localPlayer, so playerNames must have at least three
             // entries.
             label   = new StringBuffer().append("人物 :").append(playerNames[localPlayer]).toString();
             choiceBox.draw(graphics,57+localPlayer*52,204,Graphics.TOP|Graphics.LEFT);//光标
             }

             // Shift binds looser than subtraction, so this is (240 - width) >> 1, which centres
             // the text; a 60-pixel label starts at x 90.
             drawX = 240 - smallFont.stringWidth( label ) >> 1;
             graphics.setFont(smallFont);
             graphics.setColor( 0x55, 0x49, 0x2d );
             graphics.drawString( label, drawX, 280, Graphics.TOP | Graphics.LEFT);
   
          break;
     }


 }

    /**
     * Drops references to map data, players, images and both offscreen buffers so they can be
     * collected. tileImages, sprites and backgroundImage are kept. backGraphics is static and
     * becomes null, so drawMapTiles must not run until loadMap recreates it.
     */
    private void clearResources() {
       menuItems = null;
       board = null;
       tileTypes  = null;
       tileHeights  = null;
       tileX  = null;
       tileY  = null;
       directionSequence  = null;
       upFrameImage  = null;
       systemIconImage  = null;
       musicIconImage  = null;
       diceIconImage  = null;
       cardIconImage  = null;
       diceEngineImage  = null;
       diceImage  = null;
       bufferImage  = null;
       bufferGraphics  = null;
       backImage  = null;
       backGraphics  = null;
       players  = null;
       loseMoneyImage  = null;
       thousandImage = null;
       cardStripImage  = null;
   }

    private  void loadMap(){
        // The continuing path restores state through loadGame and rebuilds tile coordinates from
        // the current cols and mapHeight instead of reading a map file.
        if (continuing)
        {
           loadGame();
           buildTileCoords();
           dieFace = 1;
           turnPhase = 3;
           hudChoice = 1;
           // Play resumes with localPlayer as the active player, taking its cash and deposit as the
           // money values.
           currentPlayer  = localPlayer;
           cash  = players[localPlayer].cash;
           deposit  = players[localPlayer].deposit;
           board.init();
            
        }
        else{
           // Fresh start: reads the map resource chosen by choice, so choice 2 opens "/map2.map".
           turnCount = 0;

           InputStream resourceAsStream = getClass().getResourceAsStream
                   (new StringBuffer().append( "/map").append(String.valueOf(choice)).append(".map").toString());
           try
           {
             // Header: column count, row count, fieldSize, cityCount, then one byte that is read
             // and skipped.
             cols = readByte(resourceAsStream);
             mapHeight  = readByte(resourceAsStream);
             fieldSize  = readByte(resourceAsStream);
             cityCount  = readByte(resourceAsStream);
             readByte(resourceAsStream);
             tileTypes  = new byte[mapHeight][cols];
             tileHeights  = new byte[mapHeight][cols];
             // Cells are stored row by row, two bytes each: tile image index, then stack height.
             for(byte row = 0; row < mapHeight; row ++)
                for(byte col = 0; col < cols; col ++)
                {
                   tileTypes[row][col]  = readByte(resourceAsStream);
                   tileHeights[row][col]  = readByte(resourceAsStream);
                }
              // Must precede the record loop, which looks up each record's cell in tileX and
              // tileY.
              buildTileCoords();

             // Then comes a record count, followed by four bytes per record: column, row, item
             // type and item value.
             byte count  = readByte(resourceAsStream);
              roadCols  = new byte[count];
              roadRows  = new byte[count];
             board.plotCols  = new byte[count];
             board.plotRows  = new byte[count];
             board.xOffsets  = new int[count];
             board.yOffsets  = new int[count];
             board.cellHeights  = new byte[count];

             for(byte i = 0; i < count; i++)
             {
                board.plotCols[i]  = readByte(resourceAsStream);
                board.plotRows[i]  = readByte(resourceAsStream);
                roadCols[i]  = readByte(resourceAsStream);
                roadRows[i]  = readByte(resourceAsStream);
                // plotCols is the column and plotRows the row. The record's screen x is shifted
                // 20 right of its tile, and its height is the cell's stack height minus one.
                board.xOffsets[i]  = 20 + tileX[board.plotRows[i]][board.plotCols[i]];
                board.yOffsets[i]  = tileY[board.plotRows[i]][board.plotCols[i]];
                board.cellHeights[i]  = (byte)(tileHeights[board.plotRows[i]][board.plotCols[i]] - 1);
             }

            board.init();
             // board.init runs first; these reads use its prison and hospital cells as row and column into
             // the height grid.
             board.hospitalHeight  = tileHeights[board.hospitalRow][board.hospitalCol];
             board.prisonHeight  = tileHeights[board.prisonRow][board.prisonCol];
           }catch (Exception ex) {

           } finally {
               // The stream is closed whether or not reading succeeded; a failure to close is
               // ignored.
               try {
                  resourceAsStream.close();
           }catch (Exception ex) {}
          }

              // Sets each player's start cell for the chosen map, with col as the column and
              // row as the row.
              switch(choice){
                 case 1:
                     players[0].col  = 11;
                     players[0].row  = 15;
                     players[1].col  = 8;
                     players[1].row  = 12;
                     players[2].col  = 9;
                     players[2].row  = 4;
                     break;  //魏国
                 case 2:
                     players[0].col  = 10;
                     players[0].row  = 10;
                     players[1].col  = 1;
                     players[1].row  = 13;
                     players[2].col  = 13;
                     players[2].row  = 1;

                     break;  //蜀国
                 case 3:
                     players[0].col  = 7;
                     players[0].row  = 7;
                     players[1].col  = 13;
                     players[1].row  = 14;
                     players[2].col  = 2;
                     players[2].row  = 16;
                     break;  //吴国

             }

             // The cursor starts on player 0's cell, and the offsets put that cell at screen
             // (120,240); a tile at x 100 gives offsetX 20.
             cursorCol  = players[0].col;
             cursorRow  = players[0].row;
             offsetX  = 120 - tileX[cursorRow ][cursorCol ];
             offsetY  = 240 - tileY[cursorRow ][cursorCol ];


             // Each player starts with animation 1 and the stack height of its cell. Its screen
             // position is the tile corner plus the scroll offset plus (10,4), and both money
             // values are 6000.
             players[0].heading  = 1;
             players[0].height  = tileHeights[players[0].row][players[0].col];
             players[0].posX  = offsetX + tileX[players[0].row][players[0].col] + 10;
             players[0].posY  = offsetY + tileY[players[0].row][players[0].col] + 4;
             players[0].cash  = 6000;
             players[0].deposit  = 6000;
             players[1].heading  = 1;
             players[1].height  = tileHeights[players[1].row][players[1].col];
             players[1].posX  = offsetX + tileX[players[1].row][players[1].col] + 10;
             players[1].posY  = offsetY + tileY[players[1].row][players[1].col] + 4;
             players[1].cash  = 6000;
             players[1].deposit  = 6000;
             players[2].heading  = 1;
             players[2].height  = tileHeights[players[2].row][players[2].col];
             players[2].posX  = offsetX + tileX[players[2].row][players[2].col] + 10;
             players[2].posY  = offsetY + tileY[players[2].row][players[2].col] + 4;
             players[2].cash  = 6000;
             players[2].deposit  = 6000;


             // This reads currentPlayer before it is reset to 0 below; every player was just given
             // 6000, so the result is the same either way.
             cash  = players[currentPlayer].cash;
             deposit  = players[currentPlayer].deposit;
             turnPhase  = 3;
             dieFace  = 1;
             hudChoice  = 1;

             currentPlayer  = 0;
             players[0].status  = 0;
             players[1].status  = 0;
             players[2].status  = 0;

             // Each player gets five cards, each set to pickRandom(12) + 1.
             players[0].cards[0]  = (byte)(pickRandom(12) + 1);
             players[1].cards[0]  = (byte)(pickRandom(12) + 1);
             players[2].cards[0]  = (byte)(pickRandom(12) + 1);

             players[0].cards[1]  = (byte)(pickRandom(12)  + 1);
             players[1].cards[1]  = (byte)(pickRandom(12)  + 1);
             players[2].cards[1]  = (byte)(pickRandom(12)  + 1);

             players[0].cards[2]  = (byte)(pickRandom(12)  + 1);
             players[1].cards[2]  = (byte)(pickRandom(12)  + 1);
             players[2].cards[2]  = (byte)(pickRandom(12)  + 1);

             players[0].cards[3]  = (byte)(pickRandom(12)  + 1);
             players[1].cards[3]  = (byte)(pickRandom(12)  + 1);
             players[2].cards[3]  = (byte)(pickRandom(12)  + 1);


             players[0].cards[4]  = (byte)(pickRandom(12)  + 1);
             players[1].cards[4]  = (byte)(pickRandom(12)  + 1);
             players[2].cards[4]  = (byte)(pickRandom(12)  + 1);
           }
           // Both paths end here, so sprite animations always match heading after a load or a
           // restore.
           sprites[0].setAnimation(players[0].heading);
           sprites[1].setAnimation(players[1].heading);
           sprites[2].setAnimation(players[2].heading);
           // drawOrder is reset to 0, 1, 2, then swap-sorted by posY. For posY values 200, 150 and
           // 180 it ends as 1, 2, 0.
           for(loopIndex = 0; loopIndex < 3; loopIndex++)
               drawOrder[loopIndex]  = loopIndex;

           // order the piece indices by their vertical position on screen
           for(loopIndex = 0; loopIndex < 2; loopIndex++){
               for(innerIndex = (byte)(loopIndex + 1); innerIndex < 3; innerIndex++){
               if(players[drawOrder[loopIndex ]].posY > players[drawOrder[innerIndex ]].posY)
               {
                  swapTemp  = drawOrder[loopIndex ];
                  drawOrder[loopIndex ]  = drawOrder[innerIndex];
                  drawOrder[innerIndex]  = swapTemp;
               }
           }
        }
           upFrameImage  = loadImage("/upFrame.png");
           systemIconImage  = loadImage("/systemIcon.png");
           musicIconImage  = loadImage("/musicIcon.png");
           diceIconImage  = loadImage("/diceIcon.png");
           cardIconImage  = loadImage("/cardIcon.png");
           diceEngineImage  = loadImage("/diceEngine.png");

           diceImage  = loadImage("/Dice.png");
           // Two full-screen offscreen images; backImage receives the prerendered map, and bufferImage
           // is drawn through bufferGraphics.
           bufferImage  = Image.createImage(240, 320);
           backImage  = Image.createImage(240, 320);
           bufferGraphics  = bufferImage.getGraphics();
           backGraphics  = backImage.getGraphics();
           cardStripImage  = loadImage("/card.png");
           // Runs only after backGraphics exists and the offsets are set, since it draws into that
           // buffer at the current scroll.
           drawMapTiles();
           loseMoneyImage  = loadImage("/losemoney.png");
           thousandImage  = loadImage("/thousand.png");
           digitFont  = loadImage("/figure.png");
           sleepSprite  =  new Sprite(loadImage("/dongmian.png"), "dongmian.bin");
           sleepSprite.setAnimation(0);
           gameTrack  = choice;
           // When musicOn is set, the current music is stopped and restarted using gameTrack.
           if(musicOn)
           {
               stopMusic();

               playMusic(true, gameTrack);
           }
           // Sets phase 3 with a 25-tick delay.
           phase  = 3;
           delayTicks  = 25;
   }

    // isometric layout: each row starts 20 pixels further left and 10 lower,
    // each column steps 20 right and 10 down
    private  void buildTileCoords()
   {
     tileX  =  new int[mapHeight][cols];
     tileY  =  new int[mapHeight][cols];
     for(loopIndex  = 0; loopIndex < mapHeight; loopIndex++)
     {
            // Each row starts one step up-left, so the first increment lands column 0 on (-20*row,
            // 10*row). In general x = 20*(col-row) and y = 10*(row+col); row 2, column 3 gives
            // (20, 50).
            drawY  = 10 * loopIndex;
            drawX  = -20 * loopIndex;
            drawY -= 10;
            drawX -= 20;


           for(innerIndex  = 0; innerIndex < cols; innerIndex++)
           {
                 drawX += 20;
                 drawY += 10;
                 tileX[loopIndex ][innerIndex ] = drawX;
                 tileY[loopIndex ][innerIndex ]  = drawY;
           }
    }


   }

    // renders the visible tiles into the back buffer; taller cells are stacked
    // as repeated tiles 6 pixels apart
    private  void drawMapTiles(){
            // Clears the buffer to black, so off-map areas and skipped cells stay black.
            backGraphics.setColor(0);
            backGraphics.fillRect(0, 0, 240, 320);
            drawOffsetX  = offsetX;
            drawOffsetY  = offsetY;
            // A tile is drawn only when its screen position is strictly inside x -40..240 and y
            // -20..340. The margins let tiles partly off the edge still show.
            clipLeft  = -40 - drawOffsetX;
            clipRight  = 240 - drawOffsetX;
            clipTop  = -20 - drawOffsetY;
            clipBottom  = 340 - drawOffsetY;
            backGraphics.setClip(0, 0, 240, 320);
            for(loopIndex  = 0; loopIndex < mapHeight; loopIndex++){
               for(innerIndex  = 0; innerIndex < cols; innerIndex++)
               {
                      if(tileX[loopIndex ][innerIndex ] > clipLeft && tileX[loopIndex ][innerIndex ] < clipRight && tileY[loopIndex ][innerIndex ] > clipTop && tileY[loopIndex ][innerIndex ] < clipBottom)
                      {
                         drawX  = tileX[loopIndex ][innerIndex ] + drawOffsetX;
                         drawY  = tileY[loopIndex ][innerIndex ] + drawOffsetY;

                          // Height 1 draws one tile on its base point. Height k from 2 to 5 draws
                          // k-1 copies starting 6 pixels up, and any other height draws nothing.
                          switch(tileHeights[loopIndex ][innerIndex]){
                              case 1:
                                  backGraphics.drawImage(tileImages[tileTypes[loopIndex ][innerIndex]], drawX, drawY, Graphics.BOTTOM|Graphics.LEFT);
                                  break;
                              case 2:
                                  backGraphics.drawImage(tileImages[tileTypes[loopIndex ][innerIndex]], drawX, drawY - 6, Graphics.BOTTOM|Graphics.LEFT);
                                  break;
                              case 3:
                                  backGraphics.drawImage(tileImages[tileTypes[loopIndex ][innerIndex]], drawX, drawY - 6, Graphics.BOTTOM|Graphics.LEFT);
                                  backGraphics.drawImage(tileImages[tileTypes[loopIndex ][innerIndex]], drawX, drawY - 12, Graphics.BOTTOM|Graphics.LEFT);
                                  break;
                              case 4:
                                  backGraphics.drawImage(tileImages[tileTypes[loopIndex ][innerIndex]], drawX, drawY - 6, Graphics.BOTTOM|Graphics.LEFT);
                                  backGraphics.drawImage(tileImages[tileTypes[loopIndex ][innerIndex]], drawX, drawY - 12, Graphics.BOTTOM|Graphics.LEFT);
                                  backGraphics.drawImage(tileImages[tileTypes[loopIndex ][innerIndex]], drawX, drawY - 18, Graphics.BOTTOM|Graphics.LEFT);
                                  break;
                              case 5:
                                  backGraphics.drawImage(tileImages[tileTypes[loopIndex ][innerIndex]], drawX, drawY - 6, Graphics.BOTTOM|Graphics.LEFT);
                                  backGraphics.drawImage(tileImages[tileTypes[loopIndex ][innerIndex]], drawX, drawY - 12, Graphics.BOTTOM|Graphics.LEFT);
                                  backGraphics.drawImage(tileImages[tileTypes[loopIndex ][innerIndex]], drawX, drawY - 18, Graphics.BOTTOM|Graphics.LEFT);
                                  backGraphics.drawImage(tileImages[tileTypes[loopIndex ][innerIndex]], drawX, drawY - 24, Graphics.BOTTOM|Graphics.LEFT);
                                  break;
                          }
                  }

               }
         }
   }

    /*
     * Builds each 240×320 frame of a scrolling tile map by reusing the previous frame instead of
     * redrawing every tile. Two off-screen images take turns: the flag `drawToBuffer` picks which one
     * is the target being drawn and which one holds the previous picture. The target is cleared to
     * black. Tiles are drawn only inside two edge strips chosen by `scrollDir`. The previous picture is
     * then pasted over the target at (`dx`, `dy`), and the result goes to the shared static `graphics`
     * 12 pixels down. Tile positions come from per-cell coordinate tables shifted by
     * `offsetX`/`offsetY`, and each cell's stack code says how many copies of its image to draw.
     */
    // Redraws the tiles in the edge strips uncovered by the scroll direction,
    // then copies the shifted previous frame over them and swaps the two buffers.
    // A tile's layer count says how many copies are stacked 6 pixels apart.
    private void render() {
        // The window is fixed in buffer space: a cell is kept when its drawn x lies strictly
        // between -40 and 240 and its bottom strictly between 6 and 332. For example, `offsetX` =
        // -100 gives `clipLeft` 60 and `clipRight` 340, so `tileX` 70 (drawn at -30) is kept while
        // `tileX` 345 is dropped.
        clipLeft = -40 - offsetX;
        clipTop = 6 - offsetY;
        clipRight = 240 - offsetX;
        clipBottom = 332 - offsetY;

        // True means `bufferImage` is built through `bufferGraphics` and `backImage` supplies the
        // previous picture; false swaps those roles.
        if (drawToBuffer) {
            // Clearing first means any pixel covered by neither a strip nor the pasted frame shows
            // black rather than stale content left in this buffer from an earlier frame.
            bufferGraphics.setColor(0);
            bufferGraphics.fillRect(0, 0, 240, 320);
            // Each mode redraws exactly two strips, one horizontal and one vertical, matching a
            // diagonal shift of the pasted frame.
            switch (scrollDir) {
                case 1 : {
                    // Only the top 10 rows accept drawing here; every cell is still visited, and
                    // the clip throws away whatever falls outside the strip.
                    bufferGraphics.setClip(0, 0, 240, 10);
                    // Rows go in order, so cells in later rows are painted over cells in earlier
                    // rows wherever they overlap.
                    for (loopIndex = 0; loopIndex < mapHeight; loopIndex++) {
                        for (innerIndex = 0; innerIndex < cols; innerIndex++) {
                            // The strict comparisons exclude cells sitting exactly on a bound: a
                            // cell whose drawn x is exactly 240 is skipped.
                            if (tileX[loopIndex][innerIndex] > clipLeft && tileX[loopIndex][innerIndex] < clipRight && tileY[loopIndex][innerIndex] > clipTop && tileY[loopIndex][innerIndex] < clipBottom) {
                                // Converts the map anchor to buffer space; with `offsetX` = 10 and
                                // `tileX` 50, the copies start at x = 60.
                                drawX = tileX[loopIndex][innerIndex] + offsetX;
                                drawY = tileY[loopIndex][innerIndex] + offsetY;
                                // With `drawY` = 100, code 1 puts one bottom edge at 100, code 3
                                // puts two at 94 and 88, and code 5 puts four at 94, 88, 82 and
                                // 76. Lower copies are drawn first, so the higher ones cover them.
                                switch (tileHeights[loopIndex][innerIndex]) {
                                    case 1 : {
                                        // The anchor makes `drawX`, `drawY` the image's
                                        // bottom-left corner, so taller images grow upward from
                                        // the cell's base line.
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 2 : {
                                        // Code 2 draws a single copy that is already raised 6
                                        // pixels, not one at the base plus one above it.
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 3 : {
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 4 : {
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 5 : {
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 24, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Right strip: columns 220..239 over the full height, the edge a paste with
                    // negative `dx` leaves open; mode 1 pairs it with the top strip for a paste
                    // with positive `dy`.
                    bufferGraphics.setClip(220, 0, 20, 320);
                    for (loopIndex = 0; loopIndex < mapHeight; loopIndex++) {
                        for (innerIndex = 0; innerIndex < cols; innerIndex++) {
                            if (tileX[loopIndex][innerIndex] > clipLeft && tileX[loopIndex][innerIndex] < clipRight && tileY[loopIndex][innerIndex] > clipTop && tileY[loopIndex][innerIndex] < clipBottom) {
                                drawX = tileX[loopIndex][innerIndex] + offsetX;
                                drawY = tileY[loopIndex][innerIndex] + offsetY;
                                // Same stack dispatch as in the top strip, so one cell straddling
                                // both strips is drawn identically in each.
                                switch (tileHeights[loopIndex][innerIndex]) {
                                    case 1 : {
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 2 : {
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 3 : {
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 4 : {
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 5 : {
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 24, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                case 2 : {
                    // Mode 2 redraws the left strip, columns 0..19, which a paste with positive
                    // `dx` would expose.
                    bufferGraphics.setClip(0, 0, 20, 320);
                    for (loopIndex = 0; loopIndex < mapHeight; loopIndex++) {
                        for (innerIndex = 0; innerIndex < cols; innerIndex++) {
                            // The cull bounds do not depend on the strip, so this pass tests the
                            // same cells as every other pass and differs only in the clip.
                            if (tileX[loopIndex][innerIndex] > clipLeft && tileX[loopIndex][innerIndex] < clipRight && tileY[loopIndex][innerIndex] > clipTop && tileY[loopIndex][innerIndex] < clipBottom) {
                                drawX = tileX[loopIndex][innerIndex] + offsetX;
                                drawY = tileY[loopIndex][innerIndex] + offsetY;
                                switch (tileHeights[loopIndex][innerIndex]) {
                                    case 1 : {
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 2 : {
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 3 : {
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 4 : {
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 5 : {
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 24, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Bottom strip, rows 310..319, the edge a paste with negative `dy` would
                    // expose; mode 2 thus covers a shift right and up.
                    bufferGraphics.setClip(0, 310, 240, 10);
                    for (loopIndex = 0; loopIndex < mapHeight; loopIndex++) {
                        for (innerIndex = 0; innerIndex < cols; innerIndex++) {
                            // A cell is kept while its bottom is under 332, so a cell whose base
                            // lies up to 11 rows below the 320-row buffer still reaches this strip
                            // with its upper part.
                            if (tileX[loopIndex][innerIndex] > clipLeft && tileX[loopIndex][innerIndex] < clipRight && tileY[loopIndex][innerIndex] > clipTop && tileY[loopIndex][innerIndex] < clipBottom) {
                                drawX = tileX[loopIndex][innerIndex] + offsetX;
                                drawY = tileY[loopIndex][innerIndex] + offsetY;
                                switch (tileHeights[loopIndex][innerIndex]) {
                                    case 1 : {
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 2 : {
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 3 : {
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 4 : {
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 5 : {
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 24, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                case 3 : {
                    // Mode 3 starts with the top strip; together with the left strip it covers a
                    // paste shifted right and down.
                    bufferGraphics.setClip(0, 0, 240, 10);
                    for (loopIndex = 0; loopIndex < mapHeight; loopIndex++) {
                        for (innerIndex = 0; innerIndex < cols; innerIndex++) {
                            if (tileX[loopIndex][innerIndex] > clipLeft && tileX[loopIndex][innerIndex] < clipRight && tileY[loopIndex][innerIndex] > clipTop && tileY[loopIndex][innerIndex] < clipBottom) {
                                drawX = tileX[loopIndex][innerIndex] + offsetX;
                                drawY = tileY[loopIndex][innerIndex] + offsetY;
                                switch (tileHeights[loopIndex][innerIndex]) {
                                    case 1 : {
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 2 : {
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 3 : {
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 4 : {
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 5 : {
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 24, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Left strip for mode 3; its corner with the top strip, columns 0..19 of rows
                    // 0..9, is drawn in both passes.
                    bufferGraphics.setClip(0, 0, 20, 320);
                    for (loopIndex = 0; loopIndex < mapHeight; loopIndex++) {
                        for (innerIndex = 0; innerIndex < cols; innerIndex++) {
                            if (tileX[loopIndex][innerIndex] > clipLeft && tileX[loopIndex][innerIndex] < clipRight && tileY[loopIndex][innerIndex] > clipTop && tileY[loopIndex][innerIndex] < clipBottom) {
                                drawX = tileX[loopIndex][innerIndex] + offsetX;
                                drawY = tileY[loopIndex][innerIndex] + offsetY;
                                switch (tileHeights[loopIndex][innerIndex]) {
                                    case 1 : {
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 2 : {
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 3 : {
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 4 : {
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 5 : {
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 24, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                case 4 : {
                    // Mode 4 begins with the right strip, for a paste shifted left and up.
                    bufferGraphics.setClip(220, 0, 20, 320);
                    for (loopIndex = 0; loopIndex < mapHeight; loopIndex++) {
                        for (innerIndex = 0; innerIndex < cols; innerIndex++) {
                            if (tileX[loopIndex][innerIndex] > clipLeft && tileX[loopIndex][innerIndex] < clipRight && tileY[loopIndex][innerIndex] > clipTop && tileY[loopIndex][innerIndex] < clipBottom) {
                                drawX = tileX[loopIndex][innerIndex] + offsetX;
                                drawY = tileY[loopIndex][innerIndex] + offsetY;
                                switch (tileHeights[loopIndex][innerIndex]) {
                                    case 1 : {
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 2 : {
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 3 : {
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 4 : {
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 5 : {
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 24, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Bottom strip completing mode 4; the right-bottom corner, columns 220..239 of
                    // rows 310..319, is drawn by both passes.
                    bufferGraphics.setClip(0, 310, 240, 10);
                    for (loopIndex = 0; loopIndex < mapHeight; loopIndex++) {
                        for (innerIndex = 0; innerIndex < cols; innerIndex++) {
                            if (tileX[loopIndex][innerIndex] > clipLeft && tileX[loopIndex][innerIndex] < clipRight && tileY[loopIndex][innerIndex] > clipTop && tileY[loopIndex][innerIndex] < clipBottom) {
                                drawX = tileX[loopIndex][innerIndex] + offsetX;
                                drawY = tileY[loopIndex][innerIndex] + offsetY;
                                switch (tileHeights[loopIndex][innerIndex]) {
                                    case 1 : {
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 2 : {
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 3 : {
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 4 : {
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 5 : {
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
                                        bufferGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 24, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
            }
            // The clip must be reset to the whole buffer here, or the paste below would be limited
            // to whichever strip was set last.
            bufferGraphics.setClip(0, 0, 240, 320);
            // The paste comes after the strips, so wherever the previous frame lands it overwrites
            // the new strip pixels; fresh tiles remain only where the shifted picture leaves gaps.
            bufferGraphics.drawImage(backImage, dx, dy, Graphics.LEFT | Graphics.TOP);
            // Presents the finished buffer 12 pixels below the top of `graphics`, so the frame's
            // row 0 appears at screen row 12.
            graphics.drawImage(bufferImage, 0, 12, Graphics.LEFT | Graphics.TOP);
        } else {

            // Mirror branch: `backImage` is built through `backGraphics` and `bufferImage` supplies the
            // previous picture; the clear, strip and paste steps keep the same order and meaning.
            backGraphics.setColor(0);
            backGraphics.fillRect(0, 0, 240, 320);
            // Mode values map to the same strip pairs as in the other branch; an unlisted value
            // skips straight to the paste.
            switch (scrollDir) {
                case 1 : {
                    // Top strip of mode 1, rows 0..9, drawn into `backImage` this time.
                    backGraphics.setClip(0, 0, 240, 10);
                    for (loopIndex = 0; loopIndex < mapHeight; loopIndex++) {
                        for (innerIndex = 0; innerIndex < cols; innerIndex++) {
                            // The same strict window test selects the cells; bounds come from the
                            // `clipLeft`..`clipBottom` values set at the top of this call.
                            if (tileX[loopIndex][innerIndex] > clipLeft && tileX[loopIndex][innerIndex] < clipRight && tileY[loopIndex][innerIndex] > clipTop && tileY[loopIndex][innerIndex] < clipBottom) {
                                drawX = tileX[loopIndex][innerIndex] + offsetX;
                                drawY = tileY[loopIndex][innerIndex] + offsetY;
                                // Stack codes act as before: code 4 at `drawY` 200 gives bottom
                                // edges at 194, 188 and 182, and codes outside 1..5 leave the cell
                                // blank.
                                switch (tileHeights[loopIndex][innerIndex]) {
                                    case 1 : {
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 2 : {
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 3 : {
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 4 : {
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 5 : {
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 24, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Right strip, columns 220..239, completing mode 1 in this buffer.
                    backGraphics.setClip(220, 0, 20, 320);
                    for (loopIndex = 0; loopIndex < mapHeight; loopIndex++) {
                        for (innerIndex = 0; innerIndex < cols; innerIndex++) {
                            if (tileX[loopIndex][innerIndex] > clipLeft && tileX[loopIndex][innerIndex] < clipRight && tileY[loopIndex][innerIndex] > clipTop && tileY[loopIndex][innerIndex] < clipBottom) {
                                drawX = tileX[loopIndex][innerIndex] + offsetX;
                                drawY = tileY[loopIndex][innerIndex] + offsetY;
                                switch (tileHeights[loopIndex][innerIndex]) {
                                    case 1 : {
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 2 : {
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 3 : {
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 4 : {
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 5 : {
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 24, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                case 2 : {
                    // Mode 2 left strip in `backImage`; because the loops rescan the whole map,
                    // each pass costs `mapHeight` × `cols` window tests whatever the strip size.
                    backGraphics.setClip(0, 0, 20, 320);
                    for (loopIndex = 0; loopIndex < mapHeight; loopIndex++) {
                        for (innerIndex = 0; innerIndex < cols; innerIndex++) {
                            if (tileX[loopIndex][innerIndex] > clipLeft && tileX[loopIndex][innerIndex] < clipRight && tileY[loopIndex][innerIndex] > clipTop && tileY[loopIndex][innerIndex] < clipBottom) {
                                drawX = tileX[loopIndex][innerIndex] + offsetX;
                                drawY = tileY[loopIndex][innerIndex] + offsetY;
                                switch (tileHeights[loopIndex][innerIndex]) {
                                    case 1 : {
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 2 : {
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 3 : {
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 4 : {
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 5 : {
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 24, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Bottom strip, rows 310..319, completing mode 2.
                    backGraphics.setClip(0, 310, 240, 10);
                    for (loopIndex = 0; loopIndex < mapHeight; loopIndex++) {
                        for (innerIndex = 0; innerIndex < cols; innerIndex++) {
                            if (tileX[loopIndex][innerIndex] > clipLeft && tileX[loopIndex][innerIndex] < clipRight && tileY[loopIndex][innerIndex] > clipTop && tileY[loopIndex][innerIndex] < clipBottom) {
                                drawX = tileX[loopIndex][innerIndex] + offsetX;
                                drawY = tileY[loopIndex][innerIndex] + offsetY;
                                // Within a row, columns go left to right, so a cell partly
                                // overlaps its left neighbour when their images are wider than the
                                // spacing in `tileX`.
                                switch (tileHeights[loopIndex][innerIndex]) {
                                    case 1 : {
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 2 : {
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 3 : {
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 4 : {
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 5 : {
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 24, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                case 3 : {
                    // Mode 3 top strip in `backImage`.
                    backGraphics.setClip(0, 0, 240, 10);
                    for (loopIndex = 0; loopIndex < mapHeight; loopIndex++) {
                        for (innerIndex = 0; innerIndex < cols; innerIndex++) {
                            if (tileX[loopIndex][innerIndex] > clipLeft && tileX[loopIndex][innerIndex] < clipRight && tileY[loopIndex][innerIndex] > clipTop && tileY[loopIndex][innerIndex] < clipBottom) {
                                drawX = tileX[loopIndex][innerIndex] + offsetX;
                                drawY = tileY[loopIndex][innerIndex] + offsetY;
                                switch (tileHeights[loopIndex][innerIndex]) {
                                    case 1 : {
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 2 : {
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 3 : {
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 4 : {
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 5 : {
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 24, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Mode 3 left strip, columns 0..19; the top-left corner receives tiles twice,
                    // once from each strip.
                    backGraphics.setClip(0, 0, 20, 320);
                    for (loopIndex = 0; loopIndex < mapHeight; loopIndex++) {
                        for (innerIndex = 0; innerIndex < cols; innerIndex++) {
                            if (tileX[loopIndex][innerIndex] > clipLeft && tileX[loopIndex][innerIndex] < clipRight && tileY[loopIndex][innerIndex] > clipTop && tileY[loopIndex][innerIndex] < clipBottom) {
                                drawX = tileX[loopIndex][innerIndex] + offsetX;
                                drawY = tileY[loopIndex][innerIndex] + offsetY;
                                switch (tileHeights[loopIndex][innerIndex]) {
                                    case 1 : {
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 2 : {
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 3 : {
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 4 : {
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 5 : {
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 24, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                case 4 : {
                    // Mode 4 right strip in `backImage`.
                    backGraphics.setClip(220, 0, 20, 320);
                    for (loopIndex = 0; loopIndex < mapHeight; loopIndex++) {
                        for (innerIndex = 0; innerIndex < cols; innerIndex++) {
                            if (tileX[loopIndex][innerIndex] > clipLeft && tileX[loopIndex][innerIndex] < clipRight && tileY[loopIndex][innerIndex] > clipTop && tileY[loopIndex][innerIndex] < clipBottom) {
                                drawX = tileX[loopIndex][innerIndex] + offsetX;
                                drawY = tileY[loopIndex][innerIndex] + offsetY;
                                switch (tileHeights[loopIndex][innerIndex]) {
                                    case 1 : {
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 2 : {
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 3 : {
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 4 : {
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 5 : {
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 24, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Mode 4 bottom strip, rows 310..319.
                    backGraphics.setClip(0, 310, 240, 10);
                    for (loopIndex = 0; loopIndex < mapHeight; loopIndex++) {
                        for (innerIndex = 0; innerIndex < cols; innerIndex++) {
                            if (tileX[loopIndex][innerIndex] > clipLeft && tileX[loopIndex][innerIndex] < clipRight && tileY[loopIndex][innerIndex] > clipTop && tileY[loopIndex][innerIndex] < clipBottom) {
                                drawX = tileX[loopIndex][innerIndex] + offsetX;
                                drawY = tileY[loopIndex][innerIndex] + offsetY;
                                switch (tileHeights[loopIndex][innerIndex]) {
                                    case 1 : {
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 2 : {
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 3 : {
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 4 : {
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                    case 5 : {
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
                                        backGraphics.drawImage(tileImages[tileTypes[loopIndex][innerIndex]], drawX, drawY - 24, Graphics.LEFT | Graphics.BOTTOM);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
            }
            // The full clip is restored so the paste and later drawing through `backGraphics` are
            // not confined to the bottom strip.
            backGraphics.setClip(0, 0, 240, 320);
            // Pastes the previous picture from `bufferImage` at the shift (`dx`, `dy`); strip pixels it
            // covers are replaced and only the uncovered gaps keep the new tiles.
            backGraphics.drawImage(bufferImage, dx, dy, Graphics.LEFT | Graphics.TOP);
            // Shows the finished `backImage` at (0, 12) through the shared `graphics`.
            graphics.drawImage(backImage, 0, 12, Graphics.LEFT | Graphics.TOP);
        }
    }

    /*
     * Draws the board game screen on a full-screen canvas and holds some of the game's selection
     * logic. paint stores the Graphics in a static field that every draw helper shares, resets the
     * clip to the 240x320 screen and dispatches on phase to the intro, map loading, the board frame, a
     * map view, a state screen or one of two SMS screens. The board frame is drawn in layers:
     * background, board, player sprites in drawOrder, HUD and dice, then one overlay (message line,
     * menu, bid dialog or dice tray) chosen from turnPhase and the sub-state fields menuType, menuState,
     * depositPhase and commandType. Digits and icons are cut out of image strips by setting a small
     * clip window and shifting the strip left under it. Helpers share the scratch fields loopIndex,
     * innerIndex, drawX and drawY, so a loop's position does not survive a call to another helper that
     * uses them.
     */
    /**
     * Paints one board frame. The overlay switch below runs after the HUD and dice, so menus and
     * messages are drawn on top of the board and pieces.
     */
    private void drawFrame() {
        switch (turnPhase) {
        case 1:
            // Only turnPhase 1 repaints through render() and flips drawToBuffer on every such frame;
            // every other value draws the stored backImage 12 pixels down instead.
            render();
            this.drawToBuffer = !this.drawToBuffer;
            break;
        default:
            graphics.drawImage(this.backImage, 0, 12, 0);
            break;
        }

        this.board.draw(graphics);
        for (loopIndex = 0; loopIndex < 3; loopIndex++) {
            innerIndex = this.drawOrder[loopIndex];
            // status 7 gets sleepSprite 32 pixels above its piece and moves that sprite to its
            // next frame once per paint; statuses 0, 5 and 6 get only the sprite, and any other status
            // is not drawn.
            switch (this.players[innerIndex].status) {
            case 7:
                // Each level of height lifts the sprite 6 pixels; for example height 2 draws it at
                // posY - 12.
                this.sprites[innerIndex].draw(graphics, this.players[innerIndex].posX, this.players[innerIndex].posY - this.players[innerIndex].height * 6, Graphics.BOTTOM | Graphics.LEFT);
                this.sleepSprite.draw(graphics, this.players[innerIndex].posX, this.players[innerIndex].posY - this.players[innerIndex].height * 6 - 32, Graphics.BOTTOM | Graphics.LEFT);
                this.sleepSprite.nextFrame();
                break;
            case 5:
            case 6:
            case 0:
                this.sprites[innerIndex].draw(graphics, this.players[innerIndex].posX, this.players[innerIndex].posY - this.players[innerIndex].height * 6, Graphics.BOTTOM | Graphics.LEFT);
                break;
            }

        }

        this.drawHud();
        this.drawDiceOverlay();
        switch (turnPhase) {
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
                switch (buyStep) {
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
                    this.drawAmountDialog();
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
                this.drawAmountDialog();
                break;
            }

            break;
        case 9:
            switch (commandType) {
            case 1:
                this.drawCardTray();
                graphics.drawImage(this.okImage, 2, 295, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.cancelImage, 238, 295, Graphics.TOP | Graphics.RIGHT);
                // The highlight box moves 18 pixels per slot: with 3 action codes and actionIndex
                // 0 it is drawn at x = 183 - 3*18 = 129.
                this.choiceBox.draw(graphics, 183 - (this.actionCodes.length - this.actionIndex) * 18, 289, Graphics.TOP | Graphics.LEFT);
                graphics.setFont(smallFont);
                graphics.setColor(7144065);
                // Action codes start at 1, so code c reads cardNames[c - 1]; a code of 0 would index
                // -1.
                graphics.drawString(cardNames[this.actionCodes[this.actionIndex] - 1], 20, 292, 0);
                break;
            case 2:
                this.drawCardTray();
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
                graphics.drawImage(this.okImage, 2, 295, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.cancelImage, 238, 295, Graphics.TOP | Graphics.RIGHT);
                break;
            }

            break;
        case 12:
            this.drawMessageLeft();
            break;
        case 10:
            // The result page replaces the menu only when the cursor is on item 1 and pageOpen
            // is set.
            if (menuCursor == 1 && pageOpen) {
                this.drawTextPage();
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
        graphics.drawImage(this.okImage, 1, 311, Graphics.BOTTOM | Graphics.LEFT);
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
        graphics.drawImage(this.okImage, 2, 311, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawImage(this.cancelImage, 238, 311, Graphics.BOTTOM | Graphics.RIGHT);
        graphics.drawString(this.message, 18, 310, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * Draws the number-entry dialog: the panel, the six digits of amountDigits, the two hint
     * images and a pair of red triangles above and below the digit selected by digitIndex.
     */
    private void drawAmountDialog() {
        graphics.setColor(0xffffff);
        graphics.drawImage(this.menuPanel, 76, 124, Graphics.TOP | Graphics.LEFT);
        graphics.fillRect(78, 136, 83, 16);
        // loseMoneyImage holds two icons side by side: a right-anchored 18x13 clip shows its rightmost
        // 18 pixels and a 10x11 clip at the left edge shows its leftmost 10, so menuCursor picks
        // which one appears.
        if (menuCursor == 1) {
            graphics.setClip(79, 135, 18, 13);
            graphics.drawImage(this.loseMoneyImage, 97, 137, Graphics.TOP | Graphics.RIGHT);
        } else {
            graphics.setClip(87, 138, 10, 11);
            graphics.drawImage(this.loseMoneyImage, 87, 138, Graphics.TOP | Graphics.LEFT);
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
        graphics.drawImage(this.okImage, 78, 178, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(this.cancelImage, 160, 178, Graphics.TOP | Graphics.RIGHT);
        this.choiceBox.draw(graphics, 120, 102, Graphics.TOP | Graphics.LEFT);
        // The triangles are centred over digit column digitIndex: for digitIndex 2 they sit at x 149 -
        // 16 = 133, the middle of the cell that starts at 145 - 16 = 129.
        drawTriangle(1, 149 - 8 * this.digitIndex, 135, 16728128, 3);
        drawTriangle(2, 149 - 8 * this.digitIndex, 152, 16728128, 3);
    }

    // Draws a small triangle from stacked lines; type selects its direction.
    private static void drawTriangle(int type, int x, int y, int color, int steps) {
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
     * Draws the list menu only when the current player is the one in localPlayer; otherwise
     * nothing is drawn for it at all.
     */
    private void drawMenu() {
        if (this.currentPlayer == this.localPlayer) {
            graphics.drawImage(this.menuPanel, 76, 124, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.okImage, 78, 178, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.cancelImage, 160, 178, Graphics.TOP | Graphics.RIGHT);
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
     * Draws the background, the bottom frame, the four top-bar icons and the cash and deposit
     * counters. hudChoice 1 to 4 lifts the matching icon 5 pixels, puts the choice box under it and
     * writes its label at the bottom left; any other value draws all four icons level with no
     * label.
     */
    private void drawHud() {
        graphics.drawImage(this.upFrameImage, 0, 0, 0);
        graphics.drawImage(this.downFrameImage, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
        switch (hudChoice) {
        case 1:
            graphics.drawImage(this.diceIconImage, 126, 30, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.cardIconImage, 151, 25, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.musicIconImage, 176, 25, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.systemIconImage, 199, 25, Graphics.BOTTOM | Graphics.LEFT);
            this.choiceBox.draw(graphics, 132, 26, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(7144065);
            graphics.drawString("\u6295\u9ab0", 20, 296, 0);
            graphics.drawImage(this.okImage, 3, 295, Graphics.TOP | Graphics.LEFT);
            break;
        case 2:
            graphics.drawImage(this.diceIconImage, 127, 25, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.cardIconImage, 151, 30, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.musicIconImage, 176, 25, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.systemIconImage, 199, 25, Graphics.BOTTOM | Graphics.LEFT);
            this.choiceBox.draw(graphics, 160, 26, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(7144065);
            graphics.drawString("\u9526\u56ca", 20, 296, 0);
            graphics.drawImage(this.okImage, 3, 295, Graphics.TOP | Graphics.LEFT);
            break;
        case 3:
            graphics.drawImage(this.diceIconImage, 127, 25, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.cardIconImage, 151, 25, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.musicIconImage, 176, 25, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.systemIconImage, 198, 30, Graphics.BOTTOM | Graphics.LEFT);
            this.choiceBox.draw(graphics, 206, 26, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(7144065);
            graphics.drawString("\u7cfb\u7edf", 20, 296, 0);
            graphics.drawImage(this.okImage, 3, 295, Graphics.TOP | Graphics.LEFT);
            break;
        case 4:
            graphics.drawImage(this.diceIconImage, 127, 25, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.cardIconImage, 151, 25, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.musicIconImage, 175, 30, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.systemIconImage, 199, 25, Graphics.BOTTOM | Graphics.LEFT);
            this.choiceBox.draw(graphics, 182, 26, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(7144065);
            graphics.drawString("\u97f3\u4e50", 20, 296, 0);
            graphics.drawImage(this.okImage, 3, 295, Graphics.TOP | Graphics.LEFT);
            break;
        default:
            graphics.drawImage(this.diceIconImage, 127, 25, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.cardIconImage, 151, 25, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.musicIconImage, 176, 25, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.systemIconImage, 198, 25, Graphics.BOTTOM | Graphics.LEFT);
        }

        // Shows the left 10 pixels of loseMoneyImage beside the cash figure and the right 18 pixels
        // beside the deposit figure, as in drawAmountDialog.
        graphics.setClip(5, 4, 10, 11);
        graphics.drawImage(this.loseMoneyImage, 5, 4, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(2, 20, 18, 13);
        graphics.drawImage(this.loseMoneyImage, 20, 20, Graphics.TOP | Graphics.RIGHT);
        drawNumber(53, 5, this.cash);
        drawNumber(53, 21, this.deposit);
    }

    // Draws value right-aligned at x; from 100000 on it is shown in thousands with a suffix image.
    private void drawNumber(int x, int y, int value) {
        if (value >= 100000) {
            int thousands = value / 1000;
            graphics.drawImage(this.thousandImage, x, y - 2, Graphics.TOP | Graphics.LEFT);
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
        switch (turnPhase) {
        case 1:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 10:
        case 11:
            graphics.setClip(190, 260, 18, 14);
            graphics.drawImage(this.diceImage, 190, 274 - this.dieFace * 14, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(this.diceEngineImage, 149, 293, Graphics.BOTTOM | Graphics.LEFT);
            break;
        case 9:
            if (commandType == 9) {
                graphics.setClip(190, 260, 18, 14);
                graphics.drawImage(this.diceImage, 190, 274 - this.dieFace * 14, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(0, 0, 240, 320);
                // In commandType 9 every frame drawn also lowers spinRounds by one, so it counts
                // frames spent in that state.
                this.spinRounds--;
                graphics.drawImage(this.diceEngineImage, 149, 293, Graphics.BOTTOM | Graphics.LEFT);
            }
            break;
        case 2:
            graphics.setClip(190, 260, 18, 14);
            if (this.dieFace != 1) {
                // turnPhase 2 shifts the strip by 7 pixels on alternate animTick values, so the face
                // jumps half a row back and forth.
                graphics.drawImage(this.diceImage, 190, 274 - this.dieFace * 14 + this.animTick % 2 * 7, Graphics.TOP | Graphics.LEFT);
            } else {
                // For face 1 a second row is drawn first: a top of 176 puts strip offset 260 - 176
                // = 84, the row face 7 would use, under the window, and face 1 is then drawn over
                // it.
                graphics.drawImage(this.diceImage, 190, 176 + this.animTick % 2 * 7, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.diceImage, 190, 274 - this.dieFace * 14 + this.animTick % 2 * 7, Graphics.TOP | Graphics.LEFT);
            }

            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(this.diceEngineImage, 149, 293, Graphics.BOTTOM | Graphics.LEFT);
            break;
        }

    }

    /**
     * Draws one 16-pixel tile per action code, right to left from x 160 in 20-pixel steps, so the
     * last code lands at 160 and code i at 160 - 20*(length - 1 - i).
     */
    private void drawCardTray() {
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
                graphics.drawImage(this.cardStripImage, (this.drawX + 16) - this.actionCodes[innerIndex - loopIndex] * 16, this.drawY - 8, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.setClip(this.drawX, this.drawY, 16, 24);
                graphics.drawImage(this.cardStripImage, (this.drawX + 16) - this.actionCodes[innerIndex - loopIndex] * 16, this.drawY, Graphics.TOP | Graphics.LEFT);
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
        this.drawToBuffer = !this.drawToBuffer;
        this.board.draw(graphics);
        // The clip keeps pieces out of the top 12 rows, matching the 12-pixel offset drawFrame
        // uses for backImage.
        graphics.setClip(0, 12, 240, 320);
        for (loopIndex = 0; loopIndex < 3; loopIndex++) {
            // Pieces are drawn in index order, not drawOrder; each one sits 10 pixels right and 4
            // pixels down from its tile entry and is lifted 6 pixels per height.
            this.sprites[loopIndex].draw(graphics, offsetX + this.tileX[this.players[loopIndex].row][this.players[loopIndex].col] + 10, offsetY + this.tileY[this.players[loopIndex].row][this.players[loopIndex].col] - this.players[loopIndex].height * 6 + 4, Graphics.BOTTOM | Graphics.LEFT);
        }

        graphics.setClip(0, 0, 240, 320);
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
            if (this.selection == 0) {
                this.smsSender.open("/1.sms", 0);
            } else if (this.selection == 1) {
                this.smsSender.open("/1.sms", 1);
            } else if (this.selection == 2) {
                this.smsSender.open("/1.sms", 2);
            }
            break;
        case -5:
            if (this.selection == 0) {
                this.smsSender.open("/1.sms", 0);
            } else if (this.selection == 1) {
                this.smsSender.open("/1.sms", 1);
            } else if (this.selection == 2) {
                this.smsSender.open("/1.sms", 2);
            }
            break;
        case -6:
            if (this.selection == 0) {
                this.smsSender.open("/1.sms", 0);
            } else if (this.selection == 1) {
                this.smsSender.open("/1.sms", 1);
            } else if (this.selection == 2) {
                this.smsSender.open("/1.sms", 2);
            }
            break;
        case -7:
            if (this.selection == 0) {
                this.smsSender.open("/1.sms", 0);
            } else if (this.selection == 1) {
                this.smsSender.open("/1.sms", 1);
            } else if (this.selection == 2) {
                this.smsSender.open("/1.sms", 2);
            }
            break;
        }

    }

    /**
     * Sets selectedPlot to the first index whose pair equals (cursorCol, cursorRow), or to -1 when
     * none matches.
     */
    private void findSelectedPlot() {
        this.selectedPlot = -1;
        for (loopIndex = 0; loopIndex < this.roadCols.length; loopIndex++) {
            if (this.roadCols[loopIndex] == cursorCol && this.roadRows[loopIndex] == cursorRow) {
                this.selectedPlot = loopIndex;
                break;
            }
        }

    }

    /**
     * Same search as findSelectedPlot for a given pair, returned instead of stored; returns -1 when
     * no index matches.
     */
    private byte plotIndexAt(byte col, byte row) {
        byte index = -1;
        for (loopIndex = 0; loopIndex < this.roadCols.length; loopIndex++) {
            if (this.roadCols[loopIndex] == col && this.roadRows[loopIndex] == row) {
                index = loopIndex;
                break;
            }
        }

        return index;
    }

    // Sums the owner's cell values over the run of adjacent cells around the selected one.
    private void computeToll() {
        int extendBack = 1;
        byte start = this.selectedPlot;
        byte end = this.selectedPlot;
        while (extendBack != 0 && start > 0) {
            loopIndex = (byte) (start - 1);
            swapTemp = this.board.plotCols[start];
            curCol = this.board.plotRows[start];
            cellX = this.board.plotCols[loopIndex];
            cellY = this.board.plotRows[loopIndex];
            if (cellX + 1 == swapTemp && cellY == curCol) {
                start = loopIndex;
                continue;
            }

            if (cellX == swapTemp && cellY + 1 == curCol) {
                start = loopIndex;
                continue;
            }

            extendBack = 0;
        }

        int extendFwd = 1;
        // The forward limit comes from roadCols while the cells are read from the board arrays,
        // so those arrays must be at least as long as roadCols.
        while (extendFwd != 0 && end < this.roadCols.length - 1) {
            loopIndex = (byte) (end + 1);
            swapTemp = this.board.plotCols[end];
            curCol = this.board.plotRows[end];
            cellX = this.board.plotCols[loopIndex];
            cellY = this.board.plotRows[loopIndex];
            if (cellX - 1 == swapTemp && cellY == curCol) {
                end = loopIndex;
                continue;
            }

            if (cellX == swapTemp && cellY - 1 == curCol) {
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
            if (this.board.owners[loopIndex] == this.owner) {
                switch (this.board.buildings[loopIndex]) {
                case 1:
                    this.amount += (this.baseCost << 1) + 50;
                    break;
                case 2:
                    this.amount += (this.baseCost << 1) + 100;
                    break;
                case 3:
                    this.amount += (this.baseCost << 1) + 200;
                    break;
                }

            }

        }

    }

    /*
     * Runs a three-player board-game turn on a full-screen canvas. A command is resolved first, then a
     * die spin, then a planned path; per-frame updates walk the piece in four-frame steps by scrolling
     * the board and the other pieces instead of the walker. When the steps run out, the cell under the
     * cursor picks the event: a random event, an extra turn, an item, silver, or a buy, upgrade, toll,
     * inn or bank prompt that depends on the tile's owner and kind. Handlers talk through shared
     * fields, not return values: turnPhase picks the next sub-phase, countdown counts frames down, and
     * menuType, actionType and message describe the prompt. advanceTurn then passes play on, counting
     * down status effects.
     */
    // Handle landing on another player's tile.
    private void handleRent() {
        if (selectedPlot == -1) {
            countdown = 10;
            turnPhase = 7;
            return;
        }

        // Computed but only used here by the inn case; for height 2 it is 100.
        baseCost = 40 + 30 * board.cellHeights[selectedPlot];
        owner = board.owners[selectedPlot];
        building = board.buildings[selectedPlot];

        if (owner == -1 || owner == currentPlayer) {
            countdown = 10;
            turnPhase = 7;
            return;
        }

        // Kinds 1 to 3 charge a toll, 5 is an inn, 7 a bank; 4 and 6 do nothing when owned by
        // someone else.
        menuType = 3;
        switch (building) {
        case 1:
        case 2:
        case 3:
            turnPhase = 8;
            menuType = 3;
            actionType = 1;
            // The toll in amount is whatever computeToll() leaves there; it is used right
            // after.
            computeToll();
            message = new StringBuffer().append(playerNames[currentPlayer])
                    .append("付过路费").append(String.valueOf(amount)).toString();
            // The owner is credited the full toll even when the payer can't cover it.
            players[owner].deposit += amount;
            if (cash >= amount) {
                cash -= amount;
            } else {
                // A shortfall costs double: a toll of 300 against cash 100 lowers deposit by
                // 400 and leaves cash at 0.
                deposit -= (amount - cash) * 2;
                cash = 0;
                players[currentPlayer].deposit = deposit;
            }
            players[currentPlayer].cash = cash;
            menuType = 4;
            break;
        case 5:
            // Twice baseCost plus 250; height 2 gives 2 * 100 + 250 = 450.
            amount = (baseCost << 1) + 250;
            turnPhase = 8;
            menuType = 3;
            actionType = 3;
            message = new StringBuffer().append(playerNames[currentPlayer])
                    .append("入住休息3天").toString();
            break;
        case 7:
            turnPhase = 8;
            menuType = 3;
            actionType = 2;
            // Integer division rounds down: cash 333 gives 66.
            amount = cash * 20 / 100;
            message = new StringBuffer().append(playerNames[currentPlayer])
                    .append("存入银两").append(String.valueOf(amount)).toString();
            break;
        case 4:
        case 6:
            countdown = 10;
            turnPhase = 7;
            break;
        default:
            break;
        }
    }

    // Handle landing on a tile: buy, upgrade or pay.
    private void handleTileOptions() {
        if (selectedPlot == -1) {
            countdown = 10;
            turnPhase = 7;
            return;
        }

        baseCost = 40 + 30 * board.cellHeights[selectedPlot];
        owner = board.owners[selectedPlot];
        building = board.buildings[selectedPlot];

        if (owner == -1) {
            // Buying needs strictly more than 50 + baseCost; with baseCost 100, cash 150 is
            // refused and 151 is offered.
            if (cash > 50 + baseCost) {
                turnPhase = 8;
                menuType = 1;
                buyStep = 1;
                menuItems = new String[1];
                itemEnabled = new boolean[menuItems.length];
                menuCursor = 0;
                menuItems[0] = "是否购买?";
                itemEnabled[0] = true;
                return;
            }
            countdown = 10;
            turnPhase = 7;
            return;
        }

        // Tiles of other players follow the same table as handleRent.
        if (owner != currentPlayer) {
            menuType = 3;
            switch (building) {
            case 1:
            case 2:
            case 3:
                turnPhase = 8;
                menuType = 3;
                actionType = 1;
                computeToll();
                message = new StringBuffer().append(playerNames[currentPlayer])
                        .append("付过路费").append(String.valueOf(amount)).toString();
                players[owner].deposit += amount;
                if (cash >= amount) {
                    cash -= amount;
                } else {
                    deposit -= (amount - cash) * 2;
                    cash = 0;
                    players[currentPlayer].deposit = deposit;
                }
                players[currentPlayer].cash = cash;
                menuType = 4;
                return;
            case 5:
                amount = (baseCost << 1) + 250;
                turnPhase = 8;
                menuType = 3;
                actionType = 3;
                message = new StringBuffer().append(playerNames[currentPlayer])
                        .append("入住休息3天").toString();
                break;
            case 7:
                turnPhase = 8;
                menuType = 3;
                actionType = 2;
                amount = cash * 20 / 100;
                message = new StringBuffer().append(playerNames[currentPlayer])
                        .append("存入银两").append(String.valueOf(amount)).toString();
                return;
            case 4:
            case 6:
                countdown = 10;
                turnPhase = 7;
                return;
            default:
                break;
            }
            return;
        }

        // Own tiles: what can be upgraded depends on cash left after baseCost.
        surplus = cash - baseCost;
        switch (building) {
        case 1:
            // Kind 1 needs a surplus over 100, kind 2 over 200, kind 6 over 250; cash 350 at
            // height 3 (baseCost 130) leaves 220, enough for kind 2 but not kind 6.
            if (surplus > 100) {
                turnPhase = 8;
                menuType = 2;
                menuState = 1;
                menuItems = new String[1];
                itemEnabled = new boolean[menuItems.length];
                menuCursor = 0;
                menuItems[0] = "升级房屋";
                itemEnabled[0] = true;
            } else {
                countdown = 10;
                turnPhase = 7;
            }
            break;
        case 2:
            if (surplus > 200) {
                turnPhase = 8;
                menuType = 2;
                menuState = 1;
                menuItems = new String[1];
                itemEnabled = new boolean[menuItems.length];
                menuCursor = 0;
                menuItems[0] = "升级房屋";
                itemEnabled[0] = true;
            } else {
                countdown = 10;
                turnPhase = 7;
            }
            break;
        // Own tiles of kinds 3 to 5 offer nothing.
        case 3:
        case 4:
        case 5:
            countdown = 10;
            turnPhase = 7;
            break;
        case 6:
            if (surplus > 250) {
                turnPhase = 8;
                menuType = 2;
                menuItems = new String[1];
                itemEnabled = new boolean[menuItems.length];
                menuCursor = 0;
                menuItems[0] = "升级集市";
                itemEnabled[0] = true;
                menuState = 3;
            } else {
                countdown = 10;
                turnPhase = 7;
            }
            break;
        case 7:
            turnPhase = 8;
            menuType = 2;
            menuState = 5;
            menuItems = new String[3];
            itemEnabled = new boolean[menuItems.length];
            menuCursor = 0;
            // Entry 0 is a header and is never enabled; deposit needs cash, withdrawal needs
            // deposit.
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
            if (deposit > 0) {
                itemEnabled[2] = true;
                if (menuCursor == -1) {
                    menuCursor = 2;
                }
            }
            if (menuCursor == -1) {
                countdown = 10;
                turnPhase = 7;
            }
            break;
        default:
            break;
        }
    }

    // Handle the event of the tile the player stopped on.
    private void handleTileEvent() {
        boolean proceed = true;

        switch (tileTypes[cursorRow][cursorCol]) {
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
            extraTurn = true;
            turnPhase = 12;
            break;
        case 11:
            // Item tile.
            if (addCard()) {
                message = new StringBuffer().append(playerNames[currentPlayer])
                        .append("得到一个锦囊！").toString();
                turnPhase = 12;
                proceed = false;
            }
            break;
        case 16:
            // Silver +200.
            proceed = false;
            message = new StringBuffer().append(playerNames[currentPlayer])
                    .append("得到银两200！").toString();
            cash += 200;
            players[currentPlayer].cash = cash;
            turnPhase = 12;
            break;
        default:
            break;
        }

        if (proceed) {
            findSelectedPlot();
            if (puppeteer == -1) {
                handleTileOptions();
                return;
            }
            handleRent();
        }
    }

    // Update per-frame movement stepping.
    private void updateMovement() {
        if (stepsToWalk > 0) {
            // The step's frames are done; the decrement below decides whether this was the last
            // step.
            if (stepFramesLeft <= 0) {
                stepsToWalk--;
                if (stepsToWalk > 0) {
                    applyMove();
                } else {
                    // Counts only the local player's arrivals, not each step, and only when not
                    // every player is AI; the SMS screen opens when the count is exactly 15.
                    if (!allAi && currentPlayer == localPlayer) {
                        counter3++;
                        if (counter3 == 15) {
                            selection = 0;
                            smsSender.open("/1.sms", 0);
                            lastState = phase;
                            phase = 6;
                        }
                    }
                    // Resolved before the draw-order sort, so an event sees positions not yet
                    // re-sorted.
                    handleTileEvent();
                    if (!drawToBuffer) {
                        backGraphics.drawImage(bufferImage, 0, 0, 0);
                    }
                }
                // Three-element exchange sort ascending by posY; order [0,1,2] with posY 40, 20,
                // 30 becomes [1,2,0].
                for (loopIndex = 0; loopIndex < 2; loopIndex++) {
                    for (innerIndex = (byte) (loopIndex + 1); innerIndex < 3; innerIndex++) {
                        if (players[drawOrder[loopIndex]].posY > players[drawOrder[innerIndex]].posY) {
                            swapTemp = drawOrder[loopIndex];
                            drawOrder[loopIndex] = drawOrder[innerIndex];
                            drawOrder[innerIndex] = swapTemp;
                        }
                    }
                }
            } else {
                // The walker stays fixed on screen while the board offset moves; the other pieces
                // get the same shift so they stay on their tiles.
                dx = deltaX[deltaX.length - stepFramesLeft];
                dy = deltaY[deltaY.length - stepFramesLeft];
                offsetX += deltaX[deltaX.length - stepFramesLeft];
                offsetY += deltaY[deltaY.length - stepFramesLeft];
                for (loopIndex = 0; loopIndex < 3; loopIndex++) {
                    if (loopIndex != currentPlayer) {
                        players[loopIndex].posX += deltaX[deltaX.length - stepFramesLeft];
                        players[loopIndex].posY += deltaY[deltaY.length - stepFramesLeft];
                    }
                }
                sprites[currentPlayer].nextFrame();
                stepFramesLeft--;
                // Checked at the end of every step, so a cell of kind 17 opens the bank menu when
                // passed over as well as when landed on.
                if (stepFramesLeft <= 0 && tileTypes[cursorRow][cursorCol] == 17) {
                    setupBankMenu();
                    render();
                    // The toggle makes the draw happen only if drawToBuffer was true on entry,
                    // which holds after any step start; it is then forced back to true.
                    drawToBuffer = !drawToBuffer;
                    if (!drawToBuffer) {
                        backGraphics.drawImage(bufferImage, 0, 0, 0);
                    }
                    drawToBuffer = true;
                }
            }
        }
    }

    // Update turn animation and movement setup.
    private void updateTurnAnimation() {
        if (spinRounds < 2) {
            // After a tick spinWait is reset to 0 and bumped to 1, so with spinDelay at 1 a tick runs
            // every frame and with spinDelay at 2 every other frame.
            if (spinWait >= spinDelay) {
                animTick++;
                if (animTick % 2 == 0) {
                    // The face changes every second tick and wraps from 1 back to 6, so each
                    // 12-tick round shows six faces.
                    dieFace--;
                    if (dieFace < 1) {
                        dieFace = 6;
                    }
                }
                if (animTick >= 12) {
                    animTick = 0;
                    spinRounds++;
                    spinDelay++;
                    // Gives a short pause after each round before stepping can begin.
                    countdown = 5;
                }
                spinWait = 0;
            }
            spinWait++;
            return;
        }

        // After the spin the shown face is set to the number of steps, so the display matches the
        // roll.
        dieFace = stepsToWalk;
        countdown--;
        if (countdown < 0) {
            turnPhase = 1;
            // Each case moves the cursor one cell, starts a four-frame step, sets facing (heading 0
            // to 3) and stores the new col, row and tileHeights value in the piece.
            switch (directionSequence[directionSequence.length - stepsToWalk]) {
            case 0:
                // Move up.
                cursorRow--;
                stepFramesLeft = 4;
                deltaX = new byte[] { -5, -5, -5, -5 };
                deltaY = new byte[] { 2, 3, 2, 3 };
                turnPhase = 1;
                players[currentPlayer].heading = 0;
                sprites[currentPlayer].setAnimation(players[currentPlayer].heading);
                System.out.println("in the up");
                sprites[currentPlayer].resetFrame();
                players[currentPlayer].col = cursorCol;
                players[currentPlayer].row = cursorRow;
                players[currentPlayer].height = tileHeights[players[currentPlayer].row]
                        [players[currentPlayer].col];
                drawToBuffer = true;
                scrollDir = 1;
                return;
            case 1:
                // Move down.
                cursorRow++;
                stepFramesLeft = 4;
                deltaX = new byte[] { 5, 5, 5, 5 };
                deltaY = new byte[] { -2, -3, -2, -3 };
                turnPhase = 1;
                drawToBuffer = true;
                players[currentPlayer].heading = 1;
                sprites[currentPlayer].setAnimation(players[currentPlayer].heading);
                System.out.println("in the down");
                players[currentPlayer].col = cursorCol;
                players[currentPlayer].row = cursorRow;
                players[currentPlayer].height = tileHeights[players[currentPlayer].row]
                        [players[currentPlayer].col];
                sprites[currentPlayer].resetFrame();
                scrollDir = 2;
                return;
            case 2:
                // Move left.
                cursorCol--;
                deltaX = new byte[] { 5, 5, 5, 5 };
                deltaY = new byte[] { 2, 3, 2, 3 };
                stepFramesLeft = 4;
                players[currentPlayer].heading = 2;
                turnPhase = 1;
                sprites[currentPlayer].setAnimation(players[currentPlayer].heading);
                System.out.println("in the left");
                sprites[currentPlayer].resetFrame();
                drawToBuffer = true;
                players[currentPlayer].col = cursorCol;
                players[currentPlayer].row = cursorRow;
                players[currentPlayer].height = tileHeights[players[currentPlayer].row]
                        [players[currentPlayer].col];
                scrollDir = 3;
                break;
            case 3:
                // Move right.
                cursorCol++;
                deltaX = new byte[] { -5, -5, -5, -5 };
                deltaY = new byte[] { -2, -3, -2, -3 };
                stepFramesLeft = 4;
                turnPhase = 1;
                drawToBuffer = true;
                players[currentPlayer].heading = 3;
                sprites[currentPlayer].setAnimation(players[currentPlayer].heading);
                System.out.println("in the right");
                sprites[currentPlayer].resetFrame();
                players[currentPlayer].col = cursorCol;
                players[currentPlayer].row = cursorRow;
                players[currentPlayer].height = tileHeights[players[currentPlayer].row]
                        [players[currentPlayer].col];
                scrollDir = 4;
                return;
            default:
                break;
            }
        }
    }

    // Carry out the pending command; the local player's waits for the choice box animation.
    private void handleTurnAction() {
        if (currentPlayer != localPlayer) {
            switch (hudChoice) {
            case 1:
                countdown--;
                if (countdown < 0) {
                    rollDice();
                }
                break;
            case 2:
                chooseAction();
                break;
            default:
                break;
            }
            return;
        }

        if (actionPending) {
            if (choiceBox.isLastFrame()) {
                switch (hudChoice) {
                case 1:
                    hudChoice = 0;
                    rollDice();
                    break;
                case 2:
                    // An empty item list shows a message instead of opening the item menu.
                    if (collectCards() <= 0) {
                        turnPhase = 17;
                        message = "没有锦囊";
                        hudChoice = 0;
                        break;
                    }
                    turnPhase = 9;
                    commandType = 1;
                    menuCursor = 0;
                    hudChoice = 0;
                    actionIndex = 0;
                    break;
                case 3:
                    turnPhase = 10;
                    menuCursor = 0;
                    hudChoice = 0;
                    menuItems = null;
                    menuItems = new String[] { "继续游戏", "帮助说明", "退出游戏" };
                    itemEnabled = new boolean[] { true, true, true };
                    break;
                case 4:
                    turnPhase = 11;
                    menuCursor = 0;
                    hudChoice = 0;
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
        if (players[currentPlayer].status == 6) {
            stepsToWalk = 1;
            planPath();
            // With spinRounds at 2 and countdown at 0 the spin is skipped and the call below drops
            // countdown to -1, so the step starts at once.
            countdown = 0;
            spinRounds = 2;
            updateTurnAnimation();
            players[currentPlayer].statusTurns--;
            // The step is already under way when the state clears.
            if (players[currentPlayer].statusTurns <= 0) {
                players[currentPlayer].status = 0;
                return;
            }
        } else {
            if (players[currentPlayer].status == 5) {
                players[currentPlayer].status = 0;
                handleTileEvent();
                hudChoice = 0;
                return;
            }
            stepsToWalk = (byte) (pickRandom(6) + 1);
            planPath();
        }
    }

    // Collect the current player's items into actionCodes and return their count.
    private byte collectCards() {
        int count = 0;
        for (loopIndex = 0; loopIndex < 5; loopIndex++) {
            if (players[currentPlayer].cards[loopIndex] > 0) {
                count++;
            }
        }
        actionCodes = new byte[count];
        int filled = 0;
        for (loopIndex = 0; loopIndex < 5; loopIndex++) {
            if (players[currentPlayer].cards[loopIndex] > 0) {
                actionCodes[filled] = players[currentPlayer].cards[loopIndex];
                filled++;
            }
        }
        return (byte) filled;
    }

    // Scan for an empty tool slot.
    private boolean addCard() {
        for (loopIndex = 0; loopIndex < 5; loopIndex++) {
            if (players[currentPlayer].cards[loopIndex] == 0) {
                // Random tool id.
                players[currentPlayer].cards[loopIndex] = (byte) (pickRandom(12) + 1);
                return true;
            }
        }
        return false;
    }

    // Advance to the next player turn.
    private void advanceTurn() {
        boolean pendingChoice = false;
        while (!pendingChoice) {
            if (!extraTurn) {
                currentPlayer++;
                if (currentPlayer >= 3) {
                    currentPlayer = 0;
                }
            } else {
                extraTurn = false;
            }
            if (currentPlayer == localPlayer) {
                // Counted each time the turn reaches the local slot, even when that player then
                // sits the turn out.
                turnCount++;
            }
            if (players[currentPlayer].status != 0
                    && players[currentPlayer].status != 5
                    && players[currentPlayer].status != 6) {
                switch (players[currentPlayer].status) {
                case 1:
                    players[currentPlayer].statusTurns--;
                    if (players[currentPlayer].statusTurns <= 0) {
                        players[currentPlayer].status = 0;
                        players[currentPlayer].col = board.hospitalCol;
                        players[currentPlayer].row = board.hospitalRow;
                        players[currentPlayer].height = board.hospitalHeight;
                        // Rebuilt from offset and tile position because the board may have
                        // scrolled while the piece sat out.
                        players[currentPlayer].posX = offsetX
                                + tileX[players[currentPlayer].row]
                                        [players[currentPlayer].col]
                                + 10;
                        players[currentPlayer].posY = offsetY
                                + tileY[players[currentPlayer].row]
                                        [players[currentPlayer].col]
                                + 4;
                        pendingChoice = true;
                    }
                    break;
                case 2:
                    players[currentPlayer].statusTurns--;
                    if (players[currentPlayer].statusTurns <= 0) {
                        players[currentPlayer].status = 0;
                        pendingChoice = true;
                    }
                    break;
                case 3:
                    players[currentPlayer].statusTurns--;
                    if (players[currentPlayer].statusTurns <= 0) {
                        players[currentPlayer].status = 0;
                        players[currentPlayer].col = board.prisonCol;
                        players[currentPlayer].row = board.prisonRow;
                        players[currentPlayer].height = board.prisonHeight;
                        players[currentPlayer].posX = offsetX
                                + tileX[players[currentPlayer].row]
                                        [players[currentPlayer].col]
                                + 10;
                        players[currentPlayer].posY = offsetY
                                + tileY[players[currentPlayer].row]
                                        [players[currentPlayer].col]
                                + 4;
                        pendingChoice = true;
                    }
                    break;
                case 7:
                    players[currentPlayer].statusTurns--;
                    if (players[currentPlayer].statusTurns <= 0) {
                        players[currentPlayer].status = 0;
                        pendingChoice = true;
                    }
                    break;
                }
            } else {
                // Academies grant a free card every few turns: the wait resets to 10 -
                // (academies - 1), at least 1, so 3 academies give 8 turns and 12 academies give 1.
                if (players[currentPlayer].academies > 0) {
                    players[currentPlayer].cardCountdown--;
                    if (players[currentPlayer].cardCountdown <= 0) {
                        byte reset = (byte) (10 - (players[currentPlayer].academies - 1));
                        players[currentPlayer].cardCountdown = reset < 1 ? 1 : reset;
                        addCard();
                    }
                }
                pendingChoice = true;
            }
        }
    }

    /*
     * Runs the board-game screen's turn logic: random events change a player's status, cash or items,
     * set `message` and move `turnPhase` to 12. Timed states count `delayTicks` down and then fire an
     * action or clear the menu. Land purchases are either decided by the code from cash against a
     * per-player share of total wealth, or offered as a house/market menu once the `choiceBox`
     * animation ends. Static fields such as `turnPhase`, `menuType`, `buyStep`, `menuCursor` and
     * `commandType` carry state between these steps. Purchases write the owner into `board.owners`,
     * `tileTypes` and `board.buildings`, then redraw the map.
     */
    private void applyRandomEvent() {
        // Exactly one of 16 events is applied per call. Every branch indexes `players` at 0..2 or
        // `currentPlayer`, so `players` must hold at least three pieces.
        switch (pickRandom(16)) {
        case 0: // 天下大赦
            // Releases every piece of status 3, not only the current one, and resets its levels from
            // the board's stored parameters.
            for (loopIndex = 0; loopIndex < 3; ++loopIndex) {
                if (players[loopIndex].status == 3) {
                    players[loopIndex].status = 0;
                    players[loopIndex].col = board.prisonCol;
                    players[loopIndex].row = board.prisonRow;
                    players[loopIndex].height = board.prisonHeight;
                    // Screen position is the window offset plus the tile coordinate at row
                    // `row`, column `col`, plus 10 across and 4 down.
                    players[loopIndex].posX = offsetX
                            + tileX[players[loopIndex].row][players[loopIndex].col]
                            + 10;
                    players[loopIndex].posY = offsetY
                            + tileY[players[loopIndex].row][players[loopIndex].col]
                            + 4;
                }
            }
            message = "天下大赦，释放所有囚犯";
            break;
        case 1: // 滋扰生事，扣押三天
            players[currentPlayer].status = 3;
            // `statusTurns` holds the day count named in the message; case 2 sets 5 the same way.
            players[currentPlayer].statusTurns = 3;
            message = "滋扰生事，扣押三天";
            break;
        case 2: // 滥杀无辜，扣押五天
            players[currentPlayer].status = 3;
            players[currentPlayer].statusTurns = 5;
            message = "滥杀无辜，扣押五天";
            break;
        case 3: // 接到举报，健康病人全体出院
            // Same release pattern as case 0, but for status 1, using the second set of board
            // parameters.
            for (loopIndex = 0; loopIndex < 3; ++loopIndex) {
                if (players[loopIndex].status == 1) {
                    players[loopIndex].status = 0;
                    players[loopIndex].col = board.hospitalCol;
                    players[loopIndex].row = board.hospitalRow;
                    players[loopIndex].height = board.hospitalHeight;
                    players[loopIndex].posX = offsetX
                            + tileX[players[loopIndex].row][players[loopIndex].col]
                            + 10;
                    players[loopIndex].posY = offsetY
                            + tileY[players[loopIndex].row][players[loopIndex].col]
                            + 4;
                }
            }
            message = "接到举报，健康病人全体出院";
            break;
        case 4: // 年老体弱，躺床上两天
            players[currentPlayer].status = 1;
            players[currentPlayer].statusTurns = 2;
            message = "年老体弱，躺床上两天";
            break;
        case 5: // 气喘不止，问诊四天
            players[currentPlayer].status = 1;
            players[currentPlayer].statusTurns = 4;
            message = "气喘不止，问诊四天";
            break;
        case 6: // 被偷窃损失300两
            // The result is clamped at zero and mirrored into the piece's `cash`; for example, cash 200
            // gives -100, which becomes 0.
            cash -= 300;
            if (cash < 0) {
                cash = 0;
            }
            players[currentPlayer].cash = cash;
            message = "被偷窃，损失300两";
            break;
        case 7: // 行善积德，花去800两
            cash -= 800;
            if (cash < 0) {
                cash = 0;
            }
            players[currentPlayer].cash = cash;
            message = "行善积德，花去800两";
            break;
        case 8: // 财神眷顾，得500两
            cash += 500;
            players[currentPlayer].cash = cash;
            message = "财神眷顾，得500两";
            break;
        case 9: // 商人行贿，获得1000两
            cash += 1000;
            players[currentPlayer].cash = cash;
            message = "商人行贿，获得1000两";
            break;
        case 10: // 家中被窃损失一千两
            // Cases 10–13 act on `deposit` and mirror it into the piece's `deposit`, leaving `cash`
            // untouched.
            deposit -= 1000;
            if (deposit < 0) {
                deposit = 0;
            }
            players[currentPlayer].deposit = deposit;
            message = "家中被窃，损失1000两";
            break;
        case 11: // 钱庄破产损失2000两
            deposit -= 2000;
            if (deposit < 0) {
                deposit = 0;
            }
            players[currentPlayer].deposit = deposit;
            message = "钱庄破产，损失2000两";
            break;
        case 12: // 捡到钱袋，获得1000两
            deposit += 1000;
            players[currentPlayer].deposit = deposit;
            message = "捡到钱袋，获得1000两";
            break;
        case 13: // 发现宝物，获得3000两
            deposit += 3000;
            players[currentPlayer].deposit = deposit;
            message = "发现宝物，获得3000两";
            break;
        case 14: // 被人掉包，丢失一个锦囊
            // Clears only the first non-zero of the five slots, then stops. If all slots are zero,
            // nothing changes but the message is still set.
            for (loopIndex = 0; loopIndex < 5; ++loopIndex) {
                if (players[currentPlayer].cards[loopIndex] != 0) {
                    players[currentPlayer].cards[loopIndex] = 0;
                    break;
                }
            }
            message = "被人掉包，丢失一个锦囊";
            break;
        case 15: // 误中美人计，丢失所有锦囊
            for (loopIndex = 0; loopIndex < 5; ++loopIndex) {
                if (players[currentPlayer].cards[loopIndex] != 0) {
                    players[currentPlayer].cards[loopIndex] = 0;
                }
            }
            message = "误中美人计，丢失所有锦囊";
            break;
        }
        // Set after every event, whichever branch ran.
        turnPhase = 12;
    }

    /** 显示事件和涉及的人物 */
    private void showEventMessage() {
        // The text is chosen by the current action code and, for most codes, by `menuCursor` 0–2.
        // Codes 3 and 10, unknown codes, and a cursor outside 0–2 leave `message` as it was.
        switch (actionCodes[actionIndex]) {
        case 1:
            if (menuCursor == 0) {
                message = "偷税是可耻滴！";
            } else if (menuCursor == 1) {
                message = "曹操总是偷税！";
            } else if (menuCursor == 2) {
                message = "哼，我偷税？";
            }
            break;
        case 2:
            if (menuCursor == 0) {
                message = "我不犯人，人却犯我，岂有此理？";
            } else if (menuCursor == 1) {
                message = "又让黎民百姓受苦了！";
            } else if (menuCursor == 2) {
                message = "与我作对，岂不是自不量力 ";
            }
            break;
        case 3:
            break;
        case 4:
            if (menuCursor == 0) {
                message = "雷不是乱劈的";
            } else if (menuCursor == 1) {
                message = "神雷惊世，震撼！！";
            } else if (menuCursor == 2) {
                message = "我乃曹操，谁敢劈我？";
            }
            break;
        case 5:
            if (menuCursor == 0) {
                message = "整日防着曹操，真累！";
            } else if (menuCursor == 1) {
                message = "可以休憩了";
            } else if (menuCursor == 2) {
                message = " 本曹操一日不在，岂不是要天翻地覆！";
            }
            break;
        case 6:
            // Only this code selects its line by `currentPlayer` instead of `menuCursor`.
            if (currentPlayer == 0) {
                message = "走走走…曹操前面挡着呢";
            } else if (currentPlayer == 1) {
                message = "前面之地一定要五谷丰登啊!";
            } else if (currentPlayer == 2) {
                message = "坚决消灭你们这些不听号令者！";
            }
            break;
        case 7:
            if (menuCursor == 0) {
                message = "千万不要碰到敌军";
            } else if (menuCursor == 1) {
                message = "走回头路不见得是件坏事";
            } else if (menuCursor == 2) {
                message = "全军给我向后转";
            }
            break;
        case 8:
            if (menuCursor == 0) {
                message = "我的军队会来救我的";
            } else if (menuCursor == 1) {
                message = "我问心无愧";
            } else if (menuCursor == 2) {
                message = "本曹操不在的时候别让人抢了兵权";
            }
            break;
        case 9:
            if (menuCursor == 0) {
                message = "曹操那老乌龟一定比我还慢";
            } else if (menuCursor == 1) {
                message = "汉室没有光复，我已老矣";
            } else if (menuCursor == 2) {
                message = "你们这帮饭桶，还不快来搀扶本相";
            }
            break;
        case 10:
            break;
        case 11:
            if (menuCursor == 0) {
                message = "又被抢了块地";
            } else if (menuCursor == 1) {
                message = "只要人民幸福就好";
            } else if (menuCursor == 2) {
                message = "你你你。。。给我把土地抢回来";
            }
            break;
        case 12:
            if (menuCursor == 0) {
                message = "我挟持皇帝，你竟敢挟持我";
            } else if (menuCursor == 1) {
                message = "大业未成，不会永远做傀儡的";
            } else if (menuCursor == 2) {
                message = "男子汉大丈夫，能屈能伸";
            }
            break;
        }
    }

    private void tickScreen() {
        // Codes 5, 7 and 8 share a countdown: each call decrements `delayTicks`, and once it is
        // below zero it is reset to 25 and the action fires. Starting from 25, the action fires on
        // the 27th call.
        switch (commandType) {
        case 4:
            break;
        case 5:
            if (delayTicks < 0) {
                delayTicks = 25;
                confirmAction();
            } else {
                --delayTicks;
            }
            break;
        case 7:
            if (delayTicks < 0) {
                delayTicks = 25;
                // Clears the menu, message and action list before returning to phase 3.
                menuItems = null;
                message = null;
                actionCodes = null;
                turnPhase = 3;
                hudChoice = 1;
            } else {
                --delayTicks;
            }
            break;
        case 8:
            if (delayTicks < 0) {
                delayTicks = 25;
                executeAction();
            } else {
                --delayTicks;
            }
            break;
        }
    }

    private void updatePrompt() {
        // `menuType` 4 is set after a purchase, so the purchase message stays for the countdown
        // before play moves to phase 7 with `countdown` 5.
        switch (menuType) {
        case 1:
            updateLandAction();
            break;
        case 2:
            updateOwnPlot();
            break;
        case 3:
            updateCashFlow();
            break;
        case 4:
            if (delayTicks < 0) {
                turnPhase = 7;
                countdown = 5;
                delayTicks = 25;
            } else {
                --delayTicks;
            }
            break;
        }
    }

    private void updateLandAction() {
        switch (buyStep) {
        case 0:
            break;
        case 1:
            if (currentPlayer != localPlayer) {
                // 按剩余资金决定建集市还是房屋
                surplus = cash - (baseCost + 100);
                int reserve = 0;
                switch (currentPlayer) {
                case 0:
                    reserve = (cash + deposit) * 15 / 100;
                    message = "孙权购买土地作为";
                    break;
                case 1:
                    reserve = (cash + deposit) * 10 / 100;
                    message = "刘备购买土地作为";
                    break;
                case 2:
                    reserve = (cash + deposit) * 20 / 100;
                    message = "曹操购买土地作为";
                    break;
                }
                boolean bought;// 标志是否买地成功
                if (surplus > reserve) {
                    // 买地成功
                    int roll = pickRandom(4);
                    bought = true;
                    switch (roll) {
                    case 0:
                        cash -= baseCost + 100;
                        board.buildings[selectedPlot] = 6;
                        message += "集市";
                        break;
                    default:
                        cash -= baseCost + 50;
                        board.buildings[selectedPlot] = 1;
                        message += "房屋";
                    }
                } else {
                    bought = false;
                    // Falls back to a house. In the example with cash 800, surplus is 800 - 350
                    // = 450, which is not above 450, so the purchase depends on `pickRandom(2)`
                    // returning 0.
                    surplus = cash - (baseCost + 50);
                    if (surplus > reserve) {
                        bought = true;
                    } else {
                        if (pickRandom(2) == 0) {
                            bought = true;
                        }
                    }
                    if (bought) {
                        cash -= baseCost + 50;
                        board.buildings[selectedPlot] = 1;
                        message += "房屋";
                    }
                }
                if (bought) {
                    // The tile's column and row come from `plotCols` and `plotRows`; the owner
                    // code written into `tileTypes` is player index + 1.
                    cellX = board.plotCols[selectedPlot];
                    cellY = board.plotRows[selectedPlot];
                    board.owners[selectedPlot] = currentPlayer;
                    // 将该地块修改成玩家的颜色
                    switch (currentPlayer) {
                    case 0: // 设置土地的归属
                        tileTypes[cellY][cellX] = 1;
                        break;
                    case 1: // 设置土地的归属
                        tileTypes[cellY][cellX] = 2;
                        break;
                    case 2: // 设置土地的归属
                        tileTypes[cellY][cellX] = 3;
                        break;
                    }
                    players[currentPlayer].cash = cash;
                    menuType = 4;

                } else {
                    // A declined purchase skips the `menuType` 4 countdown and moves straight to
                    // phase 7 with `countdown` 10.
                    countdown = 10;
                    turnPhase = 7;
                }
                // Redraws whether or not the land was bought.
                drawMapTiles();
            } else {
                if (actionPending) {
                    // Each call advances `choiceBox` one frame; the menu is built only on its last
                    // frame, and `actionPending` is then cleared so it is built once.
                    if (choiceBox.isLastFrame()) {
                        buyStep = 2;
                        menuItems = new String[2];
                        itemEnabled = new boolean[2];
                        menuCursor = 0;
                        menuItems[0] = "房屋";
                        menuItems[1] = "集市";
                        itemEnabled[0] = true;
                        // Market is enabled only when cash is strictly above baseCost + 100; the
                        // house item is always enabled.
                        if (cash > baseCost + 100) {
                            itemEnabled[1] = true;
                        }
                        choiceBox.resetFrame();
                        actionPending = false;
                    } else {
                        choiceBox.nextFrame();
                    }
                }
            }
            break;
        case 2:
            // Applies the menu choice after another run of the `choiceBox` animation: cursor 0
            // builds a house, cursor 1 a market, each charging its own price.
            if (currentPlayer == localPlayer && actionPending) {
                if (choiceBox.isLastFrame()) {
                    cellX = board.plotCols[selectedPlot];
                    cellY = board.plotRows[selectedPlot];
                    switch (currentPlayer) {
                    case 0: // 设置土地的归属
                        tileTypes[cellY][cellX] = 1;
                        message = "孙权购买土地作为";
                        break;
                    case 1: // 设置土地的归属
                        tileTypes[cellY][cellX] = 2;
                        message = "刘备购买土地作为";
                        break;
                    case 2: // 设置土地的归属
                        tileTypes[cellY][cellX] = 3;
                        message = "曹操购买土地作为";
                        break;
                    }
                    menuType = 4;
                    board.owners[selectedPlot] = currentPlayer;
                    switch (menuCursor) {
                    case 0: // 建成房屋
                        board.buildings[selectedPlot] = 1;
                        cash -= baseCost + 50;
                        message += "房屋";
                        break;
                    case 1: // 建成集市
                        board.buildings[selectedPlot] = 6;
                        cash -= baseCost + 100;
                        message += "集市";
                        break;
                    }
                    drawMapTiles();
                    players[currentPlayer].cash = cash;
                    // Resetting the frame and clearing `actionPending` stop this purchase from
                    // being applied again on the next call.
                    choiceBox.resetFrame();
                    actionPending = false;

                } else {
                    choiceBox.nextFrame();
                }
            }
            break;
        case 3:
            break;
        case 4:
            break;
        }
    }

    /*
     * Runs the turn logic of a board game on a full-screen canvas: updatePhase is called once per step
     * and dispatches on turnPhase to handlers such as nextTurn, updateOwnPlot (building upgrades),
     * updateCashFlow (payments) and setupBankMenu. nextTurn loads the current player's cash and
     * deposit from players[] into the working fields cash and deposit, and every handler that
     * changes them writes them back to cash and deposit so the next reload sees the change. Most
     * handlers wait by counting delayTicks or countdown down past zero before they change turnPhase.
     * run repaints on a timer until running is cleared, then stops music and exits; playMusic,
     * stopMusic, loadImage and hasSaveData are standalone helpers.
     */
    /**
     * Handles one step of an upgrade. Computer branches decide and pay at once, then set menuType
     * to 4. User branches animate choiceBox and then open a menu, moving state 1 to 2 or 3 to 4,
     * and the later state applies the purchase once actionPending is set again.
     */
    private void updateOwnPlot() {

        switch (menuState) {

        case 1: // 房屋升级

            if (currentPlayer != localPlayer) { // 电脑角色

                // 根据建筑等级计算升级后剩下的现金

                switch (board.buildings[selectedPlot]) {

                case 1:

                    // Example: baseCost 300 at level 1 gives a cost of 400, so cash 1000 leaves
                    // surplus 600.
                    surplus = cash - (baseCost + 100);
                    break;

                case 2:

                    surplus = cash - (baseCost + 200);
                    break;
                }

                // 各电脑角色保留的最低资金

                int reserve = 0;
                // Each computer keeps a reserve as a percentage of cash plus deposit; for player 0
                // with cash 1000 and deposit 600 it is 1600*15/100 = 240, so a surplus of 600
                // upgrades.
                switch (currentPlayer) {
                case 0:
                    reserve = (cash + deposit)* 15 / 100;
                    break;
                case 1:
                    reserve = (cash + deposit)* 10 / 100;
                    break;
                case 2:
                    reserve = (cash + deposit) * 20 / 100;
                    break;
                }

                message = new StringBuffer().append(playerNames[currentPlayer]).append(":房屋升级").toString();
            
                // When the surplus is too small, a random pick can still upgrade, so cash may fall
                // below zero; nextTurn clamps it to 0 when this player's turn next begins.
                int canPay = 0; // 局部变量，升级标志
                if (surplus > reserve)
                    canPay = 1;
                else if (pickRandom(2) == 0) // 资金不足时随机决定是否升级
                    canPay = 1;

                if (canPay != 0) {

                    switch (board.buildings[selectedPlot]) {

                    case 1: // 支付升级费用并更改等级

                        cash -= baseCost + 100;
                        board.buildings[selectedPlot] = 2;
                        break;

                    case 2: // 支付升级费用并更改等级

                        cash -= baseCost + 200;
                        board.buildings[selectedPlot] = 3;
                        break;
                    }

                    drawMapTiles(); // 重新绘制地图
                }

                
                // Written back because nextTurn reloads cash from the piece.
                players[currentPlayer].cash = cash; // 更新现金

                menuType = 4;
                return;

            } else { // 用户角色

                // Opens a one-item menu that shows the price for the current level only after the
                // box animation has finished.
                if (actionPending) {

                    if (choiceBox.isLastFrame()) {

                        // 显示升级费用的菜单并转入该状态

                        menuState = 2;

                        menuItems = new String[1];
                        itemEnabled = new boolean[1];
                        menuCursor = 0;

                        if (board.buildings[selectedPlot] == 1)
                            menuItems[0] = "升级房屋："
                                    + String.valueOf(baseCost + 100);
                        else
                            menuItems[0] = "升级房屋："
                                    + String.valueOf(baseCost + 200);
                        itemEnabled[0] = true;

                        choiceBox.resetFrame();
                        actionPending = false;

                        return;

                    } else {
                        choiceBox.nextFrame(); // 播放选框动画
                        return;
                    }
                }
            }
            break;

        case 2: // 用户确认房屋升级

            if (currentPlayer == localPlayer)

                if (actionPending) {

                    if (choiceBox.isLastFrame()) {

                        message = new StringBuffer()
                                .append(playerNames[currentPlayer]).append(
                                        ":房屋升级").toString(); // 更新显示的讯息
                        menuType = 4;

                        // 根据建筑等级更改等级并支付费用

                        if (board.buildings[selectedPlot] == 1) {
                            board.buildings[selectedPlot] = 2;
                            cash -= baseCost + 100;
                        } else {
                            board.buildings[selectedPlot] = 3;
                            cash -= baseCost + 200;
                        }

                        players[currentPlayer].cash = cash;

                        choiceBox.resetFrame();
                        actionPending = false;

                        return;
                    }

                    else {
                        choiceBox.nextFrame();
                        return;
                    }
                }


            break;

        case 3: // 集市升级

            // The result messages tie the levels together: 4 is 书院 and also increments academies, 5
            // is 客栈 and 7 is 钱庄. Every option costs baseCost+250.
            if (currentPlayer != localPlayer) { // 电脑角色

                int reserve = 0; // 保留的最低资金

                switch (currentPlayer) {

                case 0: // 0号电脑:

                    reserve = (cash + deposit) * 15 / 100;
                    break;

                case 1: // 1号电脑:

                    reserve = (cash + deposit) * 10 / 100;
                    break;

                case 2: // 2号电脑:

                    reserve = (cash + deposit) * 20 / 100;
                    break;
                }

                message = "集市升为";

                surplus = cash - (baseCost + 250);

                if (surplus > reserve) { // 资金充足时随机升级为书院/钱庄/客栈

                    // Roll 0 picks the first option, 1 the second and any other value the third;
                    // each computer lists the options in a different order.
                    int roll = pickRandom(4);

                    switch (currentPlayer) {

                    case 0: // 0号电脑:

                        if (roll == 0) {

                            cash -= baseCost + 250;
                            board.buildings[selectedPlot] = 4;
                            players[currentPlayer].academies++;

                            message = new StringBuffer().append(message)
                                    .append("书院").toString();

                        } else if (roll == 1) {

                            cash -= baseCost + 250;
                            board.buildings[selectedPlot] = 7;

                            message = new StringBuffer().append(message)
                                    .append("钱庄").toString();

                        } else {

                            cash -= baseCost + 250;
                            board.buildings[selectedPlot] = 5;

                            message = new StringBuffer().append(message)
                                    .append("客栈").toString();
                        }

                        break;

                    case 1: // 1号电脑:

                        if (roll == 0) {

                            cash -= baseCost + 250;
                            board.buildings[selectedPlot] = 5;

                            message = new StringBuffer().append(message)
                                    .append("客栈").toString();

                        } else if (roll == 1) {

                            cash -= baseCost + 250;
                            board.buildings[selectedPlot] = 4;
                            players[currentPlayer].academies++;

                            message = new StringBuffer().append(message)
                                    .append("书院").toString();

                        } else {

                            cash -= baseCost + 250;
                            board.buildings[selectedPlot] = 7;

                            message = new StringBuffer().append(message)
                                    .append("钱庄").toString();
                        }
                        break;

                    case 2: // 2号电脑:

                        if (roll == 0) {

                            cash -= baseCost + 250;
                            board.buildings[selectedPlot] = 5;

                            message = new StringBuffer().append(message)
                                    .append("客栈").toString();

                        } else if (roll == 1) {

                            cash -= baseCost + 250;
                            board.buildings[selectedPlot] = 7;

                            message = new StringBuffer().append(message)
                                    .append("钱庄").toString();

                        } else {

                            cash -= baseCost + 250;
                            board.buildings[selectedPlot] = 4;
                            players[currentPlayer].academies++;

                            message = new StringBuffer().append(message)
                                    .append("书院").toString();
                        }
                        break;
                    }

                } else {

                    surplus = cash - (baseCost + 250);
                    if (surplus > reserve) {

                        switch (currentPlayer) {

                        case 0:

                            int roll = pickRandom(3);

                            if (roll == 0) {

                                cash -= baseCost + 250;
                                board.buildings[selectedPlot] = 7;

                                message = new StringBuffer().append(message)
                                        .append("钱庄").toString();

                            } else {

                                cash -= baseCost + 250;
                                board.buildings[selectedPlot] = 5;

                                message = new StringBuffer().append(message)
                                        .append("客栈").toString();
                            }

                            break;

                        case 1:

                            roll = pickRandom(3);

                            if (roll == 0) {

                                cash -= baseCost + 250;
                                board.buildings[selectedPlot] = 5;

                                message = new StringBuffer().append(message)
                                        .append("客栈").toString();

                            } else {

                                cash -= baseCost + 250;
                                board.buildings[selectedPlot] = 7;

                                message = new StringBuffer().append(message)
                                        .append("钱庄").toString();
                            }

                            break;

                        case 2:

                            roll = pickRandom(2);

                            if (roll == 0) {

                                cash -= baseCost + 250;
                                board.buildings[selectedPlot] = 7;

                                message = new StringBuffer().append(message)
                                        .append("钱庄").toString();

                            } else {

                                cash -= baseCost + 250;
                                board.buildings[selectedPlot] = 5;

                                message = new StringBuffer().append(message)
                                        .append("客栈").toString();
                            }

                            break;
                        }

                    } else {

                        surplus = cash - (baseCost + 250);
                        if (surplus > reserve) {

                            cash -= baseCost + 250;
                            board.buildings[selectedPlot] = 7;

                            message = new StringBuffer().append(message)
                                    .append("钱庄").toString();

                        } else { // 资金不足时随机决定是否升级

                            int roll = pickRandom(2);

                            if (roll == 0) {

                                cash -= baseCost + 250;
                                board.buildings[selectedPlot] = 7;

                                message = new StringBuffer().append(message)
                                        .append("钱庄").toString();

                            }
                        }
                    }
                }

                // Written back before the map is redrawn and menuType is set to 4.
                players[currentPlayer].cash = cash; // 更新现金

                menuType = 4;

                drawMapTiles();

                return;

            } else { // 用户角色

                if (actionPending) {

                    if (choiceBox.isLastFrame()) {

                        // 显示集市升级的菜单并转入该状态

                        menuState = 4;

                        menuItems = new String[3]; // 三个选项
                        itemEnabled = new boolean[3];
                        menuCursor = 0; // 光标移到第一个菜单项

                        menuItems[0] = "书院";
                        menuItems[1] = "钱庄";
                        menuItems[2] = "客栈";

                        // 根据所持现金设置选项是否可用
                        if (cash > baseCost + 250)
                            itemEnabled[0] = true;
                        itemEnabled[1] = true;
                        if (cash > baseCost + 250)
                            itemEnabled[2] = true;

                        actionPending = false;
                        choiceBox.resetFrame();

                        return;

                    } else {
                        choiceBox.nextFrame(); // 播放选框动画
                        return;
                    }
                }
            }
            break;

        case 4: // 执行用户选择的集市升级

            if (currentPlayer == localPlayer)

                if (actionPending) {

                    if (choiceBox.isLastFrame()) {

                        message = new StringBuffer()
                                .append(playerNames[currentPlayer]).append(
                                        "将集市升为").toString();

                        // 根据菜单选择结果建设不同的集市

                        switch (menuCursor) {

                        case 0: // 第1个选项，建书院

                            board.buildings[selectedPlot] = 4;
                            cash -= baseCost + 250;
                            players[currentPlayer].academies++;

                            message = new StringBuffer()
                                    .append(message).append("书院").toString();

                            break;

                        case 1: // 第2个选项，建钱庄

                            board.buildings[selectedPlot] = 7;
                            cash -= baseCost + 250;

                            message = new StringBuffer().append(message)
                                    .append("钱庄").toString();

                            break;

                        case 2: // 第3个选项，建客栈

                            board.buildings[selectedPlot] = 5;

                            cash -= baseCost + 250;

                            message = new StringBuffer()
                                    .append(message).append("客栈").toString(); 

                            break;
                        }

                        
                        players[currentPlayer].cash = cash; // 更新现金

                        menuType = 4;

                        choiceBox.resetFrame();
                        actionPending = false;

                        return;

                    } else {
                        choiceBox.nextFrame(); // 播放选框动画
                        return;
                    }
                }
            break;

        case 5:

            // countdown counts down here; resetting it to 10 gives nextTurn a fresh
            // count.
            if (currentPlayer != localPlayer) { // 电脑角色倒计时后进入回合处理

                countdown--; 
                                
                if (countdown < 0) {

                    countdown = 10;
                    turnPhase = 7; // 进入回合数据处理状态
                    return;
                }
            }

            break;

        case 6:

            return;

        case 8:

            // After the delay, countdown 5 makes nextTurn check five times before it advances
            // the turn.
            if (delayTicks < 0) {

                delayTicks = 25;

                countdown = 5;

                turnPhase = 7; // 进入回合数据处理状态

                return;
            }

            delayTicks--;
            break;
        }
    }

    /**
     * Waits out delayTicks and then settles the payment chosen by actionType between currentPlayer
     * and the payee at owner.
     */
    private void updateCashFlow() {

        if (delayTicks < 0) {

            delayTicks = 25;

            switch (actionType) {

            case 1: { // 支付过路费

                int borrowSum = amount; // 收款角色实际得到的金额

                turnPhase = 7;

                // 现金不足时，差额按两倍从存款中扣除

                if (cash >= amount) {

                    cash -= amount;

                } else {

                    deposit -= (amount - cash) * 2;
                    borrowSum += amount - cash;

                    cash = 0;

                    players[currentPlayer].deposit = deposit;

                }

                players[currentPlayer].cash = cash;

                players[owner].cash += borrowSum;

                break;
            }

            case 2:

                // Example with amount 200: cash drops by 300, the payer's deposit rises by 200 and
                // the payee's deposit by 100.
                cash -= amount * 3 / 2;
                deposit += amount;

                players[currentPlayer].cash = cash;

                players[currentPlayer].deposit = deposit;
                players[owner].deposit += amount >> 1;

                turnPhase = 7;
                countdown = 5;

                break;

            case 3:

                
                // Because delayTicks was just reset to 25, case 4 runs only after another full
                // countdown, with this message shown meanwhile.
                actionType = 4;
            
                message = new StringBuffer().append("支付").append(
                        playerNames[owner]).append("银两").append(
                                String.valueOf(amount)).toString();

                break;

            case 4: {

                players[currentPlayer].status = 2;
                players[currentPlayer].statusTurns = 3;

                int borrowSum = amount;

                if (cash >= amount) 
                    cash -= amount;
                 
                else { 

                    deposit -= (amount - cash) * 2;					
                    // Example: amount 500 with cash 200 takes 600 from the deposit and gives the
                    // payee 500+300 = 800, as in case 1.
                    borrowSum += amount - cash;
                    cash = 0; 

                    players[currentPlayer].deposit = deposit;
                }

                players[currentPlayer].cash = cash; 

                
                players[owner].cash += borrowSum;

                turnPhase = 7; 
                countdown = 5;

                break;
            }
                    
        }

        } else
            delayTicks--;
    }

    /**
     * The user gets a deposit and withdraw menu; a computer withdraws at once and then waits in
     * phase 14 with depositPhase 3.
     */
    private void setupBankMenu() {

        if (currentPlayer == localPlayer) {

            turnPhase = 14;
            depositPhase = 1;

            // 钱庄菜单

            menuItems = new String[3]; 
            itemEnabled = new boolean[3]; 

            menuCursor = 0; 

            menuItems[0] = "定期服务"; 
            menuItems[1] = "存钱"; 
            menuItems[2] = "取钱";

            // The cursor ends on the last enabled item: withdraw if there is a deposit, otherwise
            // deposit if there is cash, otherwise -1. Item 0 is never enabled.
            menuCursor = -1;

            itemEnabled[0] = false;

            if (cash > 0) { 
                itemEnabled[1] = true;
                menuCursor = 1; 
            }

            if (deposit > 0) { 
                itemEnabled[2] = true;
                menuCursor = 2; 
            }

        } else {

            // 电脑角色从钱庄取钱：存款超过2000时取出一半，否则全部取出
            if (players[currentPlayer].deposit > 2000) { 
                // Example: a deposit of 3000 moves 1500 to cash and leaves 1500, so the message,
                // built afterwards, shows the amount withdrawn; with 3001 both halves are 1500.
                players[currentPlayer].cash += players[currentPlayer].deposit >> 1;
                players[currentPlayer].deposit = players[currentPlayer].deposit >> 1;
                

                message = new StringBuffer().append(playerNames[currentPlayer])
                        .append("从钱庄取出").append(
                                String.valueOf(players[currentPlayer].deposit))
                        .toString(); 
            } else{

                // The message is built before the deposit is zeroed so that it shows the amount
                // withdrawn.
                message = new StringBuffer().append(playerNames[currentPlayer])
                .append("从钱庄取出").append(
                        String.valueOf(players[currentPlayer].deposit))
                .toString();

                players[currentPlayer].cash += players[currentPlayer].deposit; 
                players[currentPlayer].deposit = 0; 
            }
            cash = players[currentPlayer].cash;
            deposit = players[currentPlayer].deposit;

            turnPhase = 14; 
            depositPhase = 3; 
        }
    }

    /**
     * Checks the current player for bankruptcy while countdown counts down, then moves to the
     * next player, reloads the working money fields, recentres the map and repositions the pieces.
     */
    private void nextTurn() {

        countdown--;

        if (countdown >= 0) {

            if (players[currentPlayer].cash <= 0 && players[currentPlayer].deposit <= 0) {

                // 现金和存款都没有了，角色破产

                bankruptPlayer = currentPlayer; 
                turnPhase = 13;

                players[currentPlayer].status = 4;

                message = new StringBuffer().append(playerNames[currentPlayer])
                        .append("国破家亡").toString();

                return;
            }

        } else {

            if (puppeteer != -1) { // 指定了下一回合的角色

                currentPlayer = puppeteer;

                puppeteer = -1; // 清空

            }

            advanceTurn();

            // 取出该角色的现金和存款

            cash = players[currentPlayer].cash;
            deposit = players[currentPlayer].deposit;

            // 负值归零

            if (deposit <= 0) {

                deposit = 0;
                players[currentPlayer].deposit = 0;
            }

            if (cash <= 0) {

                cash = 0;
                players[currentPlayer].cash = 0;
            }

            countdown = 10;

            cursorCol = players[currentPlayer].col; 
            cursorRow = players[currentPlayer].row; 

            // 更新地图的X,Y偏移值，使当前角色处于画面中心位置

            offsetX = 120 - tileX[players[currentPlayer].row][players[currentPlayer].col];
            offsetY = 240 - tileY[players[currentPlayer].row][players[currentPlayer].col];

            drawMapTiles();

            // 更新各角色的屏幕坐标
            for (loopIndex = 0; loopIndex < 3; ++loopIndex) { 

                // The loop assumes exactly three pieces; each is drawn 10 and 4 pixels inside its
                // tile.
                players[loopIndex].posX = offsetX + tileX[players[loopIndex].row][players[loopIndex].col] + 10;
                players[loopIndex].posY = offsetY + tileY[players[loopIndex].row][players[loopIndex].col] + 4;
            }

            findSelectedPlot();

            // Only statuses 0, 5 and 6 go to the input phase; any other status leaves turnPhase at 7, so
            // nextTurn runs again on the following calls.
            if (players[currentPlayer].status == 0 || 
            players[currentPlayer].status == 6||
                    players[currentPlayer].status == 5) {

                turnPhase = 3; 

                if (currentPlayer == localPlayer) 		
                    hudChoice = 1;							
                else
                    hudChoice = 2;				    
                
            }
        }
    }

    /**
     * Any turnPhase value without a case does nothing here.
     */
    private void updatePhase() {
        
        switch (turnPhase) {

        case 1:
            updateMovement();
            return;

        case 2:
            updateTurnAnimation();
            return;

        case 3:
            handleTurnAction();
            return;

        case 7:
            nextTurn();
            return;

        case 9:
            tickScreen();
            return;

        case 17:

            // When the wait ends, control passes to the input phase with hudChoice set to 1.
            if (delayTicks < 0) {

                turnPhase = 3;

                hudChoice = 1;
                
                delayTicks = 25; 
            }

            else
                delayTicks--;
            return;

        case 14:

            // With depositPhase 1 nothing happens here; the phase changes only through the
            // depositPhase 3 countdown.
            if (depositPhase == 3) 
                if (delayTicks < 0) {

                    delayTicks = 25; 
                    turnPhase = 1; 
                }

                else
                    delayTicks--;

            return;

        case 8:
            updatePrompt();
            return;

        case 12:
            if (delayTicks < 0) {
                
                countdown = 10;
                delayTicks = 25;
                turnPhase = 7;

            } else
                delayTicks--;

            break;
        }

    }

    /**
     * Repaints once and pauses one second, then loops until running is false.
     */
    public final void run() {

        repaint();

        try
        {
            Thread.sleep(1000);
        }
        catch(InterruptedException e) { }    	          
        
        long lastFrameTime		= System.currentTimeMillis();
        long currentFrameTime 	= System.currentTimeMillis();

        // ==============游戏循环==============//

        while(running) {
            
            // While shown is true, this spins and repaints at most once every 50 ms; when shown
            // is false the outer loop does nothing else.
            while(shown) {

                currentFrameTime = System.currentTimeMillis();
                
                if ((currentFrameTime - lastFrameTime) >= 50)
                {
                    // Frames are drawn only while repainting is true; setting stopRepainting draws one last
                    // frame and clears repainting.
                    if(repainting) {
                        
                        if(stopRepainting)
                            repainting = false;
                        
                        lastFrameTime = currentFrameTime;
                        
                        // 统计每秒帧数
                        if (this.lastSecond != System.currentTimeMillis()/1000) {
                            this.lastSecond = System.currentTimeMillis()/1000;
                            this.fps = 1;
                        }
                        else
                            this.fps++;

                        repaint();
                        serviceRepaints();		    				    		
                    }			            			                            
                }
            }
        }

        stopMusic();
        Main.exit();
    }

    /**
     * Maps tracks 0 to 3 to MIDI resources and releases any existing player first; any failure,
     * including an unknown track, is swallowed and can leave music null.
     */
    private void playMusic(boolean isLooping, int musicTrack) {

        InputStream is = null;
        String musicFile = null;

        switch (musicTrack) {
        case 0:
            musicFile = "/title.mid";
            break;

        case 1:
            musicFile = "/tollgate1.mid";
            break;

        case 2:
            musicFile = "/tollgate2.mid";
            break;

        case 3:
            musicFile = "/tollgate3.mid";
            break;
        }

        if (music != null) {
            try {
                music.stop();
            } catch (Exception e) {}
            try {
                music.deallocate();
            } catch (Exception e) {}
            try {
                music.close();
            } catch (Exception e) {}
            try {
                music = null;
            } catch (Exception e) {}
        }

        try {
            is = getClass().getResourceAsStream(musicFile);
            music = Manager.createPlayer(is, "audio/midi");

            // In MMAPI a loop count of -1 repeats the track without end.
            if (isLooping)
                music.setLoopCount(-1);
            else
                music.setLoopCount(1);

            // The calls follow the MMAPI player states, moving from realized to prefetched to
            // started.
            music.realize();
            music.prefetch();
            music.start();
        } catch (Exception e) {}

        // Kept in its own try so that a null stream does not escape.
        try {
            is.close();
        } catch (Exception e) {}
    }

    private void stopMusic() {

        // Each release step has its own try, so one failure does not skip the steps after it, and
        // with music null every step is swallowed.
        try {
            music.stop();
        } catch (Exception e) {}

        try {
            music.deallocate();
        } catch (Exception e) {}

        try {
            music.close();
        } catch (Exception e) {}

        try {
            music = null;
        } catch (Exception e) {}
    }

    /**
     * Returns null when the image cannot be created, so callers must check the result.
     */
    public static Image loadImage(final String name) {
        try {
            return Image.createImage(name);
        } catch (Exception e) {
            return null;
        }
    }

    private boolean hasSaveData() {

        try {
            // The store is created if it is absent. The method returns true only when it holds at
            // least one record and closes the store on each path, but on the true path recordStore
            // still refers to the closed store.
            recordStore = RecordStore.openRecordStore("RichManIII", true);

            if (recordStore.getNumRecords() == 0) {
                recordStore.closeRecordStore();
                recordStore = null;
                return false;
            }

        } catch (Exception e) {
            
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException e1) {
                e1.printStackTrace();
            }

            return false;
        }

        try {
            recordStore.closeRecordStore();
        } catch (RecordStoreException e1) {
            e1.printStackTrace();
        }

        return true;
    }

    /*
     * Persists the game and drives its screen flow. Three RMS record stores are used: one for the
     * saved game, a twelve-int ranking table and four one-byte coin flags; each method opens its
     * store, reads or writes it, then closes it. Text helpers wrap strings to a pixel width and cycle
     * through a fixed list of help pages held in helpPages, indexed by pageIndex. showLoading resets
     * the board and the three players before drawing a centred loading message. goBack and
     * showGameOver return from another Displayable by restoring phase from lastState and making this
     * canvas current again.
     */
    /**
     * Overwrites record 1 of the existing save store. If opening without create fails, it creates the
     * store and appends the bytes, which become record 1 of the new store. The finally block closes
     * the store and clears recordStore on every path, including the early returns.
     */
    private void writeSave(ByteArrayOutputStream stream) {
      try {
         recordStore = RecordStore.openRecordStore("RichManIII", false);
         byte[] data = stream.toByteArray();
         recordStore.setRecord(1, data, 0, data.length);
      } catch (RecordStoreException e) {
         try {
            recordStore = RecordStore.openRecordStore("RichManIII", true);
            byte[] data = stream.toByteArray();
            recordStore.addRecord(data, 0, data.length);
            return;
         } catch (RecordStoreException createError) {
            e.printStackTrace();
            return;
         }
      } finally {
         try {
            recordStore.closeRecordStore();
            recordStore = null;
         } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
         } catch (RecordStoreException ex) {
            ex.printStackTrace();
         }

      }
   }

    /**
     * Returns a stream over record 1, or null when reading fails. The store is opened with create,
     * so a missing store comes back empty, getRecord(1) throws and the result is null. The stream
     * wraps an in-memory byte array, so it stays readable after finally closes the store.
     */
    private DataInputStream openSaveStream() {
      DataInputStream dataInputStream = null;
      try {
         recordStore = RecordStore.openRecordStore("RichManIII", true);
         byte[] data = recordStore.getRecord(1);
         dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
      } catch (RecordStoreException e) {
         e.printStackTrace();
      } finally {
         try {
            recordStore.closeRecordStore();
            recordStore = null;
         } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
         } catch (RecordStoreException ex) {
            ex.printStackTrace();
         }

      }

      return dataInputStream;
   }

    /**
     * Writes each int as 4 big-endian bytes into record 1, so the 12-entry table takes 48 bytes.
     * setRecord requires record 1 to exist already, which initRanking provides.
     */
    private void saveRanking(int[] rankData) {
      try {
         recordStore = RecordStore.openRecordStore("rank", true);
         ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
         DataOutputStream dataStream = new DataOutputStream(byteStream);

         for(int i = 0; i < rankData.length; ++i) {
            dataStream.writeInt(rankData[i]);
         }

         byte[] data = byteStream.toByteArray();
         recordStore.setRecord(1, data, 0, data.length);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         try {
            recordStore.closeRecordStore();
            recordStore = null;
         } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
         } catch (RecordStoreException ex) {
            ex.printStackTrace();
         }

      }

   }

    /**
     * Stores coinType as one byte in record coinID. The store is opened without create, so
     * initCoins must have made it, with records 1 to 4.
     */
    private static void saveCoin(int coinType, int coinID) {
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore("coin", false);
         ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
         DataOutputStream dataOut = new DataOutputStream(byteOut);
         dataOut.writeByte(coinType);
         byte[] recordData = byteOut.toByteArray();
         store.setRecord(coinID, recordData, 0, recordData.length);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         try {
            store.closeRecordStore();
         } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
         } catch (RecordStoreException ex) {
            ex.printStackTrace();
         }

      }

   }

    /**
     * Creates the coin store on first run with four zero-byte records, so IDs 1 to 4 exist for
     * saveCoin and hasCoin. An existing store is left as it is.
     */
    private static void initCoins() {
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore("coin", false);
      } catch (RecordStoreException e) {
         try {
            byte[] record = new byte[]{0};
            store = RecordStore.openRecordStore("coin", true);
            store.addRecord(record, 0, record.length);
            store.addRecord(record, 0, record.length);
            store.addRecord(record, 0, record.length);
            store.addRecord(record, 0, record.length);
         } catch (Exception createError) {
         }
      } finally {
         try {
            store.closeRecordStore();
         } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
         } catch (RecordStoreException ex) {
            ex.printStackTrace();
         }

      }

   }

    /**
     * Returns true when the first byte of record coinID is non-zero. Any failure, such as a missing
     * store or record, yields false.
     */
    private static boolean hasCoin(int coinID) {
      try {
         RecordStore rs = RecordStore.openRecordStore("coin", false);
         byte[] data = rs.getRecord(coinID);
         return data[0]!= 0;
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

    /**
     * Reads twelve ints back from record 1. A short or missing record turns the whole result into
     * null rather than a partial array.
     */
    private int[] loadRanking() {
      int[] rankData = null;

      try {
         recordStore = RecordStore.openRecordStore("rank", true);
         byte[] data = recordStore.getRecord(1);
         DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
         rankData = new int[12];

         for(byte i = 0; i < 12; ++i) {
            rankData[i] = dataInputStream.readInt();
         }
      } catch (Exception e) {
         e.printStackTrace();
         rankData = null;
      } finally {
         try {
            recordStore.closeRecordStore();
            recordStore = null;
         } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
         } catch (RecordStoreException ex) {
            ex.printStackTrace();
         }

      }

      return rankData;
   }

    /**
     * Creates the ranking store only when it does not exist yet, writing a single 12-int record.
     */
    private void initRanking() {
      try {
         recordStore = RecordStore.openRecordStore("rank", false);
      } catch (RecordStoreException e) {
         try {
            recordStore = RecordStore.openRecordStore("rank", true);
            int[] rankData = new int[12];

            // The table is three blocks of four: entries 0-3 start at -1, and entries 4-7 and 8-11
            // start at 0, with slot i of each block filled by the same pass.
            for(byte i = 0; i < 4; ++i) {
               rankData[i] = -1;
               rankData[i + 4] = 0;
               rankData[i + 8] = 0;
            }

            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);

            for(byte i = 0; i < 12; ++i) {
               dataStream.writeInt(rankData[i]);
            }

            byte[] data = byteStream.toByteArray();
            recordStore.addRecord(data, 0, data.length);
            dataStream.close();
            byteStream.close();
         } catch (Exception createError) {
            e.printStackTrace();
         }
      } finally {
         try {
            recordStore.closeRecordStore();
         } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
         } catch (RecordStoreException ex) {
            ex.printStackTrace();
         }

      }
   }

    // Splits text into lines no wider than maxWidth, also breaking at '\n'.
    private static Vector wrapText(String text, int maxWidth, Font font) {
      Vector lines = new Vector();
      char[] chars = (text == null?"":text).toCharArray();
      int start = 0;
      int count = 0;
      int width = 0;

      // width sums the pixel widths of the pending characters since start, and count is how many
      // there are.
      for(int pos = 0; pos < chars.length; pos++) {
         if(chars[pos] != '\n') {
            width += font.charWidth(chars[pos]);
            // On overflow the pending characters become a line, and the current character opens
            // the next one, so count restarts at 1 and width at that character's width.
            if(width > maxWidth) {
               lines.addElement(String.valueOf(chars, start, count));
               start += count;
               count = 1;
               width = font.charWidth(chars[pos]);
            } else {
               count++;
               if(pos >= chars.length - 1) {
                  lines.addElement(String.valueOf(chars, start, count));
                  return lines;
               }
            }
         } else {
            // A newline ends the current line and start skips past it. Two newlines in a row
            // produce an empty line, because count is 0 there.
            lines.addElement(String.valueOf(chars, start, count));
            start += count + 1;
            count = 0;
            width = 0;
         }
      }

      // A last character that overflowed opens a line of its own.
      if(count > 0) {
         lines.addElement(String.valueOf(chars, start, count));
      }
      return lines;
   }

    /**
     * Takes the remainder, then its absolute value, giving 0..max-1 for positive max. For example,
     * rand -7 with max 6 gives -1, then 1. A max of 0 throws ArithmeticException.
     */
    private int pickRandom(int max) {
      int rand = this.random.nextInt();
      return Math.abs(rand % max);
   }

    /**
     * Returns the next byte, or -1 if read throws. At end of stream read leaves the buffer
     * untouched, so the result is 0.
     */
    private static byte readByte(InputStream stream) {
      byte[] buffer = new byte[1];

      try {
         stream.read(buffer, 0, 1);
         return buffer[0];
      } catch (Exception e) {
         return -1;
      }
   }

    /**
     * Builds the pages on first use, then wraps pageIndex both ways: past the end goes to 0 and
     * below 0 goes to the last page. Callers can therefore step in either direction before calling
     * this.
     */
    private String getCurrentPage() {
      if(helpPages == null) {
         initPages();
      }

      if(pageIndex >= helpPages.size()) {
         pageIndex = 0;
      } else if(pageIndex < 0) {
         pageIndex = helpPages.size() - 1;
      }

      return (String)helpPages.elementAt(pageIndex);
   }

    /**
     * Fills the seven fixed help pages. The first line of each string is its title, and '\n'
     * separates the remaining lines.
     */
    private void initPages() {
      helpPages = new Vector();
      helpPages.removeAllElements();
      helpPages.addElement("游戏简介\n经典益智游戏真三国大\n富翁系列在手机上的第\n一作，玩家选择孙权、\n刘备或曹操在三国时期\n进行新一轮的角逐，游\n戏目标只有一个：赚取\n最多的银两！\n");
      helpPages.addElement("操作说明\n方向键：切换菜单\n中心键：确认\n左软键：确认\n右软键：返回/取消\n星号键：音乐开关\n井号键：查看地图\n");
      helpPages.addElement("规则说明之一\n游戏中，角色拥有银两\n和储蓄两项属性。当两\n项之和小于零时，该角\n色破产。三位角色中若\n有两位破产，则剩余的\n角色获得游戏胜利。排\n行榜记录胜利时分数。\n");
      helpPages.addElement("规则说明之二\n游戏中，三位角色轮流\n掷骰子决定行走步数。\n支付银两可购置房产。\n房产分住宅和特殊建筑\n两种。住宅可升级，特\n殊建筑钱庄、科技以及\n客栈则无法升级。\n");
      helpPages.addElement("规则说明之三\n游戏中每回合开始时，\n玩家可以使用道具卡。\n道具卡拥有各种奇特的\n功能。除了在卡片点可\n获得道具卡，建造科技\n建筑也可以在一定回合\n内随机获得道具卡。\n");
      helpPages.addElement("关于我们\n策划：李明\n程序：KEVIN\n美术：小雨\n音乐：晨星工作室提供\n测试：wang\n");
      helpPages.addElement("客服信息\n发行商：\n开发商：晨星工作室\n客服电话：\n客服电子邮件：service@studio.example\n\n");
   }

    /**
     * Steps forward only and wraps to 0. helpPages starts null, so getCurrentPage or initPages must
     * have run first.
     */
    private void nextPage() {
      ++pageIndex;
      if(pageIndex >= helpPages.size()) {
         pageIndex = 0;
      }

   }

    /**
     * Drops both menu images, sets phase 1 and allocates a fresh board and three pieces, replacing
     * any previous game objects, before painting.
     */
    private void showLoading() {
      menuImage = null;
      backgroundImage = null;
      phase = 1;
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      graphics.setColor(16777215);
      players = new Piece[3];
      board = new Board();

      for(byte i = 0; i < 3; ++i) {
         players[i] = new Piece();
      }

      loadingText = "加载数据.....";
      // drawX holds the free horizontal space on the 240-pixel width; halving it when drawing
      // centres the text. A 100-pixel string gives 140 >> 1 = 70.
      drawX = 240 - smallFont.stringWidth(loadingText);
      drawY = 160;
      graphics.drawString(loadingText, drawX >> 1, drawY, 0);
   }

    /**
     * In phase 6 it writes a coin flag for the current selection and restores lastState. In any other
     * phase it sets countdown 5 and turnPhase 7, clears the current player's status and gives the
     * bankrupt player fixed cash and deposit values before resuming.
     */
    public final void goBack() {
      if(phase == 6) {
         if(selection == 0) {
            // Selection 0 writes to coin record 1 and also sets allAi. Selections 1 and 2 write to
            // record choice instead.
            saveCoin(1, 1);
            phase = lastState;
            display.setCurrent(this);
            allAi = true;
         } else if(selection == 1 || selection == 2) {
            saveCoin(1, choice);
            phase = lastState;
            display.setCurrent(this);
         }
      } else {
         countdown = 5;
         players[currentPlayer].status = 0;
         turnPhase = 7;
         players[bankruptPlayer].cash = 6000;
         players[bankruptPlayer].deposit = 4000;
         phase = lastState;
         display.setCurrent(this);
      }

   }

    /**
     * In phase 6 with selection 0 it rebuilds the title screen: resources are cleared before the
     * menu and title images load, sprites restart animation 1 and music restarts when musicOn is
     * set. Any other selection just returns to lastState.
     */
    public final void showGameOver() {
      if(phase == 6) {
         if(selection == 0) {
            phase = 2;
            counter3 = 0;
            cursorPos = 1;
            clearResources();
            menuImage = loadImage("/imamenu.png");
            pageOpen = false;
            cursorPos = 0;
            menuScreen = 2;
            setupMenu(menuScreen);
            backgroundImage = loadImage("/title.png");
            sprites[0].setAnimation(1);
            sprites[1].setAnimation(1);
            sprites[2].setAnimation(1);
            if(musicOn) {
               stopMusic();
               playMusic(true, 0);
            }

            display.setCurrent(this);
         } else {
            phase = lastState;
            display.setCurrent(this);
         }
      } else {
         // Outside phase 6 it shows a three-item menu with the first entry disabled and the cursor
         // on the second.
         phase = lastState;
         turnPhase = 16;
         menuCursor = 1;
         itemEnabled = new boolean[]{false, true, true};
         menuItems = new String[]{"游戏失败", "富翁排行", "返回界面"};
         display.setCurrent(this);
      }

   }
}
