/*
 * Finds a usable network for the SDK and records the result in static flags (OMS platform, proxy,
 * WiFi, current network type) that any caller reads through static getters. The constructors only
 * test for OMS by probing two property files. initialize must run before any check, because both
 * check paths return false while mContext is null. checkNetwork chooses the OMS or the Android
 * path, and a successful check sets mHasCheckedNetwork, so later calls return true without probing
 * until initialize or setHasCheckedNetwork(false) clears it. The UI helpers post to the handler
 * passed to setMainThreadHandler, so that handler has to be set first.
 */
package cn.telvebex.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import cn.telvebex.sdk.network.NetworkConnector;
import cn.telvebex.sdk.network.WifiController;
import cn.telvebex.sdk.network.NetworkChangeReceiver;

import java.io.File;

public class NetworkManager {

	/**
	 * Static and shared by all instances; every constructor overwrites it from its own file probe.
	 */
	protected static boolean mIsOMS = false;

	protected static boolean mUseProxy = false;

	protected static boolean mUseWiFi = false;

	protected static NetworkType mCurrentNetwork;

	/**
	 * Public and set outside this class. checkNetworkForOMS reads sWlanManager only when it is
	 * non-null. It creates sConnectHelper lazily and shuts it down and clears it once WiFi is
	 * connected.
	 */
	public static WifiController sWlanManager;
	public static NetworkConnector sConnectHelper;

	protected Activity mActivity;

	protected Context mContext;

	/**
	 * Per instance, unlike the network flags above, so each manager has its own cached result.
	 */
	protected boolean mHasCheckedNetwork = false;

	protected Handler mMainThreadHandler;
	protected NetworkChangeReceiver mNetworkReceiver;

	/**
	 * Does not store the activity; initialize has to supply it.
	 */
	public NetworkManager(Activity context) {

		// OMS devices are recognised by their platform property files
		boolean isOMS = new File("/opl/etc/properties.xml").exists()
				|| new File("/opl/etc/product_properties.xml").exists();
		setIsOMS(isOMS);

	}

	public NetworkManager(Context context) {

		boolean isOMS = new File("/opl/etc/properties.xml").exists()
				|| new File("/opl/etc/product_properties.xml").exists();
		setIsOMS(isOMS);

	}

	public boolean checkNetwork() {
		return isOMS() ? checkNetworkForOMS() : checkNetworkForAndroid();
	}

	public synchronized boolean checkNetworkForAndroid() {
		if (mContext == null) {
			return false;
		}
		// A cached success skips probing and leaves the static flags as the last check set them.
		if (hasCheckedNetwork()) {
			return true;
		}

		// Reset first, so a failed check leaves NONE with proxy and WiFi off.
		mCurrentNetwork = NetworkType.NONE;
		mUseProxy = false;
		mUseWiFi = false;

		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// WiFi takes precedence: when it is connected or connecting, the mobile network is not
		// examined.
		if (SdkUtils.isConnectedOrConnecting(networkInfo.getState())) {

			mUseWiFi = true;
			mCurrentNetwork = NetworkType.WIFI;
			setHasCheckedNetwork(true);
			return true;
		}

		networkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (networkInfo == null) {
			setHasCheckedNetwork(false);
			return false;
		}
		NetworkInfo.State state = networkInfo.getState();
		String info = "Network.APType=" + networkInfo.getExtraInfo();

		if (SdkUtils.isConnectedOrConnecting(state)) {

			NetworkType net = null;
			// Only the extra info "cmwap" turns on the proxy; any other value, including null, is
			// treated as CMNET.
			if ("cmwap".equals(networkInfo.getExtraInfo())) {
				mUseProxy = true;
				net = NetworkType.CMWAP;
			} else {
				mUseProxy = false;
				net = NetworkType.CMNET;
			}
			setCurrentNetwork(net);

			setHasCheckedNetwork(true);
			return true;
		}

		setHasCheckedNetwork(false);
		return false;
	}

	public synchronized boolean checkNetworkForOMS() {

		if (mContext == null) {
			return false;
		}
		if (hasCheckedNetwork()) {
			return true;
		}

		mCurrentNetwork = NetworkType.NONE;
		boolean connect = false;
		// WiFi counts as connected only when it is enabled and reports a non-negative network id.
		if (sWlanManager != null && sWlanManager.isWifiEnabled()
				&& sWlanManager.getNetworkId() >= 0) {
			connect = true;
		}

		if (connect) {
			mUseWiFi = true;
			mUseProxy = false;
			setHasCheckedNetwork(true);
			mCurrentNetwork = NetworkType.WIFI;
			if (sConnectHelper != null) {
				sConnectHelper.shutdown();
				sConnectHelper = null;
			}
			connect = true;
		} else {
			if (sConnectHelper == null) {
				sConnectHelper = new NetworkConnector(mActivity);
			}
			// Wap is tried first with the proxy on. The checked flag is set before the request and
			// is cleared again only if both attempts fail.
			Constants.OMS_NETWORK = Constants.OMS_NETWORK_WAP;
			mUseProxy = true;
			setHasCheckedNetwork(true);
			mCurrentNetwork = NetworkType.CMWAP;
			connect = sConnectHelper
					.requestNetworkInterface(Constants.OMS_NETWORK);
			String log = "Try to connect network ["
					+ Constants.ANDROID_NETWORK_CMWAP + "] and result is <" + connect
					+ ">";
			// Falls back to the internet interface without a proxy.
			if (connect == false) {
				Constants.OMS_NETWORK = Constants.OMS_NETWORK_INTERNET;
				setUseProxy(false);
				setHasCheckedNetwork(true);
				setCurrentNetwork(NetworkType.CMNET);
				connect = sConnectHelper
						.requestNetworkInterface(Constants.OMS_NETWORK);
				log = "Try to connect network ["
						+ Constants.ANDROID_NETWORK_CMNET
						+ "] when wap connect failed, and result is <"
						+ connect + ">";
			}
			if (connect) {
				setUseWiFi(false);
				// Once a mobile interface is granted, WiFi is disconnected and disabled when a
				// WLAN controller is present.
				if (sWlanManager != null) {
					sWlanManager.disconnect();
					sWlanManager.disableWifi();
				}
			} else {
				// After a failure, the type stays CMNET and OMS_NETWORK stays internet, but the
				// next call probes again.
				setHasCheckedNetwork(false);
			}

		}
		return connect;
	}

	/**
	 * Shows the message through ShowMessageRunnable on the main-thread handler.
	 */
	public void displayErrorDialog(CharSequence message) {
		getMainThreadHandler().post(new ShowMessageRunnable(this, message));
	}

	public Activity getAppActivity() {
		return mActivity;
	}

	public Context getContext() {
		return mContext;
	}

	public static NetworkType getCurrentNetwork() {
		return mCurrentNetwork;
	}

	public Handler getMainThreadHandler() {
		return mMainThreadHandler;
	}

	public NetworkChangeReceiver getNetworkReceiver() {
		return mNetworkReceiver;
	}

	public boolean hasCheckedNetwork() {
		return mHasCheckedNetwork;
	}

	/**
	 * Uses the activity as both activity and context and clears the cached result, so the next
	 * check probes again.
	 */
	public void initialize(Activity context) {
		setAppActivity(context);
		setAppContext(context);
		setHasCheckedNetwork(false);
	}

	public static boolean isOMS() {
		return mIsOMS;
	}

	public static boolean isUseProxy() {
		return mUseProxy;
	}

	public static boolean isUseWiFi() {
		return mUseWiFi;
	}

	public final void runOnUiThread(Runnable runnable) {
		getMainThreadHandler().post(runnable);
	}

	public void setAppActivity(Activity activity) {
		mActivity = activity;
	}

	public void setAppContext(Context context) {
		mContext = context;
	}

	public static void setCurrentNetwork(NetworkType network) {
		mCurrentNetwork = network;
	}

	public void setHasCheckedNetwork(boolean has) {
		mHasCheckedNetwork = has;
	}

	public static void setIsOMS(boolean isOMS) {
		mIsOMS = isOMS;
	}

	public void setMainThreadHandler(Handler handler) {
		mMainThreadHandler = handler;
	}

	public void setNetworkReceiver(NetworkChangeReceiver receiver) {
		mNetworkReceiver = receiver;
	}

	public static void setUseProxy(boolean isProxy) {
		mUseProxy = isProxy;
	}

	/**
	 * The parameter has the same name as the static field, so the assignment names the class.
	 */
	public static void setUseWiFi(boolean mUseWiFi) {
		NetworkManager.mUseWiFi = mUseWiFi;
	}

}
