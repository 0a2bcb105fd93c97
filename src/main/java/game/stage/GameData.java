/*
 * GameData is a static store for unlock flags, item prices, a coin limit and two reward tier
 * tables, which are read against GameScene's current deaths and kills. The static block fills the
 * tables once. unlock and lock change single flags. refreshUnlocks clears each flag whose billing
 * item is not purchased and sets the coin limit to 0. isUnlocked answers false for any index at or
 * past the flag count.
 */
package game.stage;

import com.calvotor.mobile.billing.BillingManager;
import game.main.GameScene;

public final class GameData {
    /**
     * Each entry is a {threshold, reward} pair in rising threshold order. getScoreTierReward
     * compares the thresholds against deaths, and levelTiers against kills.
     */
    private static final int[][] scoreTiers;
    private static final int[][] levelTiers;
    private static int coinLimit;
    private static boolean[] unlocked;
    public static int[] rateValues;
    private static int[] prices;

    static {
        int[][] iArr = new int[4][];
        iArr[0] = new int[]{0, 10};
        iArr[1] = new int[]{1, 7};
        iArr[2] = new int[]{4, 3};
        iArr[3] = new int[]{8, 0};
        scoreTiers = iArr;
        iArr = new int[4][];
        iArr[0] = new int[]{0, 15};
        iArr[1] = new int[]{9, 10};
        iArr[2] = new int[]{16, 5};
        iArr[3] = new int[]{21, 0};
        levelTiers = iArr;
        coinLimit = 10000;
        unlocked = new boolean[16];
        rateValues = new int[]{10, 5, 1};
        // The array has 16 slots but only indices 0 to 14 are assigned, so getPrice(15) returns 0.
        int[] priceValues = new int[16];
        priceValues[0] = 250;
        priceValues[1] = 200;
        priceValues[2] = 300;
        priceValues[3] = 400;
        priceValues[4] = 300;
        priceValues[5] = 400;
        priceValues[6] = 400;
        priceValues[7] = 300;
        priceValues[8] = 500;
        priceValues[9] = 600;
        priceValues[10] = 400;
        priceValues[11] = 300;
        priceValues[12] = 400;
        priceValues[13] = 400;
        priceValues[14] = 500;
        prices = priceValues;
    }

    public static int getCoinLimit() {
        return coinLimit;
    }

    public static void setCoinLimit(int i) {
        coinLimit = i;
    }

    public static int getScoreRank() {
        // Integer division, so a score of 57 gives rank 5.
        return GameScene.getInstance().getScore() / 10;
    }

    public static int getPrice(int i) {
        return prices[i];
    }

    public static int getScoreTierReward() {
        // reward of the last tier whose threshold has been reached
        for (int i = 0; i < scoreTiers.length; i++) {
            // For 5 deaths, thresholds 0, 1 and 4 pass and 8 > 5 stops the loop at i = 3,
            // returning scoreTiers[2][1] = 3. For 8 or more deaths the loop ends and returns 0.
            // Deaths must not be negative, because a stop at i = 0 would read index -1.
            if (scoreTiers[i][0] > GameScene.getInstance().getDeaths()) {
                return scoreTiers[i - 1][1];
            }
        }
        return 0;
    }

    public static void unlock(int i) {
        // Indices at or past 16 are ignored without effect.
        if (i < unlocked.length) {
            unlocked[i] = true;
        }
    }

    public static int getLevelTierReward() {
        for (int i = 0; i < levelTiers.length; i++) {
            // For 12 kills, 16 > 12 stops at i = 2 and returns 10. For 21 or more kills the result
            // is 0.
            if (levelTiers[i][0] > GameScene.getInstance().getKills()) {
                return levelTiers[i - 1][1];
            }
        }
        return 0;
    }

    public static void lock(int i) {
        if (i < unlocked.length) {
            unlocked[i] = false;
        }
    }

    public static void refreshUnlocks() {
        coinLimit = 0;
        // This loop only clears flags, never sets them. Flag i is tied to billing item i + 2, and
        // flag 15 is untouched.
        for (int i = 0; i < 15; i++) {
            if (!BillingManager.isPurchased(i + 2)) {
                unlocked[i] = false;
            }
        }
    }

    public static boolean isUnlocked(int i) {
        return i < unlocked.length ? unlocked[i] : false;
    }

    public static int getUnlockCount() {
        return unlocked.length;
    }
}
