/*
 * Turns a rectangle at x 0 into a held key. A press inside it marks feedbackId pressed through
 * KeyState and claims that pointer. Releasing that pointer, or dragging it out of the rectangle,
 * marks the key released and frees the slot.
 */
package com.calvotor.mobile.framework.input;

import com.calvotor.mobile.framework.b.MathUtils;
import com.calvotor.mobile.framework.c.InputListener;
import com.calvotor.mobile.framework.c.KeyState;

public final class PressTracker implements InputListener
{
	private int originX, originY;
	private int width, height;
	private int activeId;
	private int pressX, pressY;
	private int feedbackId;

	public PressTracker(int y, int w, int h, int id)
	{
		originX = 0;
		originY = y;
		width = w;
		height = h;
		feedbackId = id;
		render();
	}

	@Override
	public final void render()
	{
		// -1 means no pointer is being tracked
		activeId = -1;
	}

	@Override
	public final void update()
	{
		synchronized (this)
		{
		}
	}

	@Override
	public final void pointerPressed(int id, int x, int y)
	{
		synchronized (this)
		{
			// Only one pointer at a time: while one is claimed, a second finger neither re-marks
			// the key nor takes it over.
			if (activeId == -1 && MathUtils.isInside(x, y, originX, originY,
					width, height))
			{
				KeyState.markPressed(feedbackId);
				activeId = id;
				pressX = x;
				pressY = y;
			}
		}
	}

	@Override
	public final void pointerReleased(int id, int x, int y)
	{
		synchronized (this)
		{
			if (activeId == id)
			{
				KeyState.markReleased(feedbackId);
				activeId = -1;
				pressX = -1;
				pressY = -1;
			}
		}
	}

	@Override
	public final void pointerDragged(int id, int x, int y)
	{
		synchronized (this)
		{
			if (activeId == id)
			{
				if (MathUtils.isInside(x, y, originX, originY,
						width, height))
				{
					pressX = x;
					pressY = y;
				} else
				{
					// Leaving the rectangle ends the press at once. Moving back in does not
					// restart it, since only a new press claims a pointer.
					KeyState.markReleased(feedbackId);
					activeId = -1;
					pressX = -1;
					pressY = -1;
				}
			}
		}
	}
}
