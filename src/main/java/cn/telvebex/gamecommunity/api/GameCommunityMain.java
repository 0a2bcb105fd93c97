/*
 * Holds one shared instance that connects a game to the community service. initializeSDK creates
 * it with settings, a login controller and a request Client, registers a connectivity receiver,
 * and probes the network on a background thread that reports to a main-thread Handler. Requests
 * pass through makeRequest and execRequest, which check connectivity and login before handing them
 * to the Client or queueing them behind a login. Score, challenge, achievement and SMS-score
 * submissions share a static map that drops a submission identical to the previous one of its
 * kind, and successful ones clear local records through DBHelper; exit undoes the registration,
 * the login and the access-point connections.
 */
package cn.telvebex.gamecommunity.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.telvebex.gamecommunity.activity.BaseActivity;
import cn.telvebex.gamecommunity.activity.CommunityActivity;
import cn.telvebex.gamecommunity.activity.GameNestingActivity;
import cn.telvebex.gamecommunity.callback.IChallenge;
import cn.telvebex.gamecommunity.callback.ILogin;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.exception.ServerException;
import cn.telvebex.gamecommunity.network.NetworkChangeReceiver;
import cn.telvebex.gamecommunity.oms.ConnectByAp;
import cn.telvebex.gamecommunity.request.BaseRequest;
import cn.telvebex.gamecommunity.request.Client;
import cn.telvebex.gamecommunity.resource.Achievement;
import cn.telvebex.gamecommunity.resource.Achievement.UnlockCallback;
import cn.telvebex.gamecommunity.resource.Challenge;
import cn.telvebex.gamecommunity.resource.Challenge.SubmitScoreChallengeCallback;
import cn.telvebex.gamecommunity.resource.Challenge.EndChallengeCallback;
import cn.telvebex.gamecommunity.resource.CurrentUser;
import cn.telvebex.gamecommunity.resource.Score;
import cn.telvebex.gamecommunity.resource.Score.SubmitToCallback;
import cn.telvebex.gamecommunity.resource.UserAchievement;
import cn.telvebex.gamecommunity.resource.ValueState;
import cn.telvebex.gamecommunity.sms.SmsSendCallback;
import cn.telvebex.gamecommunity.sms.SmsUtils;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.Const.Network;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;
import cn.telvebex.gamecommunity.view.ScoreRankView;
import cn.telvebex.sdk.network.WifiController;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameCommunityMain
{
	/**
	 * Message codes sent from the network-probe thread in initializeSDK to mMainThreadHandler; any
	 * value other than WHAT_NETWORK_ERROR is handled as success.
	 */
	public static final int WHAT_NETWORK_OK = 0;
	public static final int WHAT_NETWORK_ERROR = -1;

	/**
	 * Set only by the two network checks, or externally through setCurrentNetwork; it stays null
	 * until a probe finds an active connection.
	 */
	private static Network mCurrentNetwork;
	/**
	 * Assigned in the constructor and again in initializeSDK; every static entry point reads it
	 * through getInstance, and most of them treat null as "SDK not initialized".
	 */
	private static GameCommunityMain mInstance;

	/**
	 * Left null by the constructor and set afterwards by setAppActivity; registerReceiver,
	 * unRegisterReceiver and the achievement messages depend on it being set first.
	 */
	Activity mActivity;
	Context mContext;
	private Handler mMainThreadHandler;
	private GameCommunityLogin mLoginControllor;
	private GameCommunitySettings mSettings;
	private String mAppVersion;
	private Client mClient;
	private IChallenge mChallengeDelegate;
	/**
	 * The challenge that the next commitChallengeScore(context, value) call targets. It is set
	 * when the player accepts the confirm dialog after a submit and cleared after any successful
	 * challenge submit.
	 */
	private String mCurrentChallengeCrossId;
	private String mCurrentChallengeId;
	/**
	 * Caches the network probe: once true, checkNetworkForAndroid and checkNetworkForOMS return
	 * true without probing again until something resets it to false.
	 */
	private boolean mHasCheckedNetwork = false;
	private boolean mNeedSavePendingData = true;
	private NetworkChangeReceiver mNetworkReceiver;
	/**
	 * Written only by checkNetworkForOMS: true when Wi-Fi is used, false after an access-point
	 * connection succeeds.
	 */
	private boolean mUseWiFi = false;
	/**
	 * Created in initializeSDK only in OMS mode, or lazily by checkNetworkForOMS; exit disconnects
	 * it and sets it to null.
	 */
	public static ConnectByAp sConnectHelper;
	public static WifiController sWlanManager;
	
	private boolean mIsGetingModules = false;
	// 按接口类型保存最近一次提交的状态，用于屏蔽重复提交
	public static Map mValuesState = new HashMap(); 
	private static boolean mIsOMS = false;
	private static boolean mUseProxy = false;

	/**
	 * Both the Handler and the Client must exist before the object is used; the Handler is tied to
	 * the looper of the thread running this constructor, which is why probe results posted from
	 * other threads reach that thread.
	 */
	private GameCommunityMain(GameCommunitySettings settings, Context context)
	{
		mInstance = this; // mInstance must first be initialized
		mContext = context;
		mSettings = settings;
		// mLoginControllor must after mInstance
		setLoginControllor(new GameCommunityLogin(mContext));
		setMainThreadHandler(new Handler() {

			@Override
			public void handleMessage(Message msg)
			{
				// On error only a message is shown; the receiver is not set to listen, so
				// connectivity changes are not tracked after a failed first probe.
				if (msg.what == WHAT_NETWORK_ERROR) {
					Util.showMessage(mContext, ResourcesUtil.getString("gc_error_network"));
				} else {
					// 开始监听网络变化
					getNetworkReceiver().setListening(true);
					// 尚未登录时提示网络确认
					if (!getLoginControllor().isUserLoggedIn()) {
						getLoginControllor().showNetworkConfirm();
					}
				}
			}

		});
		// Settings are verified before their key and secret are used for the Client, and the
		// Client takes the login controller's prefs, so the controller must already be set.
		mSettings.verify();
		mClient = new Client(mSettings.getKey(), mSettings.getSecret(), getLoginControllor().getPrefs());
	}

	/**
	 * Convenience form whose callback shows the success or failure text as a message.
	 */
	private void commitChallengeScore(final Context context, final String challengeId, final String challengeCrossId, final long scoreValue) {
		commitChallengeScore(context, challengeId, challengeCrossId, scoreValue, new Challenge.SubmitScoreCallback() {

			@Override
			public void onSuccess(String msg) {
				Util.showMessage(context, msg);
			}

			@Override
			public void onFailure(String msg) {
				Util.showMessage(context, msg);
			}

		});
	}

	/**
	 * Does nothing, and calls no callback, when challengeId is empty. When logged in, the
	 * submission is dropped if the same app, user, challenge and score were the last ones recorded
	 * under the challenge key; when logged out there is no such check.
	 */
	private void commitChallengeScore(final Context context, final String challengeId, final String challengeCrossId, final long scoreValue, final Challenge.SubmitScoreCallback scoreCallback) {
		if (!TextUtils.isEmpty(challengeId)) {
			if (!getLoginControllor().isUserLoggedIn() || isAvailableValueState(
				"key_of_values_state_challenge", new ValueState(getAppID(), getLoginControllor().getCurrentUser().getUserId(), challengeId, String.valueOf(scoreValue)))) {
				Challenge.submitScore(challengeId, challengeCrossId, scoreValue, new SubmitScoreChallengeCallback() {

					@Override
					public void onSuccess(final String msg, final Challenge challenge) {
						// Any successful submit ends the current challenge locally, even if the
						// server offers a new one below.
						getInstance().setCurrentChallengeId(null);
						getInstance().setCurrentChallengeCrossId(null);
						DBHelper.getHelper(mContext).deleteMovements();
						if (challenge == null) {
							if (scoreCallback != null) {
								scoreCallback.onSuccess(msg);
							}
						} else {
							// A non-null challenge in the reply means the server offers a
							// follow-up: accepting makes it the current challenge for the next
							// commit, while declining ends the challenge just submitted.
							Util.showConfirmDialog(context, msg, new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										// 其意义对应于发起挑战
										getInstance().setCurrentChallengeId(challenge.getChallengeId());
										getInstance().setCurrentChallengeCrossId(challenge.getChallengeCrossId());
									}
									
								}, new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Challenge.endChallenge(challengeId, new EndChallengeCallback() {
											
											@Override
											public void onSuccess(String msg) {
												Util.showMessage(context, msg);
											}
											
											@Override
											public void onFailure(String msg) {
												Util.showMessage(context, msg);
											}
										});
									}
									
								}, null);
						}
					}

					@Override
					public void onFailure(String msg) {
						// Only the public overload can pass a null callback; the four-argument
						// form always supplies one, so the message fallback here serves that case.
						if (scoreCallback != null) {
							scoreCallback.onFailure(msg);
						} else {
							Util.showMessage(context, msg);
						}
					}
					
				});
			}
		}
	}
	
	/**
	 * Marks that the login flow should lead to the community screen, then opens it directly if a
	 * user is logged in or starts login otherwise.
	 */
	public static void enterGameCommunity(Context context)
	{
		if (getInstance() == null) {
			Util.showMessage(context, ResourcesUtil.getString("gc_sdk_no_instance"));
		} else {
			getInstance().getLoginControllor().setRedirectToMain(true);
			if (getInstance().getLoginControllor().isUserLoggedIn()) {
				context.startActivity(new Intent(context, CommunityActivity.class));
			} else {
				getInstance().getLoginControllor().lanuchLoginFlow();
			}
		}
	}

	/**
	 * Checks run in a fixed order and the first failure reports its text through onResponseError
	 * without sending: no connection, airplane mode, then several networks at once (skipped in OMS
	 * mode). A request that does not want login is sent as is; one that does is queued and login
	 * started when nobody is logged in, so it is sent later by the login controller.
	 */
	private final void execRequest(BaseRequest req)
	{
		if (!Util.isNetworkConnected(mContext)) {
			req.onResponseError(getContext().getString(ResourcesUtil.getString("gc_offline_notification")) + " " + getContext().getString(ResourcesUtil.getString("gc_offline_notification_line2")));
		} else if (Util.isAirplaneModeOn(mContext)) {
			req.onResponseError(getContext().getString(ResourcesUtil.getString("gc_network_is_airplane_mode")));
		} else if (!isOMS() && Util.isAvailableMultiNetworks(mContext)) {
			req.onResponseError(getContext().getString(ResourcesUtil.getString("gc_network_multi_networks_toast")));
		} else if (!req.wantsLogin()) {
			mClient.makeRequest(req);
		} else if (!getLoginControllor().isUserLoggedIn()) {
			getLoginControllor().enQuequeRequests(req);
			getLoginControllor().login();
		} else {
			mClient.makeRequest(req);
		}
	}

	/**
	 * Does nothing when the SDK was never initialized. It closes the SDK activities, stops the
	 * receiver, logs out and forgets every stored submission state, so identical submissions are
	 * accepted again after a new start.
	 */
	public static void exit()
	{
		if (getInstance() != null) {
			BaseActivity.exit();
			getInstance().unRegisterReceiver();
			getInstance().getLoginControllor().logout(null);
			mValuesState.clear();
			if (GameCommunityMain.isOMS()) {
				// Resetting the flag and dropping both helpers makes the next checkNetworkForOMS
				// run a full probe again.
				getInstance().setHasCheckedNetwork(false);
				if (null != GameCommunityMain.sConnectHelper) {
					GameCommunityMain.sConnectHelper.disconnect();
					GameCommunityMain.sConnectHelper = null;
				}
				if (null != GameCommunityMain.sWlanManager) {
					// The Wi-Fi controller is only released here, not disconnected.
					GameCommunityMain.sWlanManager = null;
				}
			}
		}
	}

	public static Network getCurrentNetwork()
	{
		return mCurrentNetwork;
	}

	public static GameCommunityMain getInstance()
	{
		return mInstance;
	}

	/**
	 * Resolves through the instance's context, so it requires initializeSDK to have run.
	 */
	public static String getRString(int strId)
	{
		Resources resources = getInstance().getContext().getResources();
		return resources.getString(strId);
	}

	/**
	 * Must be called before any other static method; calling it again replaces the instance and
	 * registers a new receiver.
	 */
	public static void initializeSDK(Activity activity, String appName, String appId, String appKey, String gameSecret, String pkgName)
	{
		// 必须优先初始化资源
		ResourcesUtil.init(activity);
		Const.ScreenType = Util.getScreenType(activity);
		
		// OMS mode is enabled when either of two system property files exists; this decides which
		// network check and which request checks apply.
		File f = new File("/opl/etc/properties.xml");
		if (f.exists()) {
			setIsOMS(true);
		} else {
			f = new File("/opl/etc/product_properties.xml");
			setIsOMS(f.exists());
		}
		
		GameCommunitySettings settings = new GameCommunitySettings(appKey, gameSecret, appId, appName, pkgName);
		GameCommunityMain.mInstance = new GameCommunityMain(settings, activity);
		// The activity must be set before registerReceiver, which registers through mActivity.
		getInstance().setAppActivity(activity);
		getInstance().registerReceiver();
		// Forces the probe below to run instead of reusing a previous result.
		getInstance().setHasCheckedNetwork(false);
		if (GameCommunityMain.isOMS()) {
			GameCommunityMain.sConnectHelper = new ConnectByAp(activity);
			GameCommunityMain.sWlanManager = new WifiController(activity);
		}
		/*此处开启子线程检查网络连接状态*/
		new Thread() {
			
			@Override
			public void run()
			{
				if (getInstance().checkNetwork()) {
					getInstance().getMainThreadHandler().sendEmptyMessage(WHAT_NETWORK_OK);
				} else {
					getInstance().getMainThreadHandler().sendEmptyMessage(WHAT_NETWORK_ERROR);
				}
			}
			
		}.start();
	}

	// 检查状态有没有改变
	public static boolean isAvailableValueState(String key, ValueState state) {
		if (state == null) {
			return true;
		} else {
			if (mValuesState.containsKey(key)) {
				// 其参数state为新合计得分值
				ValueState newState = state;
				// 已保存的为旧合计得分值
				ValueState oldState = (ValueState)mValuesState.get(key);
				if (newState.equals(oldState)) {
					// 数据没变，不可用
					return false;
				} else {
					// 数据改变了，可用
					mValuesState.put(key, state);
					return true;
				}
			} else {
				mValuesState.put(key, state);
				return true;
			}
		}
	}
	
	public static boolean isOMS() {
		return mIsOMS;
	}
	
	public static boolean isUseProxy() {
		return mUseProxy;
	}

	/**
	 * Without an instance the request still gets an answer: a generated ServerException body
	 * delivered through onResponse with status 0, so callers always see either a response or an
	 * error.
	 */
	public static void makeRequest(BaseRequest req)
	{
		GameCommunityMain instance = getInstance();
		if (instance == null) {
			ServerException exception = new ServerException();
			exception.setExceptionClass("No game");
			exception.setMessage("OpenGame has not been initialized.");
			req.onResponse(0, exception.generate().getBytes());
		} else {
			instance.execRequest(req);
		}
	}

	/**
	 * Listens for connectivity broadcasts; the receiver only starts acting once the Handler sets
	 * it listening after a successful first probe.
	 */
	private void registerReceiver()
	{
		IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		mNetworkReceiver = new NetworkChangeReceiver();
		mActivity.registerReceiver(mNetworkReceiver, intentFilter);
	}

	public static void setCurrentNetwork(Network currentNetwork)
	{
		mCurrentNetwork = currentNetwork;
	}

	public static void setInstance(GameCommunityMain instance)
	{
		mInstance = instance;
	}

	public static void setIsOMS(boolean isOMS)
	{
		mIsOMS = isOMS;
	}

	public static void setUseProxy(boolean useProxy)
	{
		GameCommunityMain.mUseProxy = useProxy;
	}

	/**
	 * The null check lets exit run twice without unregistering the same receiver again.
	 */
	private void unRegisterReceiver() 
	{
		if (mNetworkReceiver != null) {
			mActivity.unregisterReceiver(mNetworkReceiver);
			mNetworkReceiver = null;
		}
	}

	/**
	 * Checks run in order: no instance, airplane mode, no connection, then several networks at
	 * once, in which case nothing is opened and no message is shown; only when all pass is the
	 * activity started.
	 */
	public static void viewRecommendGames(Context context)
	{
		if (getInstance() == null) {
			Util.showMessage(context, ResourcesUtil.getString("gc_sdk_no_instance"));
		} else if (Util.isAirplaneModeOn(context)) {
			Util.showMessage(context, ResourcesUtil.getString("gc_network_is_airplane_mode"));
		} else if (!Util.isNetworkConnected(context)) {
			Util.showMessage(context, ResourcesUtil.getString("gc_error_network"));
		} else if (Util.isMultiNetworks(context)) {
		} else {
			context.startActivity(new Intent(context, GameNestingActivity.class));
		}
	}
	
	/**
	 * 根据运行环境检查网络
	 */
	public boolean checkNetwork() 
	{
		// Both variants share the mHasCheckedNetwork cache and return true at once after a
		// successful earlier probe.
		if (GameCommunityMain.isOMS()) {
			return checkNetworkForOMS();
		} else {
			return checkNetworkForAndroid();
		}
	}
	
	/**
	 * 安卓环境下的网络检查
	 */
	public synchronized boolean checkNetworkForAndroid() 
	{
		// A null context means the instance was built without one, so no probe is possible.
		if (mContext == null) {
			return false;
		} else if (hasCheckedNetwork()) {
			return true;
		} else {
			// 默认的接入点为 cmnet
			Network currentNetwork = Network.CMNET;
			// The proxy flag is cleared before probing so a previous cmwap result does not leak
			// into a Wi-Fi or cmnet result.
			GameCommunityMain.setUseProxy(false);
			ConnectivityManager localObject = (ConnectivityManager) getInstance().mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			int wifiType = ConnectivityManager.TYPE_WIFI;
			boolean networkActive = false;
			// Wi-Fi wins whenever it is active, regardless of the mobile network's state.
			if (Util.activeNetwork(localObject.getNetworkInfo(wifiType).getState())) {
				// Wi-Fi 环境
				Util.log("Network", "Network.APType=Wi-Fi");
				networkActive = true;
				GameCommunityMain.setCurrentNetwork(Network.WIFI);
				this.setHasCheckedNetwork(true);
			} else {
				int mobileType = ConnectivityManager.TYPE_MOBILE;
				NetworkInfo networkInfo = localObject.getNetworkInfo(mobileType);
				NetworkInfo.State netState = networkInfo == null ? null : networkInfo.getState();
				Util.log("Network", "Network.APType=" + (networkInfo == null ? null : networkInfo.getExtraInfo()));
				if (netState != null && Util.activeNetwork(netState)) {
					// 接入点为 cmwap 时的处理
					if (("cmwap").equals(networkInfo.getExtraInfo())) {
						currentNetwork = Network.CMWAP;
						// 表示需要使用代理
						GameCommunityMain.setUseProxy(true);
					}
					GameCommunityMain.setCurrentNetwork(currentNetwork);
					networkActive = true;
					setHasCheckedNetwork(true);
				} else {
					networkActive = false;
					// Leaving the flag false lets the next call probe again instead of caching the
					// failure.
					setHasCheckedNetwork(false);
				}
			}
			return networkActive;
		}
	}
	
	/**
	 * OMS环境下的网络检查
	 */
	public synchronized boolean checkNetworkForOMS() 
	{
		if (mContext == null) {
			return false;
		} else if (hasCheckedNetwork()) {
			return true;
		} else {
			boolean connectOK = false;
			// Wi-Fi counts as connected when it is enabled and reports a network id of zero or
			// more; a negative id means it is not attached to a network.
			if (sWlanManager != null && sWlanManager.isWifiEnabled() && sWlanManager.getNetworkId() >= 0) {
				connectOK = true; 
			} 
			if (connectOK) {
				Util.log("Network", "Try to connect network [Wi-Fi] and result is <true>");
				setUseWiFi(true);
				GameCommunityMain.setUseProxy(false);
				setHasCheckedNetwork(true);
				GameCommunityMain.setCurrentNetwork(Network.WIFI);
				// With Wi-Fi in use, any access-point connection is closed and the helper dropped.
				if (sConnectHelper != null) {
					sConnectHelper.disconnect();
					sConnectHelper = null;
				}
			} else {
				if (sConnectHelper == null) {
					sConnectHelper = new ConnectByAp(mActivity);
				}
				// Const.OMS_NETWORK records the chosen access point globally; "wap" is tried
				// first, with the proxy and CMWAP set before connecting.
				Const.OMS_NETWORK = "wap";
				GameCommunityMain.setUseProxy(true);
				setHasCheckedNetwork(true);
				GameCommunityMain.setCurrentNetwork(Network.CMWAP);
				// The 10000 timeout is passed to ConnectByAp as is; its unit is defined there.
				connectOK = sConnectHelper.connect(Const.OMS_NETWORK, 10000);
				Util.log("Network", "Try to connect network [cmwap] and result is <" + connectOK + ">");

				// Fallback to "internet" without proxy. If the wap attempt succeeded the flag
				// stays true; otherwise it ends equal to this second attempt's result, so a double
				// failure lets the next call retry.
				if (!connectOK) {
					Const.OMS_NETWORK = "internet";
					GameCommunityMain.setUseProxy(false);
					setHasCheckedNetwork(true);
					GameCommunityMain.setCurrentNetwork(Network.CMNET);
					connectOK = sConnectHelper.connect(Const.OMS_NETWORK, 10000);
					Util.log("Network", "Try to connect network [cmnet] when wap connect failed, and result is <" + connectOK + ">");
					setHasCheckedNetwork(connectOK);
				}
				// After a successful access-point connection Wi-Fi is disconnected and disabled,
				// so only one route stays active.
				if (connectOK) {
					setUseWiFi(false);
					if (sWlanManager != null) {
						sWlanManager.disconnect();
						sWlanManager.disableWifi();
					}
				}
			}
			return connectOK;
		}
	}

	/**
	 * Uses the current challenge set by an earlier accepted dialog; if none is set the call does
	 * nothing.
	 */
	public void commitChallengeScore(final Context context, final long value, final Challenge.SubmitScoreCallback scoreCallback)
	{
		commitChallengeScore(context, getInstance().getCurrentChallengeId(), getInstance().getCurrentChallengeCrossId(), value, scoreCallback);
	}

	public void commitChallengeScore(final Context context, final long value)
	{
		commitChallengeScore(context, getInstance().getCurrentChallengeId(), getInstance().getCurrentChallengeCrossId(), value);
	}

	/**
	 * Submits to leaderboard "0", shows a message, and on success clears the locally stored
	 * movements and scores.
	 */
	public void commitScore(long value)
	{
		commitScore("0", value, new SubmitToCallback() {

			@Override
			public void onSuccess(String msg) {
				DBHelper.getHelper(mContext).deleteMovements();
				DBHelper.getHelper(mContext).deleteScores();
				Util.showMessage(mContext,  ResourcesUtil.getString("gc_commit_score_ok"));
			}
			
			@Override
			public void onFailure(String error) {
				Util.showMessage(mContext, mContext.getString(ResourcesUtil.getString("gc_commit_score_failed")) + "\r\n" + error);
			}
			
		});
	}
	
	public void commitScore(long value, final SubmitToCallback callback)
	{
		commitScore("0", value, callback);
	}
	
	/**
	 * Shares the "key_of_values_state_score" key with every commitScore and commitScoreWithRank
	 * overload, so the same value sent through two of them in a row is sent only once while logged
	 * in.
	 */
	public void commitScore(String leaderboardId, long value)
	{
		if (!getLoginControllor().isUserLoggedIn() || isAvailableValueState(
			"key_of_values_state_score", new ValueState(getAppID(), getLoginControllor().getCurrentUser().getUserId(), leaderboardId, String.valueOf(value)))) {
			Score.submit(leaderboardId, value, new SubmitToCallback() {

				@Override
				public void onSuccess(String msg) {
					DBHelper.getHelper(mContext).deleteMovements();
					DBHelper.getHelper(mContext).deleteScores();
					Util.showMessage(mContext,  ResourcesUtil.getString("gc_commit_score_ok"));
				}
				
				@Override
				public void onFailure(String error) {
					Util.showMessage(mContext, mContext.getString(ResourcesUtil.getString("gc_commit_score_failed")) + "\r\n" + error);
				}
				
			});
		}
	}
	
	/**
	 * When a duplicate is dropped the callback is never called, so callers must not wait for it.
	 */
	public void commitScore(String leaderboardId, long value, final SubmitToCallback callback)
	{
		if (!getLoginControllor().isUserLoggedIn() || isAvailableValueState(
			"key_of_values_state_score", new ValueState(getAppID(), getLoginControllor().getCurrentUser().getUserId(), leaderboardId, String.valueOf(value)))) {
			Score.submit(leaderboardId, value, new SubmitToCallback() {

				@Override
				public void onSuccess(String msg) {
					DBHelper.getHelper(mContext).deleteMovements();
					DBHelper.getHelper(mContext).deleteScores();
					if (null != callback) {
						callback.onSuccess(msg);
					}
				}
				
				@Override
				public void onFailure(String error) {
					if (null != callback) {
						callback.onFailure(error);
					}
				}
				
			});
		}
	}
	
	public void commitScoreWithRank(long value, final Score.SubmitScoreCallback callback)
	{
		this.commitScoreWithRank("0", value, callback);
	}
	
	/**
	 * On success shows the returned period rankings and the player's score in a ScoreRankView
	 * dialog on the given context.
	 */
	public void commitScoreWithRank(final Context context, final long value)
	{
		this.commitScoreWithRank("0", value, new Score.SubmitScoreCallback() {

			@Override
			public void onSuccess(String msg, List periodRankings, Score myScore) {
				DBHelper.getHelper(mContext).deleteMovements();
				DBHelper.getHelper(mContext).deleteScores();
				ScoreRankView rankView = ScoreRankView.getInstance(context);
				rankView.initView(context, periodRankings, myScore);
				rankView.showAsDialog();
			}

			@Override
			public void onFailure(String error) {
				Util.showMessage(mContext, mContext.getString(ResourcesUtil.getString("gc_commit_score_failed")) + "\r\n" + error);
			}
			
		});
	}
	
	/**
	 * Same flow as the context-only overload but for a chosen leaderboard, inlined instead of
	 * delegating.
	 */
	public void commitScoreWithRank(final Context context, String leaderboardId, final long value)
	{
		if (!getLoginControllor().isUserLoggedIn() || isAvailableValueState(
			"key_of_values_state_score", new ValueState(getAppID(), getLoginControllor().getCurrentUser().getUserId(), leaderboardId, String.valueOf(value)))) {
			Score.submit(leaderboardId, value, new Score.SubmitScoreCallback() {

				@Override
				public void onSuccess(String msg, List periodRankings, Score myScore) {
					DBHelper.getHelper(mContext).deleteMovements();
					DBHelper.getHelper(mContext).deleteScores();
					ScoreRankView rankView = ScoreRankView.getInstance(context);
					rankView.initView(context, periodRankings, myScore);
					rankView.showAsDialog();
				}

				@Override
				public void onFailure(String error) {
					Util.showMessage(mContext, mContext.getString(ResourcesUtil.getString("gc_commit_score_failed")) + "\r\n" + error);
				}
				
			});
		}
	}
	
	/**
	 * The callback receives the rankings only after local movements and scores have been deleted.
	 */
	public void commitScoreWithRank(String leaderboardId, long value, final Score.SubmitScoreCallback callback)
	{
		if (!getLoginControllor().isUserLoggedIn() || isAvailableValueState(
			"key_of_values_state_score", new ValueState(getAppID(), getLoginControllor().getCurrentUser().getUserId(), leaderboardId, String.valueOf(value)))) {
			Score.submit(leaderboardId, value, new Score.SubmitScoreCallback() {

				@Override
				public void onSuccess(String msg, List periodRankings, Score myScore) {
					DBHelper.getHelper(mContext).deleteMovements();
					DBHelper.getHelper(mContext).deleteScores();
					if (callback != null) {
						callback.onSuccess(msg, periodRankings, myScore);
					}
				}
				
				@Override
				public void onFailure(String error) {
					if (null != callback) {
						callback.onFailure(error);
					}
				}
				
			});
		}
	}

	/**
	 * Posting through the main-thread Handler lets this be called from any thread while the dialog
	 * is built on the Handler's thread.
	 */
	public void displayErrorDialog(final CharSequence message)
	{
		getMainThreadHandler().post(new Runnable() {

			@Override
			public void run()
			{
				new AlertDialog.Builder(getContext()).setMessage(message).setNegativeButton(
					getRString(ResourcesUtil.getString("gc_ok")), null).show();
			}

		});
	}

	public Activity getAppActivity()
	{
		return mActivity;
	}

	public String getAppID()
	{
		return mSettings.getId();
	}

	public String getAppKey()
	{
		return mSettings.getKey();
	}

	public String getAppName()
	{
		return mSettings.getName();
	}

	/**
	 * Looked up once and cached; if the package lookup throws, "1.0" is cached instead and used
	 * from then on.
	 */
	public String getAppVersion()
	{
		if (mAppVersion == null) {
			Context context = getContext();
			try {
				mAppVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (Exception e) {
				mAppVersion = "1.0";
			}
		}
		return mAppVersion;
	}

	public IChallenge getChallengeDelegate()
	{
		return mChallengeDelegate;
	}

	public Client getClient()
	{
		return mClient;
	}

	public Context getContext()
	{
		return mContext;
	}

	public String getCurrentChallengeCrossId()
	{
		return mCurrentChallengeCrossId;
	}

	public String getCurrentChallengeId()
	{
		return mCurrentChallengeId;
	}

	public CurrentUser getCurrentUser()
	{
		return getLoginControllor().getCurrentUser();
	}

	public GameCommunityLogin getLoginControllor()
	{
		return mLoginControllor;
	}

	public Handler getMainThreadHandler()
	{
		return mMainThreadHandler;
	}

	public NetworkChangeReceiver getNetworkReceiver()
	{
		return mNetworkReceiver;
	}

	public String getPackageName()
	{
		return mSettings.getPackageName();
	}

	public boolean hasCheckedNetwork()
	{
		return mHasCheckedNetwork;
	}

	public boolean isGetingModules()
	{
		return mIsGetingModules;
	}

	public boolean isNeedSavePendingData()
	{
		return mNeedSavePendingData;
	}

	public boolean isUseWiFi()
	{
		return mUseWiFi;
	}

	/**
	 * Empty ids only show a message. A logged-in user is checked twice: against the last
	 * achievement state in memory, then against the unlocks stored locally. A logged-out user
	 * skips both checks and goes straight to the unlock call.
	 */
	public void openAchievement(final String achievementId)
	{
		if (TextUtils.isEmpty(achievementId)) {
			Util.showMessage(mActivity, ResourcesUtil.getString("gc_achievement_unlock_no_id"));
		} else {
			if (getLoginControllor().isUserLoggedIn()) {
				boolean isAvailable = isAvailableValueState("key_of_values_state_achievement", 
					new ValueState(getAppID(), getCurrentUser().getUserId(), achievementId, achievementId));
				if (!isAvailable) {
					return;
				}
				UserAchievement userAchievement = DBHelper.getHelper(mContext).getUserAchievement(getCurrentUser().getUserId(), achievementId);
				if (userAchievement != null) 
				{
					Util.log("CommunityActivity",
									  		 "The achievement [" + achievementId + "] has been opened...");
					return;
				}
			}
			Achievement.unlock(achievementId, new UnlockCallback() {

				@Override
				public void onSuccess(String msg) {
					Util.showMessage(mActivity, msg);
					// A successful unlock is recorded locally with the current time, which makes
					// later calls for the same user and achievement stop at the DB check above.
					UserAchievement userAchievement = new UserAchievement(getCurrentUser().getUserId(), achievementId, Const.DATE_TIME.format(new Date()));
					DBHelper.getHelper(mContext).saveUserAchievement(userAchievement);
					DBHelper.getHelper(mContext).deleteMovements();
				}

				@Override
				public void onFailure(String msg) {
					Util.showMessage(mActivity, msg);
				}
				
			});
		}
	}
	
	/**
	 * Same checks as the message-showing overload; when a call is dropped by those checks the
	 * callback is never invoked.
	 */
	public void openAchievement(final String achievementId, final UnlockCallback callback)
	{
		if (TextUtils.isEmpty(achievementId)) {
			Util.showMessage(mActivity, ResourcesUtil.getString("gc_achievement_unlock_no_id"));
		} else {
			if (getLoginControllor().isUserLoggedIn()) {
				boolean isAvailable = isAvailableValueState("key_of_values_state_achievement", 
					new ValueState(getAppID(), getCurrentUser().getUserId(), achievementId, achievementId));
				if (!isAvailable) {
					return;
				}
				UserAchievement userAchievement = DBHelper.getHelper(mContext).getUserAchievement(getCurrentUser().getUserId(), achievementId);
				if (userAchievement != null) {
					Util.log("CommunityActivity",
									  		 "The achievement [" + achievementId + "] has been opened...");
					return;
				}
			}
			Achievement.unlock(achievementId, new UnlockCallback() {

				@Override
				public void onSuccess(String msg) {
					UserAchievement userAchievement = new UserAchievement(getCurrentUser().getUserId(), achievementId, Const.DATE_TIME.format(new Date()));
					DBHelper.getHelper(mContext).saveUserAchievement(userAchievement);
					DBHelper.getHelper(mContext).deleteMovements();
					
					if (callback != null) {
						callback.onSuccess(msg);
					}
				}

				@Override
				public void onFailure(String error) {
					if (callback != null) {
						callback.onFailure(error);
					}
				}
				
			});
		}
	}
	
	/**
	 * Runs the task on the Handler's thread, not necessarily an activity's own UI thread.
	 */
	public final void runOnUiThread(Runnable runnable)
	{
		getMainThreadHandler().post(runnable);
	}

	/**
	 * Needs a SIM card. The same player and value sent twice in a row are dropped; otherwise the
	 * score goes by SMS with body "playerId|value", for example "p1|250".
	 */
	public void sendScoreMessage(final String playerId, final long value)
	{
		if (!Util.isSimcardAvailable(mContext)) {
			Util.showMessage(mContext, ResourcesUtil.getString("gc_error_no_sim_card"));
			return;
		} else {
			boolean isAvailable = isAvailableValueState("key_of_values_state_score_message", 
				new ValueState(getAppID(), playerId, "0", String.valueOf(value)));
			if (!isAvailable) {
				return;
			}
		}
		SmsUtils.sendMessage(mContext, "1065889915", playerId + "|" + value, new SmsSendCallback(mContext) {

			@Override
			public void onSendFailure(String sendCode, String errorMsg) {
				Util.showMessage(mContext, ResourcesUtil.getString("gc_send_score_with_message_failure"));
			}

			@Override
			public void onSendSuccess(String sendCode, String errorMsg) {
				DBHelper.getHelper(mContext).deleteMovements();
				DBHelper.getHelper(mContext).deleteScores();
				Util.showMessage(mContext, ResourcesUtil.getString("gc_send_score_with_message_ok"));
			}

			@Override
			public void onTimeout() {
				Util.showMessage(mContext, ResourcesUtil.getString("gc_send_score_time_out"));
			}
			
		}, 0);
	}
	
	/**
	 * When no SIM is present only a message is shown and the callback is not called; a dropped
	 * duplicate also calls nothing.
	 */
	public void sendScoreMessage(final String playerId, final long value, final SmsSendCallback callback)
	{
		if (!Util.isSimcardAvailable(mContext)) {
			Util.showMessage(mContext, ResourcesUtil.getString("gc_error_no_sim_card"));
		} else {
			boolean isAvailable = isAvailableValueState("key_of_values_state_score_message", 
				new ValueState(getAppID(), playerId, "0", String.valueOf(value)));
			if (isAvailable) {
				SmsUtils.sendMessage(mContext, "1065889915", playerId + "|" + value, new SmsSendCallback(mContext) {
					
					@Override
					public void onSendSuccess(String sendCode, String errorMsg) {
						// Local movements and scores are cleared before the caller hears of
						// success.
						DBHelper.getHelper(mContext).deleteMovements();
						DBHelper.getHelper(mContext).deleteScores();
						if (callback != null) {
							callback.onSendSuccess(sendCode, errorMsg);
						}
					}
					
					@Override
					public void onSendFailure(String sendCode, String errorMsg) {
						if (callback != null) {
							callback.onSendFailure(sendCode, errorMsg);
						}
					}
					
					@Override
					public void onTimeout() {
						if (callback != null) {
							callback.onTimeout();
						}
					}
					
				}, 0);
			}
		}
	}

	public void setAppActivity(Activity activity)
	{
		mActivity = activity;
	}

	public void setChallengeDelegate(IChallenge challengeDelegate)
	{
		mChallengeDelegate = challengeDelegate;
	}

	public void setCurrentChallengeCrossId(String currentChallengeCrossId)
	{
		mCurrentChallengeCrossId = currentChallengeCrossId;
	}

	public void setCurrentChallengeId(String currentChallengeId)
	{
		mCurrentChallengeId = currentChallengeId;
	}

	public void setGetingModules(boolean isGetingModules)
	{
		mIsGetingModules = isGetingModules;
	}

	public void setHasCheckedNetwork(boolean hasCheckedNetwork)
	{
		mHasCheckedNetwork = hasCheckedNetwork;
	}

	public void setLoginControllor(GameCommunityLogin loginControllor)
	{
		mLoginControllor = loginControllor;
	}

	/**
	 * Forwards to the login controller, which calls this delegate.
	 */
	public void setLoginDelegate(final ILogin callback)
	{
	    getLoginControllor().setLoginDelegate(callback);
	}
	
	public void setMainThreadHandler(Handler mainThreadHandler)
	{
		mMainThreadHandler = mainThreadHandler;
	}

	public void setNeedSavePendingData(boolean needSavePendingData)
	{
		mNeedSavePendingData = needSavePendingData;
	}

	public void setNetworkReceiver(NetworkChangeReceiver networkReceiver)
	{
		mNetworkReceiver = networkReceiver;
	}

	public void setUseWiFi(boolean useWiFi)
	{
		mUseWiFi = useWiFi;
	}

}
