/*
 * Checks the startup flow: the emulator starts on the splash screen, ignores a key until paint(60)
 * has run, then a key opens the main menu at entry zero with role level zero.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashThenAKeyOpensTheMainMenu() throws Exception {
        // screenState and menuIndex are static, so they are read from the class, while roleLevel
        // is read from the returned instance.
        ChineseChessCanvas screen = Emulator.start();
        assertEquals(ChineseChessCanvas.SCREEN_SPLASH, ChineseChessCanvas.screenState);
        Emulator.press(Emulator.FIRE);
        assertEquals("a key during the logo is ignored", ChineseChessCanvas.SCREEN_SPLASH, ChineseChessCanvas.screenState);
        Emulator.paint(60);
        Emulator.press(Emulator.FIRE);
        assertEquals(ChineseChessCanvas.MENU_MAIN, ChineseChessCanvas.screenState);
        assertEquals(0, ChineseChessCanvas.menuIndex);
        assertEquals(0, screen.roleLevel);
    }
}
