/*
 * Returns raw cursors over sensor_types from a database passed in by the caller. The caller must
 * close each cursor, and every method returns null if its query throws.
 */
package com.dralevik.smartfactory.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SensorTypeTable {
    public static Cursor getSensorTypeBySensorTypeId(SQLiteDatabase db, int sensor_type_id) {
        try {
            // The id is quoted as a text literal. Because the id column is INTEGER PRIMARY KEY,
            // SQLite converts '2' to 2 before comparing, so the lookup still matches.
            String sql = "SELECT id,name FROM sensor_types where id='" + sensor_type_id + "'";
            Cursor cursor = db.rawQuery(sql, null);

            return cursor;
        }catch (Exception ex)
        {

        }

        return null;
    }

    public Cursor queryAll(SQLiteDatabase db) {
        try {
            String sql = "SELECT id,name FROM sensor_types";
            Cursor cursor = db.rawQuery(sql, null);

            return cursor;
        }catch (Exception ex)
        {

        }

        return null;
    }

    public Cursor queryAll1(SQLiteDatabase db) {
        try {
            // Only ids below 6 are returned. With the rows seeded by SqliteDbHelper, that means
            // ids 1 and 2.
            String sql = "SELECT id,name FROM sensor_types where id<6";
            Cursor cursor = db.rawQuery(sql, null);

            return cursor;
        }catch (Exception ex)
        {

        }

        return null;
    }



}
