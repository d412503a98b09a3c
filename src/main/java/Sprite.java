import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Frames of w x h cut from one image, row by row. */
public class Sprite {
    private Image image;

    private int frameW, frameH, columns;

    public Sprite(Image image, int w, int h) {
        this.image = image;
        this.frameW = w;
        this.frameH = h;
        // Integer division, so a strip narrower than w at the right edge is never a frame. If w is
        // wider than the image, columns is 0 and paintFrame throws on frame % 0.
        this.columns = image.getWidth() / w;
    }

    public int frameCount() {
        // Leftover pixel rows at the bottom are dropped the same way.
        return this.columns * (this.image.getHeight() / this.frameH);
    }

    /** Draws frame with its top-left corner at x, y; a frame below 0 draws nothing. */
    public void paintFrame(Graphics g, int x, int y, int frame) {
        if (frame < 0) {
            return;
        }
        g.drawRegion(this.image, frame % this.columns * this.frameW, frame / this.columns * this.frameH,
                this.frameW, this.frameH, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void paintFrameAnchored(Graphics g, int x, int y, int frame, int anchor) {
        // HCENTER is tested before RIGHT and VCENTER before BOTTOM, so an anchor with both acts as
        // centred. LEFT and TOP leave x and y as given.
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= this.frameW >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= this.frameW;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= this.frameH >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= this.frameH;
        }
        this.paintFrame(g, x, y, frame);
    }

    /** Stretches frame 0 to width: its left half, its middle column repeated, its right half. */
    public void paintStretched(Graphics g, int x, int y, int width) {
        int half = this.frameW >> 1;
        // For an odd frame width the right part takes the extra column: frameW 15 gives half 7 and
        // right 8. Column 7 is both the repeated middle and the first column of the right part.
        int right = this.frameW - half;
        g.drawRegion(this.image, 0, 0, half, this.frameH, 0, x, y, Graphics.TOP | Graphics.LEFT);
        // When width is below frameW the loop draws nothing and the two halves overlap.
        for (int mx = x + half; mx < x + width - right; mx++) {
            g.drawRegion(this.image, half, 0, 1, this.frameH, 0, mx, y, Graphics.TOP | Graphics.LEFT);
        }
        g.drawRegion(this.image, half, 0, right, this.frameH, 0, x + width - right, y, Graphics.TOP | Graphics.LEFT);
    }
}
