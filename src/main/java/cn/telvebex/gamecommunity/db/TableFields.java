/*
 * Holds only compile-time string and int constants: the SQLite database file name and schema
 * version, and for each table a nested class giving its table name, default sort column and column
 * names. Every nested class is final and implements Android's BaseColumns, so each also inherits
 * _ID ("_id") and _COUNT ("_count"). No code runs here. Java inlines these literal constants into
 * every class that reads them, so changing a value needs those callers recompiled. Each string
 * value is the stored column or table name, so editing one stops it matching tables already
 * created under the old spelling.
 */
package cn.telvebex.gamecommunity.db;

import android.provider.BaseColumns;

/**
 * <p>
 * 数据表文件类。
 * <p>
 * 定义数据库表的常量。
 * 
 */
public final class TableFields {
    public static final String TAG = "GameCommunity";
    /**
     * A bare file name with no path; when opened through SQLiteOpenHelper or
     * Context.openOrCreateDatabase, Android places it in the app's private databases directory.
     */
    public static final String DATABASE_NAME = "GameCommunity.db";
    /**
     * Schema version; an SQLiteOpenHelper given this number calls onUpgrade when it exceeds the
     * version stored in an existing database file, so raise it whenever a table or column string
     * below changes.
     */
    public static final int DATABASE_VERSION = 1;

    /**
     * <p>
     * 数据表文件类。
     * <p>
     * 定义数据库表的常量。
     * 
     */
    public static final class AchievementField implements BaseColumns {

        // Achievement properties
        public static final String TABLE_NAME = "Achievement";
        /**
         * Resolves at compile time to "_id", so using it as an ORDER BY term sorts ascending by
         * the inherited key column.
         */
        public static final String DEFAULT_ORDER_BY = _ID;

        /**
         * Kept apart from the inherited _id, so an achievement row carries both its local row key
         * and this achievementId value, and lookups by achievement must use this column.
         */
        public static final String ACHIEVEMENT_ID = "achievementId";
        public static final String TITLE = "title";
        public static final String DESCRIPTION = "description";
        public static final String ICON_BLOB = "iconBlob";
        public static final String IS_UNLOCKED = "isUnlocked";
        public static final String UNLOCK_DATE = "unlockDate";
        public static final String IS_SECRET = "isSecret";
        /**
         * The constant's name and its stored column name differ, so search code by the constant,
         * not by the column string.
         */
        public static final String GAMER_SCORE = "feint";
        public static final String ICON_URL = "iconUrl";
        // list note

        public static final String PAGE_INDEX = "pageIndex";

        // cache info
        public static final String UPDATE_DATE = "updateDate";
        /**
         * Shares the column string "updateDate" with other tables through UPDATE_DATE; queries
         * joining these tables must qualify it with the table name to avoid an ambiguous column.
         */
        public static final String CACHE_TYPE = "cacheType";
    }

    /**
     * <p>
     * 数据表文件类。
     * <p>
     * 定义数据库表的常量。
     * 
     */
    public static final class CategoryField implements BaseColumns {

        // Category properties
        public static final String TABLE_NAME = "Category";
        public static final String DEFAULT_ORDER_BY = _ID;

        /**
         * Unlike most tables, these values start with a capital; SQLite matches column names
         * case-insensitively, so "CategoryId" and "categoryid" name the same column.
         */
        public static final String CATEGORY_ID = "CategoryId";
        public static final String NAME = "name";
        public static final String KEY = "key";
        public static final String ICON_URL = "IconUrl";
        public static final String ICON_BLOB = "IconBlob";
        /**
         * Holds another category's id as a plain column; nothing here declares a foreign key.
         */
        public static final String PARENT_ID = "ParentId";
        public static final String DESCRIPTION = "description";
    }

    /**
     * <p>
     * 数据表文件类。
     * <p>
     * 定义数据库表的常量。
     * 
     */
    public static final class GameField implements BaseColumns {

        // Game properties
        public static final String TABLE_NAME = "Game";
        public static final String DEFAULT_ORDER_BY = _ID;

        public static final String GAME_ID = "gameId";
        public static final String NAME = "name";
        public static final String IMG_URL = "imgUrl";
        /**
         * The stored spelling differs from the constant name; keep the value as it is, because it
         * must match the column in existing tables.
         */
        public static final String IMG_BROAD_URL = "imgBoradUrl";
        public static final String IMG_BLOB = "imgBlob";
        public static final String TYPE_NAME = "GameTypeName";
        public static final String DETAIL_URL = "detailUrl";
        public static final String CP_SERVICE_ID = "cpServiceId";
        public static final String CP_NAME = "cpName";
        public static final String DESCRIPTION = "description";
        /**
         * As with IMG_BROAD_URL, the string is the stored column name and must stay spelled this
         * way to match created tables.
         */
        public static final String BILLING_TYPE = "bilingType";
        public static final String BILLING_VALUE = "billingValue";
        public static final String FEINTS = "feints";
        public static final String USER_NUM = "userNum";
        public static final String RANK = "rank";
        public static final String LAST_ONLINE_DATE = "lastOnlineDate";

        /**
         * Per-game count column, separate from the per-user GAME_ACHIEVEMENT_NUM kept in
         * UserGameField.
         */
        public static final String ACHIEVEMENT_NUM = "achievementNum";

        // user info
        public static final String HIGHEST_SCORE = "highestScore";

        // share info
        public static final String SHARE_NUM = "shareNum";

        // share info
        public static final String SHARE_DATE = "shareDate";
        /**
         * Sits with SHARE_DATE and SHARE_NUM in the same Game row, so share data is stored on the
         * game record itself, not in a table of its own.
         */
        public static final String SHARE_REASON = "shareReason";

        // cache info
        public static final String UPDATE_DATE = "updateDate";
        /**
         * Achievement, Game, Movement and User carry CACHE_TYPE alongside UPDATE_DATE; Score has
         * only UPDATE_DATE, so code that filters by CACHE_TYPE cannot be applied to the Score
         * table.
         */
        public static final String CACHE_TYPE = "cacheType";

    }

    /**
     * <p>
     * 辅助表文件类。
     * <p>
     * 定义数据库表的常量。
     * 
     */
    public static final class ListStatusField implements BaseColumns {

        // ListInfo properties
        public static final String TABLE_NAME = "ListStatus";
        public static final String DEFAULT_ORDER_BY = _ID;

        /**
         * The only identifying column besides _id; each list's paging state is found by matching
         * this key.
         */
        public static final String LIST_STATUS_KEY = "listStatusKey";

        // list note
        public static final String CURRENT_PAGE = "currentPage";
        /**
         * CURRENT_PAGE and PAGE_COUNT reuse the same strings as ModuleField, so a join of these
         * two tables needs table-qualified names.
         */
        public static final String PAGE_COUNT = "pageCount";
        public static final String TOTAL_ROWS = "totalRows";

        public static final String UPDATE_DATE = "updateDate";

    }

    /**
     * <p>
     * 数据表文件类。
     * <p>
     * 定义数据库表的常量。
     * 
     */
    public static final class ModuleField implements BaseColumns {

        // Module properties
        public static final String TABLE_NAME = "Module";
        /**
         * Written as the literal "_ID" instead of the inherited _ID constant used by the other
         * tables; SQLite compares identifiers case-insensitively, so it still names the "_id"
         * column.
         */
        public static final String DEFAULT_ORDER_BY = "_ID";

        /**
         * The only column here written in snake case; the others in this class use camel case.
         */
        public static final String MODULE_ID = "module_id";
        public static final String NAME = "name";
        public static final String IMG_URL = "imgUrl";
        public static final String IMG_BLOB = "imgBlob";
        public static final String STATUS = "status";
        public static final String SHOW_ORDER = "showOrder";
        /**
         * Module rows keep their own paging state, alongside the separate ListStatus table that
         * also stores paging.
         */
        public static final String CURRENT_PAGE = "currentPage";
        public static final String PAGE_COUNT = "pageCount";
        public static final String KEY = "key";
        public static final String PARENT = "parent";

    }

    /**
     * <p>
     * 数据表文件类。
     * <p>
     * 定义数据库表的常量。
     * 
     */
    public static final class MovementField implements BaseColumns {

        // Movement properties
        public static final String TABLE_NAME = "Movement";
        public static final String DEFAULT_ORDER_BY = _ID;

        public static final String MOVEMENT_ID = "movementId";
        /**
         * Stored as "uid", as in ScoreField and UserField, while UserAchievementField and
         * UserGameField use "userId" and PendingDataField "UserId"; joins must pair each table's
         * own constant.
         */
        public static final String USER_ID = "uid";
        public static final String TYPE = "type";
        public static final String GAME_ID = "gameId";
        public static final String NAME = "name";
        public static final String TYPE_IMG_URL = "typeImgUrl";
        public static final String MESSAGE = "message";
        /**
         * Snake case, unlike UPDATE_DATE and the other date columns in camel case.
         */
        public static final String CREATE_TIME = "create_time";
        public static final String PROFILE_URL = "profilePictureUrl";
        public static final String PROFILE_BLOB = "profilePictureBlob";
        // list note
        public static final String PAGE_INDEX = "pageIndex";

        // cache info
        public static final String UPDATE_DATE = "updateDate";
        public static final String CACHE_TYPE = "cacheType";
    }

    /**
     * <p>
     * 数据表文件类。
     * <p>
     * 定义数据库表的常量。
     * 
     */
    public static final class PendingDataField implements BaseColumns {

        // PendingData properties
        public static final String TABLE_NAME = "SavedData";
        /**
         * The table is created as "SavedData", not under the class's name, so raw SQL must use
         * this string.
         */
        public static final String DEFAULT_ORDER_BY = _ID;

        /**
         * Columns in this table start with a capital, unlike the same fields in ScoreField and
         * UserGameField.
         */
        public static final String USER_ID = "UserId";
        public static final String GAME_ID = "GameId";
        public static final String VALUE = "Value";
        public static final String ACHIEVEMENT_ID = "AchievementId";
        public static final String LEADERBOARD_ID = "LeaderboardId";
        public static final String CHALLENGE_CROSS_ID = "ChallengeCrossId";
        /**
         * Kept alongside ACHIEVEMENT_ID and LEADERBOARD_ID, so one pending row can refer to an
         * achievement, a leaderboard or a challenge.
         */
        public static final String CHALLENGE_ID = "ChallengeId";
    }

    /**
     * <p>
     * 数据表文件类。
     * <p>
     * 定义数据库表的常量。
     * 
     */
    public static final class ScoreField implements BaseColumns {

        // Score properties
        public static final String TABLE_NAME = "Score";
        /**
         * Ordering by _id gives insertion order; sorting by rank or score needs RANK or SCORE
         * passed explicitly.
         */
        public static final String DEFAULT_ORDER_BY = _ID;

        public static final String USER_ID = "uid";
        public static final String NAME = "name";
        public static final String PROFILE_URL = "profilePictureUrl";
        public static final String PROFILE_BLOB = "profilePictureBlob";
        public static final String LEADERBOARD_ID = "leaderboardId";
        public static final String LEADERBOARD_TYPE = "leaderboardType";
        public static final String GAME_ID = "gameId";
        public static final String SCORE = "score";
        public static final String COMPLETE_DATE = "completeDate";
        public static final String RANK = "rank";
        /**
         * Stored next to LEADERBOARD_ID and LEADERBOARD_TYPE, so score rows are kept apart by
         * leaderboard as well as by this value.
         */
        public static final String DATA_SPAN = "dataSpan";

        // list note
        public static final String PAGE_INDEX = "pageIndex";

        // cache info
        public static final String UPDATE_DATE = "updateDate";
    }

    /**
     * <p>
     * 数据表文件类。
     * <p>
     * 定义数据库表的常量。
     * 
     */
    public static final class UserAchievementField implements BaseColumns {

        // UserAchievement properties
        public static final String TABLE_NAME = "UserAchievement";
        public static final String DEFAULT_ORDER_BY = _ID;

        /**
         * Linking table pairing USER_ID with ACHIEVEMENT_ID; this holds only names, so any
         * uniqueness of the pair depends on the CREATE TABLE statement that uses them.
         */
        public static final String USER_ID = "userId";
        public static final String ACHIEVEMENT_ID = "achievementId";
        public static final String COMPLETE_DATE = "completeDate";
        public static final String UPDATE_DATE = "updateDate";
    }

    /**
     * <p>
     * 数据表文件类。
     * <p>
     * 定义数据库表的常量。
     * 
     */
    public static final class UserField implements BaseColumns {

        // User properties
        public static final String TABLE_NAME = "User";
        public static final String DEFAULT_ORDER_BY = _ID;

        /**
         * The same "uid" string used by ScoreField and MovementField, so these tables can be
         * joined on it.
         */
        public static final String USER_ID = "uid";
        public static final String MS_ISDN = "msisdn";
        public static final String NAME = "name";
        public static final String SEX = "sex";
        public static final String CITY = "city";
        public static final String PROVINCE = "province";
        public static final String STATE_DESC = "stateDescription";
        public static final String PROFILE_URL = "profilePictureUrl";
        public static final String PROFILE_BLOB = "profilePictureBlob";
        public static final String LEVEL = "level";
        public static final String LEVEL_EXP = "levelExp";
        public static final String CURRENT_EXP = "currentExp";
        public static final String MASTER_POINT = "masterPoint";
        public static final String ONLINE = "online";
        public static final String ACCOUNT = "account";
        /**
         * Column name only; how a value is written to it depends on the code that builds rows for
         * this table.
         */
        public static final String PASSWORD = "password";
        public static final String USER_BRAND = "ub";
        // cache field
        public static final String REMEMBER_PWD = "rememberPassword";
        /**
         * Stored in the same User row as the profile columns.
         */
        public static final String MEDAL_NUM = "medalNum";
        public static final String USER_TITLE = "userTitle";
        public static final String IS_MY_FRIEND = "isMyFriend";
        public static final String IS_MY_APPLY = "isApplyToMe";
        public static final String IS_JOIN_OPEN_GAME = "isJoinOpenGame";

        // list note
        public static final String PAGE_INDEX = "pageIndex";

        // cache info
        public static final String UPDATE_DATE = "updateDate";
        /**
         * A second date column next to UPDATE_DATE; the two are separate columns with different
         * names.
         */
        public static final String DATE_LINE = "dateline";
    }

    /**
     * <p>
     * 数据表文件类。
     * <p>
     * 定义数据库表的常量。
     * 
     */
    public static final class UserGameField implements BaseColumns {

        // UserGame properties
        public static final String TABLE_NAME = "UserGame";
        /**
         * One row per user and game pair, matched through USER_ID and GAME_ID.
         */
        public static final String DEFAULT_ORDER_BY = _ID;

        public static final String USER_ID = "userId";
        public static final String GAME_ID = "gameId";
        public static final String GAME_ACHIEVEMENT_NUM = "gameAchievementNum";
        public static final String GAME_FEINT = "gameFeint";
        public static final String RANK = "rank";
        public static final String HIGHEST_SCORE = "highestScore";
        public static final String HIGHEST_SCORE_DATE = "highestScoreDate";
        public static final String ACHIEVEMENT_COMPLETE_DATE = "achievementCompleteDate";
        public static final String LAST_DATE = "lastDate";
        /**
         * Uses the same "updateDate" string as the other tables, so it must be table-qualified in
         * joins.
         */
        public static final String UPDATE_DATE = "updateDate";

    }

}
