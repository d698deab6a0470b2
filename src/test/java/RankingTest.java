import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

/**
 * 富翁排行 shows the four best wins (character, turns, wealth); select deletes the row under
 * the cursor; a won game adds its row, placed by its turn count (fewer turns rank higher).
 * The "rank" record holds 12 ints: characters of rows 0-3 (-1 empty), their turns, their wealth.
 */
public class RankingTest {

    @Test
    public void rankingShowsDeletesAndPlacesWinsByTurns() throws Exception {
        Phone.start();
        Phone.clearRecords();
        store(new int[] {1, 2, 0, 1, 10, 20, 30, 40, 9000, 8000, 7000, 6000});
        GameCanvas c = Phone.canvas();
        Phone.title(c);
        Phone.press(c, Phone.SELECT);                     // 开始游戏
        Phone.press(c, Phone.DOWN);                       // 富翁排行
        Phone.press(c, Phone.SELECT);
        Phone.frames(c, 5);
        assertEquals("the stripes are up", 0xffdc87, Phone.pixel(5, 12));
        assertArrayEquals("the table on screen is the stored one", stored(), (int[]) Phone.get(c, "rankTable"));

        Phone.press(c, Phone.DOWN);
        Phone.press(c, Phone.SELECT);                     // deletes row 1 (曹操, 20 turns)
        assertArrayEquals(new int[] {1, 0, 1, -1, 10, 30, 40, 0, 9000, 7000, 6000, 0}, stored());
        Phone.press(c, Phone.UP);
        Phone.press(c, Phone.UP);
        Phone.press(c, Phone.SELECT);                     // wraps to row 3: deleting the empty row changes nothing
        assertArrayEquals(new int[] {1, 0, 1, -1, 10, 30, 40, 0, 9000, 7000, 6000, 0}, stored());

        c.players = new Piece[] {new Piece(), new Piece(), new Piece()};
        c.players[2].cash = 5000;
        c.players[2].deposit = 1500;
        win(c, 2, 50);                                    // slower than all: takes the freed row
        assertArrayEquals(new int[] {1, 0, 1, 2, 10, 30, 40, 50, 9000, 7000, 6000, 6500}, stored());
        win(c, 2, 60);                                    // slower than four wins: not ranked
        assertArrayEquals(new int[] {1, 0, 1, 2, 10, 30, 40, 50, 9000, 7000, 6000, 6500}, stored());
        win(c, 2, 30);                                    // a tie goes above the older win
        assertArrayEquals(new int[] {1, 2, 0, 1, 10, 30, 30, 40, 9000, 6500, 7000, 6000}, stored());
        win(c, 2, 5);
        assertArrayEquals(new int[] {2, 1, 2, 0, 5, 10, 30, 30, 6500, 9000, 6500, 7000}, stored());
    }

    /** A won game of the given character after the given number of turns, as the game end records it. */
    private static void win(GameCanvas c, int character, int turns) throws Exception {
        c.localPlayer = (byte) character;
        Field f = GameCanvas.class.getDeclaredField("turnCount");
        f.setAccessible(true);
        f.setInt(c, turns);
        Method m = GameCanvas.class.getDeclaredMethod("addRankEntry");
        m.setAccessible(true);
        m.invoke(c);
    }

    private static void store(int[] table) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < 12; i++) {
            out.writeInt(table[i]);
        }
        RecordStore rs = RecordStore.openRecordStore("rank", true);
        rs.addRecord(bytes.toByteArray(), 0, 48);
        rs.closeRecordStore();
    }

    private static int[] stored() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("rank", false);
        assertEquals(1, rs.getNumRecords());
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        rs.closeRecordStore();
        int[] table = new int[12];
        for (int i = 0; i < 12; i++) {
            table[i] = in.readInt();
        }
        return table;
    }
}
