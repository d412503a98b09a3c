/*
 * Checks that the game boots to its main menu and that hiding it pauses: the blink timer stops
 * moving, the paused screen paints black at its top-left pixel, and the first key afterwards only
 * resumes, leaving the menu highlight where it was.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class BootTest {
    @Test
    public void bootsToTheMainMenuAndPausesWhenHidden() throws Exception {
        Game game = Phone.start();
        Phone.showMenu(0);
        assertEquals("Main menu", game.menuStrings[11]);
        game.hideNotify();
        assertFalse(game.isRunning());
        Object blink = Phone.field("blinkTimer");
        Thread.sleep(300);
        assertEquals("no ticks while paused", blink, Phone.field("blinkTimer"));
        Image screen = Image.createImage(game.width, game.height);
        // Locks the game, as Phone does around showMenu, so painting does not overlap other code
        // holding that lock.
        synchronized (game) {
            game.paint(screen.getGraphics());
        }
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals("the pause screen is black", 0xFF000000, pixel[0]);
        int selected = game.selectedItem;
        Phone.key(Phone.DOWN);
        assertTrue(game.isRunning());
        assertEquals("the key only resumes", selected, game.selectedItem);
    }
}
