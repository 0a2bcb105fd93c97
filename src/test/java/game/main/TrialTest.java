package game.main;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.calvotor.mobile.framework.c.LoopFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The trial: from the third play on, Start asks for the full game (item 0) first. The billing service
 * counts plays per game start, so this starts the game in a sandbox of its own after two earlier plays.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "trialtest.sandbox")
public class TrialTest {

	@Test
	public void fromTheThirdPlayStartAsksForTheFullGameAndARefusalStaysOnTheMenu() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("billing-stand-in", Context.MODE_PRIVATE)
				.edit().putInt("plays", 2).commit();
		GameScreen screen = GameDriver.toHomeMenu();

		short[] start = screen.tileMap.getRectangles(2, 0, 0, 0, 0)[0];
		LoopFrame.tap(start[0] + screen.images[0].getFirst() / 2, start[1] + screen.images[0].getSecond() / 2);
		GameDriver.frame();
		assertEquals(6, GameDriver.state());
	}
}
