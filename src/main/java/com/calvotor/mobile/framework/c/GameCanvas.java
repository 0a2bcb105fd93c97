package com.calvotor.mobile.framework.c;

import android.content.Context;

import com.calvotor.mobile.framework.a.GameSurface;
import com.calvotor.mobile.framework.a.Painter;

/**
 * The surface the game shows: it hands keys and touches to the platform and draws the back
 * buffer when the loop flushes a frame.
 */
final class GameCanvas extends GameSurface {
	GameCanvas(Context context) {
		super(context);
	}

	@Override
	public void keyPressed(int keyCode) {
		Platform.keyPressed(keyCode);
	}

	@Override
	public void keyReleased(int keyCode) {
		Platform.keyReleased(keyCode);
	}

	@Override
	public void directionMoved(int keyCode) {
		Platform.directionMoved(keyCode);
	}

	@Override
	public void pointerDown(int pointerId, int x, int y) {
		Platform.pointerPressed(pointerId, x, y);
	}

	@Override
	public void pointerMove(int pointerId, int x, int y) {
		Platform.pointerDragged(pointerId, x, y);
	}

	@Override
	public void pointerUp(int pointerId, int x, int y) {
		Platform.pointerReleased(pointerId, x, y);
	}

	@Override
	public void onFocusLost() {
		Platform.focusLost();
	}

	@Override
	public void draw(Painter g) {
		g.drawImage(Platform.buffer, 0, 0);
	}
}
