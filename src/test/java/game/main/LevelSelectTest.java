/*
 * Runs the started game from the home menu into the story and level select, tapping spots taken
 * from the tile map at the middle of their images. Both tests end at the home menu (state 6), the
 * state every GameDriver test starts from.
 */
package game.main;

import static org.junit.Assert.assertEquals;

import app.sprite.SpriteData;

import com.calvotor.mobile.framework.c.LoopFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Story (7) and level select (8) of the started game with nothing paid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = GameDriver.SANDBOX)
public class LevelSelectTest {

	/**
	 * Taps the middle of a w by h area whose top-left corner is at[0], at[1].
	 */
	private static void tapAt(short[] at, int w, int h) {
		LoopFrame.tap(at[0] + w / 2, at[1] + h / 2);
	}

	@Test
	public void playingAStageBeyondTheFirstAsksForTheFullGameAndARefusalGoesHome() throws Exception {
		GameScreen screen = GameDriver.toHomeMenu();
		SpriteData menu = screen.tileMap;
		GameProgress progress = GameProgress.getInstance();
		// Ensures at least two stages are open, so the second stage button can be chosen.
		progress.setStage(0);
		if (progress.getUnlockedCount() < 2) {
			progress.unlockNext();
		}
		GameDriver.enter("enterLevelSelect");
		assertEquals(8, GameDriver.state());

		// Point entries carry their own width and height in [2] and [3].
		short[] world = menu.getPoints(5, 1, 0)[0];
		tapAt(world, world[2], world[3]);
		GameDriver.frame();
		// Taps the second stage button on each pass until the current stage becomes 1.
		GameDriver.until("the stage list", 5000, () -> {
			tapAt(menu.getRectangles(5, 1, 1, 0, 0)[1], screen.images[5].getFirst(), screen.images[5].getSecond());
			return progress.getStage() == 1;
		});
		// Keeps tapping until state leaves 8; the assertion below checks that the refused purchase
		// lands on 6, not in a battle.
		GameDriver.until("the home menu", 5000, () -> {
			if (GameDriver.state() != 8) {
				return true;
			}
			tapAt(menu.getRectangles(5, 1, 0, 0, 0)[1], screen.images[6].getFirst(), screen.images[6].getSecond());
			return false;
		});
		assertEquals("refused: back home, no battle", 6, GameDriver.state());
	}

	@Test
	public void startShowsTheStoryAndATapOpensLevelSelect() throws Exception {
		GameScreen screen = GameDriver.toHomeMenu();
		short[] start = screen.tileMap.getRectangles(2, 0, 0, 0, 0)[0];
		tapAt(start, screen.images[0].getFirst(), screen.images[0].getSecond());
		GameDriver.frame();
		assertEquals(7, GameDriver.state());
		LoopFrame.tap(400, 240);
		GameDriver.frame();
		assertEquals(8, GameDriver.state());

		// Backs out so the shared game is left at the home menu.
		GameDriver.until("the home menu", 5000, () -> {
			if (GameDriver.state() == 6) {
				return true;
			}
			GameDriver.tap(screen.getBackButton());
			return false;
		});
	}
}
