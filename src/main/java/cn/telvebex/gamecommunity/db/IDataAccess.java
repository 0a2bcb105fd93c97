/*
 * Each implementation targets one SQLite table, whose name, primary-key column and default sort
 * order are set through the setters before use. The caller passes the open database to every call.
 * Most operations come in two forms: one keyed by a single primary-key value and one with a free
 * where clause and its arguments.
 */
package cn.telvebex.gamecommunity.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * CRUD operations on one table.
 */
public interface IDataAccess {

	int delete(SQLiteDatabase db, String primaryKeyValue);

	int delete(SQLiteDatabase db, String whereClause, String[] whereArgs);

	String getDefaultSortOrder();

	String getPrimaryKey();

	String getTableName();

	long insert(SQLiteDatabase db, ContentValues values);

	Cursor query(SQLiteDatabase db, String[] columns, String primaryKeyValue);

	Cursor query(SQLiteDatabase db, String[] columns, String selection, String[] selectionArgs, String sortOrder);

	Cursor query(SQLiteDatabase db, String[] columns, String selection, String[] selectionArgs, String sortOrder, int rowStart, int rowCount);

	void setDefaultSortOrder(String defaultSortOrder);

	void setPrimaryKey(String primaryKey);

	void setTableName(String tableName);

	int update(SQLiteDatabase db, ContentValues values, String primaryKeyValue);

	int update(SQLiteDatabase db, String whereClause, String[] whereArgs, ContentValues values);

}
