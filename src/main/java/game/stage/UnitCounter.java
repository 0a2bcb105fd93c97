/*
 * UnitCounter tracks progress toward eleven indexed goals. Indices 0 to 6 keep a Vector of
 * distinct stage numbers and are full at 8. Indices 7 to 10 keep an integer in counts and are full
 * at 100. addTick accumulates ticks per index, and fillSlots and refillCounts advance goals
 * according to those ticks. Each index that becomes full is appended to readyQueue. reset must run
 * before isFull or fillSlots, because slots start as nulls.
 */
package game.stage;

import game.main.GameProgress;

import java.util.Vector;

public final class UnitCounter {
    public static Vector[] slots = new Vector[7];
    public static int[] counts = new int[4];
    private static final int[] caps = new int[]{8, 8, 8, 8, 8, 8, 8, 100, 100, 100, 100};
    /**
     * The paired tests below reduce to this: an enabled index advances only with at least one
     * tick, and a disabled index advances only while it has none. Indices 0 and 7 to 10 are
     * enabled.
     */
    private static final boolean[] enabledFlags = new boolean[]{true, false, false, false, false, false, false, true, true, true, true};
    private static int[] tickCounts = new int[11];
    private static Vector readyQueue = new Vector();

    public static void reset() {
        // Existing vectors are emptied rather than replaced, so outside references to them stay
        // valid.
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                slots[i] = new Vector();
            } else {
                slots[i].removeAllElements();
            }
        }
        for (int i = 0; i < counts.length; i++) {
            counts[i] = 0;
        }
    }

    public static void addTick(int idx) {
        tickCounts[idx]++;
    }

    public static Vector getReadyQueue() {
        return readyQueue;
    }

    /**
     * Indices 0 to 6 check slot sizes, and 7 to 10 check counts[idx − 7]. Any other index,
     * including a negative one, is never full.
     */
    public static boolean isFull(int idx) {
        if (idx >= 0 && idx < slots.length) {
            return slots[idx].size() >= caps[idx];
        }
        if (idx >= slots.length && idx < caps.length) {
            return counts[idx - slots.length] >= caps[idx];
        }
        return false;
    }

    public static void clearTicks() {
        // Only ticks and the ready queue are cleared; slots and counts keep their progress.
        for (int i = 0; i < tickCounts.length; i++) {
            tickCounts[i] = 0;
        }
        readyQueue.removeAllElements();
    }

    public static void refillCounts() {
        for (int i = 0; i < counts.length; i++) {
            int ci = slots.length + i;
            if (!isFull(ci)
                    && (enabledFlags[ci] || tickCounts[ci] <= 0)
                    && (!enabledFlags[ci] || tickCounts[ci] > 0)) {
                // For example, counts[0] at 95 with 10 ticks on index 7 gives min(100, 105) = 100.
                // Ticks are not consumed, so they are added again on every call until the goal is
                // full.
                counts[i] = Math.min(caps[ci], tickCounts[ci] + counts[i]);
                if (isFull(ci)) {
                    // Full indices are skipped at the top, so an index is queued only on the call
                    // that fills it.
                    readyQueue.addElement(new Integer(ci));
                }
            }
        }
    }

    public static void fillSlots() {
        for (int i = 0; i < slots.length; i++) {
            if (!isFull(i)) {
                boolean found = false;
                for (int j = 0; j < slots[i].size(); j++) {
                    // A stage already recorded is not added again, so each stage counts once per
                    // index.
                    if (((Integer) slots[i].elementAt(j)).intValue() == GameProgress.getInstance().getStage()) {
                        found = true;
                        break;
                    }
                }
                if (!found
                        && (enabledFlags[i] || tickCounts[i] <= 0)
                        && (!enabledFlags[i] || tickCounts[i] > 0)) {
                    slots[i].addElement(new Integer(GameProgress.getInstance().getStage()));
                    // The index is queued on the call that adds the eighth distinct stage.
                    if (isFull(i)) {
                        readyQueue.addElement(new Integer(i));
                    }
                }
            }
        }
    }
}
