/*
 * Runs the in-turn command menu of a three-player board game on a full-screen canvas.
 * handleCommand reads the shared keyCode to move through the current character's action list. On
 * confirm it fills rights with the eligible targets and sets commandType: 2 is target choice
 * (selectTarget), 9 is dice choice (useSkill), 6 and 8 are confirmation prompts, and 7 is a notice
 * that the command cannot be used. confirmAction or executeAction then apply the effect and
 * removeAction uses up the command. Most branches re-centre the map on the acting character and
 * set phase 3 with phaseStep 1 so the turn continues.
 */
import com.nokia.mid.ui.FullCanvas;

public final class GameCanvas extends FullCanvas implements Runnable
{
	public static boolean paused = false;	// 游戏运行状态
	
	// 事件
	public static int keyCode;	// 键盘码
	public static int tileX;	// 地图偏移
	public static int tileY;
	/**
	 * Map coordinates of the selection box, kept in step with the focused character's cursorX and
	 * moveY.
	 */
	public static byte cursorX;	// 地图选择框
	public static byte cursorY;
	/**
	 * Game-wide phase; the command branches here leave it at 3 with phaseStep 1, or at 7 after a
	 * status skill when the acting character's status is 1 or 3.
	 */
	public static byte phase;
	public String message = null;
	public static byte phaseStep;
	/**
	 * Sub-state of the command menu, read by the caller to decide which handler gets the next key.
	 */
	public static byte commandType;
	public static String[] skillName;
	public static String[] playerName;
	private static int frameCounter;
	private int selectedItem = -1;
	private int menuBarWidth;
	public byte lastChar = -1;	// 上一个行动方
	private int animFrame = 0;
	private byte commandIndex;	// 当前选择的指令
	public byte[] action;	// 可用指令
	private byte landTile = 1;
	public Map myMap;
	/**
	 * Grid of land markers indexed [row][col]; removeUnitFromBattle writes 0 to a cleared cell.
	 */
	private byte[][] landGrid;
	/**
	 * Screen offsets of each tile, indexed [moveY][cursorX] the same way as tileScreenY.
	 */
	private int[][] tileScreenX;
	private int[][] tileScreenY;
	/**
	 * Step count taken from the chosen dice value just before planMove runs.
	 */
	private byte round2;
	private byte diceValue;
	private byte menuBarHight;
	/**
	 * Index of the tile under the current character into myMap.owners, or -1 when there is none.
	 */
	public byte currTile;
	/**
	 * Owner read from myMap.owners; -2 marks that currTile was -1 and no lookup was done.
	 */
	private byte currLand;	// 当前地块归属
	public PlayerSprite[] sprites;
	public Player[] chars;
	public byte currChar;
	public int cash;	// 用于显示当前角色财力
	public int morale;	// 用于显示当前角色士气
	private int scrollY;
	public static byte targetChar;
	/**
	 * Indexed by character 0 to 2; false hides that character as a target.
	 */
	public boolean[] rights;		// 目标可用性
	public String[] menuItems = null;	// 选择项
	private int menuOffset;
	/**
	 * Shared loop counter used by every loop in this class, so none of these loops may nest or
	 * call another looping method mid-loop.
	 */
	public byte idx;
	private byte stage;
	public byte selChar;
	
	/**
	 * 执行选择动作
	 */
	private void executeAction() {
		if (action[commandIndex] == 6 || action[commandIndex] == 12 || action[commandIndex] == 5 ||
				action[commandIndex] == 9 || action[commandIndex] == 1) {
			commandType = 5;
			showEventMessage();
		} else if (action[commandIndex] == 7) {
			// 取反效果
			switch (chars[targetChar].sas) {
			case 0:
				chars[targetChar].sas = 1;
				break;
			case 1:
				chars[targetChar].sas = 0;
				break;
			case 2:
				chars[targetChar].sas = 3;
				break;
			case 3:
				chars[targetChar].sas = 2;
				break;
			default:
				break;
			}
			// The sprite keeps its own copy of sas, so it has to be resynced after the character
			// changes.
			sprites[targetChar].setSas(chars[targetChar].sas);
			commandType = 5;
			showEventMessage();
		} else if (action[commandIndex] == 8) {
			chars[targetChar].status = 3;
			chars[targetChar].moveCount = 3;
			
			commandType = 5;
			showEventMessage();
		} else if (action[commandIndex] == 4) {
			chars[targetChar].status = 1;
			chars[targetChar].moveCount = 3;
			
			commandType = 5;
			showEventMessage();
		}
	}
	
	/**
	 * 选择目标
	 */
	private void selectTarget() {
		if(keyCode == -2){
			for(byte i2 = (byte)(targetChar + 1); i2 < 3; i2++){
				if(rights[i2]){
					targetChar = i2;
					break;
				}
			}
		}else if(keyCode == -1){
			for(byte i2 = (byte)(targetChar - 1); i2 >= 0; i2--){
				if(rights[i2]){
					targetChar = i2;
					break;
				}
			}
		}else if(keyCode == -6 || keyCode == -5 || keyCode == 53){
			// 确定
			cursorX = chars[targetChar].cursorX;
			cursorY = chars[targetChar].moveY;
			tileX = 120 - tileScreenX[chars[targetChar].moveY][chars[targetChar].cursorX];
			tileY = 240 - tileScreenY[chars[targetChar].moveY][chars[targetChar].cursorX];

			drawMap();
			// 更新角色实际位置
			for(idx = 0; idx < 3; idx++){
				chars[idx].tileX = tileX + tileScreenX[chars[idx].moveY][chars[idx].cursorX] + 10;
				chars[idx].tileY = tileY + tileScreenY[chars[idx].moveY][chars[idx].cursorX] + 4;
			}

			// The puppet command still needs a dice value, so it goes to the dice state starting
			// at 1. The others go straight to confirmation with a message built from skillName,
			// which is indexed by command code minus 1.
			if(action[commandIndex] == 12){
				commandType = 9;
				diceValue = 1;
			}else if(action[commandIndex] == 5){
				commandType = 8;
				message = "对"+playerName[targetChar]+"用"+skillName[action[commandIndex]-1];
			}else if(action[commandIndex] == 7){
				commandType = 8;
				message = "对"+playerName[targetChar]+"用"+skillName[action[commandIndex]-1];
			}else if(action[commandIndex] == 9){
				commandType = 8;
				message = "对"+playerName[targetChar]+"用"+skillName[action[commandIndex]-1];
			}else if(action[commandIndex] == 8){
				commandType = 8;
				message = "对"+playerName[targetChar]+"用"+skillName[action[commandIndex]-1];
			}else if(action[commandIndex] == 1){
				commandType = 8;
				message = "对"+playerName[targetChar]+"用"+skillName[action[commandIndex]-1];
			}else if(action[commandIndex] == 4){
				commandType = 8;
				message = "对"+playerName[targetChar]+"用"+skillName[action[commandIndex]-1];
			}
		}else if(keyCode == -7){
			// 返回指令选择
			menuItems = null;
			commandType = 1;
			commandIndex = 0;
		}
	}
	
	/**
	 * 选择骰子点数
	 */
	private void useSkill() {
		if(keyCode == -2){
			menuBarHight = 12;
			if(diceValue > 1){
				diceValue--;
			}else{
				diceValue = 6;
			}
		}else if(keyCode == -1){
			menuBarHight = 12;
			if(diceValue < 6){
				diceValue++;
			}else{
				diceValue = 1;
			}
		}else if(keyCode == -6 || keyCode == -5 || keyCode == 53){
			// 确定
			// 显示消息以进一步确认是否使用
			message = playerName[currChar];
			if(action[commandIndex] == 6){
				message += "使用骰子术";
			}else if(action[commandIndex] == 12){
				message += ("对"+playerName[targetChar]+"使用傀儡术");
			}
			commandType = 8;
		}else if(keyCode == -7){
			// Cancel goes back to the step that came before. Puppet returns to target choice
			// centred on the caster, and the dice skill returns to the top of the command list.
			if(action[commandIndex] == 12){
				// 返回目标选择
				commandType = 2;
				cursorX = chars[currChar].cursorX;
				cursorY = chars[currChar].moveY;
				tileX = 120 - tileScreenX[chars[currChar].moveY][chars[currChar].cursorX];
				tileY = 240 - tileScreenY[chars[currChar].moveY][chars[currChar].cursorX];

				drawMap();
				// 更新角色实际位置
				for(idx = 0; idx < 3; idx++){
					chars[idx].tileX = tileX + tileScreenX[chars[idx].moveY][chars[idx].cursorX] + 10;
					chars[idx].tileY = tileY + tileScreenY[chars[idx].moveY][chars[idx].cursorX] + 4;
				}
			}else if(action[commandIndex] == 6){
				// 返回指令选择
				commandType = 1;
				commandIndex = 0;
			}
		}
	}
	
	/**
	 * 确认动作
	 */
	private void confirmAction() {
		if(action[commandIndex] == 6){
			// 骰子术
			// 消去指令
			removeAction();
			// planMove is called straight after round2 is set, so the chosen value becomes the
			// move length.
			round2 = diceValue;
			planMove();
			stage = 0;
			menuBarHight = 2;
			startMove();
			menuItems = null;
			message = null;
			action = null;
		}else if(action[commandIndex] == 12){
			// 傀儡术
			// 消去指令
			removeAction();
			lastChar = currChar;
			currChar = targetChar;
			round2 = diceValue;

			// 进行移动规划并启动动画
			planMove();
			stage = 0;
			menuBarHight = 2;
			// The displayed cash and morale now follow the character being moved.
			cash = chars[currChar].cash;
			morale = chars[currChar].morale;
			startMove();
			menuItems = null;
			message = null;
			action = null;
		}else if(action[commandIndex] == 5){
			// 本人
			if(targetChar == currChar){
				showTileEvent();
			}else{	// 非本人
				chars[targetChar].status = 5;
				phase = 3;
				phaseStep = 1;
				cursorX = chars[currChar].cursorX;
				cursorY = chars[currChar].moveY;
				tileX = 120 - tileScreenX[chars[currChar].moveY][chars[currChar].cursorX];
				tileY = 240 - tileScreenY[chars[currChar].moveY][chars[currChar].cursorX];
				drawMap();
				// 更新角色实际位置
				for(idx = 0; idx < 3; idx++){
					chars[idx].tileX = tileX + tileScreenX[chars[idx].moveY][chars[idx].cursorX] + 10;
					chars[idx].tileY = tileY + tileScreenY[chars[idx].moveY][chars[idx].cursorX] + 4;
				}
			}
			// 消去指令
			removeAction();
		}else if(action[commandIndex] == 7){
			phase = 3;
			phaseStep = 1;
			cursorX = chars[currChar].cursorX;
			cursorY = chars[currChar].moveY;
			tileX = 120 - tileScreenX[chars[currChar].moveY][chars[currChar].cursorX];
			tileY = 240 - tileScreenY[chars[currChar].moveY][chars[currChar].cursorX];
			drawMap();
			// 更新角色实际位置
			for(idx = 0; idx < 3; idx++){
				chars[idx].tileX = tileX + tileScreenX[chars[idx].moveY][chars[idx].cursorX] + 10;
				chars[idx].tileY = tileY + tileScreenY[chars[idx].moveY][chars[idx].cursorX] + 4;
			}
			
			// 消去指令
			removeAction();
			// 重置变量
			menuItems = null;
			message = null;
			action = null;
		}else if(action[commandIndex] == 9){
			// 消去指令
			removeAction();
			chars[targetChar].status = 6;
			chars[targetChar].moveCount = 3;
			cursorX = chars[currChar].cursorX;
			cursorY = chars[currChar].moveY;
			tileX = 120 - tileScreenX[chars[currChar].moveY][chars[currChar].cursorX];
			tileY = 240 - tileScreenY[chars[currChar].moveY][chars[currChar].cursorX];
			drawMap();
			// 更新角色实际位置
			for(idx = 0; idx < 3; idx++){
				chars[idx].tileX = tileX + tileScreenX[chars[idx].moveY][chars[idx].cursorX] + 10;
				chars[idx].tileY = tileY + tileScreenY[chars[idx].moveY][chars[idx].cursorX] + 4;
			}
			phase = 3;
			phaseStep = 1;
		}else if(action[commandIndex] == 8 || action[commandIndex] == 4){
			// 消去指令
			removeAction();
			cursorX = chars[currChar].cursorX;
			cursorY = chars[currChar].moveY;
			tileX = 120 - tileScreenX[chars[currChar].moveY][chars[currChar].cursorX];
			tileY = 240 - tileScreenY[chars[currChar].moveY][chars[currChar].cursorX];
			drawMap();
			// 更新角色实际位置
			for(idx = 0; idx < 3; idx++){
				chars[idx].tileX = tileX + tileScreenX[chars[idx].moveY][chars[idx].cursorX] + 10;
				chars[idx].tileY = tileY + tileScreenY[chars[idx].moveY][chars[idx].cursorX] + 4;
			}
			// The target may be the caster. If the skill just put the caster into status 1 or 3,
			// phase 7 is taken instead of continuing the turn.
			if(chars[currChar].status == 1 || chars[currChar].status == 3){
				phase = 7;
			}else{
				phase = 3;
				phaseStep = 1;
			}
			// 重置变量
			menuItems = null;
			message = null;
			action = null;
		}else if(action[commandIndex] == 1){
			// 夺取目标两成财力
			chars[currChar].cash += (chars[targetChar].cash * 20 / 100);
			cash = chars[currChar].cash;
			chars[targetChar].cash = chars[targetChar].cash * 80 / 100;
			// 消去指令
			removeAction();
			cursorX = chars[currChar].cursorX;
			cursorY = chars[currChar].moveY;
			tileX = 120 - tileScreenX[chars[currChar].moveY][chars[currChar].cursorX];
			tileY = 240 - tileScreenY[chars[currChar].moveY][chars[currChar].cursorX];
			drawMap();
			// 更新角色实际位置
			for(idx = 0; idx < 3; idx++){
				chars[idx].tileX = tileX + tileScreenX[chars[idx].moveY][chars[idx].cursorX] + 10;
				chars[idx].tileY = tileY + tileScreenY[chars[idx].moveY][chars[idx].cursorX] + 4;
			}
			phase = 3;
			phaseStep = 1;
			// 重置变量
			menuItems = null;
			message = null;
			action = null;
		}
	}
	
	/**
	 * 处理命令
	 */
	private void handleCommand() {
		if(keyCode == -3){
			if(commandIndex > 0){
				commandIndex--;
			}
		}else if(keyCode == -4){
			if(commandIndex < action.length-1){
				commandIndex++;
			}
		}else if(keyCode == -6 || keyCode == -5 || keyCode == 53){
			// 执行选择
			// 设置可选对象
			targetChar = currChar;
			menuItems = new String[]{"孙权", "刘备", "曹操"};
			rights = new boolean[]{true, true, true};
			switch(action[commandIndex]){
			case 1:
				for(idx = 0; idx < 3; idx++){
					// Excludes the caster and anyone whose status is 1 to 4. The first eligible
					// character becomes the initial target, and if there is none the "no target"
					// notice stays in state 7.
					if(idx == currChar || chars[idx].status == 4 || chars[idx].status == 1 || chars[idx].status == 2 || chars[idx].status == 3){
						rights[idx] = false;
					}
				}
				// 进入目标选择状态
				message = "没有使用的对象";
				commandType = 7;
				for(idx = 0; idx < 3; idx++){
					if(rights[idx]){
						commandType = 2;
						targetChar = idx;
						break;
					}
				}
				break;
			case 2:
				// 天崩地裂术
				currLand = -2;
				// Usable only on a tile that has an owner. An empty tile (owner -1) and the
				// no-tile case (-2) both give the notice.
				if(currTile != -1){
					currLand = myMap.owners[currTile];
				}
				if(currLand != -2 && currLand != -1){
					message = "是否使用天崩地裂术";
					commandType = 6;
					break;
				}
				message = "不能使用天崩地裂术";
				commandType = 7;
				break;
			case 3:
				// 均富令
				rights[currChar] = false;
				for(idx = 0; idx < 3; idx++){
					if(idx == currChar || chars[idx].status == 4 || chars[idx].status == 1 || chars[idx].status == 2 || chars[idx].status == 3){
						rights[idx] = false;
					}
				}
				message = "没有使用的对象";
				commandType = 7;
				for(idx = 0; idx < 3; idx++){
					if(rights[idx]){
						message = "是否使用均富令";
						rights[currChar] = true;
						commandType = 6;
						break;
					}
				}
				break;
			case 4:
				commandType = 2;
				for(idx = 0; idx < 3; idx++){
					// These commands may target the caster too, so only status 1 to 4 is excluded.
					if(chars[idx].status == 4 || chars[idx].status == 1 || chars[idx].status == 3 || chars[idx].status == 2){
						rights[idx] = false;
					}
				}
				targetChar = currChar;
				break;
			case 5:
				commandType = 2;
				for(idx = 0; idx < 3; idx++){
					if(chars[idx].status == 4 || chars[idx].status == 1 || chars[idx].status == 3 || chars[idx].status == 2){
						rights[idx] = false;
					}
				}
				targetChar = currChar;
				break;
			case 6:
				// 骰子术
				commandType = 9;
				diceValue = 1;
				menuItems = null;
				rights = null;
				break;
			case 7:
				commandType = 2;
				for(idx = 0; idx < 3; idx++){
					if(chars[idx].status == 4 || chars[idx].status == 1 || chars[idx].status == 3 || chars[idx].status == 2){
						rights[idx] = false;
					}
				}
				targetChar = currChar;
				break;
			case 8:
				commandType = 2;
				for(idx = 0; idx < 3; idx++){
					if(chars[idx].status == 4 || chars[idx].status == 1 || chars[idx].status == 3 || chars[idx].status == 2){
						rights[idx] = false;
					}
				}
				targetChar = currChar;
				break;
			case 9:
				commandType = 2;
				for(idx = 0; idx < 3; idx++){
					if(chars[idx].status == 4 || chars[idx].status == 1 || chars[idx].status == 3 || chars[idx].status == 2){
						rights[idx] = false;
					}
				}
				targetChar = currChar;
				break;
			case 10:
				// 昏睡咒
				for(idx = 0; idx < 3; idx++){
					if(idx == currChar || chars[idx].status == 4 || chars[idx].status == 1 || chars[idx].status == 2 || chars[idx].status == 3){
						rights[idx] = false;
					}
				}
				message = "没有使用的对象";
				commandType = 7;
				for(idx = 0; idx < 3; idx++){
					if(rights[idx]){
						message = "是否使用昏睡咒";
						commandType = 6;
						break;
					}
				}
				break;
			case 11:
				// 征地令
				currLand = -2;
				if(currTile != -1){
					currLand = myMap.owners[currTile];
				}
				// Like case 2, but it also refuses land that the caster already owns.
				if(currLand != -2 && currLand != currChar && currLand != -1){
					message = "是否使用征地令";
					commandType = 6;
					break;
				}
				message = "不能使用征地令";
				commandType = 7;
				break;
			case 12:
				// 傀儡术
				for(idx = 0; idx < 3; idx++){
					if(idx == currChar || chars[idx].status == 4 || chars[idx].status == 1 || chars[idx].status == 2 || chars[idx].status == 3){
						rights[idx] = false;
					}
				}
				// 进入目标选择状态
				message = "没有使用的对象";
				commandType = 7;
				for(idx = 0; idx < 3; idx++){
					if(rights[idx]){
						commandType = 2;
						targetChar = idx;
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
			action = null;
			phase = 3;
			phaseStep = 1;
		}
	}
	
	/**
	 * 从当前角色的指令中移除已使用的指令
	 */
	private void removeAction() {
		for(idx = 0; idx < 5; idx++){
			if(chars[currChar].action[idx] == action[commandIndex]){
				chars[currChar].action[idx] = 0;
				break;
			}
		}
	}
	
	/**
	 * 清除当前角色占有的地块
	 */
	private void removeUnitFromBattle() {
		for(idx = 0; idx < myMap.unitCount; idx++){
			if(myMap.owners[idx] == currChar){
				myMap.levels[idx] = 0;
				myMap.owners[idx] = -1;
				landGrid[myMap.rows[idx]][myMap.cols[idx]] = 0;
			}
		}
		drawMap();
	}
}
