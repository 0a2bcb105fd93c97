/*
 * Contract for a game screen, covering setup, showing, drawing to Graphics, hiding, restoring and
 * resuming.
 */
package com.calvotor.mobile.framework;

import com.calvotor.mobile.framework.c.Graphics;

public interface Scene {

	void init();

	void show();

	void render(Graphics g);

	void hide();

	void restore();
	
	void resume();
}
