/*
 * Draws images, image regions, raw ARGB buffers, rectangles and text through a Painter. Each
 * position is shifted by the translate offset and by an anchor offset that applyAnchor derives
 * from width, height and anchor bits. In software mode, pixels are copied into int arrays and
 * passed through tint, greyscale brightness and alpha in that order. They are then pushed row by
 * row through drawTransformed, which also applies flip and rotation codes. Fonts, the current font
 * id and the anchor offsets are static and shared by every instance.
 */
package com.calvotor.mobile.framework.c;

import com.calvotor.mobile.framework.a.Font;
import com.calvotor.mobile.framework.a.Painter;
import com.calvotor.mobile.framework.b.MathUtils;
import com.calvotor.mobile.framework.core.Image;

public final class Graphics
{
	/**
	 * Written by applyAnchor and read straight after by the draw call that set them; being static,
	 * they hold meaning only between those two steps.
	 */
	private static int anchorX = 0;
	private static int anchorY = 0;
	private static Font fontSmall;
	private static Font fontMedium;
	private static Font fontLarge;
	/**
	 * Id of the selected font: -1, -2 and -3 name the cached fonts, other ids go to
	 * Font.createSized, and drawString uses non-cached ids as the text height.
	 */
	private static int fontSize;
	private static Font currentFont;

	protected Painter renderer;

	/**
	 * Clip rectangle as last requested through setClip, translated but not clamped; software
	 * fillRect restores the renderer clip to it after narrowing it.
	 */
	private int originX;
	private int originY;
	private int clipWidth;
	private int clipHeight;
	private int translateX;
	private int translateY;
	/**
	 * When true, drawing goes through the int-array effect path; create sets it false, so the
	 * renderer is called directly.
	 */
	private boolean softwareMode;
	private int[] pixelBuffer;
	/**
	 * Software-mode effects: brightness scales the grey value by brightness/256, each shift moves
	 * one channel by about shift/256 of itself, and alpha scales source alpha by alpha/256; alpha
	 * 0 draws nothing.
	 */
	private int brightness;
	private int redShift;
	private int greenShift;
	private int blueShift;
	private int alpha;

	private boolean clipDisabled = false;
	/**
	 * Ten by ten tile of one colour that software fillRect stamps repeatedly.
	 */
	private int[] pixelRow = new int[100];

	// -----------------------------------------------------------------------
	// Private constructor - use create() factory method
	// -----------------------------------------------------------------------
	private Graphics()
	{
	}

	// -----------------------------------------------------------------------
	// Color channel adjustment helper
	// -----------------------------------------------------------------------
	private static int adjustChannel(int value, final int shift)
	{
		// A shift of 0 leaves the channel alone. Otherwise the channel grows by
		// (value+1)*shift/256, floored, and is then clamped to 0..255. For value 100, shift 128
		// gives 150, shift -128 gives 49, and shift -256 ends at 0.
		if (shift != 0)
		{
			value = ((value + 1) * shift >> 8) + value;

			if (value > 255)
				value = 255;
			else if (value < 0)
				value = 0;
		}
		return value;
	}

	// -----------------------------------------------------------------------
	// String measurement
	// -----------------------------------------------------------------------
	public static final int stringWidth(final int fontId, final String s) {
	        // When the id is the current font, the cached currentFont is measured. Any other id is
	        // resolved through getFont, which builds a new Font for ids outside -1..-3.
	        return (fontSize == fontId) ? currentFont.measureWidth(s) : getFont(fontId).measureWidth(s);
	    }
	// -----------------------------------------------------------------------
	// Factory
	// -----------------------------------------------------------------------
	public static final Graphics create(final Object renderer)
	{
		final Graphics g = new Graphics();
		// reset runs before the renderer is assigned, so it only sets the offsets and clip size
		// and skips the black fill.
		g.reset();
		g.renderer = (Painter) renderer;
		// Until initFonts has run there is no currentFont, so a fresh size-8 font is used.
		g.renderer.setFont((currentFont != null) ? currentFont : Font.create(8));
		g.softwareMode = false;
		return g;
	}

	/**
	 * Initializes the cached font instances.
	 */
	protected static final void initFonts()
	{
		if (fontSmall == null)
		{
			fontSmall = Font.create(8);
			fontMedium = Font.create(0);
			fontLarge = Font.create(16);
			fontSize = 8;
			currentFont = fontSmall;
		}
	}

	/**
	 * Bit 1 centres horizontally and bit 8 aligns the right edge; bit 2 centres vertically and bit
	 * 32 aligns the bottom. The centre bits win when both are set. Example: width 40, height 20
	 * and anchor 1|32 give anchorX -20 and anchorY -20.
	 */
	private static void applyAnchor(int width, int height, int anchor) {
        anchorX = 0;
        anchorY = 0;
        if ((anchor & 1) != 0) {
            anchorX -= width >> 1;
        } else if ((anchor & 8) != 0) {
            anchorX -= width;
        }
        if ((anchor & 2) != 0) {
            anchorY -= height >> 1;
        } else if ((anchor & 32) != 0) {
            anchorY -= height;
        }
    }

	// -----------------------------------------------------------------------
	// drawTransformed - apply transform then push pixels to renderer
	// -----------------------------------------------------------------------
	private final void drawTransformed(final int[] array, final int x, final int y, final int width, final int height, final int transform) {
	        // Draws one source row per renderer call, and the array must hold width*height values.
	        // Codes 1 to 3 keep rows horizontal: 1 stacks them bottom-up, 2 reverses each row, and
	        // 3 does both. Codes 4 to 7 draw each row as a one-pixel column, giving a result
	        // height wide and width tall. Code 4 puts row i at x+i, 5 fills from the right, 6
	        // reverses each column, and 7 does both. Other codes draw nothing.
	        int i = 0;
	        final int[] row = new int[width];
	        switch (transform) {
	            case 0: {
	                while (i < height) {
	                    System.arraycopy(array, i * width, row, 0, width);
	                    this.renderer.drawRGB(row, width, x, y + i, width, 1);
	                    ++i;
	                }
	                break;
	            }
	            case 1: {
	                while (i < height) {
	                    System.arraycopy(array, i * width, row, 0, width);
	                    this.renderer.drawRGB(row, width, x, y + height - 1 - i, width, 1);
	                    ++i;
	                }
	                break;
	            }
	            case 3: {
	                while (i < height) {
	                    System.arraycopy(array, i * width, row, 0, width);
	                    MathUtils.reverse(row);
	                    this.renderer.drawRGB(row, width, x, y + height - 1 - i, width, 1);
	                    ++i;
	                }
	                break;
	            }
	            case 2: {
	                while (i < height) {
	                    System.arraycopy(array, i * width, row, 0, width);
	                    MathUtils.reverse(row);
	                    this.renderer.drawRGB(row, width, x, y + i, width, 1);
	                    ++i;
	                }
	                break;
	            }
	            case 4: {
	                while (i < height) {
	                    System.arraycopy(array, i * width, row, 0, width);
	                    this.renderer.drawRGB(row, 1, x + i, y, 1, width);
	                    ++i;
	                }
	                break;
	            }
	            case 5: {
	                while (i < height) {
	                    System.arraycopy(array, i * width, row, 0, width);
	                    this.renderer.drawRGB(row, 1, x + height - 1 - i, y, 1, width);
	                    ++i;
	                }
	                break;
	            }
	            case 7: {
	                while (i < height) {
	                    System.arraycopy(array, i * width, row, 0, width);
	                    MathUtils.reverse(row);
	                    this.renderer.drawRGB(row, 1, x + height - 1 - i, y, 1, width);
	                    ++i;
	                }
	                break;
	            }
	            case 6: {
	                while (i < height) {
	                    System.arraycopy(array, i * width, row, 0, width);
	                    MathUtils.reverse(row);
	                    this.renderer.drawRGB(row, 1, x + i, y, 1, width);
	                    ++i;
	                }
	                break;
	            }
	        }
	    }

	// -----------------------------------------------------------------------
	// Font switching
	// -----------------------------------------------------------------------
	private static final Font getFont(final int fontId) {
		// Codes -1, -2 and -3 return the cached fonts, which are null until initFonts has run; any
		// other id builds a new Font on each call.
		switch (fontId) {
		case -1: {
			return fontSmall;
		}
		case -2: {
			return fontMedium;
		}
		case -3: {
			return fontLarge;
		}
		default: {
			return Font.createSized(fontId);
		}
		}
	}

	public static int getFontSize() {
		return fontSize;
	}

	// -----------------------------------------------------------------------
	// Software pixel effects
	// -----------------------------------------------------------------------
	private final int applyTint(final int color) {
		return (color & 0xFF000000) | (adjustChannel((color & 0xFF0000) >>> 16, this.redShift) << 16)
				| (adjustChannel((color & 0xFF00) >>> 8, this.greenShift) << 8)
				| adjustChannel(color & 0xFF, this.blueShift);
	}

	/**
	 * Takes the grey level from the largest channel, not an average. For 0xFF3080C0 the maximum is
	 * 192, brightness 128 gives 96, and the result is 0xFF606060. Values above 255 are capped.
	 */
	private final int applyBrightness(final int color) {
		int red = (color & 0xFF0000) >>> 16;
		final int green = (color & 0xFF00) >>> 8;
		final int blue = color & 0xFF;
		if (red <= green) {
			red = green;
		}
		int gray = ((red <= blue) ? blue : red) * this.brightness >> 8;
		if (gray > 255) {
			gray = 255;
		} else if (gray < 0) {
			gray = 0;
		}
		return gray | (color & 0xFF000000 | (gray << 16) | (gray << 8));
	}

	private final int applyAlpha(final int color) {
		// Only the alpha byte changes: source alpha 255 with alpha 128 becomes 127 (0x7F).
		return (color & 0xFFFFFF) | (((color & 0xFF000000) >>> 24) * this.alpha >> 8 << 24);
	}

	// -----------------------------------------------------------------------
	// Basic setters / state management
	// -----------------------------------------------------------------------
	public final void setColor(final int color)
	{
		renderer.setColor(color);
	}

	public final void setRgb(final int red, final int green, final int blue)
	{
		// Packs the components as 0xRRGGBB with a zero top byte, so (255, 128, 0) gives 0xFF8000.
		final int color = (red << 16) | (green << 8) | blue;
		renderer.setColor(color);
	}

	public final void setClip(final int x, final int y, final int width, final int height)
	{
		// The unclamped rectangle is stored in translated coordinates. With the clip enabled, the
		// renderer gets it cut to the screen: originX -10 and width 50 on a 240-wide screen become
		// x 0, width 40.
		originX = translateX + x;
		originY = translateY + y;
		clipWidth = width;
		clipHeight = height;

		if (!clipDisabled)
		{
			final int clampedX = (originX < 0) ? 0 : originX;
			final int clampedY = (originY < 0) ? 0 : originY;
			final int clampedR = (originX + width > Platform.getScreenWidth()) ? Platform.getScreenWidth()
					: (originX + width);
			final int clampedB = (originY + height > Platform.getScreenHeight()) ? Platform.getScreenHeight()
					: (originY + height);

			final int clipW = clampedR - clampedX;
			final int clipH = clampedB - clampedY;

			renderer.setClip(clampedX, clampedY, clipW, clipH);
		}
		else
		{
			renderer.setClip(originX, originY, clipWidth, clipHeight);
		}
	}

	// -----------------------------------------------------------------------
	// drawImage - draw full image
	// -----------------------------------------------------------------------
	public final void drawImage(final Image image, final int x, final int y, final int n_anchor) {
		applyAnchor(image.getWidth(), image.getHeight(), n_anchor);
		final int screenX = x + Graphics.anchorX;
		final int screenY = y + Graphics.anchorY;

			if (this.softwareMode) {
				this.pixelBuffer = null;
				this.pixelBuffer = new int[image.getWidth() * image.getHeight()];
				image.getRGB(this.pixelBuffer, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
				// Tint and brightness are skipped when alpha is 0 because nothing will be drawn,
				// and the alpha pass runs only for alpha 1..254.
				if ((this.alpha != 0) && ((this.redShift != 0) || (this.greenShift != 0) || (this.blueShift != 0))) {
					int i = 0;
					while (i < this.pixelBuffer.length) {
						this.pixelBuffer[i] = this.applyTint(this.pixelBuffer[i]);
						++i;
					}
				}
				if ((this.alpha != 0) && (this.brightness != 0)) {
					int j = 0;
					while (j < this.pixelBuffer.length) {
						this.pixelBuffer[j] = this.applyBrightness(this.pixelBuffer[j]);
						++j;
					}
				}
				if ((this.alpha != 255) && (this.alpha != 0)) {
					int k = 0;
					while (k < this.pixelBuffer.length) {
						this.pixelBuffer[k] = this.applyAlpha(this.pixelBuffer[k]);
						++k;
					}
				}
				if (this.alpha != 0) {
					this.drawTransformed(this.pixelBuffer, screenX + this.translateX, screenY + this.translateY, image.getWidth(), image.getHeight(), 0);
				}
			} else {
				this.renderer.drawImage(image.nativeImage, screenX + this.translateX, screenY
						+ this.translateY);
		}
	}

	// -----------------------------------------------------------------------
	// drawImageRegion - draw a sub-rectangle with a transform
	// -----------------------------------------------------------------------
	public final void drawImageRegion(final Image image, final int i_start, final int src_idx, final int dst_idx, final int n_dx, final int n_dy, final int x, final int y) {
		// Uses i_start and src_idx as the source corner, dst_idx by n_dx as the region size and
		// n_dy as the transform code; width and height swap for codes above 3. Anchor 0 keeps both
		// offsets at 0, so the region lands at x, y plus the translate offset.
		if(n_dy>3)
        	applyAnchor(n_dx, dst_idx, 0);
		else
			applyAnchor(dst_idx, n_dx, 0);
		final int screenX = x + Graphics.anchorX;
		final int screenY = y + Graphics.anchorY;

			if (this.softwareMode) {
			if (this.alpha != 0) {
				this.pixelBuffer = new int[dst_idx * n_dx];
				// The region is copied with scan length dst_idx, so the buffer is densely packed
				// at the region width.
				image.getRGB(this.pixelBuffer, dst_idx, i_start, src_idx, dst_idx, n_dx);
				if ((this.redShift != 0) || (this.greenShift != 0) || (this.blueShift != 0)) {
					int i = 0;
					while (i < this.pixelBuffer.length) {
						this.pixelBuffer[i] = this.applyTint(this.pixelBuffer[i]);
						++i;
					}
				}
				if (this.brightness != 0) {
					int j = 0;
					while (j < this.pixelBuffer.length) {
						this.pixelBuffer[j] = this.applyBrightness(this.pixelBuffer[j]);
						++j;
					}
				}
				if (this.alpha != 255 ) {
					int k = 0;
					while (k < this.pixelBuffer.length) {
						this.pixelBuffer[k] = this.applyAlpha(this.pixelBuffer[k]);
						++k;
					}
				}
				this.drawTransformed(this.pixelBuffer, screenX + this.translateX, screenY + this.translateY, dst_idx, n_dx, n_dy);
				this.pixelBuffer = null;
			}
		}
		else {
			this.renderer.drawRegion(image.nativeImage, i_start, src_idx, dst_idx, n_dx,
					n_dy, screenX + this.translateX, screenY + this.translateY);
		}
	}

	// -----------------------------------------------------------------------
	// String drawing
	// -----------------------------------------------------------------------
	public final void drawString(final String s, final int x, final int y, final int n_anchor) {
		// The three cached fonts use fixed heights of 24, 26 and 30 for anchoring, and other ids
		// use their own value; font -2 with anchor 2 moves text up 13 pixels.
		final int width = stringWidth(fontSize, s);
		int height;
		switch (fontSize) {
		case -1: {
			height = 24;
			break;
		}
		case -2: {
			height = 26;
			break;
		}
		case -3: {
			height = 30;
			break;
		}
		default: {
			height = fontSize;
			break;
		}
		}
		applyAnchor(width, height, n_anchor);
		final int screenX = x + Graphics.anchorX + 0;
		final int screenY = y + Graphics.anchorY + 0;

		renderer.drawString(s, screenX + this.translateX, screenY + this.translateY);
	}

	// -----------------------------------------------------------------------
	// drawRGB - draw raw pixel buffer
	// -----------------------------------------------------------------------
	public final void drawRgb(final int[] rgbData, final int offset, final int i_start, final int i_end, final int n_dx, final int n_dy) {
		// The software path recolours every element of the caller's array in place, so the
		// caller's data changes, and draws it from index 0 with n_dx as the row length.
		if (this.softwareMode) {
			if (this.alpha != 0) {
				if ((this.redShift != 0) || (this.greenShift != 0) || (this.blueShift != 0)) {
					int i = 0;
					while (i < rgbData.length) {
						rgbData[i] = this.applyTint(rgbData[i]);
						++i;
					}
				}
				if (this.brightness != 0) {
					int j = 0;
					while (j < rgbData.length) {
						rgbData[j] = this.applyBrightness(rgbData[j]);
						++j;
					}
				}
				if (this.alpha != 255) {
					int k = 0;
					while (k < rgbData.length) {
						rgbData[k] = this.applyAlpha(rgbData[k]);
						++k;
					}
				}
				this.drawTransformed(rgbData, i_start + this.translateX, i_end + this.translateY, n_dx, n_dy, 0);
			}
		} else {
			final int screenX = i_start + this.translateX;
			final int screenY = i_end + this.translateY;
			this.renderer.drawRGB(rgbData, offset, screenX, screenY, n_dx, n_dy);
		}
	}

	// -----------------------------------------------------------------------
	// Reset / clear
	// -----------------------------------------------------------------------
	public final void reset() {
		// The whole canvas, margins included, is filled black with the clip disabled, then the
		// clip returns to the inner area; the current colour is left at 0.
		this.translateX = 0;
		this.translateY = 0;
		this.originX = 0;
		this.originY = 0;
		this.clipWidth = Platform.getScreenWidth();
		this.clipHeight = Platform.getScreenHeight();
		if (this.renderer != null) {
			this.renderer.setColor(0);
			this.disableClip();
			this.renderer
					.fillRect(-Platform.offsetX, -Platform.offsetY, Platform.canvasWidth, Platform.canvasHeight);
			this.enableClip();
		}
	}

	// -----------------------------------------------------------------------
	// Font setter
	// -----------------------------------------------------------------------
	public final void setFont(final int size) {
		if (fontSize != size && (currentFont = getFont(size)) != null) {
			fontSize = size;
			this.renderer.setFont(currentFont);
		}
	}

	// -----------------------------------------------------------------------
	// Primitive draw operations
	// -----------------------------------------------------------------------
	public final void drawRect(final int x, final int y, final int width, final int height)
	{
		// Negative sizes draw nothing. The software outline puts the right and bottom edges at
		// x+width and y+height, so width 10 covers 11 columns.
		if (width < 0 || height < 0)
		{
			return;
		}

		if (softwareMode)
		{
			fillRect(x, y, width, 1);           // Top edge
			fillRect(x, y, 1, height);          // Left edge
			fillRect(x + width, y, 1, height);  // Right edge
			fillRect(x, y + height, width, 1);  // Bottom edge
		}
		else
		{
			final int screenX = x + translateX;
			final int screenY = y + translateY;
			renderer.drawRect(screenX, screenY, width, height);
		}
	}

	public final int getColor() {
		return this.renderer.getColor();
	}

	public final void fillRect(final int screen_x, final int screen_y, final int width, final int height) {
		if (this.softwareMode) {
			// The colour is forced opaque before the effects run, so alpha comes only from the
			// alpha setting.
			this.pixelRow[0] = (this.renderer.getColor() | 0xFF000000);
			if ((this.alpha != 0) && ((this.redShift != 0) || (this.greenShift != 0) || (this.blueShift != 0))) {
				this.pixelRow[0] = this.applyTint(this.pixelRow[0]);
			}
			if ((this.alpha != 0) && (this.brightness != 0)) {
				this.pixelRow[0] = this.applyBrightness(this.pixelRow[0]);
			}
			if ((this.alpha != 255) && (this.alpha != 0)) {
				this.pixelRow[0] = this.applyAlpha(this.pixelRow[0]);
			}
			if (this.alpha != 0) {
				int i = 0;
				while (i < this.pixelRow.length) {
					this.pixelRow[i] = this.pixelRow[0];
					++i;
				}

				// The renderer clip is narrowed to the rectangle, with its top-left pushed no
				// further left or up than the stored clip origin.
				final int clipLeft = (this.translateX + screen_x >= this.originX) ? (this.translateX + screen_x)
						: this.originX;
				final int clipTop = (this.translateY + screen_y >= this.originY) ? (this.translateY + screen_y)
						: this.originY;
				final int clipRight = this.translateX + screen_x + width;
				final int clipBottom = this.translateY + screen_y + height;
				this.renderer.setClip(clipLeft, clipTop, clipRight - clipLeft, clipBottom - clipTop);
				int x = 0;
				// Tiles are stamped width/10+1 across and height/10+1 down, so width 25 gives 3
				// tiles covering 30 pixels and the clip trims the extra 5.
				while (x < width / 10 + 1) {
					int y = 0;
					while (y < height / 10 + 1) {
						this.renderer.drawRGB(this.pixelRow, 10, this.translateX + screen_x + x * 10, this.translateY + screen_y + y * 10,10, 10);
						++y;
					}
					++x;
				}
				this.renderer.setClip(this.originX, this.originY, this.clipWidth,this.clipHeight);
			}
		} else {
			final int screenX = screen_x + this.translateX;
			final int screenY = screen_y + this.translateY;
			this.renderer.fillRect(screenX, screenY, width, height);
		}
	}

	// -----------------------------------------------------------------------
	// Clip disable/re-enable
	// -----------------------------------------------------------------------
	public final void disableClip()
	{
		clipDisabled = true;
		// Covers the full canvas, starting offsetX and offsetY before 0 so the margins are
		// included.
		renderer.setClip(-Platform.offsetX, -Platform.offsetY, Platform.canvasWidth, Platform.canvasHeight);
	}


	 public final void enableClip() {
	        clipDisabled = false;
	        // Limits drawing to the canvas minus a margin on each side: canvas width 480 with
	        // offsetX 40 gives width 400 from 0.
	        renderer.setClip(0, 0, Platform.canvasWidth - (Platform.offsetX << 1), Platform.canvasHeight - (Platform.offsetY << 1));
	    }

}
