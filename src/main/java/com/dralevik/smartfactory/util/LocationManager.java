/*
 * Wraps the location SDK's LocationClient so a caller gets repeated location fixes through
 * DataCallBack. Each fix passes through MyLocationListenner, which forwards it unless it is null.
 * stop assumes getLocation has already created a client.
 */
package com.dralevik.smartfactory.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationManager {
	private LocationClient mLocClient = null;
	private final int accuracyCircleFillColor = 0xAAFFFF88;
	private final int accuracyCircleStrokeColor = 0xAA00FF00;
	private Context context = null;
	private DataCallBack dataCallBack = null;
	private boolean isFirstLoc = true;

	public interface DataCallBack {
		void onDataCallBack(BDLocation location);
	}

	public LocationManager(Context context) {
		this.context = context;
	}

	/**
	 * Each call stops the previous client and builds a new one that reports about once a second.
	 */
	public void getLocation(DataCallBack dataCallBack) {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		if (mLocClient != null)
			mLocClient.stop();
		mLocClient = new LocationClient(context);
		// A fresh listener carries this call's callback, so an earlier callback stops getting
		// fixes once its client is stopped above.
		mLocClient
				.registerLocationListener(new MyLocationListenner(dataCallBack));
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	public void stop() {
		mLocClient.stop();
	}

	/**
	 * 实现实位回调监听
	 */
	private class MyLocationListenner implements BDLocationListener {
		DataCallBack dataCallBack = null;

		public MyLocationListenner(DataCallBack dataCallBack) {
			this.dataCallBack = dataCallBack;
		}

		@Override
		public void onReceiveLocation(BDLocation location) {

			// A missing callback is tolerated: fixes still arrive and are discarded.
			if (location == null||dataCallBack==null)
				return;
			dataCallBack.onDataCallBack(location);
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

}
