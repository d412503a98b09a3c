/*
 * Paints the play board from a GameState: a grass fill in the zone's colour, then a dark oval for
 * each of the nine holes. Where a hole's timer is above zero, it also draws a mole and, through
 * GameScreen.drawBar, a bar of the time left. drawOverlay centres one image on the screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Draws the GameState on the board between the play screen's title and its touch banner. */
public class ScrollBar {
    /**
     * Indexed by zone, so zone must be 0 to 2 or setColor's lookup goes out of range.
     */
    private static final int[] grassColors = { 0x4C8C34, 0xB0A060, 0x3C6A5A };

    private GameState state;

    private int width, height, zone;

    public ScrollBar(GameState state, int width, int height, int zone) {
        this.state = state;
        this.width = width;
        this.height = height;
        this.zone = zone;
    }

    /** Draws the board, its top raised by boardShift and its bottom lowered by footerShift. */
    public void draw(Graphics g, int boardShift, int footerShift) {
        int top = -boardShift;
        // The stretched height is split into three rows: height 400, boardShift 20 and footerShift
        // 10 give 430 / 3 = 143, so the fill covers 429 pixels.
        int rowHeight = (this.height + boardShift + footerShift) / 3;
        int columnWidth = this.width / 3;
        g.setColor(grassColors[this.zone]);
        g.fillRect(0, top, this.width, rowHeight * 3);
        for (int hole = 0; hole < 9; hole++) {
            // Holes run row by row like a keypad; hole 5 is column 2, row 1.
            int x = hole % 3 * columnWidth + (columnWidth >> 1);
            int y = top + hole / 3 * rowHeight + rowHeight * 2 / 3;
            g.setColor(0x2A1A0A);
            g.fillArc(x - 40, y - 14, 80, 28, 0, 360);
            int left = this.state.timers[hole];
            if (left > 0) {
                g.setColor(0x7A5030);
                g.fillArc(x - 26, y - 50, 52, 56, 0, 180);
                g.fillRect(x - 26, y - 22, 52, 24);
                g.setColor(0);
                g.fillRect(x - 12, y - 36, 5, 5);
                g.fillRect(x + 7, y - 36, 5, 5);
                g.setColor(0xF0A0A0);
                g.fillArc(x - 5, y - 30, 10, 8, 0, 360);
                GameScreen.drawBar(g, x, y + 24, left, this.state.lifetime, this.zone, Config.bonusMode);
            }
        }
    }

    public void drawOverlay(Graphics g, Image image) {
        g.drawImage(image, this.width >> 1, this.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
    }
}
