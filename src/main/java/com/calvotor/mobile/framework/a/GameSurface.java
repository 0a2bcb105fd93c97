/*
 * Base SurfaceView that turns trackball, touch and key input into overridable hooks and draws
 * frames through a Painter bound to the locked surface canvas. Every hook here is empty, so a
 * subclass supplies all the behavior. drawFrame locks the canvas, calls draw and then posts the
 * result. The surface callbacks are registered but do nothing.
 */
package com.calvotor.mobile.framework.a;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameSurface extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * While this is false, onTouchEvent reports every touch as pointer 0.
	 */
	private boolean multiTouch = false;
	private SurfaceHolder holder;
	private Painter painter = new Painter();

	public GameSurface(Context context) {
		super(context);
		holder = getHolder();
		holder.addCallback(this);
		setFocusable(true);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		// Trackball press and release map to DPAD center. A move picks one direction, checking x
		// before y, so x=0.5 with y=-1 gives RIGHT.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			keyPressed(KeyEvent.KEYCODE_DPAD_CENTER);
			break;
		case MotionEvent.ACTION_UP:
			keyReleased(KeyEvent.KEYCODE_DPAD_CENTER);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getX() > 0) {
				directionMoved(KeyEvent.KEYCODE_DPAD_RIGHT);
			} else if (event.getX() < 0) {
				directionMoved(KeyEvent.KEYCODE_DPAD_LEFT);
			} else if (event.getY() > 0) {
				directionMoved(KeyEvent.KEYCODE_DPAD_DOWN);
			} else if (event.getY() < 0) {
				directionMoved(KeyEvent.KEYCODE_DPAD_UP);
			}
			break;
		}
		// Returning false leaves trackball events unconsumed.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (multiTouch) {
			for (int i = 0; i < event.getPointerCount(); i++) {
				int pointerId = event.getPointerId(i);
				int miniAction = event.getAction();
				// getAction packs the pointer index above bit 8 and the action in the low 8 bits;
				// for example, 0x0105 gives index 1 with ACTION_POINTER_DOWN (5).
				int pointIndex = miniAction >> 8;
				miniAction = miniAction & 255;

				// Down and up events apply only to the pointer whose index the action carries,
				// while moves are reported for every pointer.
				if (i == pointIndex) {
					switch (miniAction) {
					case MotionEvent.ACTION_POINTER_DOWN:
					case MotionEvent.ACTION_DOWN:
						this.pointerDown(pointerId, (int) event.getX(i), (int) event.getY(i));
						break;
					case MotionEvent.ACTION_POINTER_UP:
					case MotionEvent.ACTION_UP:
						this.pointerUp(pointerId, (int) event.getX(i), (int) event.getY(i));
						break;
					}
				}

				if (miniAction == MotionEvent.ACTION_MOVE) {
					this.pointerMove(pointerId, (int) event.getX(i), (int) event.getY(i));
				}
			}
		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				this.pointerDown(0, (int) event.getX(), (int) event.getY());
				break;
			case MotionEvent.ACTION_UP:
				this.pointerUp(0, (int) event.getX(), (int) event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				this.pointerMove(0, (int) event.getX(), (int) event.getY());
				break;
			}
		}
		return true;
	}

	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width,
			int height) {
	}

	public void surfaceCreated(SurfaceHolder surfaceHolder) {
	}

	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
	}

	public void onFocusLost() {

	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// Regaining focus makes the view focusable again, and losing focus calls the onFocusLost
		// hook.
		if (hasWindowFocus) {
			setFocusable(true);
		} else {
			onFocusLost();
		}
	}

	public void keyReleased(int keyCode) {
	}

	public void keyPressed(int keyCode) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key goes to the hook, and returning false lets the default key handling continue.
		keyPressed(keyCode);
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		keyReleased(keyCode);
		return false;
	}

	public void directionMoved(int keyCode) {

	}

	public void pointerDown(int pointerId, int x, int y) {

	}

	public void pointerMove(int pointerId, int x, int y) {

	}

	public void pointerUp(int pointerId, int x, int y) {
	}

	public void draw(Painter g) {
	}

	public final void drawFrame() {
		try {
			// lockCanvas may return null, for example before the surface exists; in that case draw
			// is skipped and nothing is posted.
			painter.setCanvas(holder.lockCanvas());
			synchronized (holder) {
				if (painter.getCanvas() != null) {
					draw(painter);
				}
			}
		} finally {
			// Running in finally posts the canvas even if draw throws, so the surface is not left
			// locked.
			if (painter.getCanvas() != null) {
				holder.unlockCanvasAndPost(painter.getCanvas());
			}
		}
	}
}
