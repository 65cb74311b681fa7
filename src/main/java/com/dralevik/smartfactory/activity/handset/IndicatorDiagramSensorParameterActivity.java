/*
 * Shows three sensor parameters taken from the SocketDataRecord passed in the launching intent
 * under "record"; without that extra the fields keep their layout text, and the refresh button's
 * handler is empty, so nothing reloads them.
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

/**
 * 传感器参数
 * 
 * 
 */
public class IndicatorDiagramSensorParameterActivity extends Activity {
	private ImageView iv_back;
	private RelativeLayout re_sensor_work_freq;
	private RelativeLayout re_snesor_max_cycle;
	private RelativeLayout re_min_load_difference;
	private Button btn_refresh;
	TextView tv_sensor_work_freq;
	TextView tv_snesor_max_cycle;
	TextView tv_min_load_difference;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_indicator_diagram_sensor_parameter);
		initView();
		// Values are read at fixed positions of the data buffer: byte 0, the X.bti22 result at
		// offset 1, and byte 3, whose X.bti result is divided by a double 10 so a raw 25 shows as
		// 2.5 rather than 2.
		SocketDataRecord record = (SocketDataRecord) this.getIntent()
				.getSerializableExtra("record");
		if (record != null) {
			record.getUserDataHead();
			byte[] data_buf = record.getUserDataBuff();

			tv_sensor_work_freq.setText(X.str(X.bti(data_buf[0])));
			tv_snesor_max_cycle.setText(X.str(X.bti22(data_buf, 1)));
			// 原始值除以10后显示
			tv_min_load_difference
					.setText(X.str((X.bti(data_buf[3])) / (double) 10));
		}
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		re_sensor_work_freq = (RelativeLayout) findViewById(R.id.re_sensor_work_freq);
		re_snesor_max_cycle = (RelativeLayout) findViewById(R.id.re_snesor_max_cycle);
		re_min_load_difference = (RelativeLayout) findViewById(R.id.re_min_load_difference);
		tv_sensor_work_freq = (TextView) findViewById(R.id.tv_sensor_work_freq);
		tv_snesor_max_cycle = (TextView) findViewById(R.id.tv_snesor_max_cycle);
		tv_min_load_difference = (TextView) findViewById(R.id.tv_min_load_difference);
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
	}

	/**
	 * Public with a single View parameter, the signature an android:onClick attribute in a layout
	 * needs.
	 */
	public void back(View view) {
		this.finish();
	}

}
