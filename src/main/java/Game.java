/*
 * Runs the game: run loads assets, the save, locale and text tables and splash images, picks the
 * first screen, then ticks, steps and repaints every 50 ms until alive turns false. Input arrives
 * through onAction as a screen id, an action and a value, and is routed per screen to menus, mole
 * hits, cutscenes and message scrolling. Progress is bestScore, one past the highest slot first
 * cleared, plus a score per slot, where a slot is zone * 4 + stage; save and readSave keep them in
 * one RecordStore record. The loop's step and paint lock the same object, so painting never sees a
 * half-done step.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class Game extends GameScreen implements Runnable {
    /** The game loop runs until the MIDlet is destroyed. */
    public boolean alive = true;

    private String[] locales;

    // The splash image set on screen 90.
    private int splash;

    // Ticks spent on the current screen, where a screen moves on by itself.
    private int timer;

    // The "unlock all" cheat.
    private boolean unlockAll;

    // The stage just cleared was cleared for the first time.
    private boolean firstClear;

    /**
     * Set inside the lock once the first screen is chosen; until then paint returns at once,
     * before any screen is set.
     */
    private boolean shown;

    public Game(Main app, Display display) {
        super(app, display);
    }

    public void run() {
        this.loadAssets();
        this.readSave();
        this.locales = this.localizeResource("/locales.bin");
        // readSave may already have set the saved locale; only when none was stored does the first
        // listed locale apply, before loadTextTables reads the tables for it.
        if (this.locale == null) {
            this.locale = this.locales[0];
        }
        this.loadTextTables();
        this.languageNames = this.localizeResource("/langs.bin");
        for (int i = 0; i < Layout.splashImages.length; i++) {
            try {
                Layout.splashImages[i] = Image.createImage("/splash" + i + ".png");
            } catch (IOException e) {
            }
        }
        synchronized (this) {
            // The first start with more than one language asks for the language first.
            if (!this.hasSaveData && this.languageNames.length > 1) {
                this.showMenu(12);
            } else {
                this.showSplash(0);
            }
            this.shown = true;
        }
        while (this.alive) {
            // Each frame aims at 50 ms: after 30 ms of work the thread sleeps 20, and after 60 it
            // still sleeps 1.
            long start = System.currentTimeMillis();
            synchronized (this) {
                if (this.isRunning()) {
                    this.tick(50);
                    this.step();
                }
            }
            this.repaint();
            this.serviceRepaints();
            long wait = 50 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    protected synchronized void paint(Graphics g) {
        if (!this.shown) {
            return;
        }
        if (this.isRunning()) {
            this.paintScreen(g);
        } else {
            this.paintPauseScreen(g);
        }
    }

    /** The game's own step for the current screen, after tick. */
    private void step() {
        // Screens 2 and 4 move on by themselves after 40 ticks, about 2 seconds at 50 ms a tick: 2
        // into play, 4 to the stage menu.
        switch (this.screenId) {
        case 0: {
            if (this.ready && this.state != null) {
                int missed = this.state.step();
                // miss may end the last life and null the state, so with one life left and two
                // moles going down in one tick only the first is counted.
                while (missed-- > 0 && this.state != null) {
                    this.miss();
                }
            }
            break;
        }
        case 2: {
            if (++this.timer >= 40) {
                this.enterScreen(0);
            }
            break;
        }
        case 4: {
            if (++this.timer >= 40) {
                this.showMenu(6);
            }
            break;
        }
        case 60: {
            // The closing slide has covered the scene.
            if (this.isFullyOpen()) {
                this.afterCutscene();
            }
            break;
        }
        case 92: {
            this.load();
            break;
        }
        default:
            break;
        }
    }

    /** Screen 92: the next splash, or after the last one, one loading step every third tick. */
    private void load() {
        // The splash counter starts at 0 for the first splash; each call while it is under 2 shows
        // the next one, so loading begins only after the third.
        if (this.splash < 2) {
            this.showSplash(++this.splash);
            return;
        }
        if (++this.timer % 3 != 0) {
            return;
        }
        // Steps 1 to 3 call loadScreenAssets for 4, 5 and 6; steps 4 to 9 only wait, so the menu
        // follows step 3 after seven more steps, about 21 ticks.
        switch (++this.loadingStep) {
        case 1: {
            this.loadScreenAssets(4);
            break;
        }
        case 2: {
            this.loadScreenAssets(5);
            break;
        }
        case 3: {
            this.loadScreenAssets(6);
            this.menuActive = true;
            break;
        }
        case 10: {
            // The first start asks for vibration before the main menu.
            this.showMenu(this.hasSaveData ? 0 : 10);
            break;
        }
        default:
            break;
        }
    }

    public void onAction(int screen, int action, int value) {
        switch (screen) {
        case 0: {
            // Action 0 is the soft-key command, which opens pause menu 1; action 2 carries a key
            // code in value.
            if (action == 0) {
                this.showMenu(1);
            } else if (action == 2 && this.ready && this.state != null) {
                int hole = this.holeOf(value);
                // Only keys that map to a hole count: key 5 and FIRE both hit hole 4, and a key
                // with no hole is ignored rather than counted as a miss.
                if (hole >= 0 && this.state.hit(hole)) {
                    this.hit();
                } else if (hole >= 0) {
                    // a key on an empty hole
                    this.miss();
                }
            }
            break;
        }
        case 2: {
            if (action == 2) {
                this.enterScreen(0);
            }
            break;
        }
        case 3: {
            if (action == 0) {
                // A scene below 0 means the slot has none; it plays only on a first clear, and a
                // scene that fails to load falls back to the stage menu.
                int scene = slotCutscenes[(this.selectedZone << 2) + this.selectedStage];
                if (!this.firstClear || scene < 0 || !this.loadCutscene(scene)) {
                    this.showMenu(6);
                }
            }
            break;
        }
        case 50: {
            this.menuAction(action, value);
            break;
        }
        case 51: {
            if (action == 0) {
                // About was opened from the main menu, Info from the options, the rest from help.
                this.showMenu(this.messageId == 0 ? 0 : this.messageId == 1 ? 3 : 2);
            } else if (action == 2) {
                // UP and DOWN scroll by a quarter of the visible text.
                this.scrollTo(this.getScrollPos() + this.direction(value) * (this.messageHeight >> 2),
                        this.contentHeight - this.messageHeight);
            }
            break;
        }
        case 52: {
            if (action == 0) {
                // The award image is let go before the main menu; LEFT and RIGHT give 0 here, so
                // only UP and DOWN page through the nine awards.
                this.releaseAwardImage();
                this.showMenu(0);
            } else if (action == 2 && this.direction(value) != 0) {
                this.changeAward(this.direction(value), 9);
            }
            break;
        }
        case 60: {
            // The soft key ends the scene; any other key shows the rest of its text at once.
            if (action == 0) {
                this.endCutscene();
            } else if (action == 2) {
                this.skipTextToEnd();
            }
            break;
        }
        case 61: {
            if (action == 0) {
                this.showMenu(0);
            }
            break;
        }
        case 91: {
            if (action == 2) {
                this.startLoading();
            }
            break;
        }
        default:
            break;
        }
    }

    private void menuAction(int action, int value) {
        // The back soft key goes up one menu; help and settings go back to the pause menu
        // while a stage is in play.
        if (action == 0) {
            switch (this.menuId) {
            case 2: {
                this.showMenu(this.state != null ? 1 : 0);
                break;
            }
            case 4: {
                this.showMenu(this.state != null ? 1 : 3);
                break;
            }
            case 6: {
                this.showMenu(5);
                break;
            }
            default:
                this.showMenu(0);
                break;
            }
            return;
        }
        if (action == 1) {
            // Highlighting a zone or stage row selects it at once, so refreshHighlight already
            // sees it; a new zone starts again at its first stage.
            if (this.menuId == 5) {
                this.selectedZone = value;
                this.selectedStage = 0;
            } else if (this.menuId == 6) {
                this.selectedStage = value;
            }
            this.refreshHighlight();
            return;
        }
        if (action != 5) {
            return;
        }
        int item = this.itemIds[value];
        switch (this.menuId) {
        case 0: {
            this.mainMenuAction(item);
            break;
        }
        case 1: {
            if (item == 9) {
                this.enterScreen(0);
            } else {
                // Pause menu: item 9 resumes play, 16 opens settings, 10 help, and any other item
                // menu 8, which asks before dropping the stage.
                this.showMenu(item == 16 ? 4 : item == 10 ? 2 : 8);
            }
            break;
        }
        case 2: {
            this.showMessage(item - 10);
            break;
        }
        case 3: {
            if (item == 19) {
                this.showMessage(1);
            } else {
                // Options: 16 opens settings, 17 the language menu 13, anything else menu 9, which
                // asks before resetProgress.
                this.showMenu(item == 16 ? 4 : item == 17 ? 13 : 9);
            }
            break;
        }
        case 4: {
            // Each row toggles its setting and then shows the new state.
            if (item == 22 || item == 23) {
                // The row's new item id changes its label; playMusic(0, 0) starts track 0 when
                // sound was just turned on and stops the music when it was turned off.
                this.vibration = this.vibration > 0 ? 0 : 1;
                this.itemIds[value] = this.vibration > 0 ? 22 : 23;
            } else {
                this.soundOn = !this.soundOn;
                this.itemIds[value] = this.soundOn ? 24 : 25;
                this.playMusic(0, 0);
            }
            this.save();
            this.reenterScreen();
            break;
        }
        case 5: {
            this.showMenu(6);
            break;
        }
        case 6: {
            this.startStage();
            break;
        }
        case 7: {
            if (item == 0) {
                this.app.exit();
            } else {
                this.showMenu(0);
            }
            break;
        }
        case 8: {
            if (item == 0) {
                // Dropping the stage makes the back paths of help and settings lead to the main
                // menu again.
                this.state = null;
                this.showMenu(0);
            } else {
                this.showMenu(1);
            }
            break;
        }
        case 9: {
            if (item == 0) {
                this.resetProgress();
            }
            this.showMenu(3);
            break;
        }
        case 10: {
            this.vibration = item == 22 ? 1 : 0;
            this.save();
            this.showMenu(0);
            break;
        }
        case 11: {
            this.cheat(item);
            break;
        }
        case 12:
        case 13: {
            // The row index matches the order of locales; menu 12 came from the first start and
            // goes on to the splash, menu 13 from options.
            this.locale = this.locales[value];
            this.loadTextTables();
            this.save();
            if (this.menuId == 12) {
                this.showSplash(0);
            } else {
                this.showMenu(3);
            }
            break;
        }
        default:
            break;
        }
    }

    private void mainMenuAction(int item) {
        switch (item) {
        case 2: {
            // New game: the intro plays once, then the zone menu.
            this.hasSeenIntro = true;
            this.save();
            // When the intro scene can't be loaded the zone menu opens straight away; otherwise
            // afterCutscene opens it.
            if (!this.loadCutscene(7)) {
                this.showMenu(5);
            }
            break;
        }
        case 4: {
            this.enterScreen(52);
            break;
        }
        case 6: {
            this.showMessage(0);
            break;
        }
        case 46: {
            this.generateSparkles();
            break;
        }
        default:
            // 9 Continue, 3 Help, 5 Options, 7 Cheats, 8 Exit
            this.showMenu(item == 9 ? 5 : item == 3 ? 2 : item == 5 ? 3 : item == 7 ? 11 : 7);
            break;
        }
    }

    private void cheat(int item) {
        switch (item) {
        case 26: {
            // Not saved, so it lasts only this run; countAwards then counts all nine awards.
            this.unlockAll = true;
            break;
        }
        case 27: {
            // bestScore 11 marks slots 0 to 10 as cleared, so slot 11 still counts as a first
            // clear when won.
            if (this.bestScore < 11) {
                this.bestScore = 11;
                this.save();
            }
            break;
        }
        case 28: {
            Config.bonusMode = !Config.bonusMode;
            break;
        }
        case 29: {
            Config.hideBlink = !Config.hideBlink;
            break;
        }
        case 30: {
            this.loadCutscene(slotCutscenes[11]);
            return;
        }
        case 31: {
            this.generateSparkles();
            return;
        }
        default:
            this.resetProgress();
            break;
        }
        this.showMenu(0);
    }

    private void resetProgress() {
        this.bestScore = 0;
        for (int i = 0; i < this.scores.length; i++) {
            this.scores[i] = 0;
        }
        this.hasSeenIntro = false;
        this.hasWon = false;
        this.showCreditsItem = false;
        this.save();
    }

    private void startStage() {
        // The slot sets the difficulty: slot 5 (zone 1, stage 1) keeps moles up 30 ticks, needs 20
        // hits and raises one on about one step in 15.
        this.state = new GameState((this.selectedZone << 2) + this.selectedStage);
        this.scrollBar = new ScrollBar(this.state, this.width, this.boardHeight, this.selectedZone);
        this.lives = 3;
        this.streak = 0;
        this.currentScore = 0;
        this.pendingScore = 0;
        this.bonusActive = false;
        Config.zone = this.selectedZone;
        this.timer = 0;
        this.setScreen(2, true);
    }

    private void hit() {
        // Five hits in a row start the bonus: double points until the next miss.
        if (this.streak < 5 && ++this.streak == 5) {
            this.bonusActive = true;
            this.showFloatingText(19 + GameBase.randomInt(7));
        }
        // The fifth hit in a row already scores 20, as the bonus is switched on just above.
        int points = this.bonusActive || Config.bonusMode ? 20 : 10;
        this.currentScore += points;
        this.pendingScore += points;
        if (this.state.isCleared()) {
            this.clearStage();
        }
    }

    private void miss() {
        this.streak = 0;
        this.bonusActive = false;
        if (this.vibration > 0) {
            this.display.vibrate(300);
        }
        if (--this.lives <= 0) {
            this.state = null;
            this.timer = 0;
            this.setScreen(4, true);
        }
    }

    private void clearStage() {
        int slot = (this.selectedZone << 2) + this.selectedStage;
        // From bestScore 5, clearing slot 5 gives 6, setting nextStageOpened but not
        // nextZoneOpened as 6 & 3 is 2; clearing slot 7 gives 8, and 8 & 3 being 0 sets
        // nextZoneOpened too.
        this.firstClear = slot >= this.bestScore;
        if (this.firstClear) {
            this.bestScore = slot + 1;
        }
        this.nextStageOpened = this.firstClear && this.bestScore < 12;
        this.nextZoneOpened = this.nextStageOpened && (this.bestScore & 3) == 0;
        this.awardEarned = this.firstClear && this.bestScore >= 4;
        this.newBestScore = this.currentScore > this.scores[slot];
        if (this.newBestScore) {
            this.scores[slot] = this.currentScore;
        }
        this.save();
        this.state = null;
        this.enterScreen(3);
    }

    private void afterCutscene() {
        this.releaseCutsceneImage();
        if (this.cutsceneId == 7) {
            this.showMenu(5);
        } else if (this.cutsceneId == slotCutscenes[11]) {
            // The last slot's scene ends the game once every stage is cleared.
            if (this.bestScore >= 12 && !this.hasWon) {
                this.hasWon = true;
                this.save();
            }
            this.showCreditsItem = this.hasWon;
            this.generateSparkles();
        } else {
            this.showMenu(this.selectedStage == 3 ? 5 : 6);
        }
    }

    /**
     * getGameAction throws IllegalArgumentException for a code that isn't a valid key; that counts
     * as no action.
     */
    private int gameAction(int key) {
        try {
            return this.getGameAction(key);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /** -1 for UP, 1 for DOWN, else 0. */
    private int direction(int key) {
        int action = this.gameAction(key);
        return action == Canvas.UP ? -1 : action == Canvas.DOWN ? 1 : 0;
    }

    /** The hole of a key: keys 1 to 9, or the arrows and FIRE around the middle; else -1. */
    private int holeOf(int key) {
        // Digits are checked first and map row by row, key 7 to hole 6; arrows and FIRE reach only
        // the middle cross, holes 1, 3, 4, 5 and 7.
        if (key >= Canvas.KEY_NUM1 && key <= Canvas.KEY_NUM9) {
            return key - Canvas.KEY_NUM1;
        }
        switch (this.gameAction(key)) {
        case Canvas.UP:
            return 1;
        case Canvas.LEFT:
            return 3;
        case Canvas.FIRE:
            return 4;
        case Canvas.RIGHT:
            return 5;
        case Canvas.DOWN:
            return 7;
        default:
            return -1;
        }
    }

    public String getItemText(int i) {
        if (this.itemTexts != null) {
            return this.itemTexts[i];
        }
        String text = this.menuStrings[this.itemIds[i]];
        // Zone and stage rows get their number after the text: row index 2 reads as the text
        // followed by " 3".
        return this.menuId == 5 || this.menuId == 6 ? text + " " + (i + 1) : text;
    }

    public boolean allUnlocked() {
        return this.unlockAll;
    }

    public boolean isAwardEarned(int i) {
        // Award i needs i + 4 slots cleared: award 0 after the fourth slot, award 8 after all
        // twelve.
        return this.bestScore >= i + 4;
    }

    public int countAwards() {
        int count = 0;
        for (int i = 0; i < 9; i++) {
            if (this.allUnlocked() || this.isAwardEarned(i)) {
                ++count;
            }
        }
        return count;
    }

    /** Reads the progress and the settings from the one record of the save. */
    void readSave() {
        try {
            RecordStore store = RecordStore.openRecordStore("save", true);
            // Record ids start at 1 in a RecordStore, so the first record added is the one save
            // writes.
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                // Fields come in the order save writes them; a short or bad record throws into the
                // catch, leaving what wasn't read at its defaults and hasSaveData false.
                this.bestScore = in.readInt();
                for (int i = 0; i < this.scores.length; i++) {
                    this.scores[i] = in.readInt();
                }
                this.hasSeenIntro = in.readBoolean();
                this.hasWon = in.readBoolean();
                this.soundOn = in.readBoolean();
                this.vibration = in.readInt();
                this.locale = in.readUTF();
                this.hasSaveData = true;
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
        this.showCreditsItem = this.hasWon;
        this.sumScores();
    }

    public void save() {
        this.sumScores();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The field order must stay that of readSave, which reads back in sequence with no
            // version mark.
            out.writeInt(this.bestScore);
            for (int i = 0; i < this.scores.length; i++) {
                out.writeInt(this.scores[i]);
            }
            out.writeBoolean(this.hasSeenIntro);
            out.writeBoolean(this.hasWon);
            out.writeBoolean(this.soundOn);
            out.writeInt(this.vibration);
            out.writeUTF(this.locale);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("save", true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    private void sumScores() {
        this.stats[8] = 0;
        for (int i = 0; i < this.scores.length; i++) {
            this.stats[8] += this.scores[i];
        }
    }
}
