/*
 * Feeds MotionEvents straight into a GameCanvas's onTouchEvent, and key codes into keyPressed and
 * keyReleased. It then checks the touch areas registered with Platform and the action bit in
 * KeyState. Each test starts from a fresh listener list, an active platform and cleared key state.
 * Button state and the action bit are read only after update() has run on them.
 */
package com.calvotor.mobile.framework.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.calvotor.mobile.framework.input.DragSlider;
import com.calvotor.mobile.framework.input.PressTracker;
import com.calvotor.mobile.framework.input.TriStateTouch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Vector;

/**
 * Touches and keys given to the surface reach the touch areas and KeyState. It swaps in its own
 * touch-area list, so it runs in a sandbox where no game loop runs (an instrumentedPackages entry
 * that names no class).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "inputtest.sandbox")
public class InputTest {
	private GameCanvas surface;

	@Before
	public void setUp() {
		surface = new GameCanvas(RuntimeEnvironment.getApplication());
		// A new list replaces the shared static one, so areas added by an earlier test get no
		// events.
		Platform.listeners = new Vector();
		Platform.setActive(true);
		// Clears key bits left over from an earlier test.
		KeyState.reset();
	}

	private void touch(int action, int x, int y) {
		// The event has down time 0 and one pointer at (x, y); it is recycled once the surface has
		// handled it.
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		surface.onTouchEvent(event);
		event.recycle();
	}

	@Test
	public void buttonClicksOnReleaseInsideOnly() {
		TriStateTouch button = new TriStateTouch(100, 100, 50, 50);
		Platform.addTouchArea(button);
		// Adding the same area twice leaves a single entry in the list.
		Platform.addTouchArea(button);
		assertEquals(1, Platform.listeners.size());

		touch(MotionEvent.ACTION_DOWN, 120, 120);
		// After a press inside the 100 to 150 box and an update, the button is in state one. A
		// move inside does not yet give state three; the release inside does.
		button.update();
		assertTrue(button.isStateOne());
		touch(MotionEvent.ACTION_MOVE, 125, 125);
		button.update();
		assertFalse(button.isStateThree());
		touch(MotionEvent.ACTION_UP, 125, 125);
		button.update();
		assertTrue(button.isStateThree());

		// Moved out before the release: no click.
		touch(MotionEvent.ACTION_DOWN, 120, 120);
		// Moving out to (300,300) before the release must leave state three unset, even after two
		// updates.
		touch(MotionEvent.ACTION_MOVE, 300, 300);
		touch(MotionEvent.ACTION_UP, 300, 300);
		button.update();
		button.update();
		assertFalse(button.isStateThree());
	}

	@Test
	public void sliderFollowsTheDragUntilRelease() {
		// With the slider anchored at (100,100), a press at y 105 followed by a move to y 125 must
		// give an offset of 20, the distance moved.
		DragSlider slider = new DragSlider(40, 20, 20);
		slider.setAnchor(100, 100);
		Platform.addTouchArea(slider);

		touch(MotionEvent.ACTION_DOWN, 100, 105);
		touch(MotionEvent.ACTION_MOVE, 100, 125);
		assertEquals(20, slider.getOffset());
		touch(MotionEvent.ACTION_UP, 100, 125);
		// After the release, a further move no longer changes the offset.
		touch(MotionEvent.ACTION_MOVE, 100, 135);
		assertEquals(20, slider.getOffset());
	}

	@Test
	public void pressTrackerAndConfirmKeyGiveTheActionBits() {
		Platform.addTouchArea(new PressTracker(0, 800, 480, 1));
		// A press anywhere in the tracker's area sets the action bit, and the release clears it,
		// each seen only after KeyState.update().
		touch(MotionEvent.ACTION_DOWN, 400, 200);
		KeyState.update();
		assertTrue(KeyState.isActionHeld());
		touch(MotionEvent.ACTION_UP, 400, 200);
		KeyState.update();
		assertFalse(KeyState.isActionHeld());

		// The Enter key drives the same action bit as the touch press.
		surface.keyPressed(KeyEvent.KEYCODE_ENTER);
		KeyState.update();
		assertTrue(KeyState.isActionHeld());
		surface.keyReleased(KeyEvent.KEYCODE_ENTER);
		KeyState.update();
		assertFalse(KeyState.isActionHeld());
	}
}
