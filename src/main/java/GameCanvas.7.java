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
import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {

   // ---------------------------------------------------------------------------
   // FIELDS
   // ---------------------------------------------------------------------------
   private byte frame = 0;
   public static boolean paused = false;
   private byte lastState;
   private byte delayTicks = 0;
   private Image backgroundImage = null;
   public static boolean running = false;
   public static Graphics   graphics;
   private Image   backImage = null;        
   public static   Graphics  backGraphics = null;
   public static  final Font  smallFont  = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
   private Image   image;
   private Graphics   cachedGraphics;
   /**
    * offsetX/offsetY scroll the map; the clip and cityIndex fields are recomputed on each
    * drawMapTiles call as visible bounds in unscrolled map coordinates.
    */
   public static int cityIndex,clipBottom,clipLeft,clipTop,offsetX,offsetY;
   public static byte   cursorCol,cursorRow,phase, phase2, choice3;
   public static String[]  labels;
   public static String[]  playerNames;
   public static boolean inBattle;
   private int counter4 = 0;
   private Sprite cursor = null;
   private Image bannerImage = null;
   private byte actionIndex;
   public byte[]  actionCodes;
   public Image menuImage;
   public static byte  cursorPos;
   /**
    * Selects the screen drawState renders: 1 or 2 is the vertical menu, 3 the three-figure pick, 4
    * the choice of three map positions.
    */
   private byte dirty = 1;
   /**
    * When set in menu states 1 or 2, drawState shows the page for the highlighted action code (1
    * or 5) instead of the menu; other codes draw nothing but the background.
    */
   private boolean confirming = false;
   public Board  board;
   public Image[]  tileImages;
   /**
    * board2 holds a tile image index per cell; mapOwners holds a stack height per cell, and
    * drawMapTiles draws one to four tile copies for heights 1 to 5.
    */
   private byte[][]  board2, mapOwners;
   /**
    * Per-cell screen coordinates before the scroll offsets are added, indexed [row][column].
    */
   private int[][]  tileX,tileY;
   public byte cols,mapHeight,fieldSize,cityCount;
   private byte[]  directionSequence;
   private Image  armyImage;
   private Image diceImage;
   private byte choice2;
   private Image overlayImage;
   private Image background, dieFace4, dieFace3, diceIconImage, cardIconImage;
   private Sprite choiceBox;
   private byte[]  itemTypes, itemValues;
   public Sprite[]  sprites;
   public Piece[]  players;
   public byte currentPlayer,currentSlot;
   /**
    * Piece indices sorted by ascending posY at the end of loadMap.
    */
   private byte[]  turnOrder =  new byte[3];
   public int cash,activeMorale;;
   private Image arrowIcon;
   private Image  bottomImage;
   private Image  digitFont;
   public String[]  menuItems = null;
   private Image hudLeftImage,cancelImage;

   /**
    * Shared loop counters, reused by drawState, loadMap, buildTileCoords and drawMapTiles.
    */
   public byte loopIndex,innerIndex,swapTemp;
   public int drawX,drawY,drawW,drawH;
   public boolean hasSave;
   public static byte  choice,lastChoice;

   // ---------------------------------------------------------------------------
   private void drawState() {
     // The background is centred at (120,160), the middle of the 240x320 screen.
     graphics.drawImage(backgroundImage, 240 >> 1, 320 >> 1, Graphics.HCENTER | Graphics.VCENTER);
     switch(dirty) {
         case 1:
         case 2:
             if(confirming) {
                 switch(actionCodes[cursorPos]) {
                     case 1:
                         drawResultPage();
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
             graphics.drawImage(hudLeftImage,6,278,Graphics.TOP|Graphics.LEFT);
             graphics.drawImage(cancelImage,234,278,Graphics.TOP|Graphics.RIGHT);
             // The selected sprite advances one frame per draw, so only the chosen figure
             // animates.
             sprites[currentSlot].nextFrame();
             String label = "";
             if(dirty==4){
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
              sprites[currentSlot].draw(graphics, 5+choice*52,213,Graphics.BOTTOM|Graphics.HCENTER);
              choiceBox.draw(graphics,5+choice*52,204,Graphics.TOP|Graphics.LEFT);//光标
             }
             else if (dirty==3){
                 graphics.drawImage(tileImages[1],97,220,Graphics.BOTTOM|Graphics.RIGHT);
                 graphics.drawImage(tileImages[6],77,229,Graphics.BOTTOM|Graphics.RIGHT);

                 graphics.drawImage(tileImages[2],149,220,Graphics.BOTTOM|Graphics.RIGHT);
                 graphics.drawImage(tileImages[6],129,229,Graphics.BOTTOM|Graphics.RIGHT);

                 graphics.drawImage(tileImages[3],201,220,Graphics.BOTTOM|Graphics.RIGHT);
                 graphics.drawImage(tileImages[6],181,229,Graphics.BOTTOM|Graphics.RIGHT);

                
             // All three figures stand at fixed x positions; only the cursor moves, at 57 +
             // currentSlot*52.
             sprites[0].draw(graphics, 57,213,Graphics.BOTTOM|Graphics.HCENTER);
             sprites[1].draw(graphics, 111,213,Graphics.BOTTOM|Graphics.HCENTER);
             sprites[2].draw(graphics, 161,213,Graphics.BOTTOM|Graphics.HCENTER);

             // The label names the figure in currentSlot, so playerNames must have at least three
             // entries.
             label   = new StringBuffer().append("人物 :").append(playerNames[currentSlot]).toString();
             choiceBox.draw(graphics,57+currentSlot*52,204,Graphics.TOP|Graphics.LEFT);//光标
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
       board2  = (byte[][] ) null;
       mapOwners  = (byte[][])  null;
       tileX  = (int[][]) null;
       tileY  = (int[][]) null;
       directionSequence  = null;
       background  = null;
       dieFace4  = null;
       dieFace3  = null;
       diceIconImage  = null;
       cardIconImage  = null;
       armyImage  = null;
       diceImage  = null;
       image  = null;
       cachedGraphics  = null;
       backImage  = null;
       backGraphics  = null;
       players  = null;
       arrowIcon  = null;
       bottomImage = null;
       bannerImage  = null;
   }



   private  void loadMap(){
        // The inBattle path restores state through loadGame2 and rebuilds tile coordinates from
        // the current cols and mapHeight instead of reading a map file.
        if (inBattle)
        {
           loadGame2();
           buildTileCoords();
           choice2 = 1;
           phase2 = 3;
           choice3 = 1;
           // Play resumes with currentSlot as the active player, taking its sizeW and sizeH as the
           // money values.
           currentPlayer  = currentSlot;
           cash  = players[currentSlot].sizeW;
           activeMorale  = players[currentSlot].sizeH;
           board.init();
            
        }
        else{
           // Fresh start: reads the map resource chosen by choice, so choice 2 opens "/map2.map".
           counter4 = 0;

           Object placeholder = null;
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
             board2  = new byte[mapHeight][cols];
             mapOwners  = new byte[mapHeight][cols];
             // Cells are stored row by row, two bytes each: tile image index, then stack height.
             for(byte row = 0; row < mapHeight; row ++)
                for(byte col = 0; col < cols; col ++)
                {
                   board2[row][col]  = readByte(resourceAsStream);
                   mapOwners[row][col]  = readByte(resourceAsStream);
                }
              // Must precede the record loop, which looks up each record's cell in tileX and
              // tileY.
              buildTileCoords();

             // Then comes a record count, followed by four bytes per record: column, row, item
             // type and item value.
             byte count  = readByte(resourceAsStream);
              itemTypes  = new byte[count];
              itemValues  = new byte[count];
             board.cellTypes  = new byte[count];
             board.cellStates  = new byte[count];
             board.xOffsets  = new int[count];
             board.yOffsets  = new int[count];
             board.cellHeights  = new byte[count];

             for(byte i = 0; i < count; i++)
             {
                board.cellTypes[i]  = readByte(resourceAsStream);
                board.cellStates[i]  = readByte(resourceAsStream);
                itemTypes[i]  = readByte(resourceAsStream);
                itemValues[i]  = readByte(resourceAsStream);
                // cellTypes is the column and cellStates the row. The record's screen x is shifted
                // 20 right of its tile, and its height is the cell's stack height minus one.
                board.xOffsets[i]  = 20 + tileX[board.cellStates[i]][board.cellTypes[i]];
                board.yOffsets[i]  = tileY[board.cellStates[i]][board.cellTypes[i]];
                board.cellHeights[i]  = (byte)(mapOwners[board.cellStates[i]][board.cellTypes[i]] - 1);
             }

            board.init();
             // board.init runs first; these reads use its levelParam fields as row and column into
             // the height grid.
             board.levelParamF  = mapOwners[board.levelParamE][board.levelParamD];
             board.levelParamC  = mapOwners[board.levelParamB][board.levelParamA];
           }catch (Exception ex) {

           } finally {
               // The stream is closed whether or not reading succeeded; a failure to close is
               // ignored.
               try {
                  resourceAsStream.close();
           }catch (Exception ex) {}
          }

              // Sets each player's start cell for the chosen map, with levelB as the column and
              // levelC as the row.
              switch(choice){
                 case 1:
                     players[0].levelB  = 11;
                     players[0].levelC  = 15;
                     players[1].levelB  = 8;
                     players[1].levelC  = 12;
                     players[2].levelB  = 9;
                     players[2].levelC  = 4;
                     break;  //魏国
                 case 2:
                     players[0].levelB  = 10;
                     players[0].levelC  = 10;
                     players[1].levelB  = 1;
                     players[1].levelC  = 13;
                     players[2].levelB  = 13;
                     players[2].levelC  = 1;

                     break;  //蜀国
                 case 3:
                     players[0].levelB  = 7;
                     players[0].levelC  = 7;
                     players[1].levelB  = 13;
                     players[1].levelC  = 14;
                     players[2].levelB  = 2;
                     players[2].levelC  = 16;
                     break;  //吴国

             }

             // The cursor starts on player 0's cell, and the offsets put that cell at screen
             // (120,240); a tile at x 100 gives offsetX 20.
             cursorCol  = players[0].levelB;
             cursorRow  = players[0].levelC;
             offsetX  = 120 - tileX[cursorRow ][cursorCol ];
             offsetY  = 240 - tileY[cursorRow ][cursorCol ];


             // Each player starts with animation 1 and the stack height of its cell. Its screen
             // position is the tile corner plus the scroll offset plus (10,4), and both money
             // values are 6000.
             players[0].levelA  = 1;
             players[0].stateB  = mapOwners[players[0].levelC][players[0].levelB];
             players[0].posX  = offsetX + tileX[players[0].levelC][players[0].levelB] + 10;
             players[0].posY  = offsetY + tileY[players[0].levelC][players[0].levelB] + 4;
             players[0].sizeW  = 6000;
             players[0].sizeH  = 6000;
             players[1].levelA  = 1;
             players[1].stateB  = mapOwners[players[1].levelC][players[1].levelB];
             players[1].posX  = offsetX + tileX[players[1].levelC][players[1].levelB] + 10;
             players[1].posY  = offsetY + tileY[players[1].levelC][players[1].levelB] + 4;
             players[1].sizeW  = 6000;
             players[1].sizeH  = 6000;
             players[2].levelA  = 1;
             players[2].stateB  = mapOwners[players[2].levelC][players[2].levelB];
             players[2].posX  = offsetX + tileX[players[2].levelC][players[2].levelB] + 10;
             players[2].posY  = offsetY + tileY[players[2].levelC][players[2].levelB] + 4;
             players[2].sizeW  = 6000;
             players[2].sizeH  = 6000;


             // This reads currentPlayer before it is reset to 0 below; every player was just given
             // 6000, so the result is the same either way.
             cash  = players[currentPlayer].sizeW;
             activeMorale  = players[currentPlayer].sizeH;
             phase2  = 3;
             choice2  = 1;
             choice3  = 1;

             currentPlayer  = 0;
             players[0].kind  = 0;
             players[1].kind  = 0;
             players[2].kind  = 0;

             // Each player gets five extras, each set to pickRandom(12) + 1.
             players[0].extras[0]  = (byte)(pickRandom(12) + 1);
             players[1].extras[0]  = (byte)(pickRandom(12) + 1);
             players[2].extras[0]  = (byte)(pickRandom(12) + 1);

             players[0].extras[1]  = (byte)(pickRandom(12)  + 1);
             players[1].extras[1]  = (byte)(pickRandom(12)  + 1);
             players[2].extras[1]  = (byte)(pickRandom(12)  + 1);

             players[0].extras[2]  = (byte)(pickRandom(12)  + 1);
             players[1].extras[2]  = (byte)(pickRandom(12)  + 1);
             players[2].extras[2]  = (byte)(pickRandom(12)  + 1);

             players[0].extras[3]  = (byte)(pickRandom(12)  + 1);
             players[1].extras[3]  = (byte)(pickRandom(12)  + 1);
             players[2].extras[3]  = (byte)(pickRandom(12)  + 1);


             players[0].extras[4]  = (byte)(pickRandom(12)  + 1);
             players[1].extras[4]  = (byte)(pickRandom(12)  + 1);
             players[2].extras[4]  = (byte)(pickRandom(12)  + 1);
           }
           // Both paths end here, so sprite animations always match levelA after a load or a
           // restore.
           sprites[0].setAnimation(players[0].levelA);
           sprites[1].setAnimation(players[1].levelA);
           sprites[2].setAnimation(players[2].levelA);
           // turnOrder is reset to 0, 1, 2, then swap-sorted by posY. For posY values 200, 150 and
           // 180 it ends as 1, 2, 0.
           for(loopIndex = 0; loopIndex < 3; loopIndex++)
               turnOrder[loopIndex]  = loopIndex;

           // order the piece indices by their vertical position on screen
           for(loopIndex = 0; loopIndex < 2; loopIndex++){
               for(innerIndex = (byte)(loopIndex + 1); innerIndex < 3; innerIndex++){
               if(players[turnOrder[loopIndex ]].posY > players[turnOrder[innerIndex ]].posY)
               {
                  swapTemp  = turnOrder[loopIndex ];
                  turnOrder[loopIndex ]  = turnOrder[innerIndex];
                  turnOrder[innerIndex]  = swapTemp;
               }
           }
        }
           background  = loadImage("/upFrame.png");
           dieFace4  = loadImage("/systemIcon.png");
           dieFace3  = loadImage("/musicIcon.png");
           diceIconImage  = loadImage("/diceIcon.png");
           cardIconImage  = loadImage("/cardIcon.png");
           armyImage  = loadImage("/diceEngine.png");

           diceImage  = loadImage("/Dice.png");
           // Two full-screen offscreen images; backImage receives the prerendered map, and image
           // is drawn through cachedGraphics.
           image  = Image.createImage(240, 320);
           backImage  = Image.createImage(240, 320);
           cachedGraphics  = image.getGraphics();
           backGraphics  = backImage.getGraphics();
           bannerImage  = loadImage("/card.png");
           // Runs only after backGraphics exists and the offsets are set, since it draws into that
           // buffer at the current scroll.
           drawMapTiles();
           arrowIcon  = loadImage("/losemoney.png");
           bottomImage  = loadImage("/thousand.png");
           digitFont  = loadImage("/figure.png");
           cursor  =  new Sprite(loadImage("/dongmian.png"), "dongmian.bin");
           cursor.setAnimation(0);
           lastChoice  = choice;
           // When hasSave is set, the current music is stopped and restarted using lastChoice.
           if(hasSave)
           {
               stopMusic();

               playMusic(true, lastChoice);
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
            drawW  = offsetX;
            drawH  = offsetY;
            // A tile is drawn only when its screen position is strictly inside x -40..240 and y
            // -20..340. The margins let tiles partly off the edge still show.
            clipLeft  = -40 - drawW;
            cityIndex  = 240 - drawW;
            clipTop  = -20 - drawH;
            clipBottom  = 340 - drawH;
            backGraphics.setClip(0, 0, 240, 320);
            for(loopIndex  = 0; loopIndex < mapHeight; loopIndex++){
               for(innerIndex  = 0; innerIndex < cols; innerIndex++)
               {
                      if(tileX[loopIndex ][innerIndex ] > clipLeft && tileX[loopIndex ][innerIndex ] < cityIndex && tileY[loopIndex ][innerIndex ] > clipTop && tileY[loopIndex ][innerIndex ] < clipBottom)
                      {
                         drawX  = tileX[loopIndex ][innerIndex ] + drawW;
                         drawY  = tileY[loopIndex ][innerIndex ] + drawH;

                          // Height 1 draws one tile on its base point. Height k from 2 to 5 draws
                          // k-1 copies starting 6 pixels up, and any other height draws nothing.
                          switch(mapOwners[loopIndex ][innerIndex]){
                              case 1:
                                  backGraphics.drawImage(tileImages[board2[loopIndex ][innerIndex]], drawX, drawY, Graphics.BOTTOM|Graphics.LEFT);
                                  break;
                              case 2:
                                  backGraphics.drawImage(tileImages[board2[loopIndex ][innerIndex]], drawX, drawY - 6, Graphics.BOTTOM|Graphics.LEFT);
                                  break;
                              case 3:
                                  backGraphics.drawImage(tileImages[board2[loopIndex ][innerIndex]], drawX, drawY - 6, Graphics.BOTTOM|Graphics.LEFT);
                                  backGraphics.drawImage(tileImages[board2[loopIndex ][innerIndex]], drawX, drawY - 12, Graphics.BOTTOM|Graphics.LEFT);
                                  break;
                              case 4:
                                  backGraphics.drawImage(tileImages[board2[loopIndex ][innerIndex]], drawX, drawY - 6, Graphics.BOTTOM|Graphics.LEFT);
                                  backGraphics.drawImage(tileImages[board2[loopIndex ][innerIndex]], drawX, drawY - 12, Graphics.BOTTOM|Graphics.LEFT);
                                  backGraphics.drawImage(tileImages[board2[loopIndex ][innerIndex]], drawX, drawY - 18, Graphics.BOTTOM|Graphics.LEFT);
                                  break;
                              case 5:
                                  backGraphics.drawImage(tileImages[board2[loopIndex ][innerIndex]], drawX, drawY - 6, Graphics.BOTTOM|Graphics.LEFT);
                                  backGraphics.drawImage(tileImages[board2[loopIndex ][innerIndex]], drawX, drawY - 12, Graphics.BOTTOM|Graphics.LEFT);
                                  backGraphics.drawImage(tileImages[board2[loopIndex ][innerIndex]], drawX, drawY - 18, Graphics.BOTTOM|Graphics.LEFT);
                                  backGraphics.drawImage(tileImages[board2[loopIndex ][innerIndex]], drawX, drawY - 24, Graphics.BOTTOM|Graphics.LEFT);
                                  break;
                          }
                  }

               }
         }
   }
   // ---------------------------------------------------------------------------
}
