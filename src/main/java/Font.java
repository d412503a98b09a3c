import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bitmap font read from a .cf file: a short glyph count, a byte cell width, a byte cell height,
 * a byte cap height, then each glyph's char and byte width, then the glyph sheet PNG (16 cells a
 * row, in the order of the glyphs) as an int length and its bytes.
 */
public class Font {
    public int rowHeight;

    public int capHeight;

    /** Extra pixels between two characters. */
    public int charSpacing;

    private Image sheet;

    private int cellW;

    private char[] chars;

    private int[] widths;

    /**
     * Reads the .cf fields in file order. Any read error becomes an unchecked RuntimeException
     * that names the path.
     */
    public Font(String path) {
        try {
            DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(path));
            int count = in.readShort();
            this.cellW = in.readByte();
            this.rowHeight = in.readByte();
            this.capHeight = in.readByte();
            this.chars = new char[count];
            this.widths = new int[count];
            for (int i = 0; i < count; i++) {
                this.chars[i] = in.readChar();
                // readByte is signed, so a width above 127 would read back negative.
                this.widths[i] = in.readByte();
            }
            byte[] png = new byte[in.readInt()];
            in.readFully(png);
            in.close();
            this.sheet = Image.createImage(png, 0, png.length);
        } catch (IOException e) {
            throw new RuntimeException(path + ": " + e);
        }
    }

    /** Gives each of digits the width of the widest one. */
    public void setDigits(char[] digits) {
        // Two passes: the first finds the widest digit and the second writes that width to all of
        // them. Widths 5, 7 and 6 all become 7, so numbers keep their width as they change.
        int widest = 0;
        for (int i = 0; i < digits.length; i++) {
            widest = Math.max(widest, this.widths[this.indexOf(digits[i])]);
        }
        for (int i = 0; i < digits.length; i++) {
            this.widths[this.indexOf(digits[i])] = widest;
        }
    }

    public int linesHeight(int lines) {
        return lines * this.rowHeight;
    }

    public int stringWidth(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            w += this.widths[this.indexOf(s.charAt(i))] + this.charSpacing;
        }
        // Spacing is added after every glyph, so the last one is taken back off. Widths 5 and 6
        // with spacing 1 give 12. An empty string is 0 wide.
        return s.length() > 0 ? w - this.charSpacing : 0;
    }

    public void drawChars(Graphics g, char[] text, int x, int y, int anchor) {
        this.drawString(g, new String(text), x, y, anchor);
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= this.stringWidth(s) >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= this.stringWidth(s);
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= this.rowHeight >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= this.rowHeight;
        }
        for (int i = 0; i < s.length(); i++) {
            int glyph = this.indexOf(s.charAt(i));
            // Glyph i sits at column i & 15 and row i >> 4 of the sheet, so glyph 17 is at column
            // 1, row 1. At most cellW pixels are drawn, even when the advance is wider.
            g.drawRegion(this.sheet, (glyph & 15) * this.cellW, (glyph >> 4) * this.rowHeight,
                    Math.min(this.cellW, this.widths[glyph]), this.rowHeight, 0, x, y, Graphics.TOP | Graphics.LEFT);
            x += this.widths[glyph] + this.charSpacing;
        }
    }

    /** The glyph of c; a character the font lacks is drawn as '?'. */
    private int indexOf(char c) {
        int i = this.chars.length;
        while (--i >= 0 && this.chars[i] != c) {
        }
        // The search runs from the end, so a char listed twice uses its last entry. When '?' is
        // missing as well, the result is -1 and the caller's widths[-1] throws.
        return i >= 0 || c == '?' ? i : this.indexOf('?');
    }
}
