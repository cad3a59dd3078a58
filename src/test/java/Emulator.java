import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Starts GameMIDlet as MicroEmulator's Headless launcher does, inside the test JVM, and then paints
 * its screen one frame at a time in place of the 100 ms repaint timer. Each test class runs in a
 * JVM of its own, so each starts with empty record stores.
 */
public class Emulator {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4,
            CLEAR = -8;

    static ChineseChessCanvas screen;

    private static Graphics graphics;

    static ChineseChessCanvas start(String... options) throws Exception {
        if (screen == null) {
            List<String> args = new ArrayList<>(Arrays.asList("--rms", "memory", "--appclassloader", "system"));
            args.addAll(Arrays.asList(options));
            args.add("GameMIDlet");
            Headless.main(args.toArray(new String[0]));
            while (GameMIDlet.instance == null || !GameMIDlet.instance.screen.isShown()) {
                Thread.sleep(10);
            }
            GameMIDlet.timer.cancel();
            Thread.sleep(300);
            screen = GameMIDlet.instance.screen;
            graphics = Image.createImage(176, 220).getGraphics();
        }
        return screen;
    }

    static void paint(int frames) {
        for (int i = 0; i < frames; i++) {
            screen.paint(graphics);
        }
    }

    /** Each key held for one frame, as a user taps it, and one frame after its release. */
    static void press(int... keys) {
        for (int key : keys) {
            screen.keyPressed(key);
            paint(1);
            screen.keyReleased(key);
            paint(1);
        }
    }

    /** The main menu, as the splash leaves it, with its entry at index. */
    static void mainMenu(int index) {
        ChineseChessCanvas.setScreen(ChineseChessCanvas.MENU_MAIN);
        ChineseChessCanvas.menuIndex = index;
        paint(1);
    }

    /** From the main menu's start to the slot detail of a mode. */
    static void slotDetail(int mode) {
        mainMenu(0);
        press(FIRE);
        paint(1);
        for (int i = 0; i < mode; i++) {
            press(RIGHT);
        }
        press(FIRE);
    }

    /** A game just begun through the transition and story, red to move. */
    static void newGame() {
        ChineseChessCanvas.setScreen(ChineseChessCanvas.TRANSITION_SCREEN);
        paint(35 + 32);
        assertEquals(ChineseChessCanvas.SCREEN_GAME, ChineseChessCanvas.screenState);
    }

    /** Restarts the canvas: a new one reads the record stores as the program does at start. */
    static ChineseChessCanvas restart() {
        screen = new ChineseChessCanvas();
        return screen;
    }

    /** The purchase, as a test alone may set it: roleLevel 2 in the record store loadRoleRecord reads. */
    static void setPaid() throws Exception {
        RecordStore store = RecordStore.openRecordStore("", true);
        byte[] paid = {0, 0, 0, 2};
        if (store.getNumRecords() > 0) {
            store.setRecord(1, paid, 0, 4);
        } else {
            store.addRecord(paid, 0, 4);
        }
        store.closeRecordStore();
    }

    static byte[] record(String name) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, false);
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        return data;
    }
}
