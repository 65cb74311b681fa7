/*
 * Application subclass that serves as a process-wide holder of shared state. On startup it opens
 * the local SQLite database, publishes itself through a static reference, and loads the saved
 * server address from the server_info table. Other code then reads and replaces shared values,
 * such as the server address, home URL, status, error code, WebView and database, through its
 * getters and setters. getContext returns null until onCreate has run.
 */
package com.dralevik.smartfactory;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import com.dralevik.smartfactory.model.AppStatusEntity;
import com.dralevik.smartfactory.sqlite.SqliteDbHelper;

public class App extends Application
{
    /**
     * Assigned in onCreate, so it stays null before the application object has been created.
     */
    static App context = null;
    String server_ip = "";
    int server_port = 0;
    String home_url = "";  //主页地址
    int app_id = 1;
    /**
     * Has a getter but no setter, so it keeps this value for the whole process.
     */
    int app_local_version_code = 6;
    AppStatusEntity status = null;
    int errorCode = 0;
    WebView webView = null;

    public int getApp_id() {
        return app_id;
    }

    public void setApp_id(int app_id) {
        this.app_id = app_id;
    }

    public void onCreate()
    {
        super.onCreate();
        // Opened once here and kept open; getSqliteDB hands out this same handle.
        sqliteDB = new SqliteDbHelper(this).getReadableDatabase();
        context = this;
        Cursor c = sqliteDB.rawQuery("SELECT server_ip,server_port FROM server_info", null);
        // Only the first row is read; with an empty table, server_ip and server_port keep their
        // initial values.
        if (c.moveToNext()) { server_ip = c.getString(0); server_port = c.getInt(1); }
        // Only the cursor is closed; the database stays open for later callers.
        c.close();
    }

    public static App getContext()
    {
        return context;
    }

    /*************************  变量 ******************************/
    private SQLiteDatabase sqliteDB = null;

    public SQLiteDatabase getSqliteDB()
    {
        return sqliteDB;
    }

    public void setSqliteDB(SQLiteDatabase sqliteDB)
    {
        this.sqliteDB = sqliteDB;
    }

    public String getServer_ip() {
        return server_ip;
    }

    public void setServer_ip(String server_ip) {
        this.server_ip = server_ip;
    }

    public int getServer_port() {
        return server_port;
    }

    public void setServer_port(int server_port) {
        this.server_port = server_port;
    }

    public String getHome_url() {
        return home_url;
    }

    public void setHome_url(String home_url) {
        this.home_url = home_url;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public AppStatusEntity getStatus() {
        return status;
    }

    public void setStatus(AppStatusEntity status) {
        this.status = status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getApp_local_version_code() {
        return app_local_version_code;
    }
}
