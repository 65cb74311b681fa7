/*
 * Starts a bound service that, on creation, opens one socket client and one readable SQLite
 * database from its helper, and hands both out through getters reached via the binder's
 * getAppConnnectionService(). onDestroy closes the socket client first and then the database, so
 * callers must stop using either object once the service is destroyed.
 */
package com.dralevik.smartfactory.service;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.IBinder;

import com.dralevik.smartfactory.sqlite.SqliteDbHelper;
import com.dralevik.smartfactory.util.AppSocketClient;

public class AppConnnectionService extends Service {
	
	private AppSocketClient currentAppConnection;
	private SQLiteDatabase sqliteDB;
	
	public class MyBinder extends Binder{
		public AppConnnectionService getAppConnnectionService() {
			return AppConnnectionService.this;
		}

		private int add(int a,int b){
			return a+b;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		currentAppConnection = new AppSocketClient(this);
		SqliteDbHelper dbHelper = new SqliteDbHelper(this);
		// The database handle is kept open for the whole service lifetime and is only closed in
		// onDestroy, so callers share this single connection instead of opening their own.
		sqliteDB = dbHelper.getReadableDatabase();
	}

	@Override
	public void onDestroy() {
		currentAppConnection.Close();
		sqliteDB.close();
		super.onDestroy();
	}



	@Override
	public IBinder onBind(Intent intent) {
		return new MyBinder();
	}


    public AppSocketClient getAppConnnection(){
		return this.currentAppConnection;
	}
	public SQLiteDatabase getSqliteDB(){return this.sqliteDB;}
}
