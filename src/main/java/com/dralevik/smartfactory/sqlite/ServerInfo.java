/*
 * Keeps the one-row server_info table and App's cached server address in step.
 * insertOrUpdateServerInfo writes the ip and port inside a transaction and then copies both to
 * App. queryServerInfo returns a raw cursor that the caller must close, or null on failure.
 */
package com.dralevik.smartfactory.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dralevik.smartfactory.App;

public class ServerInfo {
    private static SQLiteDatabase db = App.getContext().getSqliteDB();

    public static Cursor queryServerInfo() {
        try {
            String sql = "SELECT id,server_ip,server_port FROM server_info";
            Cursor cursor = db.rawQuery(sql, null);

            return cursor;
        }catch (Exception ex)
        {

        }

        return null;
    }

    public static Boolean insertOrUpdateServerInfo(String server_ip, int server_port) {
        try {
            Cursor cursor = queryServerInfo();

            if (cursor == null)
                return false;
            db.beginTransaction();

            String sql;
            if (cursor.getCount() == 0)
            {
                // The port is an int concatenated straight into the SQL, while the ip is bound to
                // the placeholder. An empty table gets row id 1.
                sql = "insert into server_info(id, server_ip, server_port) values(1," +
                        "?," + server_port + ")";

                db.execSQL(sql, new Object[] { String.valueOf(server_ip) });
            }
            else
            {
                // There is no WHERE clause, so every row gets the new ip and port. The seeded row
                // makes this the usual branch.
                sql = "update server_info set server_ip=?, server_port=" + server_port;
                db.execSQL(sql, new Object[] { String.valueOf(server_ip) });
            }
            cursor.close();

            db.setTransactionSuccessful();
            db.endTransaction();

            // App's ip and port change only after a successful commit. On any exception the method
            // returns false and leaves them as they were.
            App.getContext().setServer_ip(server_ip);
            App.getContext().setServer_port(server_port);

            return true;
        }catch (Exception ex)
        {
            if (db.inTransaction())
                db.endTransaction();
        }

        return false;
    }
}
