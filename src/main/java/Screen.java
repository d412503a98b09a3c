/*
 * Turns key and pointer events into handleKey(action, value) calls: 0 for a soft-key command, 1
 * when a menu row is highlighted, 5 when it is confirmed, 2 for any other key with its code, and a
 * touch area's own action and value on release. Touch areas live in parallel arrays, searched from
 * the last added, and one of them may act as a vertical slider tied to the scroll of a
 * word-wrapped message. It also reads sequential resource packs, caches one whole file in
 * GameBase's statics and plays looping MIDI music. The event methods are synchronized.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Turns keys and taps into the actions of handleKey, and holds the soft keys, touch areas, the
 * menu, the scrolling message, the resource packs and the music.
 */
public abstract class Screen extends GameBase {
    private static final int maxAreas = 24;

    /** The screen is set up: its soft keys and touch areas are installed. */
    public boolean ready;

    public boolean soundOn = true;

    /** The vibration setting: above 0 the phone vibrates when a life is lost. */
    public int vibration = 1;

    public int menuId = -1;

    public int[] itemIds;

    public int itemCount;

    public int selectedItem;

    public String[] itemTexts;

    public int messageId = -1;

    public int messageHeight;

    public int contentHeight;

    protected Display display;

    /**
     * Command of the left soft key at [0] and the right at [1]; -1 sends nothing.
     */
    private int[] softKeys = { -1, -1 };

    private int areaCount;

    /**
     * Per-area data indexed by the number addTouchArea returns; action -1 means releasing on the
     * area does nothing.
     */
    private int[] areaX = new int[maxAreas], areaY = new int[maxAreas], areaW = new int[maxAreas],
            areaH = new int[maxAreas], areaAction = new int[maxAreas], areaValue = new int[maxAreas];

    private boolean[] areaHover = new boolean[maxAreas];

    // -1 when nothing is held, -2 for a tap that only resumed the game.
    private int pressedArea = -1;

    /**
     * Set once any area sends action 1; only then do UP, DOWN and FIRE move through and confirm
     * menu rows.
     */
    private boolean menuRows;

    // False until handleKey has heard of the highlighted row with action 1.
    private boolean highlightSent;

    /**
     * sliderTop is the slider area's y at sliderMin; the area moves down one pixel per unit of
     * value.
     */
    private int sliderArea = -1, sliderMin, sliderMax, sliderValue, sliderTop;

    private int dragY, dragValue;

    private Font messageFont;

    private String messageText;

    private int[] messageBounds;

    private int scrollPos;

    private DataInputStream pack;

    private Player player;

    private int musicTrack = -1;

    public Screen(Display display) {
        this.display = display;
    }

    public abstract void handleKey(int action, int value);

    public abstract void syncScroll();

    protected synchronized void keyPressed(int keyCode) {
        // The first key after a pause only resumes the game.
        if (this.resume()) {
            return;
        }
        // Left and right soft keys send the command installed on their side.
        if (keyCode == -6 || keyCode == -7) {
            int command = this.softKeys[keyCode == -6 ? 0 : 1];
            if (command >= 0) {
                this.handleKey(0, command);
            }
            return;
        }
        int action = 0;
        try {
            action = this.getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
        }
        if (action == Canvas.FIRE) {
            Config.padPressed = true;
        }
        if (this.menuRows) {
            if (action == Canvas.UP || action == Canvas.DOWN) {
                // Wraps around: adding itemCount - 1 steps back by one, so with four rows UP on
                // row 0 gives (0 + 3) % 4 = 3, and DOWN on row 3 gives 0.
                this.selectedItem = (this.selectedItem + (action == Canvas.UP ? this.itemCount - 1 : 1)) % this.itemCount;
                this.highlight();
                return;
            }
            if (action == Canvas.FIRE) {
                this.confirm();
                return;
            }
        }
        // Everything else goes out as action 2 with the raw key code, arrows too when no menu rows
        // exist.
        this.handleKey(2, keyCode);
    }

    protected synchronized void keyReleased(int keyCode) {
        Config.padPressed = false;
    }

    protected synchronized void pointerPressed(int x, int y) {
        if (this.resume()) {
            this.pressedArea = -2;
            return;
        }
        this.pressedArea = this.areaAt(x, y);
        if (this.pressedArea >= 0 && this.areaAction[this.pressedArea] == 2 && this.areaValue[this.pressedArea] == -5) {
            Config.padPressed = true;
        }
        this.dragY = y;
        this.dragValue = this.sliderValue;
    }

    protected synchronized void pointerDragged(int x, int y) {
        if (this.pressedArea >= 0 && this.pressedArea == this.sliderArea) {
            // With min 0 and max 100, a press at value 40 dragged 80 pixels down gives 120, held
            // at 100.
            int value = this.dragValue + y - this.dragY;
            value = value < this.sliderMin ? this.sliderMin : value > this.sliderMax ? this.sliderMax : value;
            if (value != this.sliderValue) {
                this.moveSlider(value);
                this.syncScroll();
            }
            return;
        }
        // A held hoverable area follows the finger onto the next hoverable one.
        if (this.pressedArea == -1 || this.pressedArea >= 0 && this.areaHover[this.pressedArea]) {
            int area = this.areaAt(x, y);
            if (area >= 0 && this.areaHover[area]) {
                this.pressedArea = area;
            }
        }
    }

    protected synchronized void pointerReleased(int x, int y) {
        int area = this.pressedArea;
        this.pressedArea = -1;
        Config.padPressed = false;
        // Both the press and the release must miss every area; pressing outside and releasing on
        // an area does nothing.
        if (area == -1 && this.areaAt(x, y) < 0) {
            // A tap on no area counts as a key without a code.
            this.handleKey(2, 0);
            return;
        }
        // Releasing off the pressed area cancels it, the slider sends nothing on release, and the
        // resume tap ends here.
        if (area < 0 || area == this.sliderArea || !this.inside(area, x, y)) {
            return;
        }
        if (this.areaAction[area] == 1) {
            // On a menu row the first tap selects it and a second tap on the same row confirms.
            if (this.areaValue[area] == this.selectedItem) {
                this.confirm();
            } else {
                this.selectedItem = this.areaValue[area];
                this.highlight();
            }
            return;
        }
        if (this.areaAction[area] >= 0) {
            this.handleKey(this.areaAction[area], this.areaValue[area]);
        }
    }

    private void highlight() {
        this.highlightSent = true;
        this.handleKey(1, this.selectedItem);
    }

    private void confirm() {
        // The handler sees a row highlighted before it is confirmed: FIRE right after setMenu
        // sends (1, 0) then (5, 0).
        if (!this.highlightSent) {
            this.highlight();
        }
        this.handleKey(5, this.selectedItem);
    }

    private boolean inside(int area, int x, int y) {
        return x >= this.areaX[area] && y >= this.areaY[area] && x < this.areaX[area] + this.areaW[area]
                && y < this.areaY[area] + this.areaH[area];
    }

    private int areaAt(int x, int y) {
        // Searches from the last area added down to 0, so later areas win on overlap; -1 when none
        // holds the point.
        int area = this.areaCount;
        // The last area added lies on top.
        while (--area >= 0 && !this.inside(area, x, y)) {
        }
        return area;
    }

    public final int addTouchArea(int x, int y, int w, int h) {
        int area = this.areaCount++;
        this.areaX[area] = x;
        this.areaY[area] = y;
        this.areaW[area] = w;
        this.areaH[area] = h;
        // A new area does nothing on release until setAreaAction gives it an action, and doesn't
        // follow drags until setHoverable.
        this.areaAction[area] = -1;
        this.areaHover[area] = false;
        return area;
    }

    public final void setAreaAction(int area, int action, int value) {
        this.areaAction[area] = action;
        this.areaValue[area] = value;
        if (action == 1) {
            this.menuRows = true;
        }
    }

    public final void setHoverable(int area) {
        this.areaHover[area] = true;
    }

    public final boolean isPressed(int area) {
        return this.pressedArea == area;
    }

    /** The index among the eight game buttons of the held area, else -1. */
    public final int pressedButton() {
        if (this.pressedArea >= 0 && this.areaAction[this.pressedArea] == 2) {
            // Finds the held area's key code in touchKeys: value KEY_NUM6 gives 4; a value not in
            // the list, such as the pad's -5, gives -1.
            int button = touchKeys.length;
            while (--button >= 0 && touchKeys[button] != this.areaValue[this.pressedArea]) {
            }
            return button;
        }
        return -1;
    }

    public final void clearTouchAreas() {
        // Areas are reused from index 0; menu navigation and the slider turn off with them, while
        // the soft keys stay until resetKeys.
        this.areaCount = 0;
        this.menuRows = false;
        this.sliderArea = -1;
    }

    public final void setSlider(int area, int min, int max) {
        this.sliderArea = area;
        this.sliderMin = min;
        this.sliderMax = max;
        this.sliderTop = this.areaY[area];
        this.moveSlider(min);
    }

    private void moveSlider(int value) {
        this.sliderValue = value;
        this.areaY[this.sliderArea] = this.sliderTop + value - this.sliderMin;
    }

    public final int getSliderValue(int area) {
        return this.sliderValue;
    }

    /** Installs soft-key command id on its side: 0 to 3 left, 4 to 7 right. */
    public final void setSoftKeys(int id) {
        this.softKeys[id < 4 ? 0 : 1] = id;
    }

    public final int getSoftKey(int side) {
        return this.softKeys[side];
    }

    public final void resetKeys() {
        this.softKeys[0] = -1;
        this.softKeys[1] = -1;
    }

    public final void setMenu(int id, int[] items, int count) {
        this.menuId = id;
        this.itemIds = items;
        this.itemCount = count;
        // A new menu starts on row 0 and must send its highlight again before the first confirm.
        this.selectedItem = 0;
        this.highlightSent = false;
    }

    /** Lets go of any held area. */
    public final void resetSelection() {
        this.pressedArea = -1;
        Config.padPressed = false;
    }

    public final void prepareMessage(int id, Font font, String text, int[] bounds, int width, int lines) {
        this.messageId = id;
        this.messageFont = font;
        this.messageText = text;
        this.messageBounds = bounds;
        GameBase.measureText(font, text, width, bounds);
        this.contentHeight = bounds[1];
        this.messageHeight = Math.min(this.contentHeight, font.linesHeight(lines));
        this.scrollPos = 0;
    }

    /** Draws the visible part of the message left-aligned at x (every caller passes n = 1). */
    public final void drawMessage(Graphics g, int x, int y, int n) {
        // clipRect narrows the clip to the message band, so lines shifted up by scrollPos fall
        // outside it.
        g.clipRect(0, y, this.width, this.messageHeight);
        GameBase.drawText(g, this.messageFont, this.messageText, this.messageBounds, -1, x, y - this.scrollPos,
                Graphics.LEFT, false);
    }

    /** Scrolls the message to value out of range, and moves the slider along. */
    public final void scrollTo(int value, int range) {
        int max = this.contentHeight - this.messageHeight;
        // value out of range maps onto the pixel limit: range 100, limit 80 and value 50 give 40,
        // and a slider from 0 to 200 moves to 100; when the text fits, the limit is 0 and the
        // slider stays put.
        this.scrollPos = range > 0 ? value * max / range : 0;
        this.scrollPos = this.scrollPos < 0 ? 0 : this.scrollPos > max ? max : this.scrollPos;
        if (this.sliderArea >= 0 && max > 0) {
            this.moveSlider(this.sliderMin + this.scrollPos * (this.sliderMax - this.sliderMin) / max);
        }
    }

    public final int getScrollPos() {
        return this.scrollPos;
    }

    /** Opens a pack: entries one after another, each an int length and that many bytes. */
    public final void loadResource(String path) {
        // Entries must be read in the order they were written, as loadBytes, loadImage and
        // createSprite each take the next one.
        this.pack = new DataInputStream(this.getClass().getResourceAsStream(path));
    }

    public final byte[] loadBytes() {
        try {
            byte[] data = new byte[this.pack.readInt()];
            this.pack.readFully(data);
            return data;
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public final Image loadImage() {
        byte[] data = this.loadBytes();
        return Image.createImage(data, 0, data.length);
    }

    public final Sprite createSprite(int w, int h) {
        return new Sprite(this.loadImage(), w, h);
    }

    public final void releaseResources() {
        try {
            this.pack.close();
        } catch (IOException e) {
        }
        this.pack = null;
    }

    public final byte[] readBytes(String path) throws IOException {
        // Only the last file read is kept: asking again for the same path returns the same array
        // without reading, until clearCache.
        if (path.equals(cachedPath)) {
            return cachedBytes;
        }
        InputStream in = this.getClass().getResourceAsStream(path);
        if (in == null) {
            throw new IOException(path);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        cachedBytes = out.toByteArray();
        cachedPath = path;
        return cachedBytes;
    }

    /** Reads a string table: a short count, then each string as UTF; null when it is missing. */
    public String[] localizeResource(String path) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(this.readBytes(path)));
            String[] strings = new String[in.readShort()];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = in.readUTF();
            }
            return strings;
        } catch (IOException e) {
            return null;
        }
    }

    /** Loops /music<track>.mid while soundOn; a track below 0, or sound off, stops the music. */
    public void playMusic(int track, int loops) {
        if (!this.soundOn) {
            track = -1;
        }
        if (track == this.musicTrack) {
            return;
        }
        // The track is recorded before the player is made, so a track that fails to play isn't
        // retried until another is asked for.
        this.musicTrack = track;
        if (this.player != null) {
            this.player.close();
            this.player = null;
        }
        if (track < 0) {
            return;
        }
        try {
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream("/music" + track + ".mid"), "audio/midi");
            this.player.setLoopCount(loops > 0 ? loops : -1);
            this.player.start();
        } catch (Exception e) {
            // no sound device: the game goes on silent
        }
    }
}
