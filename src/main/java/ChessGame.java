/*
 * Runs a game of Chinese chess between the player's keys and a computer reply. handleKey moves the
 * cursor and, on fire, selects a red piece or plays a legal red move; update, run each frame, ends
 * the game when the side to move has no move and otherwise plays black; render queues the sprites.
 * The static positions table holds the board, grid is rebuilt from it by fillGrid, and legality is
 * tested by a trial move on both tables that is then undone. A red move locks input until update
 * replies.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game of Chinese chess against the computer: red (pieces 0-15) is the player and moves up
 * the screen, black (16-31) is the computer. Files x run 0-8, ranks y 0-9 from the top.
 */
public class ChessGame {
	// 棋子位置：0-15 红方（玩家），16-31 黑方（电脑）；被吃的棋子为 -1
	public static int[][] positions = new int[32][2];

	// 选中的棋子，32 表示未选中
	public static int selectedPiece = 32;

	public static byte cursorX, cursorY;

	public Player music;

	private static final int GENERAL = 0, ADVISOR = 1, ELEPHANT = 2, HORSE = 3,
			CHARIOT = 4, CANNON = 5;

	// 每方 16 个棋子的兵种：帅、仕仕、相相、马马、车车、炮炮、兵×5
	private static final byte[] KINDS = { 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6,
			6, 6, 6, 6 };

	// 兵种的价值，电脑吃子时取价值最高者
	private static final int[] VALUES = { 100, 2, 2, 4, 9, 5, 1 };

	// 红方开局位置；黑方取 9 - y
	private static final byte[] OPENING_X = { 4, 3, 5, 2, 6, 1, 7, 0, 8, 1, 7,
			0, 2, 4, 6, 8 };
	private static final byte[] OPENING_Y = { 9, 9, 9, 9, 9, 9, 9, 9, 9, 7, 7,
			6, 6, 6, 6, 6 };

	// 棋盘点位的屏幕坐标
	private static final int LEFT = 12, TOP = 25, STEP = 19, PIECE = 17,
			MARK = 21;

	/**
	 * grid[x][y] is the piece on that point or -1; it is derived from positions, so it must be
	 * rebuilt after positions is written directly.
	 */
	private int[][] grid = new int[9][10];

	private int[] moves = new int[16 * 90];

	/**
	 * Set by a red move and cleared when update plays black; when a side is stuck it also tells
	 * update who won.
	 */
	private boolean blackToMove;

	// 终局后停留的帧数：最后的局面显示片刻，松开的按键也不会落到主菜单上
	private int endFrames;

	private int animationId;

	/**
	 * Black mirrors red by rank: piece 21 uses entry 5 at (1, 9) and starts on (1, 0).
	 */
	public void reset() {
		for (int i = 0; i < 32; i++) {
			positions[i][0] = OPENING_X[i % 16];
			positions[i][1] = i < 16 ? OPENING_Y[i] : 9 - OPENING_Y[i - 16];
		}
		blackToMove = false;
		endFrames = 0;
		ChineseChessCanvas.inputLocked = false;
		selectedPiece = 32;
		cursorX = (byte) positions[0][0];
		cursorY = (byte) positions[0][1];
	}

	/**
	 * Fire selects any red piece under the cursor, even over an existing selection; otherwise a
	 * selected piece moves there if legal. An illegal target changes nothing and keeps the
	 * selection.
	 */
	public void handleKey(int keyCode) {
		switch (keyCode) {
		case ChineseChessCanvas.UP_KEY:
		case Canvas.KEY_NUM2:
			if (cursorY > 0) {
				cursorY--;
			}
			break;
		case ChineseChessCanvas.DOWN_KEY:
		case Canvas.KEY_NUM8:
			if (cursorY < 9) {
				cursorY++;
			}
			break;
		case ChineseChessCanvas.LEFT_KEY:
		case Canvas.KEY_NUM4:
			if (cursorX > 0) {
				cursorX--;
			}
			break;
		case ChineseChessCanvas.RIGHT_KEY:
		case Canvas.KEY_NUM6:
			if (cursorX < 8) {
				cursorX++;
			}
			break;
		case ChineseChessCanvas.FIRE_KEY:
		case Canvas.KEY_NUM5:
			fillGrid();
			int target = grid[cursorX][cursorY];
			if (target >= 0 && target < 16) {
				selectedPiece = target;
			} else if (selectedPiece < 32 && isLegal(selectedPiece, cursorX, cursorY)) {
				place(selectedPiece, cursorX, cursorY);
				selectedPiece = 32;
				blackToMove = true;
				ChineseChessCanvas.inputLocked = true;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * When the side to move has no legal move, input is locked and the game ends on the 21st such
	 * frame; the player wins when black is the side stuck.
	 */
	public void update() {
		fillGrid();
		// 红方只需知道是否还有着法；黑方要全部着法以便选择
		int count = blackToMove ? listMoves(16, moves.length) : listMoves(0, 1);
		if (count == 0) {
			ChineseChessCanvas.inputLocked = true;
			if (++endFrames > 20) {
				finish(blackToMove);
			}
			return;
		}
		if (blackToMove) {
			// A random legal move is replaced by any capture worth more; bestValue starts at 0 and
			// each value is at least 1, so any capture wins, and among equal values the first
			// listed stays. A chariot that can take a soldier (1) or a horse (4) takes the horse.
			int move = moves[SpriteRenderer.random.nextInt(count)];
			int bestValue = 0;
			for (int i = 0; i < count; i++) {
				// Moves are p * 90 + x * 10 + y: 1562 is piece 17 to (156 % 9, 1562 % 10) = (3,
				// 2).
				int taken = grid[moves[i] / 10 % 9][moves[i] % 10];
				if (taken >= 0 && VALUES[KINDS[taken % 16]] > bestValue) {
					bestValue = VALUES[KINDS[taken % 16]];
					move = moves[i];
				}
			}
			place(move / 90, move / 10 % 9, move % 10);
			blackToMove = false;
			ChineseChessCanvas.inputLocked = false;
		}
	}

	/**
	 * A point maps to (LEFT + x * STEP, TOP + y * STEP), so (4, 9) is centred at (88, 196). Images
	 * 19-20 hold red pieces and 21-22 black: kind / 4 picks the image, kind % 4 the 17-pixel
	 * column.
	 */
	public void render() {
		SpriteRenderer.addImage(18, 0, 0, 20, (byte) 0, 0);
		for (int i = 0; i < 32; i++) {
			if (positions[i][0] >= 0) {
				int kind = KINDS[i % 16];
				SpriteRenderer.addImageRegion(19 + (i < 16 ? 0 : 2) + kind / 4,
						LEFT + positions[i][0] * STEP, TOP + positions[i][1]
								* STEP, kind % 4 * PIECE, 0, PIECE, PIECE,
						Graphics.HCENTER | Graphics.VCENTER, (byte) 0, 2);
			}
		}
		if (selectedPiece < 32) {
			SpriteRenderer.addImageRegion(23, LEFT + positions[selectedPiece][0]
					* STEP, TOP + positions[selectedPiece][1] * STEP, 0, 0, MARK,
					MARK, Graphics.HCENTER | Graphics.VCENTER, (byte) 0, 1);
		}
		SpriteRenderer.addImageRegion(23, LEFT + cursorX * STEP, TOP + cursorY
				* STEP, 0, 0, MARK, MARK, Graphics.HCENTER | Graphics.VCENTER, (byte) 0, 1);
	}

	public void animate(int animation) {
		// 上一遍播放结束后才重新开始
		if (SpriteRenderer.indexOfId(animationId) < 0) {
			animationId = SpriteRenderer.addEntry(88, 110, 0, animation, -1, 0,
					0, 1);
		}
	}

	/**
	 * Only one player exists at a time; a loop count of -1 repeats the track until it is stopped,
	 * and any failure is only printed.
	 */
	public void playMusic(int track) {
		stopMusic();
		if (!ChineseChessCanvas.musicOn) {
			return;
		}
		try {
			music = Manager.createPlayer(getClass().getResourceAsStream(
					"/music" + track + ".mid"), "audio/midi");
			music.setLoopCount(-1);
			music.start();
		} catch (Exception e) {
			System.out.println("Can't play music");
		}
	}

	public void stopMusic() {
		if (music != null) {
			try {
				music.stop();
			} catch (Exception e) {
			}
			music.close();
			music = null;
		}
	}

	/**
	 * A win adds to the current slot's score and stores the unlocked level in it; in mode 1 it
	 * first unlocks the next level and writes it to save byte 0, but only after winning the
	 * highest unlocked level while that is below 9.
	 */
	private void finish(boolean playerWon) {
		ChineseChessCanvas canvas = ChineseChessCanvas.instance;
		if (playerWon) {
			if (ChineseChessCanvas.gameMode == 1
					&& ChineseChessCanvas.selectedLevel == ChineseChessCanvas.unlockedLevel
					&& ChineseChessCanvas.unlockedLevel < 9) {
				ChineseChessCanvas.unlockedLevel++;
				canvas.saveData[0] = (byte) ChineseChessCanvas.unlockedLevel;
				canvas.writeSaveData();
			}
			ChineseChessCanvas.slotScores[ChineseChessCanvas.currentSlot]++;
			ChineseChessCanvas.slotLevels[ChineseChessCanvas.currentSlot] = ChineseChessCanvas.unlockedLevel;
			canvas.saveCurrentSlot();
		}
		ChineseChessCanvas.inputLocked = false;
		ChineseChessCanvas.menuIndex = 0;
		ChineseChessCanvas.setScreen(ChineseChessCanvas.MENU_MAIN);
		SpriteRenderer.clearAll();
	}

	private void fillGrid() {
		for (int x = 0; x < 9; x++) {
			for (int y = 0; y < 10; y++) {
				grid[x][y] = -1;
			}
		}
		for (int i = 0; i < 32; i++) {
			if (positions[i][0] >= 0) {
				grid[positions[i][0]][positions[i][1]] = i;
			}
		}
	}

	// 列出一方的合法着法，至多 most 着，每着编码为 piece * 90 + x * 10 + y
	private int listMoves(int first, int most) {
		int count = 0;
		for (int p = first; p < first + 16; p++) {
			if (positions[p][0] < 0) {
				continue;
			}
			for (int x = 0; x < 9; x++) {
				for (int y = 0; y < 10; y++) {
					if (isLegal(p, x, y)) {
						moves[count++] = p * 90 + x * 10 + y;
						if (count == most) {
							return count;
						}
					}
				}
			}
		}
		return count;
	}

	/**
	 * After the target and reach checks, the move is tried on grid and positions, the side's
	 * general (0 or 16, from p / 16 * 16) is tested, and mover, point and any captured piece are
	 * put back, so both tables are unchanged on return.
	 */
	private boolean isLegal(int p, int x, int y) {
		int taken = grid[x][y];
		if (taken >= 0 && taken / 16 == p / 16 || !canReach(p, x, y)) {
			return false;
		}
		int fromX = positions[p][0], fromY = positions[p][1];
		place(p, x, y);
		boolean safe = isSafe(p / 16 * 16);
		grid[fromX][fromY] = p;
		positions[p][0] = fromX;
		positions[p][1] = fromY;
		grid[x][y] = taken;
		if (taken >= 0) {
			positions[taken][0] = x;
			positions[taken][1] = y;
		}
		return safe;
	}

	// 己方的帅（将）既不被攻击，也不与对方照面
	private boolean isSafe(int general) {
		int x = positions[general][0], y = positions[general][1];
		// 16 - general is the other general. A captured general has x -1, which never matches, so
		// facing needs both on the board.
		int enemy = 16 - general;
		if (positions[enemy][0] == x && countBetween(x, y, x, positions[enemy][1]) == 0) {
			return false;
		}
		for (int e = enemy; e < enemy + 16; e++) {
			if (positions[e][0] >= 0 && canReach(e, x, y)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * p must be on the board, since its old point indexes grid; a captured piece gets position -1.
	 */
	private void place(int p, int x, int y) {
		int taken = grid[x][y];
		if (taken >= 0) {
			positions[taken][0] = -1;
			positions[taken][1] = -1;
		}
		grid[positions[p][0]][positions[p][1]] = -1;
		positions[p][0] = x;
		positions[p][1] = y;
		grid[x][y] = p;
	}

	/**
	 * Only geometry and blocking are checked; an own piece on the target is left to isLegal, so
	 * isSafe also uses this to find attacks.
	 */
	private boolean canReach(int p, int x, int y) {
		int fromX = positions[p][0], fromY = positions[p][1];
		int dx = x - fromX, dy = y - fromY;
		int ax = Math.abs(dx), ay = Math.abs(dy);
		boolean red = p < 16;
		switch (KINDS[p % 16]) {
		case GENERAL:
			return ax + ay == 1 && inPalace(red, x, y);
		case ADVISOR:
			return ax == 1 && ay == 1 && inPalace(red, x, y);
		case ELEPHANT:
			return ax == 2 && ay == 2 && grid[fromX + dx / 2][fromY + dy / 2] < 0
					&& (red ? y >= 5 : y <= 4);
		case HORSE:
			// Only (1, 2) and (2, 1) steps give ax * ay == 2; the leg is one point along the long
			// direction.
			return ax * ay == 2
					&& (ax == 2 ? grid[fromX + dx / 2][fromY] : grid[fromX][fromY + dy / 2]) < 0;
		case CHARIOT:
			return (dx == 0) != (dy == 0) && countBetween(fromX, fromY, x, y) == 0;
		case CANNON:
			// A cannon moves over an empty line but captures over exactly one piece.
			return (dx == 0) != (dy == 0)
					&& countBetween(fromX, fromY, x, y) == (grid[x][y] < 0 ? 0 : 1);
		default:
			// 兵：向前一步，过河后也可横走一步
			boolean crossed = red ? fromY <= 4 : fromY >= 5;
			return dx == 0 && dy == (red ? -1 : 1) || crossed && ay == 0 && ax == 1;
		}
	}

	private static boolean inPalace(boolean red, int x, int y) {
		return x >= 3 && x <= 5 && (red ? y >= 7 : y <= 2);
	}

	// 同一直线上两点之间的棋子数
	private int countBetween(int fromX, int fromY, int x, int y) {
		// The points must share a rank or file; only points strictly between are counted, so equal
		// points give 0.
		int stepX = x > fromX ? 1 : x < fromX ? -1 : 0;
		int stepY = y > fromY ? 1 : y < fromY ? -1 : 0;
		int count = 0;
		for (int i = fromX + stepX, j = fromY + stepY; i != x || j != y; i += stepX, j += stepY) {
			if (grid[i][j] >= 0) {
				count++;
			}
		}
		return count;
	}
}
