package game.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvotor.mobile.framework.MFMain;
import com.calvotor.mobile.framework.c.LoopFrame;
import com.calvotor.mobile.framework.input.TriStateTouch;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * Runs the real game on the test thread, frame by frame as GameLoop does (touch areas, then
 * GameScreen.show() and render()), with the engine's own loop parked (IdleHost). The game starts from the splash
 * once per sandbox; taps go through the surface.
 */
final class GameDriver {
	/** The sandbox the driven game lives in: an instrumentedPackages entry that names no class. */
	static final String SANDBOX = "gamedriver.sandbox";
	static MIDlet midlet;
	static GameScreen screen;

	private GameDriver() {
	}

	static void startEngine() throws Exception {
		if (MFMain.getInstance() == null) {
			// The community SDK that message 0 starts is pointed at a closed local port.
			System.setProperty("community.server.url", "http://127.0.0.1:9/cmgcenter");
			System.setProperty("community.proxy.host", "127.0.0.1");
			Robolectric.buildActivity(IdleHost.class).setup();
		}
		long end = System.currentTimeMillis() + 10000;
		while (!IdleHost.started) {
			assertTrue("engine did not start", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Splash (sound on), loading, the opening (skipped, then a tap), up to the home menu (state 6). */
	static GameScreen toHomeMenu() throws Exception {
		startEngine();
		if (screen == null) {
			midlet = Robolectric.buildActivity(MIDlet.class).create().get();
			screen = (GameScreen) midlet.createScene();
			screen.init();
			// Message 0 (SDK set-up) is handled on the main looper.
			shadowOf(Looper.getMainLooper()).idle();
			until("the loading screen", 20000, () -> {
				if (state() == 4) {
					return true;
				}
				tap(screen.getMenuButton());
				return false;
			});
			until("the opening", 20000, () -> state() == 5);
			// The bottom-right corner fast-forwards the opening; a tap anywhere then ends it.
			until("the home menu", 20000, () -> {
				if (state() == 6) {
					return true;
				}
				LoopFrame.tap(780, 460);
				return false;
			});
		}
		return screen;
	}

	static void frame() {
		LoopFrame.updateTouchAreas();
		screen.show();
		LoopFrame.paint(screen);
	}

	/** Runs frames until done holds, failing after timeoutMs. */
	static void until(String what, long timeoutMs, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!done.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			frame();
			Thread.sleep(1);
		}
	}

	static void tap(TriStateTouch area) {
		LoopFrame.tap(area.getOriginX() + area.getWidth() / 2, area.getOriginY() + area.getHeight() / 2);
	}

	/** Calls a screen's private entry, for a screen the menus reach only through billing. */
	static void enter(String method) throws Exception {
		Method entry = GameScreen.class.getDeclaredMethod(method);
		entry.setAccessible(true);
		entry.invoke(screen);
	}

	static int state() throws Exception {
		return intField(GameScreen.class, screen, "state");
	}

	/** Position of the home menu carousel (its first button shows entry levelIndex). */
	static int levelIndex() throws Exception {
		return intField(GameScreen.class, screen, "levelIndex");
	}

	static int battleStage() throws Exception {
		return intField(GameScene.class, GameScene.getInstance(), "stage");
	}

	private static int intField(Class<?> type, Object owner, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.getInt(owner);
	}
}
