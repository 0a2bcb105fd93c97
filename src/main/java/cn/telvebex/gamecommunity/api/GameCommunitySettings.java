package cn.telvebex.gamecommunity.api;

import android.text.TextUtils;

/**
 * What the game tells the SDK about itself: the app key (sent in the register SMS), the secret,
 * the app id (used in every request path), the app name (shown on screens) and the package name.
 */
public class GameCommunitySettings {

    private final String mKey;
    private final String mSecret;
    private final String mId;
    private final String mName;
    private final String mPackageName;

    public GameCommunitySettings(String key, String secret, String appId, String appName, String pkgName) {
        mKey = key;
        mSecret = secret;
        mId = appId;
        mName = appName;
        mPackageName = pkgName;
    }

    /**
     * The app id and key are needed by every request; without them the SDK cannot start.
     */
    public void verify() {
        if (TextUtils.isEmpty(mId) || TextUtils.isEmpty(mKey)) {
            throw new IllegalArgumentException("GameCommunitySettings: app id and app key are required");
        }
    }

    public String getKey() {
        return mKey;
    }

    public String getSecret() {
        return mSecret;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getPackageName() {
        return mPackageName;
    }

}
