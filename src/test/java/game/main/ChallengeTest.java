package game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.telvebex.gamecommunity.api.GameCommunityMain;

import com.calvotor.mobile.framework.c.LoopFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A challenge accepted in the community (its delegate is the game's ChallengeListener, set at start by
 * message 0) brings the game forward: behind the resume prompt it goes on at once, to its game list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = GameDriver.SANDBOX)
public class ChallengeTest {

	@Test
	public void anAcceptedChallengeBringsTheGameBackToItsGameList() throws Exception {
		GameDriver.toHomeMenu();
		MIDlet midlet = GameDriver.midlet;
		GameDriver.enter("enterLevelSelect");
		assertEquals(8, GameDriver.state());

		GameCommunityMain.getInstance().setCurrentChallengeId("77");
		GameCommunityMain.getInstance().getChallengeDelegate().challenge();
		assertTrue("the game is brought forward", midlet.startPending);

		// The resume prompt's frame: "continue" holds while the start is pending, and the prompt
		// opens the game list instead of drawing itself.
		assertTrue(midlet.isActionHeld());
		midlet.drawExitPrompt(LoopFrame.graphics());
		assertEquals(6, GameDriver.state());
		assertFalse(midlet.startPending);
		GameCommunityMain.getInstance().setCurrentChallengeId(null);
	}
}
