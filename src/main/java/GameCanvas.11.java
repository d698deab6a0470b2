/*
 * Runs the board-game screen's turn logic: random events change a player's status, cash or items,
 * set `message` and move `phase2` to 12. Timed states count `delayTicks` down and then fire an
 * action or clear the menu. Land purchases are either decided by the code from cash against a
 * per-player share of total wealth, or offered as a house/market menu once the `choiceBox`
 * animation ends. Static fields such as `phase2`, `menuType`, `lastItem`, `menuCursor` and
 * `commandType` carry state between these steps. Purchases write the owner into `board.cellFlags`,
 * `board2` and `board.imageIds`, then redraw the map.
 */
import com.nokia.mid.ui.FullCanvas;

public final class GameCanvas extends FullCanvas implements Runnable {

	public static boolean paused = false;
	private boolean initialized;

	/** 标志窗口的x 方向偏移值 */
	public static int offsetX;
	/** 标志窗口的y 方向偏移值 */
	public static int offsetY;

	/** 游戏阶段 */
	public static byte phase2;
	/** 游戏菜单阶段 */
	public static byte menuType;
	public static byte lastItem;
	public String message = null;
	public static byte choice3;
	/** 游戏命令标志 */
	public static byte commandType;

	public static String[] labels;
	private static int counter2;
	private byte delayTicks = 0;
	private int counter4 = 0;
	private byte actionIndex;
	public byte[] actions;
	private byte dirty = 1;

	public Board board;
	/**
	 * Grid indexed [cellY][cellX]; a purchase stores the owner code 1, 2 or 3 for player 0, 1 or
	 * 2.
	 */
	private byte[][] board2;
	/** 地图中指定行和列的X坐标 */
	private int[][] tileX;
	/** 地图中指定行和列的Y坐标 */
	private int[][] tileY;
	private Animation choiceBox;
	private boolean actionPending = false;
	public byte selectedTile;

	/** 包含所有人物对象的数组 */
	public Piece[] players;
	public byte currentPlayer;
	/**
	 * Compared with `currentPlayer` in `updateLandAction`: when they differ, the purchase is
	 * decided by the code, otherwise a menu is shown.
	 */
	public byte currentSlot;

	/** 财产 */
	public int fortune;
	public int deposit;
	public int surplus;
	/**
	 * Base land price: a house costs gold + 50 and a market gold + 100.
	 */
	private int gold;

	/** 菜单光标 */
	public static byte menuCursor;
	public boolean[] itemEnabled;
	/** 存储菜单项 */
	public String[] menuItems = null;

	/**
	 * A field rather than a local, so a loop that calls another method using it would have its
	 * count changed.
	 */
	public byte loopIndex;
	private byte actionPhase;
	public byte cellX;
	public byte cellY;

	private void applyRandomEvent() {
		// Exactly one of 16 events is applied per call. Every branch indexes `players` at 0..2 or
		// `currentPlayer`, so `players` must hold at least three pieces.
		switch (pickRandom(16)) {
		case 0: // 天下大赦
			// Releases every piece of kind 3, not only the current one, and resets its levels from
			// the board's stored parameters.
			for (loopIndex = 0; loopIndex < 3; ++loopIndex) {
				if (players[loopIndex].kind == 3) {
					players[loopIndex].kind = 0;
					players[loopIndex].levelB = board.levelParamA;
					players[loopIndex].levelC = board.levelParamB;
					players[loopIndex].levelD = board.levelParamC;
					// Screen position is the window offset plus the tile coordinate at row
					// `levelC`, column `levelB`, plus 10.
					players[loopIndex].posX = offsetX
							+ tileX[players[loopIndex].levelC][players[loopIndex].levelB]
							+ 10;
					players[loopIndex].posX = offsetY
							+ tileY[players[loopIndex].levelC][players[loopIndex].levelB]
							+ 10;
				}
			}
			message = "天下大赦，释放所有囚犯";
			break;
		case 1: // 滋扰生事，扣押三天
			players[currentPlayer].kind = 3;
			// `stateC` holds the day count named in the message; case 2 sets 5 the same way.
			players[currentPlayer].stateC = 3;
			message = "滋扰生事，扣押三天";
			break;
		case 2: // 滥杀无辜，扣押五天
			players[currentPlayer].kind = 3;
			players[currentPlayer].stateC = 5;
			message = "滥杀无辜，扣押五天";
			break;
		case 3: // 接到举报，健康病人全体出院
			// Same release pattern as case 0, but for kind 1, using the second set of board
			// parameters.
			for (loopIndex = 0; loopIndex < 3; ++loopIndex) {
				if (players[loopIndex].kind == 1) {
					players[loopIndex].kind = 0;
					players[loopIndex].levelB = board.levelParamD;
					players[loopIndex].levelC = board.levelParamE;
					players[loopIndex].levelD = board.levelParamF;
					players[loopIndex].posX = offsetX
							+ tileX[players[loopIndex].levelC][players[loopIndex].levelB]
							+ 10;
					players[loopIndex].posX = offsetY
							+ tileY[players[loopIndex].levelC][players[loopIndex].levelB]
							+ 10;
				}
			}
			message = "接到举报，健康病人全体出院";
			break;
		case 4: // 年老体弱，躺床上两天
			players[currentPlayer].kind = 1;
			players[currentPlayer].stateC = 2;
			message = "年老体弱，躺床上两天";
			break;
		case 5: // 气喘不止，问诊四天
			players[currentPlayer].kind = 1;
			players[currentPlayer].stateC = 4;
			message = "气喘不止，问诊四天";
			break;
		case 6: // 被偷窃损失300两
			// The result is clamped at zero and mirrored into `sizeW`; for example, fortune 200
			// gives -100, which becomes 0.
			fortune -= 300;
			if (fortune < 0) {
				fortune = 0;
			}
			players[currentPlayer].sizeW = fortune;
			message = "被偷窃，损失300两";
			break;
		case 7: // 行善积德，花去800两
			fortune -= 800;
			if (fortune < 0) {
				fortune = 0;
			}
			players[currentPlayer].sizeW = fortune;
			message = "行善积德，花去800两";
			break;
		case 8: // 财神眷顾，得500两
			fortune += 500;
			players[currentPlayer].sizeW = fortune;
			message = "财神眷顾，得500两";
			break;
		case 9: // 商人行贿，获得1000两
			fortune += 1000;
			players[currentPlayer].sizeW = fortune;
			message = "商人行贿，获得1000两";
			break;
		case 10: // 家中被窃损失一千两
			// Cases 10–13 act on `deposit` and mirror it into `sizeH`, leaving `fortune`
			// untouched.
			deposit -= 1000;
			if (deposit < 0) {
				deposit = 0;
			}
			players[currentPlayer].sizeH = deposit;
			message = "家中被窃，损失1000两";
			break;
		case 11: // 钱庄破产损失2000两
			deposit -= 2000;
			if (deposit < 0) {
				deposit = 0;
			}
			players[currentPlayer].sizeH = deposit;
			message = "钱庄破产，损失2000两";
			break;
		case 12: // 捡到钱袋，获得1000两
			deposit += 1000;
			players[currentPlayer].sizeH = deposit;
			message = "捡到钱袋，获得1000两";
			break;
		case 13: // 发现宝物，获得3000两
			deposit += 3000;
			players[currentPlayer].sizeH = deposit;
			message = "发现宝物，获得3000两";
			break;
		case 14: // 被人掉包，丢失一个锦囊
			// Clears only the first non-zero of the five slots, then stops. If all slots are zero,
			// nothing changes but the message is still set.
			for (loopIndex = 0; loopIndex < 5; ++loopIndex) {
				if (players[currentPlayer].extras[loopIndex] != 0) {
					players[currentPlayer].extras[loopIndex] = 0;
					break;
				}
			}
			message = "被人掉包，丢失一个锦囊";
			break;
		case 15: // 误中美人计，丢失所有锦囊
			for (loopIndex = 0; loopIndex < 5; ++loopIndex) {
				if (players[currentPlayer].extras[loopIndex] != 0) {
					players[currentPlayer].extras[loopIndex] = 0;
				}
			}
			message = "误中美人计，丢失所有锦囊";
			break;
		}
		// Set after every event, whichever branch ran.
		phase2 = 12;
	}

	/** 显示事件和涉及的人物 */
	private void showEventMessage() {
		// The text is chosen by the current action code and, for most codes, by `menuCursor` 0–2.
		// Codes 3 and 10, unknown codes, and a cursor outside 0–2 leave `message` as it was.
		switch (actions[actionIndex]) {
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
				actions = null;
				phase2 = 3;
				choice3 = 1;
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

	private void updateState2() {
		// `menuType` 4 is set after a purchase, so the purchase message stays for the countdown
		// before play moves to phase 7 with `actionPhase` 5.
		switch (menuType) {
		case 1:
			updateLandAction();
			break;
		case 2:
			updateState3();
			break;
		case 3:
			updateCashFlow();
			break;
		case 4:
			if (delayTicks < 0) {
				phase2 = 7;
				actionPhase = 5;
				delayTicks = 25;
			} else {
				--delayTicks;
			}
			break;
		}
	}

	private void updateLandAction() {
		switch (lastItem) {
		case 0:
			break;
		case 1:
			if (currentPlayer != currentSlot) {
				// 按剩余资金决定建集市还是房屋
				surplus = fortune - (gold + 100);
				int howmuch = 0;
				switch (currentPlayer) {
				case 0:
					howmuch = (fortune + deposit) * 15 / 100;
					message = "孙权购买土地作为";
					break;
				case 1:
					howmuch = (fortune + deposit) * 10 / 100;
					message = "刘备购买土地作为";
					break;
				case 2:
					howmuch = (fortune + deposit) * 20 / 100;
					message = "曹操购买土地作为";
					break;
				}
				boolean bought;// 标志是否买地成功
				if (surplus > howmuch) {
					// 买地成功
					int choice = pickRandom(4);
					bought = true;
					switch (choice) {
					case 0:
						fortune -= gold + 100;
						board.imageIds[selectedTile] = 6;
						message += "集市";
						break;
					default:
						fortune -= gold + 50;
						board.imageIds[selectedTile] = 1;
						message += "房屋";
					}
				} else {
					bought = false;
					// Falls back to a house. In the example with fortune 800, surplus is 800 - 350
					// = 450, which is not above 450, so the purchase depends on `pickRandom(2)`
					// returning 0.
					surplus = fortune - (gold + 50);
					if (surplus > howmuch) {
						bought = true;
					} else {
						if (pickRandom(2) == 0) {
							bought = true;
						}
					}
					if (bought) {
						fortune -= gold + 50;
						board.imageIds[selectedTile] = 1;
						message += "房屋";
					}
				}
				if (bought) {
					// The tile's column and row come from `cellTypes` and `cellStates`; the owner
					// code written into `board2` is player index + 1.
					cellX = board.cellTypes[selectedTile];
					cellY = board.cellStates[selectedTile];
					board.cellFlags[selectedTile] = currentPlayer;
					// 将该地块修改成玩家的颜色
					switch (currentPlayer) {
					case 0: // 设置土地的归属
						board2[cellY][cellX] = 1;
						break;
					case 1: // 设置土地的归属
						board2[cellY][cellX] = 2;
						break;
					case 2: // 设置土地的归属
						board2[cellY][cellX] = 3;
						break;
					}
					players[currentPlayer].sizeW = fortune;
					menuType = 4;

				} else {
					// A declined purchase skips the `menuType` 4 countdown and moves straight to
					// phase 7 with `actionPhase` 10.
					actionPhase = 10;
					phase2 = 7;
				}
				// Redraws whether or not the land was bought.
				drawMapTiles();
			} else {
				if (actionPending) {
					// Each call advances `choiceBox` one frame; the menu is built only on its last
					// frame, and `actionPending` is then cleared so it is built once.
					if (choiceBox.isLastFrame()) {
						lastItem = 2;
						menuItems = new String[2];
						itemEnabled = new boolean[2];
						menuCursor = 0;
						menuItems[0] = "房屋";
						menuItems[1] = "集市";
						itemEnabled[0] = true;
						// Market is enabled only when fortune is strictly above gold + 100; the
						// house item is always enabled.
						if (fortune > gold + 100) {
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
			if (currentPlayer == currentSlot && actionPending) {
				if (choiceBox.isLastFrame()) {
					cellX = board.cellTypes[selectedTile];
					cellY = board.cellStates[selectedTile];
					switch (currentPlayer) {
					case 0: // 设置土地的归属
						board2[cellY][cellX] = 1;
						message = "孙权购买土地作为";
						break;
					case 1: // 设置土地的归属
						board2[cellY][cellX] = 2;
						message = "刘备购买土地作为";
						break;
					case 2: // 设置土地的归属
						board2[cellY][cellX] = 3;
						message = "曹操购买土地作为";
						break;
					}
					menuType = 4;
					board.cellFlags[selectedTile] = currentPlayer;
					switch (menuCursor) {
					case 0: // 建成房屋
						board.imageIds[selectedTile] = 1;
						fortune -= gold + 50;
						message += "房屋";
						break;
					case 1: // 建成集市
						board.imageIds[selectedTile] = 6;
						fortune -= gold + 100;
						message += "集市";
						break;
					}
					drawMapTiles();
					players[currentPlayer].sizeW = fortune;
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
}
