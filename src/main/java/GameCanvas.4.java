/*
 * Handles key input and applies game actions on a Nokia full-screen canvas. Each key press is
 * stored in keyCode, and handleMenuKey and dispatchAction pass it on according to the static codes
 * menuType, menuState, actionType and commandType. Confirm keys change the three Piece entries in
 * players, the tile ownership kept in both board2 and board.cellFlags, and the money pair cash and
 * activeMorale. Control is then handed on by setting phase2, and usually choice3 and actionPhase
 * as well. Most working values are shared fields, including arrowX, loopIndex and innerIndex, so a
 * helper that reuses one overwrites whatever an earlier step left there.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable
{
    public static boolean paused = false;
    public static boolean running = false;
    // 图形上下文对象（用于渲染图形）
    public static Graphics graphics;
    // 当前按下的键值
    public static int keyCode;
    /**
     * Image field that no code here reads or writes.
     */
    private Image offScreenImage;
    private boolean initialized;
    
    
    /**
     * Static index that no code here reads or writes.
     */
    public static int cityIndex;
    
    /**
     * Camera offset in pixels, added to tileX and tileY to get screen positions. Case 12 of
     * executeAction2 sets it so the chosen piece's tile lands at 120, 240.
     */
    public static int offsetX;
    public static int offsetY;
    /**
     * Set from the target piece's levelB in executeAction2 case 12; cursorRow is set from levelC.
     */
    public static byte cursorCol;
    public static byte cursorRow;
    /**
     * Hand-off code: the handlers here set it to 3 or 7 when an action or menu is finished, and
     * the loop that reads it is not shown.
     */
    public static byte phase2;
    /**
     * Selects the branch handleMenuKey takes: 1 uses lastItem, 2 uses menuState, 3 uses
     * actionType, 4 only waits for a confirm.
     */
    public static byte menuType;
    public static byte lastItem;
    /**
     * Sub-state for menuType 2. States 5 and 6 form the deposit or withdraw amount editor, and
     * state 8 shows the result message.
     */
    public static byte menuState;
    /**
     * Payment variant for menuType 3. Value 3 is a preview step that turns into 4 on the next
     * confirm.
     */
    public static byte actionType;
    
    public String message = null;
    
    public static byte choice3;
    /**
     * Selects which handler dispatchAction runs; several values only act on a confirm key.
     */
    public static byte commandType;
    
    /**
     * Display names indexed by player number, the same index used for players and currentPlayer.
     */
    public static String playerNames[];
    
    private static int bidTotal;
    private int selection = -1;
    private int queuedValue;
    /**
     * Set to 25 when a menuType 4 message is confirmed; the code that counts it down is not shown.
     */
    private byte delayTicks = 0;
    /**
     * Holds the previous currentPlayer when executeAction2 case 12 passes the turn to another
     * piece.
     */
    public byte lastAction = -1;
    private int counter4 = 0;
    /**
     * Position in actionCodes of the action being resolved by executeAction2 and commitAction.
     */
    private byte actionIndex;
    public byte actionCodes[];
    /**
     * Starts at 1; no code here reads it.
     */
    private byte dirty = 1;
    
    public Board board;
    
    /**
     * Ownership grid indexed [cellY][cellX]: 0 means free, and 1 to 3 means player 0 to 2 (owner
     * index plus one). It is kept in step with board.cellFlags, which stores the plain player
     * index or -1.
     */
    private byte board2[][];
    /**
     * Pixel positions of tiles, indexed [column][row], which here means [levelC][levelB].
     */
    private int tileX[][];
    private int tileY[][];
    public byte cols;
    public byte evaluateMoves;
    public byte cityCount;
    /**
     * Directions read after each buildPath call, using 0 = column minus one, 1 = column plus one,
     * 2 = row minus one, 3 = row plus one.
     */
    private byte directionSequence[];
    private byte currentDir;
    /**
     * Scratch neighbour coordinates for skipTurn, rebuilt from the piece's levelB and levelC
     * before every direction is tried.
     */
    private byte activeRow;
    private byte activeCol;
    /**
     * Set to 2 just before each updateTurnAnimation call.
     */
    private byte counter;
    /**
     * Set by confirm keys in the simple menu states; no code here reads it.
     */
    private boolean actionPending = false;
    /**
     * Index into the board cell arrays. Codes 11 and 2 need it to be a valid index.
     */
    public byte selectedTile;
    /**
     * Shared scratch value. skipTurn writes a neighbour's owner here (-2 for no cell, -1 for
     * unowned), and the menuType 3 payments use it as the payee's player index. Calling skipTurn
     * between setting the payee and confirming a payment would therefore change who gets paid.
     */
    private byte arrowX;
    public Sprite sprites[];
    /**
     * Three pieces indexed by player number. Every loop here assumes exactly three.
     */
    public Piece players[];
    public byte currentPlayer;
    public byte currentSlot;
    /**
     * Copy of players[currentPlayer].sizeW. Each change here is written back to sizeW by hand.
     */
    public int cash;
    /**
     * Copy of players[currentPlayer].sizeH, written back the same way as cash.
     */
    public int activeMorale;
    public int amount;
    
    /**
     * Digits of the amount being edited in menuState 6, indexed by bidValue, which runs from 0 to
     * 5.
     */
    public byte amountDigits[] = null;
    public byte bidValue;
    private int baseCost;
    
    public static byte menuCursor;
    /**
     * Per-entry enable flags. skipTurn clears entries for players, and the menu cursor skips
     * disabled entries. Its length bounds the downward scan.
     */
    public boolean itemEnabled[];
    public String menuItems[] = null;
    private int barHeight;
    /**
     * Shared loop counters kept as fields. Nested use of the same counter in a helper would upset
     * the caller's loop.
     */
    public byte loopIndex;
    public byte innerIndex;
    

    
    /**
     * Set to 5 on most exits and to 0 when a new path is planned; no code here reads it.
     */
    private byte actionPhase;
    /**
     * Grid coordinates of selectedTile, taken from board.cellTypes (x) and board.cellStates (y),
     * used to index board2.
     */
    public byte cellX;
    public byte cellY;
    

    
    // 比较正向与反向路径上相邻的他方格子数，反向不更少时禁用该玩家的选项
    private void skipTurn()
    {
        // Counts neighbouring cells that are owned but not by currentPlayer. The count is taken
        // once for the current player's heading (before) and once for the opposite heading
        // (after).
        byte before = 0; 
        byte after = 0;
        
        // levelA serves as the heading, levelB as the row and levelC as the column. The loop below
        // reads whatever directionSequence buildPath leaves.
        buildPath(players[currentPlayer].levelA, players[currentPlayer].levelB, players[currentPlayer].levelC);
        
        // innerIndex is a shared field, so this loop borrows it from any caller that uses it.
        for(innerIndex = 0; innerIndex < directionSequence.length; innerIndex++)
        { 
            activeRow = players[currentPlayer].levelB; 
            activeCol = players[currentPlayer].levelC;
            currentDir = directionSequence[innerIndex];

            switch (currentDir)
            { 
            case 0:
                activeCol--; 
                break; 
            case 1:
                activeCol++; 
                break; 
            case 2:
                activeRow--; 
                break; 
            case 3:
                activeRow++; 
                break; 
            } 
            // indexOfCell returns -1 when no board cell lies at that position. The -2 written next
            // marks this so it is not mistaken for the -1 that means unowned in cellFlags.
            byte cell = indexOfCell(activeRow, activeCol);
            arrowX = -2;
            
            if (cell != -1)
                arrowX = board.cellFlags[cell];
            
            // A neighbour counts only when it is a real cell with an owner other than
            // currentPlayer.
            if (arrowX != -1 && arrowX != -2 && arrowX != currentPlayer)
                before++; 
        } 

        // Opposite heading: 0 and 1 swap, and 2 and 3 swap. Any other levelA value skips
        // buildPath, so the second loop reuses the first directionSequence.
        switch (players[currentPlayer].levelA)
        { 
        case 0:
            buildPath((byte)1, players[currentPlayer].levelB, players[currentPlayer].levelC);
            break; 
        case 1:
            buildPath((byte)0, players[currentPlayer].levelB, players[currentPlayer].levelC);
            break; 
        case 2:
            buildPath((byte)3, players[currentPlayer].levelB, players[currentPlayer].levelC);
            break; 
        case 3:
            buildPath((byte)2, players[currentPlayer].levelB, players[currentPlayer].levelC);
            break; 
        } 

        for (byte i = 0; i < directionSequence.length; i++)
        { 
            activeRow = players[currentPlayer].levelB; 
            activeCol = players[currentPlayer].levelC;
            currentDir = directionSequence[i];

            switch (currentDir)
            { 
            case 0:
                activeCol--; 
                break; 
            case 1:
                activeCol++; 
                break; 
            case 2:
                activeRow--; 
                break; 
            case 3:
                activeRow++; 
                break; 
            } 
            byte cell = indexOfCell(activeRow, activeCol);
            arrowX = -2;
            
            if (cell != -1)
                arrowX = board.cellFlags[cell];
            
            if (arrowX != -1 && arrowX != -2 && arrowX != currentPlayer)
                after++; 
        } 

        // For example, if 2 opponent cells border the current heading and 2 border the reverse
        // heading, the reverse is no better and the current player's entry is switched off.
        if (after >= before)
            itemEnabled[currentPlayer] = false;

        // The else below belongs to the kind test, not to the currentPlayer test. Other players
        // whose kind is not 0, 5 or 6 are switched off directly, and the current player's entry is
        // never touched in this loop.
        for (byte i = 0; i < 3; i++) { 
            byte beforeOther = 0;
            byte afterOther = 0;
            
            if (i != currentPlayer)
                if (players[i].kind == 0 || players[i].kind == 6 || players[i].kind == 5)
                { 
                    buildPath(players[i].levelA, players[i].levelB, players[i].levelC);
                    
                    for(innerIndex = 0; innerIndex < directionSequence.length; innerIndex++)
                    { 
                        activeRow = players[i].levelB; 
                        activeCol = players[i].levelC;
                        currentDir = directionSequence[innerIndex];

                        switch (currentDir)
                        { 
                        case 0:
                            activeCol--; 
                            break; 
                        case 1:
                            activeCol++; 
                            break; 
                        case 2:
                            activeRow--; 
                            break; 
                        case 3:
                            activeRow++; 
                            break; 
                        } 
                        byte cell = indexOfCell(activeRow, activeCol);
                        arrowX = -2;
                        
                        if (cell != -1)
                            arrowX = board.cellFlags[cell];
                        
                        // The comparison is still against currentPlayer rather than i, so for
                        // another piece this counts cells not owned by the current player.
                        if (arrowX != -1 && arrowX != -2 && arrowX != currentPlayer)
                            beforeOther++; 
                    } 
                    
                    // Same reversal as for the current player, applied to piece i.
                    switch (players[i].levelA)
                    { 
                    case 0:
                        buildPath((byte)1, players[i].levelB, players[i].levelC);
                        break; 
                    case 1:
                        buildPath((byte)0, players[i].levelB, players[i].levelC);
                        break; 
                    case 2:
                        buildPath((byte)3, players[i].levelB, players[i].levelC);
                        break; 
                    case 3:
                        buildPath((byte)2, players[i].levelB, players[i].levelC);
                        break; 
                    
                    } 
                    
                    for (byte j = 0; j < directionSequence.length; j++)
                    { 
                        activeRow = players[i].levelB; 
                        activeCol = players[i].levelC;
                        currentDir = directionSequence[j];
                        
                        switch (currentDir)
                        { 
                        case 0:
                            activeCol--; 
                            break; 
                        case 1:
                            activeCol++; 
                            break; 
                        case 2:
                            activeRow--; 
                            break; 
                        case 3:
                            activeRow++; 
                            break; 
                        } 
                        byte cell = indexOfCell(activeRow, activeCol);
                        arrowX = -2;
                        
                        if (cell != -1)
                            arrowX = board.cellFlags[cell];
                        
                        if (arrowX != -1 && arrowX != -2 && arrowX != currentPlayer)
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
     * the left, right and centre soft keys, -1 to -4 are up, down, left and right, and 53 is the 5
     * key. Right soft (-7) usually closes with phase2 = 7, while -5, -6 and 53 confirm.
     */
    private void handleMenuKey()
    {
        switch (menuType)
        { 
        case 0:
            break; 
        case 1:
            switch (lastItem)
            { 
            case 1:
                switch (keyCode)
                { 
                case -7:
                    phase2 = 7;
                    break; 
    
                case -5:
                case -6:
                case 53:
                    actionPending = true;
                    break; 
                } 
                break; 
    
            case 2:
                switch (keyCode)
                { 
                case -7:
                    phase2 = 7;
                    break; 
    
                case -5:
                case -6:
                case 53:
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
                    phase2 = 7;
                    break; 
    
                case -5:
                case -6:
                case 53:
                    actionPending = true;
                    break; 
                } 
                break; 
    
            case 2:
                switch (keyCode)
                { 
                case -7:
                    phase2 = 7;
                    break; 
    
                case -5:
                case -6:
                case 53:
                    actionPending = true;
                    break; 
                } 
                break; 
    
            case 3:
                switch (keyCode)
                { 
                case -7:
                    phase2 = 7;
                    break; 
    
                case -5:
                case -6:
                case 53:
                    actionPending = true;
                    break; 
                } 
                break; 
    
            case 4:
                switch (keyCode)
                { 
                case -7:
                    phase2 = 7;
                    break; 
    
                case -5:
                case -6:
                case 53:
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
                    phase2 = 7;
                    actionPhase = 5;
                    break;
                    
                // Opens the amount editor at digit position 0; splitScoreDigits is expected to
                // fill amountDigits before editing begins.
                case -5:
                case -6:
                case 53:
                    menuState = 6;
                    bidValue = 0;
                    splitScoreDigits();
                    break;
                    
                // Up and down here choose between values 1 and 2. State 6 treats 0 as depositing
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
                case 53:
                    menuState = 8;
                    // The message is the player's name followed by one of two fixed suffixes
                    // chosen by menuCursor, then the amount.
                    message = playerNames[currentPlayer];
                    
                    if (menuCursor == 0)
                        message += "\u5B58\u5165\u4E86\u94F6\u4E24";
                    else
                        message += "\u53D6\u51FA\u4E86\u94F6\u4E24";
                    
                    // joinScoreDigits is given the digit at position bidValue and returns the full
                    // amount compared or moved here.
                    int cost = joinScoreDigits(amountDigits[bidValue]);
                    message += String.valueOf(cost);
                    menuItems = null;
                    
                    // Moves the amount between the two pools. For example, cash 500, activeMorale
                    // 100 and a deposit of 200 give cash 300 and activeMorale 300, and both are
                    // then copied back into the Piece.
                    if (menuCursor == 0)
                    {
                        activeMorale += cost;
                        cash -= cost;
                    }
                    else
                    {
                        activeMorale -= cost;
                        cash += cost;
                    }
                    
                    players[currentPlayer].sizeH = activeMorale;
                    players[currentPlayer].sizeW = cash;
                    break;
                    
                case -1:
                    byte cur;
                    byte next;
                    
                    // Up steps the selected digit with wraparound from 9 to 0. The change is kept
                    // only if the resulting amount stays within cash for a deposit, or within
                    // activeMorale for a withdrawal.
                    if ((next = (byte)((cur = amountDigits[bidValue]) + 1)) >= 10)
                        next = 0;
                    
                    cost = joinScoreDigits(next);
                    
                    if (menuCursor == 0)
                    {
                        if (cost <= cash)
                            amountDigits[bidValue] = next;
                    }
                    else if (cost <= activeMorale)
                        amountDigits[bidValue] = next;
                    break;
                    
                case -2:
                    // Down steps the digit with wraparound from 0 to 9, under the same limit as
                    // up.
                    if ((next = (byte)((cur = amountDigits[bidValue]) - 1)) < 0)
                        next = 9;
                    
                    cost = joinScoreDigits(next);
                    
                    if (menuCursor == 0)
                    {
                        if (cost <= cash)
                            amountDigits[bidValue] = next;
                    }
                    else if (cost <= activeMorale)
                        amountDigits[bidValue] = next;
                    break;
                    
                // Left moves to a higher digit position and right to a lower one, clamped to the
                // range 0 to 5.
                case -3:
                    if (bidValue < 5)
                        bidValue++;
                    break;
                    
                case -4:
                    if (bidValue > 0)
                        bidValue--;
                    break;
                }
                break;

            // Only confirm keys leave the result message; -7 is ignored in this state.
            case 8:
                switch (keyCode)
                {
                case -6:
                case -5:
                case 53:
                    phase2 = 7;
                    actionPhase = 5;
                    break;
                    
                }
                break;
            } 
            break;
        case 3:
            if (keyCode == -5 || keyCode == -6 || keyCode == 53)
                switch (actionType)
                { 
                case 1:
                    // Pays amount to player arrowX. If cash is short, activeMorale drops by twice
                    // the shortfall and the payment grows by the shortfall. For example, amount
                    // 100 and cash 60 give a shortfall of 40: activeMorale drops by 80, the payee
                    // receives 140, and cash becomes 0.
                    int pay = amount;
                    phase2 = 7;
    
                    if (cash >= amount)
                    { 
                        cash -= pay;
                    }
                    else
                    { 
                        activeMorale -= (amount - cash) * 2;
                        pay += amount - cash;
                        cash = 0;
                        players[currentPlayer].sizeH = activeMorale;
                    } 
    
                    players[currentPlayer].sizeW = cash;
                    players[arrowX].sizeW += pay;
                    break; 
    
                case 4:
                    // Sets the payer's kind to 2 and stateC to 3, charges amount to player arrowX,
                    // and then closes the menu with actionPhase 5.
                    players[currentPlayer].kind = 2;
                    players[currentPlayer].stateC = 3;
    
                    int tax = this.amount;
                    final int amt = this.amount;
    
                    if (cash >= amt)
                    { 
                        cash -= tax;
                    }
                    else
                    { 
                        activeMorale -= (amt - cash) * 2;
                        tax += amt - cash * 2;
                        cash = 0;
                        players[currentPlayer].sizeH = activeMorale;
                    } 
    
                    players[currentPlayer].sizeW = cash;
                    players[arrowX].sizeW += tax;
                    phase2 = 7;
                    actionPhase = 5;
                    break; 
    
                case 2:
                    // Integer cost of one and a half times amount. With amount 100, cash falls by
                    // 150, activeMorale rises by 100, and the owner arrowX gains 50 in sizeH
                    // through the shift.
                    cash -= amount * 3 / 2;
                    activeMorale += amount;
                    players[currentPlayer].sizeW = cash;
                    players[currentPlayer].sizeH = activeMorale;
                    players[arrowX].sizeH += amount >> 1;
                    phase2 = 7;
                    actionPhase = 5;
                    break; 
    
                case 3:
                    // The first confirm only shows the payee and amount. The next confirm runs
                    // case 4, which collects the payment.
                    actionType = 4;
                    message = "\u652F\u4ED8" + playerNames[arrowX] + "\u94F6\u4E24" + String.valueOf(amount);
                    break; 
                } 
            break; 
    
        case 4:
            if (keyCode == -5 || keyCode == -6 || keyCode == 53)
            { 
                // Confirming a plain message ends the step and starts the 25-tick delay.
                phase2 = 7;
                actionPhase = 5;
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
            // Acts at once on any key: marks the piece at menuCursor with kind 6 and stateC 3 and
            // returns through phase2 3.
            removeAction();
            players[menuCursor].kind = 6;
            players[menuCursor].stateC = 3;
            phase2 = 3;
            choice3 = 1;
            return ;
    
        case 5:
            if (keyCode == -6 || keyCode == -5 || keyCode == 53)
                confirmAction();
            return;
    
        case 6:
            commitAction();
            return ;
    
        case 7:
            // Dismisses the action list, dropping menuItems, message and actionCodes. Any other
            // key leaves everything unchanged.
            if (keyCode == -6 || keyCode == -5 || keyCode == 53)
            { 
                menuItems = null;
                message = null;
                actionCodes = null;
                phase2 = 3;
                choice3 = 1;
                return ;
            } 
            break; 
    
        case 8:
            if (keyCode == -6 || keyCode == -5 || keyCode == 53)
                executeAction();
            return;
    
        case 9:
            handleMapCommand();
            return;
    
        case 10:
            if (keyCode == -6 || keyCode == -5 || keyCode == 53)
                executeAction2();
            return;
    
        } 

    }

    /**
     * Applies the action code at actionIndex to the piece chosen by menuCursor or to selectedTile.
     * Most branches call removeAction and finish with phase2 = 3 and choice3 = 1. Codes 12 and 6
     * instead restart movement through planPath and updateTurnAnimation.
     */
    private void executeAction2()
    {
        switch (actionCodes[actionIndex])
        { 
        default:
            break; 
    
        case 12:
            removeAction();
    
            cursorCol = players[menuCursor].levelB;
            cursorRow = players[menuCursor].levelC;
            // Centres the view on the target piece's tile. Every piece is then repositioned from
            // the new offset, shifted 10 pixels right and 4 pixels down within its tile.
            offsetX = 120 - tileX[players[menuCursor].levelC][players[menuCursor].levelB];
            offsetY = 240 - tileY[players[menuCursor].levelC][players[menuCursor].levelB];
    
            drawMapTiles();
    
            for (loopIndex = 0; loopIndex < 3; loopIndex++)
            { 
                players[loopIndex].posX = offsetX + tileX[players[loopIndex].levelC][players[loopIndex].levelB] + 10;
                players[loopIndex].posY = offsetY + tileY[players[loopIndex].levelC][players[loopIndex].levelB] + 4;
            } 

            // Hands the turn to the chosen piece and remembers the previous player in lastAction.
            // Movement restarts for the new player with actionPhase 0 and counter 2.
            lastAction = currentPlayer;
            currentPlayer = menuCursor;
            planPath();
            actionPhase = 0;
            counter = 2;
            updateTurnAnimation();
            break; 

    
        case 11:
            removeAction();
    
            cellX = board.cellTypes[selectedTile];
            cellY = board.cellStates[selectedTile];
    
            // Marks the tile as owned by the current player, stored in board2 as the player index
            // plus one. board2 is redrawn before cellFlags is updated.
            if (currentPlayer == 0)
            { 
                board2[cellY][cellX] = 1;
            }
            else if (currentPlayer == 1)
            { 
                board2[cellY][cellX] = 2;
            }
            else if (currentPlayer == 2) 
                board2[cellY][cellX] = 3; 
    
            drawMapTiles();
            board.cellFlags[selectedTile] = currentPlayer;
            phase2 = 3;
            choice3 = 1;
            break;
    
        case 10:
            removeAction();
    
            // Every piece whose entry is enabled gets kind 7 and stateC 3.
            for(loopIndex = 0; loopIndex < 3; loopIndex++)
            { 
                if (itemEnabled[loopIndex])
                { 
                    players[loopIndex].kind = 7;
                    players[loopIndex].stateC = 3;
                } 
            } 
    
            phase2 = 3;
            choice3 = 1;
            break;
    
        case 4:
            players[menuCursor].kind = 1;
            players[menuCursor].stateC = 3;
            phase2 = 3;
            choice3 = 1;
            removeAction();
            break;
    
        
    
        case 9:
            removeAction();
            players[menuCursor].kind = 6;
            players[menuCursor].stateC = 3;
            phase2 = 3;
            choice3 = 1;
            break; 
    
        case 6:
            removeAction();
            planPath();
            actionPhase = 0;
            counter = 2;
            updateTurnAnimation();
            menuItems = null;
            message = null;
            break; 
    
        case 7:
            removeAction();
            // Reverses the target's heading (0 and 1 swap, 2 and 3 swap) and switches its sprite
            // animation to match.
            switch (players[menuCursor].levelA)
            { 
            case 0:
                players[menuCursor].levelA = 1;
                break; 
            case 1:
                players[menuCursor].levelA = 0;
                break; 
            case 2:
                players[menuCursor].levelA = 3;
                break; 
            case 3:
                players[menuCursor].levelA = 2;
                break; 
            
            } 
            sprites[menuCursor].setAnimation(players[menuCursor].levelA);
            phase2 = 3;
            choice3 = 1;
            break; 
    
        case 2:
            // Frees the selected tile in all three stores (grid, owner flags and image id) before
            // redrawing.
            cellX = board.cellTypes[selectedTile];
            cellY = board.cellStates[selectedTile];
            board2[cellY][cellX] = 0;
            board.cellFlags[selectedTile] = -1;
            board.imageIds[selectedTile] = 0;
            phase2 = 3;
            choice3 = 1;
            drawMapTiles();
            removeAction();
            break;
    
        case 8:
            removeAction();
            players[menuCursor].kind = 3;
            players[menuCursor].stateC = 3;
            // When the current player targets itself, stateC ends at 2 and control leaves through
            // phase2 7 and choice3 0 instead of the usual 3 and 1.
            if (menuCursor == currentPlayer)
            { 
                players[menuCursor].stateC--;
                phase2 = 7;
                choice3 = 0;
            }
            else
            { 
                phase2 = 3;
                choice3 = 1;
            } 
            break; 
    
        case 5:
            // Targeting oneself runs handleTileEvent; targeting another piece only sets that
            // piece's kind to 5.
            if (menuCursor == currentPlayer)
                handleTileEvent();
            else
            { 
                players[menuCursor].kind = 5;
    
                phase2 = 3;
                choice3 = 1;
            } 
            removeAction();
            break; 
    
        case 1:
            // Gives the current player 20 percent of the target's sizeW and leaves the target 80
            // percent, both by integer division. For example, 1004 yields 200 and 803, so 1 unit
            // is lost to rounding.
            players[currentPlayer].sizeW += (players[menuCursor].sizeW * 20) / 100;
            cash = players[currentPlayer].sizeW;
            players[menuCursor].sizeW = (players[menuCursor].sizeW * 80) / 100;
            phase2 = 3;
            choice3 = 1;
            removeAction();
            break; 
    
        case 3:
            // Evens out sizeW across enabled entries. At least one entry must be enabled, or the
            // division by count throws an ArithmeticException. For example, 100, 50 and 31 total
            // 181, so each becomes 60 and 1 is dropped.
            int total = 0;
            byte count = 0;
    
            for (loopIndex = 0; loopIndex < 3; loopIndex++)
            { 
                if (itemEnabled[loopIndex])
                { 
                    total += players[loopIndex].sizeW;
                    count++;
                } 
            } 
    
            for (loopIndex = 0; loopIndex < 3; loopIndex++)
            { 
                if (itemEnabled[loopIndex])
                    players[loopIndex].sizeW = total / count;
            } 
    
            // cash is refreshed because the current player's sizeW may have just changed.
            cash = players[currentPlayer].sizeW;
    
            phase2 = 3;
            choice3 = 1;
            removeAction();
        } 
    }

    /**
     * A confirm key applies the effect of codes 11, 2, 10 and 3 directly and only removes any
     * other code. Right soft (-7) drops the whole action list. Both paths return through phase2 3
     * and choice3 1.
     */
    private void commitAction()
    {
        if (keyCode == -6 || keyCode == -5 || keyCode == 53)
        { 
            // Coordinates are read only for a valid tile index, but codes 11 and 2 below still
            // index the board with selectedTile.
            if (selectedTile >= 0)
            { 
                cellX = board.cellTypes[selectedTile];
                cellY = board.cellStates[selectedTile];
            } 

            // Claims the tile for the current player. Unlike executeAction2, cellFlags is set
            // before the redraw here.
            if (actionCodes[actionIndex] == 11)
            { 
                cellX = board.cellTypes[selectedTile];
                cellY = board.cellStates[selectedTile];

                if (currentPlayer == 0)
                { 
                    board2[cellY][cellX] = 1;
                }
                else if (currentPlayer == 1)
                { 
                    board2[cellY][cellX] = 2;
                }
                else if (currentPlayer == 2) 
                    board2[cellY][cellX] = 3; 
    
                board.cellFlags[selectedTile] = currentPlayer;
                drawMapTiles();
            }
            else if (actionCodes[actionIndex] == 2)
            { 
                // Uses the cellX and cellY read above to clear the tile in all three stores.
                board2[cellY][cellX] = 0;
                board.cellFlags[selectedTile] = -1;
                board.imageIds[selectedTile] = 0;
            }
            else if (actionCodes[actionIndex] == 10)
            { 
                 for (loopIndex = 0; loopIndex < 3; loopIndex++)
                 { 
                     if (itemEnabled[loopIndex])
                     { 
                         players[loopIndex].kind = 7;
                         players[loopIndex].stateC = 3;
                     } 
                 }
            }
            else if (actionCodes[actionIndex] == 3)
            { 
                // The same averaging as executeAction2 code 3, with the same requirement that at
                // least one entry is enabled.
                int total = 0;
                byte count = 0;
    
                for (loopIndex = 0; loopIndex < 3; loopIndex++)
                { 
                    if (itemEnabled[loopIndex])
                    { 
                        total += players[loopIndex].sizeW;
                        count++;
                    } 
                } 
    
                for (loopIndex = 0; loopIndex < 3; loopIndex++)
                { 
                    if (itemEnabled[loopIndex])
                        players[loopIndex].sizeW = total / count;

                } 
    
                cash = players[currentPlayer].sizeW;
            }

            // removeAction runs after the effects, which all read actionCodes[actionIndex] first.
            removeAction();
            phase2 = 3;
            choice3 = 1;
        }
        else if (keyCode == -7)
        { 
            // Cancelling keeps all board and player state and discards only the pending list and
            // its menu text.
            menuItems = null;
            message = null;
            actionCodes = null;
            phase2 = 3;
            choice3 = 1;
        }
    }
}
