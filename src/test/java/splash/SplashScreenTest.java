package splash;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The splash runs logo (at least 2 s) → sound choice → cut-scene. */
public class SplashScreenTest {

	@Test
	public void startIsTakenOnlyAfterTheLogoTime() throws Exception {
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
