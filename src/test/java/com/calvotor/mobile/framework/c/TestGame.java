package com.calvotor.mobile.framework.c;

import com.calvotor.mobile.framework.MFMain;
import com.calvotor.mobile.framework.Scene;

import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A game whose scene records the calls the loop makes and paints one red square. MFMain keeps its
 * instance in statics, so the game starts once per Robolectric sandbox: tests that need the
 * started engine (assets, records) share one sandbox through the same config, {@link #CONFIG}.
 */
public class TestGame extends MFMain {
	/** An instrumentedPackages entry that names no class: it only sets these tests' sandbox apart. */
	public static final String CONFIG = "platformtest.sandbox";
	static final RecordingScene first = new RecordingScene("first");

	/** Starts the game once and waits for its first frame (assets are open from then on). */
	public static void start() throws InterruptedException {
		if (MFMain.getInstance() == null) {
			Robolectric.buildActivity(TestGame.class).setup();
		}
		long end = System.currentTimeMillis() + 10000;
		while (first.frames == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
	}

	@Override
	public Scene createScene() {
		return first;
	}

	static final class RecordingScene implements Scene {
		static final List<String> calls = new CopyOnWriteArrayList<String>();
		private final String name;
		volatile int frames;
		/** Set at the end of a test: the loop thread then waits here for good. */
		static volatile boolean park;

		RecordingScene(String name) {
			this.name = name;
		}

		public void init() {
			calls.add(name + ".init");
		}

		public void show() {
			frames++;
			while (park) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		public void render(Graphics g) {
			g.setColor(0xff0000);
			g.fillRect(10, 10, 20, 20);
		}

		public void hide() {
			calls.add(name + ".hide");
		}

		public void restore() {
			calls.add(name + ".restore");
		}

		public void resume() {
			calls.add(name + ".resume");
		}
	}
}
