package game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.calvotor.mobile.framework.MFMain;
import com.calvotor.mobile.framework.c.LoopFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Leaving from the home menu: back opens the exit prompt (18); "stay" returns home, "more games" (2) ends
 * the game and, on the way out, opens the link. It ends the game, so it has a sandbox of its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "exittest.sandbox")
public class ExitTest {

	private static void tapChoice(int i) {
		short[] at = GameDriver.screen.tileMap.getPoints(0, 1, 0)[i];
		LoopFrame.tap(at[0] + at[2] / 2, at[1] + at[3] / 2);
		GameDriver.frame();
	}

	private static void back() {
		GameDriver.tap(GameDriver.screen.getBackButton());
		GameDriver.frame();
	}

	@Test
	public void backFromHomeAsksFirstAndMoreGamesEndsTheGameWithItsLink() throws Exception {
		GameScreen screen = GameDriver.toHomeMenu();
		back();
		assertEquals(18, GameDriver.state());
		tapChoice(1);
		assertEquals(6, GameDriver.state());

		back();
		tapChoice(0);
		assertEquals(2, GameDriver.state());
		GameDriver.frame();
		assertFalse(LoopFrame.quitRequested());
		GameDriver.tap(screen.getMenuButton());
		GameDriver.frame();
		assertTrue(LoopFrame.quitRequested());

		// The loop then leaves the screen, which opens the "more games" link.
		screen.resume();
		Intent link = shadowOf((Activity) MFMain.getInstance()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
	}
}
