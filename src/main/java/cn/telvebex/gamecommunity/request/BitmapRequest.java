/*
 * Both onSuccess and onFailure do nothing by default, so a subclass sees only the outcomes it
 * overrides; failures are otherwise silent.
 */
package cn.telvebex.gamecommunity.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

/**
 * Downloads an image (GET url()) and decodes it.
 */
public abstract class BitmapRequest extends BaseRequest {

    public BitmapRequest() {
        super();
    }

    public void onSuccess(Bitmap bitmap) {
    }

    public void onFailure(String message) {
    }

    @Override
    public void onResponse(int responseCode, byte[] responseBody) {
        // Only a 2xx answer with a body is decoded; a 404 carrying an error page is reported as a
        // network error.
        if (200 <= responseCode && responseCode < 300 && responseBody != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
            if (bitmap != null) {
                onSuccess(bitmap);
                return;
            }
            // A body that BitmapFactory cannot decode gives null, which is reported as an
            // unexpected format rather than a network error.
            onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
        } else {
            onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_error_network")));
        }
    }

    @Override
    public void onResponseError(String message) {
        // A transport failure arrives here with its message already localized and is passed on
        // unchanged.
        onFailure(message);
    }

}
