/*
 * Shows the purpose of the sensor type handed in by the caller, asks the server for a new device
 * number for that type, and passes the number back. onCreate opens a readable database, stores the
 * "sensorTypeId" extra in a field and looks up that type's name. The auto-get button sends the
 * type to the server and writes the reply into tv_newid. Either set button then returns that text
 * under "sensorNewId" with RESULT_OK. The database stays open from onCreate until onDestroy closes
 * it.
 */
package com.dralevik.smartfactory.activity.handset.serverside;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralevik.smartfactory.activity.R;
import com.dralevik.smartfactory.sqlite.SensorTypeTable;
import com.dralevik.smartfactory.sqlite.SqliteDbHelper;
import com.dralevik.smartfactory.util.AppHttpClient;
import com.dralevik.smartfactory.util.AppUrl;
import com.dralevik.smartfactory.util.X;

/**
 * 
 * <p>
 * Title: 手持端设置设备表id
 * </p>
 * <p>
 * Description: 设置或修改设备表的id
 * </p>
 * 
 */
public class DeviceSetIdActivity extends Activity {

	/**
	 * Overwritten in onCreate by the "sensorTypeId" extra; the click handlers read this field, so
	 * they see exactly the string the caller passed.
	 */
	String sensorTypeId = "";
	/** 后退按钮 */
	private ImageView iv_back;
	/** 用途区域 */
	private RelativeLayout re_purpose;
	/** 用途 */
	private TextView tv_purpose;
	/** 新设备号 */
	private TextView tv_newid;
	/** 设置 */
	private Button btn_set;
	/** 自动获取 */
	private Button btn_getid;
	/** 设置设备表ID */
	private Button btn_setid;
	private static final int REQUEST_PURPOSE = 0x01;
	// 声明sqLiteDatabase
	private SQLiteDatabase sqliteDB = null;

	/**
	 * initView runs before the lookup because the lookup writes into tv_purpose, which must
	 * already be bound.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_set_id);
		initView();
		// 建立或取得数据库
		sqliteDB = new SqliteDbHelper(DeviceSetIdActivity.this)
				.getReadableDatabase();
		// 接收
		Intent intent = getIntent();
		// sensorTypeID
		sensorTypeId = intent.getStringExtra("sensorTypeId");
		// The first two bytes are combined, unsigned, as high and low byte: 0x12 and 0x34 give
		// 0x1234, which is the key for the sensor type lookup.
		byte[] b = X.strbcd_to_hex(sensorTypeId);
		int sensorTypeIdInt = (X.bti(b[0]) << 8) | X.bti(b[1]);
		// Only the first matching row is read; with no match the purpose view keeps its layout
		// text. The cursor is closed at once, while the database itself stays open until
		// onDestroy.
		Cursor c = SensorTypeTable.getSensorTypeBySensorTypeId(sqliteDB,
				sensorTypeIdInt);
		if (c.moveToNext()) {
			tv_purpose.setText(c.getString(c.getColumnIndex("name")));
		}
		c.close();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the database opened in onCreate, which this activity owns for its whole life.
		sqliteDB.close();
	}
	
	/**
	 * 初始化view
	 */
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		re_purpose = (RelativeLayout) findViewById(R.id.re_purpose);
		tv_purpose = (TextView) findViewById(R.id.tv_purpose); // 用途
		tv_newid = (TextView) findViewById(R.id.tv_newid); // 新设备号
		btn_set = (Button) findViewById(R.id.btn_set); // 设置
		btn_getid = (Button) findViewById(R.id.btn_getid); // 自动获取
		btn_setid = (Button) findViewById(R.id.btn_setid); // 设置设备表ID

		btn_getid.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A wrong length shows the type-number error toast and sends no request.
						if(sensorTypeId.length() != 4){
							// "类型号错误!!!"
							Toast.makeText(getApplicationContext(), "类型号错误!!!", Toast.LENGTH_SHORT).show();
							return;
						}
						byte[] b = X.strbcd_to_hex(sensorTypeId);
						// The key below reads exactly two bytes, so anything else is rejected
						// before indexing.
						if (b == null || b.length != 2) {
							// "类型号错误!!!"
							Toast.makeText(getApplicationContext(), "类型号错误!!!", Toast.LENGTH_SHORT).show();
							return;
						}
						int sensorTypeIdInt = (X.bti(b[0]) << 8) | X.bti(b[1]);
						// The placeholder in the path is filled with the raw four-character
						// string, and the numeric key goes as the last argument, with String.class
						// as the reply type.
						AppHttpClient
								.get(AppUrl.Device.newDeviceId
										.replace("{device_type_id}",
												sensorTypeId),
										new AppHttpClient.DataCallBack() {

											@Override
											public void onDataCallBack(
													Message msg) {
												String new_sensor_id;
												switch (msg.what) {
												case 0x00:
													new_sensor_id = String
															.valueOf(msg.obj);
													// Only a 12-character reply is shown as the new id.
													// The failure text written otherwise is 11
													// characters long, so both set buttons still refuse
													// it and the user must fetch again.
													if (new_sensor_id.length() == 12)
														tv_newid.setText(new_sensor_id);
													else
														// 获取失败，请重新获取!
														tv_newid.setText("获取失败，请重新获取!");
													break;
												// Any non-zero what leaves tv_newid unchanged and
												// only shows a long toast.
												default:
													// 服务器访问失败!
													Toast.makeText(
															DeviceSetIdActivity.this,
															"服务器访问失败!",
															Toast.LENGTH_LONG)
															.show();
													break;
												}
											}
										}, String.class,
										Integer.valueOf(sensorTypeIdInt));

					}
				});
		// This button and btn_setid return the same result, and neither proceeds unless the id
		// field holds a 12-character id from the server.
		btn_set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tv_newid.getText().toString().length() != 12) {
					// 先从服务器获取新设备号!!!
					Toast.makeText(getApplicationContext(), "先从服务器获取新设备号!!!",
							Toast.LENGTH_SHORT).show();
					return;
				}
				thisFinish();
			}
		});
		btn_setid.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tv_newid.getText().toString().length() != 12) {
					// 先从服务器获取新设备号!!!
					Toast.makeText(getApplicationContext(), "先从服务器获取新设备号!!!",
							Toast.LENGTH_SHORT).show();
					return;
				}
				thisFinish();
			}
		});

	}

	/**
	 * Finishes without setResult, so the caller gets RESULT_CANCELED and no new id.
	 */
	public void back(View view) {
		finish();
	}

	/**
	 * finish 并发送数据给调用者
	 */
	public void thisFinish() {
		// 返回数据给调用者
		Intent intent = getIntent();
		// The launching intent is reused as the result, so the caller gets back its own extras,
		// sensorTypeId included, plus the new id.
		intent.putExtra("sensorNewId", tv_newid.getText().toString());
		setResult(RESULT_OK, intent);
		finish();
		// Runs after finish so that the closing uses these slide animations instead of the default
		// transition.
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}

}
