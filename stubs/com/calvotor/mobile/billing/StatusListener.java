package com.calvotor.mobile.billing;

/**
 * Stand-in for the billing service's result callback (the real service is not available here).
 * The game implements it (GameScreen) and hands it to {@link BillingManager#setListener}.
 */
public interface StatusListener {

	/** Result of a purchase: 0 = unpaid / refused, 1 = item 1 (all stages), above 0 = paid. */
	void onBillingResult(int result);
}
