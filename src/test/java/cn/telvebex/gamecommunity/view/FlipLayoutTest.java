package cn.telvebex.gamecommunity.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlipLayoutTest {

	private FlipLayout flip;
	private final List<Integer> flings = new ArrayList<Integer>();
	private final List<Integer> pageTouches = new ArrayList<Integer>();
	private long downTime;

	@Before
	public void setUp() {
		flip = new FlipLayout(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 3; i++) {
			// Each page takes every touch it gets, as the lists inside the hub's pages do.
			View page = new View(RuntimeEnvironment.getApplication());
			page.setOnTouchListener((v, e) -> {
				pageTouches.add(e.getAction());
				return true;
			});
			flip.addView(page);
		}
		flip.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		flip.layout(0, 0, 480, 800);
		flip.setOnFlingChangedListener((v, toScreen) -> flings.add(toScreen));
	}

	private void touch(int action, float x, float y, long at) {
		MotionEvent e = MotionEvent.obtain(downTime, downTime + at, action, x, y, 0);
		flip.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A drag in 50 ms, then the page animation runs to its end. */
	private void drag(float x0, float y0, float x1, float y1) {
		downTime = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x0, y0, 0);
		for (int i = 1; i <= 4; i++) {
			touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 10 * i);
		}
		touch(MotionEvent.ACTION_UP, x1, y1, 50);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		flip.computeScroll();
	}

	@Test
	public void horizontalFlingTurnsThePageAndTellsTheListener() {
		drag(400, 300, 300, 305); // a quick swipe to the left, over a page that takes touches
		assertEquals(1, flip.getCurScreen());
		assertEquals(List.of(1), flings);

		drag(100, 300, 200, 300); // back to the right
		assertEquals(0, flip.getCurScreen());
		assertEquals(List.of(1, 0), flings);

		drag(400, 300, 300, 300);
		drag(400, 300, 300, 300);
		drag(400, 300, 300, 300); // no page after the last one
		assertEquals(2, flip.getCurScreen());
		assertEquals(List.of(1, 0, 1, 2), flings);

		assertEquals(960, flip.getScrollX());

		flip.setToScreen(0); // a jump moves at once and is not a fling
		assertEquals(0, flip.getScrollX());
		assertEquals(List.of(1, 0, 1, 2), flings);
	}

	@Test
	public void verticalDragStaysWithThePage() {
		drag(240, 600, 250, 200);
		assertEquals(0, flip.getCurScreen());
		assertEquals(0, flip.getScrollX());
		assertEquals(List.of(), flings);
		assertEquals(MotionEvent.ACTION_UP, (int) pageTouches.get(pageTouches.size() - 1));
	}
}
