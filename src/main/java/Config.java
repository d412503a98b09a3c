/** Switches that the cheats and the play screen set. */
public class Config {
    public static boolean hideBlink;

    public static boolean bonusMode;

    /** True while the pad or FIRE is held. */
    public static boolean padPressed;

    /** The zone of the stage in play. */
    public static int zone;

    /**
     * Bonus mode always shows icon 29; otherwise the icon follows the zone.
     */
    public static int currentIconId() {
        return bonusMode ? 29 : zone;
    }
}
