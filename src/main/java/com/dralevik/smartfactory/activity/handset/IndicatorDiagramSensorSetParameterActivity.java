/*
 * Collects three sensor settings, checks them and returns them to the caller as extras on the
 * result. Work frequency and minimum load difference are typed in, while the maximum cycle is
 * chosen on a list screen opened with startActivityForResult, whose reply fills both the shown
 * name and the stored value. A TextWatcher trims the load-difference text as it is typed, and the
 * set button runs the empty and trailing-dot checks before thisFinish hands the values back.
 */
package com.dralevik.smartfactory.activity.handset;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralevik.smartfactory.activity.R;
import com.dralevik.smartfactory.model.SocketDataRecord;
import com.dralevik.smartfactory.util.X;

/**
 * 传感器参数设置
 * 
 * 
 */
public class IndicatorDiagramSensorSetParameterActivity extends Activity {
	private ImageView iv_back;
	private RelativeLayout re_sensor_work_freq;
	private RelativeLayout re_sensor_max_cycle;
	private RelativeLayout re_min_load_difference;
	private TextView tv_sensor_max_cycle;
	private EditText et_min_load_difference;
	private EditText et_sensor_work_freq;
	private Button btn_set;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_indicator_diagram_sensor_set_parameter);
		initView();

		// The record extra is read, but none of its contents reach the form, so the fields start
		// empty.
		SocketDataRecord record = (SocketDataRecord) this.getIntent()
				.getSerializableExtra("record");
		if (record != null) {
			record.getUserDataHead();
			record.getUserDataBuff();
		}
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		re_sensor_work_freq = (RelativeLayout) findViewById(R.id.re_sensor_work_freq);
		re_sensor_max_cycle = (RelativeLayout) findViewById(R.id.re_sensor_max_cycle);
		re_min_load_difference = (RelativeLayout) findViewById(R.id.re_min_load_difference);
		et_sensor_work_freq = (EditText) findViewById(R.id.et_sensor_work_freq);
		tv_sensor_max_cycle = (TextView) findViewById(R.id.tv_sensor_max_cycle);
		et_min_load_difference = (EditText) findViewById(R.id.et_min_load_difference);
		// Only the load-difference field is watched; the work-frequency field accepts whatever its
		// input type allows.
		et_min_load_difference.addTextChangedListener(mTextWatcher);
		re_sensor_max_cycle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(IndicatorDiagramSensorSetParameterActivity.this,
						IndicatorDiagramSensorMaxCycleListActivity.class);
				startActivityForResult(intent, REQUEST_SENSOR_MAX_CYCLE);
			}
		});
		btn_set = (Button) findViewById(R.id.btn_set);
		btn_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (et_sensor_work_freq.getText().toString().length() == 0) {
					Toast.makeText(getApplicationContext(), "工作频率不能为空!!!",
							Toast.LENGTH_SHORT).show();
				} else if (tv_sensor_max_cycle.getText().toString().length() == 0) {
					Toast.makeText(getApplicationContext(), "最大周期不能为空!!!",
							Toast.LENGTH_SHORT).show();
				} else if (et_min_load_difference.getText().toString()
						.length() == 0) {
					Toast.makeText(getApplicationContext(), "判断停井载荷差不能为空!!!",
							Toast.LENGTH_SHORT).show();
				} else if (et_min_load_difference.getText().toString()
						.endsWith(".")) {
					// The watcher lets a single trailing dot through while a number is being
					// typed, such as "3.", so it is caught here instead.
					Toast.makeText(getApplicationContext(), "判断停井载荷差末尾错误!!!",
							Toast.LENGTH_SHORT).show();
				} else {
					thisFinish();
				}
			}
		});
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each rule removes the final character of the text, not necessarily the one just
			// typed; editing s inside afterTextChanged makes Android call it again on the shorter
			// text, which checks it once more.
			String temp = s == null ? null : s.toString();
			if (s == null || s.length() == 0) {
				return;
			}
			// len is the text length, so len - 1 is the last character.
			int len = temp.length();
			// A leading dot or a leading "00" is refused: "." becomes empty, and typing "0" then
			// "0" leaves "0".
			if (temp.startsWith(".")) {
				s.delete(len - 1, len);
			} else if (temp.startsWith("00")) {
				s.delete(len - 1, len);
			} else {
				// One trailing dot is allowed while typing; a second dot, as in "1.2.", is
				// removed.
				if (temp.endsWith(".")) {
					if (temp.substring(0, len - 1).contains(".")) {
						s.delete(len - 1, len);
					}
					return;
				}
				int posd = temp.indexOf(".");
				// Allows one digit after the dot: "2.55" has posd 1 and 4 - 1 - 1 = 2 decimals, so
				// it drops back to "2.5".
				if (posd > 0 && len - posd - 1 > 1) {
					s.delete(len - 1, len);
					return;
				}
				// Then the number is capped: "25.6" passes the decimal check but exceeds 25.5 and
				// becomes "25.", and "255" becomes "25".
				double tempd = X.std(temp);
				if (tempd > 25.5) {// 数值不能超过25.5
					s.delete(temp.length() - 1, temp.length());
				}
			}
		}
	};

	/**
	 * Request code for the max-cycle list; onActivityResult matches it to route the picked item.
	 */
	private final static int REQUEST_SENSOR_MAX_CYCLE = 1;
	/**
	 * Filled only by a RESULT_OK reply from the list; until then they stay empty strings.
	 */
	String max_cycle_name = "";
	String max_cycle_value = "";

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Results other than RESULT_OK, such as a cancelled pick, keep the previous choice and
		// skip the super call; an OK reply is expected to carry data with both extras.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case REQUEST_SENSOR_MAX_CYCLE:
				max_cycle_name = data.getStringExtra("str_item_name");
				max_cycle_value = data.getStringExtra("str_item_id");
				tv_sensor_max_cycle.setText(max_cycle_name);
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
			break;
		default:
			break;
		}
	}

	public void back(View view) {
		this.finish();
	}

	public void thisFinish() {
		// The launching intent is reused as the result, so the returned extras include whatever it
		// already carried, such as "record", next to the three new ones.
		Intent intent = getIntent();
		intent.putExtra("work_freq", et_sensor_work_freq.getText().toString());
		intent.putExtra("max_cycle", max_cycle_value);
		intent.putExtra("min_load_difference", et_min_load_difference.getText()
				.toString());
		this.setResult(Activity.RESULT_OK, intent);
		this.finish();
		// Called right after finish so the closing screen uses these slide animations instead of
		// the default transition.
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}

}
