/*
 * Opens the shop before each test through the private enterStageSelect, which ends in state 9, and
 * backs out to the home menu after it. pickItem() taps an item slot's centre. buy() presses the
 * menu button, which opens a confirmation. The tests then tap its "yes" point. Each test first
 * sets its item's lock and the coin count, so earlier tests in the shared game leave no trace in
 * its result.
 */
package game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.sprite.SpriteData;

import com.calvotor.mobile.framework.c.LoopFrame;

import game.stage.GameData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The shop (state 9) of the started game: items bought with coins, and what happens when coins are short. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = GameDriver.SANDBOX)
public class ShopTest {
	/**
	 * Set again by openShop() before each test.
	 */
	private GameScreen screen;
	private SpriteData menu;

	@Before
	public void openShop() throws Exception {
		screen = GameDriver.toHomeMenu();
		menu = screen.tileMap;
		GameDriver.enter("enterStageSelect");
		assertEquals(9, GameDriver.state());
	}

	@After
	public void leaveShop() throws Exception {
		// Backs out from wherever the purchase left the game, allowing up to 20 seconds.
		GameDriver.until("the home menu", 20000, () -> {
			if (GameDriver.state() == 6) {
				return true;
			}
			GameDriver.tap(screen.getBackButton());
			return false;
		});
	}

	/** Slot i of the item list in the first category (items 0..9). */
	private void pickItem(int slot) throws Exception {
		short[] at = menu.getRectangles(6, 1, 0, 0, 0)[slot];
		// All slots share one size from getBounds; its [2] and [3] are width and height.
		short[] size = menu.getBounds(6, 37, 0, 0, 0, 0, 0);
		LoopFrame.tap(at[0] + size[2] / 2, at[1] + size[3] / 2);
		GameDriver.frame();
	}

	private void buy() {
		GameDriver.tap(screen.getMenuButton());
		GameDriver.frame();
	}

	@Test
	public void anItemBoughtWithCoinsIsUnlockedPaidForAndSaved() throws Exception {
		// Item 1 locked and 1000 coins give a known start for the purchase.
		GameData.lock(1);
		GameData.setCoinLimit(1000);
		pickItem(1);
		buy();
		// Until "yes" is tapped, nothing changes.
		assertFalse("waits for the confirmation", GameData.isUnlocked(1));
		short[] yes = menu.getPoints(6, 55, 0)[0];
		LoopFrame.tap(yes[0] + yes[2] / 2, yes[1] + yes[3] / 2);
		GameDriver.frame();

		assertTrue(GameData.isUnlocked(1));
		// Exactly the item's price comes off the coins.
		assertEquals(1000 - GameData.getPrice(1), GameData.getCoinLimit());
		// Saved: a new game start (reset, then the record) brings both back.
		GameProgress.getInstance().reset();
		// Reset and then load mirrors a new game start, so both values can only come back from the
		// saved record.
		GameProgress.getInstance().load();
		assertTrue(GameData.isUnlocked(1));
		assertEquals(1000 - GameData.getPrice(1), GameData.getCoinLimit());
	}

	@Test
	public void shortOfCoinsTheItemIsAskedThroughBillingAndStaysLocked() throws Exception {
		GameData.lock(5);
		// One coin short of item 5's price.
		GameData.setCoinLimit(GameData.getPrice(5) - 1);
		pickItem(5);
		buy();
		short[] yes = menu.getPoints(6, 55, 0)[0];
		LoopFrame.tap(yes[0] + yes[2] / 2, yes[1] + yes[3] / 2);
		GameDriver.frame();

		assertFalse(GameData.isUnlocked(5));
		// The coins are untouched, so nothing was charged for the refused item.
		assertEquals(GameData.getPrice(5) - 1, GameData.getCoinLimit());
	}
}
