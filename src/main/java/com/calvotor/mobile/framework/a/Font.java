/*
 * Wraps an anti-aliased Paint at a fixed text size, used to measure string width and ascent.
 */
package com.calvotor.mobile.framework.a;

import android.graphics.Paint;

public final class Font {
	private int size;
	private Paint paint;

	private Font(int size) {
		paint = new Paint();
		this.size = size;
		paint.setTextSize(size);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
	}

	public static Font create(int fontStyle) {
		int size;
		// Style 0 gives size 26, style 16 gives 30 and any other value gives 24; for example,
		// Painter's Font.create(8) gets 24.
		switch (fontStyle) {
		case 0:
			size = 26;
			break;
		case 16:
			size = 30;
			break;

		default:
			size = 24;
			break;
		}
		Font font = new Font(size);
		return font;
	}

	public static Font createSized(int size) {
		Font font = new Font(size);
		return font;
	}

	public final int getSize() {
		return size;
	}

	public final int measureWidth(String item) {
		return (int) paint.measureText(item);
	}

	/**
	 * Android reports ascent as a negative offset above the baseline, so callers subtract it to
	 * move text down.
	 */
	public final int getAscent() {
		return paint.getFontMetricsInt().ascent;
	}

}
