/*
 * Displays electric run parameters decoded from the user data buffer of a SocketDataRecord passed
 * as the "record" extra. onCreate binds the views through initView and then reads byte 0 as a
 * baud-rate code. It reads six ratio coefficients from offsets 1 to 11 and six correction
 * coefficients from bytes 13 to 18, each for phases A, B and C of voltage and then current. Each
 * value is scaled and written as text into its TextView. Without a record, every field keeps its
 * layout text.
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

public class ElectricParameterDefaultRunParameterActivity extends Activity {

	private ImageView iv_back;
	
	/**
	 * Row containers for each displayed value, paired one-to-one by name with the tv_ fields
	 * below; initView assigns both groups.
	 */
	private RelativeLayout re_baudrate;
	private RelativeLayout re_a_voltage_variable_ratio_coefficient;
	private RelativeLayout re_b_voltage_variable_ratio_coefficient;
	private RelativeLayout re_c_voltage_variable_ratio_coefficient;
	private RelativeLayout re_a_current_variable_ratio_coefficient;
	private RelativeLayout re_b_current_variable_ratio_coefficient;
	private RelativeLayout re_c_current_variable_ratio_coefficient;
	private RelativeLayout re_a_voltage_correction_coefficient;
	private RelativeLayout re_b_voltage_correction_coefficient;
	private RelativeLayout re_c_voltage_correction_coefficient;
	private RelativeLayout re_a_current_correction_coefficient;
	private RelativeLayout re_b_current_correction_coefficient;
	private RelativeLayout re_c_current_correction_coefficient;
	
	private TextView tv_baudrate;
	private TextView tv_a_voltage_variable_ratio_coefficient;
	private TextView tv_b_voltage_variable_ratio_coefficient;
	private TextView tv_c_voltage_variable_ratio_coefficient;
	private TextView tv_a_current_variable_ratio_coefficient;
	private TextView tv_b_current_variable_ratio_coefficient;
	private TextView tv_c_current_variable_ratio_coefficient;
	private TextView tv_a_voltage_correction_coefficient;
	private TextView tv_b_voltage_correction_coefficient;
	private TextView tv_c_voltage_correction_coefficient;
	private TextView tv_a_current_correction_coefficient;
	private TextView tv_b_current_correction_coefficient;
	private TextView tv_c_current_correction_coefficient;
	
	
	private Button btn_refresh;
	
	/**
	 * Order matters: setContentView, then initView, then decoding. Calling setText on a field
	 * initView has not yet assigned would throw a NullPointerException.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electric_parameter_default_run_parameter);
        initView();
        
        //显示数据
	        SocketDataRecord record = (SocketDataRecord) getIntent().getSerializableExtra("record");
	        // getSerializableExtra returns null when no "record" extra was supplied, and this
	        // guard skips all decoding in that case.
	        if(record != null){
	        	record.getUserDataHead();
				// The direct reads at indices 13 to 18 need a buffer of at least 19 bytes; a
				// shorter one throws ArrayIndexOutOfBoundsException partway through filling the
				// screen.
				byte[] user_data_buf = record.getUserDataBuff();
				
				// The cast sign-extends the byte, so a code above 0x7F becomes negative and falls
				// to the default branch. Only codes 1 to 6 map to a rate.
				int baudrate = (int) user_data_buf[0];
				switch(baudrate){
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
					// Any other code, including 0, sets the text to empty, so an unknown code
					// shows a blank rate rather than the layout text.
					default:
						tv_baudrate.setText("");
						break;
				}
				//设置变比系数时   除100
				tv_a_voltage_variable_ratio_coefficient.setText(X.str(X.bti22(user_data_buf, 1) / 100.0));
				// Offsets advance by two per field, A, B, C voltage and then A, B, C current, and
				// the single-byte correction block begins at 13.
				tv_b_voltage_variable_ratio_coefficient.setText(X.str(X.bti22(user_data_buf, 3) / 100.0));
				tv_c_voltage_variable_ratio_coefficient.setText(X.str(X.bti22(user_data_buf, 5) / 100.0));
				tv_a_current_variable_ratio_coefficient.setText(X.str(X.bti22(user_data_buf, 7) / 100.0));
				tv_b_current_variable_ratio_coefficient.setText(X.str(X.bti22(user_data_buf, 9) / 100.0));
				tv_c_current_variable_ratio_coefficient.setText(X.str(X.bti22(user_data_buf, 11) / 100.0));
				
				//设置修正系数时   除10
				tv_a_voltage_correction_coefficient.setText(X.str(X.bti(user_data_buf[13]) / 10.0));
				tv_b_voltage_correction_coefficient.setText(X.str(X.bti(user_data_buf[14]) / 10.0));
				tv_c_voltage_correction_coefficient.setText(X.str(X.bti(user_data_buf[15]) / 10.0));
				tv_a_current_correction_coefficient.setText(X.str(X.bti(user_data_buf[16]) / 10.0));
				tv_b_current_correction_coefficient.setText(X.str(X.bti(user_data_buf[17]) / 10.0));
				tv_c_current_correction_coefficient.setText(X.str(X.bti(user_data_buf[18]) / 10.0));
				
	        }
        
        
    }
	
	/**
	 * Must run after setContentView, because findViewById searches that layout; onCreate depends
	 * on every tv_ field assigned here.
	 */
	private void initView() {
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
	 * The public signature taking a View is the form Android requires for a handler named in a
	 * layout's onClick attribute.
	 */
	public void back(View v) {
    	finish();
    }

}
