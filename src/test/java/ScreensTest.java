/*
 * Walks the menus of a paid game with keys: wrapping in the main, slot and in-game menus, help
 * pages, settings, name entry, locked levels, and a save read back after restart. Each test sets
 * the screen and index it starts from, as all share the one canvas.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;

/** The screens of the main menu and, behind the purchase, the way into a game and out of it. */
public class ScreensTest {
    private static ChineseChessCanvas screen;

    @BeforeClass
    public static void startPaid() throws Exception {
        // The role record is written before restart so the new canvas reads level 2 and Start
        // leads to mode selection.
        Emulator.start();
        Emulator.setPaid();
        screen = Emulator.restart();
    }

    private static void assertScreen(int expected) {
        assertEquals(expected, ChineseChessCanvas.screenState);
    }

    @Test
    public void mainMenuWrapsOverSixEntries() {
        Emulator.mainMenu(0);
        // LEFT from entry 0 wraps to 5, and RIGHT from 5 back to 0.
        Emulator.press(Emulator.LEFT);
        assertEquals(5, ChineseChessCanvas.menuIndex);
        Emulator.press(Emulator.RIGHT);
        assertEquals(0, ChineseChessCanvas.menuIndex);
        for (int i = 1; i <= 5; i++) {
            Emulator.press(Emulator.RIGHT);
            assertEquals(i, ChineseChessCanvas.menuIndex);
        }
        Emulator.press(Emulator.RIGHT);
        assertEquals(0, ChineseChessCanvas.menuIndex);
    }

    @Test
    public void helpPagesThenBack() {
        Emulator.mainMenu(1);
        Emulator.press(Emulator.FIRE);
        assertScreen(ChineseChessCanvas.MENU_HELP);
        // The help page is held in screenTimer: LEFT on page 0 stays, and three RIGHTs stop at
        // page 2.
        Emulator.press(Emulator.LEFT);
        assertEquals("no page before the first", 0, ChineseChessCanvas.screenTimer);
        Emulator.press(Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT);
        assertEquals("three pages", 2, ChineseChessCanvas.screenTimer);
        Emulator.press(Emulator.LEFT);
        assertEquals(1, ChineseChessCanvas.screenTimer);
        Emulator.press(Emulator.RIGHT_SOFT);
        assertScreen(ChineseChessCanvas.MENU_MAIN);
    }

    @Test
    public void aboutThenBack() {
        Emulator.mainMenu(2);
        Emulator.press(Emulator.FIRE);
        assertScreen(ChineseChessCanvas.MENU_ABOUT);
        Emulator.press(Emulator.RIGHT_SOFT);
        assertScreen(ChineseChessCanvas.MENU_MAIN);
    }

    @Test
    public void settingsTurnEachOptionOffAndOn() {
        Emulator.mainMenu(3);
        Emulator.press(Emulator.FIRE);
        assertScreen(ChineseChessCanvas.MENU_SETTING);
        // Here screenTimer is the option: 0 music, 1 sound effects, 2 vibration, as the asserted
        // flags show. RIGHT and LEFT move between them, wrapping both ways; DOWN then FIRE turns
        // the option off, UP then FIRE on.
        Emulator.press(Emulator.RIGHT, Emulator.DOWN, Emulator.FIRE);
        assertFalse(ChineseChessCanvas.sfxOn);
        Emulator.press(Emulator.RIGHT, Emulator.UP, Emulator.FIRE);
        assertTrue(ChineseChessCanvas.vibrateOn);
        Emulator.press(Emulator.RIGHT);
        assertEquals("the choice wraps to music", 0, ChineseChessCanvas.screenTimer);
        Emulator.press(Emulator.DOWN, Emulator.FIRE);
        assertFalse(ChineseChessCanvas.musicOn);
        Emulator.press(Emulator.LEFT, Emulator.DOWN, Emulator.FIRE, Emulator.LEFT, Emulator.UP, Emulator.FIRE);
        assertFalse(ChineseChessCanvas.vibrateOn);
        assertTrue(ChineseChessCanvas.sfxOn);
        Emulator.press(Emulator.RIGHT_SOFT);
        assertScreen(ChineseChessCanvas.MENU_MAIN);
    }

    /** Start, mode 0, a new slot, a name, and on through the transition and story into the game. */
    @Test
    public void newSlotNamedThenIntoTheGame() {
        Emulator.mainMenu(0);
        Emulator.press(Emulator.FIRE);
        Emulator.paint(1);
        Emulator.press(Emulator.RIGHT);
        assertEquals(1, ChineseChessCanvas.menuIndex);
        Emulator.press(Emulator.RIGHT, Emulator.LEFT);
        assertEquals("two modes", 0, ChineseChessCanvas.menuIndex);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.slotDetail(0);
        assertScreen(ChineseChessCanvas.SCREEN_SLOT_DETAIL);
        assertEquals(0, ChineseChessCanvas.gameMode);
        ChineseChessCanvas.currentSlot = 0;
        // LEFT from slot 0 wraps to 3; two RIGHTs go 3, 0, 1.
        Emulator.press(Emulator.LEFT);
        assertEquals("four slots", 3, ChineseChessCanvas.currentSlot);
        Emulator.press(Emulator.RIGHT, Emulator.RIGHT);
        assertEquals(1, ChineseChessCanvas.currentSlot);
        Emulator.press(Emulator.FIRE);
        assertScreen(ChineseChessCanvas.SCREEN_NAME_ENTRY);

        byte[] cells = ChineseChessCanvas.nameGlyphs[1];
        // RIGHT then FIRE fills the first cell, DOWN then FIRE the second and third; the last FIRE
        // finds all three filled. CLEAR empties the last filled cell.
        Emulator.press(Emulator.RIGHT, Emulator.FIRE, Emulator.DOWN, Emulator.FIRE, Emulator.FIRE, Emulator.FIRE);
        assertArrayEquals("three glyphs at most", new byte[] {2, 9, 9}, cells);
        Emulator.press(Emulator.CLEAR);
        assertArrayEquals(new byte[] {2, 9, 0}, cells);
        // LEFT_SOFT confirms the name; 35 frames of transition and 32 of story lead into a game at
        // its opening position.
        Emulator.press(Emulator.LEFT_SOFT);
        assertScreen(ChineseChessCanvas.TRANSITION_SCREEN);
        Emulator.paint(35);
        assertScreen(ChineseChessCanvas.SCREEN_STORY);
        Emulator.paint(32);
        assertScreen(ChineseChessCanvas.SCREEN_GAME);
        assertArrayEquals(new int[] {4, 9}, ChessGame.positions[0]);
        assertArrayEquals(new int[] {4, 0}, ChessGame.positions[16]);
    }

    @Test
    public void nameEntryCancels() {
        Emulator.slotDetail(0);
        ChineseChessCanvas.currentSlot = 2;
        Emulator.press(Emulator.FIRE);
        assertScreen(ChineseChessCanvas.SCREEN_NAME_ENTRY);
        Emulator.press(Emulator.FIRE);
        assertEquals(1, ChineseChessCanvas.nameGlyphs[2][0]);
        // RIGHT_SOFT cancels to the slot detail and clears all three cells.
        Emulator.press(Emulator.RIGHT_SOFT);
        assertScreen(ChineseChessCanvas.SCREEN_SLOT_DETAIL);
        assertArrayEquals(new byte[3], ChineseChessCanvas.nameGlyphs[2]);
    }

    @Test
    public void modeOneNameLeadsToLevelSelect() {
        Emulator.slotDetail(1);
        ChineseChessCanvas.currentSlot = 3;
        Emulator.press(Emulator.FIRE, Emulator.FIRE, Emulator.LEFT_SOFT);
        assertScreen(ChineseChessCanvas.SCREEN_LEVEL_SELECT);
        assertEquals(0, ChineseChessCanvas.unlockedLevel);

        // With only level 0 unlocked, FIRE on a higher level keeps the select screen. The asserted
        // levels fit DOWN and UP stepping one level and RIGHT and LEFT five: 0, 1, 6, 5, then 0,
        // which starts.
        Emulator.press(Emulator.DOWN, Emulator.FIRE);
        assertEquals("level 1 is locked", ChineseChessCanvas.SCREEN_LEVEL_SELECT, ChineseChessCanvas.screenState);
        Emulator.press(Emulator.RIGHT, Emulator.UP, Emulator.FIRE);
        assertEquals("the second page locked too", 5, ChineseChessCanvas.selectedLevel);
        assertScreen(ChineseChessCanvas.SCREEN_LEVEL_SELECT);
        Emulator.press(Emulator.LEFT, Emulator.FIRE);
        assertEquals(0, ChineseChessCanvas.selectedLevel);
        assertScreen(ChineseChessCanvas.TRANSITION_SCREEN);
    }

    @Test
    public void inGameMenuEntries() {
        Emulator.newGame();
        ChineseChessCanvas.menuIndex = 0;
        // LEFT_SOFT opens the in-game menu; LEFT from 0 wraps to 4, and entry 0 resumes the game.
        Emulator.press(Emulator.LEFT_SOFT);
        assertScreen(ChineseChessCanvas.MENU_GAME);
        Emulator.press(Emulator.LEFT);
        assertEquals("five entries", 4, ChineseChessCanvas.menuIndex);
        Emulator.press(Emulator.RIGHT, Emulator.FIRE);
        assertScreen(ChineseChessCanvas.SCREEN_GAME);
        // Entries 1 and 3 open help and settings, whose back key returns to the in-game menu;
        // entry 4 goes to the main menu.
        for (int entry = 1; entry <= 3; entry += 2) {
            ChineseChessCanvas.setScreen(ChineseChessCanvas.MENU_GAME);
            ChineseChessCanvas.menuIndex = entry;
            Emulator.press(Emulator.FIRE);
            assertScreen(entry == 1 ? ChineseChessCanvas.MENU_HELP : ChineseChessCanvas.MENU_SETTING);
            Emulator.press(Emulator.RIGHT_SOFT);
            assertScreen(ChineseChessCanvas.MENU_GAME);
        }
        ChineseChessCanvas.menuIndex = 4;
        Emulator.press(Emulator.FIRE);
        assertScreen(ChineseChessCanvas.MENU_MAIN);
    }

    @Test
    public void saveIsReadBackAfterRestart() throws Exception {
        Emulator.slotDetail(0);
        ChineseChessCanvas.currentSlot = 0;
        Emulator.press(Emulator.FIRE);
        Emulator.newGame();
        Emulator.press(Emulator.LEFT_SOFT);
        // Entry 2 of the in-game menu writes the record store named save.
        ChineseChessCanvas.menuIndex = 2;
        Emulator.press(Emulator.FIRE);
        byte[] save = Emulator.record("save");
        // One byte per piece, x in the high nibble and y in the low, starting at 56 for this slot:
        // piece 0 at 56 holds 0x49, piece 16 at 72 holds 0x40, and the two-digit year follows the
        // 32 pieces at 88.
        assertEquals("the red general at (4, 9), in the chosen slot's place", 0x49, save[56]);
        assertEquals("the black general at (4, 0)", 0x40, save[56 + 16]);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) % 100, save[88]);
        assertFalse("the confirmation sprite is queued", SpriteRenderer.entries.isEmpty());

        String name = screen.slotNames[0];
        // The new canvas must read slot flag, name, save bytes and paid level back from the record
        // stores.
        screen = Emulator.restart();
        assertTrue("the slot is kept saved", screen.slotHasSave[0]);
        assertEquals(name, screen.slotNames[0]);
        assertArrayEquals(save, screen.saveData);
        assertEquals(2, screen.roleLevel);
        Emulator.slotDetail(0);
        ChineseChessCanvas.currentSlot = 0;
        // FIRE on the saved slot goes straight to the transition, with no name entry.
        Emulator.press(Emulator.FIRE);
        assertScreen(ChineseChessCanvas.TRANSITION_SCREEN);
    }
}
