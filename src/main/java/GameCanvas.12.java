/*
 * Runs the turn logic of a board game on a full-screen canvas: updatePhase is called once per step
 * and dispatches on phase2 to handlers such as nextTurn, updateState3 (building upgrades),
 * updateCashFlow (payments) and setupBankMenu. nextTurn loads the current player's cash and
 * deposit from players[] into the working fields cash and activeMorale, and every handler that
 * changes them writes them back to sizeW and sizeH so the next reload sees the change. Most
 * handlers wait by counting delayTicks or actionPhase down past zero before they change phase2.
 * run repaints on a timer until running is cleared, then stops music and exits; playMusic,
 * stopMusic, loadImage and hasSaveData are standalone helpers.
 */
import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// 游戏主类，继承于FullCanvas，并实现Runnable接口
public final class GameCanvas extends FullCanvas implements Runnable {

	// 游戏状态项如下：
	public static boolean paused = false; // 为真时执行帧循环
	/**
	 * The outer loop in run continues while this is true; once it is false, run stops the music
	 * and calls Main.exit.
	 */
	public static boolean running = false; // 运行标志
	// 游戏状态项结束。

	// 游戏数据项如下：

	private boolean initialized;
	
	/**
	 * nextTurn sets these to 120 and 240 minus the current player's tile coordinates, so that tile
	 * is drawn at (120, 240).
	 */
	public static int     offsetX;             // 地图X轴偏移值
	public static int     offsetY;             // 地图Y轴偏移值
	
	/**
	 * nextTurn copies these from the current player's levelB and levelC.
	 */
	public static byte    cursorCol;           // 当前角色所在的列
	public static byte    cursorRow;           // 当前角色所在的行
	
	/**
	 * updatePhase dispatches on this: 1 movement, 2 turn animation, 3 input, 7 nextTurn, 9
	 * tickScreen, 8 updateState2, and 12, 14 and 17 are timed waits.
	 */
	public static byte    phase2;             // 游戏流程状态
	/**
	 * Set to 1 when the user's bank menu opens and to 3 after a computer withdrawal; in phase 14
	 * only value 3 starts the countdown to phase 1.
	 */
	public static byte    depositPhase;       // 钱庄处理阶段
	public static byte    menuType;
	/**
	 * Selects the step in updateState3: 1 house upgrade, 2 user confirms the house upgrade, 3
	 * market upgrade, 4 user's market choice, 5 and 8 countdowns into phase 7.
	 */
	public static byte    menuState;
	/**
	 * Selects the settlement in updateCashFlow; 3 only builds a message and turns into 4.
	 */
	public static byte    actionType;
	
	public        String  message        = null; // 需要显示的消息
	public static byte    choice3;
	public static String[] labels;
	public static String[] playerNames; // 角色称呼
		
	/**
	 * Shared countdown: handlers decrement it until it is negative, then act and reset it to 25,
	 * so from 25 there are 26 decrementing calls and the action runs on the 27th.
	 */
	private byte delayTicks= 0;       // 倒计时器
	/**
	 * nextTurn assigns this to currentPlayer before advanceTurn and then resets it to -1.
	 */
	public byte lastAction = -1; // 下一回合指定的角色索引，-1表示无

	private byte dirty = 1;

	public Board board;    // 地图板对象
	
	/**
	 * Indexed [row][column], that is [levelC][levelB] of a piece.
	 */
	private int[][] tileX;       // 地图图标X坐标
	private int[][] tileY;       // 地图图标Y坐标
	
	// 做动画选框的数据项

	private Sprite choiceBox; // 选框动画
	
	/**
	 * While true, the user branches of updateState3 advance choiceBox one frame per call; on its
	 * last frame they act, reset the frame and clear this flag.
	 */
	private boolean actionPending = false;	
		
	public byte selectedTile; // 当前选中的、要操作的地块的索引
	/**
	 * Used as the payee's index in players[] by updateCashFlow.
	 */
	private byte arrowX;             // 收款角色在玩家角色对象队列中的索引
	private byte arrowY;
	
	public Piece[] players;   // 玩家角色对象队列

	/**
	 * When this equals currentSlot it is the user's turn; otherwise it is a computer, and the
	 * values 0 to 2 pick that computer's reserve percentage.
	 */
	public byte currentPlayer;   // 当前角色在玩家角色对象队列中的索引
	public byte currentSlot;        // 用户角色在玩家角色对象队列中的索引
	
	// 角色玩家数据记录
	public int     cash; // 当前角色的现金	
	/**
	 * Working copy of the current player's deposit, mirrored to players[currentPlayer].sizeH.
	 */
	public int activeMorale;     // 当前角色的存款
	public int     amount;            // 当前角色要支付的金额
	/**
	 * Cash that would be left after an upgrade; computers compare it against their reserve.
	 */
	public int surplus;
	/**
	 * Upgrades cost baseCost+100 from level 1, baseCost+200 from level 2 and baseCost+250 for a
	 * market.
	 */
	private int baseCost; // 升级费用的基数
	
	/**
	 * The bank menu sets this to -1 when neither deposit nor withdraw is enabled.
	 */
	public static byte      menuCursor;     // 现在指到菜单的第几个位置
	public boolean[]  itemEnabled; // 菜单各选项是否可用
	public String[]  menuItems       = null;   // 菜单选项标签
	
	public byte loopIndex;        // 循环索引

	/**
	 * nextTurn decrements this and checks for bankruptcy while it is still non-negative: from 10
	 * there are ten checking calls and the eleventh advances the turn, and from 5 there are five.
	 * State 5 of updateState3 also uses it as a countdown.
	 */
	public byte           actionPhase;   // 回合处理用的计数

	public RecordStore recordStore = null;

	private int bankruptPlayer; // 破产角色的索引

	
	/**
	 * Handles one step of an upgrade. Computer branches decide and pay at once, then set menuType
	 * to 4. User branches animate choiceBox and then open a menu, moving state 1 to 2 or 3 to 4,
	 * and the later state applies the purchase once actionPending is set again.
	 */
	private void updateState3() {

		switch (menuState) {

		case 1: // 房屋升级

			if (currentPlayer != currentSlot) { // 电脑角色

				// 根据建筑等级计算升级后剩下的现金

				switch (board.levelB[selectedTile]) {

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

				int cost = 0;
				// Each computer keeps a reserve as a percentage of cash plus deposit; for player 0
				// with cash 1000 and deposit 600 it is 1600*15/100 = 240, so a surplus of 600
				// upgrades.
				switch (currentPlayer) {
				case 0:
					cost = (cash + activeMorale)* 15 / 100;
					break;
				case 1:
					cost = (cash + activeMorale)* 10 / 100;
					break;
				case 2:
					cost = (cash + activeMorale) * 20 / 100;
					break;
				}

				message = new StringBuffer().append(playerNames[currentPlayer]).append(":房屋升级").toString();
			
				// When the surplus is too small, a random pick can still upgrade, so cash may fall
				// below zero; nextTurn clamps it to 0 when this player's turn next begins.
				int canPay = 0; // 局部变量，升级标志
				if (surplus > cost)
					canPay = 1;
				else if (pickRandom(2) == 0) // 资金不足时随机决定是否升级
					canPay = 1;

				if (canPay != 0) {

					switch (board.levelB[selectedTile]) {

					case 1: // 支付升级费用并更改等级

						cash -= baseCost + 100;
						board.levelB[selectedTile] = 2;
						break;

					case 2: // 支付升级费用并更改等级

						cash -= baseCost + 200;
						board.levelB[selectedTile] = 3;
						break;
					}

					drawMapTiles(); // 重新绘制地图
				}

				
				// Written back because nextTurn reloads cash from sizeW.
				players[currentPlayer].sizeW = cash; // 更新现金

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

						if (board.levelB[selectedTile] == 1)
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

			if (currentPlayer == currentSlot)

				if (actionPending) {

					if (choiceBox.isLastFrame()) {

						message = new StringBuffer()
								.append(playerNames[currentPlayer]).append(
										":房屋升级").toString(); // 更新显示的讯息
						menuType = 4;

						// 根据建筑等级更改等级并支付费用

						if (board.levelB[selectedTile] == 1) {
							board.levelB[selectedTile] = 2;
							cash -= baseCost + 100;
						} else {
							board.levelB[selectedTile] = 3;
							cash -= baseCost + 200;
						}

						players[currentPlayer].sizeW = cash;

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

			// The result messages tie the levels together: 4 is 书院 and also increments stateA, 5
			// is 客栈 and 7 is 钱庄. Every option costs baseCost+250.
			if (currentPlayer != currentSlot) { // 电脑角色

				int cost = 0; // 保留的最低资金

				switch (currentPlayer) {

				case 0: // 0号电脑:

					cost = (cash + activeMorale) * 15 / 100;
					break;

				case 1: // 1号电脑:

					cost = (cash + activeMorale) * 10 / 100;
					break;

				case 2: // 2号电脑:

					cost = (cash + activeMorale) * 20 / 100;
					break;
				}

				message = "集市升为";

				surplus = cash - (baseCost + 250);

				if (surplus > cost) { // 资金充足时随机升级为书院/钱庄/客栈

					// Roll 0 picks the first option, 1 the second and any other value the third;
					// each computer lists the options in a different order.
					int roll = pickRandom(4);

					switch (currentPlayer) {

					case 0: // 0号电脑:

						if (roll == 0) {

							cash -= baseCost + 250;
							board.levelB[selectedTile] = 4;
							players[currentPlayer].stateA++;

							message = new StringBuffer().append(message)
									.append("书院").toString();

						} else if (roll == 1) {

							cash -= baseCost + 250;
							board.levelB[selectedTile] = 7;

							message = new StringBuffer().append(message)
									.append("钱庄").toString();

						} else {

							cash -= baseCost + 250;
							board.levelB[selectedTile] = 5;

							message = new StringBuffer().append(message)
									.append("客栈").toString();
						}

						break;

					case 1: // 1号电脑:

						if (roll == 0) {

							cash -= baseCost + 250;
							board.levelB[selectedTile] = 5;

							message = new StringBuffer().append(message)
									.append("客栈").toString();

						} else if (roll == 1) {

							cash -= baseCost + 250;
							board.levelB[selectedTile] = 4;
							players[currentPlayer].stateA++;

							message = new StringBuffer().append(message)
									.append("书院").toString();

						} else {

							cash -= baseCost + 250;
							board.levelB[selectedTile] = 7;

							message = new StringBuffer().append(message)
									.append("钱庄").toString();
						}
						break;

					case 2: // 2号电脑:

						if (roll == 0) {

							cash -= baseCost + 250;
							board.levelB[selectedTile] = 5;

							message = new StringBuffer().append(message)
									.append("客栈").toString();

						} else if (roll == 1) {

							cash -= baseCost + 250;
							board.levelB[selectedTile] = 7;

							message = new StringBuffer().append(message)
									.append("钱庄").toString();

						} else {

							cash -= baseCost + 250;
							board.levelB[selectedTile] = 4;
							players[currentPlayer].stateA++;

							message = new StringBuffer().append(message)
									.append("书院").toString();
						}
						break;
					}

				} else {

					surplus = cash - (baseCost + 250);
					if (surplus > cost) {

						switch (currentPlayer) {

						case 0:

							int roll = pickRandom(3);

							if (roll == 0) {

								cash -= baseCost + 250;
								board.levelB[selectedTile] = 7;

								message = new StringBuffer().append(message)
										.append("钱庄").toString();

							} else {

								cash -= baseCost + 250;
								board.levelB[selectedTile] = 5;

								message = new StringBuffer().append(message)
										.append("客栈").toString();
							}

							break;

						case 1:

							roll = pickRandom(3);

							if (roll == 0) {

								cash -= baseCost + 250;
								board.levelB[selectedTile] = 5;

								message = new StringBuffer().append(message)
										.append("客栈").toString();

							} else {

								cash -= baseCost + 250;
								board.levelB[selectedTile] = 7;

								message = new StringBuffer().append(message)
										.append("钱庄").toString();
							}

							break;

						case 2:

							roll = pickRandom(2);

							if (roll == 0) {

								cash -= baseCost + 250;
								board.levelB[selectedTile] = 7;

								message = new StringBuffer().append(message)
										.append("钱庄").toString();

							} else {

								cash -= baseCost + 250;
								board.levelB[selectedTile] = 5;

								message = new StringBuffer().append(message)
										.append("客栈").toString();
							}

							break;
						}

					} else {

						surplus = cash - (baseCost + 250);
						if (surplus > cost) {

							cash -= baseCost + 250;
							board.levelB[selectedTile] = 7;

							message = new StringBuffer().append(message)
									.append("钱庄").toString();

						} else { // 资金不足时随机决定是否升级

							int roll = pickRandom(2);

							if (roll == 0) {

								cash -= baseCost + 250;
								board.levelB[selectedTile] = 7;

								message = new StringBuffer().append(message)
										.append("客栈").toString();

							}
						}
					}
				}

				// Written back before the map is redrawn and menuType is set to 4.
				players[currentPlayer].sizeW = cash; // 更新现金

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

			if (currentPlayer == currentSlot)

				if (actionPending) {

					if (choiceBox.isLastFrame()) {

						message = new StringBuffer()
								.append(playerNames[currentPlayer]).append(
										"将集市升为").toString();

						// 根据菜单选择结果建设不同的集市

						switch (menuCursor) {

						case 0: // 第1个选项，建书院

							board.levelB[selectedTile] = 4;
							cash -= baseCost + 250;
							players[currentPlayer].stateA++;

							message = new StringBuffer()
									.append(message).append("书院").toString();

							break;

						case 1: // 第2个选项，建钱庄

							board.levelB[selectedTile] = 7;
							cash -= baseCost + 250;

							message = new StringBuffer().append(message)
									.append("钱庄").toString();

							break;

						case 2: // 第3个选项，建客栈

							board.levelB[selectedTile] = 5;

							cash -= baseCost + 250;

							message = new StringBuffer()
									.append(message).append("客栈").toString(); 

							break;
						}

						
						players[currentPlayer].sizeW = cash; // 更新现金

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

			// actionPhase serves as a countdown here; resetting it to 10 gives nextTurn a fresh
			// count.
			if (currentPlayer != currentSlot) { // 电脑角色倒计时后进入回合处理

				actionPhase--; 
								
				if (actionPhase < 0) {

					actionPhase = 10;
					phase2 = 7; // 进入回合数据处理状态
					return;
				}
			}

			break;

		case 6:

			return;

		case 8:

			// After the delay, actionPhase 5 makes nextTurn check five times before it advances
			// the turn.
			if (delayTicks < 0) {

				delayTicks = 25;

				actionPhase = 5;

				phase2 = 7; // 进入回合数据处理状态

				return;
			}

			delayTicks--;
			break;
		}
	}
	

	/**
	 * Waits out delayTicks and then settles the payment chosen by actionType between currentPlayer
	 * and the payee at arrowX.
	 */
	private void updateCashFlow() {

		if (delayTicks < 0) {

			delayTicks = 25;

			switch (actionType) {

			case 1: { // 支付过路费

				int borrowSum = amount; // 收款角色实际得到的金额

				phase2 = 7;

				// 现金不足时，差额按两倍从存款中扣除

				if (cash >= amount) {

					cash -= amount;

				} else {

					activeMorale -= (amount - cash) * 2;
					borrowSum += amount - cash;

					cash = 0;

					players[currentPlayer].sizeH = activeMorale;

				}

				players[currentPlayer].sizeW = cash;

				players[arrowX].sizeW += borrowSum;

				break;
			}

			case 2:

				// Example with amount 200: cash drops by 300, the payer's deposit rises by 200 and
				// the payee's deposit by 100.
				cash -= amount * 3 / 2;
				activeMorale += amount;

				players[currentPlayer].sizeW = cash;

				players[currentPlayer].sizeH = activeMorale;
				players[arrowX].sizeH += amount >> 1;

				phase2 = 7;
				actionPhase = 5;

				break;

			case 3:

				
				// Because delayTicks was just reset to 25, case 4 runs only after another full
				// countdown, with this message shown meanwhile.
				actionType = 4;
			
				message = new StringBuffer().append("支付").append(
						playerNames[arrowX]).append("银两").append(
								String.valueOf(amount)).toString();

				break;

			case 4: {

				players[currentPlayer].kind = 2;
				players[currentPlayer].stateC = 3;

				int borrowSum = amount;

				if (cash >= amount) 
					cash -= amount;
				 
				else { 

					activeMorale -= (amount - cash) * 2;					
					// Example: amount 500 with cash 200 takes 600 from the deposit and gives the
					// payee 500+100 = 600.
					borrowSum += amount - cash * 2;
					cash = 0; 

					players[currentPlayer].sizeH = activeMorale;
				}

				players[currentPlayer].sizeW = cash; 

				
				players[arrowX].sizeW += borrowSum;

				phase2 = 7; 
				actionPhase = 5;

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

		if (currentPlayer == currentSlot) {

			phase2 = 14;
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

			if (activeMorale > 0) { 
				itemEnabled[2] = true;
				menuCursor = 2; 
			}

		} else {

			// 电脑角色从钱庄取钱：存款超过2000时取出一半，否则全部取出
			if (players[currentPlayer].sizeH > 2000) { 
				// Example: a deposit of 3000 moves 1500 to cash and leaves 1500, so the message,
				// built afterwards, shows the amount withdrawn; with 3001 both halves are 1500.
				players[currentPlayer].sizeW += players[currentPlayer].sizeH >> 1;
				players[currentPlayer].sizeH = players[currentPlayer].sizeH >> 1;
				

				message = new StringBuffer().append(playerNames[currentPlayer])
						.append("从钱庄取出").append(
								String.valueOf(players[currentPlayer].sizeH))
						.toString(); 
			} else{

				// The message is built before the deposit is zeroed so that it shows the amount
				// withdrawn.
				message = new StringBuffer().append(playerNames[currentPlayer])
				.append("从钱庄取出").append(
						String.valueOf(players[currentPlayer].sizeH))
				.toString();

				players[currentPlayer].sizeW += players[currentPlayer].sizeH; 
				players[currentPlayer].sizeH = 0; 
			}

			phase2 = 14; 
			depositPhase = 3; 
		}
	}

	/**
	 * Checks the current player for bankruptcy while actionPhase counts down, then moves to the
	 * next player, reloads the working money fields, recentres the map and repositions the pieces.
	 */
	private void nextTurn() {

		actionPhase--;

		if (actionPhase >= 0) {

			if (players[currentPlayer].sizeW <= 0 && players[currentPlayer].sizeH <= 0) {

				// 现金和存款都没有了，角色破产

				bankruptPlayer = currentPlayer; 
				phase2 = 13;

				players[currentPlayer].kind = 4;

				message = new StringBuffer().append(playerNames[currentPlayer])
						.append("国破家亡").toString();

				return;
			}

		} else {

			if (lastAction != -1) { // 指定了下一回合的角色

				currentPlayer = lastAction;

				lastAction = -1; // 清空

			}

			advanceTurn();

			// 取出该角色的现金和存款

			cash = players[currentPlayer].sizeW;
			activeMorale = players[currentPlayer].sizeH;

			// 负值归零

			if (activeMorale <= 0) {

				activeMorale = 0;
				players[currentPlayer].sizeH = 0;
			}

			if (cash <= 0) {

				cash = 0;
				players[currentPlayer].sizeW = 0;
			}

			actionPhase = 10;

			cursorCol = players[currentPlayer].levelB; 
			cursorRow = players[currentPlayer].levelC; 

			// 更新地图的X,Y偏移值，使当前角色处于画面中心位置

			offsetX = 120 - tileX[players[currentPlayer].levelC][players[currentPlayer].levelB];
			offsetY = 240 - tileY[players[currentPlayer].levelC][players[currentPlayer].levelB];

			drawMapTiles();

			// 更新各角色的屏幕坐标
			for (loopIndex = 0; loopIndex < 3; ++loopIndex) { 

				// The loop assumes exactly three pieces; each is drawn 10 and 4 pixels inside its
				// tile.
				players[loopIndex].posX = offsetX + tileX[players[loopIndex].levelC][players[loopIndex].levelB] + 10;
				players[loopIndex].posY = offsetY + tileY[players[loopIndex].levelC][players[loopIndex].levelB] + 4;
			}

			findPathIndex();

			// Only kinds 0, 5 and 6 go to the input phase; any other kind leaves phase2 at 7, so
			// nextTurn runs again on the following calls.
			if (players[currentPlayer].kind == 0 || 
			players[currentPlayer].kind == 6||
					players[currentPlayer].kind == 5) {

				phase2 = 3; 

				if (currentPlayer == currentSlot) 		
					choice3 = 1;							
				else
					choice3 = 2;				    
				
			}
		}
	}

	/**
	 * Any phase2 value without a case does nothing here.
	 */
	private void updatePhase() {
		
		switch (phase2) {

		case 1:
			updateMovement();
			return;

		case 2:
			updateTurnAnimation();
			return;

		case 3:
			handleInput();
			return;

		case 7:
			nextTurn();
			return;

		case 9:
			tickScreen();
			return;

		case 17:

			// When the wait ends, control passes to the input phase with choice3 set to 1.
			if (delayTicks < 0) {

				phase2 = 3;

				choice3 = 1;
				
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
					phase2 = 1; 
				}

				else
					delayTicks--;

			return;

		case 8:
			updateState2();
			return;

		case 12:
			if (delayTicks < 0) {
				
				actionPhase = 10;
				delayTicks = 25;
				phase2 = 7;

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
			
			// While paused is true, this spins and repaints at most once every 50 ms; when paused
			// is false the outer loop does nothing else.
			while(paused) {

			    currentFrameTime = System.currentTimeMillis();
			    
			    if ((currentFrameTime - lastFrameTime) >= 50)
			    {
			    	// Frames are drawn only while fadeIn is true; setting fadeOut draws one last
			    	// frame and clears fadeIn.
			    	if(fadeIn) {
			    		
			    		if(fadeOut)
			    			fadeIn = false;
			    		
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

	
	public int fps = 0;
	public long lastSecond = 0;
	public boolean fadeIn = true;
	public boolean fadeOut = false;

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

	public Player music;
	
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

}
