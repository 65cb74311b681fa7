/*
 * Displays identity fields for one device, decoded from a SocketDataRecord passed in the launching
 * intent under "record". onCreate first binds the views in initView and then, only if a record is
 * present, fills each TextView from fixed offset pairs of the record's user-data buffer. The IP is
 * taken directly from the record. Without a record the views keep whatever the layout defines.
 */
package com.dralevik.smartfactory.activity.handset.serverside;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevik.smartfactory.activity.R;
import com.dralevik.smartfactory.model.SocketDataRecord;
import com.dralevik.smartfactory.util.X;

/**
 * 设备详细设备信息
 */
public class DeviceDetailInfoActivity extends Activity {

	private Button btn_refresh;

	private ImageView iv_back;
	private TextView tv_protocol_id;
	private TextView tv_company_id;
	private TextView tv_device_type_id;
	private TextView tv_device_id;
	private TextView tv_device_ip;
	private TextView tv_hardware_version;
	private TextView tv_firmware_version;

	private RelativeLayout re_protocol_id;
	private RelativeLayout re_company_id;
	private RelativeLayout re_device_type_id;
	private RelativeLayout re_device_id;
	private RelativeLayout re_device_ip;
	private RelativeLayout re_hardware_version;
	private RelativeLayout re_firmware_version;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_detail_info);

		initView();

		// initView must run before this point because the fields set below are looked up there.
		Intent intent = getIntent();
		SocketDataRecord record = (SocketDataRecord) intent
				.getSerializableExtra("record");
		
		if (record != null) {
			record.getUserDataHead();
			byte[] user_data_buf = record.getUserDataBuff();
			
			// Offset pairs (0,1), (2,3), (4,5) and (6,11) of the user-data buffer give the
			// protocol, company, device type and device id fields.
			tv_protocol_id.setText(X.bytes_to_bcd_str(user_data_buf, 0, 1));
			tv_company_id.setText(X.bytes_to_bcd_str(user_data_buf, 2, 3));
			tv_device_type_id.setText(X.bytes_to_bcd_str(user_data_buf, 4, 5));
			tv_device_id.setText(X.bytes_to_bcd_str(user_data_buf, 6, 11));
			// The IP comes from the record itself, not from the user-data buffer.
			tv_device_ip.setText(record.getRemoteIP());
			// The two version fields use offset pairs (12,13) and (14,15) with a different X
			// helper than the id fields.
			tv_hardware_version.setText(X.hex_to_strbcd(user_data_buf, 12, 13));
			tv_firmware_version.setText(X.hex_to_strbcd(user_data_buf, 14, 15));

		}
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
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
	 * 返回按钮
	 * 
	 * @param v
	 *            控件
	 */
	public void back(View v) {
		// Public and taking one View, the signature Android requires for a method named in a
		// layout's android:onClick.
		finish();
	}
}
