/*
 * Keeps a local SQLite cache of scores, achievements, players, games, activity entries, modules,
 * categories, list paging state and saved score, achievement and challenge values, and turns its
 * rows back into entity objects. Public get, insert, update, delete and save methods build
 * ContentValues or where clauses, take the shared fair lock, open the writable database on first
 * use, and pass the work to a private dispatcher. That dispatcher picks a data-access object from
 * DataAccessFactory by ACTION_ constant. Read methods copy each cursor row into a new entity, and
 * several of them also drop rows whose updateDate is not later than the cutoff from
 * Util.getLimitedDate(). The save methods look a row up and then insert or update it, each step
 * under its own lock. Failures inside the data calls are printed and reported as -1, an empty list
 * or null.
 */
package cn.telvebex.gamecommunity.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import cn.telvebex.gamecommunity.resource.Achievement;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.Game;
import cn.telvebex.gamecommunity.resource.ListStatus;
import cn.telvebex.gamecommunity.resource.Module;
import cn.telvebex.gamecommunity.resource.Movement;
import cn.telvebex.gamecommunity.resource.PendingData;
import cn.telvebex.gamecommunity.resource.Score;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.resource.UserAchievement;
import cn.telvebex.gamecommunity.resource.UserGame;
import cn.telvebex.gamecommunity.utility.ScoreType;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 数据库辅助类，提供该类的对象可以简化对一些实体类的操作，如增删改查
 */
public final class DBHelper extends SQLiteOpenHelper {
    /**
     * The name and version go to SQLiteOpenHelper. Raising the version makes the framework call
     * onUpgrade on the next open, and onUpgrade drops and rebuilds every table, so all cached rows
     * are lost.
     */
    private final static String DATABASE_NAME = "GameCommunity.db";
    private final static int DATABASE_VERSION = 1;
    /**
     * Process-wide instance handed out by both getHelper overloads. It is replaced, not reused,
     * whenever it is missing or its mDb is null or closed.
     */
    private static DBHelper helper = null;
    /**
     * The ACTION_ constants 1 to 11 are the only values the private insert, delete, query and
     * update dispatchers recognise. Any other number falls through their switch and leaves the
     * default result: -1 for writes and null for queries.
     */
    public static final int ACTION_SCORE = 1;
    public static final int ACTION_ACHIEVEMENT = 2;
    public static final int ACTION_USER = 3;
    public static final int ACTION_MOVEMENT = 4;
    public static final int ACTION_LIST_STATUS = 5;
    public static final int ACTION_MODULE = 6;
    public static final int ACTION_USER_ACHIEVEMENT = 7;
    public static final int ACTION_GAME = 8;
    public static final int ACTION_USER_GAME = 9;
    public static final int ACTION_CATEGORY = 10;
    public static final int ACTION_PENDINGDATA = 11;
    /**
     * Where clause meaning every row. SQLite treats the literal 1 as true, so "WHERE 1" matches
     * all rows. The get methods can also append " AND updateDate>'...'" to it, giving a valid
     * clause such as "1 AND updateDate>'cutoff'".
     */
    public static final String WHERE_TO_ALL_ROWS = "1";
    /**
     * Static context used by the no-argument getHelper when it has to build a new instance. It is
     * only written by getHelper(Context) during a rebuild, or by direct assignment, so it must be
     * set before the first no-argument call.
     */
    public static Context context = null;
    /**
     * Source of the per-table data-access objects used by the private dispatchers. It is created
     * once per helper in the constructor.
     */
    protected DataAccessFactory mDataAccessFactory = null;
    /**
     * Writable database handle, opened lazily by openDataBase and shared by every operation on
     * this instance. It stays null until the first locked operation runs, or after a failed open.
     */
    protected SQLiteDatabase mDb = null;
    /**
     * Fair reentrant lock that serialises the public operations of this instance. Fairness hands
     * the lock to waiting threads in arrival order. Reentrancy lets a thread holding it through
     * lockDatabase call the public methods, which lock again.
     */
    private final ReentrantLock mLock;

    /**
     * Only registers the database name and version with SQLiteOpenHelper and prepares the factory
     * and lock. No database is opened here; mDb stays null until openDataBase runs.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mDataAccessFactory = new DataAccessFactory();
        mLock = new ReentrantLock(true);
    }

    /**
     * 删除操作
     *
     * @param action    操作类型，只能是本类中定义的常量值
     * @param where     条件语句，SQL语法中where后面的部分
     * @param whereArgs 条件语句的参数
     * @return 删除的行数，返回-1表示删除失败
     */
    private long delete(int action, String where, String[] whereArgs) {
        // Starts at -1 so that a failed call, or an action without a case in the switch below,
        // reports failure. On success it holds the count returned by the data-access object.
        long result = -1;
        try {
            // Reads mDb without opening it, so callers must already have called openDataBase. The
            // public delete methods do this while holding mLock.
            SQLiteDatabase db = this.mDb;
            switch (action) {
                case ACTION_SCORE:
                    result = mDataAccessFactory.getScoreDal().delete(db, where, whereArgs);
                    break;
                case ACTION_ACHIEVEMENT:
                    result = mDataAccessFactory.getAchievementDal().delete(db, where, whereArgs);
                    break;
                case ACTION_USER:
                    result = mDataAccessFactory.getUserDal().delete(db, where, whereArgs);
                    break;
                case ACTION_MOVEMENT:
                    result = mDataAccessFactory.getMovementDal().delete(db, where, whereArgs);
                    break;
                case ACTION_LIST_STATUS:
                    result = mDataAccessFactory.getListStatusDal().delete(db, where, whereArgs);
                    break;
                case ACTION_MODULE:
                    result = mDataAccessFactory.getModuleDal().delete(db, where, whereArgs);
                    break;
                case ACTION_USER_ACHIEVEMENT:
                    result = mDataAccessFactory.getUserAchievementDal().delete(db, where, whereArgs);
                    break;
                case ACTION_GAME:
                    result = mDataAccessFactory.getGameDal().delete(db, where, whereArgs);
                    break;
                case ACTION_USER_GAME:
                    result = mDataAccessFactory.getUserGameDal().delete(db, where, whereArgs);
                    break;
                case ACTION_CATEGORY:
                    result = mDataAccessFactory.getCategoryDal().delete(db, where, whereArgs);
                    break;
                case ACTION_PENDINGDATA:
                    result = mDataAccessFactory.getPendingDataDal().delete(db, where, whereArgs);
                    break;
            }
        } catch (Exception ex) {
            // The exception is swallowed and result keeps -1, so callers see failure only through
            // the return value.
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * 执行一批SQL语句，批处理
     *
     * @param sqlArray SQL语句数组
     */
    private void executeBatch(String[] sqlArray, SQLiteDatabase db) {
        // A null array is a no-op. A non-null one runs inside a single transaction, so either
        // every statement is kept or all are rolled back.
        if (sqlArray == null)
            return;
        try {
            // Everything between beginTransaction and endTransaction is one unit. If any execSQL
            // throws, setTransactionSuccessful is skipped and endTransaction rolls back the
            // statements that already ran.
            db.beginTransaction();
            int sqlCount = sqlArray.length;
            for (int i = 0; i < sqlCount; i++) {
                // Null or empty entries are skipped. onUpgrade relies on this because it allocates
                // 16 slots and fills only 11, leaving 5 nulls at the end.
                if (sqlArray[i] == null || "".equals(sqlArray[i])) {
                    continue;
                }
                db.execSQL(sqlArray[i]);
            }
            db.setTransactionSuccessful(); // 标记事务成功，未标记则结束事务时回滚
        } catch (Exception e) {
            // Errors are only printed. The caller cannot tell that the batch was rolled back;
            // onCreate, for example, logs its success message after this returns either way.
            e.printStackTrace();
        } finally {
            db.endTransaction(); // 结束事务
        }
    }

    /**
     * 获取数据库辅助类实例，实例不存在或数据库未打开时重新创建
     *
     * @return 数据库辅助类实例
     */
    public static DBHelper getHelper() {
        // Rebuilds when there is no instance, or when the instance has never opened its database
        // or has been closed. A fresh instance has mDb null until one of its operations calls
        // openDataBase, so calls made before that each create another instance with its own lock.
        if (helper == null || helper.mDb == null || !helper.mDb.isOpen()) {
            openDBHelper(context);
        }
        return helper;
    }

    /**
     * 获取数据库辅助类实例，重新创建时同时保存上下文
     *
     * @param context 上下文
     * @return 数据库辅助类实例
     */
    public static DBHelper getHelper(Context context) {
        // Same rebuild rule as the no-argument overload. The given context is stored in the static
        // field only when a rebuild happens, and is then reused by later no-argument calls.
        if (helper == null || helper.mDb == null || !helper.mDb.isOpen()) {
            DBHelper.context = context;
            openDBHelper(context);
        }
        return helper;
    }

    /**
     * 插入操作
     *
     * @param action 操作类型，只能是本类中定义的常量值
     * @param values 要插入的字段名和相应的值
     * @return 插入ID，返回-1表示插入失败
     */
    private long insert(int action, ContentValues values) {
        // Same dispatch pattern as delete. Result is the new row ID from the data-access object,
        // or -1 on an exception or an unknown action.
        long result = -1;
        try {
            // Uses mDb as it is. insertCategory and insertModule call this without calling
            // openDataBase first, so they depend on some earlier operation having opened the
            // handle.
            SQLiteDatabase db = this.mDb;
            switch (action) {
                case ACTION_SCORE:
                    result = mDataAccessFactory.getScoreDal().insert(db, values);
                    break;
                case ACTION_ACHIEVEMENT:
                    result = mDataAccessFactory.getAchievementDal().insert(db, values);
                    break;
                case ACTION_USER:
                    result = mDataAccessFactory.getUserDal().insert(db, values);
                    break;
                case ACTION_MOVEMENT:
                    result = mDataAccessFactory.getMovementDal().insert(db, values);
                    break;
                case ACTION_LIST_STATUS:
                    result = mDataAccessFactory.getListStatusDal().insert(db, values);
                    break;
                case ACTION_MODULE:
                    result = mDataAccessFactory.getModuleDal().insert(db, values);
                    break;
                case ACTION_USER_ACHIEVEMENT:
                    result = mDataAccessFactory.getUserAchievementDal().insert(db, values);
                    break;
                case ACTION_GAME:
                    result = mDataAccessFactory.getGameDal().insert(db, values);
                    break;
                case ACTION_USER_GAME:
                    result = mDataAccessFactory.getUserGameDal().insert(db, values);
                    break;
                case ACTION_CATEGORY:
                    result = mDataAccessFactory.getCategoryDal().insert(db, values);
                    break;
                case ACTION_PENDINGDATA:
                    result = mDataAccessFactory.getPendingDataDal().insert(db, values);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * 创建数据库辅助类实例
     *
     * @param context 上下文
     */
    public static void openDBHelper(Context context) {
        try {
            // Replaces the static instance outright. The previous instance is not closed here, and
            // the new one brings its own lock, so threads still holding the old reference are not
            // serialised with the new one.
            helper = new DBHelper(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询操作，不限制返回的行
     *
     * @param action        操作类型，只能是本类中定义的常量值
     * @param columns       要返回的字段
     * @param selection     约束条件，SQL语法中where后面的部分
     * @param selectionArgs 约束条件的参数
     * @param orderBy       排序字段
     * @return 游标，失败时返回null
     */
    private Cursor query(int action, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        // Passing -1 for both start and count means no paging, for every table.
        return query(action, columns, selection, selectionArgs, orderBy, -1, -1);
    }

    /**
     * 查询操作
     *
     * @param action        操作类型，只能是本类中定义的常量值
     * @param columns       要返回的字段
     * @param selection     约束条件，SQL语法中where后面的部分
     * @param selectionArgs 约束条件的参数
     * @param orderBy       排序字段
     * @param start         起始位置，-1表示不限制（游戏、玩家排行、分类和保存数据不使用）
     * @param count         返回数量，-1表示不限制（游戏、玩家排行、分类和保存数据不使用）
     * @return 游标，失败时返回null
     */
    private Cursor query(int action, String[] columns, String selection, String[] selectionArgs, String orderBy,
                         int start, int count) {
        Cursor cursor;
        try {
            SQLiteDatabase db = this.mDb;
            // The first seven actions forward start and count to their data-access object. The
            // last four use a query without paging, so start and count are ignored for them.
            switch (action) {
                case ACTION_SCORE:
                    cursor = mDataAccessFactory.getScoreDal().query(db, columns, selection, selectionArgs, orderBy, start, count);
                    break;
                case ACTION_ACHIEVEMENT:
                    cursor = mDataAccessFactory.getAchievementDal().query(db, columns, selection, selectionArgs, orderBy, start, count);
                    break;
                case ACTION_USER:
                    cursor = mDataAccessFactory.getUserDal().query(db, columns, selection, selectionArgs, orderBy, start, count);
                    break;
                case ACTION_MOVEMENT:
                    cursor = mDataAccessFactory.getMovementDal().query(db, columns, selection, selectionArgs, orderBy, start, count);
                    break;
                case ACTION_LIST_STATUS:
                    cursor = mDataAccessFactory.getListStatusDal().query(db, columns, selection, selectionArgs, orderBy, start, count);
                    break;
                case ACTION_MODULE:
                    cursor = mDataAccessFactory.getModuleDal().query(db, columns, selection, selectionArgs, orderBy, start, count);
                    break;
                case ACTION_USER_ACHIEVEMENT:
                    cursor = mDataAccessFactory.getUserAchievementDal().query(db, columns, selection, selectionArgs, orderBy, start, count);
                    break;
                case ACTION_GAME:
                    // Game, UserGame, Category and pending-data queries call the five-argument
                    // query, so any start and count given to this method are dropped.
                    cursor = mDataAccessFactory.getGameDal().query(db, columns, selection, selectionArgs, orderBy);
                    break;
                case ACTION_USER_GAME:
                    cursor = mDataAccessFactory.getUserGameDal().query(db, columns, selection, selectionArgs, orderBy);
                    break;
                case ACTION_CATEGORY:
                    cursor = mDataAccessFactory.getCategoryDal().query(db, columns, selection, selectionArgs, orderBy);
                    break;
                case ACTION_PENDINGDATA:
                    cursor = mDataAccessFactory.getPendingDataDal().query(db, columns, selection, selectionArgs, orderBy);
                    break;
                default:
                    // An unknown action yields null. Every public reader checks for null and
                    // returns its empty list.
                    cursor = null;
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception also yields null rather than a half-built cursor, so callers need only
            // the single null check.
            cursor = null;
        }
        return cursor;
    }

    /**
     * 更新操作
     *
     * @param action 操作类型，只能是本类中定义的常量值
     * @param where  条件语句，SQL语法中where后面的部分
     * @param values 要更新的字段名和相应的值，只更新设定了的字段，未设定的字段保持原值不变
     * @return 更新的行数，返回-1表示更新失败
     */
    private long update(int action, String where, ContentValues values) {
        // This overload hands values before the where text and has no whereArgs, so the clause
        // must be complete SQL. It has no case for ACTION_USER_ACHIEVEMENT or ACTION_USER_GAME,
        // which therefore return -1.
        long result = -1;
        try {
            SQLiteDatabase db = this.mDb;
            switch (action) {
                case ACTION_SCORE:
                    result = mDataAccessFactory.getScoreDal().update(db, values, where);
                    break;
                case ACTION_ACHIEVEMENT:
                    result = mDataAccessFactory.getAchievementDal().update(db, values, where);
                    break;
                case ACTION_USER:
                    result = mDataAccessFactory.getUserDal().update(db, values, where);
                    break;
                case ACTION_MOVEMENT:
                    result = mDataAccessFactory.getMovementDal().update(db, values, where);
                    break;
                case ACTION_LIST_STATUS:
                    result = mDataAccessFactory.getListStatusDal().update(db, values, where);
                    break;
                case ACTION_MODULE:
                    result = mDataAccessFactory.getModuleDal().update(db, values, where);
                    break;
                case ACTION_GAME:
                    result = mDataAccessFactory.getGameDal().update(db, values, where);
                    break;
                case ACTION_CATEGORY:
                    result = mDataAccessFactory.getCategoryDal().update(db, values, where);
                    break;
                case ACTION_PENDINGDATA:
                    result = mDataAccessFactory.getPendingDataDal().update(db, values, where);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * 更新操作
     *
     * @param action    操作类型，只能是本类中定义的常量值
     * @param where     条件语句，SQL语法中where后面的部分
     * @param whereArgs 条件语句的参数
     * @param values    要更新的字段名和相应的值，只更新设定了的字段，未设定的字段保持原值不变
     * @return 更新的行数，返回-1表示更新失败
     */
    private long update(int action, String where, String[] whereArgs, ContentValues values) {
        // Parameterised overload used by most public update methods. There is no
        // ACTION_USER_ACHIEVEMENT case, so that action returns -1 without touching the database.
        long result = -1;
        try {
            SQLiteDatabase db = this.mDb;
            switch (action) {
                case ACTION_SCORE:
                    result = mDataAccessFactory.getScoreDal().update(db, where, whereArgs, values);
                    break;
                case ACTION_ACHIEVEMENT:
                    result = mDataAccessFactory.getAchievementDal().update(db, where, whereArgs, values);
                    break;
                case ACTION_USER:
                    result = mDataAccessFactory.getUserDal().update(db, where, whereArgs, values);
                    break;
                case ACTION_MOVEMENT:
                    result = mDataAccessFactory.getMovementDal().update(db, where, whereArgs, values);
                    break;
                case ACTION_LIST_STATUS:
                    result = mDataAccessFactory.getListStatusDal().update(db, where, whereArgs, values);
                    break;
                case ACTION_MODULE:
                    result = mDataAccessFactory.getModuleDal().update(db, where, whereArgs, values);
                    break;
                case ACTION_GAME:
                    result = mDataAccessFactory.getGameDal().update(db, where, whereArgs, values);
                    break;
                case ACTION_USER_GAME:
                    result = mDataAccessFactory.getUserGameDal().update(db, where, whereArgs, values);
                    break;
                case ACTION_CATEGORY:
                    result = mDataAccessFactory.getCategoryDal().update(db, where, whereArgs, values);
                    break;
                case ACTION_PENDINGDATA:
                    result = mDataAccessFactory.getPendingDataDal().update(db, where, whereArgs, values);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * 关闭数据库
     */
    @Override
    public final void close() {
        // Closes the shared handle but leaves mDb set. openDataBase on this instance only opens
        // when mDb is null, so it will not reopen it. getHelper instead notices isOpen() is false
        // and builds a new instance.
        if (this.mDb != null && this.mDb.isOpen()) {
            this.mDb.close();
        }
    }

    /**
     * 空实现，数据库连接保持打开
     */
    public final void closeDataBase() {
    }

    /**
     * 删除所有成就
     *
     * @return 删除的行数，返回-1表示删除失败
     */
    public final long deleteAchievements() {
        // Clears the whole Achievement table; the ID is not used as a filter.
        return deleteAchievements(WHERE_TO_ALL_ROWS, null);
    }

    /**
     * 删除所有指定缓存类型的成就
     *
     * @param cacheType 缓存类型
     * @return 删除的行数，返回-1表示删除失败
     */
    public final long deleteAchievements(int cacheType) {
        // Parameterised match on cacheType. For example cacheType 2 gives "cacheType=?" with
        // argument "2", and SQLite's integer column affinity makes the text argument compare equal
        // to the stored 2.
        String where = String.format("%s=?", "cacheType");
        String[] whereArgs = new String[]{String.valueOf(cacheType)};
        return deleteAchievements(where, whereArgs);
    }

    /**
     * 根据约束条件删除成就
     *
     * @param selection 约束条件，SQL语法中where后面的部分
     * @param whereArgs 约束条件的参数
     * @return 删除的行数，返回-1表示删除失败
     */
    public final long deleteAchievements(String selection, String[] whereArgs) {
        try {
            // Pattern shared by every public delete: lock, make sure the handle is open, dispatch,
            // and unlock in finally so an exception cannot leave the lock held. The return inside
            // try still runs finally first.
            mLock.lock();
            openDataBase();
            return delete(ACTION_ACHIEVEMENT, selection, whereArgs);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            mLock.unlock();
        }
        // Only reached when lock, open or dispatch threw. The private delete already catches its
        // own errors and returns -1 itself.
        return -1;
    }

    /**
     * 删除所有分类
     *
     * @return 删除的行数，返回-1表示删除失败
     */
    public final long deleteCategories() {
        return deleteCategories(WHERE_TO_ALL_ROWS, null);
    }

    /**
     * 删除指定分类
     *
     * @param categoryKey   分类KEY
     * @param needLinkChild 是否同时删除子分类
     * @return 删除的行数，返回-1表示删除失败
     */
    public final long deleteCategories(String categoryKey, boolean needLinkChild) {
        // String.valueOf turns a null key into the text "null", so a null key matches only a row
        // whose key column holds that text.
        String[] keyArgs = new String[]{String.valueOf(categoryKey)};
        if (needLinkChild) {
            // The lookup runs under its own lock and the deletes under theirs, so the parent row
            // is read before either delete starts. The children are then matched by the parent's
            // CategoryId, not by its key.
            Category category = getCategory(categoryKey);
            if (category != null) {
                // The result is the sum of both deletes. For example, one parent row plus three
                // children with ParentId equal to its CategoryId returns 1 + 3 = 4.
                return deleteCategories("key =? ", keyArgs) + deleteCategories("ParentId =? ", new String[]{String.valueOf(category.getCategoryId())});
            } else {
                return deleteCategories("key =? ", keyArgs);
            }
        } else {
            return deleteCategories("key =? ", keyArgs);
        }
    }

    /**
     * 根据约束条件删除分类
     *
     * @param selection 约束条件，SQL语法中where后面的部分
     * @param whereArgs 约束条件的参数
     * @return 删除的行数，返回-1表示删除失败
     */
    public final long deleteCategories(String selection, String[] whereArgs) {
        try {
            mLock.lock();
            openDataBase();
            return delete(ACTION_CATEGORY, selection, whereArgs);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            mLock.unlock();
        }
        return -1;
    }

    /**
     * 删除缓存数据，不包括模块、游戏分类和保存的积分、成就或者挑战数据
     */
    public final void deleteData(Context context) {
        // Each delete below takes and releases the lock on its own, so the tables are not cleared
        // as one transaction. Modules, categories and pending data are left in place.
        deleteAchievements();
        deleteUsers();
        deleteScores();
        deleteMovements();
        deleteListStatus();
        deleteUserAchievements();
        deleteUserGames();
        deleteGames();
    }

    /**
     * 删除所有游戏
     *
     * @return 删除的行数，返回-1表示删除失败
     */
    public final long deleteGames() {
        return deleteGames(WHERE_TO_ALL_ROWS, null);
    }

    /**
     * Builds the clause by concatenation, for example type 3 gives "cacheType=3", and sends no
     * whereArgs.
     */
    public final long deleteGames(int type) {
        return deleteGames("cacheType" + "=" + type, null);
    }

    /**
     * 根据约束条件删除游戏
     *
     * @param selection 约束条件，SQL语法中where后面的部分
     * @param whereArgs 约束条件的参数
     * @return 删除的行数，返回-1表示删除失败
     */
    public final long deleteGames(String selection, String[] whereArgs) {
        try {
            mLock.lock();
            openDataBase();
            return delete(ACTION_GAME, selection, whereArgs);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            mLock.unlock();
        }
        return -1;
    }

    /**
     * 删除所有列表状态
     *
     * @return 删除的行数，返回-1表示删除失败
     */
    public final long deleteListStatus() {
        return deleteListStatus(WHERE_TO_ALL_ROWS, null);
    }

    /**
     * 删除指定的列表状态
     *
     * @param key 列表状态标识字段的值
     * @return 删除的行数，返回-1表示删除失败
     */
    public final long deleteListStatus(String key) {
        // Deletes the single paging row for one list key, using a parameterised clause.
        String where = String.format("%s=?", "listStatusKey");
        return deleteListStatus(where, new String[]{String.valueOf(key)});
    }

    /**
     * 根据约束条件删除列表状态
     *
     * @param where     约束条件，SQL语法中where后面的部分
     * @param whereArgs 约束条件的参数
     * @return 删除的行数，返回-1表示删除失败
     */
    public final long deleteListStatus(String where, String[] whereArgs) {
        try {
            mLock.lock();
            openDataBase();
            return delete(ACTION_LIST_STATUS, where, whereArgs);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            mLock.unlock();
        }
        return -1;
    }

    /**
     * 删除所有模块
     *
     * @return 删除的行数，返回-1表示删除失败
     */
    public final long deleteModules() {
        return deleteModules(WHERE_TO_ALL_ROWS, null);
    }

    /**
     * 根据父模块ID删除模块
     *
     * @param parentId 父模块ID
     * @return 删除的行数，返回-1表示删除失败
     */
    public final long deleteModules(int parentId) {
        // The ID is inlined in quotes, for example 7 gives "parent='7'". Because parent is an
        // INTEGER column, SQLite converts the quoted literal to a number before comparing, so rows
        // with parent 7 match.
        String where = String.format("%s='%s'", "parent", parentId);
        return deleteModules(where, null);
    }

    /**
     * 根据约束条件删除模块
     *
     * @param selection 约束条件，SQL语法中where后面的部分
     * @param whereArgs 约束条件的参数
     * @return 删除的行数，-1删除失败
     */
    public final long deleteModules(String selection, String[] whereArgs) {
        try {
            mLock.lock();
            openDataBase();
            return delete(ACTION_MODULE, selection, whereArgs);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            mLock.unlock();
        }
        return -1;
    }

    /**
     * 删除所有动态
     *
     * @return 删除的行数，返回-1表示删除失败
     */
    public final long deleteMovements() {
        return deleteMovements(WHERE_TO_ALL_ROWS, null);
    }

    /**
     * 删除指定缓存类型的动态
     *
     * @param cacheType 缓存类型
     * @return 删除的行数，返回-1表示删除失败
     */
    public final long deleteMovements(int cacheType) {
        // Inlined like deleteModules(int). cacheType 1 becomes "cacheType='1' ", which the integer
        // column affinity compares as the number 1.
        return deleteMovements(String.format("%s='%s' ", "cacheType", cacheType), null);
    }

    /**
     * 根据约束条件删除动态
     *
     * @param selection 约束条件，SQL语法中where后面的部分
     * @param whereArgs 约束条件的参数
     * @return 删除的行数，返回-1表示删除失败
     */
    public final long deleteMovements(String selection, String[] whereArgs) {
        try {
            mLock.lock();
            openDataBase();
            return delete(ACTION_MOVEMENT, selection, whereArgs);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            mLock.unlock();
        }
        return -1;
    }

    /**
     * 删除指定游戏的所有动态
     *
     * @param gameId 游戏ID
     * @return 删除的行数，返回-1表示删除失败
     */
    public final long deleteMovementsByGameId(String gameId) {
        // Removes every cached activity entry for one game, whatever its cacheType.
        return deleteMovements(String.format("%s=? ", "gameId"), new String[]{String.valueOf(gameId)});
    }

    /**
     * 删除指定玩家的所有动态
     *
     * @param userId 玩家ID
     * @return 删除的行数，返回-1表示删除失败
     */
    public final long deleteMovementsByUserId(String userId) {
        // Matches on the uid column, which holds the player ID copied from Movement.getUserId() at
        // insert time.
        return deleteMovements(String.format("%s=? ", "uid"), new String[]{String.valueOf(userId)});
    }

    /**
     * 删除所有的保存的积分、成就或者挑战数据
     *
     * @return 删除的行数，返回-1表示删除失败
     */
    public final long deletePendingDatas() {
        // Clears every saved score, achievement and challenge value, unlike deleteData, which
        // keeps them.
        return deletePendingDatas(WHERE_TO_ALL_ROWS, null);
    }

    /**
     * 根据约束条件删除所有的保存的积分、成就或者挑战数据
     *
     * @param selection 约束条件，SQL语法中where后面的部分
     * @param whereArgs 约束条件的参数
     * @return 删除的行数，返回-1表示删除失败
     */
    public final long deletePendingDatas(String selection, String[] whereArgs) {
        try {
            mLock.lock();
            openDataBase();
            return delete(ACTION_PENDINGDATA, selection, whereArgs);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            mLock.unlock();
        }
        return -1;
    }

    /**
     * 删除所有排行榜积分
     *
     * @return 删除的行数，返回-1表示删除失败
     */
    public final long deleteScores() {
        // Clears all Score rows for every game and leaderboard.
        return deleteScores(WHERE_TO_ALL_ROWS, null);
    }

    /**
     * 根据约束条件删除排行榜积分
     *
     * @param selection 约束条件，SQL语法中where后面的部分
     * @param whereArgs 约束条件的参数
     * @return 删除的行数，返回-1表示删除失败
     */
    public final long deleteScores(String selection, String[] whereArgs) {
        try {
            mLock.lock();
            openDataBase();
            return delete(ACTION_SCORE, selection, whereArgs);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            mLock.unlock();
        }
        return -1;
    }

    /**
     * 删除所有玩家成就
     *
     * @return 删除的行数，返回-1表示删除失败
     */
    public final long deleteUserAchievements() {
        // Clears the whole player-achievement link table; the Achievement rows themselves stay.
        return deleteUserAchievements(WHERE_TO_ALL_ROWS, null);
    }

    /**
     * 删除指定玩家的指定缓存类型的玩家成就
     *
     * @param userId    玩家ID
     * @param cacheType 玩家成就的缓存类型
     * @return 删除的行数，返回-1表示删除失败
     */
    public final long deleteUserAchievements(String userId, int cacheType) {
        // The subquery picks achievement IDs of the given cacheType from the Achievement table, so
        // only links for this player to achievements of that cache type are removed. For example,
        // userId "u1" and cacheType 2 produce arguments {"u1", "2"}.
        String where = String.format(" %s=? and %s in (select %s from %s where %s=?) ", "userId", "achievementId", "achievementId", "Achievement", "cacheType");
        String[] whereArgs = new String[]{userId, String.valueOf(cacheType)};
        return deleteUserAchievements(where, whereArgs);
    }

    /**
     * 根据约束条件删除玩家成就
     *
     * @param selection 约束条件，SQL语法中where后面的部分
     * @param whereArgs 约束条件的参数
     * @return 删除的行数，返回-1表示删除失败
     */
    public final long deleteUserAchievements(String selection, String[] whereArgs) {
        try {
            mLock.lock();
            openDataBase();
            return delete(ACTION_USER_ACHIEVEMENT, selection, whereArgs);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            mLock.unlock();
        }
        return -1;
    }

    /**
     * 删除所有玩家排行
     *
     * @return 删除的行数，返回-1表示删除失败
     */
    public final long deleteUserGames() {
        // Clears every UserGame row, that is the per-player game rankings.
        return deleteUserGames(WHERE_TO_ALL_ROWS, null);
    }

    /**
     * 根据约束条件删除玩家排行
     *
     * @param selection 约束条件，SQL语法中where后面的部分
     * @param whereArgs 约束条件的参数
     * @return 删除的行数，返回-1表示删除失败
     */
    public final long deleteUserGames(String selection, String[] whereArgs) {
        try {
            mLock.lock();
            openDataBase();
            return delete(ACTION_USER_GAME, selection, whereArgs);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            mLock.unlock();
        }
        return -1;
    }

    /**
     * Removes all ranking rows of one player across every game.
     */
    public final long deleteUserGamesByUser(String userId) {
        return deleteUserGames("userId=?", new String[]{String.valueOf(userId)});
    }

    /**
     * 删除所有玩家
     *
     * @return 删除的行数，返回-1表示删除失败
     */
    public final long deleteUsers() {
        return deleteUsers(WHERE_TO_ALL_ROWS, null);
    }

    /**
     * 删除指定类型的玩家
     *
     * @param type 删除的玩家类型
     * @return 删除的行数，返回-1表示删除失败，类型不支持时返回0
     */
    public final long deleteUsers(int type) {
        // Type 1 deletes cached friends and type 2 deletes players with isApplyToMe set. Any other
        // type returns 0 without opening the database.
        long result = 0;
        switch (type) {
            case 1:
                // Flags are stored as the text "true" or "false", so the comparison is against the
                // quoted word. String.format with no arguments returns the text unchanged.
                result = deleteUsers(String.format("isMyFriend='true'"), null);
                break;
            case 2:
                result = deleteUsers(String.format("isApplyToMe='true'"), null);
                break;
        }
        return result;
    }

    /**
     * 删除所有指定的玩家
     *
     * @param userId 需要删除的玩家
     * @return 删除的行数，返回-1表示删除失败
     */
    public final long deleteUsers(String userId) {
        // Removes the cached row of a single player, matched by uid.
        String where = "uid=? ";
        return deleteUsers(where, new String[]{String.valueOf(userId)});
    }

    /**
     * 根据约束条件删除玩家
     *
     * @param selection 约束条件，SQL语法中where后面的部分
     * @param whereArgs 约束条件的参数
     * @return 删除的行数，返回-1表示删除失败
     */
    public final long deleteUsers(String selection, String[] whereArgs) {
        try {
            mLock.lock();
            openDataBase();
            return delete(ACTION_USER, selection, whereArgs);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            mLock.unlock();
        }
        return -1;
    }

    /**
     * 获得指定ID的成就
     *
     * @param achievementId 成就ID
     * @return 成就，不存在时返回null
     */
    public final Achievement getAchievementById(String achievementId) {
        // Goes through the update-period filter, so an achievement whose updateDate is older than
        // the cutoff is reported as missing, and saveAchievement will then insert a second row for
        // the same ID.
        String selection = String.format("%s=? ", "achievementId");
        List<Achievement> list = getAchievements(selection, new String[]{String.valueOf(achievementId)}, true);
        // A list with several rows for the same ID returns only the first in cursor order.
        return (list == null || list.isEmpty()) ? null : list.get(0);
    }

    /**
     * 获得有效的成就
     *
     * @return 有效的成就列表
     */
    public final List getAchievements() {
        // All rows still inside the update period, for every cacheType.
        return getAchievements(WHERE_TO_ALL_ROWS, null, true);
    }

    /**
     * 获得指定缓存类型的成就
     *
     * @param cacheType 缓存类型
     * @return 成就列表
     */
    public final List getAchievements(int cacheType) {
        // Same cacheType filter as deleteAchievements(int), plus the update-period cutoff appended
        // later.
        String selection = String.format("%s=?", "cacheType");
        String[] selectionArgs = new String[]{String.valueOf(cacheType)};
        return getAchievements(selection, selectionArgs, true);
    }

    /**
     * 根据约束条件获得成就
     *
     * @param selection      约束条件，SQL语法中where后面的部分
     * @param selectionArgs  约束条件的参数
     * @param byUpdatePeriod 是否根据数据更新周期来约束数据，是-有过期时间限制
     * @return 成就列表
     */
    public final List getAchievements(String selection, String[] selectionArgs, boolean byUpdatePeriod) {
        // Starts as an empty list so that every path, including a null cursor or an exception
        // mid-loop, returns a list and never null. Rows read before an exception stay in it.
        List list = new ArrayList();
        Cursor cursor = null;
        try {
            mLock.lock();
            openDataBase();
            if (byUpdatePeriod) {
                // Appends the freshness cutoff as a quoted literal compared as text, for example
                // "cacheType=? AND updateDate>'<cutoff>'". The selection must not be null here,
                // since concatenation would turn it into the text "null".
                selection += (" AND " + "updateDate" + ">'" + Util.getLimitedDate() + "'");
            }
            // Passes null columns, so every column comes back and each getColumnIndex below finds
            // its name. A selection referring to a missing column makes the query throw, which is
            // caught below.
            cursor = query(ACTION_ACHIEVEMENT, null, selection, selectionArgs, null);

            if (cursor == null)
                return list;
            while (cursor.moveToNext()) {
                Achievement entity = new Achievement();
                entity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                entity.setAchievementId(cursor.getString(cursor.getColumnIndex("achievementId")));
                entity.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                // The feint column holds what the entity calls its gamer score; insertAchievement
                // writes it from getGamerScore.
                entity.setGamerScore(cursor.getInt(cursor.getColumnIndex("feint")));
                entity.setIconUrl(cursor.getString(cursor.getColumnIndex("iconUrl")));
                entity.setIconBlob(cursor.getBlob(cursor.getColumnIndex("iconBlob")));
                // Booleans were written with String.valueOf, so the column holds "true" or
                // "false". Boolean.valueOf returns true only for "true", ignoring case, and false
                // for null or any other text.
                entity.setSecret(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("isSecret"))));
                entity.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                entity.setUnlockDate(cursor.getString(cursor.getColumnIndex("unlockDate")));
                entity.setUnlocked(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("isUnlocked"))));
                list.add(entity);
            }
            // Closed only on the normal path. If a mapping call throws, the exception path skips
            // this line and the cursor is not closed here.
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // closeDataBase has an empty body, so the shared handle stays open for the next call;
            // only the lock release matters.
            closeDataBase();
            mLock.unlock();
        }
        return list;
    }

    /**
     * 获得玩家拥有的成就
     *
     * @param userId 用户id
     * @return 该玩家拥有的成就列表
     */
    public final List getAchievementsByUser(String userId) {
        // Shortcut that asks for cacheType 0.
        return getAchievementsByUser(userId, 0);
    }

    /**
     * 获得玩家的指定缓存类型的成就
     *
     * @param userId    用户ID
     * @param cacheType 缓存类型
     * @return 成就列表
     */
    public final List getAchievementsByUser(String userId, int cacheType) {
        // Combines a subquery on UserAchievement with a cacheType match. For example user "u1" and
        // cacheType 0 selects achievements linked to u1 whose cacheType is 0, with arguments
        // {"u1", "0"}.
        String selection = String.format("%s in (select %s from %s where %s=? ) and %s=?", "achievementId", "achievementId", "UserAchievement", "userId", "cacheType");
        String[] selectionArgs = new String[]{userId, String.valueOf(cacheType)};
        return getAchievements(selection, selectionArgs, true);
    }

    /**
     * 查询所有的游戏分类
     *
     * @return 分类列表
     */
    public final List getCategories() {
        // Categories are never filtered by update period; the Category table has no updateDate
        // column.
        return getCategories(WHERE_TO_ALL_ROWS, null);
    }

    /**
     * 获取所有子游戏分类
     *
     * @param pid 父游戏分类ID
     * @return 游戏分类列表
     */
    public final List getCategories(String pid) {
        // Children of one parent. The argument is compared with ParentId, which
        // deleteCategories(key, true) fills from the parent's CategoryId.
        String where = String.format("%s=?", "ParentId");
        return getCategories(where, new String[]{String.valueOf(pid)});
    }

    /**
     * 查询所有的游戏分类
     *
     * @param selection     条件约束
     * @param selectionArgs 获取约束参数
     * @return 分类列表
     */
    public final List getCategories(String selection, String[] selectionArgs) {
        List list = new ArrayList();
        Cursor cursor = null;
        try {
            mLock.lock();
            openDataBase();
            // Ordering by _id returns categories in insertion order.
            String orderBy = "_id";
            cursor = query(ACTION_CATEGORY, null, selection, selectionArgs, orderBy);
            if (cursor == null)
                return list;
            while (cursor.moveToNext()) {
                Category entity = new Category();
                entity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                entity.setCategoryId(cursor.getString(cursor.getColumnIndex("CategoryId")));
                entity.setParentId(cursor.getString(cursor.getColumnIndex("ParentId")));
                entity.setKey(cursor.getString(cursor.getColumnIndex("key")));
                entity.setName(cursor.getString(cursor.getColumnIndex("name")));
                entity.setIconUrl(cursor.getString(cursor.getColumnIndex("IconUrl")));
                entity.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                entity.setBlob(cursor.getBlob(cursor.getColumnIndex("IconBlob")));
                list.add(entity);
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDataBase();
            mLock.unlock();
        }
        return list;
    }

    /**
     * 查询游戏分类
     *
     * @param key 分类KEY
     * @return 分类
     */
    public final Category getCategory(String key) {
        return getCategory(key, null);
    }

    /**
     * An empty or null parentId searches by key alone. Otherwise the clause becomes "key=?  AND
     * ParentId=? " with both values as arguments, so the same key under different parents can be
     * told apart.
     */
    public final Category getCategory(String key, String parentId) {
        String selection = String.format("%s=? ", "key");
        String[] selectionArgs = new String[]{String.valueOf(key)};
        if (!TextUtils.isEmpty(parentId)) {
            selection += String.format(" AND %s=? ", "ParentId");
            selectionArgs = new String[]{String.valueOf(key), parentId};
        }
        List list = getCategories(selection, selectionArgs);
        return (list == null || list.isEmpty()) ? null : (Category) list.get(0);
    }

    /**
     * 查询游戏
     *
     * @param gameId 游戏id
     * @return 游戏
     */
    public final Game getGameById(String gameId) {
        // Subject to the update-period cutoff, so a stale game row counts as absent and saveGame
        // will insert another row for it.
        String where = String.format("%s=? ", "gameId");
        List<Game> list = getGames(where, new String[]{String.valueOf(gameId)}, true);
        return (list == null || list.isEmpty()) ? null : list.get(0);
    }

    /**
     * 获取交叉分类
     *
     * @param pid         父游戏分类ID
     * @param description 描述
     * @return 分类列表
     */
    public final List getGameCrossCategories(String pid, String description) {
        // Cross categories are those under a given parent whose description column equals the
        // given text exactly.
        String where = String.format("%s=? AND %s=? ", "ParentId", "description");
        return getCategories(where, new String[]{String.valueOf(pid), String.valueOf(description)});
    }

    /**
     * 获得游戏列表
     *
     * @return 游戏列表
     */
    public final List getGames() {
        return getGames(WHERE_TO_ALL_ROWS, null, true);
    }

    /**
     * Concatenates the cache type into the clause, such as "cacheType=2", then adds the
     * update-period cutoff.
     */
    public final List getGames(int type) {
        return getGames("cacheType" + "=" + type, null, true);
    }

    /**
     * 根据约束条件获得游戏
     *
     * @param selection      约束条件，SQL语法中where后面的部分
     * @param selectionArgs  约束条件的参数
     * @param byUpdatePeriod 是否根据数据更新周期来约束数据，是-有过期时间限制
     * @return 游戏列表
     */
    public final List getGames(String selection, String[] selectionArgs, boolean byUpdatePeriod) {
        List list = new ArrayList();
        Cursor cursor = null;
        try {
            mLock.lock();
            openDataBase();
            if (byUpdatePeriod) {
                // Same freshness rule as the other readers. updateGame does not rewrite
                // updateDate, so a game's age for this check keeps counting from its insert.
                selection += (" AND " + "updateDate" + ">'" + Util.getLimitedDate() + "'");
            }
            cursor = query(ACTION_GAME, null, selection, selectionArgs, null);
            if (cursor == null)
                return list;
            while (cursor.moveToNext()) {
                Game entity = new Game();
                entity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                entity.setGameId(cursor.getString(cursor.getColumnIndex("gameId")));
                entity.setGameName(cursor.getString(cursor.getColumnIndex("name")));
                entity.setGameType(cursor.getString(cursor.getColumnIndex("GameTypeName")));
                // Reads the column named bilingType, matching the name used in onCreate and
                // insertGame.
                entity.setBillingType(cursor.getString(cursor.getColumnIndex("bilingType")));
                entity.setBillingValue(cursor.getString(cursor.getColumnIndex("billingValue")));
                entity.setGameDesc(cursor.getString(cursor.getColumnIndex("description")));
                entity.setCPServiceId(cursor.getString(cursor.getColumnIndex("cpServiceId")));
                entity.setCPName(cursor.getString(cursor.getColumnIndex("cpName")));
                entity.setGameDetailsUrl(cursor.getString(cursor.getColumnIndex("detailUrl")));
                entity.setGameImgUrl(cursor.getString(cursor.getColumnIndex("imgUrl")));
                entity.setGameIconBlob(cursor.getBlob(cursor.getColumnIndex("imgBlob")));
                entity.setGameBroadImgUrl(cursor.getString(cursor.getColumnIndex("imgBoradUrl")));
                entity.setRank(cursor.getInt(cursor.getColumnIndex("rank")));
                entity.setUserNum(cursor.getInt(cursor.getColumnIndex("userNum")));
                entity.setShareNum(cursor.getInt(cursor.getColumnIndex("shareNum")));
                entity.setFeints(cursor.getInt(cursor.getColumnIndex("feints")));
                entity.setAchievementNum(cursor.getInt(cursor.getColumnIndex("achievementNum")));
                entity.setHighestScore(cursor.getInt(cursor.getColumnIndex("highestScore")));
                entity.setShareDate(cursor.getString(cursor.getColumnIndex("shareDate")));
                entity.setShareReason(cursor.getString(cursor.getColumnIndex("shareReason")));
                entity.setLastOnlineDate(cursor.getString(cursor.getColumnIndex("lastOnlineDate")));
                // cacheType is copied back so callers can tell which cached list a game came from.
                entity.setCacheType(cursor.getInt(cursor.getColumnIndex("cacheType")));
                list.add(entity);
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDataBase();
            mLock.unlock();
        }
        return list;
    }

    /**
     * 获得我的游戏
     *
     * @param userId 用户ID
     * @return 游戏列表
     */
    public final List getGamesByUser(String userId) {
        // Games linked to the player through UserGame rows. Each game appears once even if several
        // UserGame rows link it, because IN only tests membership.
        String where = String.format("%s in (select %s from %s where %s=?)", "gameId", "gameId", "UserGame", "userId");
        String[] selectionArgs = new String[]{userId};
        return getGames(where, selectionArgs, true);
    }

    /**
     * 获得指定的列表状态
     *
     * @param listStatusKey 列表状态标识字段的值
     * @return 列表状态对象
     */
    public final ListStatus getListStatus(String listStatusKey) {
        String where = String.format("%s=?", "listStatusKey");
        // Passes false, so a paging row is found however old its updateDate is; list state never
        // expires through this lookup.
        List<ListStatus> list = getListStatus(where, new String[]{String.valueOf(listStatusKey)}, false);
        return (list == null || list.isEmpty()) ? null : list.get(0);
    }

    /**
     * 根据约束条件获得列表状态对象
     *
     * @param selection      约束条件，SQL语法中where后面的部分
     * @param selectionArgs  约束条件的参数
     * @param byUpdatePeriod 是否根据数据更新周期来约束数据，是-有过期时间限制
     * @return 列表状态对象
     */
    public final List getListStatus(String selection, String[] selectionArgs, boolean byUpdatePeriod) {
        List list = new ArrayList();
        Cursor cursor = null;
        try {
            mLock.lock();
            openDataBase();
            if (byUpdatePeriod) {
                selection += (" AND " + "updateDate" + ">'" + Util.getLimitedDate() + "'");
            }
            // Sorted by _id, so when a key has been inserted more than once the oldest row is
            // returned first by getListStatus(String).
            String orderBy = "_id";
            cursor = query(ACTION_LIST_STATUS, null, selection, selectionArgs, orderBy);
            if (cursor == null)
                return list;
            while (cursor.moveToNext()) {
                ListStatus entity = new ListStatus();
                entity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                entity.setListStatusKey(cursor.getString(cursor.getColumnIndex("listStatusKey")));
                entity.setCurrentPage(cursor.getInt(cursor.getColumnIndex("currentPage")));
                entity.setPageCount(cursor.getInt(cursor.getColumnIndex("pageCount")));
                // totalRows is a long both in the entity and when read back.
                entity.setTotalRows(cursor.getLong(cursor.getColumnIndex("totalRows")));
                list.add(entity);
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDataBase();
            mLock.unlock();
        }
        return list;
    }

    /**
     * 查询当前模块
     *
     * @param key 模块KEY
     * @return 模块
     */
    public final Module getModule(String key) {
        String where = String.format("%s=?", "key");
        List<?> list = getModules(where, new String[]{String.valueOf(key)});
        // getModules always returns a list, so the emptiness test decides the result.
        return (list.isEmpty() || list == null) ? null : (Module) list.get(0);
    }

    /**
     * 查询所有模块
     *
     * @return 模块列表
     */
    public final List getModules() {
        return getModules(WHERE_TO_ALL_ROWS, null);
    }

    /**
     * 查询子模块
     *
     * @param key 模块KEY
     * @return 模块列表
     */
    public final List getModules(String key) {
        // Children are the modules whose parent equals the module_id of the row with the given
        // key. For example, if key "home" has module_id 3, every module with parent 3 is returned.
        String where = String.format(" %s=(select %s from %s where %s=?) ", "parent", "module_id", "Module", "key");
        String[] selectionArgs = new String[]{key};
        return getModules(where, selectionArgs);
    }

    /**
     * 根据约束条件获得模块
     *
     * @param selection     约束条件，SQL语法中where后面的部分
     * @param selectionArgs 约束条件的参数
     * @return 模块列表
     */
    public final List getModules(String selection, String[] selectionArgs) {
        List list = new ArrayList();
        Cursor cursor = null;
        try {
            mLock.lock();
            openDataBase();
            // Null orderBy leaves the order to SQLite. The modules carry a showOrder value that
            // callers can sort by.
            String orderBy = null;
            cursor = query(ACTION_MODULE, null, selection, selectionArgs, orderBy);
            if (cursor == null)
                return list;
            while (cursor.moveToNext()) {
                Module entity = new Module();
                entity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                entity.setParent(cursor.getInt(cursor.getColumnIndex("parent")));
                entity.setModuleId(cursor.getInt(cursor.getColumnIndex("module_id")));
                entity.setKey(cursor.getString(cursor.getColumnIndex("key")));
                entity.setName(cursor.getString(cursor.getColumnIndex("name")));
                entity.setImgUrl(cursor.getString(cursor.getColumnIndex("imgUrl")));
                entity.setModuleIconBlob(cursor.getBlob(cursor.getColumnIndex("imgBlob")));
                entity.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                entity.setShowOrder(cursor.getInt(cursor.getColumnIndex("showOrder")));
                list.add(entity);
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The lock is released before closeDataBase here, the reverse of the other readers.
            // Since closeDataBase is empty, the order has no effect.
            mLock.unlock();
            closeDataBase();
        }
        return list;
    }

    /**
     * 获得指定用户的带头像的有效动态
     *
     * @param userId 用户ID
     * @return 动态
     */
    public final Movement getMovementWithIcon(String userId) {
        // Only rows whose profilePictureBlob is set qualify. insertMovement never fills that
        // column, so a row matches only after updateMovementIcon has stored a picture for that
        // user.
        String selection = String.format("%s=? AND %s IS NOT NULL ", "uid", "profilePictureBlob");
        List list = getMovements(selection, new String[]{String.valueOf(userId)}, true);
        return (list == null || list.isEmpty()) ? null : (Movement) list.get(0);
    }

    /**
     * 获得有效动态列表
     *
     * @return 动态列表
     */
    public final List getMovements() {
        return getMovements(WHERE_TO_ALL_ROWS, null, true);
    }

    /**
     * Cache-type filter built by concatenation, plus the update-period cutoff.
     */
    public final List getMovements(int type) {
        return getMovements("cacheType" + "=" + type, null, true);
    }

    /**
     * 根据约束条件获得动态列表
     *
     * @param selection      约束条件，SQL语法中where后面的部分
     * @param selectionArgs  约束条件的参数
     * @param byUpdatePeriod 是否根据数据更新周期来约束数据，是-有过期时间限制
     * @return 动态列表
     */
    public final List getMovements(String selection, String[] selectionArgs, boolean byUpdatePeriod) {
        List list = new ArrayList();
        Cursor cursor = null;
        try {
            mLock.lock();
            openDataBase();
            if (byUpdatePeriod) {
                selection += (" AND " + "updateDate" + ">'" + Util.getLimitedDate() + "'");
            }
            cursor = query(ACTION_MOVEMENT, null, selection, selectionArgs, null);

            if (cursor == null)
                return list;
            while (cursor.moveToNext()) {
                Movement entity = new Movement();
                entity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                // create_time is stored as the text produced by Util.getFormatDate and parsed back
                // with Util.getDate.
                entity.setCreateTime(Util.getDate(cursor.getString(cursor.getColumnIndex("create_time"))));
                entity.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                entity.setMovementId(cursor.getString(cursor.getColumnIndex("movementId")));
                entity.setName(cursor.getString(cursor.getColumnIndex("name")));
                entity.setProfilePictureUrl(cursor.getString(cursor.getColumnIndex("profilePictureUrl")));
                entity.setProfileBlob(cursor.getBlob(cursor.getColumnIndex("profilePictureBlob")));
                entity.setUserId(cursor.getString(cursor.getColumnIndex("uid")));
                entity.setGameId(cursor.getString(cursor.getColumnIndex("gameId")));
                entity.setType(cursor.getInt(cursor.getColumnIndex("type")));
                entity.setTypeImgUrl(cursor.getString(cursor.getColumnIndex("typeImgUrl")));
                list.add(entity);
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDataBase();
            mLock.unlock();
        }
        return list;
    }

    /**
     * 获得指定游戏的动态
     *
     * @param gameId 游戏ID
     * @return 动态列表
     */
    public final List getMovementsByGameId(String gameId) {
        String selection = String.format("%s=? ", "gameId");
        return getMovements(selection, new String[]{String.valueOf(gameId)}, true);
    }

    /**
     * 获得指定用户的有效的动态
     *
     * @param userId 用户ID
     * @return 动态列表
     */
    public final List getMovementsByUserId(String userId) {
        String selection = String.format("%s=? ", "uid");
        return getMovements(selection, new String[]{String.valueOf(userId)}, true);
    }

    /**
     * 获得玩过公开游戏的用户
     *
     * @param myFriendsOnly 是否只取我的好友
     * @return 用户列表
     */
    public final List getOpenGameUsers(boolean myFriendsOnly) {
        // Flags are text, so "isJoinOpenGame='true'" matches only rows written with
        // String.valueOf(true). The friend condition is appended with AND when requested.
        String selection = String.format("%s='true' ", "isJoinOpenGame");
        if (myFriendsOnly) {
            selection += String.format(" AND %s='true' ", "isMyFriend");
        }
        return getUsers(selection, null, true);
    }

    /**
     * 查询父模块
     *
     * @param key 模块KEY
     * @return 模块
     */
    public final Module getParentModule(String key) {
        // Inverse of getModules(String): returns the module whose module_id equals the parent
        // value of the row with the given key.
        String where = String.format(" %s=(select %s from %s where %s=?) ", "module_id", "parent", "Module", "key");
        String[] selectionArgs = new String[]{key};
        List<?> list = getModules(where, selectionArgs);
        return (list.isEmpty() || list == null) ? null : (Module) list.get(0);
    }

    /**
     * 获取保存的成就数据
     *
     * @param gameId        游戏的gameId
     * @param userId        登录玩家的userId
     * @param achievementId 成就的achievementId
     */
    public final PendingData getPendingAchievementData(String gameId, String userId, String achievementId) {
        // Identifies one saved achievement by game, player and achievement. String.valueOf turns a
        // null ID into the text "null".
        String selection = String.format("%s=? AND %s=? AND %s=?", "GameId", "UserId", "AchievementId");
        String[] selectionArgs = new String[]{String.valueOf(gameId), String.valueOf(userId), String.valueOf(achievementId)};
        List<?> list = getPendingDatas(selection, selectionArgs);
        return (list == null || list.isEmpty()) ? null : (PendingData) list.get(0);
    }

    /**
     * 获取保存的成就数据
     *
     * @param gameId 游戏的gameId
     * @param userId 登录玩家的userId
     */
    public final List getPendingAchievementDatas(String gameId, String userId) {
        // Only rows with non-empty AchievementId and Value qualify. A NULL column also fails the
        // <> test, because the comparison yields NULL, so score and challenge rows without an
        // achievement ID are left out.
        String selection = String.format(
                "%s=? AND %s=? AND %s<>'' AND %s<>'' ",
                "GameId",
                "UserId",
                "AchievementId",
                "Value");
        List<?> list = getPendingDatas(selection, new String[]{String.valueOf(gameId), String.valueOf(userId)});
        return list;
    }

    /**
     * 获取保存的挑战成绩数据
     *
     * @param gameId           游戏的gameId
     * @param userId           登录玩家的userId
     * @param challengeId      挑战ID
     * @param challengeCrossId 挑战交叉ID
     */
    public final PendingData getPendingChallengeData(String gameId, String userId, String challengeId, String challengeCrossId) {
        // A saved challenge result is keyed by four values. The entity's GameCrossId goes into the
        // ChallengeCrossId column.
        String selection = String.format(
                "%s=? AND %s=? AND %s=? AND %s=?",
                "GameId",
                "UserId",
                "ChallengeId",
                "ChallengeCrossId");
        String[] selectionArgs = new String[]{String.valueOf(gameId), String.valueOf(userId),
                String.valueOf(challengeId), String.valueOf(challengeCrossId)};
        List<?> list = getPendingDatas(selection, selectionArgs);
        return (list == null || list.isEmpty()) ? null : (PendingData) list.get(0);
    }

    /**
     * 获得所有保存的积分、成就或者挑战数据
     *
     * @return 保存的积分、成就或者挑战数据列表
     */
    public final List getPendingDatas() {
        // Every saved row of every kind, in insertion order.
        return getPendingDatas(WHERE_TO_ALL_ROWS, null);
    }

    /**
     * 根据约束条件获得所有保存的积分、成就或者挑战数据
     *
     * @param selection     约束条件，SQL语法中where后面的部分
     * @param selectionArgs 约束条件的参数
     * @return 保存的积分、成就或者挑战数据列表
     */
    public final List getPendingDatas(String selection, String[] selectionArgs) {
        List list = new ArrayList();
        Cursor cursor = null;
        try {
            mLock.lock();
            openDataBase();
            // Sorted by _id, so when duplicates exist the single-row lookups return the earliest
            // saved row.
            String orderBy = "_id";
            cursor = query(ACTION_PENDINGDATA, null, selection, selectionArgs, orderBy);
            if (cursor == null)
                return list;
            while (cursor.moveToNext()) {
                PendingData entity = new PendingData();
                entity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                entity.setGameId(cursor.getString(cursor.getColumnIndex("GameId")));
                entity.setUserId(cursor.getString(cursor.getColumnIndex("UserId")));
                entity.setLeaderboardId(cursor.getString(cursor.getColumnIndex("LeaderboardId")));
                entity.setChallengeId(cursor.getString(cursor.getColumnIndex("ChallengeId")));
                // The ChallengeCrossId column is read into the entity's GameCrossId property, the
                // reverse of insertPendingData.
                entity.setGameCrossId(cursor.getString(cursor.getColumnIndex("ChallengeCrossId")));
                entity.setAchievementId(cursor.getString(cursor.getColumnIndex("AchievementId")));
                entity.setValue(cursor.getString(cursor.getColumnIndex("Value")));
                list.add(entity);
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDataBase();
            mLock.unlock();
        }
        return list;
    }

    /**
     * 获取保存的排行榜数据
     *
     * @param gameId        游戏的gameId
     * @param userId        登录玩家的userId
     * @param leaderboardId 榜单id
     */
    public final PendingData getPendingScoreData(String gameId, String userId, String leaderboardId) {
        // A saved score is keyed by game, player and leaderboard, so at most one row per triple is
        // kept by savePendingScoreData.
        String selection = String.format("%s=? AND %s=? AND %s=?", "GameId", "UserId", "LeaderboardId");
        String[] selectionArgs = new String[]{String.valueOf(gameId), String.valueOf(userId), String.valueOf(leaderboardId)};
        List<?> list = getPendingDatas(selection, selectionArgs);
        return (list == null || list.isEmpty()) ? null : (PendingData) list.get(0);
    }

    /**
     * 查询指定玩家的排行
     *
     * @param scoreType 排行榜类型
     * @param userId    用户ID
     * @return 排行
     */
    public final Score getScoreByUserId(ScoreType scoreType, String userId) {
        // Passes isSameUser true, so the query matches uid equal to userId and returns the first
        // matching row.
        List<Score> list = getScores(scoreType, userId, true);
        return (list == null || list.isEmpty()) ? null : list.get(0);
    }

    /**
     * 获得排行榜数据列表
     *
     * @return 排行榜积分列表
     */
    public final List getScores() {
        // All scores still inside the update period.
        return getScores(WHERE_TO_ALL_ROWS, null, true);
    }

    /**
     * 获取排行
     *
     * @param scoreType  排行榜类型
     * @param userId     用户ID
     * @param isSameUser 是否为同样用户
     * @return 排行
     */
    public final List getScores(ScoreType scoreType, String userId, boolean isSameUser) {
        // 查询语句，WHERE 1=1表示所有行
        String selection = " 1=1 ";
        // Arguments are collected in the same order as the placeholders are appended, which keeps
        // each ? paired with its value.
        List<String> selectionArgs = new ArrayList<String>();
        if (!TextUtils.isEmpty(scoreType.gameId)) {
            selection += String.format(" AND %s=? ", "gameId");
            selectionArgs.add(scoreType.gameId);
        }
        // A negative leaderboardType or dataSpan means no filter on that field. Non-negative
        // values are inlined as numbers rather than bound.
        if (scoreType.leaderboardType >= 0) {
            selection += String.format(" AND %s=%s", "leaderboardType", scoreType.leaderboardType);
        }
        if (!TextUtils.isEmpty(scoreType.leaderboardId)) {
            selection += String.format(" AND %s=? ", "leaderboardId");
            selectionArgs.add(scoreType.leaderboardId);
        }
        if (scoreType.dataSpan >= 0) {
            selection += String.format(" AND %s=%s", "dataSpan", scoreType.dataSpan);
        }
        // 用于判断是不是自己的数据
        if (!TextUtils.isEmpty(userId)) {
            String whereStr = null;
            // isSameUser true selects rows of this player (uid=?), and false selects everyone else
            // (uid<>?). An empty userId adds neither.
            if (isSameUser == true) {
                whereStr = "=";
            } else {
                whereStr = "<>";
            }
            selection += String.format(" AND %s", "uid") + whereStr + "? ";
            selectionArgs.add(userId);
        }
        // Example: gameId "g1", leaderboardType 2, empty leaderboardId, dataSpan -1, userId "u1",
        // isSameUser false builds " 1=1  AND gameId=?  AND leaderboardType=2 AND uid<>? " with
        // arguments {"g1","u1"}. With no arguments, null is passed instead of an empty array.
        return getScores(selection,
                selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[selectionArgs.size()]), true);
    }

    /**
     * 根据约束条件获得排行榜积分列表
     *
     * @param selection      约束条件，SQL语法中where后面的部分
     * @param selectionArgs  约束条件的参数
     * @param byUpdatePeriod 是否根据数据更新周期来约束数据，是-有过期时间限制
     * @return 排行榜积分列表
     */
    public final List getScores(String selection, String[] selectionArgs, boolean byUpdatePeriod) {
        List list = new ArrayList();
        Cursor cursor = null;
        try {
            mLock.lock();
            openDataBase();
            if (byUpdatePeriod) {
                selection += (" AND " + "updateDate" + ">'" + Util.getLimitedDate() + "'");
            }
            cursor = query(ACTION_SCORE, null, selection, selectionArgs, null);
            if (cursor == null)
                return list;
            while (cursor.moveToNext()) {
                Score entity = new Score();
                entity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                entity.setLeaderboardType(cursor.getInt(cursor.getColumnIndex("leaderboardType")));
                entity.setLeaderboardId(cursor.getString(cursor.getColumnIndex("leaderboardId")));
                entity.setName(cursor.getString(cursor.getColumnIndex("name")));
                entity.setProfilePictureUrl(cursor.getString(cursor.getColumnIndex("profilePictureUrl")));
                entity.setProfileBlob(cursor.getBlob(cursor.getColumnIndex("profilePictureBlob")));
                entity.setRank(cursor.getInt(cursor.getColumnIndex("rank")));
                entity.setScore(cursor.getLong(cursor.getColumnIndex("score")));
                entity.setDataSpan(cursor.getInt(cursor.getColumnIndex("dataSpan")));
                entity.setCompleteDate(cursor.getString(cursor.getColumnIndex("completeDate")));
                entity.setUserId(cursor.getString(cursor.getColumnIndex("uid")));
                entity.setGameId(cursor.getString(cursor.getColumnIndex("gameId")));
                list.add(entity);
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDataBase();
            mLock.unlock();
        }
        return list;
    }

    /**
     * 获得指定游戏的排行
     *
     * @param gameId 游戏ID
     * @return 排行
     */
    public final List getScoresByGameId(String gameId) {
        // Builds a ScoreType from the game ID and fixed values and does not filter by player.
        return getScores(new ScoreType(gameId, "0", 0, 0), null, true);
    }

    /**
     * 查询用户的成就
     *
     * @param userId        用户id
     * @param achievementId 成就id
     * @return 成就
     */
    public final UserAchievement getUserAchievement(String userId, String achievementId) {
        // One link row per player and achievement, within the update period; saveUserAchievement
        // uses this to skip duplicates.
        String where = String.format("%s=? AND %s=?", "userId", "achievementId");
        List list = getUserAchievements(where, new String[]{String.valueOf(userId), String.valueOf(achievementId)}, true);
        return (list == null || list.isEmpty()) ? null : (UserAchievement) list.get(0);
    }

    /**
     * 获得玩家的成就
     *
     * @return 成就列表
     */
    public final List getUserAchievements() {
        // Every player-achievement link still inside the update period.
        return getUserAchievements(WHERE_TO_ALL_ROWS, null, true);
    }

    /**
     * 获得玩家的指定的成就
     *
     * @param achievementId 成就ID
     * @return 成就列表
     */
    public final List getUserAchievements(String achievementId) {
        // All link rows for one achievement, across players.
        String selection = String.format("%s=?", "achievementId");
        return getUserAchievements(selection, new String[]{String.valueOf(achievementId)}, true);
    }

    /**
     * 根据约束条件获得玩家的成就
     *
     * @param selection      约束条件，SQL语法中where后面的部分
     * @param selectionArgs  约束条件的参数
     * @param byUpdatePeriod 是否根据数据更新周期来约束数据，是-有过期时间限制
     * @return 玩家成就列表
     */
    public final List getUserAchievements(String selection, String[] selectionArgs, boolean byUpdatePeriod) {
        List list = new ArrayList();
        Cursor cursor = null;
        try {
            mLock.lock();
            openDataBase();
            if (byUpdatePeriod) {
                selection += (" AND " + "updateDate" + ">'" + Util.getLimitedDate() + "'");
            }
            cursor = query(ACTION_USER_ACHIEVEMENT, null, selection, selectionArgs, null);

            if (cursor == null)
                return list;
            while (cursor.moveToNext()) {
                UserAchievement entity = new UserAchievement();
                entity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                entity.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                entity.setAchievementId(cursor.getString(cursor.getColumnIndex("achievementId")));
                entity.setCompleteDate(cursor.getString(cursor.getColumnIndex("completeDate")));
                list.add(entity);
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDataBase();
            mLock.unlock();
        }
        return list;
    }

    /**
     * 获得指定用户的指定缓存类型的成就
     *
     * @param userId    用户ID
     * @param cacheType 缓存类型
     * @return 玩家成就列表
     */
    public final List getUserAchievementsByUser(String userId, int cacheType) {
        // Same subquery as deleteUserAchievements(String, int), used here to read the links
        // instead of deleting them.
        String where = String.format(" %s=? and %s in (select %s from %s where %s=?) ", "userId", "achievementId", "achievementId", "Achievement", "cacheType");
        String[] whereArgs = new String[]{userId, String.valueOf(cacheType)};
        return getUserAchievements(where, whereArgs, true);
    }

    /**
     * 得到该成就的用户
     *
     * @param achievementId 成就ID
     * @return 用户列表
     */
    public final List getUserByAchievement(String achievementId) {
        // Players, read from the User table, who have a UserAchievement row for the given
        // achievement. Contrast getUsersByAchievement, which returns UserGame rows.
        String selection = String.format("%s in (select %s from %s where %s=?) ", "uid", "userId", "UserAchievement", "achievementId");
        String[] selectionArgs = new String[]{achievementId};
        return getUsers(selection, selectionArgs, true);
    }

    /**
     * 获取指定ID的用户
     *
     * @param uid 用户ID
     * @return 用户
     */
    public final User getUserById(String uid) {
        // Subject to the update-period cutoff, so saveUser treats a stale player as absent and
        // inserts another row.
        String selection = "uid=?";
        List list = getUsers(selection, new String[]{String.valueOf(uid)}, true);
        return (list == null || list.isEmpty()) ? null : (User) list.get(0);
    }

    /**
     * 查询用户的排行
     *
     * @param userId 用户id
     * @param gameId 游戏id
     * @return 排行
     */
    public final UserGame getUserGame(String userId, String gameId) {
        // The pair of userId and gameId identifies one ranking row; saveUserGame uses this lookup
        // to decide between insert and update.
        String where = String.format("%s=? AND %s=?", "userId", "gameId");
        List<UserGame> list = getUserGames(where, new String[]{String.valueOf(userId), String.valueOf(gameId)}, true);
        return (list == null || list.isEmpty()) ? null : list.get(0);
    }

    /**
     * 获得有效的玩家排行
     *
     * @return 排行列表
     */
    public final List getUserGames() {
        // All ranking rows still inside the update period.
        return getUserGames(WHERE_TO_ALL_ROWS, null, true);
    }

    /**
     * 根据约束条件获得玩家排行
     *
     * @param selection      约束条件，SQL语法中where后面的部分
     * @param selectionArgs  约束条件的参数
     * @param byUpdatePeriod 是否根据数据更新周期来约束数据，是-有过期时间限制
     * @return 有效的玩家排行列表
     */
    public final List getUserGames(String selection, String[] selectionArgs, boolean byUpdatePeriod) {
        List list = new ArrayList();
        Cursor cursor = null;
        try {
            mLock.lock();
            openDataBase();
            if (byUpdatePeriod) {
                selection += (" AND " + "updateDate" + ">'" + Util.getLimitedDate() + "'");
            }
            cursor = query(ACTION_USER_GAME, null, selection, selectionArgs, null);
            if (cursor == null)
                return list;
            while (cursor.moveToNext()) {
                UserGame entity = new UserGame();
                entity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                entity.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                entity.setGameId(cursor.getString(cursor.getColumnIndex("gameId")));
                entity.setGameFeint(cursor.getInt(cursor.getColumnIndex("gameFeint")));
                entity.setGameAchievementNum(cursor.getInt(cursor.getColumnIndex("gameAchievementNum")));
                entity.setHighestScore(cursor.getInt(cursor.getColumnIndex("highestScore")));
                entity.setRank(cursor.getInt(cursor.getColumnIndex("rank")));
                entity.setHighestScoreDate(cursor.getString(cursor.getColumnIndex("highestScoreDate")));
                entity.setAchievementCompleteDate(cursor.getString(cursor.getColumnIndex("achievementCompleteDate")));
                // The column is named lastDate in UserGame, while the entity property is
                // LastOnlineDate.
                entity.setLastOnlineDate(cursor.getString(cursor.getColumnIndex("lastDate")));
                list.add(entity);
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDataBase();
            mLock.unlock();
        }
        return list;
    }

    /**
     * 获得指定游戏的有效的排行
     *
     * @param gameId 游戏ID
     * @return 有效的排行列表
     */
    public final List getUserGamesByGame(String gameId) {
        // Rankings of all players for one game.
        String selection = String.format("%s=?", "gameId");
        return getUserGames(selection, new String[]{String.valueOf(gameId)}, true);
    }

    /**
     * 获得指定玩家的有效的排行
     *
     * @param userId 用户ID
     * @return 有效的排行列表
     */
    public final List getUserGamesByUser(String userId) {
        // Rankings of one player across games.
        String selection = String.format("%s=?", "userId");
        return getUserGames(selection, new String[]{String.valueOf(userId)}, true);
    }

    /**
     * 获得有效的玩家
     *
     * @return 有效的玩家列表
     */
    public final List getUsers() {
        // All cached players still inside the update period.
        return getUsers(WHERE_TO_ALL_ROWS, null, true);
    }

    /**
     * 获得特定玩家缓存
     *
     * @param type 玩家缓存类型
     * @return 玩家列表，类型不支持时返回null
     */
    public final List getUsers(int type) {
        // Type 1 returns friends, 2 returns players with isApplyToMe set, and 5 returns players
        // who joined open games. Any other type returns null, unlike the other list readers.
        List list = null;
        switch (type) {
            case 1:
                list = getUsers(String.format("isMyFriend='true'"), null, true);
                break;
            case 2:
                list = getUsers(String.format("isApplyToMe='true'"), null, true);
                break;
            case 5:
                list = getUsers(String.format("isJoinOpenGame='true'"), null, true);
                break;
        }
        return list;
    }

    /**
     * 根据约束条件获得玩家
     *
     * @param selection      约束条件，SQL语法中where后面的部分
     * @param selectionArgs  约束条件的参数
     * @param byUpdatePeriod 是否根据数据更新周期来约束数据，是-有过期时间限制
     * @return 有效的玩家列表
     */
    public final List getUsers(String selection, String[] selectionArgs, boolean byUpdatePeriod) {
        List list = new ArrayList();
        Cursor cursor = null;
        try {
            mLock.lock();
            openDataBase();
            if (byUpdatePeriod) {
                selection += (" AND " + "updateDate" + ">'" + Util.getLimitedDate() + "'");
            }
            cursor = query(ACTION_USER, null, selection, selectionArgs, null);
            if (cursor == null)
                return list;
            while (cursor.moveToNext()) {
                User entity = new User();
                entity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                entity.setAccount(cursor.getString(cursor.getColumnIndex("account")));
                entity.setCity(cursor.getString(cursor.getColumnIndex("city")));
                entity.setDateline(Util.getDate(cursor.getString(cursor.getColumnIndex("dateline"))));
                entity.setTel(cursor.getString(cursor.getColumnIndex("msisdn")));
                entity.setName(cursor.getString(cursor.getColumnIndex("name")));
                // online, rememberPassword and the three relationship flags are text columns
                // decoded with Boolean.valueOf, so anything but "true" becomes false.
                entity.setOnline(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("online"))));
                entity.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                entity.setProfilePictureUrl(cursor.getString(cursor.getColumnIndex("profilePictureUrl")));
                entity.setProfileBlob(cursor.getBlob(cursor.getColumnIndex("profilePictureBlob")));
                entity.setProvince(cursor.getString(cursor.getColumnIndex("province")));
                entity.setRememberPassword(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("rememberPassword"))));
                entity.setSex(cursor.getString(cursor.getColumnIndex("sex")));
                entity.setUserBrand(cursor.getString(cursor.getColumnIndex("ub")));
                entity.setUserId(cursor.getString(cursor.getColumnIndex("uid")));
                entity.setIsMyFriend(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("isMyFriend"))));
                entity.setIsApplyToMe(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("isApplyToMe"))));
                entity.setIsJoinOpenGame(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("isJoinOpenGame"))));
                entity.setLevel(cursor.getString(cursor.getColumnIndex("level")));
                entity.setUserTitle(cursor.getString(cursor.getColumnIndex("userTitle")));
                entity.setCurrentExp(cursor.getInt(cursor.getColumnIndex("currentExp")));
                entity.setLevelExp(cursor.getInt(cursor.getColumnIndex("levelExp")));
                entity.setStateDescription(cursor.getString(cursor.getColumnIndex("stateDescription")));
                entity.setMasterPoint(cursor.getString(cursor.getColumnIndex("masterPoint")));
                entity.setMedalNum(cursor.getInt(cursor.getColumnIndex("medalNum")));
                list.add(entity);
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDataBase();
            mLock.unlock();
        }
        return list;
    }

    /**
     * 得到该成就的用户
     *
     * @param achievementId 成就ID
     * @return 用户排行列表
     */
    public final List getUsersByAchievement(String achievementId) {
        // Returns UserGame ranking rows, not User rows, for the players linked to the achievement.
        String selection = String.format("%s in (select %s from %s where %s=?) ", "userId", "userId", "UserAchievement", "achievementId");
        String[] selectionArgs = new String[]{achievementId};
        return getUserGames(selection, selectionArgs, true);
    }

    /**
     * 查询指定游戏的所有用户
     *
     * @param gameId 游戏ID
     * @return 用户列表
     */
    public final List getUsersByGame(String gameId) {
        // Players whose uid appears in UserGame for the given game.
        String selection = String.format("%s in (select %s from %s where %s=?)", "uid", "userId", "UserGame", "gameId");
        String[] selectionArgs = new String[]{gameId};
        return getUsers(selection, selectionArgs, true);
    }

    /**
     * 查询指定游戏的所有用户
     *
     * @param gameId     游戏ID
     * @param isMyFriend 是否为好友
     * @return 用户列表
     */
    public final List getUsersByGame(String gameId, boolean isMyFriend) {
        // isMyFriend is bound as String.valueOf(boolean), so true matches the stored text "true"
        // and false matches "false".
        String selection = String.format("%s in (select %s from %s where %s=?) and %s=? ", "uid", "userId", "UserGame", "gameId", "isMyFriend");
        String[] selectionArgs = new String[]{gameId, String.valueOf(isMyFriend)};
        return getUsers(selection, selectionArgs, true);
    }

    /**
     * 插入成就
     *
     * @param entity 成就
     * @return 插入ID
     */
    public final long insertAchievement(Achievement entity) {
        // Writes a new row without checking for an existing achievementId; saveAchievement is the
        // entry point that checks first.
        try {
            mLock.lock();
            openDataBase();
            ContentValues values = new ContentValues();
            values.put("achievementId", entity.getAchievementId());
            values.put("description", entity.getDescription());
            values.put("feint", entity.getGamerScore());
            values.put("iconUrl", entity.getIconUrl());
            values.put("iconBlob", entity.getIconBlob());
            // Booleans are stored as the text "true" or "false", which the readers decode with
            // Boolean.valueOf.
            values.put("isSecret", String.valueOf(entity.isSecret()));
            values.put("isUnlocked", String.valueOf(entity.isUnlocked()));
            values.put("title", entity.getTitle());
            // The cacheType column is filled from the entity's getType, and is what
            // deleteAchievements(int) and getAchievements(int) filter on.
            values.put("cacheType", entity.getType());
            values.put("unlockDate", entity.getUnlockDate());
            // Each insert stamps updateDate, and the readers compare it with the
            // Util.getLimitedDate cutoff to decide freshness.
            values.put("updateDate", Util.getFormatDate(new Date()));
            return insert(ACTION_ACHIEVEMENT, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDataBase();
            mLock.unlock();
        }
        return -1;

    }

    /**
     * 插入分类
     *
     * @param entity 分类
     * @return 插入ID
     */
    public final long insertCategory(Category entity) {
        // Unlike most inserts, this neither takes mLock nor calls openDataBase. It writes through
        // the current mDb, so callers needing serialisation or an opened handle wrap it in
        // lockDatabase and unlockDatabase.
        try {
            ContentValues values = new ContentValues();
            values.put("CategoryId", entity.getCategoryId());
            values.put("ParentId", entity.getParentId());
            values.put("name", entity.getName());
            values.put("key", entity.getKey());
            values.put("IconUrl", entity.getIconUrl());
            values.put("IconBlob", entity.getBlob());
            values.put("description", entity.getDescription());
            return insert(ACTION_CATEGORY, values);
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
    }

    /**
     * 插入游戏
     *
     * @param entity 游戏
     * @return 插入ID
     */
    public final long insertGame(Game entity) {
        // Plain insert with no duplicate check; saveGame decides between this and updateGame.
        try {
            mLock.lock();
            openDataBase();
            ContentValues values = new ContentValues();
            values.put("gameId", entity.getGameId());
            values.put("name", entity.getGameName());
            values.put("GameTypeName", entity.getGameType());
            values.put("bilingType", entity.getBillingType());
            values.put("billingValue", entity.getBillingValue());
            values.put("cpServiceId", entity.getCPServiceId());
            values.put("cpName", entity.getCPName());
            values.put("description", entity.getGameDesc());
            values.put("detailUrl", entity.getGameDetailsUrl());
            values.put("imgUrl", entity.getGameImgUrl());
            values.put("imgBlob", entity.getGameIconBlob());
            values.put("imgBoradUrl", entity.getGameBroadImgUrl());
            // cacheType comes from the entity and is what getGames(int) and deleteGames(int)
            // filter on.
            values.put("cacheType", entity.getCacheType());
            values.put("rank", entity.getRank());
            values.put("userNum", entity.getUserNum());
            values.put("shareNum", entity.getShareNum());
            values.put("feints", entity.getFeints());
            values.put("achievementNum", entity.getAchievementNum());
            values.put("highestScore", entity.getHighestScore());
            values.put("shareDate", entity.getShareDate());
            values.put("shareReason", entity.getShareReason());
            values.put("lastOnlineDate", entity.getLastOnlineDate());
            values.put("updateDate", Util.getFormatDate(new Date()));
            return insert(ACTION_GAME, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDataBase();
            mLock.unlock();
        }
        return -1;

    }

    /**
     * 插入列表状态
     *
     * @param entity 列表状态
     * @return 插入ID
     */
    public final long insertListStatus(ListStatus entity) {
        // Always inserts a new row; saveListStatus looks up the key first to avoid duplicates.
        try {
            mLock.lock();
            openDataBase();
            ContentValues values = new ContentValues();
            values.put("listStatusKey", entity.getListStatusKey());
            values.put("currentPage", entity.getCurrentPage());
            values.put("pageCount", entity.getPageCount());
            values.put("totalRows", entity.getTotalRows());
            // Stamped for consistency with the other tables, although getListStatus(String) reads
            // without the freshness cutoff.
            values.put("updateDate", Util.getFormatDate(new Date()));
            return insert(ACTION_LIST_STATUS, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDataBase();
            mLock.unlock();
        }
        return -1;

    }

    /**
     * 插入列表状态
     *
     * @param listStatusKey 列表状态标识字段的值
     * @param currentPage   当前页数
     * @param pageCount     总页数
     * @param totalRows     总记录数
     * @return 插入ID
     */
    public final long insertListStatus(String listStatusKey, int currentPage, int pageCount, long totalRows) {
        // Wraps the loose values in a ListStatus so the entity insert path, with its locking, does
        // the write.
        ListStatus ls = new ListStatus();
        ls.setListStatusKey(listStatusKey);
        ls.setCurrentPage(currentPage);
        ls.setPageCount(pageCount);
        ls.setTotalRows(totalRows);
        return insertListStatus(ls);
    }

    /**
     * 插入模块
     *
     * @param entity 模块
     * @return 插入ID
     */
    public final long insertModule(Module entity) {
        // Same as insertCategory: it takes no lock and does not open the database, and it leaves
        // the showOrder-independent columns pageCount and currentPage unset.
        try {
            ContentValues values = new ContentValues();
            values.put("parent", entity.getParent());
            values.put("module_id", entity.getModuleId());
            values.put("key", entity.getKey());
            values.put("name", entity.getName());
            values.put("imgUrl", entity.getImgUrl());
            values.put("imgBlob", entity.getModuleIconBlob());
            values.put("status", entity.getStatus());
            values.put("showOrder", entity.getShowOrder());
            return insert(ACTION_MODULE, values);
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
    }

    /**
     * 插入动态
     *
     * @param entity    动态
     * @param pageIndex 页码
     * @param type      缓存类型
     * @return 插入ID
     */
    public final long insertMovement(Movement entity, int pageIndex, int type) {
        // pageIndex and the cache type come from the caller rather than the entity, so the same
        // entry can be cached under different lists.
        try {
            mLock.lock();
            openDataBase();
            ContentValues values = new ContentValues();
            values.put("create_time", Util.getFormatDate(entity.getCreateTime()));
            values.put("message", entity.getMessage());
            values.put("movementId", entity.getMovementId());
            values.put("name", entity.getName());
            // The profile picture blob is not written here, so new rows have a NULL
            // profilePictureBlob until updateMovementIcon fills it.
            values.put("pageIndex", pageIndex);
            values.put("profilePictureUrl", entity.getProfilePictureUrl());
            values.put("uid", entity.getUserId());
            values.put("gameId", entity.getGameId());
            values.put("type", entity.getType());
            values.put("typeImgUrl", entity.getTypeImgUrl());
            values.put("cacheType", type);
            values.put("updateDate", Util.getFormatDate(new Date()));
            return insert(ACTION_MOVEMENT, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDataBase();
            mLock.unlock();
        }
        return -1;

    }

    /**
     * 插入需要保存的积分或者成就
     *
     * @param pendingData 需要保存的积分或者成就
     * @return 插入ID
     */
    public final long insertPendingData(PendingData pendingData) {
        // No duplicate check here; the savePending methods decide whether to insert. SavedData has
        // no updateDate column, so nothing is stamped.
        try {
            mLock.lock();
            openDataBase();
            ContentValues values = new ContentValues();
            values.put("GameId", pendingData.getGameId());
            values.put("UserId", pendingData.getUserId());
            values.put("LeaderboardId", pendingData.getLeaderboardId());
            values.put("ChallengeId", pendingData.getChallengeId());
            values.put("ChallengeCrossId", pendingData.getGameCrossId());
            values.put("AchievementId", pendingData.getAchievementId());
            values.put("Value", pendingData.getValue());
            return insert(ACTION_PENDINGDATA, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDataBase();
            mLock.unlock();
        }
        return -1;

    }

    /**
     * 插入排行榜积分
     *
     * @param entity 排行榜积分
     * @return 插入ID
     */
    public final long insertScore(Score entity) {
        // Inserted rows are never merged; repeated calls for the same player and leaderboard
        // create separate rows.
        try {
            mLock.lock();
            openDataBase();
            ContentValues values = new ContentValues();
            values.put("name", entity.getName());
            values.put("profilePictureUrl", entity.getProfilePictureUrl());
            values.put("profilePictureBlob", entity.getProfileBlob());
            values.put("rank", entity.getRank());
            values.put("leaderboardType", entity.getLeaderboardType());
            values.put("leaderboardId", entity.getLeaderboardId());
            values.put("score", entity.getScore());
            values.put("uid", entity.getUserId());
            values.put("gameId", entity.getGameId());
            values.put("dataSpan", entity.getDataSpan());
            values.put("completeDate", entity.getCompleteDate());
            values.put("updateDate", Util.getFormatDate(new Date()));
            return insert(ACTION_SCORE, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDataBase();
            mLock.unlock();
        }
        return -1;

    }

    /**
     * 插入用户
     *
     * @param entity 用户
     * @return 插入ID
     */
    public final long insertUser(User entity) {
        // Every field is written, including empty ones, unlike updateUser, which skips empty
        // values.
        try {
            mLock.lock();
            openDataBase();
            ContentValues values = new ContentValues();
            values.put("account", entity.getAccount());
            values.put("city", entity.getCity());
            // The Date is stored as the text from Util.getFormatDate and read back with
            // Util.getDate.
            values.put("dateline", Util.getFormatDate(entity.getDateline()));
            values.put("msisdn", entity.getTel());
            values.put("name", entity.getName());
            values.put("online", String.valueOf(entity.isOnline()));
            values.put("password", entity.getPassword());
            values.put("profilePictureUrl", entity.getProfilePictureUrl());
            values.put("profilePictureBlob", entity.getProfileBlob());
            values.put("province", entity.getProvince());
            values.put("rememberPassword", String.valueOf(entity.isRememberPassword()));
            values.put("sex", entity.getSex());
            values.put("uid", entity.getUserId());
            values.put("ub", entity.getUserBrand());
            values.put("isMyFriend", String.valueOf(entity.isMyFriend()));
            values.put("isApplyToMe", String.valueOf(entity.isApplyToMe()));
            values.put("isJoinOpenGame", String.valueOf(entity.isJoinOpenGame()));
            values.put("level", entity.getLevel());
            values.put("currentExp", entity.getCurrentExp());
            values.put("levelExp", entity.getLevelExp());
            values.put("userTitle", entity.getUserTitle());
            values.put("stateDescription", entity.getStateDescription());
            values.put("masterPoint", entity.getMasterPoint());
            values.put("medalNum", entity.getMedalNum());
            values.put("updateDate", Util.getFormatDate(new Date()));
            return insert(ACTION_USER, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDataBase();
            mLock.unlock();
        }
        return -1;

    }

    /**
     * 插入玩家成就
     *
     * @param entity 玩家成就
     * @return 插入ID
     */
    public final long insertUserAchievement(UserAchievement entity) {
        // Plain insert; saveUserAchievement skips it when the link already exists.
        try {
            mLock.lock();
            openDataBase();
            ContentValues values = new ContentValues();
            values.put("userId", entity.getUserId());
            values.put("achievementId", entity.getAchievementId());
            values.put("completeDate", entity.getCompleteDate());
            values.put("updateDate", Util.getFormatDate(new Date()));
            return insert(ACTION_USER_ACHIEVEMENT, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDataBase();
            mLock.unlock();
        }
        return -1;

    }

    /**
     * 插入用户排行
     *
     * @param entity 用户排行
     * @return 插入ID
     */
    public final long insertUserGame(UserGame entity) {
        // Plain insert; saveUserGame updates instead when a fresh row for the same player and game
        // exists.
        try {
            mLock.lock();
            openDataBase();
            ContentValues values = new ContentValues();
            values.put("userId", entity.getUserId());
            values.put("gameId", entity.getGameId());
            values.put("gameFeint", entity.getGameFeint());
            values.put("gameAchievementNum", entity.getGameAchievementNum());
            values.put("rank", entity.getRank());
            values.put("highestScore", entity.getHighestScore());
            values.put("highestScoreDate", entity.getHighestScoreDate());
            values.put("achievementCompleteDate", entity.getAchievementCompleteDate());
            values.put("lastDate", entity.getLastOnlineDate());
            values.put("updateDate", Util.getFormatDate(new Date()));
            return insert(ACTION_USER_GAME, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDataBase();
            mLock.unlock();
        }
        return -1;

    }

    /**
     * 在操作前调用该方法锁住数据库，防止并发操作，统一的操作完成后调用unlockDatabase方法解锁
     */
    public final void lockDatabase() {
        // Holds the lock across several calls so a sequence such as a lookup followed by an insert
        // is not interleaved with other threads. Every call must be paired with unlockDatabase on
        // the same thread.
        mLock.lock();
        openDataBase();
    }

    /**
     * Runs once when the database file is created. It builds all eleven tables with CREATE TABLE
     * IF NOT EXISTS, so rerunning it from onUpgrade is harmless.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        try {
            // Eleven slots, one per table, all filled below and executed as one transaction.
            String[] scripts = new String[11];
            // Each table has an autoincrement _id primary key, which the readers map into the
            // entity's ID. Tables with an updateDate column default it to CURRENT_TIMESTAMP,
            // although inserts normally supply the formatted date themselves.
            scripts[0] = String.format(
                    "CREATE TABLE IF NOT EXISTS %s (" + "%s INTEGER PRIMARY KEY AUTOINCREMENT, " + "%s TEXT, "
                            + "%s TEXT, " + "%s TEXT, " + "%s TEXT, " + "%s BLOB, " + "%s INTEGER, " + "%s TEXT, "
                            + "%s INTEGER, " + "%s INTEGER," + "%s INTEGER, " + "%s TEXT, " + "%s INTEGER, "
                            + "%s TEXT DEFAULT CURRENT_TIMESTAMP);", "Score", "_id", "uid",
                    "gameId", "name", "profilePictureUrl", "profilePictureBlob", "leaderboardType",
                    "leaderboardId", "rank", "score", "dataSpan", "completeDate", "pageIndex", "updateDate");
            // Achievement table, with booleans such as isSecret and isUnlocked declared TEXT to
            // hold the words "true" or "false".
            scripts[1] = String.format("CREATE TABLE IF NOT EXISTS %s (" + "%s INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "%s TEXT," + "%s TEXT," + "%s TEXT," + "%s INTEGER, " + "%s TEXT, " + "%s TEXT," + "%s TEXT, "
                    + "%s TEXT," + "%s BLOB, " + "%s INTEGER, " + "%s INTEGER, "
                    + "%s TEXT DEFAULT CURRENT_TIMESTAMP);", "Achievement",
                    "_id", "achievementId", "title",
                    "description", "feint", "isSecret",
                    "isUnlocked", "unlockDate", "iconUrl",
                    "iconBlob", "pageIndex",
                    "cacheType", "updateDate");
            // Movement table. profilePictureBlob stays NULL until updateMovementIcon writes it.
            scripts[2] = String.format(
                    "CREATE TABLE IF NOT EXISTS %s (" + "%s INTEGER PRIMARY KEY AUTOINCREMENT," + "%s TEXT,"
                            + "%s TEXT," + "%s TEXT," + "%s TEXT," + "%s TEXT, " + "%s TEXT, " + "%s BLOB, "
                            + "%s INTEGER, " + "%s TEXT, " + "%s INTEGER, " + "%s INTEGER, "
                            + "%s TEXT, " + "%s TEXT DEFAULT CURRENT_TIMESTAMP);", "Movement", "_id",
                    "movementId", "message", "uid",
                    "gameId", "name", "profilePictureUrl",
                    "profilePictureBlob", "pageIndex", "create_time",
                    "type", "cacheType", "typeImgUrl", "updateDate");
            // User table. The relationship flags isMyFriend, isApplyToMe and isJoinOpenGame are
            // TEXT columns compared with 'true' in the queries.
            scripts[3] = String.format(
                    "CREATE TABLE IF NOT EXISTS %s (" + "%s INTEGER PRIMARY KEY AUTOINCREMENT," + "%s TEXT," + "%s TEXT,"
                            + "%s TEXT," + "%s TEXT, " + "%s TEXT, " + "%s TEXT, " + "%s TEXT, " + "%s TEXT, "
                            + "%s TEXT, " + "%s TEXT, " + "%s TEXT, " + "%s TEXT, " + "%s BLOB, "
                            + "%s TEXT, " + "%s TEXT, " + "%s TEXT, " + "%s TEXT, "
                            + "%s TEXT, " + "%s TEXT, " + "%s TEXT, " + "%s INTEGER, " + "%s INTEGER, "
                            + "%s TEXT, " + "%s INTEGER, " + "%s INTEGER, " + "%s TEXT DEFAULT CURRENT_TIMESTAMP);", "User",
                    "_id", "uid", "ub", "name", "sex",
                    "province", "city", "msisdn", "account",
                    "password", "rememberPassword", "online",
                    "profilePictureUrl", "profilePictureBlob", "dateline",
                    "isMyFriend", "isApplyToMe", "isJoinOpenGame",
                    "level", "userTitle", "stateDescription",
                    "currentExp", "levelExp", "masterPoint",
                    "medalNum", "pageIndex", "updateDate");
            // ListStatus table, one row per list key, holding paging state.
            scripts[4] = String
                    .format("CREATE TABLE IF NOT EXISTS %s (" + "%s INTEGER PRIMARY KEY AUTOINCREMENT," + "%s TEXT,"
                            + "%s INTEGER, " + "%s INTEGER, " + "%s INTEGER, " + "%s TEXT DEFAULT CURRENT_TIMESTAMP);", "ListStatus",
                            "_id", "listStatusKey", "currentPage",
                            "pageCount", "totalRows", "updateDate");
            // Module table. It has no updateDate column, so module reads are never filtered by
            // age.
            scripts[5] = String.format("CREATE TABLE IF NOT EXISTS %s (" + "%s INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "%s INTEGER, " + "%s INTEGER, " + "%s INTEGER, " + "%s INTEGER, " + "%s TEXT, " + "%s TEXT, "
                    + "%s TEXT, " + "%s BLOB, " + "%s TEXT, " + "%s INTEGER);", "Module", "_id",
                    "pageCount", "currentPage", "parent", "module_id",
                    "key", "name", "imgUrl", "imgBlob", "status", "showOrder");
            // UserAchievement link table joining players to achievements by their string IDs.
            scripts[6] = String
                    .format("CREATE TABLE IF NOT EXISTS %s (" + "%s INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + "%s TEXT," + "%s TEXT, " + "%s TEXT, " + "%s TEXT DEFAULT CURRENT_TIMESTAMP);", "UserAchievement",
                            "_id", "userId",
                            "achievementId", "completeDate", "updateDate");
            // Game table, including the cacheType column used to keep separate cached game lists.
            scripts[7] = String.format(
                    "CREATE TABLE IF NOT EXISTS %s (" + "%s INTEGER PRIMARY KEY AUTOINCREMENT, " + "%s TEXT, "
                            + "%s TEXT, " + "%s TEXT, " + "%s TEXT, " + "%s TEXT, " + "%s TEXT, " + "%s TEXT, "
                            + "%s TEXT, " + "%s TEXT, " + "%s TEXT, " + "%s BLOB, "
                            + "%s TEXT, " + "%s INTEGER, " + "%s INTEGER, " + "%s INTEGER, "
                            + "%s INTEGER, " + "%s INTEGER, " + "%s INTEGER, " + "%s INTEGER, "
                            + "%s TEXT, " + "%s TEXT, " + "%s TEXT, "
                            + "%s TEXT DEFAULT CURRENT_TIMESTAMP);", "Game", "_id", "gameId", "name", "GameTypeName", "cpServiceId",
                    "cpName", "bilingType", "billingValue",
                    "description", "detailUrl", "imgUrl", "imgBlob",
                    "imgBoradUrl", "cacheType", "rank", "userNum",
                    "shareNum", "feints", "achievementNum",
                    "highestScore", "shareDate", "shareReason", "lastOnlineDate", "updateDate");
            // UserGame table holding one player's ranking data for one game.
            scripts[8] = String.format("CREATE TABLE IF NOT EXISTS %s (" + "%s INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "%s TEXT," + "%s TEXT, " + "%s INTEGER, " + "%s INTEGER, " + "%s INTEGER, " + "%s INTEGER, "
                    + "%s TEXT, " + "%s TEXT, " + "%s TEXT, " + "%s TEXT DEFAULT CURRENT_TIMESTAMP);", "UserGame",
                    "_id", "userId", "gameId", "rank", "gameFeint",
                    "gameAchievementNum", "highestScore", "highestScoreDate",
                    "achievementCompleteDate", "lastDate", "updateDate");
            // Category table. ParentId holds the CategoryId of the parent, and it has no
            // updateDate column.
            scripts[9] = String.format("CREATE TABLE IF NOT EXISTS %s (" + "%s INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "%s TEXT, " + "%s TEXT, " + "%s TEXT, " + "%s TEXT, " + "%s TEXT, " + "%s TEXT, " + "%s BLOB);",
                    "Category",
                    "_id",
                    "CategoryId",
                    "ParentId",
                    "key",
                    "name",
                    "description",
                    "IconUrl",
                    "IconBlob");

            // SavedData table, whose columns match those read and written by the pending-data
            // methods. It has no updateDate column.
            scripts[10] = String.format("CREATE TABLE IF NOT EXISTS %s (" + "%s INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + "%s TEXT, " + "%s TEXT, " + "%s TEXT, " + "%s TEXT, " + "%s TEXT, " + "%s TEXT, "
                            + "%s TEXT);", "SavedData", "_id", "GameId",
                    "UserId", "LeaderboardId", "ChallengeId",
                    "ChallengeCrossId", "AchievementId",
                    "Value");
            // All eleven statements run in one transaction, so a failure in any of them leaves no
            // table created.
            executeBatch(scripts, db);
            Util.log("GameCommunity", "Create database '" + DATABASE_NAME + ", version:" + DATABASE_VERSION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Discards every table and recreates the current schema, so all cached and saved rows are lost
     * on a version change.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Sized 16 but only 11 entries are filled; executeBatch skips the remaining nulls.
        String[] statements = new String[16];
        int count = 0;
        statements[count++] = String.format("DROP TABLE IF EXISTS %s", "Score");
        statements[count++] = String.format("DROP TABLE IF EXISTS %s", "Achievement");
        statements[count++] = String.format("DROP TABLE IF EXISTS %s", "Movement");
        statements[count++] = String.format("DROP TABLE IF EXISTS %s", "User");
        statements[count++] = String.format("DROP TABLE IF EXISTS %s", "ListStatus");
        statements[count++] = String.format("DROP TABLE IF EXISTS %s", "Module");
        statements[count++] = String.format("DROP TABLE IF EXISTS %s", "UserAchievement");
        statements[count++] = String.format("DROP TABLE IF EXISTS %s", "Game");
        statements[count++] = String.format("DROP TABLE IF EXISTS %s", "UserGame");
        statements[count++] = String.format("DROP TABLE IF EXISTS %s", "Category");
        statements[count++] = String.format("DROP TABLE IF EXISTS %s", "SavedData");
        Util.log("GameCommunity", "Upgrading database '" + DATABASE_NAME + "' from version " + oldVersion + " to " + newVersion);
        // Drops run in their own transaction before onCreate starts a new one for the creates.
        executeBatch(statements, db);
        onCreate(db);
    }

    /**
     * Opens the writable database at most once per instance. After a successful open, later calls
     * do nothing even if the handle has since been closed.
     */
    public final void openDataBase() {
        try {
            if (mDb == null) {
                // getWritableDatabase creates or upgrades the file through onCreate and onUpgrade
                // when needed.
                mDb = this.getWritableDatabase();
            }
        } catch (IllegalStateException e) {
            // On failure mDb is left null, and the dispatchers then pass null on to the
            // data-access objects. The resulting errors are caught and turned into -1 or an empty
            // list.
            mDb = null;
        } catch (SQLiteException e) {
            mDb = null;
        }
    }

    /**
     * 保存指定成就，如果已存在则进行更新，否则新增
     *
     * @param entity 成就
     */
    public final void saveAchievement(Achievement entity) {
        // Entities without an achievementId are ignored. The lookup and the write take the lock
        // separately, so two threads saving the same ID can both insert unless the caller holds
        // lockDatabase.
        if (entity != null && !TextUtils.isEmpty(entity.getAchievementId())) {
            if (getAchievementById(entity.getAchievementId()) == null) {
                this.insertAchievement(entity);
            } else {
                this.updateAchievement(entity);
            }
        }
    }

    /**
     * 保存指定游戏，如果已存在则进行更新，否则新增
     *
     * @param entity 游戏
     */
    public final long saveGame(Game entity) {
        // Returns 0 for a null entity or empty ID. Otherwise it returns the new row ID on insert
        // or the number of updated rows on update, with -1 for failure in either case.
        if (entity == null || TextUtils.isEmpty(entity.getGameId()))
            return 0;
        if (getGameById(entity.getGameId()) == null) {
            return insertGame(entity);
        } else {
            return updateGame(entity);
        }
    }

    /**
     * 保存指定的列表状态，如果已存在则进行更新，否则新增
     *
     * @param listStatusKey 列表状态标识字段的值
     * @param currentPage   当前页数
     * @param pageCount     总页数
     * @return 保存的对象ID
     */
    public final long saveListStatus(String listStatusKey, int currentPage, int pageCount) {
        // Shortcut that stores 0 as totalRows.
        return saveListStatus(listStatusKey, currentPage, pageCount, 0);
    }

    /**
     * Looks the key up without an age limit. An existing row keeps its _id and key and gets the
     * new paging values; otherwise a new row is inserted.
     */
    public final long saveListStatus(String listStatusKey, int currentPage, int pageCount, long totalRows) {
        ListStatus ls = getListStatus(listStatusKey);
        if (ls == null) {
            return insertListStatus(listStatusKey, currentPage, pageCount, totalRows);
        } else {
            ls.setCurrentPage(currentPage);
            ls.setPageCount(pageCount);
            ls.setTotalRows(totalRows);
            return updateListStatus(ls);
        }
    }

    /**
     * 保存成就数据，已存在时不保存
     *
     * @param pendingData 需要保存的成就
     */
    public final long savePendingAchievementData(PendingData pendingData) {
        // A missing player or game ID returns 0 without touching the database.
        if (pendingData == null || TextUtils.isEmpty(pendingData.getUserId())
                || TextUtils.isEmpty(pendingData.getGameId()))
            return 0;
        // An achievement is saved only once; if a row already exists for this game, player and
        // achievement, nothing changes and 0 is returned.
        PendingData pendingAchievementData = getPendingAchievementData(
                pendingData.getGameId(), pendingData.getUserId(), pendingData.getAchievementId());
        if (pendingAchievementData == null) {
            return insertPendingData(pendingData);
        }
        return 0;
    }

    /**
     * 保存挑战成绩数据，已存在时仅在新成绩更高时更新
     *
     * @param pendingData 需要保存的挑战成绩
     */
    public final long savePendingChallengeData(PendingData pendingData) {
        if (pendingData == null || TextUtils.isEmpty(pendingData.getUserId())
                || TextUtils.isEmpty(pendingData.getGameId()))
            return 0;
        PendingData pendingChallengeData = getPendingChallengeData(
                pendingData.getGameId(), pendingData.getUserId(), pendingData.getChallengeId(), pendingData.getGameCrossId());
        if (pendingChallengeData == null) {
            return insertPendingData(pendingData);
        } else {
            // Both values are parsed as longs. A null or non-numeric Value throws
            // NumberFormatException out of this method, since nothing here catches it.
            long savedValue = Long.valueOf(pendingChallengeData.getValue()).longValue();
            long curValue = Long.valueOf(pendingData.getValue()).longValue();
            // Keeps only the best result. For example, saved "120" and new "150" update the row,
            // while new "100" or "120" returns 0 and keeps 120.
            if (savedValue < curValue) {
                return updatePendingChallengeData(pendingData);
            } else {
                return 0;
            }
        }
    }

    /**
     * 保存排行榜积分数据，已存在时仅在新积分更高时更新
     *
     * @param pendingData 需要保存的积分
     */
    public final long savePendingScoreData(PendingData pendingData) {
        if (pendingData == null || TextUtils.isEmpty(pendingData.getUserId())
                || TextUtils.isEmpty(pendingData.getGameId()))
            return 0;
        PendingData pendingScoreData = getPendingScoreData(
                pendingData.getGameId(), pendingData.getUserId(), pendingData.getLeaderboardId());
        if (pendingScoreData == null) {
            return insertPendingData(pendingData);
        } else {
            // Same parsing and comparison as the challenge version: with saved "500" and new "800"
            // the row is updated, and with new "300" it is left at 500 and 0 is returned.
            long savedValue = Long.valueOf(pendingScoreData.getValue()).longValue();
            long curValue = Long.valueOf(pendingData.getValue()).longValue();
            if (savedValue < curValue) {
                return updatePendingScoreData(pendingData);
            } else {
                return 0;
            }
        }
    }

    /**
     * 保存指定玩家，如果已存在则进行更新，否则新增
     *
     * @param entity 玩家
     */
    public final long saveUser(User entity) {
        // Returns 0 for a null entity or empty user ID. Otherwise it inserts when no fresh row
        // with that uid exists and updates all rows with that uid when one does.
        if (entity == null || TextUtils.isEmpty(entity.getUserId()))
            return 0;
        if (getUserById(entity.getUserId()) == null) {
            return insertUser(entity);
        } else {
            return updateUser(entity);
        }
    }

    /**
     * 保存指定玩家成就，如果已存在则进行跳过，否则新增
     *
     * @param entity 成就
     */
    public final long saveUserAchievement(UserAchievement entity) {
        // Existing links are never updated; a second save for the same player and achievement
        // returns 0.
        if (entity == null || TextUtils.isEmpty(entity.getUserId())
                || TextUtils.isEmpty(entity.getAchievementId()))
            return 0;
        if (getUserAchievement(entity.getUserId(), entity.getAchievementId()) == null) {
            return insertUserAchievement(entity);
        } else {
            return 0;
        }
    }

    /**
     * 保存指定玩家的排行，如果已存在则进行更新，否则新增
     *
     * @param entity 排行
     */
    public final long saveUserGame(UserGame entity) {
        // Needs both IDs. Otherwise it updates the row matched by gameId and userId, or inserts
        // one when no fresh row exists.
        if (entity == null || TextUtils.isEmpty(entity.getUserId())
                || TextUtils.isEmpty(entity.getGameId()))
            return 0;
        if (getUserGame(entity.getUserId(), entity.getGameId()) == null) {
            return insertUserGame(entity);
        } else {
            return updateUserGame(entity);
        }
    }

    /**
     * 与lockDatabase方法成对调用以释放锁
     */
    public final void unlockDatabase() {
        // Releases the lock taken by lockDatabase. ReentrantLock throws
        // IllegalMonitorStateException when the calling thread does not hold it.
        mLock.unlock();
    }

    /**
     * 更新成就
     *
     * @param entity 需要更新的成就
     * @return 更新的行数，返回-1表示更新失败
     */
    public final long updateAchievement(Achievement entity) {
        // A null entity or empty ID returns 0, which callers cannot tell apart from an update that
        // matched no rows.
        if (entity == null || TextUtils.isEmpty(entity.getAchievementId()))
            return 0;
        try {
            mLock.lock();
            openDataBase();
            ContentValues values = new ContentValues();
            if (!TextUtils.isEmpty(entity.getDescription())) {
                values.put("description", entity.getDescription());
            }
            if (!TextUtils.isEmpty(entity.getIconUrl())) {
                values.put("iconUrl", entity.getIconUrl());
            }
            if (entity.getIconBlob() != null) {
                values.put("iconBlob", entity.getIconBlob());
            }
            if (!TextUtils.isEmpty(entity.getTitle())) {
                values.put("title", entity.getTitle());
            }

            // Only non-empty text, non-null blobs and positive scores are written, so an update
            // can never blank a description or reset feint to 0. For example, a gamer score of 0
            // leaves the stored feint unchanged.
            if (entity.getGamerScore() > 0) {
                values.put("feint", entity.getGamerScore());
            }
            // isUnlocked is always written, so passing an entity with isUnlocked false locks a
            // previously unlocked achievement again.
            values.put("isUnlocked", String.valueOf(entity.isUnlocked()));
            if (entity.getUnlockDate() != null) {
                values.put("unlockDate", entity.getUnlockDate());
            }
            // updateDate is not refreshed here, so the row's freshness for the readers still
            // counts from its insert.
            return update(ACTION_ACHIEVEMENT,
                    String.format("%s=?", "achievementId"),
                    new String[]{String.valueOf(entity.getAchievementId())}, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDataBase();
            mLock.unlock();
        }
        return -1;
    }

    /**
     * 更新游戏分类
     *
     * @param entity 分类
     * @return 更新的行数，返回-1表示更新失败
     */
    public final long updateCategory(Category entity) {
        // Unlike the other partial updates, every field is written even when null. Rows are
        // matched by CategoryId, and a null ID becomes the text "null".
        try {
            mLock.lock();
            openDataBase();
            ContentValues values = new ContentValues();
            values.put("key", entity.getKey());
            values.put("name", entity.getName());
            values.put("IconUrl", entity.getIconUrl());
            values.put("IconBlob", entity.getBlob());
            values.put("description", entity.getDescription());
            return update(ACTION_CATEGORY,
                    String.format("%s=?", "CategoryId"),
                    new String[]{String.valueOf(entity.getCategoryId())}, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDataBase();
            mLock.unlock();
        }
        return -1;
    }

    /**
     * Writes only the fields that carry a value: non-empty text, a non-null blob and counts above
     * 0. Zero or empty fields keep their stored values, and cacheType and updateDate are never
     * changed here.
     */
    public final long updateGame(Game entity) {
        try {
            mLock.lock();
            openDataBase();
            ContentValues values = new ContentValues();
            if (!TextUtils.isEmpty(entity.getGameName())) {
                values.put("name", entity.getGameName());
            }
            if (!TextUtils.isEmpty(entity.getGameType())) {
                values.put("GameTypeName", entity.getGameType());
            }
            if (!TextUtils.isEmpty(entity.getBillingType())) {
                values.put("bilingType", entity.getBillingType());
            }
            if (!TextUtils.isEmpty(entity.getBillingValue())) {
                values.put("billingValue", entity.getBillingValue());
            }

            if (!TextUtils.isEmpty(entity.getCPServiceId())) {
                values.put("cpServiceId", entity.getCPServiceId());
            }
            if (!TextUtils.isEmpty(entity.getCPName())) {
                values.put("cpName", entity.getCPName());
            }
            if (!TextUtils.isEmpty(entity.getGameDesc())) {
                values.put("description", entity.getGameDesc());
            }
            if (!TextUtils.isEmpty(entity.getGameDetailsUrl())) {
                values.put("detailUrl", entity.getGameDetailsUrl());
            }
            if (!TextUtils.isEmpty(entity.getGameImgUrl())) {
                values.put("imgUrl", entity.getGameImgUrl());
            }
            if (entity.getGameIconBlob() != null) {
                values.put("imgBlob", entity.getGameIconBlob());
            }
            if (!TextUtils.isEmpty(entity.getGameBroadImgUrl())) {
                values.put("imgBoradUrl", entity.getGameBroadImgUrl());
            }
            // Counters are written only when positive, so a game cannot be set back to rank 0 or 0
            // players through this method.
            if (entity.getRank() > 0) {
                values.put("rank", entity.getRank());
            }
            if (entity.getUserNum() > 0) {
                values.put("userNum", entity.getUserNum());
            }
            if (entity.getShareNum() > 0) {
                values.put("shareNum", entity.getShareNum());
            }
            if (entity.getFeints() > 0) {
                values.put("feints", entity.getFeints());
            }
            if (entity.getAchievementNum() > 0) {
                values.put("achievementNum", entity.getAchievementNum());
            }
            if (entity.getHighestScore() > 0) {
                values.put("highestScore", entity.getHighestScore());
            }
            if (!TextUtils.isEmpty(entity.getShareDate())) {
                values.put("shareDate", entity.getShareDate());
            }
            if (!TextUtils.isEmpty(entity.getShareReason())) {
                values.put("shareReason", entity.getShareReason());
            }
            if (!TextUtils.isEmpty(entity.getLastOnlineDate())) {
                values.put("lastOnlineDate", entity.getLastOnlineDate());
            }

            // Every row with this gameId is updated, including rows cached under different
            // cacheType values.
            return update(ACTION_GAME, String.format("%s=?", "gameId"),
                    new String[]{String.valueOf(entity.getGameId())}, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDataBase();
            mLock.unlock();
        }
        return -1;
    }

    /**
     * 更新列表状态
     *
     * @param entity 需要更新的列表状态
     * @return 更新的行数，返回-1表示更新失败
     */
    public final long updateListStatus(ListStatus entity) {
        // Rewrites all four paging fields, including the key, from the entity; updateDate is not
        // refreshed.
        try {
            mLock.lock();
            openDataBase();
            ContentValues values = new ContentValues();
            values.put("listStatusKey", entity.getListStatusKey());
            values.put("currentPage", entity.getCurrentPage());
            values.put("pageCount", entity.getPageCount());
            values.put("totalRows", entity.getTotalRows());
            return update(ACTION_LIST_STATUS, String.valueOf(entity.getId()), values);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDataBase();
            mLock.unlock();
        }
        return -1;
    }

    /**
     * 更新模块
     *
     * @param entity 模块
     */
    public final long updateModule(Module entity) {
        try {
            mLock.lock();
            openDataBase();
            ContentValues values = new ContentValues();
            values.put("parent", entity.getParent());
            values.put("module_id", entity.getModuleId());
            values.put("key", entity.getKey());
            values.put("name", entity.getName());
            values.put("imgUrl", entity.getImgUrl());
            values.put("imgBlob", entity.getModuleIconBlob());
            values.put("status", entity.getStatus());
            // The module ID is inlined in quotes and compared with the INTEGER module_id column,
            // which SQLite converts numerically. showOrder is not part of the written values, so
            // it keeps its stored value.
            return update(ACTION_MODULE, String.format("%s='%s'", "module_id", entity.getModuleId()), null,
                    values);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDataBase();
            mLock.unlock();
        }
        return -1;
    }

    /**
     * 更新模块图标
     *
     * @param entity 模块
     */
    public final long updateModuleIcon(Module entity) {
        // Only the icon blob is written, leaving the other module fields as they are.
        try {
            mLock.lock();
            openDataBase();
            ContentValues values = new ContentValues();
            values.put("imgBlob", entity.getModuleIconBlob());
            return update(ACTION_MODULE, String.valueOf(entity.getId()), values);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDataBase();
            mLock.unlock();
        }
        return -1;
    }

    /**
     * 更新动态头像
     *
     * @param entity 动态
     */
    public final long updateMovementIcon(Movement entity) {
        try {
            mLock.lock();
            openDataBase();
            ContentValues values = new ContentValues();
            values.put("profilePictureBlob", entity.getProfileBlob());
            // Matches by uid, so the same picture is stored on every cached activity entry of that
            // user. This is what makes getMovementWithIcon find a row.
            return update(ACTION_MOVEMENT, String.format("%s=?", "uid"),
                    new String[]{String.valueOf(entity.getUserId())}, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDataBase();
            mLock.unlock();
        }
        return -1;
    }

    /**
     * 更新需要保存的挑战成绩数据
     *
     * @param pendingData 需要保存的挑战成绩
     */
    public final long updatePendingChallengeData(PendingData pendingData) {
        // Overwrites only Value on the row that matches all four keys; the caller has already
        // checked that the new value is higher.
        try {
            mLock.lock();
            openDataBase();
            ContentValues values = new ContentValues();
            values.put("Value", pendingData.getValue());
            return update(ACTION_PENDINGDATA, String.format(
                    "%s=? AND %s=? AND %s=? AND %s=?",
                    "GameId",
                    "UserId",
                    "ChallengeId",
                    "ChallengeCrossId"),
                    new String[]{String.valueOf(pendingData.getGameId()),
                            String.valueOf(pendingData.getUserId()),
                            String.valueOf(pendingData.getChallengeId()),
                            String.valueOf(pendingData.getGameCrossId())}, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDataBase();
            mLock.unlock();
        }
        return -1;

    }

    /**
     * 更新需要保存的排行榜成绩数据
     *
     * @param pendingData 需要保存的积分
     */
    public final long updatePendingScoreData(PendingData pendingData) {
        // Overwrites only Value on the row matching game, player and leaderboard.
        try {
            mLock.lock();
            openDataBase();
            ContentValues values = new ContentValues();
            values.put("Value", pendingData.getValue());
            return update(ACTION_PENDINGDATA, String.format("%s=? AND %s=? AND %s=?", "GameId", "UserId", "LeaderboardId"),
                    new String[]{String.valueOf(pendingData.getGameId()), String.valueOf(pendingData.getUserId()),
                            String.valueOf(pendingData.getLeaderboardId())}, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDataBase();
            mLock.unlock();
        }
        return -1;
    }

    /**
     * 更新排行头像
     *
     * @param entity 排行
     */
    public final long updateScroeIcon(Score entity) {
        // Only profilePictureBlob is written.
        try {
            mLock.lock();
            openDataBase();
            ContentValues values = new ContentValues();
            values.put("profilePictureBlob", entity.getProfileBlob());
            return update(ACTION_SCORE, String.valueOf(entity.getId()), values);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDataBase();
            mLock.unlock();
        }
        return -1;
    }

    /**
     * 更新玩家
     *
     * @param entity 玩家
     * @return 更新的行数，返回-1表示更新失败
     */
    public final long updateUser(User entity) {
        // Partial update keyed by uid. Empty text, a null blob and non-positive counts are
        // skipped, so those columns keep their stored values.
        try {
            mLock.lock();
            openDataBase();
            ContentValues values = new ContentValues();
            if (!TextUtils.isEmpty(entity.getAccount())) {
                values.put("account", entity.getAccount());
            }
            if (!TextUtils.isEmpty(entity.getCity())) {
                values.put("city", entity.getCity());
            }
            if (!TextUtils.isEmpty(entity.getTel())) {
                values.put("msisdn", entity.getTel());
            }
            if (!TextUtils.isEmpty(entity.getName())) {
                values.put("name", entity.getName());
            }
            if (!TextUtils.isEmpty(entity.getPassword())) {
                values.put("password", entity.getPassword());
            }
            if (!TextUtils.isEmpty(entity.getProfilePictureUrl())) {
                values.put("profilePictureUrl", entity.getProfilePictureUrl());
            }
            if (entity.getProfileBlob() != null) {
                values.put("profilePictureBlob", entity.getProfileBlob());
            }
            if (!TextUtils.isEmpty(entity.getProvince())) {
                values.put("province", entity.getProvince());
            }
            if (!TextUtils.isEmpty(entity.getSex())) {
                values.put("sex", entity.getSex());
            }
            if (!TextUtils.isEmpty(entity.getUserBrand())) {
                values.put("ub", entity.getUserBrand());
            }
            // Relationship flags are written only when true, so this method can set isMyFriend,
            // isApplyToMe or isJoinOpenGame but never clear them. Clearing takes a delete and a
            // re-insert.
            if (entity.isMyFriend()) {
                values.put("isMyFriend", String.valueOf(entity.isMyFriend()));
            }
            if (entity.isApplyToMe()) {
                values.put("isApplyToMe", String.valueOf(entity.isApplyToMe()));
            }
            if (entity.isJoinOpenGame()) {
                values.put("isJoinOpenGame", String.valueOf(entity.isJoinOpenGame()));
            }
            if (!TextUtils.isEmpty(entity.getUserTitle())) {
                values.put("userTitle", entity.getUserTitle());
            }
            if (!TextUtils.isEmpty(entity.getStateDescription())) {
                values.put("stateDescription", entity.getStateDescription());
            }

            if (!TextUtils.isEmpty(entity.getLevel())) {
                values.put("level", entity.getLevel());
            }
            // Experience and medal counts of 0 are skipped, so a player's stored currentExp cannot
            // be lowered to 0 here.
            if (entity.getCurrentExp() > 0) {
                values.put("currentExp", entity.getCurrentExp());
            }
            if (entity.getLevelExp() > 0) {
                values.put("levelExp", entity.getLevelExp());
            }
            if (!TextUtils.isEmpty(entity.getMasterPoint())) {
                values.put("masterPoint", entity.getMasterPoint());
            }
            if (entity.getMedalNum() > 0) {
                values.put("medalNum", entity.getMedalNum());
            }
            return update(ACTION_USER, String.format("%s=?", "uid"),
                    new String[]{String.valueOf(entity.getUserId())}, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDataBase();
            mLock.unlock();
        }
        return -1;
    }

    /**
     * 更新用户排行
     *
     * @param entity 需要更新的用户排行
     * @return 更新的行数，返回-1表示更新失败
     */
    public final long updateUserGame(UserGame entity) {
        // Partial update keyed by game and player. It writes positive counts and non-empty dates
        // only.
        try {
            mLock.lock();
            openDataBase();
            ContentValues values = new ContentValues();
            if (entity.getGameFeint() > 0) {
                values.put("gameFeint", entity.getGameFeint());
            }
            if (entity.getGameAchievementNum() > 0) {
                values.put("gameAchievementNum", entity.getGameAchievementNum());
            }
            if (entity.getRank() > 0) {
                values.put("rank", entity.getRank());
            }
            if (entity.getHighestScore() > 0) {
                values.put("highestScore", entity.getHighestScore());
            }
            if (!TextUtils.isEmpty(entity.getHighestScoreDate())) {
                values.put("highestScoreDate", entity.getHighestScoreDate());
            }
            if (!TextUtils.isEmpty(entity.getAchievementCompleteDate())) {
                values.put("achievementCompleteDate", entity.getAchievementCompleteDate());
            }
            if (!TextUtils.isEmpty(entity.getLastOnlineDate())) {
                values.put("lastDate", entity.getLastOnlineDate());
            }
            // Unlike the other partial updates, this one refreshes updateDate, so an updated
            // ranking row counts as fresh again for getUserGames.
            values.put("updateDate", Util.getFormatDate(new Date()));
            // The arguments follow the placeholder order, gameId first and userId second.
            return update(ACTION_USER_GAME, String.format("%s=? AND %s=? ", "gameId", "userId"),
                    new String[]{String.valueOf(entity.getGameId()), String.valueOf(entity.getUserId())}, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDataBase();
            mLock.unlock();
        }
        return -1;
    }

    /**
     * 更新玩家图标
     *
     * @param entity 玩家
     */
    public final long updateUserIcon(User entity) {
        // Writes the blob for every User row with this uid, whatever value it holds, including
        // null.
        try {
            mLock.lock();
            openDataBase();
            ContentValues values = new ContentValues();
            values.put("profilePictureBlob", entity.getProfileBlob());
            return update(ACTION_USER, String.format("%s=?", "uid"),
                    new String[]{String.valueOf(entity.getUserId())}, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDataBase();
            mLock.unlock();
        }
        return -1;
    }

}
