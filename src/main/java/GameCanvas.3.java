/*
 * Picks and announces an action for the computer-controlled current player. chooseAction first
 * orders the player's actionCodes by a priority table chosen for player 0, 1 or 2. It then tests
 * each code in that order, marking in itemEnabled which of the three players could be its target
 * and setting canMove when the code is usable. The first usable code is kept in actionIndex and a
 * target in menuCursor, and message, commandType, phase2, choice3 and delayTicks are set in shared
 * fields for whatever reads them next. If countAlive reports none alive or no code is usable,
 * phase2 becomes 3 and choice3 becomes 1 instead.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas  extends FullCanvas implements Runnable {
	public static boolean paused = false;
	public static boolean running = false;
	/**
	 * Assigned once in the static initializer at the end of the class.
	 */
	public static final Font smallFont;
	private Image image;
	private Graphics cachedGraphics;
	private boolean initialized;
	public static int currentDialogId;
	/**
	 * Left at 9 when an action was chosen, or at 3 when chooseAction found none.
	 */
	public static byte phase2;
	public String message = null;
	/**
	 * Set to 0 when an action was chosen and 1 when none was.
	 */
	public static byte choice3;
	/**
	 * Set to 10 whenever chooseAction settles on an action.
	 */
	public static byte commandType;
	public static String[] labels;
	/**
	 * Indexed by player number 0 to 2 when the announcement text is built.
	 */
	public static String[] playerNames;
	/**
	 * Set to 25 once an action is chosen.
	 */
	private byte delayTicks = 0;
	/**
	 * Position in the sorted actionCodes of the code that was accepted.
	 */
	private byte actionIndex;
	/**
	 * Codes 1 to 12 are actions; zero or negative slots are skipped by the sort and fall to the
	 * default branch when tried.
	 */
	public byte[] actionCodes;
	public Board board;
	public byte mapHeight;
	public byte evaluateMoves;
	/**
	 * One-based count of path steps to the cell the chosen action refers to, taken from the
	 * current player's path or from moveIndex of the target.
	 */
	private byte fromIndex;
	/**
	 * Filled by buildPath; values 0 and 1 step the column down and up, 2 and 3 step the row down
	 * and up.
	 */
	private byte[] directionSequence;
	private byte currentDir;
	/**
	 * True once the code being tried has passed its test; it ends the trial loop.
	 */
	private boolean canMove;
	/**
	 * Walking position, started at a player's levelB and levelC and moved one step per direction.
	 */
	private byte activeRow;
	private byte activeCol;
	/**
	 * A cell index into board.cellFlags, or -1 when no tile is selected.
	 */
	public byte selectedTile;
	/**
	 * Scratch owner value: -2 for no cell or a position off the board, -1 for an unowned cell,
	 * otherwise the owning player's index.
	 */
	private byte arrowX;
	public Piece[] players;
	public byte currentPlayer;
	/**
	 * Index of the player chosen as target of the action.
	 */
	public static byte menuCursor;
	/**
	 * One flag per player saying whether that player may be the target of the code being tried.
	 */
	public boolean[] itemEnabled;
	/**
	 * Loop counters are kept in fields and reused by every loop in chooseAction, so each loop
	 * resets them before use.
	 */
	public byte loopIndex;
	public byte innerIndex;
	private void chooseAction() {
		byte alive;
		// With no one alive there is nothing to act on, so the method reports no action at once.
		if ((alive = this.countAlive()) <= 0) {
			phase2 = 3;
			choice3 = 1;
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
		byte[] moveIndex = new byte[3];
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
						this.players[this.currentPlayer].levelA,
						this.players[this.currentPlayer].levelB,
						this.players[this.currentPlayer].levelC);
				this.activeRow = this.players[this.currentPlayer].levelB;
				this.activeCol = this.players[this.currentPlayer].levelC;
				for (byte dir = 0; dir < this.directionSequence.length; dir++) {
					this.currentDir = this.directionSequence[dir];
					switch (this.currentDir) {
					case 2:
						--this.activeRow;
						break;
					case 3:
						++this.activeRow;
						break;
					case 0:
						--this.activeCol;
						break;
					case 1:
						++this.activeCol;
						break;
					}
					// indexOfCell returning -1 leaves arrowX at -2, which matches neither test
					// below.
					byte cell = this.indexOfCell(this.activeRow,
							this.activeCol);
					this.arrowX = -2;
					if (cell != -1) {
						this.arrowX = this.board.cellFlags[cell];
					}
					if (this.arrowX == -1
							|| this.arrowX == this.currentPlayer) {
						// Stored one-based: a hit on the second step gives fromIndex 2.
						this.fromIndex = (byte) (dir + 1);
						this.canMove = true;
						break;
					}
				}
				break;
			}
			case 8: {
				// Codes 8, 1, 4 and 10 run the same test: the current player and every player
				// whose kind is 1, 2, 3 or 4 are ruled out, and the code is usable when any other
				// player is left.
				this.itemEnabled[this.currentPlayer] = false;
				this.innerIndex = 0;
				while (this.innerIndex < 3) {
					if (this.players[this.innerIndex].kind == 4
							|| this.players[this.innerIndex].kind == 1
							|| this.players[this.innerIndex].kind == 2
							|| this.players[this.innerIndex].kind == 3) {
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
				this.arrowX = -2;
				if (this.selectedTile != -1) {
					this.arrowX = this.board.cellFlags[this.selectedTile];
				}
				if (this.arrowX != -2 && this.arrowX != -1
						&& this.arrowX != this.currentPlayer) {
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
						if (this.players[this.innerIndex].kind != 4
								&& this.players[this.innerIndex].kind != 1
								&& this.players[this.innerIndex].kind != 2
								&& this.players[this.innerIndex].kind != 3) {
							if (lowest > this.players[this.innerIndex].sizeW
									|| lowest == -1) {
								lowest = this.players[this.innerIndex].sizeW;
							}
						} else {
							this.itemEnabled[this.innerIndex] = false;
						}
					}
					this.innerIndex++;
				}
				// Usable only when the current player's sizeW is strictly below that of every
				// other player whose kind is not 1 to 4. With opponents at 7 and 4, lowest is 4,
				// so a current sizeW of 3 passes and 4 does not.
				if (lowest > this.players[this.currentPlayer].sizeW) {
					this.canMove = true;
				}
				break;
			}
			case 11: {
				this.itemEnabled = new boolean[] { false, false, false };
				this.arrowX = -2;
				if (this.selectedTile != -1) {
					this.arrowX = this.board.cellFlags[this.selectedTile];
				}
				if (this.arrowX != -2 && this.arrowX != -1
						&& this.arrowX != this.currentPlayer) {
					this.canMove = true;
				}
				break;
			}
			case 1: {
				this.itemEnabled[this.currentPlayer] = false;
				this.innerIndex = 0;
				while (this.innerIndex < 3) {
					if (this.players[this.innerIndex].kind == 4
							|| this.players[this.innerIndex].kind == 1
							|| this.players[this.innerIndex].kind == 2
							|| this.players[this.innerIndex].kind == 3) {
						this.itemEnabled[this.innerIndex] = false;
					}
					this.innerIndex++;
				}
				break;
			}
			case 7: {
				// Nothing in this branch clears itemEnabled, so unless skipTurn does, all three
				// stay enabled and the second switch accepts code 7.
				this.skipTurn();
				break;
			}
			case 4: {
				this.itemEnabled[this.currentPlayer] = false;
				this.innerIndex = 0;
				while (this.innerIndex < 3) {
					if (this.players[this.innerIndex].kind == 4
							|| this.players[this.innerIndex].kind == 1
							|| this.players[this.innerIndex].kind == 2
							|| this.players[this.innerIndex].kind == 3) {
						this.itemEnabled[this.innerIndex] = false;
					}
					this.innerIndex++;
				}
				break;
			}
			case 5: {
				this.arrowX = -2;
				if (this.selectedTile != -1) {
					this.arrowX = this.board.cellFlags[this.selectedTile];
				}
				// Other players are ruled out if their kind is 1 to 4 or if they own the selected
				// tile.
				this.innerIndex = 0;
				while (this.innerIndex < 3) {
					if (this.currentPlayer != this.innerIndex) {
						if (this.players[this.innerIndex].kind == 4
								|| this.players[this.innerIndex].kind == 1
								|| this.players[this.innerIndex].kind == 2
								|| this.players[this.innerIndex].kind == 3) {
							this.itemEnabled[this.innerIndex] = false;
						} else if (this.arrowX == this.innerIndex) {
							this.itemEnabled[this.innerIndex] = false;
						}
					}
					this.innerIndex++;
				}
				// The current player is ruled out as a target when the selected tile belongs to
				// someone else.
				if (this.arrowX != -2 && this.arrowX != -1
						&& this.arrowX != this.currentPlayer) {
					this.itemEnabled[this.currentPlayer] = false;
				}
				break;
			}
			case 12: {
				// Code 12 enables only other players of kind 0, 5 or 6 whose own path reaches a
				// cell they own; the current player is never enabled.
				for (byte c = 0; c < 3; c++) {
					this.itemEnabled[c] = false;
					if (c != this.currentPlayer
							&& (this.players[c].kind == 0
									|| this.players[c].kind == 6 || this.players[c].kind == 5)) {
						this.buildPath(this.players[c].levelA,
								this.players[c].levelB,
								this.players[c].levelC);
						this.activeRow = this.players[c].levelB;
						this.activeCol = this.players[c].levelC;
						for (byte dir = 0; dir < this.directionSequence.length; dir++) {
							this.currentDir = this.directionSequence[dir];
							switch (this.currentDir) {
							case 2:
								--this.activeRow;
								break;
							case 3:
								++this.activeRow;
								break;
							case 0:
								--this.activeCol;
								break;
							case 1:
								++this.activeCol;
								break;
							}
							byte cell = this.indexOfCell(this.activeRow,
									this.activeCol);
							this.arrowX = -2;
							if (cell != -1) {
								this.arrowX = this.board.cellFlags[cell];
							}
							if (this.arrowX == c) {
								this.itemEnabled[c] = true;
								// Kept one-based per player so the chosen target's step count can
								// be put in fromIndex later.
								moveIndex[c] = (byte) (dir + 1);
								break;
							}
						}
					}
				}
				break;
			}
			case 9: {
				this.buildPath(
						this.players[this.currentPlayer].levelA,
						this.players[this.currentPlayer].levelB,
						this.players[this.currentPlayer].levelC);
				this.activeRow = this.players[this.currentPlayer].levelB;
				this.activeCol = this.players[this.currentPlayer].levelC;
				// Only the first three steps of the path are walked here and below.
				for (byte dir = 0; dir < 3; dir++) {
					this.currentDir = this.directionSequence[dir];
					switch (this.currentDir) {
					case 2:
						--this.activeRow;
						break;
					case 3:
						++this.activeRow;
						break;
					case 0:
						--this.activeCol;
						break;
					case 1:
						++this.activeCol;
						break;
					}
					byte cell = this.indexOfCell(this.activeRow,
							this.activeCol);
					this.arrowX = -2;
					if (cell != -1) {
						this.arrowX = this.board.cellFlags[cell];
					}
					if (this.arrowX != -2 && this.arrowX == -1
							&& this.arrowX != this.currentPlayer) {
						// Landing on an unowned cell within three steps rules the current player
						// out as a target.
						this.itemEnabled[this.currentPlayer] = false;
						break;
					}
				}
				// Other players are ruled out if their kind is 1 to 4 or if their first three
				// steps reach an unowned cell or one they own.
				for (byte i2 = 0; i2 < 3; i2++) {
					if (i2 != this.currentPlayer) {
						if (this.players[i2].kind == 4
								|| this.players[i2].kind == 1
								|| this.players[i2].kind == 2
								|| this.players[i2].kind == 3) {
							this.itemEnabled[i2] = false;
						} else {
							this.buildPath(this.players[i2].levelA,
									this.players[i2].levelB,
									this.players[i2].levelC);
							this.activeRow = this.players[i2].levelB;
							this.activeCol = this.players[i2].levelC;
							for (byte dir2 = 0; dir2 < 3; dir2++) {
								this.currentDir = this.directionSequence[dir2];
								switch (this.currentDir) {
								case 2:
									--this.activeRow;
									break;
								case 3:
									++this.activeRow;
									break;
								case 0:
									--this.activeCol;
									break;
								case 1:
									++this.activeCol;
									break;
								}
								byte cell = this.indexOfCell(this.activeRow,
										this.activeCol);
								this.arrowX = -2;
								if (cell != -1) {
									this.arrowX = this.board.cellFlags[cell];
								}
								if (this.arrowX == -1
										|| this.arrowX == i2) {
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
					if (this.players[this.innerIndex].kind == 4
							|| this.players[this.innerIndex].kind == 1
							|| this.players[this.innerIndex].kind == 2
							|| this.players[this.innerIndex].kind == 3) {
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
			phase2 = 9;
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
				// Codes 8, 1 and 4 target the enabled player with the highest sizeW. The strict
				// comparison keeps the first on a tie, so with sizeW 5, 9, 9 and players 1 and 2
				// enabled, player 1 is chosen.
				while (this.loopIndex < this.itemEnabled.length) {
					if (this.itemEnabled[this.loopIndex]) {
						int i2 = this.players[this.loopIndex].sizeW;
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
						int i2 = this.players[this.loopIndex].sizeW;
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
						int i2 = this.players[this.loopIndex].sizeW;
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
				// Code 12 targets the enabled player with the lowest sizeW; the >= comparison lets
				// a later player win a tie.
				while (this.loopIndex < this.itemEnabled.length) {
					if (this.itemEnabled[this.loopIndex]) {
						int i2 = this.players[this.loopIndex].sizeW;
						if (i >= i2 || i == -1) {
							menuCursor = this.loopIndex;
							i = i2;
						}
					}
					++this.loopIndex;
				}
				// The target's step count from the path walk becomes the step for this action.
				this.fromIndex = moveIndex[menuCursor];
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
			choice3 = 0;
			return;
		}
		// Reached when every code failed its test.
		phase2 = 3;
		choice3 = 1;
	}
	static {
		// In the MIDP Font API these arguments are the system face, plain style and small size.
		smallFont = Font.getFont(0, 0, 8);
	}
}
