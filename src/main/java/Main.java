/*
 * Starts and stops the game as a MIDlet: the first startApp builds the Game, sets cheatEnabled
 * when the app property Cheats is non-empty, goes full screen and starts the game thread; pauseApp
 * pauses it and destroyApp ends its loop and music.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
    public Game game;

    protected void startApp() {
        Display display = Display.getDisplay(this);
        // Later calls only resume: the game stays paused until a key or a tap.
        if (this.game != null) {
            display.setCurrent(this.game);
            return;
        }
        this.game = new Game(this, display);
        String cheats = this.getAppProperty("Cheats");
        this.game.cheatEnabled = cheats != null && cheats.length() > 0;
        this.game.setFullScreenMode(true);
        display.setCurrent(this.game);
        new Thread(this.game).start();
    }

    protected void pauseApp() {
        if (this.game != null) {
            this.game.hideNotify();
        }
    }

    protected void destroyApp(boolean unconditional) {
        if (this.game != null) {
            this.game.alive = false;
            this.game.playMusic(-1, 0);
        }
    }

    public void exit() {
        this.destroyApp(true);
        this.notifyDestroyed();
    }

    /** Decodes the PNG and paints every pixel that is not transparent in color. */
    public static Image decodeImage(byte[] data, int color) {
        Image image = Image.createImage(data, 0, data.length);
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getRGB(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            // Any pixel with non-zero alpha takes color whole, alpha included: with color
            // 0xFFFF0000 a half-transparent edge pixel becomes opaque red.
            if ((pixels[i] >>> 24) != 0) {
                pixels[i] = color;
            }
        }
        return Image.createRGBImage(pixels, w, h, true);
    }
}
