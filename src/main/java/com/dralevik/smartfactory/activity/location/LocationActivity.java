package com.dralevik.smartfactory.activity.location;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.dralevik.smartfactory.activity.R;
import com.dralevik.smartfactory.util.LocationManager;

/**
 * 当前位置: shows each fix from LocationManager until the screen is closed.
 */
public class LocationActivity extends Activity {
	private TextView tv_location;
	private LocationManager locationManagerUtil = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		tv_location = (TextView) findViewById(R.id.tv_location);

		locationManagerUtil = new LocationManager(this);
		locationManagerUtil.getLocation(new LocationManager.DataCallBack() {

			@Override
			public void onDataCallBack(BDLocation location) {
				if (location.getLocType() == BDLocation.TypeGpsLocation
						|| location.getLocType() == BDLocation.TypeNetWorkLocation) {
					tv_location.setText("经度: " + location.getLongitude() + "\n纬度: " + location.getLatitude());
				} else {
					tv_location.setText("没有位置信息");
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		locationManagerUtil.stop();
		super.onDestroy();
	}

	public void back(View v) {
		finish();
	}
}
