/*
 * Shows six coefficients, three for voltage and three for current, decoded from the record in the
 * launching intent. It lets the user edit them under input rules and returns them as strings to
 * the caller. initView must run before onCreate fills the fields, since the fields are looked up
 * there. Every edit passes through the shared mTextWatcher, which trims the last character until
 * the text fits the format. The set button then checks each field in turn, and only when all pass
 * does thisFinish put the six strings on the launching intent and return it with RESULT_OK.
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
 * @Description: 电参数设置——变比系数
 */
public class ElectricParameterSetVariableRatioCoefficientActivity extends Activity {

	private ImageView iv_back;// 返回
	private RelativeLayout re_a_voltage_variable_ratio_coefficient,
			re_b_voltage_variable_ratio_coefficient,
			re_c_voltage_variable_ratio_coefficient,
			re_a_current_variable_ratio_coefficient,
			re_b_current_variable_ratio_coefficient,
			re_c_current_variable_ratio_coefficient;
	// 六个RelativeLayout
	private TextView et_a_voltage_variable_ratio_coefficient,
			et_b_voltage_variable_ratio_coefficient,
			et_c_voltage_variable_ratio_coefficient,
			et_a_current_variable_ratio_coefficient,
			et_b_current_variable_ratio_coefficient,
			et_c_current_variable_ratio_coefficient;// 六个EditText
	private Button btn_set;// 确定
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_electric_parameter_set_variable_ratio_coefficient);
		initView();
		// Without a record the six fields keep whatever the layout gives them. The values sit at
		// offsets 1, 3, 5, 7, 9 and 11, two bytes apart, and each value X.bti22 returns is divided
		// by 100, so 1234 is shown as 12.34.
		SocketDataRecord record = (SocketDataRecord) getIntent().getSerializableExtra("record");
		if(record != null){
			record.getUserDataHead();
			byte[] user_data_buf = record.getUserDataBuff();
			et_a_voltage_variable_ratio_coefficient.setText(X.str(X.bti22(user_data_buf, 1)/100.0));
			et_b_voltage_variable_ratio_coefficient.setText(X.str(X.bti22(user_data_buf, 3)/100.0));
			et_c_voltage_variable_ratio_coefficient.setText(X.str(X.bti22(user_data_buf, 5)/100.0));
			et_a_current_variable_ratio_coefficient.setText(X.str(X.bti22(user_data_buf, 7)/100.0));
			et_b_current_variable_ratio_coefficient.setText(X.str(X.bti22(user_data_buf, 9)/100.0));
			et_c_current_variable_ratio_coefficient.setText(X.str(X.bti22(user_data_buf, 11)/100.0));
		}
	}

	/**
	 * @Title: 页面控件初始化
	 */
	private void initView() {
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

		// One watcher instance serves all six fields; it keeps no per-field state because it works
		// only on the Editable it is handed.
		et_a_voltage_variable_ratio_coefficient
				.addTextChangedListener(mTextWatcher);
		et_b_voltage_variable_ratio_coefficient
				.addTextChangedListener(mTextWatcher);
		et_c_voltage_variable_ratio_coefficient
				.addTextChangedListener(mTextWatcher);
		et_a_current_variable_ratio_coefficient
				.addTextChangedListener(mTextWatcher);
		et_b_current_variable_ratio_coefficient
				.addTextChangedListener(mTextWatcher);
		et_c_current_variable_ratio_coefficient
				.addTextChangedListener(mTextWatcher);

		btn_set = (Button) findViewById(R.id.btn_set);
		btn_set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fields are checked in a fixed order, A to C voltage then A to C current, and
				// only the first failing check shows a toast. A trailing dot is rejected here
				// because the watcher lets one trailing dot through while the user is still typing
				// decimals.
				if (et_a_voltage_variable_ratio_coefficient.getText()
						.toString().length() == 0) {
					Toast.makeText(getApplicationContext(), "A相电压变比系数不能为空!!!",
							Toast.LENGTH_SHORT).show();
				} else if (et_a_voltage_variable_ratio_coefficient.getText()
						.toString().endsWith(".")) {
					Toast.makeText(getApplicationContext(), "A相电压变比系数末尾错误!!!",
							Toast.LENGTH_SHORT).show();
				} else if (et_b_voltage_variable_ratio_coefficient.getText()
						.toString().length() == 0) {
					Toast.makeText(getApplicationContext(), "B相电压变比系数不能为空!!!",
							Toast.LENGTH_SHORT).show();
				} else if (et_b_voltage_variable_ratio_coefficient.getText()
						.toString().endsWith(".")) {
					Toast.makeText(getApplicationContext(), "B相电压变比系数末尾错误!!!",
							Toast.LENGTH_SHORT).show();
				} else if (et_c_voltage_variable_ratio_coefficient.getText()
						.toString().length() == 0) {
					Toast.makeText(getApplicationContext(), "C相电压变比系数不能为空!!!",
							Toast.LENGTH_SHORT).show();
				} else if (et_c_voltage_variable_ratio_coefficient.getText()
						.toString().endsWith(".")) {
					Toast.makeText(getApplicationContext(), "C相电压变比系数末尾错误!!!",
							Toast.LENGTH_SHORT).show();
				} else if (et_a_current_variable_ratio_coefficient.getText()
						.toString().length() == 0) {
					Toast.makeText(getApplicationContext(), "A相电流变比系数不能为空!!!",
							Toast.LENGTH_SHORT).show();
				} else if (et_a_current_variable_ratio_coefficient.getText()
						.toString().endsWith(".")) {
					Toast.makeText(getApplicationContext(), "A相电流变比系数末尾错误!!!",
							Toast.LENGTH_SHORT).show();
				} else if (et_b_current_variable_ratio_coefficient.getText()
						.toString().length() == 0) {
					Toast.makeText(getApplicationContext(), "B相电流变比系数不能为空!!!",
							Toast.LENGTH_SHORT).show();
				} else if (et_b_current_variable_ratio_coefficient.getText()
						.toString().endsWith(".")) {
					Toast.makeText(getApplicationContext(), "B相电流变比系数末尾错误!!!",
							Toast.LENGTH_SHORT).show();
				} else if (et_c_current_variable_ratio_coefficient.getText()
						.toString().length() == 0) {
					Toast.makeText(getApplicationContext(), "C相电流变比系数不能为空!!!",
							Toast.LENGTH_SHORT).show();
				} else if (et_c_current_variable_ratio_coefficient.getText()
						.toString().endsWith(".")) {
					Toast.makeText(getApplicationContext(), "C相电流变比系数末尾错误!!!",
							Toast.LENGTH_SHORT).show();
				} else {
					// Reached only when all six fields are non-empty and none ends in a dot.
					thisFinish();
				}
			}
		});
	}

	/**
	 * @Title: 返回
	 * @param v
	 */
	public void back(View v) {
		// Finishes without calling setResult, so the caller gets RESULT_CANCELED and none of the
		// edited values.
		finish();
	}

	public void thisFinish() {
		// The launching intent is reused, so the record extra it arrived with goes back to the
		// caller alongside the six strings. The strings are the text as typed, not scaled back by
		// 100.
		final Intent data = getIntent();
		data.putExtra("a_voltage_variable_ratio_coefficient",
				et_a_voltage_variable_ratio_coefficient.getText().toString());
		data.putExtra("b_voltage_variable_ratio_coefficient",
				et_b_voltage_variable_ratio_coefficient.getText().toString());
		data.putExtra("c_voltage_variable_ratio_coefficient",
				et_c_voltage_variable_ratio_coefficient.getText().toString());
		data.putExtra("a_current_variable_ratio_coefficient",
				et_a_current_variable_ratio_coefficient.getText().toString());
		data.putExtra("b_current_variable_ratio_coefficient",
				et_b_current_variable_ratio_coefficient.getText().toString());
		data.putExtra("c_current_variable_ratio_coefficient",
				et_c_current_variable_ratio_coefficient.getText().toString());
		this.setResult(RESULT_OK, data);
		finish();
		// Called after finish so this slide animation replaces the default closing transition.
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence str, int arg1, int arg2,
				int arg3) {
			// do nothing
		}

		@Override
		public void beforeTextChanged(CharSequence str, int arg1, int arg2,
				int arg3) {
			// do nothing
		}

		@Override
		public void afterTextChanged(Editable str) {
			String oldStr;
			String newStr;

			if (str == null) {
				oldStr = null;
				newStr = null;
			} else {
				oldStr = str.toString();
				newStr = oldStr;
			}

			// Empty text is left alone so a field can be cleared completely; the set button
			// catches the empty case instead.
			if (str == null || str.length() == 0) {
				// do nothing.为空时不处理
			} else {

				newStr = oldStr;
				// Each rule removes only the last character. Because changing the Editable here
				// fires afterTextChanged again, the rules repeat until the text passes, so pasting
				// 1.2345 is cut back to 1.23.
				int len = newStr.length();

				// A leading dot is rejected, and so is a second leading zero, so typing 00 leaves
				// 0.
				if (newStr.startsWith(".")) {
					str.delete(len - 1, len);
				} else if (newStr.startsWith("00")) {
					str.delete(len - 1, len);
				} else if (newStr.endsWith(".")) {
					// A trailing dot is kept only while it is the first dot, so 1.2. loses its
					// last dot while 12. stays for the user to add decimals.
					if (newStr.substring(0, len - 1).contains(".")) {
						str.delete(len - 1, len);
					}
				} else {
					// k is -1 when there is no dot, which skips the decimal check. With 12.345, k
					// is 2 and len is 6, leaving three decimals, so the 5 is dropped.
					int k = newStr.indexOf(".");

					if (k > 0 && (len - k - 1) > 2) {
						str.delete(len - 1, len);
					} else if (X.std(newStr) > 99.99)// 判断输入数字范围
					{
						// When the value X.std gives for the text exceeds 99.99 the last digit
						// goes, so typing 100 leaves 10.
						str.delete(newStr.length() - 1, newStr.length());
					}
				}
			}
		}
	};
}
