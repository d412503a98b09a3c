/*
 * Plays stage 1 of zone 1 against the running game. The setup resets progress so the best score
 * starts at 0, and startStage walks the zone and stage menus to the stage intro. hole reads the
 * mole timers from GameState, and tapHole maps a hole to its touch button. The tests cover
 * clearing and saving a stage, losing all three lives, and refusing a locked stage.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.Test;

public class PlayTest {
    private Game game;

    @Before
    public void noProgress() throws Exception {
        this.game = Phone.start();
        // Menu 9 asks to reset progress; item 0, the first menu string, confirms it, so each test
        // starts with no cleared stage.
        Phone.showMenu(9);
        Phone.choose(0);
        Phone.waitFor(50, 3);
        assertEquals(0, this.game.bestScore);
    }

    /** Picks zone 1 and a stage, two presses each, and starts it from its intro. */
    private void startStage(int stage) throws Exception {
        Phone.showMenu(5);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        Phone.waitFor(50, 6);
        for (int i = 0; i < stage; i++) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        // Screen 2 is the intro; any key, here 0, leads on to screen 0, where the moles play.
        Phone.waitFor(2, -1);
        Phone.key(Canvas.KEY_NUM0);
        Phone.waitFor(0, -1);
    }

    /** A hole with a mole up for a while yet, or when up is false an empty one beside the middle. */
    private int hole(boolean up) {
        synchronized (this.game) {
            for (int hole = 0; hole < 9 && this.game.state != null; hole++) {
                int left = this.game.state.timers[hole];
                // Only a timer above 5 counts as up, so the mole is not about to sink before the
                // hit lands; hole 4, the middle, is never returned as empty.
                if (up ? left > 5 : left == 0 && hole != 4) {
                    return hole;
                }
            }
        }
        return -1;
    }

    /** Taps the touch button of a hole (not the middle one). */
    private void tapHole(int hole) {
        // The eight buttons skip the middle hole: holes 0 to 3 map to buttons 0 to 3 and holes 5
        // to 8 to buttons 4 to 7. The +14 aims inside the button, and height - 192 offsets into
        // the bottom 192 pixels of the screen.
        int button = hole < 4 ? hole : hole - 1;
        Phone.tap(Layout.touchButtonX[button] + 14, this.game.height - 192 + Layout.touchButtonY[button] + 14);
    }

    @Test
    public void clearedStageIsSavedAndOpensTheNext() throws Exception {
        this.startStage(0);
        long end = System.currentTimeMillis() + 40000;
        // Hits by key and by tap in turn.
        for (int hits = 0; this.game.screenId == 0 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            int hole = this.hole(true);
            // Odd-numbered hits go by tap and even ones by key; the middle hole has no button, so
            // it always takes its key and does not advance hits.
            if (hole >= 0 && hole != 4 && (hits++ & 1) == 1) {
                this.tapHole(hole);
            } else if (hole >= 0) {
                Phone.key(Canvas.KEY_NUM1 + hole);
            }
        }
        Phone.waitFor(3, -1);
        assertEquals(1, this.game.bestScore);
        assertTrue(this.game.nextStageOpened && this.game.newBestScore && !this.game.nextZoneOpened);
        assertTrue(this.game.scores[0] >= 100);
        // A second Game reading the save checks that the clear reached storage, not only the live
        // game's fields.
        Game restarted = new Game(Phone.app, Display.getDisplay(Phone.app));
        restarted.readSave();
        assertEquals(1, restarted.bestScore);
        assertEquals(this.game.scores[0], restarted.scores[0]);
        assertEquals(this.game.stats[8], restarted.stats[8]);
        // The first clear goes on to its scene, then back to the stage menu.
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor(60, -1);
        assertEquals(GameScreen.slotCutscenes[0], this.game.cutsceneId);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor(50, 6);
        // Reset progress clears what was saved.
        Phone.showMenu(3);
        Phone.choose(18);
        Phone.waitFor(50, 9);
        Phone.choose(0);
        Phone.waitFor(50, 3);
        restarted.readSave();
        assertEquals(0, restarted.bestScore);
        assertEquals(0, restarted.stats[8]);
    }

    @Test
    public void threeMissesLoseTheStage() throws Exception {
        this.startStage(0);
        this.tapHole(this.hole(false));
        assertEquals(2, this.game.lives);
        Phone.key(Canvas.KEY_NUM1 + this.hole(false));
        Phone.key(Canvas.KEY_NUM1 + this.hole(false));
        assertEquals(4, this.game.screenId);
        Phone.waitFor(50, 6);
    }

    @Test
    public void lockedStageIsRefused() throws Exception {
        Phone.showMenu(5);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        Phone.waitFor(50, 6);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        Thread.sleep(200);
        assertEquals(50, this.game.screenId);
        assertEquals(6, this.game.menuId);
        assertEquals(Boolean.TRUE, Phone.field("lockedItem"));
    }
}
