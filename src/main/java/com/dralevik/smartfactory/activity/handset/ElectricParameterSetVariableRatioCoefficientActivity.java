/*
 * Shows six phase ratio coefficients (A, B and C voltage, then A, B and C current) and returns the
 * edited values to the screen that started it. onCreate reads a SocketDataRecord from the "record"
 * extra and fills the fields from its user data. One shared TextWatcher trims any keystroke that
 * breaks the number format while the user types. The set button runs one last check and then
 * thisFinish, which puts the six strings back on the launching intent as the result. back closes
 * the screen without setting a result.
 */
package com.dralevik.smartfactory.activity.handset;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralevik.smartfactory.activity.R;
import com.dralevik.smartfactory.model.SocketDataRecord;
import com.dralevik.smartfactory.util.X;

/**电量参数设置变比系数界面
 *
 */
public class ElectricParameterSetVariableRatioCoefficientActivity extends Activity {
	/**
	 * The layout rows and the back icon are looked up in initView but not used again in this
	 * class.
	 */
	private ImageView iv_back;
	private RelativeLayout re_a_voltage_variable_ratio_coefficient,re_b_voltage_variable_ratio_coefficient;//A相电压变比系数,B相电压变比系数
	private RelativeLayout re_c_voltage_variable_ratio_coefficient,re_a_current_variable_ratio_coefficient;//C相电压变比系数,A相电流变比系数
	private RelativeLayout re_b_current_variable_ratio_coefficient,re_c_current_variable_ratio_coefficient;//B相电流变比系数,C相电流变比系数
	/**
	 * Although named et_, these are TextViews. Each one gets mTextWatcher, which keeps its text to
	 * at most two decimals.
	 */
	private TextView et_a_voltage_variable_ratio_coefficient,et_b_voltage_variable_ratio_coefficient;//A相电压变比系数,B相电压变比系数
	private TextView et_c_voltage_variable_ratio_coefficient,et_a_current_variable_ratio_coefficient;//C相电压变比系数,A相电流变比系数
	private TextView et_b_current_variable_ratio_coefficient,et_c_current_variable_ratio_coefficient;//B相电流变比系数,C相电流变比系数
	private Button btn_set;//设置
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_electric_parameter_set_variable_ratio_coefficient);
		initView();
		Intent intent = getIntent();
		// This is null when the caller sent no "record" extra. The fields then start empty, and
		// the set button will refuse them until all six are filled.
		SocketDataRecord rs = (SocketDataRecord) intent.getSerializableExtra("record");
		if(rs != null){
			rs.getUserDataHead();
			// The coefficients sit two bytes apart at offsets 1, 3, 5, 7, 9 and 11. Each raw value
			// is divided by 100, so a raw 250 becomes 2.5 before X.str formats it.
			byte [] user_data_buf = rs.getUserDataBuff();
			et_a_voltage_variable_ratio_coefficient.setText(X.str((double)X.bti22(user_data_buf, 1)/100));
			et_b_voltage_variable_ratio_coefficient.setText(X.str((double)X.bti22(user_data_buf, 3)/100));
			et_c_voltage_variable_ratio_coefficient.setText(X.str((double)X.bti22(user_data_buf, 5)/100));
			et_a_current_variable_ratio_coefficient.setText(X.str((double)X.bti22(user_data_buf, 7)/100));
			et_b_current_variable_ratio_coefficient.setText(X.str((double)X.bti22(user_data_buf, 9)/100));
			et_c_current_variable_ratio_coefficient.setText(X.str((double)X.bti22(user_data_buf, 11)/100));
		}
	}
	private void initView(){
		iv_back = (ImageView) findViewById(R.id.iv_back);
		re_a_voltage_variable_ratio_coefficient = (RelativeLayout) findViewById(R.id.re_a_voltage_variable_ratio_coefficient);
		re_b_voltage_variable_ratio_coefficient = (RelativeLayout) findViewById(R.id.re_b_voltage_variable_ratio_coefficient);
		re_c_voltage_variable_ratio_coefficient = (RelativeLayout) findViewById(R.id.re_c_voltage_variable_ratio_coefficient);
		re_a_current_variable_ratio_coefficient = (RelativeLayout) findViewById(R.id.re_a_current_variable_ratio_coefficient);
		re_b_current_variable_ratio_coefficient = (RelativeLayout) findViewById(R.id.re_b_current_variable_ratio_coefficient);
		re_c_current_variable_ratio_coefficient = (RelativeLayout) findViewById(R.id.re_c_current_variable_ratio_coefficient);
		
		et_a_voltage_variable_ratio_coefficient = (TextView) findViewById(R.id.et_a_voltage_variable_ratio_coefficient);
		et_b_voltage_variable_ratio_coefficient = (TextView) findViewById(R.id.et_b_voltage_variable_ratio_coefficient);
		et_c_voltage_variable_ratio_coefficient = (TextView) findViewById(R.id.et_c_voltage_variable_ratio_coefficient);
		et_a_current_variable_ratio_coefficient = (TextView) findViewById(R.id.et_a_current_variable_ratio_coefficient);
		et_b_current_variable_ratio_coefficient = (TextView) findViewById(R.id.et_b_current_variable_ratio_coefficient);
		et_c_current_variable_ratio_coefficient = (TextView) findViewById(R.id.et_c_current_variable_ratio_coefficient);
		// mTextWatcher is a field initializer, so it already exists when onCreate calls initView.
		// The same instance serves all six fields because it only works on the Editable it is
		// given.
		et_a_voltage_variable_ratio_coefficient.addTextChangedListener(mTextWatcher);
		et_b_voltage_variable_ratio_coefficient.addTextChangedListener(mTextWatcher);
		et_c_voltage_variable_ratio_coefficient.addTextChangedListener(mTextWatcher);
		et_a_current_variable_ratio_coefficient.addTextChangedListener(mTextWatcher);
		et_b_current_variable_ratio_coefficient.addTextChangedListener(mTextWatcher);
		et_c_current_variable_ratio_coefficient.addTextChangedListener(mTextWatcher);
		btn_set = (Button) findViewById(R.id.btn_set);
		btn_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in screen order and stop at the first bad field, so only one
				// toast appears per tap. Only an empty value or a trailing "." is caught here. The
				// watcher cannot block either one, because it trims only the last character and
				// cannot tell a finished number from one still being typed.
				if(et_a_voltage_variable_ratio_coefficient.getText().toString().length() == 0){
					Toast.makeText(getApplicationContext(), "A相电压变比系数不能为空!!!", Toast.LENGTH_SHORT).show();
				}else if(et_a_voltage_variable_ratio_coefficient.getText().toString().endsWith(".")){
					Toast.makeText(getApplicationContext(), "A相电压变比系数末尾错误!!!", Toast.LENGTH_SHORT).show();
				}else if(et_b_voltage_variable_ratio_coefficient.getText().toString().length() == 0){
					Toast.makeText(getApplicationContext(), "B相电压变比系数不能为空!!!", Toast.LENGTH_SHORT).show();
				}else if(et_b_voltage_variable_ratio_coefficient.getText().toString().endsWith(".")){
					Toast.makeText(getApplicationContext(), "B相电压变比系数末尾错误!!!", Toast.LENGTH_SHORT).show();
				}else if(et_c_voltage_variable_ratio_coefficient.getText().toString().length() == 0){
					Toast.makeText(getApplicationContext(), "C相电压变比系数不能为空!!!", Toast.LENGTH_SHORT).show();
				}else if(et_c_voltage_variable_ratio_coefficient.getText().toString().endsWith(".")){
					Toast.makeText(getApplicationContext(), "C相电压变比系数末尾错误!!!", Toast.LENGTH_SHORT).show();
				}else if(et_a_current_variable_ratio_coefficient.getText().toString().length() == 0){
					Toast.makeText(getApplicationContext(), "A相电流变比系数不能为空!!!", Toast.LENGTH_SHORT).show();
				}else if(et_a_current_variable_ratio_coefficient.getText().toString().endsWith(".")){
					Toast.makeText(getApplicationContext(), "A相电流变比系数末尾错误!!!", Toast.LENGTH_SHORT).show();
				}else if(et_b_current_variable_ratio_coefficient.getText().toString().length() == 0){
					Toast.makeText(getApplicationContext(), "B相电流变比系数不能为空!!!", Toast.LENGTH_SHORT).show();
				}else if(et_b_current_variable_ratio_coefficient.getText().toString().endsWith(".")){
					Toast.makeText(getApplicationContext(), "B相电流变比系数末尾错误!!!", Toast.LENGTH_SHORT).show();
				}else if(et_c_current_variable_ratio_coefficient.getText().toString().length() == 0){
					Toast.makeText(getApplicationContext(), "C相电流变比系数不能为空!!!", Toast.LENGTH_SHORT).show();
				}else if(et_c_current_variable_ratio_coefficient.getText().toString().endsWith(".")){
					Toast.makeText(getApplicationContext(), "C相电流变比系数末尾错误!!!", Toast.LENGTH_SHORT).show();
				}else{
				// This is reached only when all six fields are non-empty and none ends with ".".
				thisFinish();
				}
			}
		});
	}
	/**后退*/
	public void back(View view){
		// No setResult is called first, so the caller gets RESULT_CANCELED and none of the
		// coefficient extras.
		finish();
	}
	/**跳转界面和返回参数*/
	public void thisFinish(){
		// This reuses the launching intent, so the result also carries whatever extras the caller
		// put in, such as "record". The values go back as strings exactly as shown, not as raw
		// integers.
		Intent intent = getIntent();
		intent.putExtra("a_voltage_variable_ratio_coefficient", et_a_voltage_variable_ratio_coefficient.getText().toString());
		intent.putExtra("b_voltage_variable_ratio_coefficient", et_b_voltage_variable_ratio_coefficient.getText().toString());
		intent.putExtra("c_voltage_variable_ratio_coefficient", et_c_voltage_variable_ratio_coefficient.getText().toString());
		intent.putExtra("a_current_variable_ratio_coefficient", et_a_current_variable_ratio_coefficient.getText().toString());
		intent.putExtra("b_current_variable_ratio_coefficient", et_b_current_variable_ratio_coefficient.getText().toString());
		intent.putExtra("c_current_variable_ratio_coefficient", et_c_current_variable_ratio_coefficient.getText().toString());
		setResult(RESULT_OK, intent);
		finish();
		// This is called after finish() so that the closing uses the slide-in-from-left and
		// slide-out-to-right animation instead of the default.
		this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}
	
	private TextWatcher mTextWatcher = new TextWatcher() {
		/** 编辑框内容改变中 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		} 
		/** 编辑框内容改变前 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		} 
		/** 编辑框内容改变后 */
		@Override
		public void afterTextChanged(Editable s) {
			// Each branch below deletes only the last character. Deleting inside afterTextChanged
			// calls the watcher again with the shorter text, so it keeps cutting until no rule
			// matches.
			String temp = s == null ? null : s.toString();
			if(s != null && s.length() !=0){
				int position = temp.length();
				// A leading "." is never allowed. For example, typing "." into an empty field
				// leaves it empty again.
				if(temp.startsWith(".")){
					s.delete(position - 1, position);
				}else if(temp.startsWith("00")){
					s.delete(position - 1, position);
				}else if(temp.endsWith(".")){
					// This refuses a second decimal point. "1.2." has a "." before its last
					// character, so it is cut back to "1.2".
					if(temp.substring(0, position - 1).contains(".")){
						s.delete(position - 1, position);
					}
				}else{
					int dotIndex = temp.indexOf(".");
					// dotIndex is above 0 here because a leading "." was already handled. For
					// "1.234", position is 5 and dotIndex is 1, so 5 - 1 - 1 = 3 digits follow the
					// point and the "4" is dropped.
					if(dotIndex > 0 && (position - dotIndex - 1) > 2){
						s.delete(position - 1, position);
					}else if(X.std(temp) > 99.99){
						s.delete(temp.length() - 1, temp.length());
					}
				}
			}
		}
	};
}
