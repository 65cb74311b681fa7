/*
 * Reads and writes the single-row android_status table through the database handle held by App.
 * queryForObject maps the first row into an AppStatusEntity. queryAll hands back a raw cursor, and
 * insertOrUpdate uses that cursor's row count to choose between an insert and an update, which it
 * runs inside a transaction. Every failure is caught and reported as null or false instead of
 * being thrown.
 */
package com.dralevik.smartfactory.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dralevik.smartfactory.App;
import com.dralevik.smartfactory.model.AppStatusEntity;

public class AppUpdateStatusDao {
    /**
     * The handle is taken once, when the class is first loaded, so App must already hold an open
     * database before any method here runs.
     */
    private static SQLiteDatabase db = App.getContext().getSqliteDB();

    public static AppStatusEntity queryForObject() {
        try {
            String sql = "SELECT * FROM android_status";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor == null)
                return null;
            // Only the first row is read. An empty table closes the cursor and gives null.
            if (!cursor.moveToNext()) {
                cursor.close();
                return null;
            }

            AppStatusEntity app_status = new AppStatusEntity();
            // If reading throws, for example because a column is absent and getColumnIndex gives
            // -1, the catch below turns it into a null result.
            app_status.setId(cursor.getInt(cursor.getColumnIndex("id")));
            app_status.setAppCode(cursor.getString(cursor.getColumnIndex("app_code")));
            app_status.setAppCompany(cursor.getString(cursor.getColumnIndex("app_company")));
            app_status.setAppName(cursor.getString(cursor.getColumnIndex("app_name")));
            app_status.setAppVersionCode(cursor.getInt(cursor.getColumnIndex("app_version_code")));
            app_status.setAppVersionName(cursor.getString(cursor.getColumnIndex("app_version_name")));
            app_status.setAppReleaseDate(cursor.getString(cursor.getColumnIndex("app_release_date")));
            app_status.setAppAuditStatus(cursor.getString(cursor.getColumnIndex("app_audit_status")));
            app_status.setAppUpdateUrl(cursor.getString(cursor.getColumnIndex("app_update_url")));
            app_status.setAppHomeUrl(cursor.getString(cursor.getColumnIndex("app_home_url")));
            app_status.setAppHomeUrl2(cursor.getString(cursor.getColumnIndex("app_home_url2")));
            app_status.setAppUrlCheck(cursor.getString(cursor.getColumnIndex("app_url_check")));
            app_status.setCreateTime(cursor.getString(cursor.getColumnIndex("create_time")));
            cursor.close();

            return app_status;
        }catch (Exception ex)
        {

        }

        return null;
    }

    /**
     * The caller owns the returned cursor and must close it. Null comes back only when the query
     * throws.
     */
    public static Cursor queryAll() {
        try {
            String sql = "SELECT * FROM android_status";
            Cursor cursor = db.rawQuery(sql, null);

            return cursor;
        }catch (Exception ex)
        {

        }

        return null;
    }

    /**
     * Returns false for a null entity, for a missing cursor or when any statement throws. Returns
     * true only after the transaction is committed.
     */
    public static Boolean insertOrUpdate(AppStatusEntity app_status) {
        try {
            Cursor cursor = queryAll();

            if (cursor == null || app_status == null)
                return false;
            db.beginTransaction();

            String sql;
            // text values are bound as strings; a null value is stored as the text "null"
            Object[] args = new Object[] {
                    String.valueOf(app_status.getAppCode()),
                    String.valueOf(app_status.getAppCompany()),
                    String.valueOf(app_status.getAppName()),
                    String.valueOf(app_status.getAppVersionName()),
                    String.valueOf(app_status.getAppReleaseDate()),
                    String.valueOf(app_status.getAppAuditStatus()),
                    String.valueOf(app_status.getAppUpdateUrl()),
                    String.valueOf(app_status.getAppHomeUrl()),
                    String.valueOf(app_status.getAppHomeUrl2()),
                    String.valueOf(app_status.getAppUrlCheck()),
                    String.valueOf(app_status.getCreateTime())
            };
            // An empty table takes the insert branch, and any existing row takes the update
            // branch. The null test repeats the guard above.
            if (cursor != null && cursor.getCount() == 0)
            {
                // The app id from App and the version code are concatenated into the SQL as
                // numbers. The eleven text values in args fill the eleven placeholders in order:
                // three before the version code and eight after it.
                sql = "insert into android_status(id, app_code, app_company, app_name, app_version_code," +
                                "app_version_name, app_release_date,app_audit_status,app_update_url,app_home_url," +
                        "app_home_url2,app_url_check,create_time) values("+
                        App.getContext().getApp_id() + "," +
                        "?,?,?," +
                        app_status.getAppVersionCode() + "," +
                        "?,?,?,?,?,?,?,?" +")";

                db.execSQL(sql, args);
            }
            else
            {
                // There is no WHERE clause, so every row is rewritten, including its id, which is
                // set to the entity's id. This fits a table kept at one row. The placeholders
                // follow the same eleven-value order as the insert.
                sql = "update android_status set " +
                        "id=" + app_status.getId() + "," +
                        "app_code=?," +
                        "app_company=?," +
                        "app_name=?," +
                        "app_version_code=" + app_status.getAppVersionCode() + "," +
                        "app_version_name=?," +
                        "app_release_date=?," +
                        "app_audit_status=?," +
                        "app_update_url=?," +
                        "app_home_url=?," +
                        "app_home_url2=?," +
                        "app_url_check=?," +
                        "create_time=?";


                db.execSQL(sql, args);
            }
            cursor.close();

            // The transaction must be marked successful before endTransaction, or the write is
            // rolled back.
            db.setTransactionSuccessful();
            db.endTransaction();

            return true;
        }catch (Exception ex)
        {
            // After a failure the open transaction ends without being marked successful, so the
            // insert or update is discarded.
            if (db.inTransaction())
                db.endTransaction();
        }

        return false;
    }
}
