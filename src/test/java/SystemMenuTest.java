/*
 * Plays one fresh game on cleared records and uses openSystemMenu to reach the system menu from
 * the HUD each time. Resuming returns to turnPhase 3 with 投骰 highlighted. Help opens pages that
 * take SELECT to turn the page and ignore DOWN, and right soft closes the page while the menu
 * stays. Exiting lands on the title, phase 2 with menuScreen 1. The saved record is then checked:
 * its first two bytes hold cols and mapHeight, and its last 87 bytes hold one 29-byte block per
 * player.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;


import org.junit.Test;

/** 系统 → 继续游戏 resumes, 帮助说明 shows the help pages, 退出游戏 saves and returns to the title. */
public class SystemMenuTest {

    /** On the HUD with 投骰 highlighted: left to 系统, confirm, and wait for the menu. */
    private static void openSystemMenu(GameCanvas c) {
        // From 投骰 (hudChoice 1), one LEFT lands on 系统, which is choice 3.
        Phone.press(c, Phone.LEFT);
        assertEquals(3, GameCanvas.hudChoice);
        Phone.press(c, Phone.SELECT);
        // At most 50 frames, so a menu that never opens fails the assertion below instead of
        // looping.
        for (int i = 0; i < 50 && GameCanvas.turnPhase != 10; i++) {
            Phone.frame(c);
        }
        assertEquals(10, GameCanvas.turnPhase);
        assertEquals(0, GameCanvas.menuCursor);
    }

    @Test
    public void resumeHelpAndSaveExit() throws Exception {
        Phone.start();
        // Records are cleared so the saved game read at the end can only come from this test's
        // exit.
        Phone.clearRecords();
        GameCanvas c = Phone.canvas();
        Phone.title(c);
        Phone.newGame(c, 0, 1);
        openSystemMenu(c);
        Phone.press(c, Phone.SELECT);                          // 继续游戏
        assertEquals(3, GameCanvas.turnPhase);
        assertEquals("back on 投骰", 1, GameCanvas.hudChoice);

        openSystemMenu(c);
        Phone.press(c, Phone.DOWN);                            // 帮助说明
        Phone.press(c, Phone.SELECT);
        assertTrue((Boolean) Phone.get(c, "pageOpen"));
        assertEquals("游戏简介", ((Vector) Phone.get(c, "pageLines")).elementAt(0));
        Phone.press(c, Phone.DOWN);                            // no cursor move under a page
        // Still 1: while a page is open, DOWN does not move the menu cursor.
        assertEquals(1, GameCanvas.menuCursor);
        Phone.press(c, Phone.SELECT);
        assertEquals("the next page", "操作说明", ((Vector) Phone.get(c, "pageLines")).elementAt(0));
        Phone.press(c, Phone.RIGHT_SOFT);                      // closes the page, menu stays
        assertFalse((Boolean) Phone.get(c, "pageOpen"));
        assertEquals(10, GameCanvas.turnPhase);

        // Taken before exiting so the save can be compared with the players as they stood when the
        // game ended.
        Piece[] players = c.players;
        Phone.press(c, Phone.DOWN);                            // 退出游戏
        Phone.press(c, Phone.SELECT);
        assertEquals("the title", 2, GameCanvas.phase);
        assertEquals((byte) 1, Phone.get(c, "menuScreen"));
        assertArrayEquals(new byte[] {0, 1, 2}, c.actionCodes);

        byte[] save = Phone.savedGame();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(save));
        assertEquals(c.cols, in.readByte());
        assertEquals(c.mapHeight, in.readByte());
        // The three players are the record's last 3 x 29 bytes.
        in = new DataInputStream(new ByteArrayInputStream(save, save.length - 87, 87));
        // Each block is read as status, one skipped byte, col, row, 9 skipped bytes, cash and
        // deposit as ints, 3 skipped bytes and five card bytes: 1+1+1+1+9+4+4+3+5 = 29.
        for (int i = 0; i < 3; i++) {
            assertEquals(players[i].status, in.readByte());
            in.readByte();
            assertEquals(players[i].col, in.readByte());
            assertEquals(players[i].row, in.readByte());
            in.skipBytes(9);
            assertEquals(players[i].cash, in.readInt());
            assertEquals(players[i].deposit, in.readInt());
            in.skipBytes(3);
            for (int k = 0; k < 5; k++) {
                assertEquals(players[i].cards[k], in.readByte());
            }
        }
    }
}
