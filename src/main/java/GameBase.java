import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Screen size, pause state, random numbers, a one-file cache and text layout shared by the
 * screens.
 */
public abstract class GameBase extends Canvas {
    /** The key codes of the eight touch buttons, in the order of Layout.touchButtonX. */
    public static final int[] touchKeys = { Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3,
            Canvas.KEY_NUM4, Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9 };

    private static Random random = new Random();

    /** The bytes of the last file read whole, kept until clearCache. */
    protected static byte[] cachedBytes;

    protected static String cachedPath;

    public int width, height, centerX, centerY;

    private boolean running = true;

    public final void initLayout() {
        this.width = this.getWidth();
        this.height = this.getHeight();
        this.centerX = this.width >> 1;
        this.centerY = this.height >> 1;
    }

    public final boolean isRunning() {
        return this.running;
    }

    /** Returns true when the game was paused: the event only resumes it. */
    protected final boolean resume() {
        if (this.running) {
            return false;
        }
        this.running = true;
        return true;
    }

    /**
     * Called by the platform when the canvas is hidden, and by Main.pauseApp. The loop then stops
     * ticking until a key or tap resumes.
     */
    protected void hideNotify() {
        this.running = false;
    }

    public final void paintBase(Graphics g) {
        // Clears any translation left from earlier drawing, then clips to the whole screen.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, this.width, this.height);
    }

    public static int randomInt(int n) {
        // >>> 1 clears the sign bit, so the result runs from 0 to n - 1. n must be above 0.
        return (random.nextInt() >>> 1) % n;
    }

    public static void clearCache() {
        cachedBytes = null;
        cachedPath = null;
        System.gc();
    }

    /**
     * Word-wraps text (also at '\n') to maxWidth; bounds[0] gets the widest line, bounds[1] the
     * height of all lines, and bounds[2] on the end index of each line.
     */
    public static void measureText(Font font, String text, int maxWidth, int[] bounds) {
        int lines = 0;
        int widest = 0;
        int start = 0;
        int length = text.length();
        // lines == 0 makes an empty text one empty line, one row high.
        while (start < length || lines == 0) {
            int end = start;
            int lineEnd = start;
            int lineWidth = 0;
            // Takes one word at a time while the line still fits.
            while (end < length && text.charAt(end) != '\n') {
                int wordEnd = end;
                // Spaces before a word are measured along with it.
                while (wordEnd < length && text.charAt(wordEnd) == ' ') {
                    ++wordEnd;
                }
                while (wordEnd < length && text.charAt(wordEnd) != ' ' && text.charAt(wordEnd) != '\n') {
                    ++wordEnd;
                }
                int w = font.stringWidth(text.substring(start, wordEnd));
                // A word wider than maxWidth still gets a line to itself, because the line only
                // breaks once it holds a word.
                if (w > maxWidth && lineEnd > start) {
                    break;
                }
                lineEnd = wordEnd;
                lineWidth = w;
                end = wordEnd;
            }
            if (lineWidth > widest) {
                widest = lineWidth;
            }
            // bounds[2 + k] is the exclusive end index of line k.
            bounds[lines + 2] = lineEnd;
            ++lines;
            // Skips the space or line break that ended the line.
            start = lineEnd < length ? lineEnd + 1 : length;
            // Lines past the end of bounds are left out.
            if (lines + 2 >= bounds.length) {
                break;
            }
        }
        bounds[0] = widest;
        bounds[1] = font.linesHeight(lines);
    }

    /**
     * Draws the lines measured into bounds from y down; cursor >= 0 draws only that many
     * characters of the text. anchor is the horizontal Graphics anchor of every line at x.
     */
    public static void drawText(Graphics g, Font font, String text, int[] bounds, int cursor, int x,
            int y, int anchor, boolean flag) {
        int start = 0;
        int length = text.length();
        for (int i = 2; i < bounds.length && start < length; i++) {
            int end = bounds[i];
            // A cursor cuts the line at that character, to type text out.
            if (cursor >= 0 && end > cursor) {
                end = cursor;
            }
            if (end > start) {
                font.drawString(g, text.substring(start, end), x, y, anchor | Graphics.TOP);
            }
            // Goes on only when the whole line was drawn and text remains. A cursor inside a line
            // stops drawing there.
            if (end >= bounds[i] && bounds[i] < length) {
                start = bounds[i] + 1;
            } else {
                break;
            }
            y += font.rowHeight;
        }
    }

    public static String replaceText(String text, String tag, String value) {
        int at;
        // tag must be non-empty and must not occur in value; otherwise the loop never ends.
        while ((at = text.indexOf(tag)) >= 0) {
            text = text.substring(0, at) + value + text.substring(at + tag.length());
        }
        return text;
    }

    public static String replaceTags(String text, String[] tags, int[] values) {
        // tags and values pair by index.
        for (int i = 0; i < tags.length; i++) {
            text = replaceText(text, tags[i], Integer.toString(values[i]));
        }
        return text;
    }
}
