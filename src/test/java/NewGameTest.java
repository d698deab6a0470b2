/*
 * Takes a new phone with no save from the title through 开始游戏, 新游戏 and the character and map
 * choices to the board of map 1. It checks that the character choice wraps at both ends and that
 * 魏国 loads without payment. It then compares the loaded state with /map1.map: the size from its
 * first two bytes, and for each piece its start cell, a road tile, the cell's height, its screen
 * position, status, money and cards. The current player's money must be copied to the canvas HUD,
 * and the view is centred on piece 0.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import org.junit.Test;

/** 开始游戏 → page 2 → 新游戏 → character → map 魏国 → loading → the board of map 1. */
public class NewGameTest {

    /** Start cells (col, row) of the three pieces on map 1, as loadMap places them. */
    private static final int[][] MAP1_START = {{11, 15}, {8, 12}, {9, 4}};

    @Test
    public void newGameOnMap1() throws Exception {
        Phone.start();
        Phone.clearRecords();
        GameCanvas c = Phone.canvas();
        Phone.title(c);
        Phone.press(c, Phone.SELECT);                          // 开始游戏
        assertEquals((byte) 2, Phone.get(c, "menuScreen"));
        assertArrayEquals("no save: 新游戏, 富翁排行, 返回", new byte[] {3, 5, 6}, c.actionCodes);
        Phone.press(c, Phone.SELECT);                          // 新游戏
        assertEquals((byte) 3, Phone.get(c, "menuScreen"));
        Phone.press(c, Phone.RIGHT);
        Phone.press(c, Phone.RIGHT);
        // From 0, three rights go 1, 2 and then wrap to 0.
        Phone.press(c, Phone.RIGHT);                           // wraps 2 → 0
        assertEquals(0, c.localPlayer);
        Phone.press(c, Phone.LEFT);                            // wraps 0 → 2
        // From 0, one left wraps to 2 and this second left gives 1.
        Phone.press(c, Phone.LEFT);
        assertEquals("刘备", 1, c.localPlayer);
        Phone.press(c, Phone.SELECT);
        assertEquals((byte) 4, Phone.get(c, "menuScreen"));
        assertEquals("the map choice starts on 魏国", 1, GameCanvas.choice);
        Phone.press(c, Phone.SELECT);                          // 魏国 is free
        assertEquals("loading", 1, GameCanvas.phase);
        Phone.frames(c, 2);
        assertEquals("the board", 3, GameCanvas.phase);

        InputStream map = GameCanvas.class.getResourceAsStream("/map1.map");
        // The map file begins with the column count and then the height, one unsigned byte each.
        assertEquals(map.read(), c.cols);
        assertEquals(map.read(), c.mapHeight);
        map.close();
        byte[][] tileTypes = (byte[][]) Phone.get(c, "tileTypes");
        byte[][] heights = (byte[][]) Phone.get(c, "tileHeights");
        int[][] tileX = (int[][]) Phone.get(c, "tileX");
        int[][] tileY = (int[][]) Phone.get(c, "tileY");
        assertEquals(c.mapHeight, tileTypes.length);
        assertEquals(1, c.localPlayer);
        for (int i = 0; i < 3; i++) {
            Piece p = c.players[i];
            int col = MAP1_START[i][0], row = MAP1_START[i][1];
            assertEquals(col, p.col);
            assertEquals(row, p.row);
            int tile = tileTypes[row][col];
            // These tile type ranges are the ones the test counts as road.
            assertTrue("piece " + i + " starts on the road, tile " + tile,
                    tile >= 4 && tile <= 6 || tile >= 10 && tile <= 12 || tile >= 14);
            // The sprite is drawn at posY - 6 * height, so height must be the cell's height.
            assertEquals("piece " + i + " stands at its cell's height", heights[row][col], p.height);
            // Each piece is drawn 10 px right and 4 px down from its cell's origin after the
            // offsets are added; for example, an origin at screen x 120 gives posX 130.
            assertEquals(GameCanvas.offsetX + tileX[row][col] + 10, p.posX);
            assertEquals(GameCanvas.offsetY + tileY[row][col] + 4, p.posY);
            assertEquals(0, p.status);
            assertEquals(6000, p.cash);
            assertEquals(6000, p.deposit);
            for (int k = 0; k < 5; k++) {
                assertTrue("card code " + p.cards[k], p.cards[k] >= 1 && p.cards[k] <= 12);
            }
        }
        // The canvas HUD copies the money of the player whose turn it is.
        assertEquals(c.players[c.currentPlayer].cash, c.cash);
        assertEquals(c.players[c.currentPlayer].deposit, c.deposit);
        // The view is centred on piece 0's cell.
        assertEquals(120, GameCanvas.offsetX + tileX[15][11]);
        assertEquals(240, GameCanvas.offsetY + tileY[15][11]);
    }
}
