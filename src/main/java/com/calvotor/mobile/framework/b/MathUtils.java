/*
 * Static integer helpers: bounded random values, in-place array reversal, a strict
 * point-in-rectangle test and clamping to 0..100.
 */
package com.calvotor.mobile.framework.b;

import java.util.Random;

public final class MathUtils
{
	private static final Random random = new Random(System.currentTimeMillis());
	
	public static int randomInt(final int bound)
	{
		// The remainder keeps the sign of nextInt, so abs maps it into 0..bound-1; a bound of 0
		// throws ArithmeticException.
		return Math.abs(random.nextInt() % bound);
	}
	
	public static final void reverse(final int[] array)
	{
		for(int i = 0; i < array.length / 2; ++i)
		{
			final int tmp = array[i];
			array[i] = array[array.length - 1 - i];
			array[array.length - 1 - i] = tmp;
		}
	}
	
	public static final boolean isInside(final int x, final int y, final int rectX, final int rectY, final int width, final int height)
	{
		return x > rectX && y > rectY && x < rectX + width && y < rectY + height;
	}

	public static int clampPercent(int i) {
		if (i < 0) {
			i = 0;
		}
		if (i > 100) {
			return 100;
		}
		return i;
	}
}
