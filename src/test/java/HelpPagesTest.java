/*
 * Walks the title menu into 游戏帮助 and turns the help pages with several confirm keys, collecting
 * each shown page through page(), then closes them with right soft and checks that the title and
 * its menu work again. page() reads the private pageLines and getCurrentPage by reflection, so
 * each captured page is also checked for line width and lost text. The second test calls the
 * static wrapText directly with widths measured in the same small font the pages use.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** 游戏帮助 opens the wrapped text pages, confirm turns them round, right soft closes them. */
public class HelpPagesTest {

    private static final int STRIPE = 0xffdc87;

    @Test
    public void helpPagesTurnRoundAndClose() throws Exception {
        GameCanvas c = Phone.canvas();
        Phone.title(c);
        Phone.press(c, Phone.DOWN);                       // 游戏帮助
        Phone.press(c, Phone.SELECT);
        Phone.frames(c, 5);                               // the stripes grow to full height
        assertEquals(STRIPE, Phone.pixel(5, 12));
        String[] pages = new String[8];
        pages[0] = page(c);
        assertTrue(pages[0].startsWith("游戏简介"));
        // Select, left soft and '5' all count as a turn, so seven turns from the first page should
        // come back round to it in pages[7].
        int[] confirm = {Phone.SELECT, Phone.LEFT_SOFT, Phone.FIVE, Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT};
        for (int i = 0; i < 7; i++) {
            Phone.press(c, confirm[i]);
            Phone.frames(c, 5);
            pages[i + 1] = page(c);
        }
        // Each of pages 1 to 6 is compared with every page before it; pages[7] is left out because
        // it should equal page 0.
        for (int i = 1; i < 7; i++) {
            for (int j = 0; j < i; j++) {
                assertFalse("page " + i + " is new", pages[i].equals(pages[j]));
            }
        }
        assertTrue(pages[1].startsWith("操作说明"));
        assertEquals("seven pages, then the first again", pages[0], pages[7]);

        Phone.press(c, Phone.RIGHT_SOFT);
        Phone.frame(c);
        assertEquals(2, GameCanvas.phase);
        // The stripe colour at (5, 12) is gone once the title is painted again.
        assertFalse("the title shows again", Phone.pixel(5, 12) == STRIPE);
        Phone.press(c, Phone.DOWN);
        Phone.press(c, Phone.DOWN);
        // Two downs from the restored cursor should reach the entry whose action code is 2, which
        // only happens if key handling went back to the title menu.
        assertEquals("the menu cursor moves again", 2, c.actionCodes[GameCanvas.cursorPos]);
    }

    @Test
    public void wrappingKeepsTheLastCharacter() throws Exception {
        Phone.canvas();
        Method wrap = GameCanvas.class.getDeclaredMethod("wrapText", String.class, int.class, Font.class);
        wrap.setAccessible(true);
        Font font = GameCanvas.smallFont;
        // A width equal to the whole string keeps it on one line, while the width of "游戏简" leaves
        // no room for the last character, which must move to a second line rather than be dropped.
        assertEquals("[游戏简介]", wrap.invoke(null, "游戏简介", font.stringWidth("游戏简介"), font).toString());
        assertEquals("the last character overflows", "[游戏简, 介]",
                wrap.invoke(null, "游戏简介", font.stringWidth("游戏简"), font).toString());
    }

    /** The shown page's lines, joined; each must fit 236 px, and together they hold the whole page text. */
    private static String page(GameCanvas c) throws Exception {
        Field f = GameCanvas.class.getDeclaredField("pageLines");
        f.setAccessible(true);
        Vector lines = (Vector) f.get(c);
        Method m = GameCanvas.class.getDeclaredMethod("getCurrentPage");
        m.setAccessible(true);
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            // 236 px is the widest any wrapped line may be.
            assertTrue(line, GameCanvas.smallFont.stringWidth(line) <= 236);
            all.append(line);
        }
        // Newlines are dropped from the page text before comparing, so wrapping may break at them
        // but must neither lose nor add any character.
        assertEquals(((String) m.invoke(c)).replace("\n", ""), all.toString());
        return all.toString();
    }
}
