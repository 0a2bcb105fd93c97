/*
 * Decodes downloaded bytes into a Bitmap for the onSuccess(Bitmap) hook that subclasses override.
 */
package cn.telvebex.gamebilling.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.telvebex.sdk.common.ResourceHelper;

public abstract class BitmapRequest extends DownloadRequest {
	
	public BitmapRequest() {
		super();
	}
	
	public void onSuccess(Bitmap bitmap) {}
	
	@Override
	protected void onSuccess(byte[] bt) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(bt, 0, bt.length);
		// When decodeByteArray returns null, the bytes are not an image it can read, so onFailure
		// gets a localized message instead.
		if(bitmap!=null) {
			onSuccess(bitmap);
		}else {
			onFailure(ResourceHelper.getString("gc_bitmap_decode_error"));
		}
	}

}
