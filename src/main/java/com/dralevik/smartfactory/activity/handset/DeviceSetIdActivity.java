/*
 * Lets the user fetch a new device ID from the server for a sensor type and return it to the
 * calling screen. The type arrives as the string extra "sensorTypeId". onCreate turns it into a
 * two-byte number to look up the type's name in the local SQLite database, and the get-ID button
 * builds the same number for the HTTP request. The fetched ID lives only in tv_newid until
 * thisFinish puts it into the result Intent under "sensorNewId".
 */
package com.dralevik.smartfactory.activity.handset;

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

public class DeviceSetIdActivity extends Activity{

	private ImageView iv_back;
	private RelativeLayout re_purpose;
	private RelativeLayout re_newid;
	private TextView tv_purpose;
	private TextView tv_newid;
	private Button btn_set;
	
	private Button btn_getid;  //从服务器获取id
	private Button btn_setid;  //返回新id

	private final static int REQUEST_PURPOSE = 1;
	
	/**
	 * getStringExtra replaces this with null when the extra is absent, which is why the get-ID
	 * handler tests for null before checking the length.
	 */
	String sensorTypeId = "";  //当前传来的sensorTypeId
	
	/**
	 * Opened in onCreate before the type is checked, so onDestroy has a handle to close even when
	 * onCreate returns early.
	 */
	private SQLiteDatabase sqliteDB = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_set_id);
        initView();
        
        //获取数据库
        sqliteDB = (new SqliteDbHelper(this)).getReadableDatabase();
        
        //获取类型
        sensorTypeId = getIntent().getStringExtra("sensorTypeId");
        int sensorTypeIdInt;
        byte[] b = X.strbcd_to_hex(sensorTypeId);
        // A missing or malformed type leaves the purpose text at its layout default.
        if(b == null || b.length != 2)
            return;
        // The first byte's value is shifted left by 8 and OR'd with the second's. For example,
        // values 0x12 and 0x34 give 0x1234, which is 4660.
        sensorTypeIdInt = X.bti(b[0]);
        sensorTypeIdInt = sensorTypeIdInt << 8;
		sensorTypeIdInt = sensorTypeIdInt | X.bti(b[1]);
        
        //获取用途
		Cursor c = SensorTypeTable.getSensorTypeBySensorTypeId(sqliteDB, sensorTypeIdInt);
        // Only the first matching row's name is used; when no row matches, the purpose keeps its
        // layout text.
        if(c.moveToNext()){
			tv_purpose.setText(c.getString(c.getColumnIndex("name")));
		}
		c.close();
        
        
    }
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        sqliteDB.close();
    }
	
	private void initView(){
		iv_back = (ImageView) findViewById(R.id.iv_back);
		re_purpose = (RelativeLayout) findViewById(R.id.re_purpose);
		tv_purpose = (TextView) findViewById(R.id.tv_purpose);
		tv_newid = (TextView) findViewById(R.id.tv_newid);
		btn_set = (Button) findViewById(R.id.btn_set);
		
		btn_getid = (Button) findViewById(R.id.btn_getid);
		btn_setid = (Button) findViewById(R.id.btn_setid);
		
		btn_getid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both the string length and the decoded byte count are checked, and either
				// failure shows the same toast without sending a request.
				if(sensorTypeId == null || sensorTypeId.length() != 4){
					Toast.makeText(getApplicationContext(), "类型号错误!!!", Toast.LENGTH_SHORT).show();
				}else{
					byte[] b = X.strbcd_to_hex(sensorTypeId);
					
					if(b == null || b.length != 2){
						Toast.makeText(getApplicationContext(), "类型号错误!!!", Toast.LENGTH_SHORT).show();
					}else{
						int sensorTypeIdInt;
						sensorTypeIdInt = X.bti(b[0]);
						sensorTypeIdInt = sensorTypeIdInt << 8;
						sensorTypeIdInt = sensorTypeIdInt | X.bti(b[1]);
						// The raw four-character type string goes into the URL, while the combined
						// numeric form is passed as the last argument.
						AppHttpClient.get(AppUrl.Device.newDeviceId
								.replace("{device_type_id}", sensorTypeId), new AppHttpClient.DataCallBack() {
							@Override
							public void onDataCallBack(Message msg) {
								switch (msg.what) {
									case 0:
										//得到新设备号
										String new_sensor_id = String.valueOf(msg.obj) ;
										if(new_sensor_id.length() == 12){
											 tv_newid.setText(new_sensor_id);
										}else{
											tv_newid.setText("获取失败，请重新获取!");
										}
										
										break;
									// Any what value other than 0 is treated as a failed request
									// and leaves tv_newid as it was.
									default:
										Toast.makeText(DeviceSetIdActivity.this, "服务器访问失败!", Toast.LENGTH_LONG).show();
										break;
								}
							}
						}, String.class, sensorTypeIdInt);
					}
				}
			}
		});
		
		// btn_set and btn_setid behave the same way. Both refuse to return until the ID text holds
		// a 12-character ID, so an empty text or the retry text is never returned.
		btn_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tv_newid.getText().toString().length() != 12){
					Toast.makeText(getApplicationContext(), "先从服务器获取新设备号!!!", Toast.LENGTH_SHORT).show();
				}else{
					thisFinish();
				}
			}
		});
		
		btn_setid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tv_newid.getText().toString().length() != 12){
					Toast.makeText(getApplicationContext(), "先从服务器获取新设备号!!!", Toast.LENGTH_SHORT).show();
				}else{
					thisFinish();
				}
			}
		});
	}
	
	/**
	 * Finishes without calling setResult, so the caller receives RESULT_CANCELED and no new ID.
	 */
	public void back(View v) {
    	finish();
    }
    
    /**
     * Reuses the Intent that started this activity as the result and adds the ID to it. The
     * transition is set right after finish so the slide animation replaces the default exit.
     */
    public void thisFinish(){
		Intent intent = getIntent();
		intent.putExtra("sensorNewId", tv_newid.getText().toString());
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}
}
