/*
 * Runs a fixed 176x220 MIDP game canvas as a state machine. On each paint, the byte screenState
 * picks one screen routine, and keyPressed and keyReleased move between states through setScreen,
 * which remembers the previous state and zeroes screenTimer. paint frees and lazily loads the
 * images for the current state and advances the global tick. Each screen then draws straight onto
 * Graphics or queues entries in SpriteRenderer, and those entries are sorted by layer and drawn
 * last. Progress lives in three record stores: a single int roleLevel that gates the start item, a
 * four-slot name/score/level summary, and a 401-byte saveData image split into per-mode slot
 * blocks. Much of the state is static and shared with ChessGame, and counters such as menuIndex
 * and screenTimer also serve as cursors.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ChineseChessCanvas extends Canvas {
	/**
	 * Main menu item 5 passes this to platformRequest on key release and then exits the MIDlet.
	 */
	public String downloadUrl = "http://games.example"; // 下载地址

	/**
	 * serviceCode is the destination for every message sent in sendSmsPurchase; smsCodes holds one
	 * message body per send, indexed by how many sends have succeeded in the current call.
	 */
	public String serviceCode = ""; // 短信服务代码
	public String[] smsCodes = { "", "" };
	public SmsSender smsSender;

	/**
	 * Once true, sendSmsPurchase returns at once; after each send it is refreshed from
	 * SmsSender.isSent().
	 */
	public boolean smsSent = false;

	/**
	 * Pixels subtracted from each purchase text line's y; Up and Down change it by one textFont
	 * line height, with no lower or upper bound.
	 */
	public int scrollOffset = 0;

	/**
	 * Count of purchase messages sent successfully, persisted through saveRoleRecord; at 2 the
	 * main menu start item goes to SCREEN_RESET instead of SCREEN_PURCHASE.
	 */
	public int roleLevel;

	/**
	 * Drives the two-image ad flip on the purchase screen: frames 1 to 9 show adImage, frames 10
	 * to 21 show adImageTwo, and the counter wraps to 0 after passing 20.
	 */
	public int frameCounter = 0;

	public Image adImage = null;
	public Image adImageTwo = null;

	public final int baseX = 120, baseY = 60;

	/**
	 * wrapText measures with this font and paintPurchase draws with it, so the wrap width and the
	 * rendered width agree.
	 */
	public final static Font textFont = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	protected static final Font defaultFont = Font.getFont(
			Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	protected static final Font mediumFont = Font.getFont(
			Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	protected static final Font largeFont = Font.getFont(
			Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

	// 关卡文字的描边色与文字色：普通、选中、按下、未解锁
	protected static final int[] textColors = { 0x3A2206, 0xB2A98D, 0x3A2206,
			0xFFFF00, 0x3A2206, 0xFF0000, 0x202020, 0x808080 };

	// 设备按键码
	static final int LEFT_SOFT_KEY = -6;
	static final int RIGHT_SOFT_KEY = -7;
	static final int FIRE_KEY = -5;
	static final int UP_KEY = -1;
	static final int DOWN_KEY = -2;
	static final int LEFT_KEY = -3;
	static final int RIGHT_KEY = -4;
	/**
	 * CLEAR_KEY erases the last chosen name glyph on the name entry screen; BACK_KEY acts like the
	 * right soft key on the setting, help and about screens.
	 */
	static final int CLEAR_KEY = -8;
	static final int BACK_KEY = -11;

	/**
	 * SCREEN_BLANK therefore shows only the background fill plus whatever sprites are queued.
	 */
	private void paintBlank() {
	}

	/**
	 * Serialises roleLevel as a 4-byte big-endian int into record 1, adding the record only when
	 * the store is empty so loadRoleRecord can always read id 1. Any exception is swallowed after
	 * a console message, so a failed save keeps roleLevel in memory only.
	 */
	public void saveRoleRecord() {
		try {
			RecordStore r = RecordStore.openRecordStore("", true);
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bao);
			dos.writeInt(roleLevel);
			byte[] buf = bao.toByteArray();
			if (r.getNumRecords() > 0) {
				r.setRecord(1, buf, 0, buf.length);
			} else {
				r.addRecord(buf, 0, buf.length);
			}
			// The byte buffer is closed after the record is written; closing the store commits
			// nothing extra but releases the handle for the next open.
			bao.close();
			r.closeRecordStore();
		} catch (Exception e) {
			System.out.println("Can't save Role RMS");
		}
	}

	/**
	 * Reads record 1 back into roleLevel; when the store has no records, roleLevel keeps its field
	 * default of 0. The constructor calls this first, so the purchase gate is known before any
	 * screen runs.
	 */
	public void loadRoleRecord() {
		try {
			RecordStore r = RecordStore.openRecordStore("", true);
			if (r.getNumRecords() > 0) {
				ByteArrayInputStream bai = new ByteArrayInputStream(r
						.getRecord(1));
				DataInputStream dis = new DataInputStream(bai);
				roleLevel = dis.readInt();

				dis.close();
				bai.close();
			}
			r.closeRecordStore();
		} catch (Exception e) {
			System.out.println("Can't load Role RMS");
		}
	}

	/**
	 * In mode 2 this selects which chapter text paintStoryScreens types out, and saveSlotInfo
	 * stores it at byte 4 of the slot block.
	 */
	public static byte chapterIndex = 0;

	/**
	 * Breaks text into lines by adding up textFont character widths until the running width
	 * reaches width or a '\n' is met. A '\n' is appended first so the last partial line is
	 * flushed; empty text gives one empty line. Example with width 126 and 12-px characters: ten
	 * characters make 120 and the eleventh reaches 132, so the line holds the first ten and the
	 * eleventh starts the next line.
	 */
	public String[] wrapText(String text, int width) {
		int first = 0, count = 0, lineWidth = 0;
		Vector lines = new Vector();
		text = text + '\n';
		while (count < text.length()) {
			lineWidth += textFont.charWidth(text.charAt(count));
			if (lineWidth >= width || text.charAt(count) == '\n') {
				// substring(first, count) excludes the current character, so an overflowing
				// character begins the next line, while a newline is skipped by the first++ below.
				lines.addElement(text.substring(first, count));
				first = count;
				if (text.charAt(count) == '\n') {
					first++;
				}
				lineWidth = 0;
			}
			count++;
		}
		String[] wrapped = new String[lines.size()];
		for (int j = 0; j < lines.size(); j++) {
			wrapped[j] = (String) lines.elementAt(j);
		}
		return wrapped;
	}

	/**
	 * Pixel offsets added to the help and about text positions, letting those pages be nudged as a
	 * whole.
	 */
	public static int shiftX = 0;
	public static int shiftY = 0;

	/**
	 * Wrapped to 126 px on every purchase paint and drawn below the ad area, scrolled by
	 * scrollOffset.
	 */
	public String purchaseText = "点击“确定”，短信点播看游戏秘技，获送终身激活游戏业务。信息费1元/条（共2条，合计2元），不含通信费。客服：000-00000000，左软键 确定 右软键"
			+ "键退出棋是中国一种流传十分广泛的游戏。下棋双方根据自己对棋局形式的理解和对棋艺规律的掌握，调动车马，组织兵力，协调作战在棋盘－这块特定的战场上进行着象征性的军事战斗!"
			+ "协调作战在棋盘－这块特定的战场上进行着象征性的军事战斗!";

	public String[] wrappedLines;

	/**
	 * Set by keyPressed and consumed by paintPurchase on the next paint, which then overwrites it
	 * with a value no tested key code matches, so one press acts once; keyReleased also overwrites
	 * it.
	 */
	public int lastKeyCode;

	/**
	 * Draws the paid-activation screen and also handles its keys, because keyPressed only records
	 * lastKeyCode while in SCREEN_PURCHASE. The ad images are loaded on first use. The text is
	 * re-wrapped and drawn under a clip, and then the pending key is applied, so its effect shows
	 * on the following paint. This screen is not preceded by fillBackground; it paints its own
	 * black background.
	 */
	public void paintPurchase(Graphics g) {
		frameCounter++;
		if (adImage == null)
			adImage = loadImage("/ad0.png");
		if (adImageTwo == null)
			adImageTwo = loadImage("/ad1.png");
		g.setFont(textFont);
		g.setColor(0);
		// Full-screen clip and black fill; the later clip starting at y 70 keeps scrolled text
		// from drawing over the ad area above the green separator.
		g.setClip(0, 0, 176, 220);
		g.fillRect(0, 0, 176, 220);
		if (frameCounter < 10) {
			g.drawImage(adImage, 88, 3, Graphics.HCENTER | Graphics.TOP);
		} else {
			g.drawImage(adImageTwo, 88, 3, Graphics.HCENTER | Graphics.TOP);
		}
		if (frameCounter > 20) {
			frameCounter = 0;
		}
		g.setColor(0x00FF00);
		g.drawLine(0, 70, 176, 70);
		wrappedLines = wrapText(purchaseText, 126);
		g.setClip(0, 70, 176, 220);
		for (int i = 0; i < wrappedLines.length; i++) {
			// The text starts at 220/3 = 73, just below the separator at y 70; line i sits at 73 +
			// i * fontHeight - scrollOffset.
			g.drawString(wrappedLines[i], 88, 220 / 3 + i * textFont.getHeight()
					- scrollOffset, Graphics.HCENTER | Graphics.TOP);
		}

		g.setColor(0xFF0000);

		g.drawString("", 0 + 2, 220 - textFont.getHeight() - 5, 0);
		g.drawString("", 176 - textFont.stringWidth(""), 220 - textFont.getHeight() - 5, 0);
		if (lastKeyCode == LEFT_SOFT_KEY) {
			sendSmsPurchase();
			// 两条短信均已发送
			if (roleLevel == 2) {
				setScreen(SCREEN_RESET);
				adImage = null;
				adImageTwo = null;
			}
		} else if (lastKeyCode == RIGHT_SOFT_KEY) {
			GameMIDlet.exit();
		} else if (lastKeyCode == UP_KEY) {
			scrollOffset -= textFont.getHeight();
		} else if (lastKeyCode == DOWN_KEY) {
			scrollOffset += textFont.getHeight();
		}
		lastKeyCode = 0x270F;
	}

	/**
	 * Wraps Image.createImage, printing a message and returning null when the resource cannot be
	 * created.
	 */
	public Image loadImage(String path) {
		Image image = null;
		try {
			image = Image.createImage(path);
		} catch (Exception ex) {
			System.out.println("加图片出错！");
		}
		return image;
	}

	/**
	 * Sends the outstanding purchase messages in sequence while roleLevel is below 2. Each success
	 * increments roleLevel and persists it at once, so a later failure does not lose the count. A
	 * failed send returns with smsSent false, so the next left-soft press tries again. Example:
	 * roleLevel 0 with both sends succeeding gives roleLevel 2 and two record writes.
	 */
	public void sendSmsPurchase() {
		if (smsSent)
			return;
		smsSender = SmsSender.getInstance();
		int i = 0;
		while (roleLevel < 2) {
			smsSender.send(serviceCode, smsCodes[i]);
			smsSent = smsSender.isSent();
			if (!smsSent) {
				return;
			}
			roleLevel++;
			saveRoleRecord();
			i++;
		}
	}

	/**
	 * Values stored in screenState. States -6 to -3 are logo steps handled by paintLogoSequence,
	 * SCREEN_SPLASH is -2, and paint and both key handlers switch on these same numbers.
	 */
	public final static byte SCREEN_RESET = 0;

	public final static byte TRANSITION_SCREEN = 1;

	public final static byte MENU_MAIN = 2;

	public final static byte MENU_GAME = 3;

	public final static byte SCREEN_SPLASH = -2;

	public final static byte MENU_SETTING = 4;

	public final static byte MENU_HELP = 5;

	public final static byte MENU_ABOUT = 6;

	public final static byte SCREEN_GAME = 7;

	public final static byte SCREEN_WELCOME = 8;

	public final static byte SCREEN_GAME_EXIT = 9;

	public final static byte SCREEN_STORY = 17;

	public final static byte SCREEN_BLANK = 19;

	public final static byte SCREEN_MODE_SELECT = 20;

	public final static byte SCREEN_LEVEL_SELECT = 21;

	public final static byte SCREEN_MODE_SETUP = 23;

	public final static byte SCREEN_COPY_CONFIRM = 24;

	public final static byte SCREEN_DELETE_CONFIRM = 25;

	public final static byte SCREEN_SLOT_DETAIL = 26;

	public final static byte SCREEN_NAME_ENTRY = 27;

	public final static byte SCREEN_PURCHASE = 100;

	/**
	 * Starts at SCREEN_SPLASH; previousScreen is where the back keys of the setting, help, about
	 * and name entry screens return.
	 */
	public static byte screenState = -2;

	public static byte previousScreen = -2;

	/**
	 * Per-screen frame counter, zeroed by setScreen. Several screens reuse it as a cursor instead:
	 * the setting item 0 to 2, the help page and the welcome item.
	 */
	public static int screenTimer = 10;

	/**
	 * Shared selection cursor for most menus; the logo steps also use it to count frames and reset
	 * it to 0 on leaving.
	 */
	public static int menuIndex = 0;

	/**
	 * 0, 1 or 2; it picks which saveData slot layout the record screens read, copy and clear, and
	 * which save routine the game menu calls.
	 */
	public static byte gameMode = 0;

	public static int selectedLevel = 0;

	/**
	 * Highest level index that may be started; it is copied from saveData[0] when a slot is
	 * chosen, and levels above it are drawn in the locked colours.
	 */
	public static int unlockedLevel = 0;

	/**
	 * Advanced once per paint; animations take their frame from tick / 2 % 3, so each of three
	 * frames lasts two paints.
	 */
	public static int tick = 0;

	public static boolean pausedFlag = false;

	public static boolean loadingFlag = false;

	public static int sessionCount = 0;

	public boolean exitRequested;

	/**
	 * While set, keys on the game screen return before reaching ChessGame.
	 */
	public static boolean inputLocked = false;

	/**
	 * Three glyph codes per slot for four slots. 0 means empty; any other value v selects cell
	 * ((v-1) % 7, (v-1) / 7) of a 13-px glyph sheet, so v = 10 reads the source rectangle at (26,
	 * 13).
	 */
	public static byte[][] nameGlyphs = new byte[][] { { 0, 0, 0 }, { 0, 0, 0 },
			{ 0, 0, 0 }, { 0, 0, 0 }, };

	public ChessGame game;

	// 存档布局：模式0每槽45字节自49起，模式1每槽43字节自229起，模式2每槽12字节自1起
	public byte[] saveData;

	public static ChineseChessCanvas instance;

	/**
	 * pressFlag is 1 while a key is down and selects pressed-looking frames; pageOffset (0 to 6)
	 * is the first visible glyph row in name entry and pageCursor (0 to 6) its column.
	 */
	public byte pressFlag, pageOffset, pageCursor;

	/**
	 * Set by the left soft key in name entry to show the pressed soft-key buttons; keyReleased
	 * clears it.
	 */
	public static byte keyHeld = 0;
	/**
	 * 0 means yes and 1 means no in the copy and delete dialogs; only 0 makes the third selection
	 * change saveData. Up sets 0 and Down sets 1.
	 */
	public static byte confirmChoice = 1;

	/**
	 * 4 means no slot chosen for targetSlot and sourceSlot; lastSlot is the slot that later saves
	 * write to, set when a slot is picked on the detail screen.
	 */
	public static byte targetSlot = 4, sourceSlot = 4, lastSlot = 4;

	/**
	 * Index of the last character shown by drawTypedText's typewriter effect.
	 */
	public static short typedCount = 0;

	public static short textX, textY;
	public static String pendingText;
	public static boolean textVisible = false;

	private static final String[] aboutLines = { "" };

	public static final String[] helpLines = { "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "" };

	/**
	 * Computed by paintHelp and read by keyPressed to stop paging at the last page.
	 */
	private int pageTotal;

	/**
	 * Shared flag: on the setting screen it holds the value the next fire press applies, and on
	 * level select true shows levels 0 to 4 while false shows 5 to 9.
	 */
	public static boolean optionOn = true;

	public static boolean optionB = false;

	public static boolean musicOn = true;

	public static boolean sfxOn = true;

	public static boolean vibrateOn = false;

	/**
	 * Handle to the "save" store; openSaveStore reopens it before each read or write and the
	 * caller closes it afterwards.
	 */
	public static RecordStore recordStore;

	public Calendar saveTime;

	/**
	 * One entry per setting item: true draws the selection frame on the upper row (y 72), false on
	 * the lower row (y 115). It shows the pending choice, not the applied one.
	 */
	private boolean[] checkStates = new boolean[] { true, true, true };

	private Image logoImage = null;

	private Image spImage = null;

	private Image menuImage = null;

	private Image menuTitleImage = null;

	private Image menuStrImage = null;

	private Image pointImage = null;

	private Image setupRimImage = null;

	private Image setupWordImage = null;

	private Image menuBgImage = null;

	private Image setupImage = null;

	private Image modeImage = null;

	private Image modeWordImage = null;

	private Image modeRimImage = null;

	private Image modeStageImage = null;

	private Image startImage = null;

	private Image numberImage = null;

	/**
	 * Sideways sway of the menu pointers, cycling 0 to 4 once per paint.
	 */
	public int pointFrame = 0;

	/**
	 * Cycles 0, 1, 2 on each drawArrowAnim call, so the arrows animate only on screens that call
	 * it every paint.
	 */
	public int arrowFrame;

	// 游戏菜单各项在菜单条上的偏移：继续、帮助、保存、设置、主菜单
	public int[] menuOffsets = new int[] { -90, -18, -108, -54, -126 };

	/**
	 * Whether each slot has been saved; the slot detail screen uses it to decide between starting
	 * directly and asking for a name.
	 */
	public boolean[] slotHasSave = new boolean[] { false, false, false, false };

	/**
	 * Ten rows of seven labels; charRow and charCol move in step with the name-entry cursor so the
	 * chosen label can be appended to slotNames.
	 */
	public String[][] charTable = {
			{ "", "", "", "", "", "", "" },
			{ "", "", "", "", "", "", "" },
			{ "", "", "", "", "", "", "" },
			{ "", "", "", "", "", "", "" },
			{ "", "", "", "", "", "", "" },
			{ "", "", "", "", "", "", "" },
			{ "", "", "", "", "", "", "" },
			{ "", "", "", "", "", "", "" },
			{ "", "", "", "", "", "", "" },
			{ "", "", "", "", "", "", "" },
	};

	public int charCol = 0;

	public int charRow = 0;

	public String[] slotNames = new String[] { "", "", "", "" };

	/**
	 * Shown as four-digit numbers by paintSlotDetail and persisted by saveCurrentSlot.
	 */
	public static int[] slotScores = new int[4];

	public static int[] slotLevels = new int[4];

	public static int currentSlot = 0;

	public static int hintCount = 0;

	public static int lastScore = 0;

	/**
	 * Centres the title image, then shows one 18-px column of menuStrImage through an 18x58 clip
	 * window at (136, 63). Shifting the image left by 18 px per item brings the selected column
	 * into the window: menuIndex 2 draws at x 100, exposing image columns 36 to 53. Item 5 uses
	 * the fixed x -8 instead. Two pointer pairs then sway by pointFrame, with the left ones
	 * mirrored through drawRegion transform 2 (Sprite.TRANS_MIRROR).
	 */
	private void paintMainMenu(Graphics graphics) {
		graphics.drawImage(menuTitleImage, getWidth() / 2
				- menuTitleImage.getWidth() / 2, getHeight() / 2
				- menuTitleImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(136, 63, 18, 58);
		if (menuIndex > 4) {
			graphics.drawImage(menuStrImage, -8, 63, Graphics.TOP
					| Graphics.LEFT);
		} else {
			graphics.drawImage(menuStrImage, 136 + menuIndex * -18, 63,
					Graphics.TOP | Graphics.LEFT);
		}
		// The clip must be reset to the full screen before the pointers, or they would be cut to
		// the text window.
		graphics.setClip(0, 0, 176, 220);
		pointFrame++;
		if (pointFrame > 4) {
			pointFrame = 0;
		}
		graphics.drawImage(pointImage, 125 + pointImage.getWidth()
				+ pointFrame, 47, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(pointImage, 125 + pointImage.getWidth()
				+ pointFrame, 125, Graphics.TOP | Graphics.LEFT);
		graphics.drawRegion(pointImage, 0, 0, pointImage.getWidth(), pointImage
				.getHeight(), 2, 125 - pointFrame, 47, Graphics.TOP
				| Graphics.LEFT);
		graphics.drawRegion(pointImage, 0, 0, pointImage.getWidth(), pointImage
				.getHeight(), 2, 125 - pointFrame, 125, Graphics.TOP
				| Graphics.LEFT);
		game.animate(21);
	}

	/**
	 * Draws the three mode-name columns in their plain form through separate clip windows, then
	 * redraws the selected one from a source shifted 20 px left, where the highlighted artwork
	 * sits, and adds animated arrows above and below it.
	 */
	private void paintModeSelect(Graphics graphics) {
		graphics.setClip(0, 0, 176, 220);
		graphics.drawImage(menuBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		graphics
				.drawImage(modeImage, 88, 110 - modeImage.getHeight() / 2,
						Graphics.HCENTER | Graphics.TOP);
		graphics.setClip(65, 65, 20, 78);
		graphics.drawImage(modeWordImage, 65, 65, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(95, 65, 20, 37);
		graphics.drawImage(modeWordImage, 95, -13, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(95, 103, 20, 39);
		graphics.drawImage(modeWordImage, 95, 65, Graphics.TOP | Graphics.LEFT);
		switch (menuIndex) {
		case 0:
			graphics.setClip(65, 65, 20, 78);
			graphics.drawImage(modeWordImage, 45, 64, Graphics.TOP
					| Graphics.LEFT);
			drawArrowAnim(graphics, 68, 51, 152);
			break;
		case 1:
			graphics.setClip(95, 65, 20, 37);
			graphics.drawImage(modeWordImage, 75, -14, Graphics.TOP
					| Graphics.LEFT);
			graphics.setClip(95, 103, 20, 39);
			graphics.drawImage(modeWordImage, 75, 64, Graphics.TOP
					| Graphics.LEFT);
			drawArrowAnim(graphics, 98, 51, 152);
			break;
		case 2:
			graphics.setClip(125, 65, 20, 37);
			graphics.drawImage(modeWordImage, 105, -52, Graphics.TOP
					| Graphics.LEFT);
			graphics.setClip(125, 103, 20, 39);
			graphics.drawImage(modeWordImage, 105, 64, Graphics.TOP
					| Graphics.LEFT);
			drawArrowAnim(graphics, 128, 51, 152);
			break;
		default:
			break;
		}
	}

	/**
	 * Draws two 11-px-wide arrow slices, one at (x, y) and one at (x, y2), by clipping
	 * modeRimImage and offsetting it so a different strip falls inside the clip. Frame 0 shows
	 * 7-px slices from source rows 0 and 7, frame 1 5-px slices from rows 14 and 21, and frame 2
	 * from rows 26 and 35. Each call advances arrowFrame, so calling it twice in one paint would
	 * skip a frame.
	 */
	public void drawArrowAnim(Graphics graphics, int x, int y, int y2) {
		switch (arrowFrame) {
		case 0:
			graphics.setClip(x, y, 11, 7);
			graphics.drawImage(modeRimImage, x, y, Graphics.TOP
					| Graphics.LEFT);
			graphics.setClip(x, y2, 11, 7);
			graphics.drawImage(modeRimImage, x, y2 - 7, Graphics.TOP
					| Graphics.LEFT);
			arrowFrame = 1;
			break;
		case 1:
			graphics.setClip(x, y, 11, 5);
			graphics.drawImage(modeRimImage, x, y - 14, Graphics.TOP
					| Graphics.LEFT);
			graphics.setClip(x, y2, 11, 5);
			graphics.drawImage(modeRimImage, x, y2 - 21, Graphics.TOP
					| Graphics.LEFT);
			arrowFrame = 2;
			break;
		case 2:
			graphics.setClip(x, y, 11, 5);
			graphics.drawImage(modeRimImage, x, y - 26, Graphics.TOP
					| Graphics.LEFT);
			graphics.setClip(x, y2, 11, 5);
			graphics.drawImage(modeRimImage, x, y2 - 35, Graphics.TOP
					| Graphics.LEFT);
			arrowFrame = 0;
			break;
		default:
			break;
		}
	}

	/**
	 * Queues the level-select sprites: background, panel, a highlight bar at y 35 + 28 * menuIndex
	 * whose frame comes from pressFlag, two arrows animated from tick, and five outlined labels. A
	 * label's colour pair index is 0 for an unlocked level, 2 when selected, 4 when selected and
	 * pressed, and 6 when the level (i plus 5 on the second page) is above unlockedLevel. The
	 * outline uses textColors[k] and the fill textColors[k+1].
	 */
	private void paintLevelSelect() {
		final int slotOffsetY = 26;
		SpriteRenderer.addImage(49, 0, 0, 20,
				(byte) 0, 2);
		SpriteRenderer.addImage(68,
				20, slotOffsetY, 20, (byte) 0, 2);
		SpriteRenderer.addImageRegion(
				53, 38, slotOffsetY + 9 + menuIndex * 28, 0,
				pressFlag * 23, 99, 23, 20, (byte) 0, 2);
		SpriteRenderer.addImageRegion(
				53, 27, slotOffsetY + 15 + menuIndex * 28,
				tick / 2 % 3 * 14, 46, 7, 11, 20, (byte) 0, 2);
		SpriteRenderer.addImageRegion(
				53, 140, slotOffsetY + 15 + menuIndex * 28,
				7 + tick / 2 % 3 * 14, 46, 7, 11, 20, (byte) 0,
				2);
		String[] firstPageLabels = { "", "", "", "", "" };
		String[] secondPageLabels = { "", "", "", "", "" };
		// optionOn 为真时显示前五关，否则显示后五关
		for (int i = 0; i < 5; i++) {
			SpriteRenderer.addOutlineText((byte) 4, optionOn ? firstPageLabels[i]
					: secondPageLabels[i], 87, slotOffsetY + 11 + i * 28, 17,
					textColors[i + (optionOn ? 0 : 5) <= unlockedLevel ? (menuIndex == i ? 2
							+ pressFlag * 2
							: 0)
							: 6], textColors[1 + (i + (optionOn ? 0 : 5)
							<= unlockedLevel ? (menuIndex == i ? 2 + pressFlag
							* 2 : 0) : 6)], 2);
		}
	}

	/**
	 * Same layout as the main menu, but the text column offset comes from menuOffsets, so the five
	 * game-menu items need not follow the strip order.
	 */
	private void paintGameMenu(Graphics graphics) {
		graphics.drawImage(menuTitleImage, getWidth() / 2
				- menuTitleImage.getWidth() / 2, getHeight() / 2
				- menuTitleImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);

		graphics.setClip(136, 63, 18, 58);
		graphics.drawImage(menuStrImage, menuOffsets[menuIndex] + 136,
				63, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, 176, 220);
		pointFrame++;
		if (pointFrame > 4) {
			pointFrame = 0;
		}
		graphics.drawImage(pointImage, 125 + pointImage.getWidth()
				+ pointFrame, 47, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(pointImage, 125 + pointImage.getWidth()
				+ pointFrame, 125, Graphics.TOP | Graphics.LEFT);
		graphics.drawRegion(pointImage, 0, 0, pointImage.getWidth(), pointImage
				.getHeight(), 2, 125 - pointFrame, 47, Graphics.TOP
				| Graphics.LEFT);
		graphics.drawRegion(pointImage, 0, 0, pointImage.getWidth(), pointImage
				.getHeight(), 2, 125 - pointFrame, 125, Graphics.TOP
				| Graphics.LEFT);
	}

	/**
	 * Draws a 4x7 grid of 19-px cells showing glyph sheet rows pageOffset to pageOffset+3, so with
	 * pageOffset capped at 6 the sheet's rows 0 to 9 are reachable. It also draws the chosen
	 * glyphs of the current slot, up and down arrows when more rows exist in that direction, the
	 * cursor at (pageCursor, menuIndex), and two soft-key buttons whose frame follows keyHeld.
	 */
	private void paintNameEntry(Graphics graphics) {
		final int boardTop = 25;
		graphics.drawImage(menuBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 7; col++) {
				SpriteRenderer.addImageRegion(
						56, 24 + col * 19, boardTop + 68
								+ row * 19, col * 13, (row + pageOffset)
								* 13, 13, 13, 20, (byte) 0, 0);
			}
		}
		for (int i = 0; i < 3; i++) {
			if (nameGlyphs[currentSlot][i] > 0) {
				SpriteRenderer.addImageRegion(
						56, 30 + i * 30, boardTop + 35,
						(nameGlyphs[currentSlot][i] - 1) % 7 * 13,
						(nameGlyphs[currentSlot][i] - 1) / 7 * 13, 13, 13, 20,
						(byte) 0, 0);
			}
		}
		if (pageOffset > 0) {
			SpriteRenderer.addImageRegion(
					79, 83, boardTop + 58, tick / 2 % 3 * 11, 0, 11, 7, 20,
					(byte) 0, 0);
		}
		if (pageOffset < 6) {
			SpriteRenderer.addImageRegion(
					79, 83, boardTop + 141, tick / 2 % 3 * 11, 7, 11, 7, 20,
					(byte) 0, 0);
		}
		SpriteRenderer.addImageRegion(
				83, 21 + pageCursor * 19, boardTop + 65 + menuIndex
						* 19, pressFlag * 19, 0, 19, 19, 20, (byte) 0, 0);
		SpriteRenderer.addImageRegion(
				77, 2, 182, keyHeld * 38, 0, 38, 25, 20,
				(byte) 0, 0);
		SpriteRenderer.addImageRegion(
				77, 137, 182, keyHeld * 38, 25, 38, 25, 20,
				(byte) 0, 0);
	}

	/**
	 * Shared body of the copy and delete screens. It highlights row menuIndex and, once a target
	 * is chosen, draws yes/no boxes with the highlight at confirmChoice. It then reads the slot at
	 * menuIndex from saveData using the layout of gameMode, where a nonzero first glyph byte marks
	 * a used slot. As a side effect it overwrites nameGlyphs[currentSlot] with that slot's glyphs,
	 * or zeroes them.
	 */
	private void paintRecordOptions() {
		final int offsetY = 23;
		SpriteRenderer.addImage(49, 0, 0, 20, (byte) 0, 0);
		SpriteRenderer.addImage(24,
				20, offsetY, 20, (byte) 0, 0);
		SpriteRenderer.addImageRegion(
				25, 32, offsetY + 30 + menuIndex * 24, 0,
				pressFlag * 23, 42, 23, 20, (byte) 0, 0);
		if (targetSlot < 4) {
			SpriteRenderer.addImageRegion(84, 69,
					offsetY + 40, (1 - pressFlag) * 38, 25, 38, 25, 20,
					(byte) 0, 1);
			SpriteRenderer.addImageRegion(84, 69,
					offsetY + 72, (1 - pressFlag) * 38, 0, 38, 25, 20,
					(byte) 0, 1);
			SpriteRenderer.addImageRegion(84, 69,
					offsetY + 40 + 32 * confirmChoice, (1 - pressFlag) * 38,
					25 * 2, 38, 25, 20, (byte) 0, 1);
		}

		boolean hasSave = false;
		String[] dateLabels = new String[3];
		switch (gameMode) {
		case 0:
			// Mode 0 slots are 45 bytes from offset 49: glyphs at +0 to +2 and the date at +39 to
			// +44. For menuIndex 2 the block starts at 139 and the date bytes are 178 to 183.
			if (saveData[menuIndex * 45 + 49] > 0) {
				hasSave = true;
				dateLabels[0] = new StringBuffer().append("0").append(
						saveData[menuIndex * 45 + 88]).append("")
						.append(saveData[menuIndex * 45 + 89] + 1).append("")
						.toString();
				dateLabels[1] = new StringBuffer().append(
						saveData[menuIndex * 45 + 90]).append("").append(
						saveData[menuIndex * 45 + 91]).append("").toString();
				dateLabels[2] = new StringBuffer().append(
						saveData[menuIndex * 45 + 92]).append("").append(
						saveData[menuIndex * 45 + 93]).append("").toString();
				nameGlyphs[currentSlot][0] = saveData[menuIndex * 45 + 49];
				nameGlyphs[currentSlot][1] = saveData[menuIndex * 45 + 50];
				nameGlyphs[currentSlot][2] = saveData[menuIndex * 45 + 51];
			} else {
				hasSave = false;
			}
			break;
		case 1:
			// Mode 1 slots are 43 bytes from 229, with the date at +37 to +42, so slot 3 ends
			// exactly at the last array index, 400.
			if (saveData[menuIndex * 43 + 229] > 0) {
				hasSave = true;
				dateLabels[0] = new StringBuffer().append("0").append(
						saveData[menuIndex * 43 + 266]).append("")
						.append(saveData[menuIndex * 43 + 267] + 1).append("")
						.toString();
				dateLabels[1] = new StringBuffer().append(
						saveData[menuIndex * 43 + 268]).append("").append(
						saveData[menuIndex * 43 + 269]).append("").toString();
				dateLabels[2] = new StringBuffer().append(
						saveData[menuIndex * 43 + 270]).append("").append(
						saveData[menuIndex * 43 + 271]).append("").toString();
				nameGlyphs[currentSlot][0] = saveData[menuIndex * 43 + 229];
				nameGlyphs[currentSlot][1] = saveData[menuIndex * 43 + 230];
				nameGlyphs[currentSlot][2] = saveData[menuIndex * 43 + 231];
			} else {
				hasSave = false;
			}
			break;
		case 2:
			// Mode 2 slots are 12 bytes from 1, with glyphs at +0 to +2 and the date at +6 to +11.
			if (saveData[menuIndex * 12 + 1] > 0) {
				hasSave = true;
				dateLabels[0] = new StringBuffer().append("0").append(
						saveData[menuIndex * 12 + 7]).append("")
						.append(saveData[menuIndex * 12 + 8] + 1).append("")
						.toString();
				dateLabels[1] = new StringBuffer().append(
						saveData[menuIndex * 12 + 9]).append("").append(
						saveData[menuIndex * 12 + 10]).append("").toString();
				dateLabels[2] = new StringBuffer().append(
						saveData[menuIndex * 12 + 11]).append("").append(
						saveData[menuIndex * 12 + 12]).append("").toString();
				nameGlyphs[currentSlot][0] = saveData[menuIndex * 12 + 1];
				nameGlyphs[currentSlot][1] = saveData[menuIndex * 12 + 2];
				nameGlyphs[currentSlot][2] = saveData[menuIndex * 12 + 3];
			} else {
				hasSave = false;
			}
			break;
		default:
			break;
		}
		if (hasSave) {
			for (int i = 0; i < nameGlyphs[currentSlot].length; i++) {
				SpriteRenderer.addImageRegion(
						56, 88 + i * 15, offsetY + 38,
						(nameGlyphs[currentSlot][i] - 1) % 7 * 13,
						(nameGlyphs[currentSlot][i] - 1) / 7 * 13, 13, 13, 20,
						(byte) 0, 0);
			}

			for (int i = 0; i < dateLabels.length; i++) {
				SpriteRenderer.addOutlineText((byte) 4, dateLabels[i], 88,
						offsetY + 58 + i * 20, 20, 0x3A2206, 0xB2A98D, 0);
			}

		} else {
			nameGlyphs[currentSlot][0] = 0;
			nameGlyphs[currentSlot][1] = 0;
			nameGlyphs[currentSlot][2] = 0;
			SpriteRenderer.addOutlineText((byte) 4, "", 88,
					offsetY + 40, 20, 0x3A2206, 0xB2A98D, 0);
		}

		String[] slotLabels = { "", "", "", "" };
		for (int i = 0; i < 4; i++) {
			SpriteRenderer.addOutlineText((byte) 4, slotLabels[i], 52,
					offsetY + 33 + i * 24, 17, 0x3A2206, 0xB2A98D, 0);
		}
	}

	/**
	 * Shows the current slot's saved name only when it is non-empty and the slot is flagged as
	 * saved; otherwise it clears that slot's glyphs. The arrow sits above slot x = 60 + 26 *
	 * currentSlot, and the score and level follow as digit images.
	 */
	private void paintSlotDetail(Graphics graphics) {
		graphics.drawImage(menuBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(startImage, 88, 110 - startImage.getHeight() / 2,
				Graphics.HCENTER | Graphics.TOP);
		drawArrowAnim(graphics, currentSlot * 26 + 60, 41, 72 + 10);
		graphics.setClip(0, 0, 176, 220);
		if (!slotNames[currentSlot].equals("") && slotHasSave[currentSlot]) {
			graphics.setColor(255, 0, 0);
			graphics.drawString(slotNames[currentSlot], 81 + 19, 82 + 14,
					Graphics.HCENTER | Graphics.TOP);
		} else {
			nameGlyphs[currentSlot][0] = 0;
			nameGlyphs[currentSlot][1] = 0;
			nameGlyphs[currentSlot][2] = 0;
			graphics.setColor(255, 0, 0);
			graphics.drawString("", 81, 82 + 14, 0);
		}

		drawNumber(graphics, slotScores[currentSlot], 62, 156);
		drawNumber(graphics, slotLevels[currentSlot], 110, 156);
	}

	/**
	 * Draws num as four digits, each through a 7x11 clip spaced 10 px apart. The digit strip is
	 * shifted left by digit * 7 so the wanted glyph lands in the clip. Example: 305 gives digits
	 * 0, 3, 0, 5, and the second is drawn with the strip at x + 10 - 21.
	 */
	public void drawNumber(Graphics g, int num, int x, int y) {
		for (int i = 0; i < 4; i++) {
			g.setClip(x + i * 10, y, 7, 11);
			int digit;
			if (i == 0) {
				digit = num / 1000;
			} else if (i == 1) {
				digit = (num % 1000) / 100;
			} else if (i == 2) {
				digit = (num % 100) / 10;
			} else if (i == 3) {
				digit = (num % 10);
			} else {
				digit = 0;
			}
			g.drawImage(numberImage, x + i * 10 - digit * 7, y, 0);
		}
	}

	/**
	 * Marks the current slot as saved, then writes every slot's score, level, UTF name and saved
	 * flag, followed by all twelve glyph bytes, into record 1. loadSlotData reads the fields in
	 * exactly this order, so any change must be made in both.
	 */
	public void saveCurrentSlot() {
		slotHasSave[currentSlot] = true;
		try {
			RecordStore r = RecordStore.openRecordStore("shushan", true);
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bao);
			for (int i = 0; i <= 3; i++) {
				dos.writeInt(slotScores[i]);
				dos.writeInt(slotLevels[i]);
				dos.writeUTF(slotNames[i]);
				dos.writeBoolean(slotHasSave[i]);
			}
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 3; j++) {
					dos.writeByte(nameGlyphs[i][j]);
				}
			}

			byte[] buf = bao.toByteArray();
			if (r.getNumRecords() > 0) {
				r.setRecord(1, buf, 0, buf.length);
			} else {
				r.addRecord(buf, 0, buf.length);
			}
			bao.close();
			r.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Can't save Role RMS");
		}
	}

	/**
	 * Reads back the layout written by saveCurrentSlot; an empty store leaves the defaults, and an
	 * exception partway leaves the earlier slots already overwritten.
	 */
	public void loadSlotData() {
		try {
			RecordStore r = RecordStore.openRecordStore("shushan", true);

			System.out.println(1);
			if (r.getNumRecords() > 0) {
				ByteArrayInputStream bai = new ByteArrayInputStream(r
						.getRecord(1));
				DataInputStream dis = new DataInputStream(bai);
				for (int i = 0; i <= 3; i++) {
					slotScores[i] = dis.readInt();
					slotLevels[i] = dis.readInt();
					slotNames[i] = dis.readUTF();
					slotHasSave[i] = dis.readBoolean();
				}
				for (int i = 0; i < 4; i++) {
					for (int j = 0; j < 3; j++) {
						nameGlyphs[i][j] = dis.readByte();
					}
				}
				dis.close();
				bai.close();
			}
			r.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Can't load Role RMS");
		}
	}

	/**
	 * Reuses the record list and adds a prompt. Before a target is chosen it asks for a slot;
	 * afterwards it asks for confirmation and blinks, because the colour index drops by 2 whenever
	 * tick / 2 is even. Example, not pressed: tick 4 gives pair 0 and tick 6 gives pair 2, and
	 * pressing adds 2 more.
	 */
	private void paintDeleteConfirm() {
		paintRecordOptions();
		SpriteRenderer
				.addOutlineText(
						(byte) 4,
						targetSlot >= 4 ? "选择要删除的存档" : "确认删除当前存档?",
						88,
						23 + 134,
						17,
						textColors[2
								- (targetSlot < 4 && tick / 2 % 2 == 0 ? 2 : 0)
								+ pressFlag * 2],
						textColors[3
								- (targetSlot < 4 && tick / 2 % 2 == 0 ? 2 : 0)
								+ pressFlag * 2], 2);
	}

	/**
	 * Same column-and-clip scheme as paintModeSelect, but with three option columns of
	 * modeStageImage for the start, copy and delete choices that keyReleased acts on.
	 */
	private void paintModeSetup(Graphics g) {
		g.setClip(0, 0, 176, 220);
		g.drawImage(menuBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(startImage, 88, 110 - modeImage.getHeight() / 2,
				Graphics.HCENTER | Graphics.TOP);
		g.setClip(65, 65, 20, 78);
		g.drawImage(modeStageImage, 65, 65, Graphics.TOP | Graphics.LEFT);
		g.setClip(95, 65, 20, 37);
		g.drawImage(modeStageImage, 95, -13, Graphics.TOP | Graphics.LEFT);
		g.setClip(95, 103, 20, 39);
		g.drawImage(modeStageImage, 95, 65, Graphics.TOP | Graphics.LEFT);
		g.setClip(125, 65, 20, 37);
		g.drawImage(modeStageImage, 125, -51, Graphics.TOP | Graphics.LEFT);
		g.setClip(125, 103, 20, 39);
		g.drawImage(modeStageImage, 125, 65, Graphics.TOP | Graphics.LEFT);
		switch (menuIndex) {
		case 0:
			g.setClip(65, 65, 20, 78);
			g.drawImage(modeStageImage, 45, 64, Graphics.TOP | Graphics.LEFT);
			drawArrowAnim(g, 68, 51, 152);
			break;
		case 1:
			g.setClip(95, 65, 20, 37);
			g.drawImage(modeStageImage, 75, -14, Graphics.TOP | Graphics.LEFT);
			g.setClip(95, 103, 20, 39);
			g.drawImage(modeStageImage, 75, 64, Graphics.TOP | Graphics.LEFT);
			drawArrowAnim(g, 98, 51, 152);
			break;
		case 2:
			g.setClip(125, 65, 20, 37);
			g
					.drawImage(modeStageImage, 105, -52, Graphics.TOP
							| Graphics.LEFT);
			g.setClip(125, 103, 20, 39);
			g.drawImage(modeStageImage, 105, 64, Graphics.TOP | Graphics.LEFT);
			drawArrowAnim(g, 128, 51, 152);
			break;
		default:
			break;
		}
	}

	/**
	 * Releases every SpriteRenderer image before going to mode select, so the sprite images loaded
	 * so far are released before the slot menus.
	 */
	private void resetScene() {
		for (int i = 0; i < SpriteRenderer.imageNames.length; i++) {
			SpriteRenderer.releaseImage(i);
		}
		screenTimer = 0;
		setScreen(SCREEN_MODE_SELECT);
	}

	/**
	 * previousScreen must be taken before screenState is overwritten so back keys can return.
	 * Zeroing screenTimer makes screens that use it as a cursor start on their first item. Setting
	 * the same state twice makes previousScreen equal the current state.
	 */
	public static void setScreen(byte screen) {
		screenTimer = 0;
		previousScreen = screenState;
		screenState = screen;
	}

	public void showNotify() {
	}

	public void hideNotify() {
	}

	/**
	 * The dialog box is placed at (20, 56); drawTypedText then reveals the text one character at a
	 * time while textVisible stays true.
	 */
	public static void setDialogText(String text) {
		textVisible = true;
		pendingText = text;
		textX = 20;
		textY = 240 - 184;
	}

	/**
	 * Draws the dialog box, then the characters from the start of the current 20-character page up
	 * to typedCount, laid out five per row in four rows 20 px apart. One character is added every
	 * other tick, and after the last one the dialog is hidden and reset. Example: typedCount 23
	 * shows characters 20 to 23 across row 0.
	 */
	public void drawTypedText() {
		SpriteRenderer.addImage(85, textX, textY,
				20, (byte) 0, 1);
		char[] s = pendingText.toCharArray();
		for (int i = typedCount / 20 * 20; i <= typedCount; i++) {
			SpriteRenderer.addText((byte) 4, String.valueOf(s[i]), textX + 15 + 20
					* (i % 5), textY + 2 + 20 * (i % 20 / 5), 20, 16777215, 2);
		}
		if (tick % 2 == 0) {
			typedCount++;
		}
		if (typedCount >= s.length) {
			textVisible = false;
			typedCount = 0;
		}
	}

	/**
	 * Story intro timed by screenTimer, which starts at 0 from setScreen. Frames below 20 draw the
	 * scene images and two bars that grow 5 px per frame. Frame 21 either queues an entry or, in
	 * mode 2, starts the chapter text. From frame 21 a block (30 - t) * 18 wide shrinks, for
	 * example 90 px at t = 25. After frame 30 the game starts, though mode 2 waits until typing
	 * ends.
	 */
	private void paintStoryScreens() {
		if (screenTimer < 20) {
			SpriteRenderer.addImage(33, 0, 169, 36,
					(byte) 0, 2);
			SpriteRenderer.addImage(34, 7, 165, 36,
					(byte) 0, 3);
			SpriteRenderer.addImage(35, 60, 114, 36,
					(byte) 0, 2);
			SpriteRenderer.addImage(32, 15, 154, 36,
					(byte) 0, 4);
		}
		if (screenTimer == 21) {
			if (gameMode != 2) {
				SpriteRenderer.addEntry(0, 0, 18, -1, 20, 0, 0, 0);
			} else {
				switch (chapterIndex) {
				case 0:
					setDialogText("虎牢关之战：董卓洛阳之乱后，操作檄文以达诸郡。各镇诸侯皆起兵相应共伐董卓。众军来到虎牢关前。");
					break;
				case 1:
					setDialogText("");
					break;
				case 2:
					setDialogText("建安十三年七月，曹操亲统大军10余万收服刘表，再顺长江东进，企图击败孙权，以统一天下。面对当时严峻的局势，刘备和孙权决定联合抗曹。");
					break;
				case 3:
					setDialogText("公元221年7月，刘备亲率蜀汉军队十多万人，对吴国发动了大规模的战争。孙权任命右护军、镇西将军陆逊为大都督，统率朱然、潘璋、韩当、徐盛、孙桓等部共五万人开赴前线，抵御蜀军。");
					break;
				case 4:
					setDialogText("公元228年至234年，蜀汉大丞相诸葛亮对曹魏的发动了5次战役，这便是著名的诸葛亮北伐。");
					break;
				default:
					break;
				}
			}
		}
		if (screenTimer > 20) {
			SpriteRenderer.addFilledRect((byte) 1, 0, 0,
					(30 - screenTimer) * 18, 220, true, 20, 0, 10);
		} else {
			SpriteRenderer.addFilledRect((byte) 1, 0, 14,
					176, screenTimer * 5, true, 20, 0, 10);
			SpriteRenderer.addFilledRect((byte) 1, 0, 194 - screenTimer
					* 4, 176, screenTimer * 5, true, 20, 0, 10);
		}

		if (screenTimer > 30) {
			if (gameMode == 2) {
				if (!textVisible) {
					screenTimer = 0;
					setScreen(SCREEN_GAME);
				}
			} else {
				screenTimer = 0;
				setScreen(SCREEN_GAME);
			}
		}
		screenTimer++;
	}

	/**
	 * Each logo step shows for a set number of frames, counted in menuIndex (15, 5, 15, 8), then
	 * calls keyPressed to advance along the chain in keyPressed: -5, -3, -4, -6, splash. menuIndex
	 * is zeroed so the menus start on their first item. In step -4 one image slides in 15 px per
	 * frame, for example x 158 at menuIndex 1 and a fixed 83 from 6 on.
	 */
	private void paintLogoSequence(Graphics graphics, int step) {
		switch (step) {
		case -6:
			if (++menuIndex < 15) {
				fillScreen(graphics, 0xFFFFFF);
				SpriteRenderer.addImage(71, 88, 104, 33, (byte) 0, 20);
			} else {
				keyPressed(Canvas.KEY_NUM0);
				menuIndex = 0;
			}
			break;
		case -5:
			if (++menuIndex < 5) {
				fillScreen(graphics, 0xFFFFFF);
				SpriteRenderer.addImage(55, 23, 30, 20, (byte) 0, 20);
			} else {
				keyPressed(Canvas.KEY_NUM0);
				menuIndex = 0;
			}
			break;
		case -4:
			if (++menuIndex < 15) {
				fillScreen(graphics, 0xFFFFFF);
				SpriteRenderer.addImage(55, 25, 25, 20, (byte) 0, 20);
				SpriteRenderer.addImage(73, 5, 114, 20, (byte) 0, 20);
				SpriteRenderer.addImage(26,
						menuIndex < 6 ? 83 + (6 - menuIndex) * 15 : 83, 115,
						20, (byte) 0, 20);
			} else {
				keyPressed(Canvas.KEY_NUM0);
				menuIndex = 0;
			}
			break;
		case -3:
			if (++menuIndex < 8) {
				fillScreen(graphics, 0xFFFFFF);
				SpriteRenderer.addImage(55, 25, 25, 20, (byte) 0, 20);
				SpriteRenderer.addImage(73, 5, 114, 20, (byte) 0, 20);
			} else {
				keyPressed(Canvas.KEY_NUM0);
				menuIndex = 0;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The logo is shown until screenTimer reaches 62 (both branches draw the same thing), then the
	 * menu image with a prompt that is visible on 2 of every 4 ticks; keyReleased leaves this
	 * screen only once screenTimer exceeds 57.
	 */
	private void paintSplash(Graphics graphics) {
		if (screenTimer < 32) {
			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, 0, getWidth(), getHeight());
			graphics.drawImage(logoImage, getWidth() / 2 - logoImage.getWidth()
					/ 2, getHeight() / 2 - logoImage.getHeight() / 2,
					Graphics.TOP | Graphics.LEFT);
		} else if (screenTimer < 62) {
			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, 0, getWidth(), getHeight());
			graphics.drawImage(logoImage, getWidth() / 2 - logoImage.getWidth()
					/ 2, getHeight() / 2 - logoImage.getHeight() / 2,
					Graphics.TOP | Graphics.LEFT);
		} else {
			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, 0, getWidth(), getHeight());
			graphics.drawImage(menuImage, getWidth() / 2 - menuImage.getWidth()
					/ 2, getHeight() / 2 - menuImage.getHeight() / 2,
					Graphics.TOP | Graphics.LEFT);
			if (tick % 4 > 1) {
				graphics.drawString("", 88, 180, 17);
			}
		}
		screenTimer++;
	}

	/**
	 * Loads the images the current state draws, each only while its field is null, so it is loaded
	 * once until releaseStateImages drops it.
	 */
	protected void loadStateImages() {
		switch (screenState) {
		case MENU_MAIN:
		case MENU_GAME:
			if (menuTitleImage == null) {
				menuTitleImage = SpriteRenderer.loadImage("menu1");
			}
			if (menuStrImage == null) {
				menuStrImage = SpriteRenderer.loadImage("menustr");
			}
			if (pointImage == null) {
				pointImage = SpriteRenderer.loadImage("point1");
			}
			if (menuBgImage == null) {
				menuBgImage = SpriteRenderer.loadImage("menubg");
			}
			break;
		case MENU_SETTING:
			if (setupRimImage == null) {
				setupRimImage = SpriteRenderer.loadImage("setuprim");
			}
			if (setupWordImage == null) {
				setupWordImage = SpriteRenderer.loadImage("setupword");
			}
			if (setupImage == null) {
				setupImage = SpriteRenderer.loadImage("setup");
			}
			break;
		case SCREEN_MODE_SELECT:
			if (modeImage == null) {
				modeImage = SpriteRenderer.loadImage("gamemode");
			}
			if (modeWordImage == null) {
				modeWordImage = SpriteRenderer.loadImage("modeword");
			}
			if (modeRimImage == null) {
				modeRimImage = SpriteRenderer.loadImage("moderim");
			}
			break;
		case SCREEN_MODE_SETUP:
		case SCREEN_SLOT_DETAIL:
			if (startImage == null) {
				startImage = SpriteRenderer.loadImage("start");
			}
			if (numberImage == null) {
				numberImage = SpriteRenderer.loadImage("number");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Dropping these references lets memory be reclaimed once a state no longer needs them;
	 * loadStateImages fetches them again when a state that uses them returns.
	 */
	protected void releaseStateImages() {
		switch (screenState) { // 根据当前状态决定哪些图片要卸载
		case MENU_MAIN:
		case MENU_GAME:
			if (menuImage != null) {
				menuImage = null; // 卸载菜单主图
			}
			if (logoImage != null) {
				logoImage = null; // 卸载 logo
			}
			if (spImage != null) {
				spImage = null; // 卸载特殊图
			}
			if (setupRimImage != null) {
				setupRimImage = null;
			}
			if (setupWordImage != null) {
				setupWordImage = null;
			}
			break;
		case SCREEN_GAME:
			if (pointImage == null) {
				pointImage = null;
			}
			if (menuStrImage != null) {
				menuStrImage = null;
			}
			if (menuBgImage != null) {
				menuBgImage = null;
			}
			if (modeImage == null) {
				modeImage = null;
			}
			if (modeWordImage != null) {
				modeWordImage = null;
			}
			if (modeRimImage != null) {
				modeRimImage = null;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Per-frame pipeline. It releases and loads images, advances tick and dispatches on
	 * screenState. It then overlays the typewriter dialog, updates SpriteRenderer and draws the
	 * queued entries. Because the queue is drawn last, queued sprites cover anything a screen drew
	 * directly on g.
	 */
	protected void paint(Graphics g) {
		releaseStateImages(); // 检查并卸载不需要的图片
		loadStateImages(); // 检查并加载需要的图片
		tick++; // 全局计时
		g.setFont(mediumFont);
		switch (screenState) {
		case -6:
			paintLogoSequence(g, -6);
			break;
		case -5:
			paintLogoSequence(g, -5);
			break;
		case -4:
			paintLogoSequence(g, -4);
			break;
		case -3:
			paintLogoSequence(g, -3);
			break;
		case SCREEN_SPLASH:
			SpriteRenderer.fillBackground(g, 0);
			paintSplash(g);
			break; // 绘制启动画面
		case SCREEN_RESET:
			SpriteRenderer.fillBackground(g, 0);
			resetScene();
			break;
		case TRANSITION_SCREEN:
			SpriteRenderer.fillBackground(g, 0); // 过渡场景
			paintTransition(); // 绘制过渡动画
			break;
		case MENU_MAIN:
			SpriteRenderer.fillBackground(g, 0);
			paintMainMenu(g);
			break; // 主菜单
		case MENU_GAME:
			SpriteRenderer.fillBackground(g, 0);
			paintGameMenu(g);
			break;
		case MENU_SETTING:
			SpriteRenderer.fillBackground(g, 0);
			paintSetupScreen(g);
			break;
		case MENU_HELP:
			SpriteRenderer.fillBackground(g, 0);
			paintHelp();
			break;
		case MENU_ABOUT:
			SpriteRenderer.fillBackground(g, 0); // 关于界面
			paintAbout();
			break;
		case SCREEN_GAME:
			SpriteRenderer.fillBackground(g, 0); // 游戏界面
			game.update(); // 游戏逻辑更新
			game.render(); // 游戏渲染
			// The exit request is acted on only after a complete update and render.
			if (exitRequested) { // 如果请求退出
				screenState = SCREEN_GAME_EXIT;
			}
			break;
		case SCREEN_WELCOME:
			SpriteRenderer.fillBackground(g, 0);
			paintEmpty();
			break;
		// Only clears the flag and draws nothing, so the screen stays in this state until
		// something else changes it.
		case SCREEN_GAME_EXIT:
			exitRequested = false; // 重置退出标志
			break;
		case SCREEN_STORY:
			SpriteRenderer.fillBackground(g, 0);
			paintStoryScreens(); // 剧情界面
			break;
		case SCREEN_BLANK:
			SpriteRenderer.fillBackground(g, 0);
			paintBlank();
			break;
		case SCREEN_MODE_SELECT:
			SpriteRenderer.fillBackground(g, 0);
			paintModeSelect(g); // 模式选择
			break;
		case SCREEN_LEVEL_SELECT:
			SpriteRenderer.fillBackground(g, 0);
			paintLevelSelect();
			break;
		case SCREEN_MODE_SETUP:
			SpriteRenderer.fillBackground(g, 0);
			paintModeSetup(g);
			break;
		case SCREEN_COPY_CONFIRM:
			SpriteRenderer.fillBackground(g, 0);
			paintCopyConfirm(); // 复制确认
			break;
		case SCREEN_DELETE_CONFIRM:
			SpriteRenderer.fillBackground(g, 0);
			paintDeleteConfirm(); // 删除确认
			break;
		case SCREEN_SLOT_DETAIL:
			SpriteRenderer.fillBackground(g, 0);
			paintSlotDetail(g); // 槽位详情
			break;
		case SCREEN_NAME_ENTRY:
			SpriteRenderer.fillBackground(g, 0);
			paintNameEntry(g); // 名字输入
			break;
		case SCREEN_PURCHASE:
			paintPurchase(g);
			break;
		default:
			break;
		}
		if (textVisible) {
			drawTypedText();
		}
		SpriteRenderer.updateAll();
		drawEntries(g);
	}

	private void paintEmpty() {
	}

	/**
	 * Prompt text has three cases: with no source chosen it asks for a source, with a source but
	 * no target it asks where to copy, and with both it asks to confirm the overwrite, blinking
	 * like the delete prompt.
	 */
	private void paintCopyConfirm() {
		paintRecordOptions();
		SpriteRenderer
				.addOutlineText(
						(byte) 4,
						targetSlot >= 4 ? sourceSlot != 4 ? "选择要复制到何处" : "选择要复制的存档"
								: "确认覆盖当前存档?",
						88,
						23 + 134,
						17,
						textColors[2
								- (targetSlot < 4 && tick / 2 % 2 == 0 ? 2 : 0)
								+ pressFlag * 2],
						textColors[3
								- (targetSlot < 4 && tick / 2 % 2 == 0 ? 2 : 0)
								+ pressFlag * 2], 2);
	}

	/**
	 * Advances screenTimer by 2 per frame. Up to 20 (ten frames), two bars of height (20 - t) * 4
	 * close in; at t = 10 they are 40 px high and the lower one starts at y 154. From 21 to 39 one
	 * sprite shows, and from 40 two. At 69 or more it releases images, resets the game, saves slot
	 * info in mode 2, closes any music and moves to the story screen.
	 */
	private void paintTransition() {
		screenTimer += 2;
		SpriteRenderer.addImage(33, 0, 169, 36,
				(byte) 0, 2);
		SpriteRenderer.addImage(34, 7, 165, 36,
				(byte) 0, 3);
		SpriteRenderer.addImage(35, 60, 114, 36,
				(byte) 0, 2);
		if (screenTimer > 20 * 2 - 1) {
			SpriteRenderer.addSpriteBytes(32, 15, 154,
					new byte[] { 0, 0, 57, 10 }, 36, (byte) 0, 4);
			SpriteRenderer.addSpriteBytes(32, 72, 154,
					new byte[] { 0, 0, 57, 10 }, 36, (byte) 0, 4);
		} else if (screenTimer > 20) {
			SpriteRenderer.addSpriteBytes(32, 15, 154,
					new byte[] { 0, 0, 57, 10 }, 36, (byte) 0, 4);
		} else {
			SpriteRenderer.addFilledRect((byte) 1, 0, 0, 176,
					(20 - screenTimer) * 4, true, 20, 0, 200);
			SpriteRenderer.addFilledRect((byte) 1, 0, 214 - 20
					- (20 - screenTimer) * 4, 176, (20 - screenTimer) * 4,
					true, 20, 0, 200);
		}
		if (screenTimer >= 69) {
			for (int i = 0; i < SpriteRenderer.imageNames.length; i++) {
				SpriteRenderer.releaseImage(i);
			}
			game.reset();
			screenTimer = 0;
			if (gameMode == 2) {
				saveSlotInfo(lastSlot);
			}

			if (game.music != null) {
				game.music.close();
				game.music = null;
			}
			setScreen(SCREEN_STORY);
		}
	}

	private void paintAbout() {
		SpriteRenderer.addFilledRect((byte) 1, 0, 0, 176,
				220, true, 20, 0, 20);
		SpriteRenderer.addText((byte) 4, "", 88, 4, 17, 0xFFFFFF, 1 + 4 * 5);
		for (int i = 0; i < aboutLines.length; i++) {
			SpriteRenderer.addText((byte) 4, aboutLines[i],
					88, 22 + 3 + i * 20, 17, 0xFFFFFF, 1 + 4 * 5);
		}
		SpriteRenderer.addText((byte) 4, "",
				shiftX + 140 + 1, shiftY + 184, 20, 16777215, 111);
	}

	private void paintHelp() {
		final int itemsPerPage = 6;
		pageTotal = (helpLines.length - 1) / itemsPerPage + 1;
		if (screenTimer >= pageTotal || screenTimer < 0) {
			screenTimer = (screenTimer + pageTotal) % pageTotal;
		}
		int first = screenTimer * itemsPerPage;
		SpriteRenderer.addFilledRect((byte) 1, 0, 0, 176,
				220, true, 20, 0, 100);
		SpriteRenderer.addText((byte) 4, "",
				shiftX + 88 + 1, 20 / 2 + shiftY, 17, 16777215, 111);
		for (int i = 0; i < itemsPerPage; i++) {
			if (first + i >= helpLines.length)
				break;
			SpriteRenderer.addText((byte) 4,
					helpLines[first + i], shiftX + 88, 20 + 35 + i
							* 20 + shiftY, 17, 0xFFFFFF, 111);
		}
		if (screenTimer != 0) {
			SpriteRenderer.addText((byte) 4, "", shiftX
					+ 88 - 1, shiftY + 174, 24, 0xFFFFFF, 111);
		}

		if (screenTimer != pageTotal - 1) {
			SpriteRenderer.addText((byte) 4, "", shiftX
					+ 88 + 1, shiftY + 174, 20, 0xFFFFFF, 111);
		}
		SpriteRenderer.addText((byte) 4, "",
				shiftX + 140 + 1, shiftY + 184, 20,
				16777215, 111);
	}

	/**
	 * Three option columns 40 px apart, each drawn from setupWordImage through clips, with the
	 * selected column (screenTimer) redrawn from 16 px further left in the sheet. Red dots show
	 * the applied music, sound and vibration settings on the upper row when on and the lower row
	 * when off. setupRimImage frames show the pending choice held in checkStates.
	 */
	private void paintSetupScreen(Graphics graphics) {
		graphics.setClip(0, 0, 176, 220);
		graphics.drawImage(menuBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(setupImage, 88, 110 - setupImage.getHeight() / 2,
				Graphics.HCENTER | Graphics.TOP);
		for (int i = 0; i < 3; i++) {
			graphics.setClip(55 + i * 40, 38, 16, 26);
			graphics.drawImage(setupWordImage, 55 + i * 40, 38 - i * 26,
					Graphics.TOP | Graphics.LEFT);
			graphics.setClip(55 + i * 40, 95, 16, 13);
			graphics.drawImage(setupWordImage, 55 + i * 40, 17,
					Graphics.TOP | Graphics.LEFT);
			graphics.setClip(55 + i * 40, 138, 16, 13);
			graphics.drawImage(setupWordImage, 55 + i * 40, 138 - 64 - 27,
					Graphics.TOP | Graphics.LEFT);
			if (screenTimer == i) {
				graphics.setClip(55 + i * 40, 38, 16, 26);
				graphics.drawImage(setupWordImage, 55 + i * 40 - 16,
						38 - i * 26, Graphics.TOP | Graphics.LEFT);
				graphics.setClip(55 + i * 40, 95, 16, 13);
				graphics.drawImage(setupWordImage, 55 + i * 40 - 16,
						17, Graphics.TOP | Graphics.LEFT);
				graphics.setClip(55 + i * 40, 138, 16, 13);
				graphics.drawImage(setupWordImage, 55 + i * 40 - 16,
						138 - 64 - 27, Graphics.TOP | Graphics.LEFT);
			}
		}
		graphics.setClip(0, 0, 176, 220);
		graphics.setColor(255, 0, 0);
		if (musicOn) {
			graphics.fillArc(61, 77, 4, 4, 0, 360);
		} else {
			graphics.fillArc(61, 120, 4, 4, 0, 360);
		}
		if (sfxOn) {
			graphics.fillArc(101, 77, 4, 4, 0, 360);
		} else {
			graphics.fillArc(101, 120, 4, 4, 0, 360);
		}
		if (vibrateOn) {
			graphics.fillArc(141, 77, 4, 4, 0, 360);
		} else {
			graphics.fillArc(141, 120, 4, 4, 0, 360);
		}

		if (checkStates[0]) {
			graphics.drawImage(setupRimImage, 54, 72, Graphics.TOP
					| Graphics.LEFT);
		} else {
			graphics.drawImage(setupRimImage, 54, 115, Graphics.TOP
					| Graphics.LEFT);
		}
		if (checkStates[1]) {
			graphics.drawImage(setupRimImage, 95, 72, Graphics.TOP
					| Graphics.LEFT);
		} else {
			graphics.drawImage(setupRimImage, 95, 115, Graphics.TOP
					| Graphics.LEFT);
		}
		if (checkStates[2]) {
			graphics.drawImage(setupRimImage, 134, 72, Graphics.TOP
					| Graphics.LEFT);
		} else {
			graphics.drawImage(setupRimImage, 134, 115, Graphics.TOP
					| Graphics.LEFT);
		}
	}

	/**
	 * Records lastKeyCode for the purchase screen, then applies navigation for the current state.
	 * Most confirmations only set pressFlag here for the pressed look; the actual choice is made
	 * in keyReleased, so the two handlers must stay consistent per state.
	 */
	public void keyPressed(int keyCode) {
		lastKeyCode = keyCode;
		switch (screenState) {

		// Any key during a logo step jumps to the next step, which is also how paintLogoSequence
		// advances itself.
		case -6:
			setScreen(SCREEN_SPLASH);
			game.playMusic(4);
			break;
		case -5:
			setScreen((byte) -3);
			break;
		case -4:
			setScreen((byte) -6);
			break;
		case -3:
			setScreen((byte) -4);
			break;

		case MENU_MAIN: {
			switch (keyCode) {
			case LEFT_SOFT_KEY:
			case FIRE_KEY:
			case Canvas.KEY_NUM5:
				break;
			case RIGHT_KEY:
			case Canvas.KEY_NUM6:
				// The main menu cycles through six items, 0 to 5, wrapping at both ends.
				menuIndex = (menuIndex <= 4) ? menuIndex + 1 : 0;
				break;
			case LEFT_KEY:
			case Canvas.KEY_NUM4:
				menuIndex = (menuIndex >= 1) ? menuIndex - 1 : 5;
				break;
			default:
				break;
			}
		}
			break;
		case MENU_GAME: {
			switch (keyCode) {
			case LEFT_SOFT_KEY:
			case FIRE_KEY:
			case Canvas.KEY_NUM5:
				break;
			case RIGHT_KEY:
			case Canvas.KEY_NUM6:
				// The game menu has five items, 0 to 4.
				menuIndex = (menuIndex <= 3) ? menuIndex + 1 : 0;
				break;
			case LEFT_KEY:
			case Canvas.KEY_NUM4:
				menuIndex = (menuIndex >= 1) ? menuIndex - 1 : 4;
				break;
			default:
				break;
			}
		}
			break;
		case MENU_SETTING: {
			switch (keyCode) {
			case BACK_KEY:
			case RIGHT_SOFT_KEY:
				screenTimer = 0;
				setScreen(previousScreen);
				break;
			case LEFT_SOFT_KEY:
			case FIRE_KEY:
			case Canvas.KEY_NUM5:
				// Fire applies the pending optionOn to the selected item only; Up and Down merely
				// choose the row.
				switch (screenTimer) {
				case 0:
					musicOn = optionOn;
					if (musicOn) {
						game.playMusic(4);
					} else {
						// Music is left playing when the settings were opened from the game, which
						// takes the game's music path instead.
						if (previousScreen != SCREEN_GAME) {
							game.stopMusic();
						}
					}
					break;
				case 1:
					sfxOn = optionOn;
					break;
				case 2:
					vibrateOn = optionOn;
					break;
				default:
					break;
				}
				break;
			case RIGHT_KEY:
			case Canvas.KEY_NUM6:
				if (screenTimer < 2) {
					screenTimer++;
				} else {
					screenTimer = 0;
				}
				break;
			case LEFT_KEY:
			case Canvas.KEY_NUM4:
				if (screenTimer > 0) {
					screenTimer--;
				} else {
					screenTimer = 2;
				}
				break;
			case DOWN_KEY:
			case Canvas.KEY_NUM8:
				optionOn = false;
				checkStates[screenTimer] = false;
				break;
			case UP_KEY:
			case Canvas.KEY_NUM2:
				optionOn = true;
				checkStates[screenTimer] = true;
				break;
			default:
				break;
			}
		}
			break;
		case MENU_HELP: {
			switch (keyCode) {
			case BACK_KEY:
			case RIGHT_SOFT_KEY:
				screenTimer = 0;
				setScreen(previousScreen);
				break;
			case RIGHT_KEY:
			case Canvas.KEY_NUM6:
				if (screenTimer < pageTotal - 1) {
					screenTimer++;
				}
				break;
			case LEFT_KEY:
			case Canvas.KEY_NUM4:
				if (screenTimer > 0) {
					screenTimer--;
				}
				break;
			default:
				break;
			}
		}
			break;
		case MENU_ABOUT: {
			switch (keyCode) {
			case BACK_KEY:
			case RIGHT_SOFT_KEY:
				setScreen(previousScreen);
				break;
			default:
				break;
			}
		}
			break;
		case SCREEN_GAME: {
			if (inputLocked) {
				return;
			}
			// The game handles the key first; the right soft key then also sets
			// ChessGame.selectedPiece to 32 and puts the cursor on positions[0].
			game.handleKey(keyCode);
			switch (keyCode) {
			case RIGHT_SOFT_KEY:
				ChessGame.selectedPiece = 32;
				ChessGame.cursorX = (byte) ChessGame.positions[0][0];
				ChessGame.cursorY = (byte) ChessGame.positions[0][1];
				break;
			default:
				break;
			}
		}
			break;
		case SCREEN_WELCOME: {
			switch (keyCode) {
			case LEFT_SOFT_KEY:
			case FIRE_KEY:
			case Canvas.KEY_NUM5:
				switch (screenTimer) {
				case 0:
					setScreen(TRANSITION_SCREEN);
					break;
				case 1:
					setScreen(MENU_MAIN);
					break;
				case 2:
					setScreen(SCREEN_BLANK);
					break;
				default:
					break;
				}
				break;
			case DOWN_KEY:
			case Canvas.KEY_NUM8:
				// The three welcome items wrap 0 to 2.
				screenTimer = screenTimer + 1 < 3 ? screenTimer + 1 : 0;
				break;
			case UP_KEY:
			case Canvas.KEY_NUM2:
				screenTimer = screenTimer - 1 > -1 ? screenTimer - 1 : 2;
				break;
			default:
				break;
			}
		}
			break;
		case SCREEN_MODE_SELECT: {
			switch (keyCode) {
			case RIGHT_SOFT_KEY:
				setScreen(MENU_MAIN);
				menuIndex = 0;
				break;
			case LEFT_SOFT_KEY:
			case FIRE_KEY:
			case Canvas.KEY_NUM5:
				pressFlag = 1;
				gameMode = (byte) menuIndex;
				switch (menuIndex) {
				case 1:
					optionOn = true;
					break;
				default:
					break;
				}
				break;
			case RIGHT_KEY:
			case Canvas.KEY_NUM6:
				// Left and Right only toggle between items 0 and 1 here.
				if (menuIndex == 0) {
					menuIndex = 1;
				}
				break;
			case LEFT_KEY:
			case Canvas.KEY_NUM4:
				if (menuIndex == 1) {
					menuIndex = 0;
				}
				break;
			default:
				break;
			}
		}
			break;
		case SCREEN_LEVEL_SELECT: {
			switch (keyCode) {
			case RIGHT_SOFT_KEY:
				setScreen(MENU_MAIN);
				menuIndex = 1;
				break;
			case LEFT_SOFT_KEY:
			case FIRE_KEY:
			case Canvas.KEY_NUM5:
				pressFlag = 1;
				// The second page adds 5, so menuIndex 2 with optionOn false gives level 7; the
				// transition starts only when that level is not above unlockedLevel.
				selectedLevel = menuIndex + (optionOn ? 0 : 5);

				if (selectedLevel <= unlockedLevel) {
					setScreen(TRANSITION_SCREEN);
				}
				break;
			case RIGHT_KEY:
			case Canvas.KEY_NUM6:
				optionOn = false;
				break;
			case LEFT_KEY:
			case Canvas.KEY_NUM4:
				optionOn = true;
				break;
			case DOWN_KEY:
			case Canvas.KEY_NUM8:
				menuIndex = (menuIndex <= 3) ? menuIndex + 1 : 0;
				break;
			case UP_KEY:
			case Canvas.KEY_NUM2:
				menuIndex = (menuIndex >= 1) ? menuIndex - 1 : 4;
				break;
			default:
				break;
			}
		}
			break;
		case SCREEN_MODE_SETUP:
			switch (keyCode) {
			case RIGHT_SOFT_KEY:
				setScreen(SCREEN_MODE_SELECT);
				menuIndex = 0;
				break;
			case LEFT_SOFT_KEY:
			case FIRE_KEY:
			case Canvas.KEY_NUM5:
				pressFlag = 1;
				break;
			case RIGHT_KEY:
			case Canvas.KEY_NUM6:
				menuIndex = (menuIndex <= 1) ? menuIndex + 1 : 0;
				break;
			case LEFT_KEY:
			case Canvas.KEY_NUM4:
				menuIndex = (menuIndex >= 1) ? menuIndex - 1 : 2;
				break;
			default:
				break;
			}
			break;
		case SCREEN_COPY_CONFIRM:
		case SCREEN_DELETE_CONFIRM:
			switch (keyCode) {
			// Backing out resets every dialog selection, so the next visit starts with no source,
			// no target and "no" chosen.
			case RIGHT_SOFT_KEY:
				setScreen(SCREEN_MODE_SELECT);
				targetSlot = 4;
				sourceSlot = 4;
				confirmChoice = 1;
				menuIndex = 0;
				break;
			case LEFT_SOFT_KEY:
			case FIRE_KEY:
			case Canvas.KEY_NUM5:
				pressFlag = 1;
				break;
			case DOWN_KEY:
			case Canvas.KEY_NUM8:
				// While picking a target, the cursor wraps 0 to 3 and skips the source slot. With
				// source 2, Down from 1 goes to 2 and then on to 3.
				if (targetSlot == 4) {
					menuIndex = (menuIndex <= 2) ? menuIndex + 1 : 0;
					if (menuIndex == sourceSlot) {
						menuIndex = (menuIndex <= 2) ? menuIndex + 1 : 0;
					}
				} else {
					confirmChoice = 1;
				}
				break;
			case UP_KEY:
			case Canvas.KEY_NUM2:
				if (targetSlot == 4) {
					menuIndex = (menuIndex >= 1) ? menuIndex - 1 : 3;
					if (menuIndex == sourceSlot) {
						menuIndex = (menuIndex >= 1) ? menuIndex - 1 : 3;
					}
				} else {
					confirmChoice = 0;
				}
				break;
			default:
				break;
			}
			break;
		case SCREEN_SLOT_DETAIL:
			switch (keyCode) {
			case RIGHT_SOFT_KEY:
				setScreen(SCREEN_MODE_SELECT);
				currentSlot = 0;
				targetSlot = 4;
				sourceSlot = 4;
				confirmChoice = 1;
				menuIndex = 0;
				break;
			case LEFT_SOFT_KEY:
			case FIRE_KEY:
			case Canvas.KEY_NUM5:
				pressFlag = 1;
				break;
			case RIGHT_KEY:
			case Canvas.KEY_NUM6:
				// Left and Right here move both currentSlot and menuIndex, each wrapping over the
				// four slots.
				currentSlot++;
				if (currentSlot > 3) {
					currentSlot = 0;
				}
				if (targetSlot == 4) {
					menuIndex = (menuIndex <= 2) ? menuIndex + 1 : 0;
					if (menuIndex == sourceSlot) {
						menuIndex = (menuIndex <= 2) ? menuIndex + 1 : 0;
					}
				} else {
					confirmChoice = 1;
				}
				break;
			case LEFT_KEY:
			case Canvas.KEY_NUM4:
				currentSlot--;
				if (currentSlot < 0) {
					currentSlot = 3;
				}
				if (targetSlot == 4) {
					menuIndex = (menuIndex >= 1) ? menuIndex - 1 : 3;
					if (menuIndex == sourceSlot) {
						menuIndex = (menuIndex >= 1) ? menuIndex - 1 : 3;
					}
				} else {
					confirmChoice = 0;
				}
				break;
			default:
				break;
			}
			break;
		case SCREEN_NAME_ENTRY:
			switch (keyCode) {
			case CLEAR_KEY:
				// Clears the last filled glyph position, working backwards from the third.
				if (nameGlyphs[currentSlot][2] > 0) {
					nameGlyphs[currentSlot][2] = 0;
				} else if (nameGlyphs[currentSlot][1] > 0) {
					nameGlyphs[currentSlot][1] = 0;
				} else if (nameGlyphs[currentSlot][0] > 0) {
					nameGlyphs[currentSlot][0] = 0;
				}
				break;
			// Cancelling discards the entered glyphs and returns to the previous screen with the
			// slot cursor reset.
			case RIGHT_SOFT_KEY:
				nameGlyphs[currentSlot][0] = 0;
				nameGlyphs[currentSlot][1] = 0;
				nameGlyphs[currentSlot][2] = 0;
				setScreen(previousScreen);
				currentSlot = 0;
				menuIndex = 1;
				break;
			// Confirms the name: mode 1 goes on to level select first, modes 0 and 2 go straight
			// to the transition.
			case LEFT_SOFT_KEY:
				keyHeld = 1;
				switch (gameMode) {
				case 0:
					setScreen(TRANSITION_SCREEN);
					break;
				case 1:
					setScreen(SCREEN_LEVEL_SELECT);
					break;
				case 2:
					setScreen(TRANSITION_SCREEN);
					break;
				default:
					break;
				}
				break;
			case FIRE_KEY:
			case Canvas.KEY_NUM5:
				// The glyph code is pageCursor + (pageOffset + menuIndex) * 7 + 1, the inverse of
				// the decoding in paintNameEntry: cursor column 3 on visible row 2 with pageOffset
				// 1 gives 25, which is sheet cell (3, 3). The matching charTable label is appended
				// to slotNames.
				if (nameGlyphs[currentSlot][0] == 0) {
					nameGlyphs[currentSlot][0] = (byte) (pageCursor
							+ (pageOffset + menuIndex) * 7 + 1);
					slotNames[currentSlot] = charTable[charRow][charCol];
				} else if (nameGlyphs[currentSlot][1] == 0) {
					nameGlyphs[currentSlot][1] = (byte) (pageCursor
							+ (pageOffset + menuIndex) * 7 + 1);
					slotNames[currentSlot] = slotNames[currentSlot]
							+ charTable[charRow][charCol];
				} else if (nameGlyphs[currentSlot][2] == 0) {
					nameGlyphs[currentSlot][2] = (byte) (pageCursor
							+ (pageOffset + menuIndex) * 7 + 1);
					slotNames[currentSlot] = slotNames[currentSlot]
							+ charTable[charRow][charCol];
				}
				pressFlag = 1;
				break;
			case RIGHT_KEY:
			case Canvas.KEY_NUM6:
				// charCol wraps with pageCursor so both name the same column.
				charCol = charCol >= 6 ? 0 : charCol + 1;
				pageCursor = pageCursor >= 6 ? (byte) 0
						: (byte) (pageCursor + 1);
				break;
			case LEFT_KEY:
			case Canvas.KEY_NUM4:
				charCol = charCol <= 0 ? 6 : charCol - 1;
				pageCursor = pageCursor <= 0 ? (byte) 6
						: (byte) (pageCursor - 1);
				break;
			case DOWN_KEY:
			case Canvas.KEY_NUM8:
				// The cursor moves within the four visible rows first, then scrolls pageOffset up
				// to 6; charRow follows and stops at 9.
				if (menuIndex < 3) {
					menuIndex++;
				} else {
					pageOffset = (pageOffset >= 6) ? (byte) 6
							: (byte) (pageOffset + 1);
				}
				charRow = charRow >= 9 ? 9 : charRow + 1;
				break;
			case UP_KEY:
			case Canvas.KEY_NUM2:
				if (menuIndex > 0) {
					menuIndex--;
				} else {
					pageOffset = (pageOffset <= 0) ? (byte) 0
							: (byte) (pageOffset - 1);
				}
				charRow = charRow <= 0 ? 0 : charRow - 1;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the pressed visuals and lastKeyCode, then commits the selection for the current
	 * state; the commit happens on release so the pressed frame set in keyPressed shows while the
	 * key is down.
	 */
	public void keyReleased(int keyCode) {
		lastKeyCode = 999999;
		pressFlag = 0;
		keyHeld = 0;
		switch (screenState) {
		case SCREEN_SPLASH:
			if (screenTimer > 20 * 3 - 3) {
				screenTimer = 0;
				menuIndex = 0;
				setScreen(MENU_MAIN);
			}
			break;
		case MENU_MAIN:
			switch (keyCode) {
			case LEFT_SOFT_KEY:
			case FIRE_KEY:
				switch (menuIndex) {
				case 0:
					// Starting a game requires both purchase messages (roleLevel 2); otherwise the
					// purchase screen is shown.
					if (roleLevel == 2) {
						setScreen(SCREEN_RESET);
					} else {
						setScreen(SCREEN_PURCHASE);
					}
					break;
				case 1:
					setScreen(MENU_HELP);
					break;
				case 2:
					setScreen(MENU_ABOUT);
					break;
				case 3:
					setScreen(MENU_SETTING);
					break;
				case 4:
					GameMIDlet.exit();
					break;
				case 5:
					// The MIDlet exits whether or not the request succeeded.
					try {
						GameMIDlet.instance.platformRequest(downloadUrl);
					} catch (ConnectionNotFoundException e) {
						e.printStackTrace();
					}
					GameMIDlet.exit();
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			break;
		case MENU_GAME: {
			switch (keyCode) {
			case LEFT_SOFT_KEY:
			case FIRE_KEY:
			case Canvas.KEY_NUM5:
				switch (menuIndex) {
				case 0:
					setScreen(SCREEN_GAME);
					break;
				case 1:
					setScreen(MENU_HELP);
					break;
				case 2:
					// Writes the current game into lastSlot using the layout for gameMode, queues
					// an on-screen notice entry, then also rewrites the slot summaries.
					switch (gameMode) {
					case 0:
						saveSlotGame(lastSlot);
						break;
					case 1:
						saveSlotGame(lastSlot);
						break;
					case 2:
						saveSlotInfo(lastSlot);
						break;
					default:
						break;
					}
					SpriteRenderer.addEntry(62, 91, 17, -1, 5, 0, 0, 100);
					saveCurrentSlot();
					break;
				case 3:
					setScreen(MENU_SETTING);
					break;
				case 4:
					menuIndex = 0;
					setScreen(MENU_MAIN);
					SpriteRenderer.clearAll();
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
			break;
		case SCREEN_GAME: {
			switch (keyCode) {
			case LEFT_SOFT_KEY:
				setScreen(MENU_GAME);
				break;
			default:
				break;
			}
		}
			break;
		// Releasing any key while still on this screen exits; fire changes the state on press, so
		// its release is handled by the new state.
		case SCREEN_WELCOME:
			GameMIDlet.exit();
			break;
		case SCREEN_MODE_SELECT:
			switch (keyCode) {
			case LEFT_SOFT_KEY:
			case FIRE_KEY:
			case Canvas.KEY_NUM5:
				gameMode = (byte) menuIndex;
				setScreen(SCREEN_SLOT_DETAIL);
				menuIndex = 0;
				break;
			default:
				break;
			}
			break;
		case SCREEN_MODE_SETUP:
			switch (keyCode) {
			case LEFT_SOFT_KEY:
			case FIRE_KEY:
			case Canvas.KEY_NUM5:
				// The store is reread before the record screens so they show what is actually
				// saved.
				readSaveData();
				switch (menuIndex) {
				case 0:
					setScreen(SCREEN_SLOT_DETAIL);
					break;
				case 1:
					setScreen(SCREEN_COPY_CONFIRM);
					break;
				case 2:
					setScreen(SCREEN_DELETE_CONFIRM);
					break;
				default:
					break;
				}
				menuIndex = 0;
				break;
			default:
				break;
			}
			break;
		case SCREEN_COPY_CONFIRM:
			switch (keyCode) {
			case LEFT_SOFT_KEY:
			case FIRE_KEY:
			case Canvas.KEY_NUM5:
				// Three presses drive a copy: the first picks the source, the second the target,
				// and the third copies the whole slot block if "yes" is selected. Any third press
				// then clears both selections. Example in mode 0 from slot 0 to slot 2: bytes 49
				// to 93 are copied to 139 to 183.
				if (sourceSlot == 4) {
					sourceSlot = (byte) menuIndex;
					menuIndex = 0;
					break;
				}
				if (targetSlot == 4) {
					targetSlot = (byte) menuIndex;
					break;
				}
				if (confirmChoice == 0) {
					switch (gameMode) {
					case 0:
						for (int i = 0; i < 45; i++) {
							saveData[targetSlot * 45 + 49 + i] = saveData[sourceSlot
									* 45 + 49 + i];
						}
						break;
					case 1:
						for (int i = 0; i < 43; i++) {
							saveData[targetSlot * 43 + 229 + i] = saveData[sourceSlot
									* 43 + 229 + i];
						}
						break;
					case 2:
						for (int i = 0; i < 12; i++) {
							saveData[targetSlot * 12 + 1 + i] = saveData[sourceSlot
									* 12 + 1 + i];
						}
						break;
					default:
						break;
					}
					writeSaveData();
					confirmChoice = 1;
				}
				targetSlot = 4;
				sourceSlot = 4;
				menuIndex = 0;
				break;
			default:
				break;
			}
			break;
		case SCREEN_DELETE_CONFIRM:
			switch (keyCode) {
			case LEFT_SOFT_KEY:
			case FIRE_KEY:
			case Canvas.KEY_NUM5:
				if (targetSlot == 4) {
					targetSlot = (byte) menuIndex;
					break;
				}
				if (confirmChoice == 0) {
					switch (gameMode) {
					case 0:
						// Zeroing only the first glyph byte is enough, because paintRecordOptions
						// treats a slot as used only when that byte is above 0.
						saveData[targetSlot * 45 + 49] = 0;
						break;
					case 1:
						saveData[targetSlot * 43 + 229] = 0;
						break;
					case 2:
						saveData[targetSlot * 12 + 1] = 0;
						break;
					default:
						break;
					}
					writeSaveData();
					confirmChoice = 1;
					targetSlot = 4;
				}
				targetSlot = 4;
				menuIndex = 0;
				break;
			default:
				break;
			}
			break;
		case SCREEN_SLOT_DETAIL:
			switch (keyCode) {
			case LEFT_SOFT_KEY:
			case FIRE_KEY:
			case Canvas.KEY_NUM5:
				// Fixes the slot that later saves write to and loads the unlock level from byte 0
				// of saveData.
				lastSlot = (byte) currentSlot;
				unlockedLevel = saveData[0];
				switch (gameMode) {
				case 0:
					if (slotHasSave[currentSlot]) {
						setScreen(TRANSITION_SCREEN);
					} else {
						setScreen(SCREEN_NAME_ENTRY);
					}
					break;
				case 1:
					if (slotHasSave[currentSlot]) {
						setScreen(TRANSITION_SCREEN);
					} else {
						setScreen(SCREEN_NAME_ENTRY);
					}
					break;
				case 2:
					if (slotHasSave[currentSlot]) {
						setScreen(TRANSITION_SCREEN);
					} else {
						setScreen(SCREEN_NAME_ENTRY);
					}
					break;
				default:
					break;
				}
				confirmChoice = 1;
				targetSlot = 4;
				menuIndex = 0;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the queued SpriteRenderer entries in ascending layer order, so higher layers cover
	 * lower ones, then empties the queue for the next frame.
	 */
	private void drawEntries(Graphics graphics) {
		sortEntries();
		for (int i = 0; i < SpriteRenderer.slotLogCount; i++) {
			SpriteRenderer.drawEntry(graphics,
					SpriteRenderer.slotLog[i]);
		}
		SpriteRenderer.slotLogCount = 0;
	}

	// 按 layer 值对绘制队列做插入排序
	private void sortEntries() {
		// Insertion sort over the queued indices; the strict < keeps entries with equal layers in
		// queue order. Example with layers [2, 0, 1]: i = 1 gives [0, 2, 1], then i = 2 gives [0,
		// 1, 2].
		int start = 0;
		for (int i = 1; i < SpriteRenderer.slotLogCount; i++) {
			if (SpriteRenderer.layer[SpriteRenderer.slotLog[i]] < SpriteRenderer.layer[SpriteRenderer.slotLog[i - 1]]) {
				int tmp = SpriteRenderer.slotLog[i];
				int j = i - 1;
				do {
					SpriteRenderer.slotLog[j + 1] = SpriteRenderer.slotLog[j];
				} while (--j >= start
						&& SpriteRenderer.layer[tmp] < SpriteRenderer.layer[SpriteRenderer.slotLog[j]]);
				SpriteRenderer.slotLog[j + 1] = tmp;
			}
		}
	}

	/**
	 * Opens or creates the save store; a failure is ignored and recordStore keeps its previous
	 * value.
	 */
	private static void openSaveStore() {
		try {
			recordStore = RecordStore.openRecordStore("save", true);
		} catch (Exception e) {
		}
	}

	/**
	 * Rereads the store first so the other slots keep their stored bytes, then fills the 12-byte
	 * mode-2 block of slot: glyphs, chapterIndex, two option flags and a date. The year is stored
	 * as year % 100 and the month 0-based.
	 */
	public void saveSlotInfo(int slot) {
		readSaveData();
		saveTime = Calendar.getInstance();
		saveData[1 + 12 * slot] = nameGlyphs[currentSlot][0];
		saveData[2 + 12 * slot] = nameGlyphs[currentSlot][1];
		saveData[3 + 12 * slot] = nameGlyphs[currentSlot][2];
		saveData[4 + 12 * slot] = chapterIndex;
		saveData[5 + 12 * slot] = (byte) (musicOn ? 1 : 0);
		saveData[6 + 12 * slot] = (byte) (optionB ? 1 : 0);
		saveData[7 + 12 * slot] = (byte) (saveTime.get(Calendar.YEAR) % 100);
		saveData[8 + 12 * slot] = (byte) saveTime.get(Calendar.MONTH);
		saveData[9 + 12 * slot] = (byte) (saveTime.get(Calendar.DAY_OF_MONTH));
		saveData[10 + 12 * slot] = (byte) (saveTime.get(Calendar.HOUR_OF_DAY));
		saveData[11 + 12 * slot] = (byte) (saveTime.get(Calendar.MINUTE));
		saveData[12 + 12 * slot] = (byte) (saveTime.get(Calendar.SECOND));
		writeSaveData();
	}

	/**
	 * Fills the 45-byte block of slot after rereading the store: glyphs, four option flags, one
	 * byte per piece and the date at offset 88. Each position is packed as (x << 4) + y, so x 4
	 * and y 9 give 0x49. Up to 32 pieces fit between offsets 56 and 87.
	 */
	public void saveSlotGame(int slot) {
		readSaveData();
		saveTime = Calendar.getInstance();
		saveData[49 + 45 * slot] = nameGlyphs[currentSlot][0];
		saveData[50 + 45 * slot] = nameGlyphs[currentSlot][1];
		saveData[51 + 45 * slot] = nameGlyphs[currentSlot][2];
		saveData[52 + 45 * slot] = (byte) (sfxOn ? 1 : 0);
		saveData[53 + 45 * slot] = (byte) (musicOn ? 1 : 0);
		saveData[54 + 45 * slot] = (byte) (optionB ? 1 : 0);
		saveData[55 + 45 * slot] = (byte) (vibrateOn ? 1 : 0);
		// 每个棋子位置压缩为一个字节：高4位 x，低4位 y
		for (int i = 0; i < ChessGame.positions.length; i++) {
			saveData[56 + 45 * slot + i] = (byte) ((ChessGame.positions[i][0] << 4) + ChessGame.positions[i][1]);
		}
		saveData[88 + 45 * slot] = (byte) (saveTime.get(Calendar.YEAR) % 100);
		saveData[89 + 45 * slot] = (byte) saveTime.get(Calendar.MONTH);
		saveData[90 + 45 * slot] = (byte) (saveTime.get(Calendar.DAY_OF_MONTH));
		saveData[91 + 45 * slot] = (byte) (saveTime.get(Calendar.HOUR_OF_DAY));
		saveData[92 + 45 * slot] = (byte) (saveTime.get(Calendar.MINUTE));
		saveData[93 + 45 * slot] = (byte) (saveTime.get(Calendar.SECOND));
		writeSaveData();
	}

	/**
	 * Writes the whole saveData array over record 1; any failure only closes the store, so the
	 * previous record stays.
	 */
	public void writeSaveData() {
		openSaveStore();
		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bao);
			for (int i = 0; i < saveData.length; i++) {
				dos.writeByte(saveData[i]);
			}
			byte[] buf = bao.toByteArray();
			bao.close();
			dos.close();
			recordStore.setRecord(1, buf, 0, buf.length);
			recordStore.closeRecordStore();
		} catch (Exception e) {
			try {
				recordStore.closeRecordStore();
			} catch (RecordStoreException e1) {
			}
		}
	}

	/**
	 * Loads record 1 into saveData one byte at a time; if the record is shorter or missing, the
	 * bytes read so far stay replaced and the rest keep their old values.
	 */
	public void readSaveData() {
		openSaveStore();
		try {
			ByteArrayInputStream bai = new ByteArrayInputStream(recordStore
					.getRecord(1));
			DataInputStream dis = new DataInputStream(bai);
			for (int i = 0; i < saveData.length; i++) {
				saveData[i] = dis.readByte();
			}
			bai.close();
			dis.close();
			recordStore.closeRecordStore();
		} catch (Exception e) {
			try {
				recordStore.closeRecordStore();
			} catch (RecordStoreException e1) {
			}
			e.printStackTrace();
			System.out.println("READ ERROR!");
		}
	}

	/**
	 * The order matters: the purchase state and slot summaries are loaded before any screen.
	 * saveData's 401 bytes hold the unlock level at 0, mode 2 at 1 to 48, mode 0 at 49 to 228 and
	 * mode 1 at 229 to 400. If record 1 is missing, a 1-byte record is added to reserve id 1 and
	 * then overwritten with the full zeroed image. ChessGame is created last, so game is null
	 * until the constructor ends.
	 */
	public ChineseChessCanvas() {
		loadRoleRecord();
		exitRequested = false;
		saveData = new byte[401];
		pressFlag = 0;
		pageOffset = 0;
		pageCursor = 0;
		setFullScreenMode(true);
		loadSlotData();
		try {
			logoImage = Image.createImage("/images/game_logo.png");
			spImage = Image.createImage("/images/game_sp.png");
			menuImage = Image.createImage("/images/menu.png");
		} catch (Exception e) {
			System.out.println("");
		}
		instance = this;
		openSaveStore();
		try {
			recordStore.getRecord(1);
			recordStore.closeRecordStore();
			readSaveData();
		} catch (Exception e) {
			try {
				recordStore.addRecord(saveData, 0, 1);
				recordStore.closeRecordStore();
				writeSaveData();
			} catch (Exception e1) {
			}
		}
		game = new ChessGame();
	}

	/**
	 * Fills the whole 176x220 screen with color.
	 */
	public static void fillScreen(Graphics graphics, int color) {
		graphics.setColor(color);
		graphics.fillRect(0, 0, 176, 220);
	}

}// class
