/*
 * Drawing wrapper over an Android Canvas with one shared Paint, providing rectangles, images,
 * transformed sub-regions, text and clipping. The canvas is set by GameSurface for each frame, or
 * bound to an Image's bitmap by fromBitmap. Several methods skip drawing when the canvas is null.
 * Colors are forced opaque, and an image's alpha overrides the paint alpha for that one draw only.
 */
package com.calvotor.mobile.framework.a;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;

public final class Painter {
	private Canvas canvas;
	private Paint paint;
	private Matrix matrix;
	private Path path = new Path();
	private Font font;

	public Painter() {
		paint = new Paint();
		// Style 8 falls to Font's default case, so text starts at size 24.
		font = Font.create(8);
		matrix = new Matrix();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setTextSize(font.getSize());
	}

	public static Painter fromBitmap(Bitmap bitmap) {
		Painter painter = new Painter();
		painter.canvas = new Canvas(bitmap);
		return painter;
	}

	public final Canvas getCanvas() {
		return canvas;
	}

	public final void setColor(int color) {
		// OR-ing in 0xff000000 forces full opacity; for example, 0x336699 becomes 0xff336699, and
		// any alpha in the argument is overwritten.
		paint.setColor(0xff000000 | color);
	}

	public final void fillRect(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.FILL);
		if (canvas != null) {
			canvas.drawRect(x, y, x + width, y + height, paint);
		}
	}

	public final void setCanvas(Canvas c) {
		canvas = c;
	}

	public final void drawImage(Image image, int x, int y) {
		if (canvas != null) {
			// The paint alpha is saved and restored so an image's alpha does not carry over to
			// later draws.
			int alpha = paint.getAlpha();
			if (image.getAlpha() != -1) {
				paint.setAlpha(image.getAlpha());
			}
			canvas.drawBitmap(image.getBitmap(), x, y, paint);
			paint.setAlpha(alpha);
		}
	}

	public final void drawRegion(Image image, int srcX, int srcY, int width,
			int height, int transform, int x, int y) {
		int translateX, translateY, clipWidth, clipHeight;

		// The matrix is reset so each call builds its transform from identity.
		matrix.reset();
		// transform selects the mirroring/rotation applied to the source region
		switch (transform) {
		case 0:
			clipHeight = height;
			clipWidth = width;
			translateX = -srcX;
			translateY = -srcY;
			break;
		// The mirror followed by a -180 rotation flips the image vertically. With translateY =
		// height + srcY, the source row srcY+height lands at y 0 and row srcY lands at y height.
		case 1:
			calcMirror();
			clipHeight = height;
			clipWidth = width;
			translateX = -srcX;
			translateY = height + srcY;
			break;
		case 2:
			// Horizontal flip: source column srcX+width maps to -srcX-width, which the translation
			// width+srcX brings to 0.
			matrix.preScale(-1, 1);
			clipHeight = height;
			clipWidth = width;
			translateX = width + srcX;
			translateY = -srcY;
			break;
		case 3:
			matrix.preRotate(180);
			clipHeight = height;
			clipWidth = width;
			translateX = width + srcX;
			translateY = height + srcY;
			break;
		case 4:
			calcMirror270();
			// Cases 4 to 7 turn the region a quarter turn, so the clip swaps width and height.
			clipHeight = width;
			clipWidth = height;
			translateX = -srcY;
			translateY = -srcX;
			break;
		case 5:
			calcRotate90();
			clipHeight = width;
			clipWidth = height;
			// For example, a 10×20 region at (5,0): rotating by 90 maps corner (5,0) to (0,5), and
			// translating by (20,-5) puts it at (20,0), inside the clip that is 20 wide and 10
			// high.
			translateX = height + srcY;
			translateY = -srcX;
			break;
		case 6:
			calcRotate270();
			clipHeight = width;
			clipWidth = height;
			translateX = -srcY;
			translateY = width + srcX;
			break;
		case 7:
			calcMirror90();
			clipHeight = width;
			clipWidth = height;
			translateX = height + srcY;
			translateY = width + srcX;
			break;
		default:
			// Unknown transform values ignore srcX and srcY: the bitmap's origin lands at (x, y),
			// clipped to width by height.
			translateY = 0;
			translateX = 0;
			clipHeight = height;
			clipWidth = width;
			break;
		}

		// save and restore keep the clip and translation inside this call. The clip uses
		// destination coordinates because it is set before the translation.
		canvas.save();
		canvas.clipRect(x, y, clipWidth + x, clipHeight + y);
		canvas.translate(translateX + x, translateY + y);
		int alpha = paint.getAlpha();
		if (image.getAlpha() != -1) {
			paint.setAlpha(image.getAlpha());
		}
		canvas.drawBitmap(image.getBitmap(), matrix, paint);
		paint.setAlpha(alpha);
		canvas.restore();
	}

	private void calcMirror270() {
		matrix.preScale(-1, 1);
		matrix.preRotate(-270);
	}

	private void calcMirror90() {
		matrix.preScale(-1, 1);
		matrix.preRotate(-90);
	}

	private void calcMirror() {
		matrix.preScale(-1, 1);
		matrix.preRotate(-180);
	}

	private void calcRotate270() {
		matrix.preRotate(270);
	}

	private void calcRotate90() {
		matrix.preRotate(90);
	}

	public final void drawImageRect(Image image, Rect rect) {
		// The null source rect scales the whole bitmap to fill rect.
		canvas.drawBitmap(image.getBitmap(), null, rect, paint);
	}

	public final void setFont(Font newFont) {
		font = newFont;
		paint.setTextSize(newFont.getSize());
	}

	public final void drawString(String str, int x, int y) {
		if (canvas != null) {
			// y is treated as the top of the text, and subtracting the negative ascent moves the
			// baseline down; for example, y=10 with ascent -22 draws at baseline 32.
			canvas.drawText(str, x, y - font.getAscent(), paint);
		}
	}

	public final void drawRGB(int[] rgbData, int scanlength, int x,
			int y, int width, int height) {
		// The int[] overload reads from offset 0 with scanlength as the row stride, and true keeps
		// each pixel's alpha.
		canvas.drawBitmap(rgbData, 0, scanlength, x, y, width, height,
				true, paint);
	}

	public final int getColor() {
		return paint.getColor();
	}

	public final void setClip(int x, int y, int width, int height) {
		if (canvas != null) {
			// REPLACE discards the current clip instead of intersecting with it.
			canvas.clipRect(x, y, x + width, y + height, Region.Op.REPLACE);
		}
	}

	public final void drawRect(int x, int y, int width, int height) {
		// The style is set on every call because the Paint is shared and fillRect switches it to
		// FILL.
		paint.setStyle(Paint.Style.STROKE);
		if (canvas != null) {
			canvas.drawRect(x, y, x + width, y + height, paint);
		}
	}
}
