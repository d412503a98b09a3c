/*
 * Drives a set of game UI screens, including the play view, result tally, menus, scrolling
 * messages, the award viewer, cutscenes, credits, splash and loading, and leaves actions and
 * unlock queries to a subclass. setScreen resets input, picks the title, text and music for the
 * new screen id, then lays it out. finishScreen registers soft keys and touch areas and sets
 * ready; it runs at once when setup is true, and otherwise tick calls it on a later tick. tick
 * advances the shared timers (blink, bounce, header, list reveal, slide) before per-screen logic,
 * and paintScreen reads the same timers to animate. loadAssets must run first, because fonts,
 * frames and layout metrics come from it, and loadScreenAssets adds the sprite groups for the play
 * view, touch controls and cutscenes.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameScreen extends Screen {
    public String locale;

    public static final String emptyText = null;

    public static final int[] flagTable = { 1, 0 };

    /**
     * miscStrings ids drawn as label rows in the info panel of menu 5; menu 6 uses stageInfoRows
     * instead.
     */
    private static int[] zoneInfoRows = { 8, 9 };
    private static int[] stageInfoRows = { 8, 10 };
    /**
     * miscStrings ids of the zone names, indexed by selectedZone, so selectedZone must stay within
     * 0..2 when the info panel is shown.
     */
    private static int[] zoneNameIds = { 11, 12, 13 };
    /**
     * Label ids of the result panel on screen 3: 16 shows zone+1, 17 shows stage+1 and 18 shows
     * currentScore.
     */
    private static int[] statRowIds = { 16, 17, 18 };
    /**
     * Lines revealed one after another on screen 3; each is shown only while its matching flag
     * (next stage, next zone, award, best score) is set.
     */
    private static int[] unlockLineIds = { 26, 27, 28, 29 };

    /**
     * menuStrings ids of each menu's items, indexed by menu id; showMenu filters and swaps them.
     * Menus 5 and 6 build fixed rows instead, and menus 12 and 13 list languageNames.
     */
    private static int[][] menuItemTable = { { 2, 3, 4, 5, 6, 46, 7, 8 },
            { 9, 16, 10, 11 }, { 12, 13, 14, 15 }, { 16, 17, 18, 19 },
            { 23, 25 }, {}, {}, { 0, 1 }, { 0, 1 }, { 0, 1 }, { 22, 23 },
            { 26, 27, 28, 29, 30, 31, 32 }, { 0, 1 }, { 0, 1 } };

    /**
     * menuStrings id of each menu's title, read by setScreen(50) through menuId.
     */
    private static final int[] menuTitleIds = new int[] { 11, 33, 3, 5, 16,
            35, 36, 37, 38, 39, 34, 7, 17, 17, };

    /**
     * Optional body text per menu, with -1 for none; text 45 gets stats[8] substituted for
     * %score%.
     */
    private static int[] menuTextIds = new int[] { -1, -1, -1, -1, -1, 45,
            45, 40, 41, 42, -1, -1, -1, -1, };

    /**
     * Whether finishScreen gives the menu the back soft-key set (4).
     */
    private static boolean[] menuHasBack = new boolean[] { false, false,
            true, true, true, true, true, false, false, false, false, true,
            false, false };

    /**
     * Whether entering the menu starts music track 0; hasWon suppresses it in every case.
     */
    private static boolean[] menuPlaysMusic = new boolean[] { true, false, true,
            true, true, true, true, false, false, true, false, false, true,
            false };

    /**
     * Title ids for message screen 51, indexed by messageId.
     */
    private static final int[] messageTitleIds = new int[] { 6, 19, 12, 13, 14,
            15 };

    /**
     * Maps a soft-key value to the arrow sprite frame drawn in the footer.
     */
    private static final int[] arrowFrames = { 0, 0, 0, 2, 1, 3, 4, 5 };

    public boolean showCreditsItem = false;

    /**
     * The three bar palettes are indexed together by colorIndex in drawBar: background, normal
     * fill and highlighted fill.
     */
    private static int[] barBackColors = new int[] { -7340032, -12566464,
            -10485664 };

    private static int[] barFillColors = new int[] { -53200, -3092272,
            -1015568 };

    private static int[] barHighlightColors = new int[] { -53200, -1,
            -1003280 };

    /**
     * Each credits sparkle is given one of these colors at random in generateSparkles.
     */
    private static int[] sparkleColors = new int[] { -1315841, -4473857,
            -6579201, -10789889 };

    public static final int[] layoutGrid = { 3, 3, 3, 2, 3, 3, 3, 2, 3, 3, 3, 2 };

    public static final int[] timerSteps = { 1, 25, 10, 1, 1, 1, 1, 1,
            1000000 };

    public static final int[] costTiersA = { 3, 4, 6 };

    /**
     * paintScreen searches this table for Config.currentIconId() and uses the found position as
     * the iconBox frame; a value that is not listed gives -1.
     */
    private static int[] iconIds = { 29, 0, 1, 2 };

    public static final int[] slotCutscenes = { 0, 3, -1, 4, 1, -1, -1, 5, 2, -1, -1,
            6 };

    /**
     * Maps a cutscene id to the N of "/cutsceneN.png", so several scenes share one picture.
     */
    private static int[] cutsceneIds = { 1, 0, 3, 1, 1, 2, 3, 3 };

    private static int maxTimer = 1000;

    public static int scrollLimit = 80;

    /**
     * The two tables pair by index: a pendingScore of at least countUpTiers[i] drains by
     * countUpSteps[i] per tick.
     */
    private static final int[] countUpTiers = { 10, 100, 200, 1000 };
    private static final int[] countUpSteps = { 10, 50, 100, 500 };

    /**
     * Frames of specialIcon, where -1 draws nothing; it only cycles while streak is 5 or more.
     */
    private static final int[] blinkPattern = { -1, -1, -1, -1, -1, 0, 1, 1, 1,
            0 };

    /**
     * Vertical offsets for the screen 3 unlock line; bounceIndex counts down from the last entry,
     * so the line ends at offset 0.
     */
    private static final byte[] bounceOffsets = { 0, 1, -4, -6, -4 };

    /**
     * Shared by the font and formatDigits, so digit n is always drawn as digitChars[n].
     */
    private static final char[] digitChars = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9' };

    public Main app;

    public int screenId;

    public int mode;

    public int subMode;

    /**
     * Set at the end of loadAssets; until then paintScreen skips the footer and its arrows.
     */
    private boolean hasFontLoaded;

    /**
     * While true, tick animates the progress spinner in the screen header.
     */
    public boolean menuActive;

    /**
     * Set by startLoading; screen 92 shows and lays out its text only once this is set.
     */
    private boolean loadingStarted;

    /**
     * Drives the loading dots: from 4 upward, steps 4, 5 and 6 show one, two and three dots, then
     * the cycle repeats.
     */
    public int loadingStep;

    /**
     * Lowered by dt on screen 90 and by one in startLoading; once negative, the splash moves on to
     * screen 92.
     */
    private int splashTimer;

    /**
     * While positive, tick returns right after the shared timers, which freezes the slide and all
     * per-screen logic.
     */
    private int fadeTimer;

    /**
     * Set for a zone slot above bestScore or an award not yet earned, unless allUnlocked(); it
     * blocks confirmation and swaps in the locked text.
     */
    private boolean lockedItem;

    /**
     * Menu item 7 is listed only while this is true.
     */
    public boolean cheatEnabled = false;

    /**
     * Copied from menuHasBack in showMenu; it decides whether screen 50 gets the back soft keys.
     */
    private boolean hasBackButton;

    /**
     * When true, entering a menu replays the header slide-in and then clears the flag.
     */
    public boolean musicPlaying;

    private Font mainFont;

    private Font invertedFont;

    public String[] menuStrings;

    private String[] helpStrings;

    private String[] miscStrings;

    private String[] dialogueStrings;

    private String[] awardStrings;

    private String[] creditStrings;

    public String[] menuLabels;

    public String[] languageNames;

    /**
     * Output of measureText for menus, messages, awards and dialogue; layout reads index 0 as the
     * text width and index 1 as its height.
     */
    private int[] textWidths = new int[256];

    public ScrollBar scrollBar;

    public GameState state;

    /**
     * Slide progress from 0 to 12, read by drawTint and by isIdle and isFullyOpen.
     */
    private int slideOffset;

    /**
     * +1 grows the cover toward 12, -1 shrinks it toward 0, and 0 means at rest.
     */
    private int slideDirection;

    /**
     * 0 covers the screen vertically; any other value closes two bars in from the left and right
     * edges.
     */
    private int slideAxis;

    /**
     * Ticks to wait before the slide starts moving.
     */
    private int slideDelay;

    /**
     * Set once the last portrait has left; from then on tick skips all cutscene logic.
     */
    private boolean cutsceneClosing;

    /**
     * Four bytes per entry: scene id, speaker, frame offset and dialogue string id.
     */
    private byte[] cutsceneScript;

    /**
     * Entries whose first byte equals this id belong to the running scene.
     */
    public int cutsceneId;

    /**
     * Offset of the next entry to read; it always advances by 4.
     */
    private int scriptPos;

    /**
     * Speaker whose portrait is on screen, or -1 when none is shown; a value of -1 makes the next
     * line slide its portrait in.
     */
    private int lastSpeaker;

    /**
     * Index into portraits; -1 hides the whole dialogue box.
     */
    private int portraitFrame;

    /**
     * Speaker waiting for the current portrait slide to finish; -1 means the scene ends once the
     * slide is over.
     */
    private int pendingSpeaker;

    private boolean portraitOnLeft;

    /**
     * menuStrings index used by drawPanel when titleOverride is null; -1 means no title has been
     * set.
     */
    public int titleIndex = -1;

    /**
     * Line shown by the current screen; null means nothing is shown, and several screens use null
     * as the signal to load the next line.
     */
    private String currentText;

    private String titleOverride;

    /**
     * measureText output for floating, credit and screen 2/4 text; index 1 serves as the text
     * height.
     */
    private int[] textBounds = new int[16];

    /**
     * Vertical position of the moving or fixed text line; floating and credit text disappears once
     * it reaches 0.
     */
    private int textY;

    /**
     * Countdown before the next unlock line on screen 3; it starts at 16, and each line shown
     * resets it to 28.
     */
    private int introTimer;

    /**
     * Number of characters of currentText revealed so far in a cutscene.
     */
    private int textCursor;

    /**
     * Position in unlockLineIds on screen 3 or in creditStrings on screen 61; it starts at -1 so
     * the first increment gives 0.
     */
    private int textIndex;

    private int bounceIndex;

    /**
     * Read as a slot index: a zone/stage slot above it is locked, and bestScore - zone*4 gives the
     * stages shown as cleared in that zone.
     */
    public int bestScore;

    /**
     * One entry per zone/stage slot, indexed by zone*4+stage.
     */
    public int[] scores = new int[12];

    public int[] stats = new int[9];

    public boolean hasSaveData;

    public boolean hasSeenIntro;

    public boolean hasWon;

    public int selectedZone;

    public int selectedStage;

    public int clearedCount;

    public int lives;

    public int streak;

    public int currentScore;

    /**
     * Points still to be counted up; the score display shows currentScore minus this while tick
     * drains it.
     */
    public int pendingScore;

    public boolean showSpecial0;

    public boolean bonusActive;

    public boolean showSpecial2;

    public boolean showSpecial3;

    public boolean nextStageOpened;

    public boolean nextZoneOpened;

    public boolean awardEarned;

    public boolean newBestScore;

    /**
     * Award row from 0 to 8, kept in range by changeAward.
     */
    private int highlightRow;

    /**
     * Unused as far as this class shows.
     */
    public int menuCount;

    /**
     * Flat triples of x, y and color, one per sparkle.
     */
    private int[] sparkles;

    private int sparkleOffset;

    /**
     * Cycles 11 down to 0; paintScreen treats values 4..11 as the visible phase, which is 8 of
     * every 12 ticks.
     */
    private int blinkTimer;

    private int blinkIndex;

    /**
     * Counts 6 down to 0 and slides the title, board and footer into place in proportion.
     */
    private int bounceTimer;

    /**
     * Header slide-in from 6 to 0; the title is drawn only at 0.
     */
    private int fadeInTimer;

    /**
     * Slides the list backing into place from 6 to 0, after fadeInTimer has finished.
     */
    private int fadeOutTimer;

    /**
     * Menu items still hidden; one more appears each tick after the two slides.
     */
    private int closeTimer;

    private int spinnerFrame;

    private int spinnerDelay;

    /**
     * Per-tick portrait movement; 0 means the portrait is at rest.
     */
    private int scrollDelta;

    private int scrollOffset;

    /**
     * The play view is drawn 91 pixels lower, and the floating text moves with it.
     */
    private int bannerOffset;

    public int boardHeight;

    private int screenHeight, screenMidY, panelMidY;

    private int listTop, listItemWidth, listHeight;

    private int panelWidth;

    private int panelTextWidth, labelX, valueX;
    private int scrollableHeight;
    private int menuTextWidth;
    private int panelX, panelY, panelW, panelH;
    private int cursorX, cursorY, cursorRange;
    private int dialogueTextWidth;

    private int lineHeight;

    private int cutsceneTop, cutsceneY, bottomY;

    private Image splashImage, bgImage, panelImage, menuBanner, headerImage,
            listBackImage, footerImage;

    private Sprite selectedBox, normalArrow, highlightArrow;

    private Image titleImage, lifeImage, streakImage;

    private Sprite iconBox, specialIcon, progressBar;
    private Sprite outerCorners, innerCorners;

    private Sprite trackEnds;

    private Image cursorImage;

    private Image cutsceneImage;

    private Image[] portraits;

    private Image specialImage, awardImage;

    private int arrowLeftIndex, arrowRightIndex, cursorIndex;

    private Image touchBanner;

    private Sprite touchNormal, touchHighlight, touchPad;

    private boolean confirmArmed = false;

    /**
     * Only stores app; assets and text come later from loadAssets, loadTextTables and
     * loadScreenAssets.
     */
    public GameScreen(Main app, Display display) {
        super(display);
        this.app = app;
    }

    /**
     * Advances one frame: the shared timers first, then the slide, then logic for the current
     * screenId.
     */
    public final void tick(int dt) {
        // Wraps to 11 after 0, giving a 12-tick blink cycle.
        if (--blinkTimer < 0) {
            blinkTimer = 11;
        }
        if (this.bounceIndex > 0) {
            --this.bounceIndex;
        }
        if (this.fadeInTimer > 0) {
            --this.fadeInTimer;
        } else if (this.fadeOutTimer > 0) {
            --this.fadeOutTimer;
        } else if (this.closeTimer > 0) {
            --this.closeTimer;
        } else if (this.spinnerDelay > 0) {
            --this.spinnerDelay;
        } else if (this.menuActive) {
            ++this.spinnerFrame;
            // After the last spinner frame the animation rests for 40 ticks before restarting.
            if (this.spinnerFrame >= this.progressBar.frameCount()) {
                this.spinnerFrame = 0;
                this.spinnerDelay = 40;
            }
        }
        // Short-circuit: while streak is below 5 the index is held at 0; otherwise it steps
        // through all 10 entries and wraps.
        if (this.streak < 5 || ++this.blinkIndex >= blinkPattern.length) {
            this.blinkIndex = 0;
        }
        // The slide-in only advances while isRunning() holds and no cover is present, so it waits
        // until the screen is fully uncovered.
        if (this.bounceTimer > 0 && this.isRunning() && this.isIdle()) {
            --this.bounceTimer;
        }
        if (this.fadeTimer > 0) {
            --this.fadeTimer;
            return;
        }
        // When the delay runs out on an opening slide (direction +1), bounceTimer restarts at 6;
        // the offset then moves in the same tick.
        if (this.slideDirection != 0) {
            if (this.slideDelay > 0) {
                --this.slideDelay;
                if (this.slideDelay > 0) return;
                if (this.slideDirection > 0) {
                    this.bounceTimer = 6;
                }
            }
            // In either direction the slide stops one step past the end (13 clamps to 12, -1
            // clamps to 0). Until then the method returns here, so per-screen logic waits for the
            // slide to finish.
            this.slideOffset += this.slideDirection;
            if (this.slideOffset < 0) {
                this.slideOffset = 0;
                this.slideDirection = 0;
            } else {
                if (this.slideOffset <= 12) return;
                this.slideOffset = 12;
                this.slideDirection = 0;
            }
        }
        switch (this.screenId) {
        case 0: {
            // Scans the tiers from highest to lowest and drains pendingScore by the value of the
            // first tier it reaches; for example pendingScore 250 passes 1000, hits 200 and drops by
            // 100 to 150.
            int i = countUpTiers.length;
            while (--i >= 0) {
                if (this.pendingScore < countUpTiers[i]) continue;
                this.pendingScore -= countUpSteps[i];
                break;
            }
            // Floating text rises 12 pixels per tick and is cleared at the top.
            if (currentText != null) {
                this.textY -= 12;
                if (this.textY <= 0) {
                    currentText = null;
                }
            }
            // The first tick after a deferred setScreen calls finishScreen to register the touch
            // buttons.
            if (!this.ready) {
                this.finishScreen();
                return;
            }
            break;
        }
        case 3: {
            // While this screen is not yet ready, each expiry of introTimer tries the next unlock
            // line. A skipped line leaves the timer at or below 0, so the following tick tries the
            // next one at once. finishScreen after the last line ends the sequence.
            if (!this.ready && --this.introTimer <= 0) {
                if (++this.textIndex >= unlockLineIds.length) {
                    this.currentText = null;
                    this.finishScreen();
                    return;
                }
                int itemId = unlockLineIds[this.textIndex];
                switch (itemId) {
                case 26: {
                    if (!this.nextStageOpened) itemId = -1;
                    break;
                }
                case 27: {
                    if (!this.nextZoneOpened) itemId = -1;
                    break;
                }
                case 28: {
                    if (!this.awardEarned) itemId = -1;
                    break;
                }
                case 29: {
                    if (!this.newBestScore) itemId = -1;
                    break;
                }
                default:
                    break;
                }
                if (itemId >= 0) {
                    this.currentText = this.miscStrings[itemId];
                    this.introTimer = 28;
                    // Starts the bounce at the last offset so the new line drops in.
                    this.bounceIndex = bounceOffsets.length - 1;
                }
                return;
            }
            break;
        }
        case 50: {
            // Soft keys and row touch areas are added only after closeTimer reaches 0, that is
            // once every item has been revealed.
            if (this.closeTimer == 0 && !this.ready) {
                this.finishScreen();
                return;
            }
            break;
        }
        case 52: {
            if (!this.ready) {
                this.finishScreen();
                return;
            }
            break;
        }
        case 60: {
            if (this.cutsceneClosing) break;
            // Moves the portrait in or out. The product of delta and offset becomes >= 0 once the
            // offset reaches or crosses 0; for example, with delta -26 the offset goes 100, 74,
            // 48, 22, -4.
            if (this.scrollDelta != 0) {
                this.scrollOffset += this.scrollDelta;
                boolean arrived = this.scrollDelta * this.scrollOffset >= 0;
                if (arrived) {
                    this.scrollDelta = 0;
                    // No pending speaker means the last portrait has left, so a delayed covering
                    // slide on axis 1 starts and the dialogue box is hidden.
                    if (this.pendingSpeaker < 0) {
                        this.startSlide(1, 1, 8);
                        this.portraitFrame = -1;
                        this.cutsceneClosing = true;
                        return;
                    }
                    // A slide-out before a speaker change has finished; resetting lastSpeaker
                    // makes advanceCutsceneText slide the new portrait in.
                    if (this.pendingSpeaker != this.lastSpeaker) {
                        this.lastSpeaker = -1;
                        this.advanceCutsceneText();
                        return;
                    }
                }
                break;
            }
            if (this.currentText == null) {
                this.advanceCutsceneText();
                return;
            }
            String text = this.currentText;
            int cursor = this.textCursor;
            // reveal the next character, skipping over spaces
            if (text != null && cursor < text.length()) {
                do {
                    cursor++;
                } while (cursor < text.length() && text.charAt(cursor) == ' ');
            }
            this.textCursor = cursor;
            if (!this.ready) {
                this.finishScreen();
                return;
            }
            break;
        }
        case 61: {
            if (this.currentText == null) {
                // Credits loop forever: after the last line the index wraps to 0.
                if (++this.textIndex >= creditStrings.length) { this.textIndex = 0; }
                this.currentText = creditStrings[this.textIndex];
                // Each line is measured first, then starts just below the bottom edge, offset by
                // its own height, and scrolls up 16 pixels per tick.
                GameBase.measureText(this.mainFont, this.currentText, this.panelTextWidth, this.textBounds);
                this.textY = this.height + this.textBounds[1];
            }
            if (this.currentText != null) {
                this.textY -= 16;
                if (this.textY <= 0) { this.currentText = null; }
            }
            // The sparkle field scrolls 8 pixels per tick and wraps at the screen height.
            this.sparkleOffset += 8;
            if (this.sparkleOffset >= this.height) {
                this.sparkleOffset -= this.height;
            }
            break;
        }
        // Falls through to case 91, so screen 90 moves on as soon as its timer goes negative.
        // Screen 91 does not lower the timer here; only startLoading lowers it.
        case 90: {
            if (this.splashTimer >= 0) {
                this.splashTimer -= dt;
            }
        }
        case 91: {
            if (this.splashTimer < 0) {
                this.setScreen(92, false);
                return;
            }
            break;
        }
        default:
            break;
        }
    }

    /**
     * Action 5 on the zone or stage menu needs two presses in a row: the first only arms. Nothing
     * is sent while the slot is locked or no zone or stage is picked. Any other action, or any
     * other screen, clears the arming.
     */
    public final void handleKey(int action, int value) {
        if (action == 5) {
            boolean zoneMenu = this.menuId == 5 || this.menuId == 6;
            if (zoneMenu && (this.lockedItem || this.selectedZone < 0 || this.selectedStage < 0)) { return; }
            // the first press on a zone or stage only arms the selection
            if (zoneMenu && !this.confirmArmed) {
                confirmArmed = true;
                return;
            }
        }
        this.confirmArmed = false;
        this.onAction(this.screenId, action, value);
    }

    /**
     * Applies the scroll thumb's slider position; cursorIndex < 0 means no slider was registered.
     */
    public final void syncScroll() {
        if (this.cursorIndex < 0) {
            return;
        }
        if (this.screenId == 51) {
            this.scrollTo(this.getSliderValue(this.cursorIndex), this.cursorRange);
            return;
        }
        if (this.screenId == 52) {
            // Maps slider 0..cursorRange onto rows 0..8; for example, with a range of 99 a value
            // of 50 gives 450/100 = 4, and 99 gives 8.
            highlightRow = this.getSliderValue(this.cursorIndex) * 9 / (this.cursorRange + 1);
            this.changeAward(0, 9);
        }
    }

    public final void paintScreen(Graphics g) {
        this.paintBase(g);
        // True when blinkTimer is 4..11, since 0xFF0 has bits 4 to 11 set.
        boolean visible = (1 << this.blinkTimer & 0xFF0) != 0;

        switch (screenId) {
        case 0: {
            // Board and footer offsets shrink with bounceTimer/6 and are capped at 91 and 25; for
            // example, bounceTimer 3 with a 100-pixel title image gives 50.
            int boardShift = bounceTimer * this.titleImage.getHeight() / 6;
            if (boardShift > 91) {
                boardShift = 91;
            }
            int footerShift = this.footerImage.getHeight() * bounceTimer / 6;
            if (footerShift > 25) {
                footerShift = 25;
            }
            g.translate(0, bannerOffset);
            this.scrollBar.draw(g, boardShift, footerShift);
            if (this.bonusActive && visible && !Config.hideBlink) {
                this.scrollBar.drawOverlay(g, this.specialImage);
            }
            g.translate(0, -bannerOffset);
            this.paintBase(g);
            if (currentText != null) {
                int textHeight = textBounds[1];
                GameBase.drawText(g, this.mainFont, this.currentText, this.textBounds, -1, this.centerX,
                        this.textY + bannerOffset - textHeight, Graphics.HCENTER, false);
            }
            int headerShift = 0;
            if (this.bounceTimer > 0) {
                headerShift = this.bounceTimer * this.titleImage.getHeight() / 6;
            }
            // The title bar slides down from above as bounceTimer falls to 0.
            int top = -headerShift;
            g.drawImage(this.titleImage, 0, top, 20);
            int iconId = Config.currentIconId();
            int icon = iconIds.length;
            // Leaves icon at the matching position, or -1 when the current id is not in iconIds.
            while (--icon >= 0 && iconId != iconIds[icon]) {
            }
            this.iconBox.paintFrame(g, 0, top, icon);
            int sX = 73;
            // Life icons are placed 26 pixels apart from x 73, and streak icons 36 pixels apart
            // from x 85.
            for (int i = 0; i < this.lives; i++) {
                g.drawImage(this.lifeImage, sX, top + 13, 20);
                if (i == 0) {
                    g.setClip(0, top + 13, this.width, 16);
                }
                sX += 26;
            }
            this.paintBase(g);
            sX = 85;
            for (int i = 0; i < this.streak; i++) {
                g.drawImage(this.streakImage, sX, top + 35, 20);
                sX += 36;
            }
            int blinkFrame;
            if ((blinkFrame = blinkPattern[this.blinkIndex]) >= 0) {
                this.specialIcon.paintFrame(g, 244, top + 41, blinkFrame);
            }
            // Shows the score minus the part not yet counted, so the figure climbs as tick drains
            // pendingScore; six digits are zero-padded.
            char[] digits = GameScreen.formatDigits(this.currentScore - this.pendingScore, 6);
            this.mainFont.charSpacing = 2;
            this.mainFont.drawChars(g, digits, 145, top + 48, 20);
            // The spacing is restored so that other text drawn with mainFont is not widened.
            this.mainFont.charSpacing = 0;
            g.drawImage(this.touchBanner, 0, this.bottomY, 20);
            // Draws all eight touch buttons, highlighting the one pressedButton() reports.
            int button = 8;
            while (--button >= 0) {
                boolean selected = this.pressedButton() == button;
                Sprite touchButton = selected ? this.touchHighlight : this.touchNormal;
                touchButton.paintFrame(g, Layout.touchButtonX[button], Layout.touchButtonY[button] + this.bottomY, button);
            }
            this.touchPad.paintFrame(g, 142, 64 + this.bottomY, Config.padPressed ? 1 : 0);
            this.drawTint(g);
            break;
        }
        case 2:
        case 4:
            g.setColor(-16777216);
            g.fillRect(0, 0, this.width, this.height);
            if (currentText != null) {
                // Centers the text vertically by taking half its measured height above centerY.
                int textTop = this.centerY - (this.textBounds[1] >> 1);
                GameBase.drawText(g, this.mainFont, this.currentText, this.textBounds, -1, this.centerX, textTop, Graphics.HCENTER, false);
            }
            break;
        case 3: {
            this.drawBackground(g);
            this.drawPanel(g, true);
            this.drawFrame(g, 0, 0);
            int rowY = this.panelY + 14;
            int row = 0;
            while (row < statRowIds.length) {
                int labelId = statRowIds[row];
                int value = 0;
                switch (labelId) {
                case 16: {
                    value = this.selectedZone + 1;
                    break;
                }
                case 17: {
                    value = this.selectedStage + 1;
                    break;
                }
                case 18: {
                    value = this.currentScore;
                    break;
                }
                default:
                    break;
                }
                // Labels are anchored top-left (20) at labelX and values top-right (24) at valueX;
                // rows are rowHeight+6 apart.
                this.mainFont.drawString(g, this.miscStrings[labelId], this.labelX, rowY, 20);
                this.mainFont.drawString(g, Integer.toString(value), this.valueX, rowY, 24);
                ++row;
                rowY += this.mainFont.rowHeight + 6;
            }
            if (currentText != null) {
                this.mainFont.drawString(g, this.currentText, this.centerX, this.textY + bounceOffsets[this.bounceIndex], 17);
            }
            break;
        }
        case 50: {
            this.drawBackground(g);
            boolean zoneMenu = this.menuId == 5 || this.menuId == 6;
            // The banner shows only on plain menus without body text.
            if (this.currentText == null && !zoneMenu && this.menuId != 10 && menuBanner != null) {
                g.drawImage(this.menuBanner, 0, this.height, 36);
            }
            this.drawPanel(g, true);
            // The list backing is anchored at its bottom (36); its bottom edge moves from y 0 down
            // to listBottom as fadeOutTimer goes from 6 to 0.
            int listBottom = this.listTop + this.listHeight + 32 + 26;
            int slide = listBottom * this.fadeOutTimer / 6;
            g.drawImage(this.listBackImage, 12, listBottom - slide, 36);
            int itemY = this.listTop;
            // Draws only itemCount - closeTimer rows, so items appear one per tick; the selection
            // box appears only after all have appeared.
            for (int item = 0; item < this.itemCount - this.closeTimer; item++) {
                boolean selected = item == this.selectedItem && this.closeTimer == 0;
                String label = this.getItemText(item);
                if (selected) {
                    this.selectedBox.paintStretched(g, 12, itemY, this.listItemWidth);
                    this.invertedFont.drawString(g, label, 42, itemY + 3, 20);
                } else {
                    this.mainFont.drawString(g, label, 42, itemY + 3, 20);
                }
                itemY += 39;
            }
            if (zoneMenu || this.currentText != null) {
                this.drawFrame(g, 0, 0);
            }
            if (this.closeTimer <= 0) {
                if (this.currentText != null) {
                    GameBase.drawText(g, this.mainFont, this.currentText, this.textWidths, -1, this.centerX, this.textY, Graphics.HCENTER, false);
                }
                if (zoneMenu && this.selectedZone >= 0 && this.selectedStage >= 0) {
                    if (this.lockedItem) {
                        // A locked slot shows only the locked message; break leaves the whole
                        // switch, so no info rows are drawn.
                        this.mainFont.drawString(g, this.miscStrings[6], this.centerX, this.panelY + (this.panelH >> 1), 3);
                        break;
                    }
                    int[] rows = this.menuId == 5 ? zoneInfoRows : stageInfoRows;
                    int slot = (this.selectedZone << 2) + this.selectedStage;
                    int y = this.panelY + 14;
                    for (int i = 0; i < rows.length; i++) {
                        int labelId = rows[i];
                        String string = "";
                        switch (labelId) {
                        case 8: {
                            string = this.miscStrings[zoneNameIds[this.selectedZone]];
                            break;
                        }
                        case 9: {
                            int cleared;
                            // Stages shown as cleared in this zone, clamped to 0..4; for example,
                            // bestScore 6 in zone 1 gives 6-4 = 2, shown as 2 of 4.
                            if ((cleared = this.bestScore - (this.selectedZone << 2)) < 0) {
                                cleared = 0;
                            } else if (cleared > 4) {
                                cleared = 4;
                            }
                            string = GameBase.replaceTags(this.miscStrings[5], new String[] { "%n%", "%m%" }, new int[] { cleared, 4 });
                            break;
                        }
                        case 10: {
                            string = Integer.toString(this.scores[slot]);
                            break;
                        }
                        default:
                            break;
                        }
                        this.mainFont.drawString(g, this.miscStrings[labelId], this.labelX, y, 20);
                        this.mainFont.drawString(g, string, this.valueX, y, 24);
                        y += this.mainFont.rowHeight + 6;
                    }
                }
            }
            break;
        }
        case 51: {
            this.drawBackground(g);
            this.drawPanel(g, true);
            int textX = 11;
            // Without a scroll track the text moves 15 pixels right into the space the track would
            // use.
            if (this.scrollableHeight <= 0) {
                textX += 15;
            }
            this.drawFrame(g, this.getScrollPos(), this.scrollableHeight);
            this.drawMessage(g, this.panelX + textX, this.panelY + 14, 1);
            this.paintBase(g);
            break;
        }
        case 52: {
            this.drawBackground(g);
            this.drawPanel(g, true);
            this.drawFrame(g, this.highlightRow, 8);
            // awardStrings holds two entries per award: the title at 2*row and the description at
            // 2*row+1.
            String awardTitle = this.awardStrings[this.highlightRow << 1];
            String awardDesc = this.awardStrings[(this.highlightRow << 1) + 1];
            if (this.lockedItem) { awardTitle = this.miscStrings[7]; }
            int x = this.panelX + 11 + (this.panelTextWidth >> 1);
            int y = this.panelY + 14;
            this.mainFont.drawString(g, awardTitle, x, y, 17);
            y += this.mainFont.capHeight + 16;
            g.drawImage(this.awardImage, x, y, 17);
            // Locked awards overlay the locked message on the image.
            if (this.lockedItem) {
                this.mainFont.drawString(g, this.miscStrings[6], x, y + 71, 3);
            }
            y += 158;
            if (awardDesc != null) {
                GameBase.drawText(g, this.mainFont, awardDesc, this.textWidths, -1, x, y, Graphics.HCENTER, false);
            }
            break;
        }
        case 60:
            g.setColor(-16777216);
            g.fillRect(0, 0, this.width, this.height);
            g.drawImage(this.cutsceneImage, this.centerX, this.cutsceneY, 17);
            this.drawDialogue(g);
            this.drawTint(g);
            break;
        case 61: {
            g.setColor(-16777207);
            g.fillRect(0, 0, this.width, this.height);
            int i = 0;
            while (i < this.sparkles.length) {
                int x = this.sparkles[i++];
                int y = this.sparkles[i++] + this.sparkleOffset;
                int color = this.sparkles[i++];
                // Wraps sparkles that scrolled past the bottom back to the top.
                if (y >= this.height) {
                    y -= this.height;
                }
                g.setColor(color);
                g.fillRect(x, y, 1, 1);
            }
            if (currentText != null) {
                int textHeight = textBounds[1];
                GameBase.drawText(g, mainFont, currentText, textBounds, -1, centerX, textY - textHeight, Graphics.HCENTER, false);
            }
            break;
        }
        case 90:
        case 91:
            g.setColor(-1);
            g.fillRect(0, 0, this.width, this.height);
            g.drawImage(this.splashImage, this.centerX, this.centerY, 3);
            if (this.screenId == 91 && visible) {
                int frameHeight = this.splashImage.getHeight();
                // Text is centered when the image fills the height; otherwise it goes between the
                // center and the bottom, plus a quarter of the image height. For example, height
                // 320 and a 100-pixel image give 240+25 = 265.
                int y = frameHeight >= this.height ? this.centerY : (this.height + this.centerY >> 1) + (frameHeight >> 2);
                this.mainFont.drawString(g, currentText, this.centerX, y, 3);
            }
            break;
        case 92:
            if (this.loadingStarted) {
                this.drawBackground(g);
                if (this.loadingStep >= 4) {
                    this.drawFrame(g, 0, 0);
                    // animate one to three trailing dots
                    int dots = 1 + (this.loadingStep - 4) % 3;
                    // Keeps currentText minus its last 3-dots characters, so its final three
                    // characters show as a cycle of one to three.
                    String blinkTxt = this.currentText.substring(0, this.currentText.length() + dots - 3);
                    this.mainFont.drawString(g, blinkTxt, this.panelX + 11, this.panelY + 14, 20);
                }
            }
            break;
        default:
            break;
        }
        int leftKey = this.getSoftKey(0);
        int rightKey = this.getSoftKey(1);
        if (this.hasFontLoaded) {
            int footerHeight = this.footerImage.getHeight();
            // The footer and its arrows rise in with bounceTimer, starting fully below the screen
            // at 6.
            int y = footerHeight * this.bounceTimer / 6 + this.height - footerHeight;
            // The play view, cutscenes and credits draw no footer bar, but their soft-key arrows
            // still appear.
            if (this.screenId != 60
                    && this.screenId != 61 && this.screenId != 0) {
                g.drawImage(this.footerImage, 0, y, 20);
            }
            if (leftKey >= 0) {
                boolean selected = this.isPressed(this.arrowLeftIndex);
                Sprite arrow = selected ? this.highlightArrow : this.normalArrow;
                // Left arrow is anchored top-left (20) and right arrow top-right (24), each 6
                // pixels from its edge.
                arrow.paintFrameAnchored(g, 6, y + 3, arrowFrames[leftKey], 20);
            }
            if (rightKey >= 0) {
                boolean selected = this.isPressed(this.arrowRightIndex);
                Sprite arrow = selected ? this.highlightArrow : this.normalArrow;
                arrow.paintFrameAnchored(g, this.width - 6, y + 3, arrowFrames[rightKey], 24);
            }
        }
    }

    public final void paintPauseScreen(Graphics g) {
        this.paintBase(g);
        g.setColor(-16777216);
        g.fillRect(0, 0, this.width, this.height);
        // Text tables may not be loaded yet, so only the black screen is drawn then.
        if (this.miscStrings != null) {
            this.mainFont.drawString(g, this.miscStrings[3], this.centerX, this.centerY - this.mainFont.rowHeight, 17);
            this.mainFont.drawString(g, this.miscStrings[2], this.centerX, this.centerY, 17);
        }
    }

    /**
     * Scales width/max onto an 18-pixel bar; max must be nonzero. Any positive width shows at
     * least 1 pixel, so width 5 of max 100 gives 90/100 = 0, raised to 1.
     */
    public static void drawBar(Graphics g, int x, int y, int width, int max, int colorIndex, boolean highlight) {
        int w = width * 18 / max;
        if (w <= 0 && width > 0) {
            w = 1;
        }
        // Shifts the bar 9 pixels left so the 18-pixel bar is centered on x, and into the three
        // rows just above y.
        y -= 3;
        --x;
        x -= 8;
        g.setColor(-16777216);
        g.drawRect(x - 1, y - 1, 19, 3 + 1);
        g.setColor(barBackColors[colorIndex]);
        g.fillRect(x, y, 18, 3);

        if (highlight) {
            g.setColor(barHighlightColors[colorIndex]);
        } else {
            g.setColor(barFillColors[colorIndex]);
        }
        g.fillRect(x, y, w, 3);
    }

    private void drawBackground(Graphics g) {
        g.drawImage(this.bgImage, 0, 0, 20);
    }

    /**
     * Draws the bordered panel from panelX/Y/W/H. A positive max reserves a 24-pixel track on the
     * right, and pos/max sets the thumb position.
     */
    private void drawFrame(Graphics g, int pos, int max) {
        boolean scrollable = max > 0;
        int maxX = this.panelX + this.panelW - 4;
        int maxY = this.panelY + this.panelH - 4;
        g.setColor(-10570108);
        g.fillRect(this.panelX + 1, this.panelY, this.panelW - 2, 1);
        g.fillRect(this.panelX, this.panelY + 1, 1, this.panelH - 2);
        g.setColor(-16754650);
        g.fillRect(this.panelX + 1, this.panelY + 1, this.panelW - 2, 1);
        g.fillRect(this.panelX + 1, this.panelY + 1, 1, this.panelH - 2);
        g.setColor(-9975961);
        g.fillRect(this.panelX + 1, this.panelY + this.panelH - 1, this.panelW - 2, 1);
        g.fillRect(this.panelX + this.panelW - 1, this.panelY + 1, 1, this.panelH - 2);
        g.setColor(-16741888);
        g.fillRect(this.panelX + 1, this.panelY + this.panelH - 2, this.panelW - 2, 1);
        g.fillRect(this.panelX + this.panelW - 2, this.panelY + 1, 1, this.panelH - 2);

        // Corner sprite frames 0 to 3 go top-left, top-right, bottom-left and bottom-right.
        outerCorners.paintFrame(g, this.panelX, this.panelY, 0);
        outerCorners.paintFrame(g, maxX, this.panelY, 1);
        outerCorners.paintFrame(g, this.panelX, maxY, 2);
        outerCorners.paintFrame(g, maxX, maxY, 3);

        int innerX = this.panelX + 5;
        int innerY = this.panelY + 5;
        int innerW = this.panelW - 10;
        int innerH = this.panelH - 10;
        if (scrollable) {
            innerW -= 24;
        }
        maxX = this.panelX + innerW + 5 - 4;
        maxY = this.panelY + innerH + 5 - 4;
        // The panel texture is drawn at the origin but clipped to the inner area, so only that
        // part shows.
        g.setClip(innerX, innerY, innerW, innerH);
        g.drawImage(this.panelImage, 0, 0, 20);
        g.setColor(-7676905);
        g.drawRect(innerX, innerY, innerW - 1, innerH - 1);
        innerCorners.paintFrame(g, innerX, innerY, 0);
        innerCorners.paintFrame(g, maxX, innerY, 1);
        innerCorners.paintFrame(g, innerX, maxY, 2);
        innerCorners.paintFrame(g, maxX, maxY, 3);

        this.paintBase(g);
        if (!scrollable) return;
        g.setColor(-13482970);
        g.fillRect(innerX + innerW + 5, innerY, 19, innerH);
        g.setColor(-5575032);
        g.drawRect(innerX + innerW + 5, innerY, 18, innerH - 1);
        this.trackEnds.paintFrame(g, innerX + innerW + 5 + 2, innerY + 2, 0);
        this.trackEnds.paintFrameAnchored(g, innerX + innerW + 5 + 2, innerY + innerH - 2, 1, 36);
        // For example, pos 4 of max 8 with a cursorRange of 100 puts the thumb 50 pixels down.
        int thumbOffset = pos * this.cursorRange / max;
        g.drawImage(this.cursorImage, this.cursorX, this.cursorY + thumbOffset, 20);
    }

    /**
     * Black cover for the slide. Axis 0 grows up from the bottom on an opening slide and shrinks
     * toward the top on a closing one; the other axis closes two bars that meet at centerX when
     * slideOffset reaches 12.
     */
    private void drawTint(Graphics g) {
        if (this.slideDirection == 0) {
            return;
        }
        int scrollPx;
        g.setColor(-16777216);
        if (this.slideAxis == 0) {
            scrollPx = this.height * this.slideOffset / 12;
            if (this.slideDirection >= 0) {
                g.fillRect(0, -scrollPx + this.height, this.width, scrollPx);
            } else {
                g.fillRect(0, 0, this.width, scrollPx);
            }
        } else {
            scrollPx = this.centerX * this.slideOffset / 12;
            g.fillRect(0, 0, scrollPx, this.height);
            g.fillRect(this.width - scrollPx, 0, scrollPx, this.height);
        }
    }

    private void drawPanel(Graphics g, boolean withTitle) {
        // The header slides in from the left as fadeInTimer falls; the title waits until it stops.
        // Either titleOverride or a valid titleIndex must be set.
        int scrollPx = this.headerImage.getWidth() * this.fadeInTimer / 6;
        g.drawImage(this.headerImage, -scrollPx, 24, 20);
        String title = this.titleOverride == null ? this.menuStrings[this.titleIndex]
                : this.titleOverride;
        if (this.fadeInTimer == 0) {
            this.mainFont.drawString(g, title, 42, 27, 20);
        }
        if (progressBar != null) {
            this.progressBar.paintFrameAnchored(g, this.width - 20, 10, this.spinnerFrame, 24);
        }
    }

    /**
     * Fills the box below cutsceneTop, draws the portrait at its slide position, and shows text
     * only after the portrait has stopped.
     */
    private void drawDialogue(Graphics g) {
        if (this.portraitFrame < 0) {
            return;
        }
        g.setColor(-16777216);
        g.fillRect(0, cutsceneTop, this.width, this.height - cutsceneTop);
        Image img = this.portraits[this.portraitFrame];
        int scrollX;
        // Sliding out, the portrait's right edge follows scrollOffset down to 0; otherwise
        // scrollOffset is added to the frame's resting offset.
        if (this.scrollDelta < 0) {
            scrollX = this.scrollOffset - img.getWidth();
        } else {
            scrollX = Layout.portraitOffsets[this.portraitFrame] + this.scrollOffset;
        }
        // Speaker 0 is drawn on the left, anchored bottom-left (36); others are mirrored from the
        // right edge, anchored bottom-right (40).
        if (this.portraitOnLeft) {
            g.drawImage(img, scrollX, cutsceneTop + 6, 36);
        } else {
            g.drawImage(img, this.width - scrollX, cutsceneTop + 6, 40);
        }
        if (this.currentText != null && this.scrollDelta == 0) {
            GameBase.drawText(g, this.mainFont, this.currentText, this.textWidths, this.textCursor, 12, cutsceneTop + 18, Graphics.LEFT, false);
        }
    }

    public final void startLoading() {
        --this.splashTimer;
        this.loadingStarted = true;
    }

    /**
     * Accepts image sets 0..2 and returns false from 3 up. Set 2 goes to screen 91, which waits
     * for a tap; the others go to the timed screen 90.
     */
    public final boolean showSplash(int imageSet) {
        boolean failed = false;
        this.splashImage = null;
        GameBase.clearCache();
        if (imageSet >= 3) {
            failed = true;
        }
        if (!failed) {
            this.splashImage = Image.createImage(Layout.splashImages[imageSet]);
            this.splashTimer = Layout.splashDurations[imageSet];
            if (imageSet == 2) {
                this.setScreen(91, true);
            } else {
                this.setScreen(90, false);
            }
        }
        return !failed;
    }

    /**
     * Sets the screen with deferred setup, then arms its entry animations. For menus, closeTimer =
     * itemCount means items appear one per tick after the slides.
     */
    public final void enterScreen(int nextScreen) {
        this.setScreen(nextScreen, false);
        switch (nextScreen) {
        case 3: {
            this.fadeInTimer = 6;
            this.textIndex = -1;
            this.currentText = null;
            this.introTimer = 16;
            break;
        }
        case 50: {
            if (this.musicPlaying) {
                this.fadeInTimer = 6;
                this.musicPlaying = false;
            }
            this.fadeOutTimer = 6;
            this.closeTimer = this.itemCount;
            this.spinnerDelay = 0;
            this.spinnerFrame = 0;
            break;
        }
        case 52: {
            this.highlightRow = 0;
            this.changeAward(0, 9);
            break;
        }
        default: {
            break;
        }
        }
        // Clears any leftover cover so the new screen starts uncovered.
        this.slideOffset = 0;
    }

    private void layoutScreen(int screen) {
        switch (screen) {
        case 0: {
            this.bottomY = this.height - this.touchBanner.getHeight();
            return;
        }
        case 3: {
            int rows = statRowIds.length;
            this.panelW = this.panelWidth;
            // Panel height is the rows' lines plus 6 per row plus 28 padding (14 above and below),
            // centered with the unlock line beneath it.
            this.panelH = this.mainFont.linesHeight(rows) + rows * 6 + 28;
            this.panelX = 8;
            this.panelY = this.panelMidY - ((this.panelH + this.mainFont.capHeight + 18) >> 1);
            this.textY = this.panelY + this.panelH + 18;
            return;
        }
        case 50: {
            boolean zoneMenu = this.menuId == 5 || this.menuId == 6;
            this.listItemWidth = 0;
            int item = this.itemCount;
            while (--item >= 0) {
                int itemWidth;
                if (this.itemTexts != null) {
                    itemWidth = this.mainFont.stringWidth(this.itemTexts[item]);
                } else {
                    itemWidth = this.mainFont.stringWidth(this.menuStrings[this.itemIds[item]]);
                }
                if (itemWidth > this.listItemWidth) { this.listItemWidth = itemWidth; }
            }
            // Rounds the widest label up to an even width, then adds the 42-pixel text inset.
            if ((this.listItemWidth & 1) > 0) { ++this.listItemWidth; }
            this.listItemWidth += 42;
            this.listTop = 24 + this.headerImage.getHeight() + 32;
            // Rows are 21 pixels tall with 18-pixel gaps, which matches the 39-pixel step used for
            // painting and touch areas.
            this.listHeight = this.itemCount * 21 + (this.itemCount - 1) * 18;
            int rows = zoneMenu ? 4 : this.itemCount;
            // Since >> binds looser than +, the whole sum is halved: the midpoint between the
            // bottom of the list area and screenHeight. Zone menus always reserve 4 rows, so menus
            // 5 and 6 place the panel alike.
            int midY = this.listTop + rows * 21 + (rows - 1) * 18 + 32 + 26 + this.screenHeight >> 1;
            if (zoneMenu) {
                // textWidths[1] here is the height of menu text 45, which setScreen measured
                // before calling layout.
                int boxY = midY - (this.textWidths[1] + 12 >> 1);
                this.panelW = this.width - 16;
                this.panelH = this.mainFont.linesHeight(2) + 12 + 28 - 6;
                this.panelX = 8;
                this.panelY = boxY - (this.panelH >> 1);
                // Lifts the panel by any overflow so the panel and the text below it fit above
                // screenHeight.
                int overflow = this.panelY + this.panelH + this.textWidths[1] + 12 + 6 - this.screenHeight;
                if (overflow > 0) {
                    this.panelY -= overflow;
                }
                this.textY = this.panelY + this.panelH + 12;
                return;
            }
            if (this.currentText != null) {
                this.panelW = this.textWidths[0] + 11 + 11;
                this.panelH = this.textWidths[1] + 28;
                this.panelX = this.centerX - (this.panelW >> 1);
                this.panelY = midY - (this.panelH >> 1);
                this.textY = this.panelY + 14;
                return;
            }
            break;
        }
        case 51: {
            this.panelW = this.panelWidth;
            this.panelH = this.messageHeight + 28;
            this.panelX = 8;
            this.panelY = this.panelMidY - (this.panelH >> 1);
            // Content taller than the visible height gives a positive value, which enables the
            // scroll track and slider.
            this.scrollableHeight = this.contentHeight - this.messageHeight;
            this.layoutButtons();
            return;
        }
        case 52: {
            this.panelW = this.panelWidth;
            this.panelH = 142 + this.mainFont.linesHeight(2) + this.mainFont.capHeight + 32 + 28;
            this.panelX = 8;
            this.panelY = this.panelMidY - (this.panelH >> 1);
            this.layoutButtons();
            return;
        }
        case 60: {
            int imageHeight = this.cutsceneImage.getHeight();
            this.cutsceneY = this.screenMidY - (imageHeight >> 1);
            // Raises the image so that it, three text lines and 30 pixels of margin fit above
            // screenHeight.
            int overflow = this.cutsceneY + imageHeight + this.lineHeight + 30 - this.screenHeight;
            if (overflow > 0) {
                this.cutsceneY -= overflow;
                return;
            }
            break;
        }
        case 92: {
            if (this.loadingStarted) {
                int textWidth = this.mainFont.stringWidth(this.currentText);
                int textX = this.centerX - (textWidth >> 1);
                int textTop = this.centerY - (this.mainFont.rowHeight >> 1);
                this.panelX = textX - 11;
                this.panelY = textTop - 14;
                this.panelW = textWidth + 11 + 11;
                this.panelH = this.mainFont.rowHeight + 14 + 14;
            }
            break;
        }
        default:
            break;
        }
    }

    /**
     * The thumb sits 22 pixels in from the panel's right edge, and its travel is the panel height
     * minus 47.
     */
    private void layoutButtons() {
        this.cursorX = this.panelX + this.panelW - 14 - 8;
        this.cursorY = this.panelY + 14 + 2;
        this.cursorRange = this.panelH - 32 - 15;
    }

    /**
     * Order matters: resetScreen drops input and ready, then the text is chosen and measured,
     * because layoutScreen reads those sizes. setup=true registers touch areas at once instead of
     * on the next tick.
     */
    public final void setScreen(int screen, boolean setup) {
        this.resetScreen(screen);
        this.titleIndex = -1;
        this.currentText = null;
        this.titleOverride = null;
        int music = -1;
        switch (screen) {
        case 0: {
            this.blinkIndex = 0;
            // The play view starts music only when neither bonusActive nor showSpecial2 is set;
            // bonusMode picks track 4, and otherwise the zone's track plays.
            if (!this.bonusActive && !this.showSpecial2) {
                if (Config.bonusMode) {
                    music = 4;
                    break;
                }
                music = Layout.zoneMusic[this.selectedZone];
            }
            break;
        }
        case 2: {
            if (this.clearedCount == 0) {
                this.currentText = GameBase.replaceTags(this.miscStrings[14],
                        new String[] { "%zone%", "%stage%" },
                        new int[] { this.selectedZone + 1, this.selectedStage + 1 });
                GameBase.measureText(this.mainFont, this.currentText,
                        this.panelTextWidth, this.textBounds);
            }
            break;
        }
        case 3: {
            this.titleIndex = 43;
            break;
        }
        case 4: {
            this.currentText = this.miscStrings[15];
            GameBase.measureText(this.mainFont, this.currentText, this.panelTextWidth, this.textBounds);
            break;
        }
        case 50: {
            this.titleIndex = menuTitleIds[this.menuId];
            int textId = menuTextIds[this.menuId];
            if (textId >= 0) {
                this.currentText = this.menuStrings[textId];
                if (textId == 45) {
                    // Formats stats[8] as eight zero-padded digits before inserting it.
                    String score = new String(GameScreen.formatDigits(this.stats[8], 8));
                    this.currentText = GameBase.replaceText(this.currentText, "%score%", score);
                }
                GameBase.measureText(this.mainFont, this.currentText, this.menuTextWidth, this.textWidths);
            }
            if (!this.hasWon && menuPlaysMusic[this.menuId]) {
                music = 0;
            }
            this.refreshHighlight();
            break;
        }
        case 51: {
            this.titleIndex = messageTitleIds[this.messageId];
            if (!this.hasWon) {
                music = 0;
            }
            break;
        }
        case 52: {
            this.titleOverride = GameBase.replaceTags(this.menuStrings[44], new String[] { "%n%", "%m%" },
                    new int[] { this.countAwards(), 9 });
            music = 0;
            break;
        }
        case 61: {
            music = 5;
            break;
        }
        case 91: {
            this.currentText = this.miscStrings[2];
            this.blinkTimer = 11;
            break;
        }
        case 92: {
            if (this.loadingStarted) {
                this.currentText = this.miscStrings[4];
            }
            break;
        }
        default:
            break;
        }
        if (music >= 0) {
            this.playMusic(music, 0);
        }
        this.layoutScreen(screen);
        if (setup) {
            this.finishScreen();
        }
        // Screen 2 and every screen above 60 start with the footer lowered and slide it in.
        if (screen == 2 || screen > 60) {
            this.bounceTimer = 6;
        }
    }

    /**
     * Registers soft keys and touch areas for the current screen, then sets ready, which stops
     * tick from calling it again.
     */
    private void finishScreen() {
        int area;
        int thumbHeight;
        switch (this.screenId) {
        case 0: {
            this.setSoftKeys(5);
            break;
        }
        case 3: {
            this.setSoftKeys(2);
            break;
        }
        case 50: {
            if (!this.hasBackButton) break;
            this.setSoftKeys(4);
            break;
        }
        case 51:
        case 52: {
            this.setSoftKeys(4);
            break;
        }
        case 60: {
            this.setSoftKeys(7);
            break;
        }
        case 61: {
            this.setSoftKeys(6);
            break;
        }
        default:
            break;
        }
        switch (this.screenId) {
        case 52: {
            area = this.cursorImage.getWidth();
            thumbHeight = this.cursorImage.getHeight();
            this.cursorIndex = this.addTouchArea(this.cursorX, this.cursorY, area, thumbHeight);
            this.setSlider(this.cursorIndex, 0, this.cursorRange);
            break;
        }
        case 0: {
            int button = 8;
            while (--button >= 0) {
                // Each touch button sends action 2 with its GameBase.touchKeys value; the pad
                // sends -5.
                area = this.addTouchArea(Layout.touchButtonX[button], Layout.touchButtonY[button] + this.bottomY, 29, 29);
                this.setAreaAction(area, 2, GameBase.touchKeys[button]);
                this.setHoverable(area);
            }
            this.setAreaAction(this.addTouchArea(142, 64 + this.bottomY, 76, 76), 2, -5);
            break;
        }
        case 50: {
            int rowY = this.listTop;
            for (int i = 0; i < this.itemCount; ++i) {
                // One area per row, each sending action 1 with its row index.
                area = this.addTouchArea(12, rowY, this.listItemWidth, 21);
                this.setAreaAction(area, 1, i);
                this.setHoverable(area);
                rowY += 39;
            }
            break;
        }
        case 91: {
            this.setAreaAction(this.addTouchArea(0, 0, this.width, this.height), 2, -5);
            break;
        }
        case 51: {
            if (this.scrollableHeight > 0) {
                area = this.cursorImage.getWidth();
                thumbHeight = this.cursorImage.getHeight();
                this.cursorIndex = this.addTouchArea(this.cursorX, this.cursorY, area, thumbHeight);
                this.setSlider(this.cursorIndex, 0, this.cursorRange);
            }
            break;
        }
        default:
            break;
        }
        int leftKey = this.getSoftKey(0);
        int rightKey = this.getSoftKey(1);
        // Arrow touch areas span 32x30 pixels, 3 pixels into the footer.
        int screenY = this.height + 3 - this.footerImage.getHeight();
        if (leftKey >= 0) {
            this.arrowLeftIndex = this.addTouchArea(6, screenY, 32, 30);
            this.setAreaAction(this.arrowLeftIndex, 0, leftKey);
        }
        if (rightKey >= 0) {
            this.arrowRightIndex = this.addTouchArea(this.width - 38, screenY, 32, 30);
            this.setAreaAction(this.arrowRightIndex, 0, rightKey);
        }
        this.ready = true;
    }

    public final void reenterScreen() {
        this.setScreen(this.screenId, true);
    }

    /**
     * Example: zone 1, stage 2 is slot 6, which is locked when bestScore is 5 and allUnlocked() is
     * false.
     */
    public final void refreshHighlight() {
        this.lockedItem = false;
        boolean zoneMenu = this.menuId == 5 || this.menuId == 6;
        if (zoneMenu && this.selectedZone >= 0 && this.selectedStage >= 0) {
            int slot = (this.selectedZone << 2) + this.selectedStage;
            // Unless all is unlocked, any slot above bestScore is locked.
            this.lockedItem = !this.allUnlocked() && slot > bestScore;
        }
    }

    /**
     * Clearing ready lets tick call finishScreen again on screens that check it.
     */
    private void resetScreen(int nextScreen) {
        this.screenId = nextScreen;
        this.resetKeys();
        this.resetSelection();
        this.clearTouchAreas();
        this.ready = false;
    }

    /**
     * Direction +1 covers from 0 and also drops input and touch areas, so nothing is pressed while
     * closing; -1 uncovers from 12. With no delay the slide-in timer restarts at once; otherwise
     * tick restarts it when the delay ends.
     */
    public final void startSlide(int dir, int axis, int delay) {
        this.slideOffset = dir > 0 ? 0 : 12;
        this.slideDirection = dir;
        this.slideAxis = axis;
        this.slideDelay = delay;
        if (this.slideDirection <= 0) return;
        this.resetScreen(this.screenId);
        if (this.slideDelay != 0) return;
        this.bounceTimer = 6;
    }

    /**
     * True only when the slide is at rest with nothing covered.
     */
    public final boolean isIdle() {
        return this.slideDirection == 0 && this.slideOffset == 0;
    }

    /**
     * True only when the slide is at rest with the screen fully covered.
     */
    public final boolean isFullyOpen() {
        return this.slideDirection == 0 && this.slideOffset == 12;
    }

    public final void showMenu(int id) {
        // Menus 12 and 13 must have more than one language name; otherwise itemsHolder stays null.
        int[] itemsHolder = null;
        // Menus 12 and 13 list runtime strings from languageNames rather than fixed string ids,
        // and need at least two of them.
        if (id != 12 && id != 13) {
            itemsHolder = menuItemTable[id];
            this.itemTexts = null;
        } else if (this.languageNames != null && this.languageNames.length > 1) {
            itemsHolder = new int[this.languageNames.length];
            this.itemTexts = new String[this.languageNames.length];
        }
        this.hasBackButton = menuHasBack[id];
        int count;
        int[] menuItemIndices;
        // The zone menu gets three rows of item 20 and the stage menu four rows of item 21, and
        // the matching selection is cleared.
        if (id == 5) {
            this.selectedZone = -1;
            count = 3;
            menuItemIndices = new int[3];
        } else if (id == 6) {
            this.selectedStage = -1;
            count = 4;
            menuItemIndices = new int[4];
        } else {
            menuItemIndices = new int[count = itemsHolder.length];
        }
        int used = 0;
        for (int n = 0; n < count; n++) {
            int itemIndex;
            if (id == 5) {
                itemIndex = 20;
            } else if (id == 6) {
                itemIndex = 21;
            } else {
                itemIndex = itemsHolder[n];
            }
            if (id != 12 && id != 13) {
                // Swaps or drops items by state; continue skips a row without using a slot, so
                // used can end up below count and only used entries are passed to setMenu.
                switch (itemIndex) {
                case 2: {
                    if (this.hasSeenIntro) {
                        itemIndex = 9;
                    }
                    break;
                }
                case 7: {
                    if (this.cheatEnabled) break;
                    continue;
                }
                case 17: {
                    if (this.languageNames != null && this.languageNames.length > 1) break;
                    continue;
                }
                case 23: {
                    if (id != 10 && this.vibration > 0) {
                        itemIndex = 22;
                    }
                    break;
                }
                case 25: {
                    if (this.soundOn) {
                        itemIndex = 24;
                    }
                    break;
                }
                case 46: {
                    if (!this.showCreditsItem) continue;
                    break;
                }
                default: {
                    break;
                }
                }
            } else {
                // Language rows take their text from languageNames; their ids stay 0.
                this.itemTexts[n] = this.languageNames[n];
            }
            menuItemIndices[used++] = itemIndex;
        }
        this.setMenu(id, menuItemIndices, used);
        this.enterScreen(50);
    }

    public final void showMessage(int msgId) {
        // Wraps help text msgId to the panel text width with an 11-pixel margin, then opens screen
        // 51 with immediate setup.
        this.prepareMessage(msgId, this.mainFont, this.helpStrings[msgId], this.textWidths, this.panelTextWidth, 11);
        this.setScreen(51, true);
    }

    /**
     * One sparkle per 3-pixel row with a ±1 jitter and a random x; for example, height 300 gives
     * 100 sparkles in 300 ints.
     */
    public final void generateSparkles() {
        int count = this.height / 3;
        this.sparkles = new int[count * 3];
        this.sparkleOffset = 0;
        int pos = 0;
        int rowY = 0;
        for (int n = 0; n < count; n++) {
            int x = GameBase.randomInt(this.width);
            int y = rowY + GameBase.randomInt(3) - 1;
            int color = GameBase.randomInt(sparkleColors.length);
            this.sparkles[pos++] = x;
            this.sparkles[pos++] = y;
            this.sparkles[pos++] = sparkleColors[color];
            rowY += 3;
        }
        this.slideOffset = 0;
        this.currentText = null;
        this.textIndex = -1;
        this.setScreen(61, true);
    }

    /**
     * Reads the next script entry, or ends the scene. The first call (scriptPos 0) skips other
     * scenes' entries to reach this scene's first one. Later calls stop at the very next entry, so
     * a scene's entries must be contiguous.
     */
    private void advanceCutsceneText() {
        boolean done = true;
        int startPos = this.scriptPos;
        // script entries are four bytes: scene, speaker, frame, text
        while (this.scriptPos < this.cutsceneScript.length) {
            byte entryId = this.cutsceneScript[this.scriptPos];
            if (entryId == this.cutsceneId) {
                done = false;
                break;
            }
            if (startPos > 0) break;
            this.scriptPos += 4;
        }
        this.textCursor = 0;
        if (done) {
            this.endCutscene();
            return;
        }
        byte speaker = this.cutsceneScript[this.scriptPos + 1];
        byte frameSet = this.cutsceneScript[this.scriptPos + 2];
        // A speaker change slides the current portrait out without consuming the entry; tick calls
        // back here once the slide has finished.
        if (this.lastSpeaker >= 0 && this.lastSpeaker != speaker) {
            this.pendingSpeaker = speaker;
            this.setCutsceneScroll(-1);
            return;
        }
        byte textId = this.cutsceneScript[this.scriptPos + 3];
        this.currentText = this.dialogueStrings[textId];
        GameBase.measureText(this.mainFont, this.currentText, this.dialogueTextWidth, this.textWidths);
        // The box is at least the text height and grows to fill the space left below the image,
        // plus 30 pixels of margin.
        int boxHeight = this.textWidths[1];
        int freeSpace = this.screenHeight - (this.cutsceneY + this.cutsceneImage.getHeight() + 30);
        if (freeSpace > boxHeight) {
            boxHeight = freeSpace;
        }
        this.cutsceneTop = this.screenHeight - (boxHeight + 30);
        boolean wasNewSpeaker = this.lastSpeaker < 0;
        this.lastSpeaker = speaker;
        // The portrait index is the speaker byte plus the frame byte, and must fall within the
        // five loaded portraits.
        this.portraitFrame = speaker + frameSet;
        this.portraitOnLeft = speaker == 0;
        if (wasNewSpeaker) {
            this.setCutsceneScroll(1);
            this.pendingSpeaker = speaker;
        }
        this.scriptPos += 4;
    }

    /**
     * Step is frameEnd/4+1, so the move takes four ticks; for example, frameEnd 100 gives step 26,
     * and sliding in starts at -104 and reaches 0.
     */
    private void setCutsceneScroll(int dir) {
        int frameEnd = this.portraits[this.portraitFrame].getWidth() + Layout.portraitOffsets[this.portraitFrame];
        this.scrollDelta = (frameEnd / 4 + 1) * dir;
        this.scrollOffset = dir < 0 ? frameEnd : -(this.scrollDelta << 2);
    }

    /**
     * The first call shows the whole line; a call on a line already complete moves to the next.
     * Calls are ignored while a portrait moves.
     */
    public final void skipTextToEnd() {
        if (this.currentText == null || this.scrollDelta != 0) {
            return;
        }
        boolean pendingAdvance = this.textCursor < this.currentText.length();
        this.textCursor = this.currentText.length();
        if (!pendingAdvance) {
            this.advanceCutsceneText();
        }
    }

    /**
     * pendingSpeaker -1 makes tick close the scene once the portrait has left; resetScreen drops
     * input and touch areas.
     */
    public final void endCutscene() {
        this.currentText = null;
        this.pendingSpeaker = -1;
        this.setCutsceneScroll(-1);
        this.resetScreen(this.screenId);
    }

    /**
     * Resets all dialogue state, enters screen 60 and starts an uncovering two-bar slide with a
     * 4-tick delay. Returns false if no cutscene image is present.
     */
    public final boolean loadCutscene(int sceneId) {
        try {
            int mediaIndex = cutsceneIds[sceneId];
            this.cutsceneImage = Image.createImage("/cutscene" + mediaIndex + ".png");
        } catch (IOException e) {
        }
        if (this.cutsceneImage != null) {
            this.cutsceneId = sceneId;
            this.scriptPos = 0;
            this.lastSpeaker = -1;
            this.portraitFrame = -1;
            this.pendingSpeaker = -1;
            this.portraitOnLeft = false;
            this.cutsceneClosing = false;
            this.scrollDelta = 0;
            this.scrollOffset = 0;
            this.currentText = null;
            this.enterScreen(60);
            this.startSlide(-1, 1, 4);
            return true;
        }
        return false;
    }

    public final void releaseCutsceneImage() {
        this.cutsceneImage = null;
        GameBase.clearCache();
    }

    public final void releaseAwardImage() {
        this.awardImage = null;
        GameBase.clearCache();
    }

    /**
     * Moves the award row; an out-of-range result is clamped and returns without reloading.
     * Otherwise the lock state, description size and image are refreshed, and a failed load leaves
     * awardImage null.
     */
    public final void changeAward(int delta, int range) {
        this.highlightRow += delta;
        if (this.highlightRow < 0) {
            this.highlightRow = 0;
            return;
        }
        if (this.highlightRow >= 9) {
            this.highlightRow = 8;
            return;
        }
        this.lockedItem = !this.allUnlocked() && !this.isAwardEarned(this.highlightRow);
        GameBase.measureText(this.mainFont, this.awardStrings[(this.highlightRow << 1) + 1], this.panelTextWidth, this.textWidths);
        try {
            this.releaseAwardImage();
            byte[] data = this.readBytes("/award" + this.highlightRow + ".png");
            if (this.lockedItem) {
                // A locked award's image is built by Main.decodeImage from the same bytes instead
                // of the plain image.
                this.awardImage = Main.decodeImage(data, 0xFF000000);
                return;
            }
            this.awardImage = Image.createImage(data, 0, data.length);
            return;
        } catch (Exception e) {
            return;
        }
    }

    public final void loadAssets() {
        this.mainFont = new Font("/font_18x16.cf");
        this.mainFont.setDigits(digitChars);
        this.invertedFont = new Font("/font-inv_18x16.cf");
        // Images and sprites are read from preload.bin in sequence, so these calls must keep the
        // order of the resource.
        this.loadResource("/preload.bin");
        this.bgImage = this.loadImage();
        this.panelImage = this.loadImage();
        this.headerImage = this.loadImage();
        this.listBackImage = this.loadImage();
        this.selectedBox = this.createSprite(32, 21);
        this.footerImage = this.loadImage();
        this.normalArrow = this.createSprite(32, 30);
        this.highlightArrow = this.createSprite(32, 30);
        this.outerCorners = this.createSprite(4, 4);
        this.innerCorners = this.createSprite(4, 4);
        this.releaseResources();
        this.initLayout();
        this.screenHeight = this.height - 25;
        this.screenMidY = this.screenHeight >> 1;
        this.bannerOffset = 91;
        this.boardHeight = this.height - 283;
        // Halves the sum: (170 + screenHeight) >> 1.
        this.panelMidY = 170 + this.screenHeight >> 1;
        this.panelWidth = this.width - 16;
        this.panelTextWidth = this.panelWidth - 11 - 35;
        this.labelX = 19;
        // labelX is the panel x (8) plus 11, and valueX is the panel's right edge minus 11.
        this.valueX = 8 + this.panelWidth - 11;
        this.menuTextWidth = this.width - 90 + 4;
        this.dialogueTextWidth = this.width - 24;
        this.lineHeight = this.mainFont.linesHeight(3);
        this.hasFontLoaded = true;
    }

    public final void loadScreenAssets(int screenId) {
        switch (screenId) {
        case 4: {
            this.loadResource("/ui.bin");
            this.menuBanner = this.loadImage();
            this.progressBar = this.createSprite(115, 160);
            this.titleImage = this.loadImage();
            this.iconBox = this.createSprite(68, 68);
            this.lifeImage = this.loadImage();
            this.streakImage = this.loadImage();
            this.specialIcon = this.createSprite(25, 25);
            this.trackEnds = this.createSprite(15, 8);
            this.cursorImage = this.loadImage();
            this.specialImage = this.loadImage();
            this.releaseResources();
            return;
        }
        case 5: {
            this.loadResource("/touch.bin");
            this.touchBanner = this.loadImage();
            this.touchNormal = this.createSprite(29, 29);
            this.touchHighlight = this.createSprite(29, 29);
            this.touchPad = this.createSprite(76, 76);
            this.releaseResources();
            return;
        }
        case 6: {
            this.loadResource("/cutscenes.bin");
            this.portraits = new Image[5];
            int frameIndex = 0;
            while (frameIndex < 5) {
                this.portraits[frameIndex] = this.loadImage();
                ++frameIndex;
            }
            // This image is read but not kept, so the following read returns the script bytes.
            this.loadImage();
            this.cutsceneScript = this.loadBytes();
            this.releaseResources();
            break;
        }
        default:
            break;
        }
    }

    /**
     * Prefixes the locale to every file except the two language lists; for example, "/menu.bin"
     * with locale "de" becomes "/de_menu.bin".
     */
    public final String[] localizeResource(String path) {
        if (path == "/locales.bin" || path == "/langs.bin") {
        } else if (this.locale != null) {
            path = "/" + this.locale + "_" + path.substring(1);
        }
        return super.localizeResource(path);
    }

    /**
     * Drops the old tables and clears the cache before loading the current locale's text, then
     * puts the version into the first help entry.
     */
    public final void loadTextTables() {
        this.menuStrings = null;
        this.miscStrings = null;
        this.helpStrings = null;
        this.dialogueStrings = null;
        this.awardStrings = null;
        this.creditStrings = null;
        GameBase.clearCache();
        this.menuStrings = this.localizeResource("/menu.bin");
        this.miscStrings = this.localizeResource("/misc.bin");
        this.helpStrings = this.localizeResource("/help.bin");
        this.dialogueStrings = this.localizeResource("/dialogue.bin");
        this.creditStrings = this.localizeResource("/credits.bin");
        this.awardStrings = this.localizeResource("/awards.bin");
        String version = "1.0.0";
        if (this.helpStrings != null) {
            this.helpStrings[0] = GameBase.replaceText(this.helpStrings[0], "%version%", version);
        }
    }

    /**
     * Starts the text below the board by its own height; tick case 0 then lifts it 12 pixels per
     * tick.
     */
    public final void showFloatingText(int index) {
        this.currentText = this.miscStrings[index];
        GameBase.measureText(this.mainFont, this.currentText, this.panelTextWidth, this.textBounds);
        this.textY = this.boardHeight + this.textBounds[1];
    }

    public final boolean hasText() {
        return this.currentText != null;
    }

    /**
     * Receives each action passed on by handleKey, except the arming press on the zone and stage
     * menus.
     */
    public abstract void onAction(int screenId, int itemIndex, int actionType);

    /**
     * Supplies the label of list row index for screen 50.
     */
    public abstract String getItemText(int index);

    /**
     * When true, refreshHighlight and changeAward never mark anything locked.
     */
    public abstract boolean allUnlocked();

    /**
     * Called with award rows 0..8.
     */
    public abstract boolean isAwardEarned(int index);

    /**
     * Fills %n% in the award screen title, out of 9.
     */
    public abstract int countAwards();

    /**
     * Zero-pads value to digitCount digits; for example, 1234 with 6 digits gives "001234". The
     * value must be below 10^digitCount, and a negative value prints as all zeros.
     */
    private static char[] formatDigits(int value, int digitCount) {
        int place = 1;
        for (int i = digitCount; --i > 0; ) {
            place *= 10;
        }
        char[] result = new char[digitCount];
        int digit = 0;
        int pos = 0;
        // subtract each power of ten repeatedly to find the digit at that place
        while (place > 0) {
            if (value >= place) {
                ++digit;
                value -= place;
                continue;
            }
            char ch = digitChars[digit];
            place /= 10;
            digit = 0;
            result[pos++] = ch;
        }
        return result;
    }
}
