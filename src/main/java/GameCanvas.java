/*
 * Implements a full-screen Nokia canvas that keeps most game state in static and instance fields,
 * loads its sprites and tile images in the constructor, and runs its own thread once start is
 * called. A key press is stored in KEY_CODE, and handleKey turns it into moves between the menu
 * screens, ending at either the loading path or an SMS purchase for a locked level. The text and
 * ranking pages are drawn by drawResultPage, using the wrapped lines in messages and the stripe
 * height in AOffset. The ranking table is read and written through loadRanking and saveRanking.
 * saveGame and loadGame move the map, markers and three players through one fixed byte order.
 */
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends FullCanvas implements Runnable {

    /**
     * Set to true by start and showNotify and to false by hideNotify and by the quit menu option,
     * so it is true while the canvas is shown.
     */
    public static boolean PAUSED = false;
    /**
     * Set before the game thread starts and cleared only by the quit menu option in this class.
     */
    public static boolean RUNNING = false;
    public static Graphics graphics;
    private Image backImage = null;
    public static Graphics backGraphics = null;
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Holds the last key code for handleKey, which acts on it and then stores 0, so each stored
     * press is handled once.
     */
    public static int KEY_CODE;
    private byte screenMode;
    private Image bufferImage;
    private Graphics bufferGraphics;
    private boolean needsRepaint;
    public static int viewX;
    public static int viewY;
    public static int viewWidth;
    public static int viewHeight;
    public static int cursorX;
    public static int cursorY;
    public static int targetX;
    public static int targetY;
    public static int scrollX;
    public static int scrollY;
    public static byte cursorCol;
    public static byte cursorRow;
    public static byte gameState;
    public static byte phase;
    public static byte subPhase;
    public static byte diceValue;
    public static byte stepCount;
    public static byte eventType;
    public static byte turnOwner;
    public String message = null;
    public static byte popupType;
    public static byte popupStep;
    public static String[] cardNames;
    public static String[] playerNames;
    private static int frameCount;
    private byte loadStep = 0;
    private Display display;
    private String loadingText;
    private boolean firstLevelUnlocked;
    public SmsSender smsSender;
    /**
     * Remembers the zero-based level index (choice - 1) that was handed to the SMS purchase.
     */
    private int selection = -1;
    private int selectionResult;
    /**
     * Saves gameState just before the SMS purchase switches it to 6.
     */
    private byte lastState;
    private byte blinkCount = 0;
    public boolean dialogShown = false;
    public byte selectedCard = -1;
    private Image cardImage = null;
    public static boolean loadSavedGame;
    /**
     * Turn count that saveGame stores and addRankEntry uses to place the player in the ranking,
     * where fewer turns rank higher.
     */
    private int turnCount = 0;
    private Sprite effectSprite = null;
    /**
     * Ranking table of three parallel columns of four entries: indices 0-3 hold player slots, 4-7
     * hold turn counts, and 8-11 hold the sum of sizeW and sizeH; a turn count of 0 or less marks
     * an empty place.
     */
    private int[] rankData = null;
    public boolean firstDraw = true;
    private Image mapImage = null;
    private byte animStep;
    public byte[] menuOptions;
    public Image menuImage;
    /**
     * Index into menuOptions for the highlighted main menu entry; the up and down keys wrap it
     * between 0 and menuOptions.length - 1.
     */
    public static byte selectedIndex;
    /**
     * Current menu screen, where 1 and 2 are main menu pages, 3 is the character choice and 4 is
     * the level choice; handleKey reads it to decide what each key means.
     */
    private byte menuScreen = 1;
    /**
     * True while a text page or the ranking opened from the main menu is on screen; while it is
     * true, the arrow keys move rankCursor instead of selectedIndex.
     */
    private boolean showingPage = false;
    /**
     * Ranking row under the cursor, cycling 0 to 3, and the row that shiftRankList removes.
     */
    private byte rankCursor = 0;
    /**
     * Lines of the current text page after wrapping to 236 pixels; drawResultPage draws one line
     * per 21-pixel stripe.
     */
    private Vector messages = null;
    public GameMap gameMap;
    /**
     * Indexed by tile type from 0 to 0x11, so every type the map uses must have its image set in
     * the constructor.
     */
    public Image[] tileImages;
    /**
     * Both tile grids are indexed [row][column], sized mapHeight by mapWidth, and are allocated
     * anew by loadGame.
     */
    private byte[][] tileTypes;
    private byte[][] tileOwners;
    private int[][] tileX;
    private int[][] tileY;
    public byte mapWidth;
    public byte mapHeight;
    public byte currentRound;
    public byte currentTurn;
    private byte moveSteps;
    private byte moveIndex;
    private byte[] pathX;
    private byte[] pathY;
    private byte[] pathDir;
    private byte diceResult;
    private boolean moving;
    private byte popupIndex;
    private byte popupCount;
    private Image diceImage;
    private Image popupImage;
    private byte cardIndex;
    private byte cardCount;
    private byte targetPlayer;
    private byte targetTile;
    private byte effectStep;
    private Image sunXiaomeiImage;
    private Image qianFurenImage;
    private Image atuboImage;
    private Image downFrame;
    private Image upFrame;
    private Image leftFrame;
    private Image rightFrame;
    private Image numberImage;
    private Image iconImage;
    private Image fingerImage;
    private Sprite choiceBox;
    private boolean aiThinking = false;
    /**
     * Parallel to markerKinds: entry i of each array describes one marker, and saveGame stores
     * them as pairs.
     */
    private byte[] markerPositions;
    private byte[] markerKinds;
    public byte winner;
    private byte bankIndex;
    private byte shopIndex;
    public Sprite[] sprites;
    public GamePlayer[] players;
    public byte currentPlayer;
    /**
     * Selected character, 0 to 2, used to index sprites and players; handleKey copies it into
     * currentPlayer on every change.
     */
    public byte currentSlot;
    private byte[] playerOrder = new byte[3];
    public int amount;
    public int price;
    public int fee;
    public int bonus;
    public byte[] cardSlots = null;
    public byte cardTarget;
    private int timer;
    private Image bankImage;
    private Image shopImage;
    private Image hospitalImage;
    public static byte menuCursor;
    public boolean[] itemEnabled;
    public String[] menuItems = null;
    private Image selectFrame;
    private Image ok;
    private Image cancel;
    /**
     * Stripe height for drawResultPage, which doubles it on each draw up to 20; handleKey sets it
     * to 1 to restart the animation.
     */
    private int AOffset;
    /**
     * Byte fields used as loop counters by drawResultPage, saveGame and loadGame, so no loop may
     * run more than 127 times through them.
     */
    public byte loopIndex;
    public byte innerIndex;
    public byte tempIndex;
    public byte tempCount;
    private byte dialogStep;
    public int drawX;
    public int drawY;
    public int drawWidth;
    public int drawHeight;
    public byte rankPlayer;
    public byte rankPage;
    public RecordStore recordStore = null;
    public Random random = new Random();
    public Player music;
    public boolean musicOn;
    /**
     * Level picked on screen 4, from 1 to 3; level 1 needs no purchase, and levels 2 and 3 are
     * checked with hasCoin.
     */
    public static byte choice;
    public static byte choiceCount;
    private Vector eventQueue = null;
    private int eventTimer = 0;
    public int elapsed = 0;
    public long lastTime = 0L;
    public boolean firstRun = true;
    public boolean gameOver = false;
    private int delay;

    static {
        // KEY_CODE starts at -1 before any key is stored.
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        KEY_CODE = -1;
        cardNames = new String[]{"征税令", "天崩地裂", "均富令", "五雷咒",
                "定身符", "骰子术", "转向术", "陷害", "束缚咒",
                "昏睡咒", "征地令", "傀儡术"};
        playerNames = new String[]{"孙权", "刘备", "曹操"};
        loadSavedGame = false;
    }

    /**
     * Only loads resources and builds objects; the game thread is started separately by start, and
     * display is stored last.
     */
    public GameCanvas(Display display) {
        this.setFullScreenMode(true);
        this.initCanvas();
        initTables();
        // Records whether hasCoin reports level 1 as bought.
        this.firstLevelUnlocked = this.hasCoin(1);
        this.ok = this.loadImage("/ok.png");
        this.cancel = this.loadImage("/cancel.png");
        this.menuImage = this.loadImage("/imamenu.png");
        this.fingerImage = this.loadImage("/finger.png");
        // The finger sprite uses animation 0, while the three character sprites below use
        // animation 1.
        this.choiceBox = new Sprite(this.fingerImage, "finger.bin");
        this.choiceBox.setAnimation(0);
        this.choiceBox.reset();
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
        this.selectFrame = this.loadImage("/selectframe.png");
        this.downFrame = this.loadImage("/downFrame.png");
        this.smsSender = new SmsSender(Main.instance, this, 6, 7);
        this.display = display;
    }

    /**
     * Marks the canvas as shown and running and starts the game thread.
     */
    public final void start() {
        // Both flags are set before the thread is created, so they already hold these values when
        // run begins.
        GameCanvas.PAUSED = true;
        GameCanvas.RUNNING = true;
        new Thread(this).start();
    }

    /**
     * Resumes the music when it is switched on.
     */
    public final void showNotify() {
        // Music is restarted only if it was switched on with the '*' key; a MediaException is
        // ignored, and PAUSED is still set.
        if (this.musicOn) {
            try {
                this.music.start();
            } catch (MediaException e) {
            }
        }
        GameCanvas.PAUSED = true;
    }

    /**
     * Stops the music when it is switched on.
     */
    public final void hideNotify() {
        // Any exception from stopping the player is ignored, so PAUSED is cleared even when
        // stopping fails.
        if (this.musicOn) {
            try {
                this.music.stop();
            } catch (Exception e) {
            }
        }
        GameCanvas.PAUSED = false;
    }

    /**
     * Stores 0 in KEY_CODE, the same value handleKey leaves there after it has acted.
     */
    private static void clearKeyCode() {
        GameCanvas.KEY_CODE = 0;
    }

    // Menu key handling: screens 1 and 2 are the main menu pages, 3 the character choice, 4 the level choice.
    private void handleKey() {
        // Uses the Nokia FullCanvas codes: -7 and -6 for the soft keys, -5 for select, -1 to -4
        // for up, down, left and right, and 53 and 42 for the '5' and '*' characters.
        switch (GameCanvas.KEY_CODE) {
            // The right soft key goes back one step: from the level choice to the character
            // choice, from the character choice to menu page 2, and on pages 1 and 2 it closes an
            // open text or ranking page.
            case -7:
                switch (this.menuScreen) {
                    case 3:
                        this.menuScreen = 2;
                        GameCanvas.selectedIndex = 0;
                        this.setupMenu(this.menuScreen);
                        break;
                    case 4:
                        this.menuScreen = 3;
                        this.currentPlayer = this.currentSlot;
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
                        // dropping messages or rankData frees them until the page is opened again.
                        switch (this.menuOptions[GameCanvas.selectedIndex]) {
                            case 0x01:
                                if (this.showingPage) {
                                    this.showingPage = false;
                                    this.messages = null;
                                    GameCanvas.selectedIndex = 0;
                                }
                                break;
                            case 0x05:
                                if (this.showingPage) {
                                    this.showingPage = false;
                                    GameCanvas.selectedIndex = 0;
                                    this.rankData = null;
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
            case 53:
                switch (this.menuScreen) {
                    case 1:
                    case 2:
                        switch (this.menuOptions[GameCanvas.selectedIndex]) {
                            case 0x00:
                                this.menuScreen = 2;
                                GameCanvas.selectedIndex = 0;
                                this.setupMenu(this.menuScreen);
                                break;
                            case 0x01:
                                if (this.showingPage) {
                                    // Resetting AOffset to 1 replays the stripe animation:
                                    // drawResultPage doubles it to 2, 4, 8 and 16, then caps 32 at
                                    // 20, so the text appears on the fifth draw.
                                    this.AOffset = 1;
                                    // A page is already open, so nextPage advances first, and the
                                    // new page text is then wrapped to 236 pixels.
                                    this.nextPage();
                                    this.messages = wrapString(this.getPageText(), 236, smallFont);
                                }
                                else {
                                    this.AOffset = 1;
                                    this.showingPage = true;
                                    this.messages = wrapString(this.getPageText(), 236, smallFont);
                                }
                                break;
                            case 0x02:
                                // Quit clears both flags together.
                                GameCanvas.PAUSED = false;
                                GameCanvas.RUNNING = false;
                                break;
                            case 0x03:
                                // Starts a new game: the character choice begins at slot 0 with
                                // all three characters enabled.
                                GameCanvas.loadSavedGame = false;
                                this.currentSlot = 0;
                                this.menuScreen = 3;
                                this.currentPlayer = this.currentSlot;
                                this.menuItems = null;
                                GameCanvas.menuCursor = 0;
                                this.menuItems = new String[]{"孙权", "刘备", "曹操"};
                                this.itemEnabled = new boolean[]{true, true, true};
                                // menuOptions is set to null, and on screens 3 and 4 this method
                                // never reads it; menu page 2 is rebuilt through setupMenu when
                                // the back key is pressed.
                                this.menuOptions = null;
                                break;
                            case 0x04:
                                // Continue a saved game: show the loading text.
                                GameCanvas.loadSavedGame = true;
                                // Continue creates empty players and a new gameMap and draws the
                                // loading text straight to graphics on a screen cleared to 240 by
                                // 320; the GamePlayer objects must exist because loadGame fills in
                                // their fields.
                                GameCanvas.gameState = 1;
                                GameCanvas.graphics.setColor(0);
                                GameCanvas.graphics.fillRect(0, 0, 240, 320);
                                GameCanvas.graphics.setColor(16777215);
                                this.players = new GamePlayer[3];
                                this.gameMap = new GameMap();
                                for (byte i = 0; i < 3; i++) {
                                    this.players[i] = new GamePlayer();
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
                                // With the ranking already open, confirming deletes the row under
                                // rankCursor; otherwise the ranking is loaded and the cursor
                                // starts at row 0.
                                if (this.showingPage) {
                                    this.shiftRankList();
                                }
                                else {
                                    this.showingPage = true;
                                    this.rankData = this.loadRanking();
                                    this.AOffset = 1;
                                    this.rankCursor = 0;
                                }
                                break;
                            case 0x06:
                                this.menuScreen = 1;
                                GameCanvas.selectedIndex = 0;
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
                        this.currentPlayer = this.currentSlot;
                        this.menuItems = null;
                        this.menuItems = new String[]{"魏国", "蜀国", "吴国"};
                        this.itemEnabled = new boolean[]{true, true, true};
                        GameCanvas.choice = 1;
                        GameCanvas.menuCursor = (byte) (GameCanvas.choice - 1);
                        break;
                    case 4:
                        // Level 1 always loads; higher levels load only if hasCoin reports them
                        // bought, and otherwise the SMS purchase opens with the zero-based level
                        // index, saving gameState before switching it to 6.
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
                                this.lastState = GameCanvas.gameState;
                                GameCanvas.gameState = 6;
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
                        this.sprites[this.currentSlot].reset();
                        // Right moves the slot 0 → 1 → 2 → 0, and currentPlayer follows it.
                        if (this.currentSlot < 2) {
                            this.currentSlot++;
                        }
                        else {
                            this.currentSlot = 0;
                        }
                        this.currentPlayer = this.currentSlot;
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
                        this.sprites[this.currentSlot].reset();
                        if (this.currentSlot > 0) {
                            this.currentSlot--;
                        }
                        else {
                            this.currentSlot = 2;
                        }
                        this.currentPlayer = this.currentSlot;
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
                        // selectedIndex only when no page is open.
                        if (this.showingPage) {
                            if (this.rankCursor < 3) {
                                this.rankCursor++;
                            }
                            else {
                                this.rankCursor = 0;
                            }
                        }
                        else if (GameCanvas.selectedIndex < this.menuOptions.length - 1) {
                            GameCanvas.selectedIndex++;
                        }
                        else {
                            GameCanvas.selectedIndex = 0;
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
                        if (this.showingPage) {
                            // Up moves rankCursor only while the ranking (option 5) is open; on a
                            // text page it does nothing.
                            switch (this.menuOptions[GameCanvas.selectedIndex]) {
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
                        else if (GameCanvas.selectedIndex > 0) {
                            GameCanvas.selectedIndex--;
                        }
                        else {
                            // Moving up from the first entry wraps to the last one,
                            // menuOptions.length - 1.
                            GameCanvas.selectedIndex = (byte) (this.menuOptions.length - 1);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 42:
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
        // Each call handles only the code that was in KEY_CODE, and then marks it as used.
        GameCanvas.KEY_CODE = 0;
    }

    // Removes the ranking entry under the cursor and moves the later entries up.
    private void shiftRankList() {
        // Moves each later row up by one in all three columns; for example, with rankCursor 1,
        // rows 2 and 3 move to 1 and 2, and with rankCursor 3 nothing moves.
        for (byte i = this.rankCursor; i < 3; ++i) {
            this.rankData[i] = this.rankData[i + 1];
            this.rankData[i + 4] = this.rankData[i + 5];
            this.rankData[i + 8] = this.rankData[i + 9];
        }
        // Only the slot column of row 3 is set to -1; its turn count and sum keep the values
        // copied into row 2.
        this.rankData[3] = -1;
        this.saveRanking(this.rankData);
    }

    // Draws the striped text page; the stripes grow until they are 20 pixels high, then the text is shown.
    private void drawResultPage() {
        // Doubling from 1 gives 2, 4, 8 and 16, then 20 after the cap, so the stripes reach full
        // height on the fifth call.
        this.AOffset <<= 1;
        if (this.AOffset > 20) {
            this.AOffset = 20;
        }
        // Starting at 2 + (20 - AOffset) / 2 keeps each stripe centred in its 20-pixel band while
        // it grows; with AOffset 4, drawY is 10.
        this.drawY = 2 + (20 - this.AOffset) / 2;
        this.drawX = 5;
        // Draws seven pairs of stripes 21 pixels apart on a 42-pixel pitch, then one last stripe,
        // for fifteen text rows between y = 2 and y = 316.
        for (this.loopIndex = 0; this.loopIndex < 7; ++this.loopIndex) {
            GameCanvas.graphics.setColor(16768135);
            GameCanvas.graphics.fillRect(this.drawX, this.drawY, 230, this.AOffset);
            GameCanvas.graphics.setColor(16777215);
            GameCanvas.graphics.fillRect(this.drawX, this.drawY + 21, 230, this.AOffset);
            this.drawY += 42;
        }
        GameCanvas.graphics.setColor(16768135);
        GameCanvas.graphics.fillRect(this.drawX, this.drawY, 230, this.AOffset);
        if (this.AOffset == 20) {
            GameCanvas.graphics.setFont(smallFont);
            // Shift binds more loosely than minus, so this is ((20 - fontHeight) >> 1) + 4, which
            // centres the text in the first stripe; a 14-pixel font gives 7.
            this.drawY = (20 - smallFont.getHeight() >> 1) + 4;
            GameCanvas.graphics.setColor(136, 117, 72);
            GameCanvas.graphics.drawString("确认：翻下一页", 26, 300, Graphics.TOP | Graphics.LEFT);
            // One wrapped line is drawn per 21-pixel stripe, centred as (240 - width) >> 1.
            for (this.loopIndex = 0; this.loopIndex < this.messages.size(); ++this.loopIndex) {
                String text = (String) this.messages.elementAt(this.loopIndex);
                this.drawX = 240 - smallFont.stringWidth(text) >> 1;
                GameCanvas.graphics.drawString(text, this.drawX, this.drawY, 0);
                this.drawY += 21;
            }
            // The ok and cancel images sit at the bottom left and bottom right corners, beside the
            // page hint.
            GameCanvas.graphics.drawImage(this.ok, 8, 300, Graphics.TOP | Graphics.LEFT);
            GameCanvas.graphics.drawImage(this.cancel, 232, 300, Graphics.TOP | Graphics.RIGHT);
        }
    }

    // Inserts the current player into the four-entry ranking (ids, turn counts, wealth).
    private void addRankEntry() {
        // Finds the first row whose turn count is not smaller than turnCount or is 0 or less
        // (empty), shifts that row and the ones below it down one place, and writes the current
        // player there.
        this.rankData = this.loadRanking();
        byte i2 = 0;
        while (i2 < 4) {
            // For example, with turn counts [10, 20, 0, 0] and turnCount 15, row 0 is skipped, row
            // 1 is chosen, the 20 moves to row 2, and 15 goes into row 1.
            if (this.rankData[i2 + 4] < this.turnCount && this.rankData[i2 + 4] > 0) {
                ++i2;
                continue;
            }
            byte i3 = 3;
            // Copying from the bottom up keeps each row from being overwritten before it has
            // moved; the old row 3 is dropped.
            while (i3 > i2) {
                this.rankData[i3] = this.rankData[i3 - 1];
                this.rankData[i3 + 4] = this.rankData[i3 + 3];
                this.rankData[i3 + 8] = this.rankData[i3 + 7];
                --i3;
            }
            this.rankData[i2] = this.currentSlot;
            this.rankData[i2 + 4] = this.turnCount;
            this.rankData[i2 + 8] = this.players[this.currentSlot].sizeW + this.players[this.currentSlot].sizeH;
            break;
        }
        // The table is saved even when all four rows have fewer turns and no row was changed.
        this.saveRanking(this.rankData);
    }

    /**
     * Writes, in this order: map size, round, turn and level, then two bytes per tile row by row,
     * then the cursor and scroll, the gameMap block, the markers, the selected slot, the turn
     * count, and finally the three players; loadGame must read the same order.
     */
    private void saveGame() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeByte(this.mapWidth);
            dos.writeByte(this.mapHeight);
            dos.writeByte(this.currentRound);
            dos.writeByte(this.currentTurn);
            dos.writeByte(GameCanvas.choice);
            for (int i = 0; i < this.mapHeight; i++) {
                for (int j = 0; j < this.mapWidth; j++) {
                    dos.writeByte(this.tileTypes[i][j]);
                    dos.writeByte(this.tileOwners[i][j]);
                }
            }
            dos.writeByte(GameCanvas.cursorCol);
            dos.writeByte(GameCanvas.cursorRow);
            dos.writeInt(GameCanvas.scrollX);
            dos.writeInt(GameCanvas.scrollY);
            this.gameMap.save(dos);
            // The marker count is one byte, and loadGame reads it back as a signed byte, so the
            // round trip holds for 0 to 127 markers.
            dos.writeByte(this.markerPositions.length);
            for (this.loopIndex = 0; this.loopIndex < this.markerPositions.length; this.loopIndex++) {
                dos.writeByte(this.markerPositions[this.loopIndex]);
                dos.writeByte(this.markerKinds[this.loopIndex]);
            }
            dos.writeByte(this.currentSlot);
            dos.writeInt(this.turnCount);
            for (this.loopIndex = 0; this.loopIndex < 3; this.loopIndex++) {
                dos.writeByte(this.players[this.loopIndex].kind);
                dos.writeByte(this.players[this.loopIndex].levelA);
                dos.writeByte(this.players[this.loopIndex].levelB);
                dos.writeByte(this.players[this.loopIndex].levelC);
                dos.writeByte(this.players[this.loopIndex].levelD);
                dos.writeInt(this.players[this.loopIndex].posX);
                dos.writeInt(this.players[this.loopIndex].posY);
                dos.writeInt(this.players[this.loopIndex].sizeW);
                dos.writeInt(this.players[this.loopIndex].sizeH);
                dos.writeByte(this.players[this.loopIndex].stateB);
                dos.writeByte(this.players[this.loopIndex].stateA);
                dos.writeByte(this.players[this.loopIndex].stateC);
                for (this.innerIndex = 0; this.innerIndex < 5; this.innerIndex++) {
                    dos.writeByte(this.players[this.loopIndex].extras[this.innerIndex]);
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
     * Needs players and gameMap to exist already, because it fills their fields instead of
     * creating them; the continue option in handleKey sets them up.
     */
    private void loadGame() {
        try {
            DataInputStream dis = this.openSaveStream();
            this.mapWidth = dis.readByte();
            this.mapHeight = dis.readByte();
            this.currentRound = dis.readByte();
            this.currentTurn = dis.readByte();
            GameCanvas.choice = dis.readByte();
            // The tile grids are rebuilt at the loaded size before they are filled, so a saved map
            // of any size up to 127 by 127 fits.
            this.tileTypes = new byte[this.mapHeight][this.mapWidth];
            this.tileOwners = new byte[this.mapHeight][this.mapWidth];
            for (int i = 0; i < this.mapHeight; i++) {
                for (int j = 0; j < this.mapWidth; j++) {
                    this.tileTypes[i][j] = dis.readByte();
                    this.tileOwners[i][j] = dis.readByte();
                }
            }
            GameCanvas.cursorCol = dis.readByte();
            GameCanvas.cursorRow = dis.readByte();
            GameCanvas.scrollX = dis.readInt();
            GameCanvas.scrollY = dis.readInt();
            this.gameMap.load(dis);
            // loopIndex first holds the marker count and is then reused as the player counter, so
            // the marker arrays must be built from it before the player loop starts.
            this.loopIndex = dis.readByte();
            this.markerPositions = new byte[this.loopIndex];
            this.markerKinds = new byte[this.loopIndex];
            for (this.innerIndex = 0; this.innerIndex < this.loopIndex; ++this.innerIndex) {
                this.markerPositions[this.innerIndex] = dis.readByte();
                this.markerKinds[this.innerIndex] = dis.readByte();
            }
            this.currentSlot = dis.readByte();
            this.turnCount = dis.readInt();
            for (this.loopIndex = 0; this.loopIndex < 3; ++this.loopIndex) {
                this.players[this.loopIndex].kind = dis.readByte();
                this.players[this.loopIndex].levelA = dis.readByte();
                this.players[this.loopIndex].levelB = dis.readByte();
                this.players[this.loopIndex].levelC = dis.readByte();
                this.players[this.loopIndex].levelD = dis.readByte();
                this.players[this.loopIndex].posX = dis.readInt();
                this.players[this.loopIndex].posY = dis.readInt();
                this.players[this.loopIndex].sizeW = dis.readInt();
                this.players[this.loopIndex].sizeH = dis.readInt();
                this.players[this.loopIndex].stateB = dis.readByte();
                this.players[this.loopIndex].stateA = dis.readByte();
                this.players[this.loopIndex].stateC = dis.readByte();
                for (this.innerIndex = 0; this.innerIndex < 5; ++this.innerIndex) {
                    this.players[this.loopIndex].extras[this.innerIndex] = dis.readByte();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
