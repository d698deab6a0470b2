/*
 * Runs the game's full-screen canvas: keyPressed records the key in the static keyCode only while
 * paused is true, keyReleased clears it, and the state handlers read it and reset it to 0.
 * updateState chooses its behaviour by phase2 and covers the in-game menus: action selection, the
 * system menu, track choice, the bank deposit and withdraw steps, and the end-of-game and ranking
 * screens. updatePosition scrolls the map offsets, and drawIntro advances the startup splash, the
 * sound prompt and the title animation by one step per call. Most state is held in static or
 * instance fields shared by these methods, and phase and phase2 decide which code path a key press
 * takes.
 */
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {

	/**
	 * keyPressed records keys only while this is true; otherwise presses are dropped.
	 */
	public static boolean paused = false;
	public static boolean running = false;

	public static Graphics graphics;
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Holds the last key pressed. keyReleased clears it, and so do the end of updateState and
	 * drawIntro's prompt step, so each press is handled once.
	 */
	public static int keyCode;
	private byte mode; // 地图滚动方向

	private Graphics cachedGraphics;
	private boolean initialized;

	public static int dx, dy;

	/**
	 * difficulty and savedPosY keep a copy of offsetX and offsetY, taken when '#' leaves action
	 * selection; updatePosition copies them back on the right soft key.
	 */
	public static int difficulty, savedPosY;

	public static int offsetX, offsetY;

	// Game phase control
	public static byte phase;
	/**
	 * Picks the sub-state that updateState handles, for example 3 for action selection, 10 for the
	 * system menu and 14 for the bank.
	 */
	public static byte phase2;

	// 存取银两的步骤: 1 选择存取, 2 调整金额, 3 显示结果
	public static byte depositPhase;
	public String message = null;

	/**
	 * The highlighted action, 1 to 4, in phase2 3. It is set to 0 when '#' leaves that screen.
	 */
	public static byte choice3;
	public static String[] playerNames;
	// 秘籍按键序列的进度
	private static int counter2;
	// Animation frame tracking
	private byte frame = 0;
	private Display display;
	public SmsSender smsSender;
	private byte lastState;
	private Image backgroundImage = null;
	private int[] rankTable = null;
	/**
	 * Stays true while drawIntro's sound prompt is waiting for an answer.
	 */
	public boolean enabled = true;

	public byte[] actionCodes;
	public Image menuImage;

	public static byte cursorPos;
	private byte dirty = 1;
	/**
	 * In the system menu this is true while text pages are shown, and cursor keys are ignored
	 * then. The title is also entered with it set when the ranking is opened.
	 */
	private boolean confirming = false;
	private byte lastState2 = 0;
	private Vector messages = null;
	public byte cols;
	public byte cityCount;
	private boolean actionPending = false;
	
	
	public byte selectedTile;
	public Piece[] players;
	public byte currentPlayer;
	public byte currentSlot;
	public int cash;
	public int activeMorale;
	/**
	 * Holds one digit per position, indexed by bidValue from 0 to 5. splitScoreDigits fills it and
	 * joinScoreDigits reads it back.
	 */
	public byte[] amountDigits = null;
	public byte bidValue;
	public static byte menuCursor;
	public boolean[] itemEnabled;
	public String[] menuItems = null;
	private Image hudLeftImage;
	private Image cancelImage;

	private int barHeight;
	/**
	 * One shared byte counter is used by the player scan, the cheat slot search and drawIntro's
	 * timers, so these uses must not overlap.
	 */
	public byte loopIndex;
	private byte actionPhase;
	public int drawX;
	public int drawY;
	public byte cellX, cellY;
	/**
	 * Serves as the sound-on flag: drawIntro sets it from the prompt, '*' toggles it, and music is
	 * restarted only while it is true.
	 */
	public boolean hasSave;
	public static byte choice;
	public static byte lastChoice;
	public boolean fadeIn = true;

	private int bankruptPlayer;

	private void updateState() {
		switch (phase2) {
		case 3:
			// Keys count here only when currentPlayer equals currentSlot.
			if (currentPlayer == currentSlot) {
				switch (keyCode) {
				case -6:
				// -6, -5 and 53 (the '5' key) all confirm throughout. Any choice from 1 to 4 only
				// raises actionPending.
				case -5:
				case 53:
					switch (choice3) {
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
					switch (choice3) {
					case 1:
						choice3 = 2;
						break;
					case 2:
						choice3 = 4;
						break;
					case 3:
						choice3 = 1;
						break;
					case 4:
						choice3 = 3;
						break;
					default:
						break;
					}
					break;
				case -3:
					switch (choice3) {
					case 1:
						choice3 = 3;
						break;
					case 2:
						choice3 = 1;
						break;
					case 3:
						choice3 = 4;
						break;
					case 4:
						choice3 = 2;
						break;
					default:
						break;
					}
					break;
				// '#' moves to phase 5 and saves the map offsets so that updatePosition can
				// restore them later.
				case 35:
					phase = 5;
					choice3 = 0;
					initialized = true;
					difficulty = offsetX;
					savedPosY = offsetY;
					break;
				// '*' turns music off, or starts track lastChoice if music is off.
				case 42:
					if (hasSave) {
						stopMusic();
						hasSave = false;
					} else {
						playMusic(true, lastChoice);
						hasSave = true;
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
			case 53:
				// menuCursor 0 resumes play, 2 saves and goes back to the title, and 1 shows text
				// pages.
				if (menuCursor == 0) {
					phase2 = 3;
					choice3 = 1;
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
					confirming = false;
					cursorPos = 0;
					dirty = 1;
					selectPlayer(dirty);
					backgroundImage = loadImage("/title.png");
					if (hasSave) {
						stopMusic();
						playMusic(true, 0);
					}
				} else if (menuCursor == 1) {
					// The first confirm opens the text of getCurrentPage wrapped to 236 pixels.
					// Each later confirm calls nextPage before wrapping again.
					if (confirming) {
						barHeight = 1;
						nextPage();
						messages = wrapText(getCurrentPage(), 236, smallFont);
					} else {
						barHeight = 1;
						confirming = true;
						messages = wrapText(getCurrentPage(), 236, smallFont);
					}
				}
				break;
			case -7:
				// While text is open, the right soft key only closes it. Otherwise it returns to
				// action selection.
				if (menuCursor == 1) {
					if (confirming) {
						confirming = false;
						break;
					}
					phase2 = 3;
					choice3 = 1;
				} else {
					phase2 = 3;
					choice3 = 1;
				}
				break;
			case -1:
				// Cursor moves are blocked while text is open and stay within 0 to 2.
				if (!confirming && menuCursor > 0)
					menuCursor--;
				break;
			case -2:
				if (!confirming && menuCursor < 2)
					menuCursor++;
				break;
			}
			break;
		case 11:
			switch (keyCode) {
			case -6:
			case -5:
			case 53:
				// Track numbers start at 1: cursor positions 0 to 2 give lastChoice 1 to 3, and
				// track 0 is the title music.
				lastChoice = (byte) (menuCursor + 1);
				if (hasSave) {
					stopMusic();
					playMusic(true, lastChoice);
				}
				phase2 = 3;
				choice3 = 1;
				break;
				

			case -7:
				phase2 = 3;
				choice3 = 1;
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
			if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
				actionPhase = 10;
				phase2 = 7;
			}
			break;
		case 13:
			if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
				// When bankruptPlayer equals currentSlot, the SMS screen opens and the current
				// phase is kept in lastState.
				if (bankruptPlayer == currentSlot) {
					smsSender.open("/1.sms", 3);
					lastState = phase;
					phase = 7;
					break;
				}
				removeUnitFromBattle(); // 胜负报告.
				phase2 = 15;
				// The end menu starts with its first entry disabled, so the cursor begins on entry
				// 1.
				itemEnabled = new boolean[] { false, true, true };
				menuItems = new String[] { "游戏胜利", "富翁排行", "返回界面" };

				menuCursor = 1;
				loopIndex = 0;
				// If any player other than currentSlot still has a kind other than 4, phase2 goes
				// back to 7 with actionPhase -1 and play continues.
				while (loopIndex < 3) {
					if (players[loopIndex].kind != 4
							&& loopIndex != currentSlot) {
						actionPhase = -1;
						phase2 = 7;
						// 还有其他人在.
					}
					loopIndex++;
				}
				// Only when no such player remains does phase2 stay at 15. The ranking entry is
				// then recorded for currentSlot.
				if (phase2 == 15) {
					// 游戏结束, 记录排行.
					currentPlayer = currentSlot;
					addRankEntry();
				}
			}
			break;
		case 14:
			// In step 1, up selects menuCursor 1 (deposit) and down selects 2 (withdraw).
			if (depositPhase == 1) {
				// 选择存入或取出
				if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
					depositPhase = 2;
					bidValue = 0;
					// Confirm starts editing at digit 0, after the amount has been split into
					// amountDigits.
					splitScoreDigits();
				} else if (keyCode == -7) {
					phase2 = 1;
				} else if (keyCode == -2) {
					menuCursor = 2;
				} else if (keyCode == -1) {
					menuCursor = 1;
				}
			} else if (depositPhase == 2) {
				if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
					depositPhase = 3;
					message = playerNames[currentPlayer];
					if (menuCursor == 1) {
						message += "存入了银两";
					} else {
						message += "取出了银两";
					}
					// Example: depositing 300 with cash 1000 and activeMorale 50 leaves cash at
					// 700 and activeMorale at 350. Both values are written back to sizeW and
					// sizeH.
					int amount = joinScoreDigits(amountDigits[bidValue]);
					message += String.valueOf(amount);
					menuItems = null;
					if (menuCursor == 1) {
						
						activeMorale += amount;
						cash -= amount;
					} else {
					
						activeMorale -= amount;
						cash += amount;
					}
					players[currentPlayer].sizeH = activeMorale;
					players[currentPlayer].sizeW = cash;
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
					// joinScoreDigits for the new digit gives no more than cash when depositing,
					// or activeMorale when withdrawing, so a wrap to 9 is often refused.
					int d = amountDigits[bidValue];
					d--;
					if (d < 0)
						d = 9;
					int n = joinScoreDigits((byte) d);
					if (menuCursor == 1) {
						if (n <= cash)
							amountDigits[bidValue] = (byte) d;
					} else {
						if (n <= activeMorale)
							amountDigits[bidValue] = (byte) d;
					}
				} else if (keyCode == -1) {
					// Up raises the digit and wraps 9 to 0, using the same limit check.
					int d = amountDigits[bidValue];
					d++;
					if (d >= 10)
						d = 0;
					int n = joinScoreDigits((byte) d);
					if (menuCursor == 1) {
						if (n <= cash)
							amountDigits[bidValue] = (byte) d;
					} else {
						if (n <= activeMorale)
							amountDigits[bidValue] = (byte) d;
					}								
				} else if (keyCode == -3) {
					// Left moves bidValue up to at most 5 and right moves it down to at least 0,
					// which covers six digit positions.
					if (bidValue < 5)
						bidValue++;
				} else if (keyCode == -4) {
					if (bidValue > 0)
						bidValue--;
				}
			} else if (depositPhase == 3) {
				if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
					phase2 = 1;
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
			} else if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
				phase = 2;
				cursorPos = 1;
				clearResources();
				menuImage = loadImage("/imamenu.png");
				confirming = false;
				cursorPos = 0;
				dirty = 2;
				selectPlayer(dirty);
				backgroundImage = loadImage("/title.png");
				if (hasSave) {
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
					confirming = true;
					rankTable = loadRanking();
					barHeight = 1;
					lastState2 = 0;

				}
			} else if (keyCode == -7) {
				phase = 2;
				cursorPos = 1;
				clearResources();
				menuImage = loadImage("/imamenu.png");
				confirming = false;
				cursorPos = 0;
				dirty = 2;
				selectPlayer(dirty);
				backgroundImage = loadImage("/title.png");
				if (hasSave) {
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
			} else if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
				phase = 2;
				cursorPos = 1;
				clearResources();
				menuImage = loadImage("/imamenu.png");
				confirming = false;
				cursorPos = 0;
				dirty = 2;
				selectPlayer(dirty);
				backgroundImage = loadImage("/title.png");
				if (hasSave) {
					stopMusic();
					playMusic(true, 0);
				}

				if (menuCursor == 1) {
					if (hasSaveData()) {
						cursorPos = 2;
					} else {
						cursorPos = 1;
					}
					confirming = true;
					rankTable = loadRanking();
					barHeight = 1;
					lastState2 = 0;

				}
			} else if (keyCode == -7) {
				phase = 2;
				cursorPos = 1;
				clearResources();
				menuImage = loadImage("/imamenu.png");
				confirming = false;
				cursorPos = 0;
				dirty = 2;
				selectPlayer(dirty);
				backgroundImage = loadImage("/title.png");
				if (hasSave) {
					stopMusic();
					playMusic(true, 0);
				}
			}
			break;
		case 17:
			if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
				phase2 = 3;
				choice3 = 1;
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
			offsetX = difficulty;
			offsetY = savedPosY;
			drawMapTiles();
			choice3 = 1;
			phase = 3;
			break;
		case -1:
			dx = -20;
			dy = 10;
			mode = 1;
			break;
		case -2:
			dx = 20;
			dy = -10;
			mode = 2;
			break;
		case -3:
			dx = 20;
			dy = 10;
			mode = 3;
			break;
		case -4:
			dx = -20;
			dy = -10;
			mode = 4;
			break;
		}
		// dx and dy are static and are not reset, so each call adds the last step again, even with
		// no direction key; after a down press, every call shifts the offsets by (20, -10).
		offsetX += dx;
		offsetY += dy;
	}

	public final void keyReleased(int key) {
		keyCode = 0;
	}

	public final void keyPressed(int key) {
		if (paused) {
			keyCode = key;
			fadeIn = true;
			switch (phase) {
			case 0:
				break;
			case 3:
				// Cheat progress is tracked only in phase 3 with phase2 3. Any other sub-state
				// resets it.
				if (phase2 == 3) {
					// 按键序列秘籍
					switch (keyCode) {
					// Trace: keys 1, 9, 8, 3 reach step 4, and then '0' reaches 5, after which one
					// digit d from 1 to 4 or 6 to 9 gives 5+d. From 4, '1' jumps to 18 and '2' to
					// 19. From 19, '0' gives 20, and then 1, 2 or 3 give 21 to 23.
					case '0':
						if (counter2 == 4) {
							counter2 = 5;
							break;
						}
						if (counter2 == 19) {
							counter2 = 20;
							break;
						}
						if (counter2 == 18) {
							counter2 = 15;
							break;
						}
						counter2 = 0;
						break;
					case '1':
						// '1' restarts the sequence at step 1 from any step below 4. In states the
						// chain does not list, it leaves counter2 unchanged.
						if (counter2 < 4) {
							counter2 = 1;
							break;
						} else if (counter2 == 4) {
							counter2 = 18;
							break;
						} else if (counter2 == 5) {
							counter2 = 6;
							break;
						} else if (counter2 == 18) {
							counter2 = 16;
							break;
						} else if (counter2 == 20) {
							counter2 = 21;
							break;
						}
						break;
					case '2':
						if (counter2 == 5) {
							counter2 = 7;
							break;
						} else if (counter2 == 18) {
							counter2 = 17;
							break;
						} else if (counter2 == 4) {
							counter2 = 19;
							break;
						} else if (counter2 == 20) {
							counter2 = 22;
							break;
						}
						counter2 = 0;
						break;
					case '3':
						if (counter2 == 3) {
							counter2 = 4;
							break;
						} else if (counter2 == 5) {
							counter2 = 8;
							break;
						} else if (counter2 == 18) {
							counter2 = 18;
							break;
						} else if (counter2 == 20) {
							counter2 = 23;
							break;
						}
						counter2 = 0;
						break;
					case '4':
						if (counter2 == 5) {
							counter2 += 4;
							break;
						} else if (counter2 == 18) {
							counter2 = 19;
							break;
						}
						counter2 = 0;
						break;
					case '6':
						if (counter2 == 5) {
							counter2 += 6;
							break;
						}
						counter2 = 0;
						break;
					case '7':
						if (counter2 == 5) {
							counter2 += 7;
							break;
						}
						counter2 = 0;
						break;
					case '8':
						if (counter2 == 2) {
							counter2 = 3;
							break;
						} else if (counter2 == 5) {
							counter2 += 8;
							break;
						}
						counter2 = 0;
						break;
					case '9':
						if (counter2 == 1) {
							counter2 = 2;
							break;
						} else if (counter2 == 5) {
							counter2 += 9;
							break;
						}
						counter2 = 0;
						break;
					}
					// updateInput runs after every key in this state to apply a finished sequence.
					updateInput();
				} else {
					counter2 = 0;
				}
				break;
			}
		}
	}

	/**
	 * Acts on counter2 minus 5. States 6 to 9 and 11 to 14 add an item equal to the last digit,
	 * states 15 to 17 add 10 to 12, and state 18 adds 5. States 21 to 23 zero sizeH and sizeW of
	 * player 0, 1 or 2, and also cash and activeMorale if that player is current.
	 */
	private void updateInput() {
		boolean align = false;
		int number = 0;
		switch (counter2 - 5) {
		case 1:
			align = true;
			number = 1;
			break;
		case 2:
			align = true;
			number = 2;
			break;
		case 3:
			align = true;
			number = 3;
			break;
		case 4:
			align = true;
			number = 4;
			break;
		case 6:
			align = true;
			number = 6;
			break;
		case 7:
			align = true;
			number = 7;
			break;
		case 8:
			align = true;
			number = 8;
			break;
		case 9:
			align = true;
			number = 9;
			break;
		case 10:
			align = true;
			number = 10;
			break;
		case 11:
			align = true;
			number = 11;
			break;
		case 12:
			align = true;
			number = 12;
			break;
		case 13:
			align = true;
			number = 5;
			break;
		case 16:
			players[0].sizeH = 0;
			players[0].sizeW = 0;
			if (currentPlayer == 0) {
				cash = 0;
				activeMorale = 0;
			}
			break;
		case 17:
			players[1].sizeH = 0;
			players[1].sizeW = 0;
			if (currentPlayer == 1) {
				cash = 0;
				activeMorale = 0;
			}
			break;
		case 18:
			players[2].sizeH = 0;
			players[2].sizeW = 0;
			if (currentPlayer == 2) {
				cash = 0;
				activeMorale = 0;
			}
			break;
		}
		// The value goes into the first zero slot among the current player's five extras. If all
		// five are nonzero, nothing is added.
		if (align) {
			loopIndex = 0;
			while (loopIndex < 5) {
				if (players[currentPlayer].extras[loopIndex] == 0) {
					players[currentPlayer].extras[loopIndex] = (byte) number;
					break;
				}
				loopIndex++;
			}
		}
		// Every state above 5 resets to 0 except 18, 19 and 20, which later keys continue from. So
		// 18 grants item 5 and stays, and '3' then keeps it at 18 and grants it again.
		if (counter2 > 5) {
			if (counter2 == 5 || counter2 == 18 || counter2 == 19
					|| counter2 == 20) {
			} else {
				counter2 = 0;
			}
		}
	}

	/**
	 * Runs one step per call, driven by frame. Frames 0 to 2 show the splash, 3 waits for the
	 * sound answer, 4 animates the title, and 5 hands over to the title menu.
	 */
	private void drawIntro() {
		if (frame == 0) {
			backgroundImage = null;
			backgroundImage = loadImage("/MoInternet.png");
			// Anchor 3 is HCENTER|VCENTER, so the image is centred on (120, 160) of the 240 by 320
			// screen.
			graphics.drawImage(backgroundImage, 120, 160, 3);
			frame = 1;
		} else if (frame == 1) {
			try {
				// Each sleep blocks the calling thread for 1.2 seconds.
				Thread.sleep(1200);
			} catch (InterruptedException ex) {
			}
			graphics.drawImage(backgroundImage, 120, 160, 3);
			frame = 2;
		} else if (frame == 2) {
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
			graphics.drawImage(hudLeftImage, 0, 320, Graphics.BOTTOM|Graphics.LEFT);
			graphics.drawImage(cancelImage, 240, 320, Graphics.BOTTOM|Graphics.RIGHT);
			frame = 3;
			enabled = true;
			loopIndex = 0;
		} else if (frame == 3) {
			// Counts calls, and after 61 of them (loopIndex above 60) the prompt ends on its own
			// with sound on.
			loopIndex = (byte) (loopIndex + 1);
			if (loopIndex > 60) {// 延时
				enabled = false;
				hasSave = true;
			}
			switch (keyCode) {
			case -6: // 左软键: 打开声音
				hasSave = true;
				enabled = false;
				break;
			case -7: // 右软键: 关闭声音
				hasSave = false;
				enabled = false;
				break;
			}
			keyCode = 0;
			// Once the prompt is answered, title track 0 starts if sound is on, the title is drawn
			// and the animation counter is reset.
			if (!enabled) {
				if (hasSave) {
					playMusic(true, 0);
				}
				graphics.drawImage(backgroundImage, 120, 160, 3);
				frame = 4;
				loopIndex = 0;
			}
		} else if (frame == 4) {
			// 动画起来
			drawX = 3;
			drawY = 268;
			int m = 0;
			drawX += 26 * loopIndex;
			drawY -= 26 * loopIndex;
			graphics.drawImage(backgroundImage, 120, 160, 3);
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
			loopIndex = (byte) ((loopIndex + 1));
			// After ten animation steps (loopIndex 0 to 9), the next call finishes the intro.
			if (loopIndex >= 10) {
				frame = 5;
			}
		} else if (frame == 5) {
			// The last step sets the title menu's action codes to 0, 1 and 2 and switches to phase
			// 2 with the cursor on the first item.
			actionCodes = new byte[3];
			actionCodes[0] = 0;
			actionCodes[1] = 1;
			actionCodes[2] = 2;
			phase = 2;
			confirming = false;
			cursorPos = 0;
		}
	}
}
