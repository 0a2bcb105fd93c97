/*
 * Holds the app's shared constants: server and network strings, date formats, drawable ids, item
 * and result codes, and key names for stored values. It also has a few mutable static fields that
 * carry process-wide state such as the network mode, screen type and login token. Two methods
 * build localized option lists for challenge settings from string resources looked up by name
 * through a Context. Static fields initialize in textual order when the class first loads, so the
 * date formats and drawable ids are resolved once at that point.
 */
package cn.telvebex.gamecommunity.utility;

import android.content.Context;

import cn.telvebex.gamecommunity.resource.ListItem;

import java.text.DateFormat;

public class Const
{

  /**
   * Charset name used for string and byte conversions. For example, DESUtils uses it to turn
   * plaintext into bytes and decrypted bytes back into text.
   */
  public static final String DEFAULT_CHAR_CODE = "UTF-8";
  public static final String VERSION = "2.0.0.3";
  public static final String BASE_SERVER_URL = "http://community.example/cmgcenter";
  public static final String CATEGORY_VERSION = "CategoryVersion";
  public static final String CATEGORY_ID_OF_VERSION = "-1";
  public static final String CATEGORY_ID_OF_CROSS = "-2";
  public static final String CATEGORY_GAME_CROSS = "GameCross";
  public static final String CATEGORY_CHALLENGE_LIMITS = "ChallengePepole";
  public static final String CATEGORY_CHALLENGE_TIME = "ChallengeTime";
  public static final String CATEGORY_CHALLENGE_HORNOR = "ChallengeHornor";
  public static final String CATEGORY_USER_SEX = "UserSexType";
  public static final String ANDROID_NETWORK_CMNET = "cmnet";
  public static final String ANDROID_NETWORK_CMWAP = "cmwap";
  public static final String OMS_NETWORK_INTERNET = "internet";
  public static final String OMS_NETWORK_WAP = "wap";
  /**
   * Not final, so code can switch it at run time. It starts with the same value as
   * OMS_NETWORK_INTERNET.
   */
  public static String OMS_NETWORK = "internet";
  public static final String NETWORK_WIFI = "WiFi";
  public static final String PROXY_HOST = "10.0.0.172";
  /**
   * Each format is built once at class load by Util.getDateFormat, and every caller shares that
   * one instance through these static fields.
   */
  public static final DateFormat DATE_SHORT = Util.getDateFormat("yyyy-MM-dd");
  public static final DateFormat DATE_NORMAL = Util.getDateFormat("yy-MM-dd HH:mm");
  public static final DateFormat DATE_NORMAL_CN = Util.getDateFormat("yy年M月d日HH:mm");
  public static final DateFormat DATE_LONG = Util.getDateFormat("yyyy-MM-dd HH:mm:ss");
  public static final DateFormat DATE_TIME = Util.getDateFormat("HH:mm");
  public static final String MESSAGE_SEND_TO = "1065000000";
  /**
   * Mutable static that starts at 3; any code can change it for the whole process.
   */
  public static int ScreenType = 3;

  /**
   * Builds a new array on each call, with ids "1" to "3". Each label is read from a string
   * resource found by name through ResourcesUtil, so the Context must be able to resolve those
   * resources.
   */
  public static ListItem[] getChallengePeople(Context context)
  {
    return new ListItem[]
    {
        new ListItem("1", context.getString(ResourcesUtil.getString("gc_challenge_unit_all_people"))),
        new ListItem("2", context.getString(ResourcesUtil.getString("gc_challenge_unit_all_friends"))),
        new ListItem("3", context.getString(ResourcesUtil.getString("gc_challenge_unit_sepcical"))) };
  }

  /**
   * Same pattern as getChallengePeople, but the ids start at zero: String.valueOf(0..2) gives "0",
   * "1" and "2".
   */
  public static ListItem[] getChallengeType(Context context)
  {
    return new ListItem[]
    {
        new ListItem(String.valueOf(0), context.getString(ResourcesUtil.getString("gc_challenge_pk_1v1"))),
        new ListItem(String.valueOf(1), context.getString(ResourcesUtil.getString("gc_challenge_pk_1vN"))),
        new ListItem(String.valueOf(2), context.getString(ResourcesUtil.getString("gc_challenge_pk_my_arena"))) };
  }

  /**
   * Looked up by resource name once, when Const is first loaded, and fixed for the life of the
   * process after that.
   */
  public static final int IMG_USER = ResourcesUtil.getDrawableId("gc_default_icon");
  public static final int IMG_GAME = ResourcesUtil.getDrawableId("gc_game_default_icon");
  public static final int IMG_MEDAL = ResourcesUtil.getDrawableId("gc_icon_open");
  public static final int IMG_FUNC = ResourcesUtil.getDrawableId("gc_menu_default");

  /**
   * Five distinct byte codes, 1 through 5, so a value can be compared with == against each one.
   */
  public static final byte ITEM_NULL = 0x01;
  public static final byte ITEM_EMPTY = 0x02;
  public static final byte ITEM_GET = 0x03;
  public static final byte ITEM_NEXT = 0x04;
  public static final byte ITEM_ERROR = 0x05;

  public static final String PREFIX_USER = "@";
  public static final String PREFIX_GAME = "#";

  public static final int SHARE_USER_COUNT = 5;
  /**
   * Result codes run from 1 to 15 (0x01 to 0x0F) with no gaps or repeats. A new code must use a
   * value not already taken here.
   */
  public static final int RESULT_CODE_MESSAGE_SEND = 0x01;
  public static final int RESULT_CODE_MESSAGE_DETAIL_DELETE = 0x02;
  public static final int RESULT_CODE_MESSAGE_DETAIL_READ = 0x03;
  public static final int RESULT_CODE_SEARCH_USER = 0x04;
  public static final int RESULT_CODE_TOPICAL_RELEASE = 0x05;
  public static final int RESULT_CODE_TOPICAL_REPLY = 0x06;
  public static final int RESULT_CODE_COMMENT_REPLY = 0x07;
  public static final int RESULT_CODE_REPLY_LIST = 0x08;
  public static final int RESULT_CODE_COMMENT_SEND = 0x09;
  public static final int RESULT_CODE_COMMENT_DETAIL = 0x0A;
  public static final int RESULT_CODE_SELECT_USER = 0x0B;
  public static final int RESULT_CODE_MESSAGE_SESSION_LIST = 0x0C;
  public static final int RESULT_CODE_SELECT_CONTACTS = 0x0D;
  public static final int RESULT_CODE_REPLY_COMMENT = 0x0E;
  public static final int RESULT_CODE_MESSAGE_RECEIVER = 0x0F;

  public static final String SECRET_KEY = "CHANGEME";

  public static final int VALUE_STATE_TIME = 10;
  public static final String VALUE_STATE_SCORE = "key_of_values_state_score";
  public static final String VALUE_STATE_ACHIEVEMENT = "key_of_values_state_achievement";
  public static final String VALUE_STATE_CHALLENGE = "key_of_values_state_challenge";
  public static final String VALUE_STATE_SHARE = "key_of_values_state_share";
  public static final String VALUE_STATE_SCORE_MESSAGE = "key_of_values_state_score_message";

  public static final String REGISTER_USER_URL = "http://portal.example/home/wap/do.php?ac=YOUR_REGISTER_ACTION_ID";
  public static final String CMD_TOKEN = "cmnetToken";

  public static final String METHOD_GET = "GET";
  public static final String METHOD_POST = "POST";
  public static final String METHOD_PUT = "PUT";
  public static final String METHOD_DELETE = "DELETE";
  public static final int CACHE_TIME = 60;
  /**
   * Key names under which the login token, IMSI, last accounts and last user are stored. Changing
   * a key string leaves values saved under the old key unreachable.
   */
  public static final String SP_LOGIN_TOKEN_KEY = "GC_SP_KEY_TOKEN";
  public static final String SP_LOGIN_IMSI_KEY = "GC_SP_KEY_IMSI";
  public static final String SP_NETWORK_ALERT_KEY = "GC_SP_NEED_NETWORK_ALERT";
  public static final String SP_LAST_SINA_ACCOUNT = "last_sina_account";
  public static final String SP_LAST_SINA_PASSWORD = "last_sina_password";
  public static final String SP_LAST_RENREN_ACCOUNT = "last_renren_account";
  public static final String SP_LAST_RENREN_PASSWORD = "last_renren_password";
  public static final String SP_LAST_LOGED_USER = "last_logged_in_user";
  public static final String SP_LAST_LOGED_USER_ID = "last_logged_user_id";
  public static final String SP_LAST_LOGED_USER_NAME = "last_logged_in_user_name";

  /**
   * Process-wide session state. It starts as empty strings rather than null, so callers can
   * compare or concatenate before anything is set.
   */
  public static String sSimId = "";
  public static String sRandomId = "";
  public static String sLoginToken = "";

  /**
   * Connection kind, one of three constants.
   */
  public enum Network
  {
    WIFI,

    /**
     * 移动networkWap类型，即cmwap或uniwap
     */
    CMWAP,

    /**
     * 移动networkNet类型，即cmnet或uninet
     */
    CMNET;
  }
}
