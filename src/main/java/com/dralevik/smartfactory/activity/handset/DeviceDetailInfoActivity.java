/*
 * Shows a device's identity fields, read from a SocketDataRecord passed in the launching Intent
 * under the key "record". onCreate binds every view through initView first, because the TextViews
 * it fills are null until then. It then slices the record's user data buffer at fixed offsets and
 * writes each slice into its TextView. The device IP comes from the record itself rather than from
 * the buffer.
 */
package com.dralevik.smartfactory.activity.handset;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevik.smartfactory.activity.R;
import com.dralevik.smartfactory.model.SocketDataRecord;
import com.dralevik.smartfactory.util.X;

public class DeviceDetailInfoActivity extends Activity{

	private ImageView iv_back;
	private RelativeLayout re_protocol_id;
	private RelativeLayout re_company_id;
	private RelativeLayout re_device_type_id;
	private RelativeLayout re_device_id;
	private RelativeLayout re_device_ip;
	private RelativeLayout re_hardware_version;
	private RelativeLayout re_firmware_version;
	
	private TextView tv_protocol_id;
	private TextView tv_company_id;
	private TextView tv_device_type_id;
	private TextView tv_device_id;
	private TextView tv_device_ip;
	private TextView tv_hardware_version;
	private TextView tv_firmware_version;
		
	private Button btn_refresh;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detail_info);
        initView();
        
        //显示数据
        SocketDataRecord record = (SocketDataRecord) getIntent().getSerializableExtra("record");
        // getSerializableExtra returns null when no "record" extra was supplied, so without this
        // guard a plain launch would crash; in that case every field keeps its layout text.
        if(record != null)
        {
        	record.getUserDataHead();
			byte[] user_data_buf = record.getUserDataBuff();
			
			// Fields sit back to back at fixed offsets: protocol 0–1, company 2–3, device type
			// 4–5, device ID 6–11, hardware version 12–13, firmware version 14–15. Changing one
			// range means checking its neighbours.
			tv_protocol_id.setText(X.bytes_to_bcd_str(user_data_buf, 0, 1));
			tv_company_id.setText(X.bytes_to_bcd_str(user_data_buf, 2, 3));
			tv_device_type_id.setText(X.bytes_to_bcd_str(user_data_buf, 4, 5));
			tv_device_id.setText(X.bytes_to_bcd_str(user_data_buf, 6, 11));
			tv_device_ip.setText(record.getRemoteIP());
			// The two version fields are passed to X.hex_to_strbcd, while the identifiers above go
			// through X.bytes_to_bcd_str.
			tv_hardware_version.setText(X.hex_to_strbcd(user_data_buf, 12, 13));
			tv_firmware_version.setText(X.hex_to_strbcd(user_data_buf, 14, 15));
			
        }
        
    }
	
	
	/**
	 * Must run after setContentView, since findViewById searches the layout set there, and
	 * onCreate relies on the tv_ fields it assigns here.
	 */
	private void initView(){
		iv_back = (ImageView) findViewById(R.id.iv_back);
		re_protocol_id = (RelativeLayout) findViewById(R.id.re_protocol_id);
		re_company_id = (RelativeLayout) findViewById(R.id.re_company_id);
		re_device_type_id = (RelativeLayout) findViewById(R.id.re_device_type_id);
		re_device_id = (RelativeLayout) findViewById(R.id.re_device_id);
		re_device_ip = (RelativeLayout) findViewById(R.id.re_device_ip);
		re_hardware_version = (RelativeLayout) findViewById(R.id.re_hardware_version);
		re_firmware_version = (RelativeLayout) findViewById(R.id.re_firmware_version);
		
		tv_protocol_id = (TextView) findViewById(R.id.tv_protocol_id);
		tv_company_id = (TextView) findViewById(R.id.tv_company_id);
		tv_device_type_id = (TextView) findViewById(R.id.tv_device_type_id);
		tv_device_id = (TextView) findViewById(R.id.tv_device_id);
		tv_device_ip = (TextView) findViewById(R.id.tv_device_ip);
		tv_hardware_version = (TextView) findViewById(R.id.tv_hardware_version);
		tv_firmware_version = (TextView) findViewById(R.id.tv_firmware_version);
		
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		
		btn_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	/**
	 * The public signature taking a View is the form Android requires for a handler named in a
	 * layout's onClick attribute.
	 */
	public void back(View v) {
    	finish();
    }
}
