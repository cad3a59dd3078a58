/*
 * Queues draw items into 800-slot parallel arrays and later replays one slot at a time onto a
 * Graphics. Each add method writes the fields its kind needs at writeIndex, then advance logs the
 * slot and moves on, wrapping to slot 0 after 799. drawEntry reads a slot back by its type and
 * draws it shifted by ChineseChessCanvas.shiftX and shiftY, loading images by index on first use.
 * A second store keeps animated entries as short[8] records with integer ids; updateAll counts
 * down their timers and repeats, steps frames from SpriteRegions tables and queues each frame's
 * parts through emitFrame. updateAll only queues items, so they appear when a caller passes their
 * slots to drawEntry.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteRenderer {
    public static Random random = new Random();
    /**
     * Position in this array is the image index used by getImage, addImage and drawImageRegion,
     * and each name becomes the resource path /images/<name>.png.
     */
    public static final String[] imageNames = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "90", "91", "92", "93", "94", "95", "96", "bc", "chessboard", "chessman0", "chessman1", "chessman2", "chessman3", "chosspoint", "copyrim", "copysrim", "cp", "fl", "gamemode", "head", "headrim", "helpword", "load", "loadbg", "loadrim", "loadword", "logo1", "logo11", "logo12", "logo13", "logo14", "/logo2", "/logo3", "/logo4", "/logo5", "/logo6", "/logo7", "/logo9", "logobg", "menubg", "menustr", "menuword", "minus", "moderim", "modeword", "monternet", "name", "num", "petal", "point", "point1", "powereft", "rim", "save", "saveword", "sbgrim", "setup", "setuprim", "setuprim2", "setupword", "setupword1", "sg", "siwanng", "sp", "start", "start1", "storyrim", "sureorback", "time", "timerim", "tm", "wait", "wfstr", "wordrim", "yesorno", "yesornorim", "yesornoword", "yrim"};
    /**
     * Runs parallel to imageNames; a slot stays null until getImage first loads it, and becomes
     * null again after releaseImage.
     */
    private static Image[] imageCache = new Image[imageNames.length];
    /**
     * Read by getSheetImage as [index / 100][index % 100]; drawImageRegion sends only indexes of
     * 100 or more here, so with five rows the usable range is 100 to 499.
     */
    private static Image[][] imageSheets = new Image[5][];
    /**
     * Next slot to write in the 800-entry arrays; advance wraps it from 799 back to 0, so the
     * 801st item queued reuses slot 0.
     */
    public static int writeIndex = 0;
    /**
     * Holds each written slot number in the order the items were queued; slotLogCount is its
     * length and only advance changes it, always by raising it.
     */
    public static int[] slotLog = new int[800];
    public static short slotLogCount = 0;
    /**
     * Each array index below is one queued draw item. Which fields matter depends on its type:
     * text uses text, position, anchor, colour and layer; images use the src fields, imageIndex
     * and flipMode; shapes use width, height, the arc sizes and filled. Fields a kind does not
     * write keep whatever an earlier item left in that slot.
     */
    public static short[] srcX = new short[800];
    public static short[] srcY = new short[800];
    public static short[] srcWidth = new short[800];
    public static short[] width = new short[800];
    public static short[] height = new short[800];
    public static short[] posX = new short[800];
    public static short[] posY = new short[800];
    public static short[] srcHeight = new short[800];
    public static short[] arcWidth = new short[800];
    public static short[] arcHeight = new short[800];
    public static short[] layer = new short[800];
    public static short[] imageIndex = new short[800];
    public static int[] anchor = new int[800];
    public static byte[] flipMode = new byte[800];
    public static boolean[] filled = new boolean[800];
    public static int[] color = new int[800];
    public static String[] text = new String[800];
    /**
     * Read by drawEntry: 0 rounded rectangle, 1 rectangle, 2 arc, 3 line, 4 text, 5 image region.
     * Every image add method stores 5; the shape and text methods store the kind passed in.
     */
    public static byte[] type = new byte[800];
    /**
     * entries holds the short[8] records built by addEntry; entryIds holds each record's id at the
     * same index, plus the one trailing spare id.
     */
    public static Vector entries = new Vector();
    public static Vector entryIds = new Vector();
    /**
     * Set by the first successful loadSharedImage and returned for every later call, whatever
     * index it is given.
     */
    public static Image sharedImage;

    /**
     * Loads the named image on first request and serves it from imageCache afterwards; index must
     * be below imageNames.length or the array access throws.
     */
    public static Image getImage(int index) {
        // Indexes in this list are never loaded: getImage returns null for them, and addImage and
        // drawImageRegion return before using one.
        if (index != 0 && index != 1 && index != 2 && index != 3 && index != 4 && index != 5 && index != 6 && index != 11 && index != 37 && index != 38 && index != 39 && index != 40 && index != 41 && index != 42 && index != 43 && index != 44 && index != 45 && index != 46 && index != 47 && index != 50 && index != 60 && index != 26 && index != 71 && index != 73 && index != 55 && index != 66 && index != 67 && index != 69 && index != 49 && index != 28 && index != 53 && index != 54 && index != 51 && index != 74 && index != 24 && index != 25) {
            Image image = imageCache[index];
            if (imageCache[index] == null) {
                imageCache[index] = SpriteRenderer.loadImage(imageNames[index]);
                image = imageCache[index];
            }
            return image;
        } else {
            return null;
        }
    }

    /**
     * Splits a sheet index into row and column, so 215 reads imageSheets[2][15]; the row must
     * already hold an array or the lookup throws.
     */
    public static Image getSheetImage(int index) {
        int sheet = index / 100;
        int slot = index % 100;
        return imageSheets[sheet][slot];
    }

    /**
     * Any failure, such as a missing resource, is printed with the name and turned into a null
     * result instead of an exception.
     */
    public static Image loadImage(String name) {
        Image image = null;
        try {
            image = Image.createImage("/images/" + name + ".png");
        }
        catch (Exception e) {
            System.out.println("imgName:" + name);
            e.printStackTrace();
            return null;
        }
        return image;
    }

    /**
     * Drops the cached image so the next getImage for this index reads it from the resource again.
     */
    public static void releaseImage(int index) {
        SpriteRenderer.imageCache[index] = null;
    }

    /**
     * Covers the fixed area 176 wide by 220 high from the origin, with no shift applied.
     */
    public static void fillBackground(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, 176, 220);
    }

    /**
     * Text items skip the isVisible check and use no width or height; drawEntry passes them to
     * drawShadowText when kind is 4.
     */
    public static void addText(byte kind, String s, int x, int y, int anchor, int color, int layer) {
        SpriteRenderer.text[SpriteRenderer.writeIndex] = s;
        SpriteRenderer.type[SpriteRenderer.writeIndex] = kind;
        SpriteRenderer.posX[SpriteRenderer.writeIndex] = (short)x;
        SpriteRenderer.posY[SpriteRenderer.writeIndex] = (short)y;
        SpriteRenderer.anchor[SpriteRenderer.writeIndex] = anchor;
        SpriteRenderer.color[SpriteRenderer.writeIndex] = color;
        SpriteRenderer.layer[SpriteRenderer.writeIndex] = (short)layer;
        SpriteRenderer.advance();
    }

    /**
     * When kind is 2, drawEntry draws an arc and passes arcWidth and arcHeight to fillArc or
     * drawArc as the start angle and arc angle in degrees.
     */
    public static void addRoundedRect(byte kind, int x, int y, int width, int height, int arcWidth, int arcHeight, boolean filled, int anchor, int color, int layer) {
        if (!SpriteRenderer.isVisible(x, y, width, height, anchor)) {
            return;
        }
        SpriteRenderer.type[SpriteRenderer.writeIndex] = kind;
        SpriteRenderer.posX[SpriteRenderer.writeIndex] = (short)x;
        SpriteRenderer.posY[SpriteRenderer.writeIndex] = (short)y;
        SpriteRenderer.width[SpriteRenderer.writeIndex] = (short)width;
        SpriteRenderer.height[SpriteRenderer.writeIndex] = (short)height;
        SpriteRenderer.arcWidth[SpriteRenderer.writeIndex] = (short)arcWidth;
        SpriteRenderer.arcHeight[SpriteRenderer.writeIndex] = (short)arcHeight;
        SpriteRenderer.filled[SpriteRenderer.writeIndex] = filled;
        SpriteRenderer.anchor[SpriteRenderer.writeIndex] = anchor;
        SpriteRenderer.color[SpriteRenderer.writeIndex] = color;
        SpriteRenderer.layer[SpriteRenderer.writeIndex] = (short)layer;
        SpriteRenderer.advance();
    }

    /**
     * filled is not written here, so whether drawEntry fills or outlines this rectangle depends on
     * the flag the slot's previous item left behind.
     */
    public static void addRect(byte kind, int x, int y, int width, int height, int anchor, int color, int layer) {
        if (!SpriteRenderer.isVisible(x, y, width, height, anchor)) {
            return;
        }
        SpriteRenderer.type[SpriteRenderer.writeIndex] = kind;
        SpriteRenderer.posX[SpriteRenderer.writeIndex] = (short)x;
        SpriteRenderer.posY[SpriteRenderer.writeIndex] = (short)y;
        SpriteRenderer.width[SpriteRenderer.writeIndex] = (short)width;
        SpriteRenderer.height[SpriteRenderer.writeIndex] = (short)height;
        SpriteRenderer.anchor[SpriteRenderer.writeIndex] = anchor;
        SpriteRenderer.color[SpriteRenderer.writeIndex] = color;
        SpriteRenderer.layer[SpriteRenderer.writeIndex] = (short)layer;
        SpriteRenderer.advance();
    }

    /**
     * Same as addRect but also stores filled, so drawEntry chooses fillRect or drawRect from the
     * value passed in.
     */
    public static void addFilledRect(byte kind, int x, int y, int width, int height, boolean filled, int anchor, int color, int layer) {
        if (!SpriteRenderer.isVisible(x, y, width, height, anchor)) {
            return;
        }
        SpriteRenderer.type[SpriteRenderer.writeIndex] = kind;
        SpriteRenderer.posX[SpriteRenderer.writeIndex] = (short)x;
        SpriteRenderer.posY[SpriteRenderer.writeIndex] = (short)y;
        SpriteRenderer.width[SpriteRenderer.writeIndex] = (short)width;
        SpriteRenderer.height[SpriteRenderer.writeIndex] = (short)height;
        SpriteRenderer.anchor[SpriteRenderer.writeIndex] = anchor;
        SpriteRenderer.color[SpriteRenderer.writeIndex] = color;
        SpriteRenderer.filled[SpriteRenderer.writeIndex] = filled;
        SpriteRenderer.layer[SpriteRenderer.writeIndex] = (short)layer;
        SpriteRenderer.advance();
    }

    /**
     * Queues a whole image as a type 5 item, measuring it with getImage to set the source
     * rectangle.
     */
    public static void addImage(int index, int x, int y, int anchor, byte flip, int layer) {
        if (index == 0 || index == 1 || index == 2 || index == 3 || index == 4 || index == 5 || index == 6 || index == 11 || index == 37 || index == 38 || index == 39 || index == 40 || index == 41 || index == 42 || index == 43 || index == 44 || index == 45 || index == 46 || index == 47 || index == 50 || index == 60 || index == 26 || index == 71 || index == 73 || index == 55 || index == 66 || index == 67 || index == 69 || index == 49 || index == 28 || index == 53 || index == 54 || index == 51 || index == 74 || index == 24 || index == 25) {
            return;
        }
        // A negative index names image -1 - index, so -8 measures image 7; the sign is kept in
        // imageIndex so drawImageRegion later takes its negative-index route.
        if (!SpriteRenderer.isVisible(x, y, SpriteRenderer.getImage(index >= 0 ? index : -1 - index).getWidth(), SpriteRenderer.getImage(index >= 0 ? index : -1 - index).getHeight(), anchor)) {
            return;
        }
        SpriteRenderer.imageIndex[SpriteRenderer.writeIndex] = (short)index;
        SpriteRenderer.posX[SpriteRenderer.writeIndex] = (short)x;
        SpriteRenderer.posY[SpriteRenderer.writeIndex] = (short)y;
        // The source rectangle starts at the image's top-left corner and spans its full width and
        // height.
        SpriteRenderer.srcX[SpriteRenderer.writeIndex] = 0;
        SpriteRenderer.srcY[SpriteRenderer.writeIndex] = 0;
        SpriteRenderer.srcWidth[SpriteRenderer.writeIndex] = (short)SpriteRenderer.getImage(index >= 0 ? index : -1 - index).getWidth();
        SpriteRenderer.srcHeight[SpriteRenderer.writeIndex] = (short)SpriteRenderer.getImage(index >= 0 ? index : -1 - index).getHeight();
        SpriteRenderer.anchor[SpriteRenderer.writeIndex] = anchor;
        SpriteRenderer.flipMode[SpriteRenderer.writeIndex] = flip;
        SpriteRenderer.layer[SpriteRenderer.writeIndex] = (short)layer;
        SpriteRenderer.type[SpriteRenderer.writeIndex] = 5;
        SpriteRenderer.advance();
    }

    /**
     * Queues part of an image; srcX, srcY, srcWidth and srcHeight are stored as given and clamped
     * only at draw time by drawImageRegion.
     */
    public static void addImageRegion(int index, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight, int anchor, byte flip, int layer) {
        if (!SpriteRenderer.isVisible(x, y, srcWidth, srcHeight, anchor)) {
            return;
        }
        SpriteRenderer.imageIndex[SpriteRenderer.writeIndex] = (short)index;
        SpriteRenderer.posX[SpriteRenderer.writeIndex] = (short)x;
        SpriteRenderer.posY[SpriteRenderer.writeIndex] = (short)y;
        SpriteRenderer.srcX[SpriteRenderer.writeIndex] = (short)srcX;
        SpriteRenderer.srcY[SpriteRenderer.writeIndex] = (short)srcY;
        SpriteRenderer.srcWidth[SpriteRenderer.writeIndex] = (short)srcWidth;
        SpriteRenderer.srcHeight[SpriteRenderer.writeIndex] = (short)srcHeight;
        SpriteRenderer.anchor[SpriteRenderer.writeIndex] = anchor;
        SpriteRenderer.flipMode[SpriteRenderer.writeIndex] = flip;
        SpriteRenderer.layer[SpriteRenderer.writeIndex] = (short)layer;
        SpriteRenderer.type[SpriteRenderer.writeIndex] = 5;
        SpriteRenderer.advance();
    }

    /**
     * region holds srcX, srcY, width and height in its first four bytes; being bytes, each is
     * limited to -128..127 before it is widened to short.
     */
    public static void addSpriteBytes(int index, int x, int y, byte[] region, int anchor, byte flip, int layer) {
        if (!SpriteRenderer.isVisible(x, y, region[2], region[3], anchor)) {
            return;
        }
        SpriteRenderer.imageIndex[SpriteRenderer.writeIndex] = (short)index;
        SpriteRenderer.posX[SpriteRenderer.writeIndex] = (short)x;
        SpriteRenderer.posY[SpriteRenderer.writeIndex] = (short)y;
        SpriteRenderer.srcX[SpriteRenderer.writeIndex] = region[0];
        SpriteRenderer.srcY[SpriteRenderer.writeIndex] = region[1];
        SpriteRenderer.srcWidth[SpriteRenderer.writeIndex] = region[2];
        SpriteRenderer.srcHeight[SpriteRenderer.writeIndex] = region[3];
        SpriteRenderer.anchor[SpriteRenderer.writeIndex] = anchor;
        SpriteRenderer.flipMode[SpriteRenderer.writeIndex] = flip;
        SpriteRenderer.layer[SpriteRenderer.writeIndex] = (short)layer;
        SpriteRenderer.type[SpriteRenderer.writeIndex] = 5;
        SpriteRenderer.advance();
    }

    /**
     * Same layout as addSpriteBytes but with int values, each narrowed to short when stored.
     */
    public static void addSpriteInts(int index, int x, int y, int[] region, int anchor, byte flip, int layer) {
        if (!SpriteRenderer.isVisible(x, y, region[2], region[3], anchor)) {
            return;
        }
        SpriteRenderer.imageIndex[SpriteRenderer.writeIndex] = (short)index;
        SpriteRenderer.posX[SpriteRenderer.writeIndex] = (short)x;
        SpriteRenderer.posY[SpriteRenderer.writeIndex] = (short)y;
        SpriteRenderer.srcX[SpriteRenderer.writeIndex] = (short)region[0];
        SpriteRenderer.srcY[SpriteRenderer.writeIndex] = (short)region[1];
        SpriteRenderer.srcWidth[SpriteRenderer.writeIndex] = (short)region[2];
        SpriteRenderer.srcHeight[SpriteRenderer.writeIndex] = (short)region[3];
        SpriteRenderer.anchor[SpriteRenderer.writeIndex] = anchor;
        SpriteRenderer.flipMode[SpriteRenderer.writeIndex] = flip;
        SpriteRenderer.layer[SpriteRenderer.writeIndex] = (short)layer;
        SpriteRenderer.type[SpriteRenderer.writeIndex] = 5;
        SpriteRenderer.advance();
    }

    // Queues six offset copies in the outline colour, then the text itself on top.
    public static void addOutlineText(byte kind, String s, int x, int y, int anchor, int outlineColor, int color, int layer) {
        // Takes seven slots in a row; the outline copies sit at the four diagonals and one pixel
        // left and right, with no copy directly above or below.
        SpriteRenderer.text[SpriteRenderer.writeIndex] = s;
        SpriteRenderer.type[SpriteRenderer.writeIndex] = kind;
        SpriteRenderer.posX[SpriteRenderer.writeIndex] = (short)(x + 1);
        SpriteRenderer.posY[SpriteRenderer.writeIndex] = (short)y;
        SpriteRenderer.anchor[SpriteRenderer.writeIndex] = anchor;
        SpriteRenderer.color[SpriteRenderer.writeIndex] = outlineColor;
        SpriteRenderer.layer[SpriteRenderer.writeIndex] = (short)layer;
        SpriteRenderer.advance();
        SpriteRenderer.text[SpriteRenderer.writeIndex] = s;
        SpriteRenderer.type[SpriteRenderer.writeIndex] = kind;
        SpriteRenderer.posX[SpriteRenderer.writeIndex] = (short)(x - 1);
        SpriteRenderer.posY[SpriteRenderer.writeIndex] = (short)y;
        SpriteRenderer.anchor[SpriteRenderer.writeIndex] = anchor;
        SpriteRenderer.color[SpriteRenderer.writeIndex] = outlineColor;
        SpriteRenderer.layer[SpriteRenderer.writeIndex] = (short)layer;
        SpriteRenderer.advance();
        SpriteRenderer.text[SpriteRenderer.writeIndex] = s;
        SpriteRenderer.type[SpriteRenderer.writeIndex] = kind;
        SpriteRenderer.posX[SpriteRenderer.writeIndex] = (short)(x + 1);
        SpriteRenderer.posY[SpriteRenderer.writeIndex] = (short)(y + 1);
        SpriteRenderer.anchor[SpriteRenderer.writeIndex] = anchor;
        SpriteRenderer.color[SpriteRenderer.writeIndex] = outlineColor;
        SpriteRenderer.layer[SpriteRenderer.writeIndex] = (short)layer;
        SpriteRenderer.advance();
        SpriteRenderer.text[SpriteRenderer.writeIndex] = s;
        SpriteRenderer.type[SpriteRenderer.writeIndex] = kind;
        SpriteRenderer.posX[SpriteRenderer.writeIndex] = (short)(x - 1);
        SpriteRenderer.posY[SpriteRenderer.writeIndex] = (short)(y - 1);
        SpriteRenderer.anchor[SpriteRenderer.writeIndex] = anchor;
        SpriteRenderer.color[SpriteRenderer.writeIndex] = outlineColor;
        SpriteRenderer.layer[SpriteRenderer.writeIndex] = (short)layer;
        SpriteRenderer.advance();
        SpriteRenderer.text[SpriteRenderer.writeIndex] = s;
        SpriteRenderer.type[SpriteRenderer.writeIndex] = kind;
        SpriteRenderer.posX[SpriteRenderer.writeIndex] = (short)(x + 1);
        SpriteRenderer.posY[SpriteRenderer.writeIndex] = (short)(y - 1);
        SpriteRenderer.anchor[SpriteRenderer.writeIndex] = anchor;
        SpriteRenderer.color[SpriteRenderer.writeIndex] = outlineColor;
        SpriteRenderer.layer[SpriteRenderer.writeIndex] = (short)layer;
        SpriteRenderer.advance();
        SpriteRenderer.text[SpriteRenderer.writeIndex] = s;
        SpriteRenderer.type[SpriteRenderer.writeIndex] = kind;
        SpriteRenderer.posX[SpriteRenderer.writeIndex] = (short)(x - 1);
        SpriteRenderer.posY[SpriteRenderer.writeIndex] = (short)(y + 1);
        SpriteRenderer.anchor[SpriteRenderer.writeIndex] = anchor;
        SpriteRenderer.color[SpriteRenderer.writeIndex] = outlineColor;
        SpriteRenderer.layer[SpriteRenderer.writeIndex] = (short)layer;
        SpriteRenderer.advance();
        SpriteRenderer.text[SpriteRenderer.writeIndex] = s;
        SpriteRenderer.type[SpriteRenderer.writeIndex] = kind;
        SpriteRenderer.posX[SpriteRenderer.writeIndex] = (short)x;
        SpriteRenderer.posY[SpriteRenderer.writeIndex] = (short)y;
        SpriteRenderer.anchor[SpriteRenderer.writeIndex] = anchor;
        SpriteRenderer.color[SpriteRenderer.writeIndex] = color;
        SpriteRenderer.layer[SpriteRenderer.writeIndex] = (short)layer;
        SpriteRenderer.advance();
    }

    /**
     * Draws one queued image region. The image is found by index range, the transform is picked
     * from flip, the source rectangle is checked and clamped, and the result is drawn offset by
     * the canvas shift.
     */
    public static void drawImageRegion(Graphics g, int index, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight, int anchor, int flip) {
        Image image;
        if (index == 0 || index == 1 || index == 2 || index == 3 || index == 4 || index == 5 || index == 6 || index == 11 || index == 37 || index == 38 || index == 39 || index == 40 || index == 41 || index == 42 || index == 43 || index == 44 || index == 45 || index == 46 || index == 47 || index == 50 || index == 60 || index == 26 || index == 71 || index == 73 || index == 55 || index == 66 || index == 67 || index == 69 || index == 49 || index == 28 || index == 53 || index == 54 || index == 51 || index == 74 || index == 24 || index == 25) {
            return;
        }
        // Negative indexes come from emitFrame's mirrored parts and go to the shared image; 0 to
        // 99 go to the cache, 100 and above to the sheets.
        if (index < 0) {
            image = SpriteRenderer.loadSharedImage(-1 - index, true);
        } else {
            image = index < 100 ? SpriteRenderer.getImage(index) : SpriteRenderer.getSheetImage(index);
        }
        if (!SpriteRenderer.isVisible(x, y, srcWidth, srcHeight, anchor)) {
            return;
        }
        // Maps flip onto the MIDP Sprite transform constants: 1 gives TRANS_MIRROR (horizontal), 2
        // gives TRANS_MIRROR_ROT180 (vertical flip), 3 gives TRANS_ROT180 (both); any other value
        // draws untransformed.
        int transform = 0;
        switch (flip) {
            case 1: {
                transform = 2;
                break;
            }
            case 2: {
                transform = 1;
                break;
            }
            case 3: {
                transform = 3;
            }
        }
        // An empty or negative-origin source rectangle draws nothing, because drawRegion throws
        // IllegalArgumentException for such input.
        if (srcWidth <= 0 || srcHeight <= 0 || srcX < 0 || srcY < 0) {
            return;
        }
        // Trims the source to the image edge: for a 40-wide image, srcX 30 with srcWidth 16
        // becomes srcWidth 10, since drawRegion rejects regions that run past the image.
        if (srcX + srcWidth > image.getWidth()) {
            srcWidth = image.getWidth() - srcX;
        }
        if (srcY + srcHeight > image.getHeight()) {
            srcHeight = image.getHeight() - srcY;
        }
        // World positions become screen positions by subtracting the canvas shift.
        g.drawRegion(image, srcX, srcY, srcWidth, srcHeight, transform, x - ChineseChessCanvas.shiftX, y - ChineseChessCanvas.shiftY, anchor);
    }

    // Culling is disabled: every queued item counts as visible.
    public static final boolean isVisible(int x, int y, int width, int height, int anchor) {
        return true;
    }

    /**
     * A non-zero colour draws the text once, shifted. Colour 0 instead selects a fixed two-colour
     * style built from two clipped passes.
     */
    public static void drawShadowText(Graphics g, String text, int x, int y, int anchor, int color) {
        if (color != 0) {
            g.setColor(color);
            g.drawString(text, x - ChineseChessCanvas.shiftX, y - ChineseChessCanvas.shiftY, anchor);
        } else {
            // The first pass is clipped to rows 0 to 19 and uses x and y as given. The second is
            // clipped to rows 8 to 27 and paints over it, so only rows 0 to 7 keep the first
            // colour. The clip is then reset to the full 176 by 220 area.
            g.setClip(0, 0, 176, 20);
            g.setColor(255, 180, 21);
            g.drawString(text, x, y, anchor);
            g.setClip(0, 8, 176, 20);
            g.setColor(217, 128, 0);
            g.drawString(text, x - ChineseChessCanvas.shiftX, y - ChineseChessCanvas.shiftY, anchor);
            g.setClip(0, 0, 176, 220);
        }
    }

    /**
     * Called once after every queued item so slotLog and writeIndex stay in step with the slots
     * actually written.
     */
    private static void advance() {
        slotLog[slotLogCount++] = writeIndex;
        SpriteRenderer.writeIndex = SpriteRenderer.writeIndex + 1;
        if (SpriteRenderer.writeIndex == 800) {
            SpriteRenderer.writeIndex = 0;
        }
    }

    /**
     * Replays one slot onto g, choosing the draw call by type; all shapes use the colour stored
     * with the item.
     */
    public static void drawEntry(Graphics g, int entry) {
        switch (type[entry]) {
            case 1: {
                int top = posY[entry];
                // Anchor 20 is TOP|LEFT in MIDP; any other anchor treats posY as the bottom edge,
                // so posY 100 with height 20 starts the shape at row 80.
                if (anchor[entry] != 20) {
                    top = posY[entry] - height[entry];
                }
                g.setColor(color[entry]);
                if (filled[entry]) {
                    g.fillRect(posX[entry] - ChineseChessCanvas.shiftX, top - ChineseChessCanvas.shiftY, width[entry], height[entry]);
                    break;
                }
                g.drawRect(posX[entry] - ChineseChessCanvas.shiftX, top - ChineseChessCanvas.shiftY, width[entry], height[entry]);
                break;
            }
            case 0: {
                int top = posY[entry];
                if (anchor[entry] != 20) {
                    top = posY[entry] - height[entry];
                }
                g.setColor(color[entry]);
                if (filled[entry]) {
                    g.fillRoundRect(posX[entry] - ChineseChessCanvas.shiftX, top - ChineseChessCanvas.shiftY, width[entry], height[entry], arcWidth[entry], arcHeight[entry]);
                    break;
                }
                g.drawRoundRect(posX[entry] - ChineseChessCanvas.shiftX, top - ChineseChessCanvas.shiftY, width[entry], height[entry], arcWidth[entry], arcHeight[entry]);
                break;
            }
            case 2: {
                int top = posY[entry];
                if (anchor[entry] != 20) {
                    top = posY[entry] - height[entry];
                }
                g.setColor(color[entry]);
                if (filled[entry]) {
                    g.fillArc(posX[entry] - ChineseChessCanvas.shiftX, top - ChineseChessCanvas.shiftY, width[entry], height[entry], arcWidth[entry], arcHeight[entry]);
                    break;
                }
                g.drawArc(posX[entry] - ChineseChessCanvas.shiftX, top - ChineseChessCanvas.shiftY, width[entry], height[entry], arcWidth[entry], arcHeight[entry]);
                break;
            }
            case 3: {
                g.setColor(color[entry]);
                // For lines, the width and height slots hold the end point passed to drawLine.
                g.drawLine(posX[entry] - ChineseChessCanvas.shiftX, posY[entry] - ChineseChessCanvas.shiftY, width[entry], height[entry]);
                break;
            }
            case 4: {
                SpriteRenderer.drawShadowText(g, text[entry], posX[entry], posY[entry], anchor[entry], color[entry]);
                break;
            }
            case 5: {
                SpriteRenderer.drawImageRegion(g, imageIndex[entry], posX[entry], posY[entry], srcX[entry], srcY[entry], srcWidth[entry], srcHeight[entry], anchor[entry], flipMode[entry]);
            }
        }
    }

    // Entry layout: x, y, frame (or image index), animation, repeat, timer, flip, layer.
    public static int addEntry(int x, int y, int frame, int animation, int repeat, int timer, int flip, int layer) {
        // All eight values are narrowed to short, so each must fit in -32768..32767 or it wraps.
        short[] entry = new short[]{(short)x, (short)y, (short)frame, (short)animation, (short)repeat, (short)timer, (short)flip, (short)layer};
        entries.addElement(entry);
        // entryIds always holds one more element than entries, and its last element is the next id
        // to hand out. The first call seeds 1 and 2 and returns 1; the next call appends 3 and
        // returns 2. Ids start at 1 because updateAll takes an expired id of 0 as not expired.
        if (entryIds.size() == 0) {
            entryIds.addElement(new Integer(1));
            entryIds.addElement(new Integer(2));
        } else {
            entryIds.addElement(new Integer(Integer.parseInt(entryIds.elementAt(entryIds.size() - 1).toString()) + 1));
        }
        return Integer.parseInt(entryIds.elementAt(entryIds.size() - 2).toString());
    }

    /**
     * Unknown ids are ignored, so removing the same id twice is harmless.
     */
    public static void removeEntry(int id) {
        int index = SpriteRenderer.indexOfId(id);
        if (index < 0) {
            return;
        }
        SpriteRenderer.removeAt(index);
    }

    /**
     * Emptying both lists together restarts ids at 1 on the next addEntry.
     */
    public static void clearAll() {
        entryIds.removeAllElements();
        entries.removeAllElements();
    }

    /**
     * The same index is removed from both lists so each id stays aligned with its record.
     */
    private static void removeAt(int index) {
        entryIds.removeElementAt(index);
        entries.removeElementAt(index);
        // A lone leftover id is the spare next id with no entry, so the list is emptied and ids
        // restart at 1.
        if (entryIds.size() <= 1) {
            entryIds.removeAllElements();
        }
    }

    /**
     * The id must exist; for an unknown id indexOfId gives -1 and Vector.elementAt(-1) throws.
     */
    private static void setField(int value, int field, int id) {
        int index = SpriteRenderer.indexOfId(id);
        short[] entry = SpriteRenderer.getEntry(index);
        entry[field] = (short)value;
        entries.setElementAt(entry, index);
    }

    /**
     * Needs an existing id for the same reason as setField.
     */
    public static void setPosition(int x, int y, int id) {
        int index = SpriteRenderer.indexOfId(id);
        short[] entry = SpriteRenderer.getEntry(index);
        entry[0] = (short)x;
        entry[1] = (short)y;
        entries.setElementAt(entry, index);
    }

    /**
     * Adds the offsets to the stored coordinates; the sum is narrowed to short, so x 32760 moved
     * by 10 wraps to -32766.
     */
    public static void movePosition(int dx, int dy, int id) {
        int index = SpriteRenderer.indexOfId(id);
        short[] entry = SpriteRenderer.getEntry(index);
        entry[0] = (short)(entry[0] + dx);
        entry[1] = (short)(entry[1] + dy);
        entries.setElementAt(entry, index);
    }

    public static void setTimer(int value, int id) {
        SpriteRenderer.setField(value, 5, id);
    }

    public static void setRepeat(int value, int id) {
        SpriteRenderer.setField(value, 4, id);
    }

    /**
     * Returns -9999 for an unknown id instead of throwing, so a stored -9999 cannot be told apart
     * from a missing entry.
     */
    private static int getField(int field, int id) {
        int index = SpriteRenderer.indexOfId(id);
        if (index < 0) {
            return -9999;
        }
        return SpriteRenderer.getEntry(index)[field];
    }

    public static int getRepeat(int id) {
        return SpriteRenderer.getField(4, id);
    }

    public static int getTimer(int id) {
        return SpriteRenderer.getField(5, id);
    }

    public static int getX(int id) {
        return SpriteRenderer.getField(0, id);
    }

    public static int getY(int id) {
        return SpriteRenderer.getField(1, id);
    }

    /**
     * Returns the stored array itself, so writing into it changes the entry without setElementAt.
     */
    public static short[] getEntry(int index) {
        return (short[])entries.elementAt(index);
    }

    /**
     * Out-of-range indexes print a message and yield 0, which updateAll treats as not expired.
     */
    public static int getIdAt(int index) {
        int id = 0;
        try {
            id = Integer.parseInt(entryIds.elementAt(index).toString());
        }
        catch (Exception e) {
            System.out.println("AA");
        }
        return id;
    }

    /**
     * Vector.indexOf compares by equals, so a fresh Integer with the same value finds the stored
     * id.
     */
    public static int indexOfId(int id) {
        return entryIds.indexOf(new Integer(id));
    }

    /**
     * Advances every entry by one tick. Timer field 5 delays an entry; repeat field 4 decides
     * whether it loops, plays once, holds a frame or expires. Each tick's image or frame parts are
     * queued through addImage or emitFrame.
     */
    public static void updateAll() {
        // Expired ids are collected during the pass and removed afterwards, because removing
        // inside the loop would shift later indexes and skip entries.
        short[] expiredIds = new short[entries.size()];
        for (int i = 0; i < expiredIds.length; ++i) {
            byte[] frames;
            short[] entry = (short[])entries.elementAt(i);
            // The entry acts only once its timer is zero or negative; -2 keeps it inert for good,
            // since it neither acts nor counts down.
            if (entry[5] <= 0 && entry[5] != -2) {
                // Repeat values of zero or below, other than -2, choose between play-once (-1),
                // hold (-3 or lower) and expire (0).
                if (entry[4] <= 0 && entry[4] != -2) {
                    // Play-once: a static image is queued every tick without ending. An animation
                    // steps to its end and then expires. With three frame commands (row length 4)
                    // the frame goes 0, 1, 2, 3, emitting commands 1 to 3, and the entry expires
                    // on the next tick.
                    if (entry[4] == -1) {
                        if (entry[3] < 0) {
                            // The image index and layer are narrowed to byte here, so both must
                            // fit in -128..127.
                            SpriteRenderer.addImage((byte)entry[2], entry[0], entry[1], 20, (byte)entry[6], (byte)entry[7]);
                        } else {
                            frames = SpriteRegions.lookupTable[entry[3]];
                            if (entry[2] >= frames.length - 1) {
                                expiredIds[i] = (short)SpriteRenderer.getIdAt(i);
                            } else {
                                SpriteRenderer.emitFrame(frames[entry[2] + 1], entry);
                                entry[2] = (short)(entry[2] + 1);
                            }
                        }
                    } else if (entry[4] <= -3) {
                        if (entry[3] < 0) {
                            SpriteRenderer.addImage((byte)entry[2], entry[0], entry[1], 20, (byte)entry[6], (byte)entry[7]);
                        } else {
                            SpriteRenderer.emitFrame(SpriteRegions.lookupTable[entry[3]][entry[2] + 1], entry);
                        }
                    } else if (entry[4] == 0) {
                        expiredIds[i] = (short)SpriteRenderer.getIdAt(i);
                    }
                } else {
                    // Looping: a positive repeat falls by one per tick, so repeat 3 plays three
                    // ticks and the entry expires on the fourth, once it reaches 0; -2 loops with
                    // no limit.
                    if (entry[4] > 0) {
                        entry[4]--;
                    }
                    if (entry[3] < 0) {
                        SpriteRenderer.addImage((byte)entry[2], entry[0], entry[1], 20, (byte)entry[6], (byte)entry[7]);
                    } else {
                        frames = SpriteRegions.lookupTable[entry[3]];
                        // Wraps the frame counter to 0 when it reaches the last command, so the
                        // next emitted command is command 1 again.
                        if (entry[2] >= frames.length - 1) {
                            entry[2] = 0;
                        }
                        SpriteRenderer.emitFrame(frames[entry[2] + 1], entry);
                        entry[2] = (short)(entry[2] + 1);
                    }
                }
            } else if (entry[5] > 0) {
                entry[5]--;
            }
            entries.setElementAt(entry, i);
        }
        // Ids of 0 are skipped because real ids start at 1.
        for (int i = 0; i < expiredIds.length; ++i) {
            if (expiredIds[i] <= 0) continue;
            SpriteRenderer.removeEntry(expiredIds[i]);
        }
    }

    /**
     * Queues every part of one animation frame. Element 0 of the animation's lookup row names the
     * image or sheet, and command selects the part list; each part takes five bytes.
     */
    private static void emitFrame(byte command, short[] att) {
        // Only entries whose timer is exactly 0 queue anything; a negative timer other than -2
        // still steps frames in updateAll but draws nothing.
        if (att[5] == 0) {
            byte[] parts = SpriteRegions.getCommand(SpriteRegions.lookupTable[att[3]][0], command);
            byte[] metric = SpriteRegions.getMetric(SpriteRegions.lookupTable[att[3]][0], command);
            for (int i = 0; i < parts.length; i += 5) {
                // Flip values 2 and 3 negate the image index to -1 - id, so drawImageRegion draws
                // the mirrored parts from the shared image.
                int index = att[6] <= 1 ? SpriteRegions.lookupTable[att[3]][0] : -1 - SpriteRegions.lookupTable[att[3]][0];
                // Unmirrored parts use the left offset: entry x 50, parts[i + 1] 4 and metric[2] 2
                // give x 56. Mirrored parts use the right offset: parts[i + 3] 10 and metric[0] 3
                // give 50 + 10 - 2 - 3 = 55.
                int x = att[6] == 0 || att[6] == 2 ? att[0] + (parts[i + 1] + metric[2]) : att[0] + (parts[i + 3] - metric[2] - metric[0]);
                int y = att[1] + parts[i + 2] + metric[3];
                byte[] region = SpriteRegions.getRegion(SpriteRegions.lookupTable[att[3]][0], parts[i]);
                byte flip;
                // Flip values 1 and 3 invert each part's own flip flag, so a part already flipped
                // is drawn unflipped.
                if (att[6] != 1 && att[6] != 3) {
                    flip = parts[i + 4] != 0 ? (byte)1 : (byte)0;
                } else {
                    flip = parts[i + 4] != 0 ? (byte)0 : (byte)1;
                }
                // Anchor 36 is BOTTOM|LEFT in MIDP, so each part's y is its bottom edge; in
                // drawEntry it is passed straight to drawRegion.
                SpriteRenderer.addSpriteBytes(index, x, y, region, 36, flip, att[7]);
            }
        }
    }

    /**
     * Reads the whole PNG into memory, rewrites palette colours in the bytes, then decodes them. A
     * missing resource gives a null stream and a NullPointerException, which loadSharedImage turns
     * into a null image.
     */
    private static Image loadFrameImage(byte index, byte dyeIndex) throws Exception {
        InputStream inputStream = SpriteRenderer.class.getResourceAsStream("/images/" + imageNames[index] + ".png");
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int read;
        try {
            // Reads one byte per call until the stream reports end of data as -1.
            while ((read = inputStream.read()) != -1) {
                byteArrayOutputStream.write(read);
            }
        } finally {
            inputStream.close();
        }
        byte[] data = byteArrayOutputStream.toByteArray();
        // The colours must be rewritten before createImage, since the decoded Image keeps no
        // palette to edit.
        SpriteRenderer.remapColors(data, dyeIndex);
        return Image.createImage(data, 0, data.length);
    }

    // Rewrites selected colours in the PNG palette chunk that follows the header.
    private static void remapColors(byte[] data, int dyeIndex) {
        try {
            // A PNG starts with an 8-byte signature and a 25-byte IHDR chunk, so byte 33 begins
            // the next chunk's 4-byte big-endian length.
            int offset = 33;
            int length = (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8 | data[offset + 3] & 0xFF;
            // Skips that chunk's length and type fields so offset points at its first data byte.
            offset += 8;
            int pos = offset;
            // Walks the data as 3-byte red, green, blue entries.
            while (pos < offset + length) {
                int rgb = ((data[pos] & 0xFF) << 16 | (data[pos + 1] & 0xFF) << 8 | data[pos + 2] & 0xFF) & 0xFFFFFF;
                int mapped = rgb;
                // Four exact colours are swapped for fixed replacements; any other colour is left
                // unchanged.
                if (rgb == 12896998) {
                    mapped = 16760500;
                }
                if (rgb == 7580400) {
                    mapped = 16745353;
                }
                if (rgb == 1405634) {
                    mapped = 16453926;
                }
                if (rgb == 14735) {
                    mapped = 8978432;
                }
                if (mapped != rgb) {
                    // Splits the colour back into bytes: for 0x123456, red is 0x12, (0x12345600 >>
                    // 16) & 0xFF gives green 0x34, and (0x34560000 >> 16) & 0xFF gives blue 0x56.
                    data[pos] = (byte)(mapped >> 16 & 0xFF);
                    data[pos + 1] = (byte)(mapped << 8 >> 16 & 0xFF);
                    data[pos + 2] = (byte)(mapped << 16 >> 16 & 0xFF);
                }
                pos += 3;
            }
            // The chunk's CRC covers its type and data, so it is worked out again over the
            // rewritten palette; a decoder that checks it refuses the image otherwise.
            int crc = 0xFFFFFFFF;
            for (int i = offset - 4; i < offset + length; ++i) {
                crc ^= data[i] & 0xFF;
                for (int bit = 0; bit < 8; ++bit) {
                    // One bit step of the standard reflected CRC-32 with polynomial 0xEDB88320,
                    // repeated eight times for each byte.
                    crc = (crc >>> 1) ^ ((crc & 1) * 0xEDB88320);
                }
            }
            crc = ~crc;
            // The CRC is stored big-endian in the four bytes right after the chunk data, where PNG
            // expects it.
            data[offset + length] = (byte)(crc >>> 24);
            data[offset + length + 1] = (byte)(crc >>> 16);
            data[offset + length + 2] = (byte)(crc >>> 8);
            data[offset + length + 3] = (byte)crc;
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Loads the image only while sharedImage is null; a failed load returns null and leaves it
     * null, so the next call tries again.
     */
    public static Image loadSharedImage(int index, boolean shared) {
        if (sharedImage == null) {
            try {
                sharedImage = SpriteRenderer.loadFrameImage((byte)index, (byte)0);
            }
            catch (Exception e) {
                return null;
            }
        }
        return sharedImage;
    }
}
