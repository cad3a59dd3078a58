/*
 * Tests the rules and game flow through the running canvas. Each test starts a new game with a
 * seeded random source, then presses keys or sets a position with board and moves red with move;
 * as move calls handleKey without painting, black replies only when a frame is painted.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ChessGameTest {
    @BeforeClass
    public static void startPaid() throws Exception {
        Emulator.start();
        Emulator.setPaid();
        Emulator.restart();
    }

    @Before
    public void newGame() {
        Emulator.newGame();
        SpriteRenderer.random = new Random(1);
    }

    /** Only the given pieces on the board: piece, x, y, ... */
    private static void board(int... pieces) {
        // Each board here includes both generals, 0 and 16, whose points the legality checks read.
        for (int[] position : ChessGame.positions) {
            position[0] = -1;
            position[1] = -1;
        }
        for (int i = 0; i < pieces.length; i += 3) {
            ChessGame.positions[pieces[i]][0] = pieces[i + 1];
            ChessGame.positions[pieces[i]][1] = pieces[i + 2];
        }
    }

    /** Red selects the piece and tries to move it with fire; true when it went. */
    private static boolean move(int piece, int x, int y) {
        // Success is read back from positions, and the input lock a red move sets is cleared for
        // the next call.
        ChessGame.cursorX = (byte) ChessGame.positions[piece][0];
        ChessGame.cursorY = (byte) ChessGame.positions[piece][1];
        Emulator.screen.game.handleKey(Emulator.FIRE);
        ChessGame.cursorX = (byte) x;
        ChessGame.cursorY = (byte) y;
        Emulator.screen.game.handleKey(Emulator.FIRE);
        boolean moved = ChessGame.positions[piece][0] == x && ChessGame.positions[piece][1] == y;
        ChineseChessCanvas.inputLocked = false;
        return moved;
    }

    @Test
    public void playedThroughTheKeysWithTheComputersReply() {
        // From (4, 9), three lefts and two ups reach (1, 7), red's cannon, piece 9.
        Emulator.press(Emulator.LEFT, Emulator.LEFT, Emulator.LEFT, Emulator.UP, Emulator.UP, Emulator.FIRE);
        assertEquals("the red cannon is selected", 9, ChessGame.selectedPiece);
        Emulator.press(Emulator.UP, Emulator.UP, Emulator.UP, Emulator.UP, Emulator.UP, Emulator.UP, Emulator.UP);
        Emulator.press(Emulator.UP);
        assertEquals("the cursor stops at the edge", 0, ChessGame.cursorY);
        // The cannon jumps black's cannon on (1, 2), its one screen, and takes horse 21 on (1, 0).
        Emulator.screen.keyPressed(Emulator.FIRE);
        assertArrayEquals("the cannon jumps and takes the horse", new int[] {1, 0}, ChessGame.positions[9]);
        assertEquals(-1, ChessGame.positions[21][0]);
        assertTrue("input waits for the computer", ChineseChessCanvas.inputLocked);
        Emulator.screen.keyReleased(Emulator.FIRE);
        // One frame runs update, and black's chariot 23 from (0, 0) takes the cannon.
        Emulator.paint(1);
        assertFalse(ChineseChessCanvas.inputLocked);
        assertArrayEquals("the black chariot takes the cannon back", new int[] {1, 0}, ChessGame.positions[23]);
        assertEquals(-1, ChessGame.positions[9][0]);
        assertEquals(32, ChessGame.selectedPiece);

        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals(4, ChessGame.cursorX);
        assertEquals(9, ChessGame.cursorY);
    }

    @Test
    public void generalAndAdvisorKeepToThePalace() {
        board(0, 4, 9, 1, 3, 9, 16, 3, 0);
        assertTrue(move(0, 4, 8));
        assertFalse("the general steps orthogonally only", move(0, 3, 7));
        assertTrue(move(0, 4, 7));
        assertFalse("the general leaves no palace", move(0, 4, 6));
        assertTrue(move(1, 4, 8));
        assertFalse("the advisor steps diagonally only", move(1, 3, 8));
        assertTrue(move(1, 5, 7));
        assertFalse("the advisor leaves no palace", move(1, 6, 6));
    }

    @Test
    public void elephantAndHorseAreBlocked() {
        // Soldier 11 on (5, 6) is the eye for the elephant's step from (4, 7) to (6, 5); soldier
        // 12 on (2, 6) is the leg for the horse's step from (2, 7) to (3, 5).
        board(0, 4, 9, 3, 2, 9, 5, 1, 9, 11, 5, 6, 12, 2, 6, 16, 3, 0);
        assertTrue(move(3, 4, 7));
        assertFalse("the elephant's eye is taken", move(3, 6, 5));
        assertTrue(move(3, 2, 5));
        assertFalse("the elephant stays this side of the river", move(3, 0, 3));
        assertTrue(move(5, 2, 7));
        assertFalse("the horse's leg is taken", move(5, 3, 5));
        assertFalse("no horse move is straight", move(5, 2, 5));
        assertTrue(move(5, 4, 6));
    }

    @Test
    public void chariotCannonAndSoldier() {
        // Own soldier 11 on (0, 3) blocks the chariot's file; black's cannon on (1, 2) screens
        // horse 21 on (1, 0), while soldier 27 on (5, 3) has nothing between it and the cannon on
        // (1, 3).
        board(0, 4, 9, 7, 0, 9, 9, 1, 7, 11, 0, 3, 12, 2, 6, 16, 3, 0, 21, 1, 0, 25, 1, 2, 27, 5, 3);
        assertTrue(move(7, 0, 5));
        assertFalse("the chariot goes over no piece", move(7, 0, 2));
        assertFalse("nor onto an own piece", move(7, 0, 3));
        assertFalse("nor diagonally", move(7, 1, 4));
        assertTrue(move(9, 1, 3));
        assertFalse("the cannon takes only over a screen", move(9, 5, 3));
        assertTrue("the cannon takes over one piece", move(9, 1, 0));
        assertEquals(-1, ChessGame.positions[21][0]);
        assertFalse("the soldier goes sideways only past the river", move(12, 3, 6));
        assertTrue(move(12, 2, 5));
        assertTrue(move(12, 2, 4));
        assertTrue(move(12, 3, 4));
        assertFalse("and never back", move(12, 3, 5));
    }

    @Test
    public void checkAndFacingGeneralsAreRefused() {
        board(0, 4, 9, 7, 4, 5, 16, 4, 0);
        assertFalse("the generals would face", move(7, 3, 5));
        assertTrue(move(7, 4, 3));
        board(0, 3, 9, 16, 4, 0);
        assertFalse("the general steps onto no open file facing the other", move(0, 4, 9));
        // The horse on (4, 7) is all that blocks chariot 23 on file 4, and chariot 24 covers file
        // 3, so only (5, 9) is free for the general.
        board(0, 4, 9, 5, 4, 7, 16, 3, 0, 23, 4, 2, 24, 3, 2);
        assertFalse("a pinned horse stays", move(5, 3, 5));
        assertFalse("the general steps into no check", move(0, 3, 9));
        assertTrue(move(0, 5, 9));
    }

    @Test
    public void computerTakesTheMostValuablePiece() {
        // Black's chariot on (0, 0) can take the soldier on (0, 3) or the horse on (5, 0); the
        // lock is set again as a real red move leaves it.
        board(0, 3, 9, 5, 5, 0, 11, 0, 3, 16, 4, 1, 23, 0, 0);
        assertTrue(move(0, 3, 8));
        ChineseChessCanvas.inputLocked = true;
        Emulator.paint(1);
        assertArrayEquals("the chariot takes the horse, not the soldier", new int[] {5, 0}, ChessGame.positions[23]);
        assertEquals(-1, ChessGame.positions[5][0]);
        assertFalse(ChineseChessCanvas.inputLocked);
    }

    @Test
    public void gameEndKeepsTheResultAndUnlocksTheNextLevel() {
        ChineseChessCanvas.gameMode = 1;
        ChineseChessCanvas.currentSlot = 2;
        ChineseChessCanvas.selectedLevel = 0;
        ChineseChessCanvas.unlockedLevel = 0;
        // Red's general has no move: (4, 9) faces the black general on an open file, (3, 8) is on
        // the chariot's rank, and the rest leave the palace.
        board(0, 3, 9, 16, 4, 0, 23, 0, 8);
        Emulator.paint(21);
        assertEquals("red cannot move: black won", ChineseChessCanvas.MENU_MAIN, ChineseChessCanvas.screenState);
        assertEquals(0, ChineseChessCanvas.slotScores[2]);
        assertEquals(0, ChineseChessCanvas.unlockedLevel);

        newGame();
        // Chariot 8 moves to (8, 0) and checks along rank 0; black's (4, 0) stays on that rank and
        // faces red, and (3, 1) lies on chariot 7's rank 1.
        board(0, 4, 9, 7, 0, 1, 8, 8, 5, 16, 3, 0);
        ChessGame.cursorX = 8;
        ChessGame.cursorY = 5;
        Emulator.press(Emulator.FIRE, Emulator.UP, Emulator.UP, Emulator.UP, Emulator.UP, Emulator.UP, Emulator.FIRE);
        // The last press paints two frames with black stuck, so 19 more make the 21 that end the
        // game.
        assertEquals("the mate stays on the board a moment", ChineseChessCanvas.SCREEN_GAME, ChineseChessCanvas.screenState);
        Emulator.paint(19);
        assertEquals("black is mated", ChineseChessCanvas.MENU_MAIN, ChineseChessCanvas.screenState);
        assertEquals(1, ChineseChessCanvas.slotScores[2]);
        assertEquals(1, ChineseChessCanvas.slotLevels[2]);
        assertEquals(1, ChineseChessCanvas.unlockedLevel);

        ChineseChessCanvas.slotScores[2] = 0;
        ChineseChessCanvas.unlockedLevel = 0;
        ChineseChessCanvas screen = Emulator.restart();
        assertEquals(1, ChineseChessCanvas.slotScores[2]);
        assertEquals(1, screen.saveData[0]);
        Emulator.slotDetail(1);
        ChineseChessCanvas.currentSlot = 2;
        Emulator.press(Emulator.FIRE);
        assertEquals("the won level is open again", 1, ChineseChessCanvas.unlockedLevel);
    }

    @Test
    public void musicOnAndOff() {
        ChessGame game = Emulator.screen.game;
        // Settings is main entry 3 and its first option is music: UP then FIRE turns it on, DOWN
        // then FIRE turns it off.
        Emulator.mainMenu(3);
        Emulator.press(Emulator.FIRE, Emulator.UP, Emulator.FIRE);
        Player music = game.music;
        assertNotNull(music);
        assertEquals(Player.STARTED, music.getState());
        Emulator.press(Emulator.DOWN, Emulator.FIRE);
        assertNull(game.music);
        assertEquals(Player.CLOSED, music.getState());

        Emulator.press(Emulator.UP, Emulator.FIRE);
        assertNotNull(game.music);
        newGame();
        assertNull("a game starts without the menu music", game.music);
    }

    @Test
    public void menuAnimationPlaysAgainOnlyOnceEnded() {
        // Eight frames leave one entry, field 2 at 9; three more still leave one, now at 2, so the
        // ended entry was replaced and not joined by another.
        SpriteRenderer.clearAll();
        Emulator.mainMenu(0);
        Emulator.paint(8);
        assertEquals("no entries pile up", 1, SpriteRenderer.entries.size());
        assertEquals(9, SpriteRenderer.getEntry(0)[2]);
        Emulator.paint(3);
        assertEquals(1, SpriteRenderer.entries.size());
        assertEquals("the row plays again", 2, SpriteRenderer.getEntry(0)[2]);
    }

    /** images/head.png among the test resources: a palette of 0xC4CAE6, which is recoloured, and 0x102030. */
    @Test
    public void sharedImageIsRecoloured() {
        SpriteRenderer.sharedImage = null;
        Image image = SpriteRenderer.loadSharedImage(29, true);
        assertNotNull("the rewritten palette still decodes", image);
        int[] pixels = new int[2];
        image.getRGB(pixels, 0, 2, 0, 0, 2, 1);
        // The palette colour that is recoloured comes out as the first pixel, while 0x102030 keeps
        // its value.
        assertArrayEquals(new int[] {0xFFFFBEB4, 0xFF102030}, pixels);
    }
}
