package splash;

import static org.junit.Assert.assertEquals;

import com.calvotor.mobile.framework.c.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The splash runs logo (at least 2 s) → sound choice → cut-scene. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = TestGame.CONFIG)
public class SplashScreenTest {

	@Test
	public void startIsTakenOnlyAfterTheLogoTime() throws Exception {
		TestGame.start(); // the splash images are assets
		assertEquals(0, SplashScreen.update()); // loading → logo play
		SplashScreen.requestStart();
		assertEquals(0, SplashScreen.update()); // still the logo: the request is dropped
		long end = System.currentTimeMillis() + 2300;
		while (System.currentTimeMillis() < end) {
			SplashScreen.update();
			Thread.sleep(50);
		}
		assertEquals(0, SplashScreen.update()); // waiting, nothing asked
		SplashScreen.requestStart();
		assertEquals(1, SplashScreen.update()); // start with sound → cut-scene
		SplashScreen.requestBack();
		assertEquals(0, SplashScreen.update()); // the cut-scene takes no choice
	}
}
