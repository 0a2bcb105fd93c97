package com.calvotor.mobile.framework.c;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.calvotor.mobile.framework.Scene;

/**
 * For game tests that run the frames themselves on the test thread (the engine's loop parked): a tap
 * through the surface, and the parts of a GameLoop frame (touch-area update, painting into the back buffer,
 * the quit flag).
 */
public final class LoopFrame {
	private LoopFrame() {
	}

	public static void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private static void touch(int action, int x, int y) {
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		Platform.getSurface().onTouchEvent(event);
		event.recycle();
	}

	/** Whether the game asked the loop to end (Platform.exit). */
	public static boolean quitRequested() {
		return Platform.quitRequested;
	}

	/** The back buffer's Graphics, as the loop hands it to the scene and the exit prompt. */
	public static Graphics graphics() {
		return Platform.graphics;
	}

	public static void paint(Scene scene) {
		Platform.graphics.reset();
		scene.render(Platform.graphics);
	}

	public static void updateTouchAreas() {
		synchronized (Platform.inputLock) {
			for (int i = 0; i < Platform.listeners.size(); i++) {
				((InputListener) Platform.listeners.elementAt(i)).update();
			}
		}
	}
}
