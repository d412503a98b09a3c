/*
 * Generates the game's data files: length-prefixed UTF string tables per locale, two bitmap fonts
 * rendered with AWT, packs that chain length-prefixed entries, loose PNGs and a silent MIDI file.
 * main first sets dir from its single argument, since write resolves every name against it. Small
 * painters build the images as BufferedImages, and png turns them into bytes, so one painter can
 * feed a pack entry or a loose file. Tables and packs carry no names, so an entry's position is
 * its index.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes the game's data files into the folder given as the only argument (src/main/resources):
 * the string tables of both languages, the two bitmap fonts, the resource packs, the silent music
 * and the placeholder art. Run it with: java tools/MakeData.java src/main/resources
 */
public class MakeData {
    /**
     * Output folder for write; it stays null until main sets it.
     */
    private static File dir;

    /**
     * Locale codes, each a prefix of its table files such as en_ or de_; their order matches the
     * row order of the language tables below.
     */
    private static final String[] LOCALES = { "en", "de" };

    /**
     * The name of each locale, in the same order.
     */
    private static final String[] LANGS = { "English", "Deutsch" };

    /**
     * Menu strings, one row per locale, with indices shared by both rows: index 5 is Options in
     * one row and Optionen in the other, which MenuTest checks after a language switch. Markers
     * such as %n% are written as they stand.
     */
    private static final String[][] MENU = {
            { "Yes", "No", "New game", "Help", "Awards", "Options", "About", "Cheats", "Exit",
                    "Continue", "Help", "Main menu", "How to play", "Controls", "Scoring",
                    "Zones and awards", "Settings", "Language", "Reset progress", "Info", "Zone",
                    "Stage", "Vibration: on", "Vibration: off", "Sound: on", "Sound: off",
                    "Unlock all", "Open all stages", "Bonus mode", "No blinking", "Play ending",
                    "Credits", "Reset progress", "Paused", "Vibration", "Select zone",
                    "Select stage", "Exit", "Main menu", "Reset progress",
                    "Do you really want to exit?", "Leave the stage for the main menu?",
                    "Delete all progress?", "Stage cleared", "Awards %n%/%m%",
                    "Total score %score%", "Credits" },
            { "Ja", "Nein", "Neues Spiel", "Hilfe", "Auszeichnungen", "Optionen", "Über",
                    "Cheats", "Beenden", "Weiter", "Hilfe", "Hauptmenü", "Spielanleitung",
                    "Steuerung", "Punkte", "Zonen und Auszeichnungen", "Einstellungen", "Sprache",
                    "Fortschritt löschen", "Info", "Zone", "Stufe", "Vibration: an",
                    "Vibration: aus", "Ton: an", "Ton: aus", "Alles freischalten",
                    "Alle Stufen öffnen", "Bonusmodus", "Kein Blinken", "Schlussszene",
                    "Mitwirkende", "Fortschritt löschen", "Pause", "Vibration", "Zone wählen",
                    "Stufe wählen", "Beenden", "Hauptmenü", "Fortschritt löschen",
                    "Das Spiel wirklich beenden?", "Die Stufe für das Hauptmenü verlassen?",
                    "Den ganzen Fortschritt löschen?", "Stufe geschafft",
                    "Auszeichnungen %n%/%m%", "Gesamtpunkte %score%", "Mitwirkende" } };

    /**
     * Short in-game texts, one row per locale, in matching order.
     */
    private static final String[][] MISC = {
            { "Hit!", "Miss!", "Press any key", "Paused", "Loading...", "%n%/%m%", "Locked",
                    "???", "Zone", "Progress", "Best", "Meadow", "Orchard", "Castle garden",
                    "Zone %zone% - Stage %stage%", "Game over", "Zone", "Stage", "Score",
                    "Double points!", "Great!", "Super!", "Fantastic!", "On a roll!", "Wow!",
                    "Bonus!", "Next stage open!", "New zone open!", "Award earned!",
                    "New best score!" },
            { "Treffer!", "Daneben!", "Taste drücken", "Pause", "Laden...", "%n%/%m%",
                    "Gesperrt", "???", "Zone", "Fortschritt", "Rekord", "Wiese", "Obstgarten",
                    "Schlossgarten", "Zone %zone% - Stufe %stage%", "Spiel vorbei", "Zone",
                    "Stufe", "Punkte", "Doppelte Punkte!", "Toll!", "Super!", "Fantastisch!",
                    "Weiter so!", "Wow!", "Bonus!", "Nächste Stufe offen!", "Neue Zone offen!",
                    "Auszeichnung erhalten!", "Neuer Rekord!" } };

    /**
     * Help pages, one row per locale, with line breaks kept in the strings. The first page holds
     * %version%, which MenuTest expects the game to show filled in.
     */
    private static final String[][] HELP = {
            { "Version %version%\n\nMoles are digging up the garden. Send them back underground, one hole at a time!",
                    "Your progress, the best score of every stage and your settings are kept on the phone.\n\nReset progress in the options starts again from the first stage.",
                    "The garden has nine holes, laid out like the keys 1 to 9 of your phone.\n\nMoles pop up from the holes. Hit a mole before it goes down again: press the key of its hole, or tap the button with that number.\n\nA mole that gets away, or a key on an empty hole, costs one of your three lives.\n\nA stage is cleared after enough hits: 10 in the first stage and two more in every stage after it.\n\nWhen the last life is gone the game is over, and you can try the stage again.",
                    "Keys 1 to 9 hit the holes; 5 or the fire key hits the middle one.\n\nOn a touch screen, tap the numbered buttons or the round pad in the middle.\n\nThe right soft key pauses the game.",
                    "Every hit is worth 10 points.\n\nFive hits in a row start a bonus: every hit is worth 20 points until the next miss.\n\nThe best score of every stage is kept, and the stage menu shows the total.",
                    "There are three zones of four stages each. Clearing a stage opens the next one.\n\nClearing stages earns awards: the first after 4 stages, then one more for every stage after it." },
            { "Version %version%\n\nMaulwürfe graben den Garten um. Schick sie zurück unter die Erde, Loch für Loch!",
                    "Dein Fortschritt, der Rekord jeder Stufe und deine Einstellungen bleiben auf dem Telefon.\n\nFortschritt löschen in den Optionen fängt wieder bei der ersten Stufe an.",
                    "Der Garten hat neun Löcher, angeordnet wie die Tasten 1 bis 9 deines Telefons.\n\nMaulwürfe kommen aus den Löchern. Triff einen Maulwurf, bevor er wieder abtaucht: drück die Taste seines Lochs oder tippe auf den Knopf mit dieser Zahl.\n\nEin Maulwurf, der entkommt, oder eine Taste auf ein leeres Loch kostet eines deiner drei Leben.\n\nEine Stufe ist geschafft nach genug Treffern: 10 in der ersten Stufe und zwei mehr in jeder weiteren.\n\nIst das letzte Leben weg, ist das Spiel vorbei, und du kannst die Stufe noch einmal spielen.",
                    "Die Tasten 1 bis 9 treffen die Löcher; 5 oder die Feuertaste trifft das mittlere.\n\nAuf einem Touchscreen tippst du die Zahlenknöpfe oder das runde Feld in der Mitte.\n\nDie rechte Softtaste hält das Spiel an.",
                    "Jeder Treffer bringt 10 Punkte.\n\nFünf Treffer in Folge starten einen Bonus: jeder Treffer bringt dann 20 Punkte bis zum nächsten Fehler.\n\nDer Rekord jeder Stufe bleibt, und das Stufenmenü zeigt die Summe.",
                    "Es gibt drei Zonen mit je vier Stufen. Eine geschaffte Stufe öffnet die nächste.\n\nGeschaffte Stufen bringen Auszeichnungen: die erste nach 4 Stufen, dann eine für jede weitere Stufe." } };

    /**
     * Dialogue lines, one row per locale; SCRIPT refers to them by index 0 to 14, and each row has
     * those 15 entries.
     */
    private static final String[][] DIALOGUE = {
            { "My garden! Who dug all these holes?", "We did. The soil here is the best in the land.",
                    "Then I will keep you out, hole by hole!",
                    "Ouch! You are quicker than you look.", "And I am only warming up.",
                    "Fine, keep the flower beds. We still have the rest of the meadow.",
                    "The meadow is clear. On to the orchard!",
                    "The orchard? Our cousins live there...", "Cousins! Warn the others!",
                    "The orchard is safe. Only the castle garden is left.",
                    "Our queen waits for you there.", "You found the castle garden. Not bad.",
                    "Enough! We give up. We will dig in the forest instead.",
                    "Deal. And come for tea some day, above ground.",
                    "Above ground? What a strange idea." },
            { "Mein Garten! Wer hat all die Löcher gegraben?",
                    "Wir. Die Erde hier ist die beste im ganzen Land.",
                    "Dann halte ich euch fern, Loch für Loch!",
                    "Autsch! Du bist schneller, als du aussiehst.", "Und ich wärme mich erst auf.",
                    "Gut, behalte die Beete. Wir haben noch den Rest der Wiese.",
                    "Die Wiese ist frei. Weiter zum Obstgarten!",
                    "Der Obstgarten? Da wohnen unsere Vettern...", "Vettern! Warnt die anderen!",
                    "Der Obstgarten ist sicher. Nur der Schlossgarten fehlt noch.",
                    "Dort wartet unsere Königin auf dich.",
                    "Du hast den Schlossgarten gefunden. Nicht schlecht.",
                    "Genug! Wir geben auf. Wir graben lieber im Wald.",
                    "Abgemacht. Und kommt mal zum Tee, über der Erde.",
                    "Über der Erde? Was für eine seltsame Idee." } };

    /** The cutscene script: scene, speaker, frame set, dialogue line. */
    private static final int[] SCRIPT = { 7, 0, 0, 0, 7, 1, 2, 1, 7, 0, 1, 2, 0, 1, 3, 3, 0, 0,
            0, 4, 3, 1, 2, 5, 4, 0, 2, 6, 4, 1, 3, 7, 1, 1, 2, 8, 5, 0, 0, 9, 5, 1, 3, 10, 2, 1, 2,
            11, 6, 1, 3, 12, 6, 0, 1, 13, 6, 1, 2, 14 };

    /**
     * Credits pages, one row per locale, each page's lines separated by a newline.
     */
    private static final String[][] CREDITS = {
            { "THE END", "Game design\nThe garden team", "Programming\nThe garden team",
                    "Art\nPlaceholders for now", "Music\nSilence, mostly",
                    "Thank you\nfor playing!" },
            { "ENDE", "Spielidee\nDas Gartenteam", "Programmierung\nDas Gartenteam",
                    "Grafik\nVorerst Platzhalter", "Musik\nMeistens Stille",
                    "Danke\nfürs Spielen!" } };

    /**
     * Award name and description pairs: nine awards, so 18 strings in each row.
     */
    private static final String[][] AWARDS = {
            { "Meadow keeper", "Clear 4 stages.", "Busy hands", "Clear 5 stages.", "Sharp eyes",
                    "Clear 6 stages.", "Quick hammer", "Clear 7 stages.", "Orchard guard",
                    "Clear 8 stages.", "Night shift", "Clear 9 stages.", "Garden hero",
                    "Clear 10 stages.", "Mole whisperer", "Clear 11 stages.", "Master gardener",
                    "Clear all 12 stages." },
            { "Wiesenwart", "Schaffe 4 Stufen.", "Fleißige Hände", "Schaffe 5 Stufen.",
                    "Scharfe Augen", "Schaffe 6 Stufen.", "Schneller Hammer", "Schaffe 7 Stufen.",
                    "Obstwächter", "Schaffe 8 Stufen.", "Nachtschicht", "Schaffe 9 Stufen.",
                    "Gartenheld", "Schaffe 10 Stufen.", "Maulwurfflüsterer", "Schaffe 11 Stufen.",
                    "Meistergärtner", "Schaffe alle 12 Stufen." } };

    /**
     * Characters each font holds, in sheet order: 95 printable ASCII characters plus 8 others, 103
     * in all. Glyph i sits at column i % 16 and row i / 16.
     */
    private static final String GLYPHS = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~ÄÖÜäöüßé";

    public static void main(String[] args) throws IOException {
        // Must come first: write resolves every file against dir.
        dir = new File(args[0]);
        table("locales.bin", LOCALES);
        table("langs.bin", LANGS);
        // Each locale gets six tables named by its prefix, e.g. en_menu.bin and de_menu.bin.
        for (int l = 0; l < LOCALES.length; l++) {
            String p = LOCALES[l] + "_";
            table(p + "menu.bin", MENU[l]);
            table(p + "misc.bin", MISC[l]);
            table(p + "help.bin", HELP[l]);
            table(p + "dialogue.bin", DIALOGUE[l]);
            table(p + "credits.bin", CREDITS[l]);
            table(p + "awards.bin", AWARDS[l]);
        }
        // The white font gets a black outline; the dark one gets none (see font).
        font("font_18x16.cf", Color.WHITE, true);
        font("font-inv_18x16.cf", new Color(0x203010), false);
        // Entries carry only lengths, no names, so their order here is the index the game must
        // use; two entries are the same arrow sheet, once in white and once in yellow.
        pack("preload.bin", new byte[][] { png(flat(360, 640, 0x1E3A1E)),
                png(flat(360, 640, 0x2C5530)), png(flat(300, 28, 0x3C7A3C)),
                png(flat(336, 26, 0x2A4A2A)), png(box(32, 21, 0xF2E6A0)),
                png(flat(360, 36, 0x153015)), png(arrows(0xFFFFFF)), png(arrows(0xFFE060)),
                png(flat(16, 4, 0x9ED27E)), png(flat(16, 4, 0x7FB05E)) });
        pack("ui.bin", new byte[][] { png(flat(360, 100, 0x274B27)), png(spinner()),
                png(flat(360, 91, 0x4A3420)), png(icons()), png(disc(24, 16, 0xE04040)),
                png(flat(32, 10, 0xF0A030)), png(stars()), png(thumbs()),
                png(flat(15, 15, 0xD0E8C0)), png(label(200, 60, 0xF0C020, "x2")) });
        // Touch pack: the 360x192 backing, the eight number buttons in two colour sets, and the
        // middle pad's two 76-pixel frames, the second drawn lighter by keys.
        byte[][] touch = new byte[4][];
        touch[0] = png(flat(360, 192, 0x1A2E1A));
        touch[1] = png(keys(0x505850, 0xFFFFFF, "12346789", 29));
        touch[2] = png(keys(0xFFE060, 0x203010, "12346789", 29));
        touch[3] = png(keys(0x607060, 0xFFFFFF, "55", 76));
        pack("touch.bin", touch);
        // Seven cutscene entries: five 120x160 portraits, a 1x1 black image, then the script as
        // raw bytes.
        byte[][] scenes = new byte[7][];
        int[] portraitColors = { 0x3C8C3C, 0x2E7A5A, 0x5AA03C, 0x6A4A30, 0x805A3A };
        for (int i = 0; i < 5; i++) {
            scenes[i] = png(flat(120, 160, portraitColors[i]));
        }
        scenes[5] = png(flat(1, 1, 0));
        // Every script value is below 128, so the byte cast keeps it unchanged; four values make
        // one line, e.g. 7, 0, 0, 0 is scene 7, speaker 0, frame set 0, dialogue 0.
        scenes[6] = new byte[SCRIPT.length];
        for (int i = 0; i < SCRIPT.length; i++) {
            scenes[6][i] = (byte) SCRIPT[i];
        }
        pack("cutscenes.bin", scenes);
        // Loose cutscene backgrounds 0 to 3, each 360x300.
        int[] sceneColors = { 0x6A9ACF, 0x7FB0D8, 0x5C7FA8, 0x3A4A78 };
        for (int i = 0; i < 4; i++) {
            write("cutscene" + i + ".png", png(flat(360, 300, sceneColors[i])));
        }
        write("splash0.png", png(flat(360, 640, 0x20402A)));
        write("splash1.png", png(flat(360, 640, 0x2A3F60)));
        write("splash2.png", png(flat(360, 400, 0x3C6E3C)));
        // Nine award discs 142 pixels across, with hues a ninth of the wheel apart: award 3 has
        // hue 3/9.
        for (int i = 0; i < 9; i++) {
            write("award" + i + ".png", png(disc(142, 142, Color.HSBtoRGB(i / 9f, 0.6f, 0.9f))));
        }
        // A type 0 MIDI file whose one track holds only its end: silence.
        byte[] midi = { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0,
                0, 0, 4, 0, (byte) 0xFF, 0x2F, 0 };
        // The same silent file fills all six music slots.
        for (int i = 0; i < 6; i++) {
            write("music" + i + ".mid", midi);
        }
    }

    /**
     * A table is a two-byte count followed by each string in modified UTF-8 with its own two-byte
     * length, as DataOutputStream.writeUTF writes it. writeShort keeps only the low 16 bits of the
     * count.
     */
    private static void table(String name, String[] strings) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(strings.length);
        for (int i = 0; i < strings.length; i++) {
            out.writeUTF(strings[i]);
        }
        write(name, bytes.toByteArray());
    }

    /**
     * Lays the entries end to end, each preceded by its length as a four-byte big-endian int, with
     * no count or names, so a reader has to walk them in order.
     */
    private static void pack(String name, byte[][] entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < entries.length; i++) {
            out.writeInt(entries[i].length);
            out.write(entries[i]);
        }
        write(name, bytes.toByteArray());
    }

    /**
     * The .cf format: short glyph count, byte cell width, byte cell height, byte cap height, then
     * each glyph's char and byte width, then the glyph sheet PNG (16 cells a row) as an int length
     * and its bytes.
     */
    private static void font(String name, Color color, boolean outline) throws IOException {
        // Bold at 13 points from the running JVM's fonts; if that family is missing, AWT
        // substitutes another, so glyph shapes and widths can differ by machine.
        java.awt.Font awtFont = new java.awt.Font("DejaVu Sans", java.awt.Font.BOLD, 13);
        // The 1x1 image only supplies a Graphics to measure with.
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        FontMetrics metrics = probe.createGraphics().getFontMetrics(awtFont);
        // Cells of 18x18 with the baseline 14 pixels down from the cell top.
        int cellW = 18;
        int cellH = 18;
        int ascent = 14;
        int count = GLYPHS.length();
        // Sixteen cells a row, with rows rounded up: 103 glyphs need 7 rows, so the sheet is
        // 288x126.
        BufferedImage sheet = new BufferedImage(16 * cellW, (count + 15) / 16 * cellH, BufferedImage.TYPE_INT_ARGB);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(count);
        out.writeByte(cellW);
        out.writeByte(cellH);
        // The cap height is written as a fixed 10.
        out.writeByte(10);
        for (int i = 0; i < count; i++) {
            char c = GLYPHS.charAt(i);
            int x = i % 16 * cellW;
            int y = i / 16 * cellH;
            // Each glyph is drawn alone into its own cell-sized image, 1 pixel in from the left,
            // so that near sees only that glyph's pixels.
            BufferedImage glyph = new BufferedImage(cellW, cellH, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = glyph.createGraphics();
            g.setFont(awtFont);
            g.setColor(color);
            g.drawString(String.valueOf(c), 1, ascent);
            g.dispose();
            for (int py = 0; py < cellH; py++) {
                for (int px = 0; px < cellW; px++) {
                    int argb = glyph.getRGB(px, py);
                    // Hard edges: the phone draws the glyphs without blending.
                    if ((argb >>> 24) >= 100) {
                        sheet.setRGB(x + px, y + py, color.getRGB());
                    } else if (outline && near(glyph, px, py)) {
                        sheet.setRGB(x + px, y + py, 0xFF000000);
                    }
                }
            }
            out.writeChar(c);
            // The advance width is the AWT width, plus one for outlined fonts, capped at the
            // 18-pixel cell.
            out.writeByte(Math.min(cellW, metrics.charWidth(c) + (outline ? 1 : 0)));
        }
        // The sheet goes last, after every glyph's char and width.
        byte[] image = png(sheet);
        out.writeInt(image.length);
        out.write(image);
        write(name, bytes.toByteArray());
    }

    /**
     * Tests the 3x3 block around x, y, the pixel itself included, for alpha of at least 100,
     * skipping neighbours outside the image.
     */
    private static boolean near(BufferedImage glyph, int x, int y) {
        for (int dy = -1; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                int nx = x + dx;
                int ny = y + dy;
                if (nx >= 0 && ny >= 0 && nx < glyph.getWidth() && ny < glyph.getHeight()
                        && (glyph.getRGB(nx, ny) >>> 24) >= 100) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A solid rectangle without antialiasing; Color(int) ignores the top byte, so the fill is
     * fully opaque.
     */
    private static BufferedImage flat(int w, int h, int rgb) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        return image;
    }

    /**
     * Returns a Graphics2D with antialiasing on, for shapes whose edges should blend.
     */
    private static Graphics2D smooth(BufferedImage image) {
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        return g;
    }

    /**
     * A rounded rectangle with corner arcs of 10; the area outside the corners stays transparent.
     */
    private static BufferedImage box(int w, int h, int rgb) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = smooth(image);
        g.setColor(new Color(rgb));
        g.fillRoundRect(0, 0, w, h, 10, 10);
        return image;
    }

    /**
     * An oval inside w x h with transparent corners; when w equals h it is a circle, as for the
     * award discs.
     */
    private static BufferedImage disc(int w, int h, int rgb) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = smooth(image);
        g.setColor(new Color(rgb));
        g.fillOval(0, 0, w - 1, h - 1);
        return image;
    }

    /**
     * Centres text on a box with a font two thirds of h (60 gives 40); x comes from the measured
     * width, and y places the baseline so the span from ascent to descent sits in the middle.
     */
    private static BufferedImage label(int w, int h, int rgb, String text) {
        BufferedImage image = box(w, h, rgb);
        Graphics2D g = smooth(image);
        g.setColor(Color.BLACK);
        g.setFont(new java.awt.Font("DejaVu Sans", java.awt.Font.BOLD, h * 2 / 3));
        FontMetrics m = g.getFontMetrics();
        g.drawString(text, (w - m.stringWidth(text)) / 2, (h + m.getAscent() - m.getDescent()) / 2);
        return image;
    }

    /** The six soft-key arrow frames of 32x30: next, back, help, pause, close, skip. */
    private static BufferedImage arrows(int rgb) {
        BufferedImage image = new BufferedImage(6 * 32, 30, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = smooth(image);
        g.setColor(new Color(rgb));
        g.setStroke(new BasicStroke(4));
        // Each frame starts 32 pixels after the previous one: next at 0, back at 32, help at 64,
        // pause at 96, close at 128, skip at 160.
        g.drawPolyline(new int[] { 10, 22, 10 }, new int[] { 5, 15, 25 }, 3);
        g.drawPolyline(new int[] { 54, 42, 54 }, new int[] { 5, 15, 25 }, 3);
        g.setFont(new java.awt.Font("DejaVu Sans", java.awt.Font.BOLD, 22));
        g.drawString("?", 72, 24);
        g.fillRect(106, 6, 6, 18);
        g.fillRect(116, 6, 6, 18);
        g.drawLine(138, 7, 154, 23);
        g.drawLine(154, 7, 138, 23);
        g.drawPolyline(new int[] { 164, 174, 164 }, new int[] { 6, 15, 24 }, 3);
        g.drawPolyline(new int[] { 174, 184, 174 }, new int[] { 6, 15, 24 }, 3);
        return image;
    }

    /** Six frames of 115x160: a ball that rises and falls. */
    private static BufferedImage spinner() {
        BufferedImage image = new BufferedImage(6 * 115, 160, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = smooth(image);
        // Lift per frame; y = 34 - height, so frame 3 puts the ball's top at 10 and frame 0 at 34.
        int[] heights = { 0, 14, 22, 24, 22, 14 };
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(0x8A5A3A));
            g.fillOval(i * 115 + 80, 10 + 24 - heights[i], 24, 24);
        }
        return image;
    }

    /** The zone icons of 68x68: bonus, then zones 1 to 3. */
    private static BufferedImage icons() {
        // Frame i is one coloured circle of 52 pixels, inset 8 in its 68-pixel cell; frame 0 is
        // the bonus icon.
        BufferedImage image = new BufferedImage(4 * 68, 68, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = smooth(image);
        int[] colors = { 0xF0C020, 0x60B040, 0xC05030, 0x9060C0 };
        for (int i = 0; i < 4; i++) {
            g.setColor(new Color(colors[i]));
            g.fillOval(i * 68 + 8, 8, 52, 52);
        }
        return image;
    }

    /**
     * Two 25x25 frames: a darker disc, then a lighter one.
     */
    private static BufferedImage stars() {
        BufferedImage image = new BufferedImage(50, 25, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = smooth(image);
        g.setColor(new Color(0xE0A000));
        g.fillOval(2, 2, 21, 21);
        g.setColor(new Color(0xFFF080));
        g.fillOval(27, 2, 21, 21);
        return image;
    }

    /**
     * Two 15x8 frames: a triangle pointing up, then one pointing down.
     */
    private static BufferedImage thumbs() {
        BufferedImage image = new BufferedImage(30, 8, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = smooth(image);
        g.setColor(new Color(0xD0E8C0));
        g.fillPolygon(new int[] { 0, 7, 14 }, new int[] { 7, 0, 7 }, 3);
        g.fillPolygon(new int[] { 15, 22, 29 }, new int[] { 0, 7, 0 }, 3);
        return image;
    }

    /** One round button of size x size for each character of labels, side by side. */
    private static BufferedImage keys(int fill, int ink, String labels, int size) {
        BufferedImage image = new BufferedImage(labels.length() * size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = smooth(image);
        // The label font is three fifths of the size: 17 for the 29-pixel buttons, 45 for the
        // 76-pixel pad.
        g.setFont(new java.awt.Font("DejaVu Sans", java.awt.Font.BOLD, size * 3 / 5));
        FontMetrics m = g.getFontMetrics();
        for (int i = 0; i < labels.length(); i++) {
            // The pad's second frame is its pressed look: a lighter fill.
            g.setColor(new Color(i == 1 && size > 29 ? 0xFFE060 : fill));
            g.fillOval(i * size, 0, size - 1, size - 1);
            // Only the pad, at a size above 29, overrides frame 1; the number buttons keep the
            // given fill and ink on every frame.
            g.setColor(new Color(i == 1 && size > 29 ? 0x203010 : ink));
            String s = labels.substring(i, i + 1);
            g.drawString(s, i * size + (size - m.stringWidth(s)) / 2, (size + m.getAscent() - m.getDescent()) / 2);
        }
        return image;
    }

    /**
     * Encodes an image as PNG bytes in memory, so one painter serves both packs and loose files.
     */
    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    /**
     * Writes data to name inside dir, replacing any existing file of that name.
     */
    private static void write(String name, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        out.write(data);
        out.close();
    }
}
