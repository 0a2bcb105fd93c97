/*
 * Holds a Bitmap that is either created blank in ARGB_8888 or decoded from a stream. It exposes
 * the size, pixel reads, and a Painter that draws onto the bitmap.
 */
package com.calvotor.mobile.framework.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public final class Image {
	/**
	 * -1 means no alpha override, so Painter keeps its own paint alpha; nothing here changes this
	 * value.
	 */
	private int alpha = -1;
	private Bitmap bitmap;

	public static Image create(int width, int height) {
		Image image = new Image();
		image.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		return image;
	}

	public static Image load(InputStream input) {
		Image image = new Image();
		image.bitmap = BitmapFactory.decodeStream(input);
		return image;
	}

	public final Bitmap getBitmap() {
		return bitmap;
	}

	public final void getPixels(int[] rgb, int scanlength, int x,
			int y, int width, int height) {
		// Pixels are written starting at offset 0 of rgb, with scanlength as the row stride.
		bitmap.getPixels(rgb, 0, scanlength, x, y, width, height);
	}

	public final Painter getPainter() {
		return Painter.fromBitmap(bitmap);
	}

	public final int getHeight() {
		return bitmap.getHeight();
	}

	public final int getWidth() {
		return bitmap.getWidth();
	}

	public final int getAlpha() {
		return alpha;
	}
}
