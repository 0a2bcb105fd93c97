/*
 * Wraps an Android Bitmap decoded from an app asset or an input stream, scaled once at
 * construction by OpeningAnimation.sRatio, together with an x/y position that callers set and
 * read. The asset-based factories strip one leading "/", open the asset, hand the stream to
 * createImage(InputStream) and close it in a finally block. The path-only factory reads assets
 * through the static context field, so that field must be assigned first. After recycle the width
 * and height getters must not be used, because the bitmap reference is cleared.
 */
package cn.telvebex.gamebilling.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class Image {
	private Bitmap mBitmap = null;
	private int mX;
	private int mY;
	public static Context context = null;

	protected Image(Bitmap bitmap) {
		create(bitmap);
	}

	/**
	 * Each dimension is multiplied by the ratio and truncated to int, e.g. 200x100 with ratio 1.5
	 * becomes 300x150; only the scaled copy is kept in mBitmap.
	 */
	private void create(Bitmap bitmap) {
		int oldWidth = bitmap.getWidth();
		int oldHeight = bitmap.getHeight();

		mBitmap = Bitmap.createScaledBitmap(bitmap, (int) (oldWidth * OpeningAnimation.sRatio), (int) (oldHeight * OpeningAnimation.sRatio), true);
	}

	/**
	 * 从包内打开图片
	 * 
	 * @param context
	 * @param name
	 *            assets 中的文件名，开头的"/"会被去掉
	 * @return 返回<code>Image</code>对象
	 * @throws IOException
	 *             如果抛出此异常，表示打开文件错误
	 */
	public static Image createImage(Context context, String name) throws IOException {
		InputStream is;

		if (name.startsWith("/")) {
			name = name.substring(1, name.length());
		}

		is = context.getAssets().open(name);
		try {
			return createImage(is);
		} finally {
			is.close();
		}
	}

	public static Image createImage(Context context, String name, float scaleRatio) throws IOException {
		InputStream is;

		if (name.startsWith("/")) {
			name = name.substring(1, name.length());
		}

		is = context.getAssets().open(name);
		try {
			return createImage(is);
		} finally {
			is.close();
		}
	}

	/**
	 * 从输入流读取图片数据创建一个图片
	 * 
	 * @param is
	 *            输入流已经open
	 */
	public static Image createImage(InputStream is) {
		// decodeStream yields null for data it cannot decode, and then this returns null instead
		// of throwing, so every createImage caller must check for null.
		Bitmap bitmap = BitmapFactory.decodeStream(is);

		return bitmap != null ? new Image(bitmap) : null;
	}

	public static Image createImage(String path) throws IOException {
		if (path.startsWith("/")) {
			path = path.substring(1, path.length());
		}

		// Relies on the static context; it is null until some caller assigns it.
		InputStream is = context.getAssets().open(path);
		try {
			return createImage(is);
		} finally {
			is.close();
		}
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public int getHeight() {
		return mBitmap.getHeight();
	}

	public Bitmap getScaledBitmap() {
		int oldWidth = this.getWidth();
		int oldHeight = this.getHeight();
		int newWidth = oldWidth * 1;
		int newHeight = oldHeight * 1;
		return Bitmap.createScaledBitmap(mBitmap, newWidth, newHeight, true);
	}

	public int getWidth() {
		return mBitmap.getWidth();
	}

	public int getX() {
		return mX;
	}

	public int getY() {
		return mY;
	}

	/**
	 * Pixel memory is freed only if not already recycled, and the reference is cleared either way,
	 * so calling this twice is harmless.
	 */
	public void recycle() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}

		mBitmap = null;
	}

	public void setX(int x) {
		mX = x;
	}

	public void setY(int y) {
		mY = y;
	}
}
