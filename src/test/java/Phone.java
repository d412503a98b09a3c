import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in MicroEmulator, as the README's start does but without a window, and
 * presses its keys and taps its screen from the tests.
 */
public class Phone {
    /**
     * Raw key codes passed straight to keyPressed and keyReleased.
     */
    public static final int FIRE = -5, UP = -1, DOWN = -2, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    public static Main app;

    public static Game game;

    /** The booted game on its main menu: the first start asks the language and vibration. */
    public static synchronized Game start() throws Exception {
        if (game == null) {
            // The 360x640 screen matches the full-screen art written by MakeData. The JAD supplies
            // the attributes that turn cheats on.
            Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "360", "640",
                    "--propertiesjad", "cheats.jad", "Main" });
            // Up to 10 seconds for the MIDlet and its game to appear. If that runs out, app stays
            // null and the next line throws.
            long end = System.currentTimeMillis() + 10000;
            while ((app == null || app.game == null) && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                app = (Main) MIDletBridge.getCurrentMIDlet();
            }
            game = app.game;
            // First start: pick the highlighted language with FIRE, let the splashes run, check
            // that the last one stays without a key, then answer the vibration question.
            waitFor(50, 12);
            key(FIRE);
            waitFor(91, -1);
            Thread.sleep(300);
            assertTrue("the last splash waits for a key", game.screenId == 91);
            key(Canvas.KEY_NUM0);
            waitFor(50, 10);
            key(FIRE);
            waitFor(50, 0);
        }
        return game;
    }

    public static void key(int code) {
        // Called on the test thread; the press and release pair arrives as one keystroke.
        game.keyPressed(code);
        game.keyReleased(code);
    }

    public static void tap(int x, int y) {
        game.pointerPressed(x, y);
        game.pointerReleased(x, y);
    }

    /** Waits until the screen (and menu, unless -1) is shown and set up. */
    public static void waitFor(int screen, int menu) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // ready is checked too, because screenId can already change before the screen is set
            // up.
            if (game.screenId == screen && game.ready && (menu < 0 || game.menuId == menu)) {
                return;
            }
            Thread.sleep(10);
        }
        fail("screen " + screen + " menu " + menu + " not reached; on " + game.screenId + " menu " + game.menuId);
    }

    /** Opens a menu as the game does, to start a test from it. */
    public static void showMenu(int menu) throws InterruptedException {
        // After a hideNotify, for instance from BootTest, the first key only resumes the game.
        if (!game.isRunning()) {
            key(Canvas.KEY_NUM0);
        }
        synchronized (game) {
            game.showMenu(menu);
        }
        waitFor(50, menu);
    }

    /** Waits for a menu, moves the highlight with DOWN onto the row of item and confirms it. */
    public static void choose(int item) throws InterruptedException {
        waitFor(50, -1);
        // Bounded by itemCount: if item is not in the menu, the loop stops after one pass and FIRE
        // confirms whatever row is highlighted.
        for (int i = 0; i < game.itemCount && game.itemIds[game.selectedItem] != item; i++) {
            key(DOWN);
        }
        key(FIRE);
    }

    public static Object field(String name) throws Exception {
        // Only fields declared in GameScreen itself are found, not those of a subclass;
        // setAccessible opens private ones.
        Field field = GameScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(game);
    }
}
