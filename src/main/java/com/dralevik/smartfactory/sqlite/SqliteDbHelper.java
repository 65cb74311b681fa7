/*
 * Opens sdwtappdb.db through SQLiteOpenHelper and builds the same schema both on first creation
 * and on every version change. reCreateDb drops and recreates four tables in one transaction. It
 * seeds sensor_types with two rows and server_info with a loopback default, and leaves
 * android_status and home_url empty for the DAO classes to fill.
 */
package com.dralevik.smartfactory.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqliteDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this number triggers onUpgrade. That drops and recreates sensor_types, server_info,
     * android_status and home_url, and their saved rows are lost.
     */
    private static final int DATABASE_VERSION = 29;
    private static final String DATABASE_NAME = "sdwtappdb.db";// 定义数据库名称

    public SqliteDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * On a fresh database the DROP statements in reCreateDb find nothing to remove.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        reCreateDb(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The upgrade rebuilds the tables instead of migrating them, whatever oldVersion and
        // newVersion are.
        reCreateDb(db);
    }



    /**
     * Each table is dropped just before it is created, so IF NOT EXISTS never skips a creation
     * here.
     */
    private void reCreateDb(SQLiteDatabase db)
    {
        String sql;
        // If any statement throws, the finally block ends the transaction without marking it
        // successful. Everything is rolled back and the exception reaches the helper's caller.
        db.beginTransaction();
        try {
            db.execSQL("DROP TABLE IF EXISTS sensor_types");
            sql = "CREATE TABLE IF NOT EXISTS sensor_types(" +
                    "id INTEGER PRIMARY KEY, " +
                    "name VARCHAR, " +
                    "year_no INTEGER," +
                    "month_no INTEGER," +
                    "max_no INTEGER," +
                    "show_status INTEGER," +
                    "del_status INTEGER)";
            db.execSQL(sql);

            sql = "insert into sensor_types(id, name, year_no,month_no,max_no,show_status,del_status) values(1,'示功图传感器',0,0,0,1,0)";
            db.execSQL(sql);

            sql = "insert into sensor_types(id, name, year_no,month_no,max_no,show_status,del_status) values(2,'套压传感器',0,0,0,1,0)";
            db.execSQL(sql);

            db.execSQL("DROP TABLE IF EXISTS server_info");
            sql = "CREATE TABLE IF NOT EXISTS server_info(" +
                    "id INTEGER PRIMARY KEY, " +
                    "server_ip VARCHAR,  " +
                    "server_port INTEGER)";
            db.execSQL(sql);

            // This default row, id 1 with port 9002, makes the table non-empty.
            // ServerInfo.insertOrUpdateServerInfo therefore takes its update branch.
            sql = "insert into server_info(id, server_ip, server_port) values(1,'127.0.0.1',9002)";
            db.execSQL(sql);

            db.execSQL("DROP TABLE IF EXISTS android_status");
            sql = "CREATE TABLE IF NOT EXISTS android_status(" +
                    "id INTEGER PRIMARY KEY, " +
                    "app_code VARCHAR, " +
                    "app_company VARCHAR, " +
                    "app_name VARCHAR, " +
                    "app_version_code INTEGER," +
                    "app_version_name VARCHAR, " +
                    "app_release_date VARCHAR,"+
                    "app_audit_status VARCHAR,"+
                    "app_update_url VARCHAR," +
                    "app_home_url VARCHAR,"+
                    "app_home_url2 VARCHAR,"+
                    "app_url_check VARCHAR,"+
                    "create_time VARCHAR)";
            // android_status starts empty, so the first AppUpdateStatusDao.insertOrUpdate takes
            // its insert path.
            db.execSQL(sql);

            db.execSQL("DROP TABLE IF EXISTS home_url");
            sql = "CREATE TABLE IF NOT EXISTS home_url(" +
                    "id INTEGER PRIMARY KEY, " +
                    "home_url VARCHAR, " +
                    "system_app VARCHAR, " +
                    "comment VARCHAR)";
            // home_url also starts empty, so HomeUrl's first write inserts row id 1.
            db.execSQL(sql);

            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
    }
}
