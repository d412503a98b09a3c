/*
 * Exercises the story screens from the main menu. The tests play a cutscene to its end with the 0
 * key, run the credits, whose lines must each first appear one step above the bottom edge, and
 * open the awards screen with its locked silhouettes. Game methods that start these screens are
 * called under the game's lock.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class StoryTest {
    private Game game;

    @Before
    public void mainMenu() throws Exception {
        this.game = Phone.start();
        Phone.showMenu(0);
    }

    @Test
    public void cutsceneRunsToItsEndWithItsSkipKey() throws Exception {
        synchronized (this.game) {
            this.game.loadCutscene(7);
        }
        Phone.waitFor(60, -1);
        assertEquals("the skip soft key", 7, this.game.getSoftKey(1));
        long end = System.currentTimeMillis() + 20000;
        while (this.game.screenId == 60 && System.currentTimeMillis() < end) {
            Phone.key(Canvas.KEY_NUM0);
            Thread.sleep(100);
        }
        Phone.waitFor(50, 5);
        assertNull(Phone.field("cutsceneImage"));
    }

    @Test
    public void everyCreditsLineStartsBelowTheScreen() throws Exception {
        synchronized (this.game) {
            this.game.generateSparkles();
        }
        Phone.waitFor(61, -1);
        // Hiding the game stops its own ticks, so the loop below alone drives time with tick(50).
        this.game.hideNotify();
        int lines = 0;
        for (int ticks = 0; ticks < 500 && lines < 4; ticks++) {
            synchronized (this.game) {
                Object before = Phone.field("currentText");
                this.game.tick(50);
                if (before == null && Phone.field("currentText") != null) {
                    // Subtracting textBounds[1] from textY gives the top edge of the line that has
                    // just appeared.
                    int top = ((Integer) Phone.field("textY")).intValue() - ((int[]) Phone.field("textBounds"))[1];
                    assertEquals("one step up from the bottom edge", this.game.height - 16, top);
                    ++lines;
                }
            }
        }
        assertEquals(4, lines);
        Phone.key(Canvas.KEY_NUM0);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor(50, 0);
    }

    @Test
    public void awardsShowLockedAndEarned() throws Exception {
        synchronized (this.game) {
            // A best score of 4 is enough for the first award, which needs 4 cleared stages, while
            // the second stays locked.
            this.game.bestScore = 4;
        }
        Phone.choose(4);
        Phone.waitFor(52, -1);
        assertEquals("Awards 1/9", Phone.field("titleOverride"));
        assertEquals(Boolean.FALSE, Phone.field("lockedItem"));
        Phone.key(Phone.DOWN);
        assertEquals(Boolean.TRUE, Phone.field("lockedItem"));
        Image award = (Image) Phone.field("awardImage");
        int[] pixel = new int[1];
        // Samples the centre pixel, expected to be opaque black.
        award.getRGB(pixel, 0, 1, award.getWidth() / 2, award.getHeight() / 2, 1, 1);
        assertEquals("a locked award is a black silhouette", 0xFF000000, pixel[0]);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor(50, 0);
        // Resets the shared game so later tests see no progress.
        this.game.bestScore = 0;
    }
}
