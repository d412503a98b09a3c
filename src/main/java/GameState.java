/**
 * One stage in play: nine holes on the 3x3 keypad grid (keys 1 to 9). Each step a mole may rise
 * in an empty hole and stays up a few ticks.
 */
public class GameState {
    /** Ticks left for the mole up in each hole; 0 when the hole is empty. */
    public int[] timers = new int[9];

    /** How many ticks a mole stays up. */
    public int lifetime;

    public int hits;

    /** The hits that clear the stage. */
    public int target;

    // One step in this many raises a mole.
    private int riseChance;

    public GameState(int slot) {
        // Slot 0: a mole stays up 40 ticks, 10 hits clear the stage, and one step in 20 raises a
        // mole. Slot 11: 18 ticks, 32 hits, one in 9.
        this.lifetime = 40 - 2 * slot;
        this.target = 10 + 2 * slot;
        this.riseChance = 20 - slot;
    }

    /** Advances one tick; returns how many moles went down unhit. */
    public int step() {
        int missed = 0;
        for (int hole = 0; hole < 9; hole++) {
            // A mole whose time runs out counts as missed. hit() sets the timer to 0 without
            // counting.
            if (this.timers[hole] > 0 && --this.timers[hole] == 0) {
                ++missed;
            }
        }
        // At most one mole rises per step. Picking a busy hole raises none.
        if (GameBase.randomInt(this.riseChance) == 0) {
            int hole = GameBase.randomInt(9);
            if (this.timers[hole] == 0) {
                this.timers[hole] = this.lifetime;
            }
        }
        return missed;
    }

    /** Hits a hole: true when a mole was up in it, which goes down; false is a miss. */
    public boolean hit(int hole) {
        if (this.timers[hole] == 0) {
            return false;
        }
        this.timers[hole] = 0;
        ++this.hits;
        return true;
    }

    public boolean isCleared() {
        return this.hits >= this.target;
    }
}
