/*
 * Keeps the one-row home_url table and the home url cached on App in step.
 * insertOrUpdateServerInfo writes the value inside a transaction and copies it to App only after
 * the commit. queryHomeUrl returns a raw cursor that the caller must close, or null if the query
 * throws.
 */
package com.dralevik.smartfactory.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dralevik.smartfactory.App;

public class HomeUrl {
    private static SQLiteDatabase db = App.getContext().getSqliteDB();

    public static Cursor queryHomeUrl() {
        try {
            String sql = "SELECT id,home_url,system_app,comment FROM home_url";
            Cursor cursor = db.rawQuery(sql, null);

            return cursor;
        }catch (Exception ex)
        {

        }

        return null;
    }

    public static Boolean insertOrUpdateServerInfo(String home_url) {
        try {
            Cursor cursor = queryHomeUrl();

            if (cursor == null)
                return false;
            db.beginTransaction();

            String sql;
            // An empty table gets a row with id 1, system_app '1' and an empty comment. Otherwise
            // an update with no WHERE clause sets home_url on every row.
            if (cursor.getCount() == 0)
            {
                sql = "insert into home_url(id,home_url,system_app,comment) values(1," +
                        "?,'1','')";

                // String.valueOf turns a null argument into the stored text "null".
                db.execSQL(sql, new Object[] { String.valueOf(home_url) });
            }
            else
            {
                sql = "update home_url set home_url=?";
                db.execSQL(sql, new Object[] { String.valueOf(home_url) });
            }
            cursor.close();

            db.setTransactionSuccessful();
            db.endTransaction();

            // App's value changes only after the commit. Any earlier exception returns false and
            // leaves App untouched.
            App.getContext().setHome_url(home_url);

            return true;
        }catch (Exception ex)
        {
            if (db.inTransaction())
                db.endTransaction();
        }

        return false;
    }
}
