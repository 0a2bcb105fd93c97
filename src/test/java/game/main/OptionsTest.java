/*
 * Checks options and the volume keys on the shared started game. tapOption() taps the middle of
 * option slot i, taken from the tile map's points, then runs one frame. Slot 0 flips
 * SoundManager's enabled flag. Slot 1 steps the AudioManager2 level through 0, 1 and 2. The volume
 * keys step the same level through MIDlet.onKeyDown.
 */
package game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.calvotor.mobile.framework.c.LoopFrame;
import com.calvotor.mobile.framework.c.SoundManager;

import game.stage.AudioManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Options (state 13) and the hardware volume keys of the started game. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = GameDriver.SANDBOX)
public class OptionsTest {

	private static void tapOption(int i) {
		// Each point holds x, y, width and height, so the tap lands at its centre.
		short[] at = GameDriver.screen.tileMap.getPoints(8, 0, 0)[i];
		LoopFrame.tap(at[0] + at[2] / 2, at[1] + at[3] / 2);
		GameDriver.frame();
	}

	@Test
	public void optionsToggleTheSoundAndCycleTheVolumeThroughThreeLevels() throws Exception {
		GameScreen screen = GameDriver.toHomeMenu();
		// A known start of level 1 makes the expected cycle 1, 2, 0.
		AudioManager2.getInstance().setVolumeLevel(1);
		boolean sound = SoundManager.isEnabled();
		screen.enterOptions();
		assertEquals(13, GameDriver.state());

		tapOption(0);
		assertEquals(!sound, SoundManager.isEnabled());
		// Two toggles restore the starting value, leaving sound as the other tests found it.
		tapOption(0);
		assertEquals(sound, SoundManager.isEnabled());
		tapOption(1);
		assertEquals(2, AudioManager2.getInstance().getVolumeLevel());
		// From the top level 2 the option wraps to 0, so it never goes above 2.
		tapOption(1);
		assertEquals(0, AudioManager2.getInstance().getVolumeLevel());

		GameDriver.until("the home menu", 5000, () -> {
			if (GameDriver.state() == 6) {
				return true;
			}
			GameDriver.tap(screen.getBackButton());
			return false;
		});
	}

	@Test
	public void volumeKeysStepTheLevelAndStopAtBothEnds() throws Exception {
		GameDriver.toHomeMenu();
		MIDlet midlet = GameDriver.midlet;
		AudioManager2.getInstance().setVolumeLevel(1);
		// A true return means the key is consumed, so the system volume is not changed as well.
		assertTrue(midlet.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// A second up press from 2 keeps the level at 2: the top is a stop, not a wrap.
		midlet.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(2, AudioManager2.getInstance().getVolumeLevel());
		// Three downs from 2 go 2, 1, 0, then stay at 0.
		for (int i = 0; i < 3; i++) {
			midlet.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		}
		assertEquals(0, AudioManager2.getInstance().getVolumeLevel());
	}
}
