package game.main;

import com.calvotor.mobile.framework.MFMain;
import com.calvotor.mobile.framework.Scene;
import com.calvotor.mobile.framework.c.Graphics;

/** Starts the engine (records, assets, sound) with a scene that does nothing, for tests without game data. */
public class IdleHost extends MFMain {
	static volatile boolean started;

	@Override
	public Scene createScene() {
		return new Scene() {
			public void init() {
				started = true;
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
