/*
 * Drives the started game's home menu through GameDriver, sharing one sandbox and one started game
 * with the other GameDriver tests. choose() turns the carousel with its right arrow, reading
 * levelIndex by reflection after each frame, until the wanted entry sits on the first button, then
 * taps that button. backHome() taps back frame by frame until state 6, so each test ends where the
 * next one expects to start.
 */
package game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;

import com.calvotor.mobile.framework.c.LoopFrame;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The home menu carousel (state 6) with nothing paid: each entry opens its screen or asks the community. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = GameDriver.SANDBOX)
public class HomeMenuTest {
	/** The entries without item 0: the shop (5) is left out. */
	private static final List<Integer> ENTRIES = Arrays.asList(1, 2, 3, 4, 6, 7, 8, 9);

	/** Turns the carousel with its right arrow until its first button shows the entry, then taps it. */
	private static void choose(int entry) throws Exception {
		GameScreen screen = GameDriver.screen;
		short[] arrow = screen.tileMap.getRectangles(2, 0, 1, 0, 0)[0];
		// levelIndex can run past the list or below zero, so floorMod folds it onto ENTRIES: index
		// 10 with 8 entries gives 2, which is entry 3. An entry missing from ENTRIES gives indexOf
		// -1, which never matches.
		while (Math.floorMod(GameDriver.levelIndex(), ENTRIES.size()) != ENTRIES.indexOf(entry)) {
			// Taps the arrow's middle: its top-left corner from the tile map plus half of image
			// 2's width and height.
			LoopFrame.tap(arrow[0] + screen.images[2].getFirst() / 2, arrow[1] + screen.images[2].getSecond() / 2);
			GameDriver.frame();
		}
		short[] first = screen.tileMap.getRectangles(2, 0, 0, 0, 0)[0];
		LoopFrame.tap(first[0] + screen.images[0].getFirst() / 2, first[1] + screen.images[0].getSecond() / 2);
		GameDriver.frame();
	}

	private static void backHome() throws Exception {
		// Some screens may need more than one back tap; the wait fails after 5 seconds.
		GameDriver.until("the home menu", 5000, () -> {
			if (GameDriver.state() == 6) {
				return true;
			}
			GameDriver.tap(GameDriver.screen.getBackButton());
			return false;
		});
	}

	@Test
	public void achievementsOptionsHelpAndAboutOpenAndGoBack() throws Exception {
		GameDriver.toHomeMenu();
		// Each pair is a carousel entry and the state it must open.
		int[][] screens = {{6, 10}, {7, 13}, {8, 11}, {9, 12}};
		for (int[] entry : screens) {
			choose(entry[0]);
			assertEquals("entry " + entry[0], entry[1], GameDriver.state());
			backHome();
		}
	}

	@Test
	public void communityAndRecommendedGamesAreAskedOfTheMessageHandler() throws Exception {
		GameDriver.toHomeMenu();
		Handler handler = GameDriver.midlet.messageHandler;
		// Clears older messages so that hasMessages sees only what the next two choices post.
		handler.removeCallbacksAndMessages(null);
		choose(3);
		assertTrue(handler.hasMessages(1));
		choose(4);
		assertTrue(handler.hasMessages(5));
		// Neither entry leaves the menu, so the second choose() also starts from state 6.
		assertEquals(6, GameDriver.state());
		handler.removeCallbacksAndMessages(null);
	}
}
