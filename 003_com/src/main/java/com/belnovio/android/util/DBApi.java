package com.belnovio.android.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * SQLiteOpenHelper with plain SQL helpers. Rows come back as column name to value maps (INTEGER
 * as Long, REAL as Double, TEXT as String, BLOB as byte[]). A subclass upgrades one version step
 * per upgrade call.
 */
public abstract class DBApi extends SQLiteOpenHelper implements Database {

    public DBApi(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /** Called once for each version step from oldVersion up to the new version. */
    protected void upgrade(SQLiteDatabase db, int oldVersion) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (int version = oldVersion; version < newVersion; version++) {
            upgrade(db, version);
        }
    }

    /** Opens the database, which creates or upgrades it when needed. */
    public boolean checkDB() {
        try {
            getWritableDatabase();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isColumnExists(SQLiteDatabase db, String table, String column) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from " + table + " limit 0", null);
            return cursor.getColumnIndex(column) >= 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public boolean isTableExists(String table) {
        Object count = queryValue("select count(*) from sqlite_master where type='table' and name=?", new String[] {table});
        return Utility.parseInt(count) > 0;
    }

    @Override
    public boolean tableExists(String table) {
        return isTableExists(table);
    }

    public ArrayList<HashMap<String, Object>> query(String sql) {
        return query(sql, null);
    }

    /** The rows of a query, or null when it fails. */
    public ArrayList<HashMap<String, Object>> query(String sql, String[] params) {
        Cursor cursor = null;
        try {
            cursor = getWritableDatabase().rawQuery(sql, params);
            ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
            while (cursor.moveToNext()) {
                HashMap<String, Object> row = new HashMap<String, Object>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), getValue(cursor, i));
                }
                rows.add(row);
            }
            return rows;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static Object getValue(Cursor cursor, int i) {
        switch (cursor.getType(i)) {
        case Cursor.FIELD_TYPE_INTEGER:
            return cursor.getLong(i);
        case Cursor.FIELD_TYPE_FLOAT:
            return cursor.getDouble(i);
        case Cursor.FIELD_TYPE_BLOB:
            return cursor.getBlob(i);
        case Cursor.FIELD_TYPE_NULL:
            return null;
        default:
            return cursor.getString(i);
        }
    }

    /** The first column of the first row, or null. */
    public Object queryValue(String sql) {
        return queryValue(sql, null);
    }

    private Object queryValue(String sql, String[] params) {
        Cursor cursor = null;
        try {
            cursor = getWritableDatabase().rawQuery(sql, params);
            return cursor.moveToFirst() ? getValue(cursor, 0) : null;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public boolean executeNonQuery(String sql) {
        try {
            getWritableDatabase().execSQL(sql);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean executeNonQuery(String sql, Object[] params) {
        try {
            getWritableDatabase().execSQL(sql, params);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean execute(String sql) {
        return executeNonQuery(sql);
    }

    public boolean execSql(String sql) {
        return executeNonQuery(sql);
    }
}
