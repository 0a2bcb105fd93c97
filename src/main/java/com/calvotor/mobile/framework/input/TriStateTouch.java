package com.calvotor.mobile.framework.input;

import com.calvotor.mobile.framework.b.MathUtils;
import com.calvotor.mobile.framework.c.InputListener;

public final class TriStateTouch implements InputListener
{
	private boolean[] stateFlags, pendingFlags;
	private int originX, originY;
	private int width, height;
	private int activeId;
	private int touchX, touchY;

	public TriStateTouch(int x, int y, int w, int h)
	{
		originX = x;
		originY = y;
		width = w;
		height = h;
		render();
	}

	@Override
	public final void render()
	{
		stateFlags = new boolean[3];
		pendingFlags = new boolean[3];
		for (int i = 0; i < 3; i++)
		{
			stateFlags[i] = false;
			pendingFlags[i] = false;
		}
		// -1 means no pointer is being tracked
		activeId = -1;
	}

	@Override
	public final void update()
	{
		synchronized (this)
		{
			// Clearing before copying from pending means a flag is visible for one update per
			// pending set. Flags 0 and 2 fire once; flag 1 stays pending and repeats every update
			// until a release or a move outside clears it.
			for (int i = 0; i < stateFlags.length; i++)
			{
				if (stateFlags[i])
				{
					stateFlags[i] = false;
				}
				if (pendingFlags[i])
				{
					stateFlags[i] = true;
					if (i != 1)
					{
						pendingFlags[i] = false;
					}
				}
			}
		}
	}

	@Override
	public final void pointerPressed(int id, int x, int y)
	{
		synchronized (this)
		{
			// The pointer is claimed even for a press outside the box, which blocks other pointers
			// until it releases or moves outside.
			if (activeId == -1)
			{
				if (MathUtils.isInside(x, y, originX, originY,
						width, height))
				{
					pendingFlags[0] = true;
					pendingFlags[1] = true;
					touchX = x;
					touchY = y;
				}
				activeId = id;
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
				// Flag 2 is raised only while flag 1 is still pending and the release is inside;
				// tracking ends either way.
				if (pendingFlags[1])
				{
					if (MathUtils.isInside(x, y, originX, originY,
							width, height))
					{
						pendingFlags[2] = true;
					}
				}
				pendingFlags[1] = false;
				activeId = -1;
				touchX = -1;
				touchY = -1;
			}
		}
	}

	public final int getOriginX()
	{
		return originX;
	}

	@Override
	public final void pointerDragged(int id, int x, int y)
	{
		synchronized (this)
		{
			// With no pointer tracked, an inside move only records the position, because the
			// flags need activeId == id.
			if (activeId == -1
					|| activeId == id)
			{
				if (MathUtils.isInside(x, y, originX, originY,
						width, height))
				{
					// Skipped while flag 1 is pending, so flag 0 is not re-raised on every move.
					if (activeId == id && !pendingFlags[1])
					{
						pendingFlags[0] = true;
						pendingFlags[1] = true;
					}
					touchX = x;
					touchY = y;
				} else
				{
					pendingFlags[1] = false;
					activeId = -1;
				}
			}
		}
	}

	public final int getOriginY()
	{
		return originY;
	}

	public final int getWidth()
	{
		return width;
	}

	public final int getHeight()
	{
		return height;
	}

	public final boolean isStateOne()
	{
		synchronized (this)
		{
			return stateFlags[0];
		}
	}

	public final boolean isStateTwo()
	{
		synchronized (this)
		{
			return stateFlags[1];
		}
	}

	public final boolean isStateThree()
	{
		synchronized (this)
		{
			return stateFlags[2];
		}
	}
}
