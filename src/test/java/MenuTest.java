/*
 * Drives the main menu through Phone. Each test starts from menu 0 on screen 50, picks items by id
 * with Phone.choose, and then waits for the screen and menu ids that the item should open. The
 * tests cover the exit confirmation, scrolling of long and short help text, the sound and
 * vibration toggles, the language switch that reloads the string tables, and the cheat toggle
 * enabled by the properties file passed at start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
    private Game game;

    @Before
    public void mainMenu() throws Exception {
        this.game = Phone.start();
        Phone.showMenu(0);
    }

    @Test
    public void exitAsksFirstAndNoGoesBack() throws Exception {
        Phone.choose(8);
        Phone.waitFor(50, 7);
        Phone.choose(1);
        Phone.waitFor(50, 0);
    }

    @Test
    public void helpScrollsLongTextByKeysAndSlider() throws Exception {
        Phone.choose(3);
        Phone.waitFor(50, 2);
        Phone.choose(12);
        Phone.waitFor(51, -1);
        assertTrue(this.game.contentHeight > this.game.messageHeight);
        Phone.key(Phone.DOWN);
        assertTrue(this.game.getScrollPos() > 0);
        Phone.key(Phone.UP);
        assertEquals(0, this.game.getScrollPos());
        // Presses just inside the slider's top-left corner, then drags 60 pixels down.
        int x = ((Integer) Phone.field("cursorX")).intValue() + 4;
        int y = ((Integer) Phone.field("cursorY")).intValue() + 4;
        this.game.pointerPressed(x, y);
        this.game.pointerDragged(x, y + 60);
        this.game.pointerReleased(x, y + 60);
        assertTrue("dragging the slider scrolls", this.game.getScrollPos() > 0);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor(50, 2);
        // About is short: no scrolling, and the version filled in.
        Phone.showMenu(0);
        Phone.choose(6);
        Phone.waitFor(51, -1);
        Phone.key(Phone.DOWN);
        assertEquals(0, this.game.getScrollPos());
        assertTrue(((String[]) Phone.field("helpStrings"))[0].indexOf("1.0.0") >= 0);
    }

    @Test
    public void settingsToggleSoundAndVibration() throws Exception {
        Phone.choose(5);
        Phone.waitFor(50, 3);
        Phone.choose(16);
        Phone.waitFor(50, 4);
        boolean sound = this.game.soundOn;
        // The sound row's id tracks the current state, 24 while sound is on and 25 while off, so
        // choosing it flips soundOn and then the row's id.
        Phone.choose(sound ? 24 : 25);
        assertEquals(!sound, this.game.soundOn);
        assertEquals(sound ? 25 : 24, this.game.itemIds[1]);
        int vibration = this.game.vibration;
        Phone.key(Phone.UP);
        Phone.key(Phone.FIRE);
        assertEquals(vibration > 0 ? 0 : 1, this.game.vibration);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor(50, 3);
    }

    @Test
    public void languagePickReloadsTheTables() throws Exception {
        Phone.choose(5);
        Phone.choose(17);
        Phone.waitFor(50, 13);
        // The second row: a first tap highlights it, a second one picks it.
        int y = ((Integer) Phone.field("listTop")).intValue() + 39 + 5;
        Phone.tap(60, y);
        Phone.tap(60, y);
        Phone.waitFor(50, 3);
        assertEquals("de", this.game.locale);
        assertEquals("Optionen", this.game.menuStrings[5]);
        assertEquals("Einstellungen", this.game.getItemText(0));
        Phone.choose(17);
        Phone.waitFor(50, 13);
        // FIRE alone picks the highlighted row; the assertion below expects English back.
        Phone.key(Phone.FIRE);
        Phone.waitFor(50, 3);
        assertEquals("Options", this.game.menuStrings[5]);
    }

    @Test
    public void cheatsComeFromTheJadAttribute() throws Exception {
        assertTrue(this.game.cheatEnabled);
        Phone.choose(7);
        Phone.waitFor(50, 11);
        Phone.choose(29);
        Phone.waitFor(50, 0);
        assertTrue(Config.hideBlink);
        Phone.choose(7);
        Phone.choose(29);
        Phone.waitFor(50, 0);
        assertTrue(!Config.hideBlink);
    }
}
