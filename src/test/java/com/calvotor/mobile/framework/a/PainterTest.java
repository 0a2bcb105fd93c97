/*
 * Draws into Images through their Painter with Robolectric's native graphics, then reads pixels
 * back from the bitmap. The tests check region drawing with transforms, clipping, and raw RGB
 * data, and a last test checks the MathUtils helpers. Colours are set as RGB without alpha but
 * read back as opaque ARGB, and pixels never drawn are expected to read 0.
 */
package com.calvotor.mobile.framework.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvotor.mobile.framework.b.MathUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PainterTest {
	/**
	 * These are the opaque ARGB values expected on read-back; the setColor calls pass the same
	 * colours without the alpha byte.
	 */
	private static final int RED = 0xffff0000, BLUE = 0xff0000ff, GREEN = 0xff00ff00;

	/** A 8x4 source: left half red, right half blue. */
	private static Image strip() {
		Image src = Image.create(8, 4);
		Painter p = src.getPainter();
		p.setColor(0xff0000);
		p.fillRect(0, 0, 4, 4);
		p.setColor(0x0000ff);
		p.fillRect(4, 0, 4, 4);
		return src;
	}

	private static int at(Image image, int x, int y) {
		return image.getBitmap().getPixel(x, y);
	}

	@Test
	public void drawRegionMirrorsAndRotatesTheSourceRegion() {
		Image src = strip();
		Image dst = Image.create(20, 20);
		Painter g = dst.getPainter();
		// The argument after the source rectangle picks the transform: 0 draws the region
		// unchanged, 2 mirrors it left to right, and 5 turns it a quarter turn clockwise. The last
		// two arguments are the target x and y.
		g.drawRegion(src, 0, 0, 8, 4, 0, 0, 0); // as is
		assertEquals(RED, at(dst, 1, 1));
		assertEquals(BLUE, at(dst, 6, 1));
		g.drawRegion(src, 0, 0, 8, 4, 2, 0, 10); // mirrored: blue left
		assertEquals(BLUE, at(dst, 1, 11));
		assertEquals(RED, at(dst, 6, 11));
		// After the turn, the 8x4 region covers x 12 to 15 and y 0 to 7. So x 13 is inside it, and
		// x 17 lies past its right edge and stays 0.
		g.drawRegion(src, 0, 0, 8, 4, 5, 12, 0); // quarter turn clockwise: 4 wide, 8 high, red on top
		assertEquals(RED, at(dst, 13, 1));
		assertEquals(BLUE, at(dst, 13, 6));
		assertEquals(0, at(dst, 17, 1));
		// Only the blue right half, x 4 to 7, is copied, to a 4x4 square at (10,10); x 15 lies
		// outside that square.
		g.drawRegion(src, 4, 0, 4, 4, 0, 10, 10); // a sub-region lands at the target only
		assertEquals(BLUE, at(dst, 11, 11));
		assertEquals(0, at(dst, 15, 11));
	}

	@Test
	public void clipKeepsDrawingInsideAndRgbDataIsDrawn() {
		Image dst = Image.create(10, 10);
		Painter g = dst.getPainter();
		// Only the top-left 5x5 square can be drawn to until the clip is widened again. Without
		// the wider clip, the drawRGB block at (6,6) would be cut away.
		g.setClip(0, 0, 5, 5);
		g.setColor(0x00ff00);
		g.fillRect(0, 0, 10, 10);
		assertEquals(GREEN, at(dst, 2, 2));
		assertEquals(0, at(dst, 7, 7));
		g.setClip(0, 0, 10, 10);
		// The same arguments go to drawRGB and getPixels, so the 2x2 block at (6,6) must read back
		// with its values in the same order.
		g.drawRGB(new int[] {RED, BLUE, BLUE, RED}, 2, 6, 6, 2, 2);
		int[] out = new int[4];
		dst.getPixels(out, 2, 6, 6, 2, 2);
		assertArrayEquals(new int[] {RED, BLUE, BLUE, RED}, out);
	}

	@Test
	public void mathUtilsRules() {
		assertTrue(MathUtils.isInside(5, 5, 0, 0, 10, 10));
		assertFalse(MathUtils.isInside(0, 5, 0, 0, 10, 10)); // edges are outside
		assertFalse(MathUtils.isInside(10, 5, 0, 0, 10, 10));
		assertEquals(0, MathUtils.clampPercent(-5));
		assertEquals(100, MathUtils.clampPercent(130));
		assertEquals(42, MathUtils.clampPercent(42));
		int[] a = {1, 2, 3, 4, 5};
		MathUtils.reverse(a);
		assertArrayEquals(new int[] {5, 4, 3, 2, 1}, a);
		for (int i = 0; i < 200; i++) {
			// A negative bound is expected to give values 0 to 2, as a bound of 3 would.
			int r = MathUtils.randomInt(-3);
			assertTrue(r >= 0 && r < 3);
		}
	}
}
