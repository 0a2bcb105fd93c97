package com.calvotor.mobile.framework.core;

import com.calvotor.mobile.framework.c.Platform;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image the game draws through Graphics: a loaded asset over the bitmap wrapper a.Image.
 */
public final class Image {
	public com.calvotor.mobile.framework.a.Image nativeImage;

	private Image(com.calvotor.mobile.framework.a.Image nativeImage) {
		this.nativeImage = nativeImage;
	}

	/**
	 * Loads an asset such as "/standard/bg.png"; null when the asset is missing or not an image.
	 */
	public static Image load(String name) {
		InputStream input = Platform.getResourceAsStream(name);
		if (input == null) {
			return null;
		}
		try {
			com.calvotor.mobile.framework.a.Image image = com.calvotor.mobile.framework.a.Image.load(input);
			return image.getBitmap() == null ? null : new Image(image);
		} finally {
			try {
				input.close();
			} catch (IOException e) {
			}
		}
	}

	public int getWidth() {
		return nativeImage.getWidth();
	}

	public int getHeight() {
		return nativeImage.getHeight();
	}

	public void getRGB(int[] rgb, int scanlength, int x, int y, int width, int height) {
		nativeImage.getPixels(rgb, scanlength, x, y, width, height);
	}
}
