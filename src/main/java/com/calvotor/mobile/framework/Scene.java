package com.calvotor.mobile.framework;

import com.calvotor.mobile.framework.c.Graphics;

/**
 * Callbacks a scene returned by MFMain.createScene must implement.
 */
public interface GameScene {

	void update();

	void render(Graphics g);

	void show();

	void hide();

	void pause();
	
	void resume();
}
