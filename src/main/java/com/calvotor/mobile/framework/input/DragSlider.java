/*
 * Lets one pointer drag a handle along one axis, keeping its offset from the anchor inside
 * 0..range. A press on the handle claims that pointer and records where it was grabbed. Drags by
 * the same pointer move the offset, and its release frees the slot. The pointer handlers lock on
 * the instance.
 */
package com.calvotor.mobile.framework.input;

import com.calvotor.mobile.framework.b.MathUtils;
import com.calvotor.mobile.framework.c.InputListener;

public final class DragSlider implements InputListener
{
	private int anchorX, anchorY;
	private int width, height;
	private int offset;
	private int grabOffset;
	private boolean dragging;
	private int activeId;
	private int lastX, lastY;
	// 0: the slider moves along y, otherwise along x
	private int vertical;
	private int range;

	/**
	 * A maxOffset of zero or less becomes 1, so setOffset always clamps to a positive bound. The
	 * slider starts idle at anchor (0, 0).
	 */
	public DragSlider(int maxOffset, int w, int h)
	{
		setAnchor(0, 0);
		width = w;
		height = h;
		vertical = 0;
		range = maxOffset;
		if (range <= 0)
		{
			range = 1;
		}
		render();
	}

	@Override
	public final void render()
	{
		// Drops any grab in progress; the constructor calls this so the slider starts with nothing
		// claimed.
		grabOffset = 0;
		dragging = false;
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

	/**
	 * Clamps into 0..range: with range 50, 70 stores 50 and -3 stores 0.
	 */
	public final void setOffset(int v)
	{
		offset = v;
		if (offset < 0)
		{
			offset = 0;
		}
		if (offset > range)
		{
			offset = range;
		}
	}

	public final void setAnchor(int x, int y)
	{
		anchorX = x;
		anchorY = y;
	}

	public final int getRange()
	{
		return range;
	}

	public final int getOffset()
	{
		return offset;
	}

	@Override
	public final void pointerPressed(int id, int x, int y)
	{
		synchronized (this)
		{
			if (activeId == -1)
			{
				if (vertical == 0)
				{
					// The handle box is width wide and centred on anchorX, and height tall and
					// centred on anchorY moved down by offset. A press outside it claims nothing.
					if (MathUtils.isInside(x, y,
							anchorX - (width >> 1),
							anchorY - (height >> 1)
									+ offset, width,
							height))
					{
						// Where inside the handle it was grabbed, so the handle keeps that spot:
						// anchorY 100, offset 20, press at 125 gives 5; a move to 140 then sets
						// offset 140 - 100 - 5 = 35.
						grabOffset = y - anchorY
								- offset;
						dragging = true;
						activeId = id;
						lastX = x;
						lastY = y;
					}
				} else
				{
					if (MathUtils.isInside(x, y,
							anchorX - (width >> 1)
									+ offset, anchorY
									- (height >> 1),
							width, height))
					{
						grabOffset = x - anchorX
								- offset;
						dragging = true;
						activeId = id;
						lastX = x;
						lastY = y;
					}
				}
			}
		}
	}

	@Override
	public final void pointerReleased(int id, int x, int y)
	{
		synchronized (this)
		{
			// Only the pointer that started the drag can end it.
			if (activeId == id)
			{
				dragging = false;
				activeId = -1;
				lastX = -1;
				lastY = -1;
			}
		}
	}

	@Override
	public final void pointerDragged(int id, int x, int y)
	{
		synchronized (this)
		{
			if (activeId == id && dragging)
			{
				if (vertical == 0)
				{
					// Moves count only inside the handle's box at offset 0, shifted by the grab
					// point and lengthened by range. Moves outside it are ignored, but the drag
					// stays claimed.
					if (MathUtils.isInside(x, y,
							anchorX - (width >> 1),
							anchorY + grabOffset
									- (height >> 1),
							width, height + range))
					{
						setOffset(y - anchorY - grabOffset);
						lastX = x;
						lastY = y;
					}
				} else
				{
					if (MathUtils.isInside(x, y,
							anchorX + grabOffset
									- (width >> 1),
							anchorY - (height >> 1),
							width + range, height))
					{
						setOffset(x - anchorX - grabOffset);
						lastX = x;
						lastY = y;
					}
				}
			}
		}
	}
}
