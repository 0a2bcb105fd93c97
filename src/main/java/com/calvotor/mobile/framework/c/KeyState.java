/*
 * Turns Android key events into bit flags and advances them once per frame. The key handlers set
 * bits in pressedMask and releasedMask through mapKeyCode. update then derives heldMask and
 * justReleasedMask from those bits and clears the release bits.
 */
package com.calvotor.mobile.framework.c;

import android.view.KeyEvent;

public final class KeyState
{
	private static int pressedMask = 0;
	private static int releasedMask = 0;
	private static int heldMask = 0;
	private static int prevHeldMask = 0;
	private static int justReleasedMask = 0;
	private static int prevMask = 0;
	private static boolean firstFrame = true;
	private static boolean accepting = true;
	
	private static int lastKeyCode;
	private static int lastState = 0;
	private static int pendingKeys;
	
	public static final void reset()
	{
		pressedMask = 0;
		releasedMask = 0;
		heldMask = 0;
		prevHeldMask = 0;
		justReleasedMask = 0;
		prevMask = 0;
		lastState = 0;
		pendingKeys = 0;
	}
	
	// Key event handlers
	protected static final void onKeyDown(final int keyCode)
	{
		markPressed(mapKeyCode(keyCode));
	}
	
	protected static final void onKeyUp(final int keyCode)
	{
		markReleased(mapKeyCode(keyCode));
	}
	
	public static final boolean isActionHeld()
	{
		// True only in the frame in which a key in 0x841 becomes newly pressed, since heldMask
		// holds new presses; ENTER maps to 0x800.
		return (heldMask & 0x841) != 0;
	}
	
	// Per-frame update of the key masks
	protected static final void update()
	{
		// heldMask gets the bits that are down now but were not at the last update; releases are
		// applied next, and justReleasedMask gets the bits that were down and are now gone. For
		// example, ENTER held down gives heldMask 2048 in its first frame and 0 after that.
		prevHeldMask = pressedMask;
		heldMask = ~prevMask & prevHeldMask;
		pressedMask &= ~releasedMask;
		prevMask = prevHeldMask;
		
		prevHeldMask = pressedMask;
		justReleasedMask = prevMask & ~prevHeldMask;
		prevMask = prevHeldMask;
		
		releasedMask = 0;
		
		if (accepting)
		{
			// A key registered through onFirstKeyDown is released one frame later
			if (lastKeyCode != 0)
			{
				markReleased(mapKeyCode(lastKeyCode));
				lastKeyCode = 0;
			}
			
			firstFrame = true;
		}
		
		accepting = firstFrame;
	}
	
	// First key handling
	protected static final void onFirstKeyDown(final int keyCode)
	{
		// Only the first key between two updates counts. The next update reads it as pressed and
		// re-arms firstFrame, and the release it sends takes effect at the update after that.
		if (firstFrame)
		{
			firstFrame = false;
			
			markPressed(mapKeyCode(keyCode));
			
			lastKeyCode = keyCode;
		}
	}
	
	// Internal state helpers
	public static final void markPressed(final int n)
	{
		pressedMask |= n;
	}
	
	public static final void markReleased(final int n)
	{
		releasedMask |= n;
	}
	
	// Map Android key codes to internal bits
	private static final int mapKeyCode(final int i)
	{
		// Unlisted key codes map to 0 and so change no mask.
		int result;
		
		switch (i)
		{
		case KeyEvent.KEYCODE_MENU:
			result = 8388608;
			break;
		case KeyEvent.KEYCODE_ENTER:
			result = 2048;
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			result = 524288;
			break;
		case KeyEvent.KEYCODE_BACK:
			result = 1048576;
			break;
		case KeyEvent.KEYCODE_X:
			result = 2;
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			result = 4;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			result = 8;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			result = 16;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			result = 32;
			break;
		default:
			result = 0;
			break;
		}
		
		return result;
	}
}
