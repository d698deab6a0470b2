/*
 * Persists the game and drives its screen flow. Three RMS record stores are used: one for the
 * saved game, a twelve-int ranking table and four one-byte coin flags; each method opens its
 * store, reads or writes it, then closes it. Text helpers wrap strings to a pixel width and cycle
 * through a fixed list of help pages held in messages2, indexed by pageIndex. showLoading resets
 * the board and the three players before drawing a centred loading message. goBack and
 * showGameOver return from another Displayable by restoring phase from lastState and making this
 * canvas current again.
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
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class GameCanvas extends FullCanvas implements Runnable {
   public static boolean paused = false;
   public static boolean running = false;
   public static Graphics graphics;
   private Image backImage = null;
   public static final Font smallFont = Font.getFont(0, 0, 8);
   private Image image;
   private Graphics cachedGraphics;
   private boolean initialized;
   public static byte cursorCol;
   public static byte phase;
   public static byte phase2;
   public String message = null;
   public static String[] labels;
   private Display display;
   private String loadingText;
   private boolean allAi;
   private int selection = -1;
   private int counter3;
   private byte lastState;
   private Image backgroundImage = null;
   public Image menuImage;
   public static byte cursorPos;
   private byte dirty = 1;
   private boolean confirming = false;
   public Board board;
   public Sprite[] sprites;
   public Piece[] players;
   public byte currentPlayer;
   public static byte menuCursor;
   public boolean[] itemEnabled;
   public String[] menuItems = null;
   private byte actionPhase;
   public int drawX;
   public int drawY;
   public RecordStore recordStore = null;
   public Random random = new Random();
   public boolean hasSave;
   public static byte choice;
   private Vector messages2 = null;
   private int pageIndex = 0;
   private int bankruptPlayer;

/**
 * Overwrites record 1 of the existing save store. If opening without create fails, it creates the
 * store and appends the bytes, which become record 1 of the new store. The finally block closes
 * the store and clears recordStore on every path, including the early returns.
 */
private void saveGame(ByteArrayOutputStream stream) {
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
   private DataInputStream loadGame() {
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
               if(pos >= chars.length - 1) {
                  lines.addElement(String.valueOf(chars, start, count));
                  return lines;
               }
               count++;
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
      if(messages2 == null) {
         initPages();
      }

      if(pageIndex >= messages2.size()) {
         pageIndex = 0;
      } else if(pageIndex < 0) {
         pageIndex = messages2.size() - 1;
      }

      return (String)messages2.elementAt(pageIndex);
   }

   /**
    * Fills the seven fixed help pages. The first line of each string is its title, and '\n'
    * separates the remaining lines.
    */
   private void initPages() {
      messages2 = new Vector();
      messages2.removeAllElements();
      messages2.addElement("游戏简介\n经典益智游戏真三国大\n富翁系列在手机上的第\n一作，玩家选择孙权、\n刘备或曹操在三国时期\n进行新一轮的角逐，游\n戏目标只有一个：赚取\n最多的银两！\n");
      messages2.addElement("操作说明\n方向键：切换菜单\n中心键：确认\n左软键：确认\n右软键：返回/取消\n星号键：音乐开关\n井号键：查看地图\n");
      messages2.addElement("规则说明之一\n游戏中，角色拥有银两\n和储蓄两项属性。当两\n项之和小于零时，该角\n色破产。三位角色中若\n有两位破产，则剩余的\n角色获得游戏胜利。排\n行榜记录胜利时分数。\n");
      messages2.addElement("规则说明之二\n游戏中，三位角色轮流\n掷骰子决定行走步数。\n支付银两可购置房产。\n房产分住宅和特殊建筑\n两种。住宅可升级，特\n殊建筑钱庄、科技以及\n客栈则无法升级。\n");
      messages2.addElement("规则说明之三\n游戏中每回合开始时，\n玩家可以使用道具卡。\n道具卡拥有各种奇特的\n功能。除了在卡片点可\n获得道具卡，建造科技\n建筑也可以在一定回合\n内随机获得道具卡。\n");
      messages2.addElement("关于我们\n策划：李明\n程序：KEVIN\n美术：小雨\n音乐：晨星工作室提供\n测试：wang\n");
      messages2.addElement("客服信息\n发行商：\n开发商：晨星工作室\n客服电话：\n客服电子邮件：service@studio.example\n\n");
   }

   /**
    * Steps forward only and wraps to 0. messages2 starts null, so getCurrentPage or initPages must
    * have run first.
    */
   private void nextPage() {
      ++pageIndex;
      if(pageIndex >= messages2.size()) {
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
 * phase it sets actionPhase 5 and phase2 7, clears the current player's kind and gives the
 * bankrupt player fixed sizeW and sizeH values before resuming.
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
         actionPhase = 5;
         players[currentPlayer].kind = 0;
         phase2 = 7;
         players[bankruptPlayer].sizeW = 6000;
         players[bankruptPlayer].sizeH = 4000;
         phase = lastState;
         display.setCurrent(this);
      }

   }

   /**
    * In phase 6 with selection 0 it rebuilds the title screen: resources are cleared before the
    * menu and title images load, sprites restart animation 1 and music restarts when hasSave is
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
            confirming = false;
            cursorPos = 0;
            dirty = 2;
            setupScreen(dirty);
            backgroundImage = loadImage("/title.png");
            sprites[0].setAnimation(1);
            sprites[1].setAnimation(1);
            sprites[2].setAnimation(1);
            if(hasSave) {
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
         phase2 = 16;
         menuCursor = 1;
         itemEnabled = new boolean[]{false, true, true};
         menuItems = new String[]{"游戏失败", "富翁排行", "返回界面"};
         display.setCurrent(this);
      }

   }
}
