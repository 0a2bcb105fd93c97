package game.main;

import com.calvotor.mobile.framework.MFMain;
import com.calvotor.mobile.framework.Scene;
import com.calvotor.mobile.framework.c.Graphics;

/**
 * Starts the engine (records, assets, sound) with a scene that parks the loop thread in its first frame, so
 * a test can run the game's frames itself on the test thread.
 */
public class IdleHost extends MFMain {
	static volatile boolean started;

	@Override
	public Scene createScene() {
		return new Scene() {
			public void init() {
				started = true;
				while (true) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
				}
			}

			public void show() {
			}

			public void render(Graphics g) {
			}

			public void hide() {
			}

			public void restore() {
			}

			public void resume() {
			}
		};
	}
}
