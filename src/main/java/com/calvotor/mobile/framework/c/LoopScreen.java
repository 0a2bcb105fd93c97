package com.calvotor.mobile.framework.c;

import com.calvotor.mobile.framework.Scene;

/**
 * The screen the game loop runs: entered once, then updated and painted every frame, and left
 * when another screen replaces it or the loop ends.
 */
public final class LoopScreen {
	private final Scene scene;

	public LoopScreen(Scene scene) {
		this.scene = scene;
	}

	void onEnter() {
		scene.init();
	}

	void update() {
		scene.show();
	}

	void paint(Graphics g) {
		scene.render(g);
	}

	void onExit() {
		scene.resume();
	}
}
