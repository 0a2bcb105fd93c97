/*
 * Boots the engine in the shared TestGame sandbox and watches its loop thread from the test
 * thread. It checks what the scene painted into the back buffer, the screen size, a scene switch
 * through Platform.nextScreen, saving and loading records, and asset lookup. A second test checks
 * that a sound effect which cannot load does not stop the frames.
 */
package com.calvotor.mobile.framework.c;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** Starts the engine through MFMain.onCreate (TestGame) and runs its loop. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = TestGame.CONFIG)
public class PlatformTest {

	/**
	 * Polls done every 20 ms. The assertion fails once 10 seconds have passed, naming what was
	 * being awaited.
	 */
	private static void waitFor(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	@Test
	public void loopRunsTheSceneAndSwitchesScreensOnce() throws Exception {
		TestGame.start();
		final TestGame.RecordingScene first = TestGame.first;
		// Frames are counted from the loop thread, so the buffer is read only after the loop has
		// been through several of them.
		waitFor("frames", () -> first.frames >= 3);
		// The scene painted its red square into the back buffer; the rest was cleared to black.
		assertEquals(0xffff0000, Platform.buffer.getBitmap().getPixel(15, 15));
		assertEquals(0xff000000, Platform.buffer.getBitmap().getPixel(50, 50));
		// The screen is 800 wide and 480 high.
		assertEquals(800, Platform.getScreenWidth());
		assertEquals(480, Platform.getScreenHeight());

		final TestGame.RecordingScene second = new TestGame.RecordingScene("second");
		// The loop thread picks up nextScreen and makes the switch. The call list must show the
		// second scene's init once, right after the first scene's init and resume, with no hide
		// call.
		Platform.nextScreen = new LoopScreen(second);
		waitFor("second screen", () -> second.frames >= 2);
		assertEquals(Arrays.asList("first.init", "first.resume", "second.init"),
				TestGame.RecordingScene.calls);

		// Save / load of a record, and assets, need the started activity.
		assertNull(Platform.loadRecord("missing"));
		// A record saved under a name reads back as the same bytes, while an unknown name gives
		// null.
		Platform.saveRecord("towerdefense", new byte[] {1, 2, 3});
		assertArrayEquals(new byte[] {1, 2, 3}, Platform.loadRecord("towerdefense"));
		assertNull(Platform.getResourceAsStream("/no/such.file"));
		assertNotNull(Platform.getResourceAsStream("/menu/menu.dat"));

		// Parks the loop thread inside show(), so it stays still for later tests that share this
		// sandbox.
		TestGame.RecordingScene.park = true;
	}

	@Test
	public void anEffectThatCannotLoadLeavesTheLoopRunning() throws Exception {
		TestGame.start();
		// Keeps the park flag, clears it so the loop runs, and puts it back at the end.
		boolean parked = TestGame.RecordingScene.park;
		TestGame.RecordingScene.park = false;
		final long start = System.currentTimeMillis();
		// frameStartTime moving past the test's start time shows that the loop is running again.
		waitFor("the loop", () -> Platform.frameStartTime > start);
		// No such asset: the effect can't be opened, and the frames must go on.
		SoundManager.preload("/music/none.wav");
		final long queued = System.currentTimeMillis();
		// The loop must go on to start frames more than 300 ms after the effect was queued.
		waitFor("frames after the effect", () -> Platform.frameStartTime > queued + 300);
		TestGame.RecordingScene.park = parked;
	}
}
