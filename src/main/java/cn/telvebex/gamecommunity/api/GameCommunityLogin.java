/*
 * Runs client-side sign-in for the community feature. It picks a login route: a saved account and
 * password over WLAN, a proxy route that needs no credentials, or a token obtained through an SMS
 * and then polled from the server. Each request goes out as a NetRequest, and every successful
 * route funnels into userLoggedIn, saveConfigInfos and postQuequedRequests. Those persist the user
 * encrypted in SyncedStore, refresh the category and module tables through DBHelper, and send the
 * requests queued while nobody was signed in. Failed logins end in onLoginFailure. State shared
 * across callbacks lives in mIsLoging, mCurrentUser, the request queue and the static Const fields
 * sSimId, sLoginToken and sRandomId.
 */
package cn.telvebex.gamecommunity.api;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.CommunityActivity;
import cn.telvebex.gamecommunity.activity.LoginActivity;
import cn.telvebex.gamecommunity.callback.IHttpRsp;
import cn.telvebex.gamecommunity.callback.ILogin;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.request.BaseRequest;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.request.RequestDelegate;
import cn.telvebex.gamecommunity.resource.Achievement;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.CurrentUser;
import cn.telvebex.gamecommunity.resource.Module;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.resource.UserAchievement;
import cn.telvebex.gamecommunity.resource.UserToken;
import cn.telvebex.gamecommunity.response.LoginResponse;
import cn.telvebex.gamecommunity.response.Response;
import cn.telvebex.gamecommunity.sms.SmsSendCallback;
import cn.telvebex.gamecommunity.sms.SmsUtils;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.DESUtils;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.SyncedStore;
import cn.telvebex.gamecommunity.utility.Util;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds one login session per instance; the flags below are read and written from network, SMS and
 * timer callbacks as well as from the public entry points.
 */
public class GameCommunityLogin
{
    Context mContext;
    private SyncedStore mPrefs;
    /**
     * True while a login request or SMS token exchange is in flight; login, loginByCmnet and
     * loginByCmwap check it so a second attempt does not start while one is running.
     */
    boolean mIsLoging;
    /**
     * Single progress dialog reused by every route; it is shown only when the login was started
     * with redirect-to-main set, and dismissed on success or in onLoginFailure.
     */
    ProgressDialog mDialog;
    /**
     * Counts failed token polls after the SMS was sent; compared against TOKEN_FETCH_COUNT by both
     * the timer task and the fetch failure callback.
     */
    int mFetchUserTokenTimes = 0;
    /**
     * Set to true by loginFromActivity so the login screen is opened at most once until
     * setInLoginActivity(false) is called from outside this class.
     */
    private boolean mInLoginActivity = false;

    private ILogin mLoginDelegate;

    /** 该参数若为true 将直接进入勇士中心活动，反之 只有登录成功才会进入否则 不进入游戏军团活动。 */
    private boolean mIsRedirectToMain = true;

    /** 请求列表，登录后再进行发送 */
    private List<BaseRequest> mQueuedRequests;

    /**
     * Null means nobody is signed in; isUserLoggedIn tests exactly this, and onLoginFailure and
     * userLoggedOut reset it to null.
     */
    private CurrentUser mCurrentUser;

    /**
     * Builds the progress dialog once from the context; it is cancelable so the user can dismiss
     * it while a request is still running, which does not cancel the request or reset mIsLoging.
     */
    public GameCommunityLogin(Context context)
    {
        this.mContext = context;
        mDialog = new ProgressDialog(context);
        mDialog.setMessage(context.getString(ResourcesUtil
                .getString("gc_logining")));
        mDialog.setCancelable(true);
    }

    /**
     * Clear all user info from shared preferences, but won't clear the token.
     */
    final void clearPrefs(boolean keepUser)
    {
        // Removes the cached user name always and the encrypted user record only when keepUser is
        // false; the token and IMSI entries stay, so cmnet token login still works afterwards.
        SyncedStore.Editor editor = getPrefs().edit();
        try
        {
            editor.remove("last_logged_in_user_name");
            if (!keepUser)
            {
                editor.remove("last_logged_in_user");
            }
        }
        finally
        {
            // Commit sits in finally so the removals already queued are written even if a later
            // step throws.
            editor.commit();
        }
    }

    /**
     * Drops the cached token and IMSI together, so the next loginByCmnet finds no usable token and
     * falls back to the SMS exchange.
     */
    final void clearPrefsToken()
    {
        SyncedStore.Editor editor = getPrefs().edit();
        try
        {
            // 清除存储的token
            editor.remove("GC_SP_KEY_TOKEN");
            // 清除存储的imsi卡号
            editor.remove("GC_SP_KEY_IMSI");
        }
        finally
        {
            editor.commit();
        }
    }

    private void clearUser(SyncedStore.Editor editor)
    {
        editor.remove("last_logged_in_user");
    }

    /**
     * Asks the server for the token bound to the IMSI and random id that were sent by SMS; called
     * repeatedly by the polling timer started in sendMsgBindToken.
     */
    final void fetchLoginToken(String vIMSI, String vRandomId)
    {
        UserToken.getLoginToken(vIMSI, vRandomId, new UserToken.TokenCallback()
        {
            @Override
            public void onFailure(String error)
            {
                // Each failed poll adds one; when the count reaches TOKEN_FETCH_COUNT (3) the
                // automatic route is abandoned, the login screen opens and the session state is
                // reset, while the timer sees the count and cancels itself on its next tick.
                mFetchUserTokenTimes++;
                if (mFetchUserTokenTimes == TOKEN_FETCH_COUNT)
                {
                    loginFromActivity();
                    onLoginFailure();
                }
            }

            @Override
            public void onSuccess(UserToken token)
            {
                // Resetting the counter and setting the token makes the timer's condition false,
                // so the next tick cancels the timer instead of polling again.
                mFetchUserTokenTimes = 0;
                mIsLoging = false;
                Const.sLoginToken = token.getToken();
                // 保存token
                saveUserToken(token);
                // Logs in straight away with the fresh token, using Const.sSimId and
                // Const.sLoginToken just set.
                loginByToken();
            }
        });
    }

    /**
     * 获取当前IMSI卡号。
     */
    private void getCurrentIMSI()
    {
        // Fills Const.sSimId with the DES-encrypted subscriber id; the encrypted form is what
        // isExistAvailableToken compares and what the SMS body carries.
        Util.log("CommunityActivity", "Get current sim id...");
        TelephonyManager tm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        try
        {
            // 获取唯一标识IMSI
            Const.sSimId = tm.getSubscriberId();
            // An empty or null subscriber id is left as is, so callers see an empty sSimId;
            // sendMsgBindToken then takes the login-screen route.
            if (!TextUtils.isEmpty(Const.sSimId))
            {
                Const.sSimId = DESUtils.encryptToString(Const.sSimId
                        .getBytes("UTF-8"), "CHANGEME");
                return;
            }
        }
        catch (Exception e)
        {
            // Exceptions (for example a missing telephony permission) are only printed, leaving
            // sSimId with whatever value it held at that point.
            e.printStackTrace();
        }
    }

    /**
     * Gets the last logged in user saved in preferences.
     */
    final User getLastLoggedUser()
    {
        // Reads the encrypted user record written by saveUser: hex text is turned back into bytes,
        // decrypted to JSON and parsed by Util.userFromString; with no record the parser is handed
        // null.
        SyncedStore.Reader reader = getPrefs().read();

        String userJson = null;
        try
        {
            String userEncrypted = reader.getString(
                    "last_logged_in_user", null);
            if (userEncrypted == null)
            {
                userJson = null;
            }
            else
            {
                userJson = DESUtils.decryptToString(DESUtils
                        .hexStringToBytes(userEncrypted), "CHANGEME");
            }
        }
        finally
        {
            // complete is in finally so the reader is released even if decryption throws.
            reader.complete();
        }

        return Util.userFromString(userJson);
    }

    /**
     * Returns true only when both a token and an IMSI are cached and the cached IMSI equals the
     * current encrypted one, so a token saved under a different SIM is never reused; on true it
     * also decrypts the token into Const.sLoginToken.
     */
    private boolean isExistAvailableToken()
    {
        Util.log("CommunityActivity", "Validate token saved in local file...");
        SyncedStore.Reader reader = getPrefs().read();
        try
        {
            // 如果有Token且IMSI卡与缓存IMSI卡一致
            String vSP_Token = reader
                    .getString("GC_SP_KEY_TOKEN", null);
            String vSP_IMSI = reader.getString("GC_SP_KEY_IMSI",
                    null);
            // Must run before the comparison, because it refreshes Const.sSimId from the SIM
            // currently in the phone.
            getCurrentIMSI();
            if (!TextUtils.isEmpty(vSP_Token) && !TextUtils.isEmpty(vSP_IMSI)
                    && vSP_IMSI.equals(Const.sSimId))
            {
                // 解密出token
                Const.sLoginToken = DESUtils.decryptToString(DESUtils
                        .hexStringToBytes(vSP_Token), "CHANGEME");
                return true;
            }
            else
            {
                return false;
            }
        }
        finally
        {
            reader.complete();
        }
    }

    /**
     * Decrypts the id of the last signed-in user, or returns null when none was saved;
     * userLoggedIn uses it to detect that a different account has signed in.
     */
    private String loadLastloggedUserId()
    {
        SyncedStore.Reader reader = getPrefs().read();
        try
        {
            String userIdEncrypted = reader.getString(
                    "last_logged_user_id", null);
            if (userIdEncrypted == null)
            {
                return null;
            }
            else
            {
                return DESUtils.decryptToString(DESUtils
                        .hexStringToBytes(userIdEncrypted), "CHANGEME");
            }
        }
        finally
        {
            reader.complete();
        }
    }

    /**
     * cmwap登录方式,获取关联用户资料
     */
    private void loginByCmwap(final IHttpRsp rsp)
    {
        mIsLoging = true;
        RequestArgs args = new RequestArgs();
        // 是否合并参数 1合并/0不合并
        args.put("combination", "1");
        NetRequest request = new NetRequest(args)
        {
            @Override
            public String method()
            {
                return "GET";
            }

            @Override
            public String path()
            {
                return getRelatedPath("auto_reg");
            }

            @Override
            public void onSuccess(Object response)
            {
                mIsLoging = false;
                try
                {
                    LoginResponse loginRsp = (LoginResponse) response;
                    // When the server returns the same user id as the one saved locally, the saved
                    // account, password and remember flag are copied over, so saveUser keeps them
                    // and login can still use the WLAN route later; a different user gets none of
                    // them.
                    User preLoggedUser = getLastLoggedUser();
                    User loggedUser = loginRsp.getUser();
                    if (preLoggedUser != null && loggedUser != null
                            && preLoggedUser.getUserId().equals(loggedUser.getUserId()))
                    {
                        loggedUser.setAccount(preLoggedUser.getAccount());
                        loggedUser.setPassword(preLoggedUser.getPassword());
                        loggedUser.setRememberPassword(preLoggedUser.isRememberPassword());
                    }
                    // Order matters: the user is stored first, then the config tables, then queued
                    // requests are sent, so those requests run with a signed-in user, and the
                    // caller is notified last.
                    userLoggedIn(loggedUser);
                    saveConfigInfos(loginRsp.getCategoryVersion(), loginRsp.getCategories(), loginRsp
                            .getModules());
                    postQuequedRequests();
                    rsp.onSuccess(loggedUser);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // A wrong response type or any exception while storing data is turned into a
                    // failure with a generic format message, reported through the caller's
                    // onFailure.
                    onFailure(GameCommunityMain.getRString(ResourcesUtil
                            .getString("gc_unexpected_response_format")));
                }
            }

            @Override
            public void onFailure(String error)
            {
                // Only clears the flag; dismissing the dialog and dropping the user is left to the
                // callback passed by loginByCmwap().
                mIsLoging = false;
                if (rsp != null)
                {
                    rsp.onFailure(error);
                }
            }
        };
        request.launch();
    }

    /**
     * 用Token登录
     */
    final void loginByToken()
    {
        // Uses the encrypted IMSI and token held in Const; success opens CommunityActivity only
        // when redirect-to-main is set, and either way shows a welcome message with the user's
        // name.
        loginByToken(Const.sSimId, Const.sLoginToken, new IHttpRsp()
        {
            @Override
            public void onFailure(String error)
            {
                Util.showMessage(mContext, error);
            }

            @Override
            public void onSuccess(Object response)
            {
                if (isRedirectToMain())
                {
                    // Start CommunityActivity
                    Context context = GameCommunityLogin.this.mContext;
                    context.startActivity(new Intent(context,
                            CommunityActivity.class));
                }
                if (response instanceof User)
                {
                    // 登录成功
                    String vLoginSuccess = GameCommunityMain.getRString(ResourcesUtil
                            .getString("gc_login_success"));
                    // The localized success text is a format string whose placeholder takes the
                    // user name, for example "%s" with "Tom" gives "Tom".
                    vLoginSuccess = String.format(vLoginSuccess,
                            ((User) response).getName());
                    Util.showMessage(mContext, vLoginSuccess);
                }
            }
        });
    }

    /**
     * Use Token Login.
     */
    private void loginByToken(final String vIMSI, final String vToken,
            final IHttpRsp rsp)
    {
        // Sends a POST to token_login; the imsi and token parameters are added only when
        // non-empty, so a missing value is omitted rather than sent blank.
        mIsLoging = true;
        RequestArgs args = new RequestArgs();
        if (!TextUtils.isEmpty(vIMSI))
        {
            args.put("imsi", vIMSI);
        }

        if (!TextUtils.isEmpty(vToken))
        {
            // token
            args.put("token", vToken);
        }

        // 是否合并参数 1合并/0不合并
        args.put("combination", "1");

        NetRequest request = new NetRequest(args)
        {
            @Override
            public String method()
            {
                return "POST";
            }

            @Override
            public String path()
            {
                return getRelatedPath("token_login");
            }

            @Override
            public void onFailure(String error)
            {
                // Network or format failures reset the session through onLoginFailure before the
                // caller hears about it; a null rsp is allowed here.
                onLoginFailure();
                if (rsp != null)
                {
                    rsp.onFailure(error);
                }
            }

            @Override
            public void onSuccess(Object response)
            {
                try
                {
                    // The dialog is dismissed before the status is checked, so it closes on both
                    // accepted and rejected tokens.
                    if (mDialog.isShowing())
                    {
                        mDialog.dismiss();
                    }
                    Response baseRsp = (Response) response;
                    // Status 0 is a successful login, 1004 means the token was refused, and any
                    // other status fails with the server's own message.
                    switch (baseRsp.getStatus())
                    {
                        case 0:
                            // 登录成功
                            mIsLoging = false;
                            LoginResponse loginRsp = (LoginResponse) response;
                            User loggedUser = loginRsp.getUser();
                            userLoggedIn(loggedUser);
                            saveConfigInfos(loginRsp.getCategoryVersion(),
                                    loginRsp.getCategories(), loginRsp
                                            .getModules());
                            postQuequedRequests();
                            rsp.onSuccess(loggedUser);
                            break;
                        case 1004:
                            // Login by token failed clear token
                            clearPrefsToken();
                            Const.sSimId = null;
                            Const.sLoginToken = null;
                            // Calls this request's own onFailure, which also runs onLoginFailure
                            // and the caller's failure callback.
                            onFailure(GameCommunityMain.getRString(ResourcesUtil
                                    .getString("gc_login_with_token_fail")));
                            break;
                        default:
                            onFailure(baseRsp.getMessage());
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    onFailure(GameCommunityMain.getRString(ResourcesUtil
                            .getString("gc_unexpected_response_format")));
                }
            }
        };
        request.launch();
    }

    /**
     * WLAN Login
     *
     * @param account
     *            账号
     */
    final void loginByWlan(String account, String password, String channelCode,
            boolean rememberPassword)
    {
        // Convenience wrapper that reports errors and a welcome message as toasts; unlike the
        // token and proxy wrappers it never opens CommunityActivity.
        loginByWlan(account, password, channelCode, rememberPassword,
                new IHttpRsp()
                {
                    @Override
                    public void onFailure(String error)
                    {
                        Util.showMessage(mContext, error);
                    }

                    @Override
                    public void onSuccess(Object response)
                    {
                        if (response instanceof User)
                        {
                            // 登录成功
                            String vLoginSuccess = GameCommunityMain.getRString(ResourcesUtil
                                    .getString("gc_login_success"));
                            vLoginSuccess = String.format(vLoginSuccess,
                                    ((User) response).getName());
                            Util.showMessage(mContext, vLoginSuccess);
                        }
                    }
                });
    }

    /**
     * 当自动登录失败时，登录Activity
     */
    final void loginFromActivity()
    {
        // Fallback when automatic login cannot proceed; the flag prevents stacking several login
        // screens while callbacks keep failing.
        if (!isInLoginActivity())
        {
            // 启动登录界面
            setInLoginActivity(true);
            Intent loginIntent = new Intent(mContext, LoginActivity.class);
            // NEW_TASK is needed because mContext need not be an Activity, and Android refuses
            // startActivity from a non-Activity context without it.
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(loginIntent);
        }
    }

    /**
     * Common reset after any failed attempt: closes the dialog if open, allows a new attempt by
     * clearing mIsLoging, and marks nobody as signed in.
     */
    final void onLoginFailure()
    {
        if (mDialog.isShowing())
        {
            mDialog.dismiss();
        }
        mIsLoging = false;
        setCurrentUser(null);
    }

    // 把队列中的请求加入发送队列
    final void postQuequedRequests()
    {
        // With a null or empty queue nothing happens; otherwise each request is posted separately
        // to the main thread handler and made through the shared client there.
        if (mQueuedRequests != null && !mQueuedRequests.isEmpty())
        {
            List<BaseRequest> requests = mQueuedRequests;
            for (final BaseRequest r : requests)
            {
                GameCommunityMain.getInstance().getMainThreadHandler().post(
                        new Runnable()
                        {
                            public void run()
                            {
                                GameCommunityMain.getInstance()
                                        .getClient().makeRequest(r);
                            }
                        });
            }
            // Clearing the list is safe because each posted Runnable holds its own request
            // reference; setting the field to null makes the next enqueue start a fresh list.
            mQueuedRequests.clear();
            mQueuedRequests = null;
        }
    }

    /**
     * 保存 category 数据
     */
    final void saveConfigInfos(int version, List<Category> categories,
            List<Module> modules)
    {
        // The stored version lives in a pseudo-category keyed CategoryVersion whose name is the
        // version number; tables are rebuilt only when none is stored or the server's number is
        // larger, for example stored 3 and server 4 rebuilds, server 3 does nothing.
        Category category = DBHelper.getHelper(mContext).getCategory(
                "CategoryVersion");
        // A stored name that is not a number makes Integer.valueOf throw; in the login handlers
        // that exception becomes the unexpected-format failure.
        if (category == null || Integer.valueOf(category.getName()) < version)
        {
            // 保存系统频道
            saveSystemModules(modules);
            // 删除所有分类信息
            DBHelper.getHelper(mContext).deleteCategories();

            // 保存当前版本号
            category = new Category();
            // The version row uses id -1 and parent 0 so it can sit in the same table as the real
            // categories.
            category.setCategoryId("-1");
            category.setParentId("0");
            category.setName(String.valueOf(version));
            category.setKey("CategoryVersion");
            DBHelper.getHelper(mContext).lockDatabase();
            DBHelper.getHelper(mContext).insertCategory(category);
            for (Category c : categories)
            {
                DBHelper.getHelper(mContext).insertCategory(c);
            }
            DBHelper.getHelper(mContext).unlockDatabase();
        }
    }

    /**
     * 保存模块列表
     */
    private void saveSystemModules(List<Module> modules)
    {
        // 删除现有模块
        DBHelper.getHelper(mContext).deleteModules();
        DBHelper.getHelper(mContext).lockDatabase();
        for (Module m : modules)
        {
            m.setId(DBHelper.getHelper(mContext).insertModule(m));
        }
        DBHelper.getHelper(mContext).unlockDatabase();
    }

    /**
     * Writes the encrypted user JSON always, and the encrypted user id only when the user has one,
     * so an empty id leaves the previous last_logged_user_id in place.
     */
    private void saveUser(SyncedStore.Editor editor, User user)
    {
        try
        {
            String userJson = DESUtils.encryptToString(user.generate()
                    .getBytes("UTF-8"), "CHANGEME");
            String userEncrypted = TextUtils.isEmpty(user.getUserId()) ? null
                    : DESUtils.encryptToString(user.getUserId()
                    .getBytes("UTF-8"), "CHANGEME");
            editor.putString("last_logged_in_user", userJson);
            if (!TextUtils.isEmpty(user.getUserId()))
            {
                editor.putString("last_logged_user_id", userEncrypted);
            }
        }
        catch (Exception e)
        {
            // Both values are encrypted before either is put, so an encoding or encryption error
            // writes neither; the exception is only printed.
            e.printStackTrace();
        }
    }

    /**
     * 加密保存Token
     */
    final void saveUserToken(UserToken token)
    {
        // Does nothing for a null token or an empty token string; otherwise stores the encrypted
        // token beside the IMSI reported by the token and commits at once.
        try
        {
            SyncedStore.Editor editor = getPrefs().edit();
            if (token != null && !TextUtils.isEmpty(token.getToken()))
            {
                String tokenEncrypted = DESUtils.encryptToString(token
                        .getToken().getBytes("UTF-8"), "CHANGEME");
                String tokenIMSI = token.getIMSI();
                editor.putString("GC_SP_KEY_TOKEN",
                        tokenEncrypted);
                editor.putString("GC_SP_KEY_IMSI", tokenIMSI);
                editor.commit();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 发送消息获取Token。
     */
    private void sendMsgBindToken()
    {
        // Without a SIM id there is no way to bind a token, so the code falls back to the login
        // screen and resets the session.
        final String destinationPort;
        if (TextUtils.isEmpty(Const.sSimId))
        {
            destinationPort = null;
        }
        else
        {
            destinationPort = "1060000000";
        }

        if (destinationPort == null)
        {
            loginFromActivity();
            onLoginFailure();
        }
        else
        {
            // Starts a fresh exchange: the poll counter is zeroed, any old token is discarded and
            // a new 6-digit random id is made, which the server pairs with the SIM id when the
            // token is fetched.
            mFetchUserTokenTimes = 0;
            Const.sLoginToken = null;
            Const.sRandomId = getRandomNum(6);
            // The SMS body is "#cmnetToken#", the encrypted SIM id, "#", the random id and a
            // closing "#", for example "#cmnetToken#<sim>#042917#".
            final String msg = "#cmnetToken#" + Const.sSimId + "#"
                    + Const.sRandomId + "#";
            Util.log("CommunityActivity", "Start send message to " + destinationPort);
            SmsUtils.sendMessage(mContext, destinationPort, msg,
                    new SmsSendCallback(mContext)
                    {
                        @Override
                        public void onDeliverFailure(String sendPort, String deliverMsg)
                        {
                            // A delivery failure is handled like a send failure, which opens the
                            // login screen and resets the session.
                            onSendFailure(destinationPort, msg);
                            Util.log("CommunityActivity",
                                    "Send sms is deliver failure");
                        }

                        @Override
                        public void onSendFailure(String sendPort, String msg)
                        {
                            Util.log("CommunityActivity", "Send sms to ["
                                    + sendPort + "] failed.");
                            loginFromActivity();
                            onLoginFailure();
                        }

                        @Override
                        public void onSendSuccess(String sendPort, String msg)
                        {
                            Util.log("CommunityActivity",
                                    "Send sms successfully.");
                            // 发送短信成功，启动定时器获取登录Token
                            final Timer timer = new Timer();
                            timer.schedule(new TimerTask()
                            {
                                @Override
                                public void run()
                                {
                                    if (TextUtils.isEmpty(Const.sLoginToken)
                                            && mFetchUserTokenTimes < TOKEN_FETCH_COUNT)
                                    {
                                        // 获取Token
                                        fetchLoginToken(Const.sSimId,
                                                Const.sRandomId);
                                    }
                                    else
                                    {
                                        // 取得token或三次获取均失败
                                        timer.cancel();
                                    }
                                }
                            }, TOKEN_FETCH_DELAY,
                                    TOKEN_FETCH_DELAY);
                        }

                        @Override
                        public void onTimeout()
                        {
                            // A timeout of the send also goes through onSendFailure, so it too
                            // falls back to the login screen.
                            onSendFailure(destinationPort, msg);
                            Util.log("CommunityActivity",
                                    "Send sms is timeout...");
                        }
                    }, SMS_TIME_OUT);
        }
    }

    /**
     * Called when logout completed successfully.
     */
    private void userLoggedOut()
    {
        // Does nothing when nobody is signed in; otherwise clears the stored user name, keeps the
        // stored user record only when that user chose to remember the password, then notifies the
        // delegate with the departed user.
        if (mCurrentUser != null)
        {
            User oldUser = mCurrentUser;

            // if not save user info set the pre user is null
            clearPrefs(oldUser.isRememberPassword());
            mCurrentUser = null;

            if (getLoginDelegate() != null)
            {
                getLoginDelegate().userLoggedOut(oldUser);
            }
        }
    }

    /**
     * 验证登录信息
     *
     * @param activity
     *            传入调用的Acitvity
     * @param account
     *            账号
     * @param password
     *            密码
     * @return 验证是否通过
     */
    public static boolean verifyLoginInfo(Context activity, String account,
            String password)
    {

        // Rejects a null or empty account or password, and any account or password containing a
        // space, carriage return or line feed, showing one message for each case; for example
        // account "ab c" fails on the account check before the password is looked at.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password))
        {
            // 账号验证
            if (account.indexOf(' ') >= 0 || account.indexOf('\r') >= 0
                    || account.indexOf('\n') >= 0)
            {
                Util.showMessage(activity, ResourcesUtil
                        .getString("gc_login_need_avail_account"));
                return false;
            }
            // 密码验证
            if (password.indexOf(' ') >= 0 || password.indexOf('\r') >= 0
                    || password.indexOf('\n') >= 0)
            {
                Util.showMessage(activity, ResourcesUtil
                        .getString("gc_login_need_avail_password"));
                return false;
            }
        }
        else
        {
            Util.showMessage(activity, ResourcesUtil
                    .getString("gc_login_account_or_password_null"));
            return false;
        }
        return true;
    }

    /**
     * 请求队列，登录后再进行发送
     */
    @SuppressWarnings("unchecked")
    public void enQuequeRequests(BaseRequest queue)
    {
        // The queue is created lazily on the first enqueue and stays until postQuequedRequests
        // sends it after a successful login.
        if (getQueuedRequests() == null)
        {
            setQueuedRequests(new ArrayList<BaseRequest>());
        }
        try
        {
            // Requests are recognised by their arguments: a score, a challenge score, or an
            // achievement id, in that order of precedence; anything else is simply appended.
            String vScore = queue.getArgs().getValue("score");
            String vChallengeScore = queue.getArgs().getValue("challenge_score");
            String vAchievementId = queue.getArgs().getValue("achievementId");
            if (!TextUtils.isEmpty(vScore))
            {
                boolean isExist = false;
                // Only the best score is kept: the first queued score request with a lower value
                // is swapped for the new one. For example, queued 100 with new 150 replaces it,
                // while new 80 is dropped because a score request already exists.
                for (BaseRequest r : (List<BaseRequest>) getQueuedRequests())
                {
                    String rScore = r.getArgs().getValue("score");
                    if (!TextUtils.isEmpty(rScore))
                    {
                        isExist = true;
                        if (Long.parseLong(vScore) > Long.parseLong(rScore))
                        {
                            // Returning right after remove and add ends the iteration, so the
                            // for-each loop never continues over the modified list.
                            getQueuedRequests().remove(r);
                            getQueuedRequests().add(queue);
                            return;
                        }
                    }
                }
                if (!isExist)
                {
                    getQueuedRequests().add(queue);
                }
            }
            else if (!TextUtils.isEmpty(vChallengeScore))
            {
                boolean isExist = false;
                for (BaseRequest r : (List<BaseRequest>) getQueuedRequests())
                {
                    String rScore = r.getArgs().getValue("challenge_score");
                    if (!TextUtils.isEmpty(rScore))
                    {
                        isExist = true;
                        if (Long.parseLong(vChallengeScore) > Long
                                .parseLong(rScore))
                        {
                            getQueuedRequests().remove(r);
                            getQueuedRequests().add(queue);
                            return;
                        }
                    }
                }
                if (!isExist)
                {
                    getQueuedRequests().add(queue);
                }
            }
            else if (!TextUtils.isEmpty(vAchievementId))
            {
                boolean isExist = false;
                // Achievement unlocks are de-duplicated by id; a second request for the same
                // achievement id is not queued.
                for (BaseRequest r : (List<BaseRequest>) getQueuedRequests())
                {
                    String rAchievementId = r.getArgs().getValue(
                            "achievementId");
                    if (!TextUtils.isEmpty(rAchievementId))
                    {
                        if (vAchievementId.equals(rAchievementId))
                        {
                            isExist = true;
                            break;
                        }
                    }
                }
                if (!isExist)
                {
                    getQueuedRequests().add(queue);
                }
            }
            else
            {
                getQueuedRequests().add(queue);
            }
        }
        catch (Exception e)
        {
            // Any parse error, such as a score that is not a number, still queues the request
            // unchanged rather than losing it.
            getQueuedRequests().add(queue);
            e.printStackTrace();
        }
    }

    public CurrentUser getCurrentUser()
    {
        return mCurrentUser;
    }

    public ILogin getLoginDelegate()
    {
        return mLoginDelegate;
    }

    /**
     * 获取用户的成就，并保存到本地。
     */
    public void getMyAchievements()
    {
        // The user id is read on the calling thread before the worker starts, so the stored
        // records belong to the user signed in at call time; with no current user this throws at
        // once.
        final String currentUserId = getCurrentUser().getUserId();
        new Thread()
        {
            @Override
            public void run()
            {
                Achievement.getUserAchievements(currentUserId,
                        new Achievement.ListCallback()
                        {
                            @Override
                            public void onFailure(String error)
                            {
                                Util.log("CommunityActivity", error);
                            }

                            @SuppressWarnings("unchecked")
                            @Override
                            public void onSuccess(List list)
                            {
                                // An empty or missing list returns before anything is deleted, so
                                // the previous local achievements are kept.
                                if ((list == null) || (list.isEmpty()))
                                {
                                    return;
                                }
                                // 首先清空本地成就信息
                                DBHelper
                                        .getHelper(mContext)
                                        .deleteUserAchievements(
                                                currentUserId, 0);
                                List<Achievement> achievements = list;
                                for (Achievement a : achievements)
                                {
                                    // 本地成就类型 0 -- 我的成就
                                    a.setType(0);
                                    DBHelper.getHelper(mContext)
                                            .saveAchievement(a);
                                    // Unlocked achievements also get a user-achievement row
                                    // carrying the unlock date, so the unlocked state is stored
                                    // alongside the achievement itself.
                                    if (a.isUnlocked())
                                    {
                                        // 如果已解锁则 需要添加对应的解锁记录
                                        UserAchievement record = new UserAchievement(
                                                currentUserId, a
                                                        .getAchievementId(), a
                                                        .getUnlockDate());
                                        DBHelper.getHelper(mContext)
                                                .insertUserAchievement(record);
                                    }
                                }
                            }
                        });
            }
        }.start();
    }

    public SyncedStore getPrefs()
    {
        // Created lazily on first use and then reused by every read and edit in this class.
        if (mPrefs == null)
        {
            mPrefs = new SyncedStore(mContext);
        }
        return mPrefs;
    }

    public List getQueuedRequests()
    {
        return mQueuedRequests;
    }

    /**
     * Builds a string of iLength decimal digits, each drawn from SecureRandom in 0 to 9; leading
     * zeros are kept, so a length of 6 can give "042917".
     */
    protected String getRandomNum(int iLength)
    {
        Random rRandom = new SecureRandom();
        StringBuffer vResultBuf = new StringBuffer();
        for (int i = 0; i < iLength; i++)
        {
            vResultBuf.append(String.valueOf(rRandom.nextInt(10)));
        }
        return vResultBuf.toString();
    }

    public boolean isInLoginActivity()
    {
        return mInLoginActivity;
    }

    public boolean isLoging()
    {
        return mIsLoging;
    }

    public boolean isRedirectToMain()
    {
        return mIsRedirectToMain;
    }

    public boolean isUserLoggedIn()
    {
        // Signed-in state is defined only by a non-null current user.
        return getCurrentUser() != null;
    }

    /**
     * 检查飞行模式、网络和SIM卡状态后选择登录方式
     */
    public void lanuchLoginFlow()
    {
        // 判断是否为飞行模式
        if (Util.isAirplaneModeOn(mContext))
        {
            Util.showMessage(mContext, ResourcesUtil
                    .getString("gc_network_is_airplane_mode"));
            return;
        }
        // 判断网络状况，没有网络
        if (!Util.isNetworkConnected(mContext))
        {
            Util.showMessage(mContext, ResourcesUtil
                    .getString("gc_error_network"));
            return;
        }
        // 是否多个网络 匹配多个网络
        if (Util.isMultiNetworks(mContext))
        {
            return;
        }
        // 是否有SIM卡
        if (!Util.isSimcardAvailable(mContext))
        {
            loginFromActivity();
            return;
        }
        if (GameCommunityMain.isUseProxy())
        {
            loginByCmwap();
            return;
        }
        // 执行CMNET登录
        loginByCmnet();
    }

    /**
     * 在主线程中尝试自动登录
     */
    public void login()
    {
        // The attempt is posted to the main thread because it may show dialogs and start
        // activities; it is skipped when a login is running or a user is already signed in.
        GameCommunityMain.getInstance().getMainThreadHandler().post(
                new Runnable()
                {

                    @Override
                    public void run()
                    {
                        if (!mIsLoging && !isUserLoggedIn())
                        {
                            // Automatic login never opens CommunityActivity on success.
                            setRedirectToMain(false);

                            if (GameCommunityMain.isUseProxy())
                            {
                                // cmwap
                                loginByCmwap();
                                return;
                            }
                            // 非代理网络登录
                            User pre_login_user = getLastLoggedUser();
                            // Saved credentials need both a non-empty account and password;
                            // otherwise the stored user is cleared and the network-based flow
                            // decides the route.
                            if (pre_login_user != null && !TextUtils.isEmpty(pre_login_user.getAccount())
                                    && !TextUtils.isEmpty(pre_login_user.getPassword()))
                            {
                                // 如果之前已经记录了登录用户尝试自动登录
                                loginByWlan(pre_login_user.getAccount(), pre_login_user.getPassword(), null,
                                        pre_login_user.isRememberPassword());
                            }
                            else
                            {
                                //Clear user info
                                clearPrefs(false);
                                lanuchLoginFlow();
                            }
                        }
                    }
                });
    }

    /**
     * cmnet登录，获取token登录
     */
    public void loginByCmnet()
    {
        // When a login is already running, a call with redirect-to-main only makes sure the dialog
        // is visible and starts nothing new.
        if (mIsLoging)
        {
            if (isRedirectToMain())
            {
                // 如果是从登录接口调起登录操作
                if (!mDialog.isShowing())
                {
                    mDialog.show();
                }
            }
        }
        else
        {
            if (isRedirectToMain())
            {
                // 如果是从登录接口调起登录操作
                mDialog.show();
            }
            // The flag is set before either branch so a second call made during the SMS exchange
            // or token request is caught by the check above.
            mIsLoging = true;
            // A cached token valid for the current SIM is used directly; otherwise a new one is
            // requested by SMS.
            if (isExistAvailableToken())
            {
                // 用Token登录
                loginByToken();
            }
            else
            {
                // 发送短信获取Token
                sendMsgBindToken();
            }
        }
    }

    /**
     * cmwap登录，获取关联用户资料登录
     */
    public void loginByCmwap()
    {
        // Same guard as loginByCmnet: a running login only gets the dialog shown again when
        // redirect-to-main is set.
        if (mIsLoging)
        {
            if (isRedirectToMain())
            {
                // 如果是从登录接口调起登录操作
                if (!mDialog.isShowing())
                {
                    mDialog.show();
                }
            }
        }
        else
        {
            if (isRedirectToMain())
            {
                // 如果是从登录接口调起登录操作
                mDialog.show();
            }
            // The callback completes the session on the caller's side: failures show the error and
            // reset the session, and success closes the dialog, opens CommunityActivity when
            // redirect-to-main is set and shows a welcome message.
            loginByCmwap(new IHttpRsp()
            {
                @Override
                public void onFailure(String error)
                {
                    Util.showMessage(mContext, error);
                    onLoginFailure();
                }

                @Override
                public void onSuccess(Object response)
                {
                    mIsLoging = false;
                    if (mDialog.isShowing())
                    {
                        mDialog.dismiss();
                    }

                    if (isRedirectToMain())
                    {
                        // Start CommunityActivity
                        Context context = GameCommunityLogin.this.mContext;
                        context.startActivity(new Intent(context,
                                CommunityActivity.class));
                    }
                    if (response instanceof User)
                    {
                        // 登录成功
                        String vLoginSuccess = GameCommunityMain.getRString(ResourcesUtil
                                .getString("gc_login_success"));
                        vLoginSuccess = String.format(vLoginSuccess,
                                ((User) response).getName());
                        Util.showMessage(mContext, vLoginSuccess);
                    }
                }
            });
        }
    }

    /**
     * WLAN Login
     *
     * @param account
     *            帐户名
     * @param password
     *            密码
     */
    public void loginByWlan(final String account, final String password,
            String channelCode, final boolean rememberPassword, final IHttpRsp rsp)
    {
        RequestArgs args = new RequestArgs();
        // 是否合并参数 1合并/0不合并
        args.put("combination", "1");
        // Credentials are sent only when both are non-null; otherwise the POST to login goes out
        // with just the combination flag.
        if (account != null && password != null)
        {
            // 用户名
            args.put("user_name", account);
            // 用户密码
            args.put("user_pwd", password);
        }
        mIsLoging = true;
        NetRequest request = new NetRequest(args)
        {

            @Override
            public String method()
            {
                return "POST";
            }

            @Override
            public String path()
            {
                return getRelatedPath("login");
            }

            @Override
            public void onFailure(String error)
            {
                onLoginFailure();
                if (rsp != null)
                {
                    rsp.onFailure(error);
                }
            }

            @Override
            public void onSuccess(Object response)
            {
                mIsLoging = false;
                try
                {
                    LoginResponse loginRsp = (LoginResponse) response;
                    User loggedUser = loginRsp.getUser();
                    // The typed account, password and remember flag are attached to the returned
                    // user, so userLoggedIn stores them and login can sign in automatically with
                    // them next time.
                    loggedUser.setAccount(account);
                    loggedUser.setPassword(password);
                    loggedUser.setRememberPassword(rememberPassword);
                    userLoggedIn(loggedUser);
                    saveConfigInfos(loginRsp.getCategoryVersion(), loginRsp
                            .getCategories(), loginRsp.getModules());
                    postQuequedRequests();
                    rsp.onSuccess(loggedUser);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Any exception in the success path, including a mismatched response type,
                    // ends in this request's onFailure, which resets the session and informs the
                    // caller.
                    onFailure(GameCommunityMain.getRString(ResourcesUtil
                            .getString("gc_unexpected_response_format")));
                }
            }
        };
        request.launch();
    }

    /**
     * Send request to background to log out
     */
    public void logout(RequestDelegate delegate)
    {
        // The logout request is sent without waiting for a reply; local sign-out happens
        // immediately afterwards whatever the server answers.
        GameCommunityMain.makeRequest(new NetRequest()
        {
            @Override
            public String method()
            {
                return "GET";
            }

            @Override
            public String path()
            {
                return getRelatedPath("logon");
            }
        });
        userLoggedOut();
    }

    public void setCurrentUser(CurrentUser user)
    {
        mCurrentUser = user;
    }

    public void setInLoginActivity(boolean login)
    {
        mInLoginActivity = login;
    }

    public void setIsLoging(boolean isLoging)
    {
        this.mIsLoging = isLoging;
    }

    public void setLoginDelegate(ILogin loginDelegate)
    {
        mLoginDelegate = loginDelegate;
    }

    public void setQueuedRequests(List requests)
    {
        mQueuedRequests = requests;
    }

    public void setRedirectToMain(boolean isRedirectToMain)
    {
        this.mIsRedirectToMain = isRedirectToMain;
    }

    /**
     * 网络登录提示
     */
    public void showNetworkConfirm()
    {
        {
            // 判断是否已保存提示选择
            try
            {
                // A saved choice skips the prompt: "Y" starts the login flow at once without
                // redirecting to the main activity, and "N" does nothing; an empty value or a read
                // error falls through to the dialog.
                SyncedStore.Reader reader = getPrefs().read();
                String isConfirm = reader.getString(
                        "GC_SP_NEED_NETWORK_ALERT", "");
                reader.complete();
                if (AUTO_LOGIN_YES.equals(isConfirm))
                {
                    // 执行登录
                    setRedirectToMain(false);
                    lanuchLoginFlow();
                    return;
                }
                else if (AUTO_LOGIN_NO
                        .equals(isConfirm))
                {
                    // 不执行登录
                    return;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 解析对话框组件
        LinearLayout layout = (LinearLayout) inflater.inflate(ResourcesUtil
                .getLayout("gc_dialog_network_alert"), null);
        // 提示信息
        TextView gcTvAlertContent = (TextView) layout.findViewById(ResourcesUtil
                .getId("gcTvAlertContent"));
        // The dialog text comes from the database when a category keyed AlertInfoType exists and
        // its child entry has a non-empty name; otherwise the layout's own text is kept.
        Category alertInfoType = DBHelper.getHelper(mContext).getCategory(
                "AlertInfoType");
        if (alertInfoType != null)
        {
            Category alertInfo = DBHelper.getHelper(mContext).getCategory("0",
                    alertInfoType.getCategoryId());
            if (alertInfo != null && !TextUtils.isEmpty(alertInfo.getName()))
            {
                gcTvAlertContent.setText(alertInfo.getName());
            }
        }
        // 保存提示
        final CheckBox saveAlert = (CheckBox) layout
                .findViewById(ResourcesUtil.getId("gcCkbSaveAlert"));
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder
                .setTitle(ResourcesUtil.getString("gc_dialog_information"))
                .setView(layout)
                .setPositiveButton(
                        ResourcesUtil.getString("gc_dialog_sure"),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which)
                            {
                                try
                                {
                                    SyncedStore.Editor editor = getPrefs()
                                            .edit();
                                    // The choice is persisted only when the checkbox is ticked, so
                                    // an unticked confirm asks again next time; commit with
                                    // nothing put changes nothing.
                                    if (saveAlert.isChecked())
                                    {
                                        editor
                                                .putString(
                                                        "GC_SP_NEED_NETWORK_ALERT",
                                                        AUTO_LOGIN_YES);
                                    }
                                    editor.commit();
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                // Confirming always starts the login flow with redirect-to-main
                                // off, whether or not the choice was saved.
                                setRedirectToMain(false);
                                lanuchLoginFlow();
                            }
                        })
                .setNegativeButton(ResourcesUtil.getString("gc_dialog_clear"),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which)
                            {
                                try
                                {
                                    SyncedStore.Editor editor = getPrefs()
                                            .edit();
                                    // Declining stores "N" only when ticked and never starts a
                                    // login.
                                    if (saveAlert.isChecked())
                                    {
                                        editor
                                                .putString(
                                                        "GC_SP_NEED_NETWORK_ALERT",
                                                        AUTO_LOGIN_NO);
                                    }
                                    editor.commit();
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Called when user logged in success.This method will save user info such
     * as user name ,password, last logged in user ,et al.
     */
    public void userLoggedIn(User userDetail)
    {
        // Central success step for every route: it detects an account switch, builds the current
        // user, persists it, syncs local data and notifies the delegate.
        SyncedStore.Editor editor = getPrefs().edit();
        // A local data wipe happens only when both the saved and the new user ids are non-empty
        // and differ; a first login or a missing id keeps existing data.
        String pre_login_userId = loadLastloggedUserId();
        //如果新用户和老用户不是同一个用户则先清除原有的数据
        if (userDetail != null && !TextUtils.isEmpty(userDetail.getUserId()) && !TextUtils.isEmpty(pre_login_userId)
                && !pre_login_userId.equals(userDetail.getUserId()))
        {
            DBHelper.getHelper(mContext).deleteData(mContext);
            clearPrefs(false);
        }
        // The current user is a shallow copy of the server user, so mutable fields of the server
        // object may be shared between the two.
        mCurrentUser = new CurrentUser();
        mCurrentUser.shallowCopyAncestorType(userDetail);

        try
        {
            // 缓存用户 手机号 userId password
            saveUser(editor, userDetail);
        }
        finally
        {
            // Commit is in finally so the saved user is written even if saveUser fails part way.
            editor.commit();
        }
        // Database sync, achievement fetching and the delegate callback happen only when the user
        // has an id.
        if (!TextUtils.isEmpty(mCurrentUser.getUserId()))
        {
            // 获取用户本地数据
            User savedUser = DBHelper.getHelper(mContext).getUserById(
                    mCurrentUser.getUserId());
            // A cached profile image from a previous session is reused; otherwise the user is
            // written to the database and its row id is kept on the current user.
            if (savedUser != null && savedUser.getProfileBlob() != null)
            {
                // 设置本地头像
                mCurrentUser.setProfileBlob(savedUser.getProfileBlob());
            }
            else
            {
                // 保存用户本地数据
                mCurrentUser.setId(DBHelper.getHelper(mContext).saveUser(
                        userDetail));
            }
            // 获取用户的成就，并保存到本地。
            getMyAchievements();
            if (getLoginDelegate() != null)
            {
                getLoginDelegate().userLoggedIn(mCurrentUser);
            }
        }
    }

    /**
     * Timeout value handed to SmsUtils.sendMessage; when it expires onTimeout runs, which falls
     * back to the login screen.
     */
    private static final int SMS_TIME_OUT = 20000;

    /**
     * Maximum number of failed token polls after the SMS before giving up.
     */
    private static final int TOKEN_FETCH_COUNT = 3;

    /**
     * Delay before the first token poll and the period between polls, in milliseconds as
     * java.util.Timer uses them.
     */
    private static final int TOKEN_FETCH_DELAY = 8000;

    /**
     * Stored under GC_SP_NEED_NETWORK_ALERT when the user confirmed the network prompt and ticked
     * the save box, so later prompts start the login flow at once.
     */
    private static final String AUTO_LOGIN_YES = "Y";

    /**
     * Stored under the same key when the user declined with the save box ticked, so later prompts
     * do nothing.
     */
    private static final String AUTO_LOGIN_NO = "N";

}
