/*
 * Gives SQLite access to one table through insert, update, delete and query, all driven by three
 * fields that the constructors set: table name, key column and default ORDER BY. The single-row
 * variants build "key=?" and pass the key value as a bound argument to the general methods. Every
 * operation catches exceptions and reports failure through its return value: -1 for insert, update
 * and delete, and null for query.
 */
package cn.telvebex.gamecommunity.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

public abstract class AbstractDataAccessBase implements IDataAccess {
	private String _tableName = "";
	private String _primaryKey = "_id";
	/**
	 * This value is computed from "_id" when the fields initialise, but every constructor replaces
	 * it, so callers never see it.
	 */
	private String _defaultSortOrder = _primaryKey + " desc";

	public AbstractDataAccessBase(String tableName) {
		this.setTableName(tableName);
		this.setPrimaryKey("_id");
		this.setDefaultSortOrder(this.getPrimaryKey() + " desc");
	}

	/**
	 * The second argument is the default ORDER BY, not a key name; the primary key stays "_id".
	 */
	public AbstractDataAccessBase(String tableName, String sortOrder) {
		this.setTableName(tableName);
		this.setPrimaryKey("_id");
		this.setDefaultSortOrder(sortOrder);
	}

	/**
	 * @param tableName
	 *            设置表名
	 * @param primaryKey
	 *            设置主键名
	 * @param sortOrder
	 *            设置默认排序ORDER BY值
	 */
	public AbstractDataAccessBase(String tableName, String primaryKey, String sortOrder) {
		this.setTableName(tableName);
		this.setPrimaryKey(primaryKey);
		this.setDefaultSortOrder(sortOrder);
	}

	public int delete(SQLiteDatabase db, String primaryKeyValue) {
		// With key "_id" and value "7", this deletes using where clause "_id=?" and args {"7"}.
		return this.delete(db, this.getPrimaryKey() + "=?", new String[] { primaryKeyValue });
	}

	public int delete(SQLiteDatabase db, String whereClause, String[] whereArgs) {
		// -1 signals an exception; otherwise the result is the number of rows removed.
		int result = -1;
		try {
			result = db.delete(this.getTableName(), whereClause, whereArgs);
		} catch (Exception e) {
			Log.e("GameCommunity", e.getMessage());
		}
		return result;
	}

	/**
	 * @return the _defaultSortOrder
	 */
	public String getDefaultSortOrder() {
		return _defaultSortOrder;
	}

	/**
	 * @return the _primaryKey
	 */
	public String getPrimaryKey() {
		return _primaryKey;
	}

	/**
	 * @return the _tableName
	 */
	public String getTableName() {
		return _tableName;
	}

	public long insert(SQLiteDatabase db, ContentValues values) {
		long id;
		// Null or empty values return 0 without touching the database, so 0 here means nothing was
		// written.
		if (values == null || values.size() <= 0) {
			id = 0;
		} else {
			try {
				id = db.insert(this.getTableName(), null, values);
			} catch (Exception e) {
				Log.e("GameCommunity", e.getMessage());
				e.printStackTrace();
				// -1 on exception, the same value SQLiteDatabase.insert returns when a row cannot
				// be inserted.
				id = -1;
			}
		}
		return id;

	}

	public Cursor query(SQLiteDatabase db, String[] columns, String primaryKeyValue) {
		// An empty sortOrder falls back to the default order, and rowStart -1 turns paging off.
		return this.query(db, columns, this.getPrimaryKey() + "=?", new String[] { primaryKeyValue }, "", -1, -1);
	}

	public Cursor query(SQLiteDatabase db, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
		return this.query(db, columns, selection, selectionArgs, sortOrder, -1, -1);
	}

	/**
	 * Builds one SELECT string and runs it with rawQuery. Only the ? placeholders are bound from
	 * args; the columns, table, selection and ORDER BY are placed into the text directly.
	 */
	public Cursor query(SQLiteDatabase db, String[] columns, String selection, String[] selectionArgs, String sortOrder, int rowStart, int rowCount) {
		Cursor cursor = null;
		try {
			StringBuilder columnsStr = new StringBuilder();
			if (columns == null || columns.length == 0) {
				columnsStr.append("*");
			} else {
				for (int i = 0; i < columns.length; i++) {
					columnsStr.append(columns[i] + ",");
				}
				if (columnsStr.length() > 0) {
					// Cuts the trailing comma, so columns {"name","score"} become "name,score".
					columnsStr.delete(columnsStr.length() - 1, columnsStr.length());
				} else {
					columnsStr.append("*");
				}
			}
			String orderBy = sortOrder;
			if (TextUtils.isEmpty(orderBy)) {
				orderBy = this.getDefaultSortOrder();
			}
			String limit = "";
			String[] args = selectionArgs;
			// With paging on, start and count are added after the caller's args to fill "limit
			// ?,?", which SQLite reads as offset then count. For example, args {"5"} with rowStart
			// 20 and rowCount 10 give {"5","20","10"}.
			if (rowStart >= 0) {// 看需不需要分页
				int index = 0;
				limit = "limit ?,?";
				int argCount = selectionArgs == null ? 0 : selectionArgs.length;
				args = new String[argCount + 2];
				for (index = 0; index < argCount; index++) {
					args[index] = selectionArgs[index];
				}
				args[index] = String.valueOf(rowStart);
				index += 1;
				args[index] = String.valueOf(rowCount);
			}
			// An empty selection becomes " 1=1 " so the fixed "WHERE %s" stays valid SQL.
			if (selection == null || TextUtils.isEmpty(selection)) {
				selection = " 1=1 ";
			}
			// For example, no columns, an empty selection and no paging on table Game with order
			// "_id" give "SELECT * FROM Game WHERE  1=1  ORDER BY _id ".
			String sql = String.format("SELECT %s FROM %s WHERE %s ORDER BY %s %s", columnsStr.toString(), this.getTableName(), selection, orderBy, limit);
			cursor = db.rawQuery(sql, args);
		} catch (Exception ee) {
            ee.printStackTrace();
		}
		// Null when building or running the query threw, so callers must check before use.
		return cursor;
	}

	/**
	 * @param _defaultSortOrder
	 *            the _defaultSortOrder to set
	 */
	public void setDefaultSortOrder(String _defaultSortOrder) {
		this._defaultSortOrder = _defaultSortOrder;
	}

	/**
	 * @param _primaryKey
	 *            the _primaryKey to set
	 */
	public void setPrimaryKey(String _primaryKey) {
		this._primaryKey = _primaryKey;
	}

	/**
	 * @param _tableName
	 *            the _tableName to set
	 */
	public void setTableName(String _tableName) {
		this._tableName = _tableName;
	}

	public int update(SQLiteDatabase db, ContentValues values, String primaryKeyValue) {
		// The argument order differs from the general overload, which takes values last.
		return this.update(db, this.getPrimaryKey() + "=?", new String[] { primaryKeyValue }, values);
	}

	public int update(SQLiteDatabase db, String whereClause, String[] whereArgs, ContentValues values) {
		// -1 signals an exception; otherwise the result is the number of rows changed.
		int result = -1;
		try {
			result = db.update(this.getTableName(), values, whereClause, whereArgs);
		} catch (Exception e) {
			Log.e("GameCommunity", e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
}
