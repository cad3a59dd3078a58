/*
 * Checks the purchase gate. Name order runs the unpaid test first, while the role record store is
 * still empty; the paid test then writes level 2 and restarts, and Start leads to mode selection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Unpaid first, as a new user starts; then paid by the test alone. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void leftSoftSendsNothingAndTheGameStaysLocked() throws Exception {
        ChineseChessCanvas screen = Emulator.screen;
        // Level 0 makes the main menu's Start open the purchase screen.
        screen.roleLevel = 0;
        Emulator.mainMenu(0);
        Emulator.press(Emulator.FIRE);
        assertEquals(ChineseChessCanvas.SCREEN_PURCHASE, ChineseChessCanvas.screenState);
        Emulator.paint(25);

        // Two downs and an up leave the text scrolled by one line.
        Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.UP);
        assertEquals(ChineseChessCanvas.textFont.getHeight(), screen.scrollOffset);

        // The left soft key sends nothing, keeps the purchase screen and writes no role record.
        Emulator.press(Emulator.LEFT_SOFT);
        assertFalse(screen.smsSent);
        assertEquals(0, screen.roleLevel);
        assertEquals(ChineseChessCanvas.SCREEN_PURCHASE, ChineseChessCanvas.screenState);
        RecordStore role = RecordStore.openRecordStore("", true);
        assertEquals("no paid state is saved", 0, role.getNumRecords());
        role.closeRecordStore();
    }

    @Test
    public void paidStartOpensTheGameAndIsReadBackAfterRestart() throws Exception {
        Emulator.setPaid();
        ChineseChessCanvas screen = Emulator.restart();
        assertEquals(2, screen.roleLevel);
        Emulator.mainMenu(0);
        Emulator.press(Emulator.FIRE);
        Emulator.paint(1);
        assertEquals(ChineseChessCanvas.SCREEN_MODE_SELECT, ChineseChessCanvas.screenState);
    }
}
