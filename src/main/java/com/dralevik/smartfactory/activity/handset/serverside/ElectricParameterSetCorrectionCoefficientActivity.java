/*
 * Shows six correction coefficients (voltage and current for phases A, B and C), lets the user
 * edit them and hands them back to the calling screen. onCreate builds the views, then fills each
 * field from one byte of the SocketDataRecord passed under the "record" extra, divided by ten. One
 * shared TextWatcher trims each edit so the text stays a number with at most one decimal place and
 * an X.std value no higher than 9.9. The set button validates all six fields and only then calls
 * thisFinish, which returns them as strings with RESULT_OK, while back closes the screen without a
 * result.
 */
package com.dralevik.smartfactory.activity.handset.serverside;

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

/**
 * 校正系数
 * 
 */
public class ElectricParameterSetCorrectionCoefficientActivity extends Activity {

	/* 返回 */
	private ImageView iv_back;
	
	/* A相电压校正系数 */
	private RelativeLayout re_a_voltage_correction_coefficient;
	/* B */
	private RelativeLayout re_b_voltage_correction_coefficient;
	/* C */
	private RelativeLayout re_c_voltage_correction_coefficient;
	/* A相电流校正系数 */
	private RelativeLayout re_a_current_correction_coefficient;
	/* B */
	private RelativeLayout re_b_current_correction_coefficient;
	/* C */
	private RelativeLayout re_c_current_correction_coefficient;
	
	/* A相电压校正系数 */
	private TextView et_a_voltage_correction_coefficient;
	/* B */
	private TextView et_b_voltage_correction_coefficient;
	/* C */
	private TextView et_c_voltage_correction_coefficient;
	/* A相电流校正系数 */
	private TextView et_a_current_correction_coefficient;
	/* B */
	private TextView et_b_current_correction_coefficient;
	/* C */
	private TextView et_c_current_correction_coefficient;
	
	/* 设置 */
	private Button btn_set;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electric_parameter_set_correction_coefficient);
        
        // 初始化
        initView();
        
        // The fields filled below are only assigned once initView has run, so reading the record
        // has to come after that call.
        Intent intent = getIntent();
        SocketDataRecord sdr = (SocketDataRecord)intent.getSerializableExtra("record");
        // With no record extra the fields keep whatever the layout gives them. Otherwise bytes 13
        // to 18 of the user data buffer hold the three voltage and then the three current
        // coefficients in tenths, so a byte that X.bti turns into 15 is shown as 1.5.
        if(sdr != null){
        	sdr.getUserDataHead();
        	byte[] user_data_buff = sdr.getUserDataBuff();

        	// A相电压校正系数
        	et_a_voltage_correction_coefficient.setText(X.str(X.bti(user_data_buff[13]) / 10.0));
        	// B相电压校正系数
        	et_b_voltage_correction_coefficient.setText(X.str(X.bti(user_data_buff[14]) / 10.0));
        	// C相电压校正系数
        	et_c_voltage_correction_coefficient.setText(X.str(X.bti(user_data_buff[15]) / 10.0));
        	
        	// A相电流校正系数
        	et_a_current_correction_coefficient.setText(X.str(X.bti(user_data_buff[16]) / 10.0));
        	// B相电流校正系数
        	et_b_current_correction_coefficient.setText(X.str(X.bti(user_data_buff[17]) / 10.0));
        	// C相电流校正系数
        	et_c_current_correction_coefficient.setText(X.str(X.bti(user_data_buff[18]) / 10.0));
        }
    }
	
	/**
	 * 初始化View元素
	 */
	private void initView(){
		// Every id looked up here must exist in the layout, because a missing one leaves its field
		// null and the addTextChangedListener or setOnClickListener call on it throws.
		iv_back = (ImageView)findViewById(R.id.iv_back);
		
		re_a_voltage_correction_coefficient = (RelativeLayout)findViewById(R.id.re_a_voltage_correction_coefficient);
		re_b_voltage_correction_coefficient = (RelativeLayout)findViewById(R.id.re_b_voltage_correction_coefficient);
		re_c_voltage_correction_coefficient = (RelativeLayout)findViewById(R.id.re_c_voltage_correction_coefficient);
		re_a_current_correction_coefficient = (RelativeLayout)findViewById(R.id.re_a_current_correction_coefficient);
		re_b_current_correction_coefficient = (RelativeLayout)findViewById(R.id.re_b_current_correction_coefficient);
		re_c_current_correction_coefficient = (RelativeLayout)findViewById(R.id.re_c_current_correction_coefficient);
		
		et_a_voltage_correction_coefficient = (TextView)findViewById(R.id.et_a_voltage_correction_coefficient);
		et_b_voltage_correction_coefficient = (TextView)findViewById(R.id.et_b_voltage_correction_coefficient);
		et_c_voltage_correction_coefficient = (TextView)findViewById(R.id.et_c_voltage_correction_coefficient);
		et_a_current_correction_coefficient = (TextView)findViewById(R.id.et_a_current_correction_coefficient);
		et_b_current_correction_coefficient = (TextView)findViewById(R.id.et_b_current_correction_coefficient);
		et_c_current_correction_coefficient = (TextView)findViewById(R.id.et_c_current_correction_coefficient);
		
		// All six fields share one watcher, which only edits the Editable it is handed, so a
		// single instance can serve every field.
		et_a_voltage_correction_coefficient.addTextChangedListener(mTextWatcher);
		et_b_voltage_correction_coefficient.addTextChangedListener(mTextWatcher);
		et_c_voltage_correction_coefficient.addTextChangedListener(mTextWatcher);
		et_a_current_correction_coefficient.addTextChangedListener(mTextWatcher);
		et_b_current_correction_coefficient.addTextChangedListener(mTextWatcher);
		et_c_current_correction_coefficient.addTextChangedListener(mTextWatcher);
		
		btn_set = (Button)findViewById(R.id.btn_set);
		btn_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Fields are checked in the order A, B, C voltage and then A, B, C current. The
				// first failure shows a toast and returns, so nothing is sent back until all six
				// pass. A trailing dot is rejected here because the watcher lets text such as "1."
				// through while typing.
				if(et_a_voltage_correction_coefficient.getText().toString().length() == 0){
					Toast.makeText(getApplicationContext(), "A相电压校正系数不能为空!!!", Toast.LENGTH_SHORT).show();
					return;
				}else if(et_a_voltage_correction_coefficient.getText().toString().endsWith(".")){
					Toast.makeText(getApplicationContext(), "A相电压校正系数末尾错误!!!", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(et_b_voltage_correction_coefficient.getText().toString().length() == 0){
					Toast.makeText(getApplicationContext(), "B相电压校正系数不能为空!!!", Toast.LENGTH_SHORT).show();
					return;
				}else if(et_b_voltage_correction_coefficient.getText().toString().endsWith(".")){
					Toast.makeText(getApplicationContext(), "B相电压校正系数末尾错误!!!", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(et_c_voltage_correction_coefficient.getText().toString().length() == 0){
					Toast.makeText(getApplicationContext(), "C相电压校正系数不能为空!!!", Toast.LENGTH_SHORT).show();
					return;
				}else if(et_c_voltage_correction_coefficient.getText().toString().endsWith(".")){
					Toast.makeText(getApplicationContext(), "C相电压校正系数末尾错误!!!", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(et_a_current_correction_coefficient.getText().toString().length() == 0){
					Toast.makeText(getApplicationContext(), "A相电流校正系数不能为空!!!", Toast.LENGTH_SHORT).show();
					return;
				}else if(et_a_current_correction_coefficient.getText().toString().endsWith(".")){
					Toast.makeText(getApplicationContext(), "A相电流校正系数末尾错误!!!", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(et_b_current_correction_coefficient.getText().toString().length() == 0){
					Toast.makeText(getApplicationContext(), "B相电流校正系数不能为空!!!", Toast.LENGTH_SHORT).show();
					return;
				}else if(et_b_current_correction_coefficient.getText().toString().endsWith(".")){
					Toast.makeText(getApplicationContext(), "B相电流校正系数末尾错误!!!", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(et_c_current_correction_coefficient.getText().toString().length() == 0){
					Toast.makeText(getApplicationContext(), "C相电流校正系数不能为空!!!", Toast.LENGTH_SHORT).show();
					return;
				}else if(et_c_current_correction_coefficient.getText().toString().endsWith(".")){
					Toast.makeText(getApplicationContext(), "C相电流校正系数末尾错误!!!", Toast.LENGTH_SHORT).show();
					return;
				}
				// Reached only when every field is non-empty and does not end in a dot.
				thisFinish();
			}
		});
	}
	
	/**
	 * Built when the activity object is constructed, so it already exists when onCreate calls
	 * initView.
	 */
	private TextWatcher mTextWatcher = new TextWatcher(){
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			String contentStr = null;
			if (s == null) {
				contentStr = null;
			} else {
				contentStr = s.toString();
			}
			// Each rule deletes only the last character, and changing s here runs this method
			// again on the shorter text. A pasted ".5" therefore loses the "5", then the ".", and
			// ends up empty.
			if (s != null && s.length() != 0) {
				int len = contentStr.length();
				if (contentStr.startsWith(".")) {
					s.delete(len - 1, len);
				} else if (contentStr.startsWith("00")) {
					s.delete(len - 1, len);
				} else if (contentStr.endsWith(".")) { // 最后一位为 小数点
					String newStr = contentStr.substring(0, len - 1); // 第一位到倒数第二位
					// A second dot is dropped, so "1.2." becomes "1.2", while "1." is kept because
					// its prefix "1" has no dot.
					if (newStr.contains(".")) {
						s.delete(len - 1, len);
					}
				} else {
					// Past the checks above a dot cannot come first, so i > 0 just means a dot
					// exists. For "1.23", len is 4 and i is 1, which gives two decimals, so the
					// "3" is removed.
					int i = contentStr.indexOf("."); // 小数点的位置
					if (i > 0 && len - i - 1 > 1) { // 有小数点，并且小数点后超过一位
						s.delete(len - 1, len);
					} else if (X.std(contentStr) > 9.9) {
						s.delete(contentStr.length() - 1,
								contentStr.length());
					}
				}
			}
		}
	};
	
	/**
	 * 返回
	 * @param v
	 */
	public void back(View v){
		// Finishes without calling setResult, so the caller gets RESULT_CANCELED and none of the
		// edited values.
		finish();
	}
	
	/**
	 * 结束当前activity(设置)
	 */
	public void thisFinish(){
		// The intent that launched this screen is reused as the result. Each value goes back as
		// the text shown, not as scaled tenths.
		Intent intec = getIntent();
		intec.putExtra("a_voltage_correction_coefficient", et_a_voltage_correction_coefficient.getText().toString());
		intec.putExtra("b_voltage_correction_coefficient", et_b_voltage_correction_coefficient.getText().toString());
		intec.putExtra("c_voltage_correction_coefficient", et_c_voltage_correction_coefficient.getText().toString());
		intec.putExtra("a_current_correction_coefficient", et_a_current_correction_coefficient.getText().toString());
		intec.putExtra("b_current_correction_coefficient", et_b_current_correction_coefficient.getText().toString());
		intec.putExtra("c_current_correction_coefficient", et_c_current_correction_coefficient.getText().toString());
		// RESULT_OK with this intent makes the six strings the screen's outcome. Only the set
		// button's validated path reaches here.
		setResult(RESULT_OK, intec);
		finish();
		// Called after finish so that the closing transition uses these two slide animations
		// instead of the default one.
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}
}
