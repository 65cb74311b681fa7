/*
 * Decodes the record passed in the "record" extra into read-only fields on screen: a baud-rate
 * code, three voltage and three current ratio coefficients, and three voltage and three current
 * correction coefficients. onCreate binds every view first, then reads the record's user data
 * buffer at fixed offsets and writes each value straight into its TextView. When the extra is
 * missing, every field keeps its layout text. Nothing is returned to the caller; leaving only
 * finishes the activity.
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

public class ElectricParameterDefaultRunParameterActivity extends Activity {

	/** 后退按钮 */
	private ImageView iv_back;
	/** 波特率区域 */
	private RelativeLayout re_baudrate;
	/** A相电压变比系数 */
	private RelativeLayout re_a_voltage_variable_ratio_coefficient;
	/** B相电压变比系数 */
	private RelativeLayout re_b_voltage_variable_ratio_coefficient;
	/** C相电压变比系数 */
	private RelativeLayout re_c_voltage_variable_ratio_coefficient;
	/** A相电流变比系数 */
	private RelativeLayout re_a_current_variable_ratio_coefficient;
	/** B相电流变比系数 */
	private RelativeLayout re_b_current_variable_ratio_coefficient;
	/** C相电流变比系数 */
	private RelativeLayout re_c_current_variable_ratio_coefficient;
	/** A相电压校正系数 */
	private RelativeLayout re_a_voltage_correction_coefficient;
	/** B相电压校正系数 */
	private RelativeLayout re_b_voltage_correction_coefficient;
	/** C相电压校正系数 */
	private RelativeLayout re_c_voltage_correction_coefficient;
	/** A相电流校正系数 */
	private RelativeLayout re_a_current_correction_coefficient;
	/** B相电流校正系数 */
	private RelativeLayout re_b_current_correction_coefficient;
	/** C相电流校正系数 */
	private RelativeLayout re_c_current_correction_coefficient;
	/** 波特率 */
	private TextView tv_baudrate;
	/** A相电压变比系数 */
	private TextView tv_a_voltage_variable_ratio_coefficient;
	/** B相电压变比系数 */
	private TextView tv_b_voltage_variable_ratio_coefficient;
	/** C相电压变比系数 */
	private TextView tv_c_voltage_variable_ratio_coefficient;
	/** A相电流变比系数 */
	private TextView tv_a_current_variable_ratio_coefficient;
	/** B相电流变比系数 */
	private TextView tv_b_current_variable_ratio_coefficient;
	/** C相电流变比系数 */
	private TextView tv_c_current_variable_ratio_coefficient;
	/** A相电压校正系数 */
	private TextView tv_a_voltage_correction_coefficient;
	/** B相电压校正系数 */
	private TextView tv_b_voltage_correction_coefficient;
	/** C相电压校正系数 */
	private TextView tv_c_voltage_correction_coefficient;
	/** A相电流校正系数 */
	private TextView tv_a_current_correction_coefficient;
	/** B相电流校正系数 */
	private TextView tv_b_current_correction_coefficient;
	/** C相电流校正系数 */
	private TextView tv_c_current_correction_coefficient;
	/** 刷新 */
	private Button btn_refresh;
	/**
	 * Decoding happens once, here; nothing on this screen reads the record again later.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_electric_parameter_default_run_parameter);
		// Must come before decoding, because the decode steps write into the TextViews this call
		// looks up.
		initView();
		// intent 里携带了记录数据
		Intent intent = this.getIntent();
		// record
		SocketDataRecord record = (SocketDataRecord) intent
				.getSerializableExtra("record");
		// getSerializableExtra gives null when no "record" extra was put, and then the screen
		// shows only its layout defaults.
		if (record != null) {
			record.getUserDataHead();
			// The buffer must hold at least 19 bytes, indexes 0 to 18; a shorter one throws
			// ArrayIndexOutOfBoundsException partway, after the earlier fields have already been
			// filled.
			byte[] user_data_buf = record.getUserDataBuff();
			
			// Masking with 0x0FF turns the signed byte into 0 to 255, so a code byte of 0xFF
			// compares as 255 rather than -1 and falls to default.
			int baudrate =0x0FF & user_data_buf[0];
			// Codes 1 to 6 map to rates from 2400 to 115200 bps; for example a code byte of 0x03
			// shows "9600bps".
			switch (baudrate) {
			case 0x01:
				tv_baudrate.setText("2400bps");
				break;
			case 0x02:
				tv_baudrate.setText("4800bps");
				break;
			case 0x03:
				tv_baudrate.setText("9600bps");
				break;
			case 0x04:
				tv_baudrate.setText("19200bps");
				break;
			case 0x05:
				tv_baudrate.setText("38400bps");
				break;
			case 0x06:
				tv_baudrate.setText("115200bps");
				break;
			// Code 0 or any code above 6 clears the field rather than leaving the layout text.
			default:
				tv_baudrate.setText("");
				break;
			}
			// Voltage ratio slots start at offsets 1, 3 and 5, two apart; the X.bti22 result is
			// divided by 100.0, so a value of 12345 displays as 123.45.
			tv_a_voltage_variable_ratio_coefficient.setText(X.str(X.bti22(user_data_buf,1) / 100.0));
			tv_b_voltage_variable_ratio_coefficient.setText(X.str(X.bti22(user_data_buf,3) / 100.0));
			tv_c_voltage_variable_ratio_coefficient.setText(X.str(X.bti22(user_data_buf,5) / 100.0));
			
			// Current ratio slots follow at offsets 7, 9 and 11 with the same division by 100.0;
			// the last slot ends before offset 13.
			tv_a_current_variable_ratio_coefficient.setText(X.str(X.bti22(user_data_buf,7) / 100.0));
			tv_b_current_variable_ratio_coefficient.setText(X.str(X.bti22(user_data_buf,9) / 100.0));
			tv_c_current_variable_ratio_coefficient.setText(X.str(X.bti22(user_data_buf,11) / 100.0));
			
			// Correction coefficients take one byte each, offsets 13 to 15 for voltage, divided by
			// 10.0, so a value of 25 displays as 2.5.
			tv_a_voltage_correction_coefficient.setText(X.str(X.bti(user_data_buf[13]) / 10.0));
			tv_b_voltage_correction_coefficient.setText(X.str(X.bti(user_data_buf[14]) / 10.0));
			tv_c_voltage_correction_coefficient.setText(X.str(X.bti(user_data_buf[15]) / 10.0));
			
			// Current correction bytes sit at offsets 16 to 18; offset 18 is the highest index
			// read.
			tv_a_current_correction_coefficient.setText(X.str(X.bti(user_data_buf[16]) / 10.0));
			tv_b_current_correction_coefficient.setText(X.str(X.bti(user_data_buf[17]) / 10.0));
			tv_c_current_correction_coefficient.setText(X.str(X.bti(user_data_buf[18]) / 10.0));
			
		}
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		// Each lookup's id must exist in the inflated layout, since the casts and setText calls
		// assume non-null views.
		iv_back = (ImageView) findViewById(R.id.iv_back);
		re_baudrate = (RelativeLayout) findViewById(R.id.re_baudrate);
		re_a_voltage_variable_ratio_coefficient = (RelativeLayout) findViewById(R.id.re_a_voltage_variable_ratio_coefficient);
		re_b_voltage_variable_ratio_coefficient = (RelativeLayout) findViewById(R.id.re_b_voltage_variable_ratio_coefficient);
		re_c_voltage_variable_ratio_coefficient = (RelativeLayout) findViewById(R.id.re_c_voltage_variable_ratio_coefficient);
		re_a_current_variable_ratio_coefficient = (RelativeLayout) findViewById(R.id.re_a_current_variable_ratio_coefficient);
		re_b_current_variable_ratio_coefficient = (RelativeLayout) findViewById(R.id.re_b_current_variable_ratio_coefficient);
		re_c_current_variable_ratio_coefficient = (RelativeLayout) findViewById(R.id.re_c_current_variable_ratio_coefficient);
		re_a_voltage_correction_coefficient = (RelativeLayout) findViewById(R.id.re_a_voltage_correction_coefficient);
		re_b_voltage_correction_coefficient = (RelativeLayout) findViewById(R.id.re_b_voltage_correction_coefficient);
		re_c_voltage_correction_coefficient = (RelativeLayout) findViewById(R.id.re_c_voltage_correction_coefficient);
		re_a_current_correction_coefficient = (RelativeLayout) findViewById(R.id.re_a_current_correction_coefficient);
		re_b_current_correction_coefficient = (RelativeLayout) findViewById(R.id.re_b_current_correction_coefficient);
		re_c_current_correction_coefficient = (RelativeLayout) findViewById(R.id.re_c_current_correction_coefficient);
		tv_baudrate = (TextView) findViewById(R.id.tv_baudrate);
		tv_a_voltage_variable_ratio_coefficient = (TextView) findViewById(R.id.tv_a_voltage_variable_ratio_coefficient);
		tv_b_voltage_variable_ratio_coefficient = (TextView) findViewById(R.id.tv_b_voltage_variable_ratio_coefficient);
		tv_c_voltage_variable_ratio_coefficient = (TextView) findViewById(R.id.tv_c_voltage_variable_ratio_coefficient);
		tv_a_current_variable_ratio_coefficient = (TextView) findViewById(R.id.tv_a_current_variable_ratio_coefficient);
		tv_b_current_variable_ratio_coefficient = (TextView) findViewById(R.id.tv_b_current_variable_ratio_coefficient);
		tv_c_current_variable_ratio_coefficient = (TextView) findViewById(R.id.tv_c_current_variable_ratio_coefficient);
		tv_a_voltage_correction_coefficient = (TextView) findViewById(R.id.tv_a_voltage_correction_coefficient);
		tv_b_voltage_correction_coefficient = (TextView) findViewById(R.id.tv_b_voltage_correction_coefficient);
		tv_c_voltage_correction_coefficient = (TextView) findViewById(R.id.tv_c_voltage_correction_coefficient);
		tv_a_current_correction_coefficient = (TextView) findViewById(R.id.tv_a_current_correction_coefficient);
		tv_b_current_correction_coefficient = (TextView) findViewById(R.id.tv_b_current_correction_coefficient);
		tv_c_current_correction_coefficient = (TextView) findViewById(R.id.tv_c_current_correction_coefficient);
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	}
	 /** 
	  * 点击返回  
	  * @param view 
	  */
	public void back(View view) {
		// Finishes without setResult, so the caller sees RESULT_CANCELED.
		finish();
	}
}
