package com.calvotor.mobile.billing;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * Stand-in for the billing service the game asks about items (the real service is not available here).
 * Item 0 = full game, 1 = all stages, i + 2 = shop item i. It answers unpaid: nothing is owned and
 * {@link #purchase} refuses. Nothing here marks an item paid; only test code may (by reflection). The play count is the number of game starts ({@link #setActivity}), kept on the device.
 */
public final class BillingManager {

	private static final String PREFS = "billing-stand-in";
	private static final String PLAYS = "plays";

	private static final boolean[] purchased = new boolean[32];
	private static StatusListener listener;
	private static int playCount;

	private BillingManager() {
	}

	/** Called once per game start: counts the play and keeps the count. */
	public static void setActivity(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
		playCount = prefs.getInt(PLAYS, 0) + 1;
		prefs.edit().putInt(PLAYS, playCount).apply();
	}

	public static void setListener(StatusListener statusListener) {
		listener = statusListener;
	}

	public static boolean isPurchased(int item) {
		return item >= 0 && item < purchased.length && purchased[item];
	}

	public static int getPlayCount() {
		return playCount;
	}

	/**
	 * Asks to buy an item; the real service blocks the calling thread until its screens end.
	 * The stand-in answers at once: true only for an item already paid, else unpaid (listener gets 0).
	 */
	public static boolean purchase(int item) {
		if (isPurchased(item)) {
			return true;
		}
		if (listener != null) {
			listener.onBillingResult(0);
		}
		return false;
	}
}
