import javax.microedition.lcdui.Image;

/** Static layout data of the 360x640 screen. */
public class Layout {
    /**
     * The eight touch buttons (keys 1 2 3 4 6 7 8 9) around the 76x76 pad at 142, 64, relative
     * to the touch banner's top: 1 4 7 left of the pad, 3 6 9 right of it, 2 above, 8 below.
     */
    public static final int[] touchButtonX = { 103, 165, 228, 103, 228, 103, 165, 228 };

    /**
     * Same order as touchButtonX and GameBase.touchKeys. The three values are the pad's three
     * rows.
     */
    public static final int[] touchButtonY = { 29, 29, 29, 87, 87, 146, 146, 146 };

    /** How far each cutscene portrait stands in from its side of the screen. */
    public static final int[] portraitOffsets = { 8, 8, 8, 8, 8 };

    /** The three splash images, read by Game before the first splash. */
    public static Image[] splashImages = new Image[3];

    /** How long each splash shows, in ms; 0 waits for a key. */
    public static final int[] splashDurations = { 1500, 1500, 0 };

    /** The music track of each zone. */
    public static final int[] zoneMusic = { 1, 2, 3 };
}
