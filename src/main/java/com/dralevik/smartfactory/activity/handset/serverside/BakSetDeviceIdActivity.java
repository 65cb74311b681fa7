/*
 * Form that collects a sensor name, an RFID and a purpose, then returns them to the activity that
 * started it. The RFID can be typed or filled by ScannerManager when one of the handled trigger
 * keys is pressed. Tapping re_purpose opens BakDeviePurposeListActivity for a result, and
 * onActivityResult stores the chosen type in devicePurposeTemp and shows its name. btn_set checks
 * all three inputs before thisFinish returns "name", "rfid" and "purposeid".
 */
package com.dralevik.smartfactory.activity.handset.serverside;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralevik.smartfactory.activity.R;
import com.dralevik.smartfactory.model.DevicePurposeType;
import com.dralevik.smartfactory.util.ScannerManager;

/**
 * 设备ID设置
 */
public class BakSetDeviceIdActivity extends Activity {

	/**
	 * Request code for the purpose picker, checked again in onActivityResult.
	 */
	private static final int REQUEST_PURPOSE = 1;

	/**
	 * Created on the first trigger press and reused afterwards.
	 */
	ScannerManager scannerManagerUtil = null;

	private ImageView iv_back;

	private RelativeLayout re_name;
	private RelativeLayout re_rfid;
	private RelativeLayout re_purpose;

	private EditText et_name;
	private EditText et_rfid;
	private TextView tv_purpose;

	private Button btn_set;

	/**
	 * Stays null until a purpose with a non-empty name comes back; btn_set checks this before
	 * thisFinish reads its id.
	 */
	DevicePurposeType devicePurposeTemp = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_set_id);

		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 清空 rfid 输入框的内容
		et_rfid.setText("");
		// Only the first press is acted on, and held keys are ignored; et_rfid is still cleared
		// for repeats and for every other key.
		if (event.getRepeatCount() == 0) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: // 返回键 back 键
				finish();
				break;
			case 92: // 扳机键 left-small 1
				getScannedID(92);
				break;
			case 220: // 扳机键 left-big 1
				getScannedID(220);
				break;
			case 221: // 扳机键 right-big 1
				getScannedID(221);
				break;
			default:
				break;
			}
		}
		// Returning true consumes every key, so default handling never runs; back works only
		// through the explicit finish above.
		return true;
	}

	/**
	 * 获取扫描获得的 ID 信息
	 * 
	 * @param keyCode
	 */

	private void getScannedID(int keyCode) {
		if (scannerManagerUtil == null) {
			scannerManagerUtil = new ScannerManager();
		}
		scannerManagerUtil.getScannedID(keyCode,
				new com.dralevik.smartfactory.util.ScannerManager.DataCallBack() {
					@Override
					public void onDataCallBack(String scannedID) {
						// An empty scan result leaves the field blank, because onKeyDown already
						// cleared it.
						if (scannedID.length() != 0) {
							et_rfid.setText(scannedID);
						}
					}
				});
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);

		re_name = (RelativeLayout) findViewById(R.id.re_name);
		re_rfid = (RelativeLayout) findViewById(R.id.re_rfid);
		re_purpose = (RelativeLayout) findViewById(R.id.re_purpose);

		et_name = (EditText) findViewById(R.id.et_name);
		et_rfid = (EditText) findViewById(R.id.et_rfid);
		tv_purpose = (TextView) findViewById(R.id.tv_purpose);

		btn_set = (Button) findViewById(R.id.btn_set);

		re_purpose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BakSetDeviceIdActivity.this,
						BakDeviePurposeListActivity.class);
				startActivityForResult(intent, REQUEST_PURPOSE);
			}
		});

		btn_set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 检测用户输入
				if (et_name.getText().toString().length() == 0) {
					Toast.makeText(getApplicationContext(), "传感器名不能为空!!!",
							Toast.LENGTH_SHORT).show();
				} else if (et_rfid.getText().toString().length() == 0) {
					Toast.makeText(getApplicationContext(), "rfid不能为空!!!",
							Toast.LENGTH_SHORT).show();
				} else if (devicePurposeTemp == null
						|| devicePurposeTemp.name == null
						|| devicePurposeTemp.name.length() == 0) {
					Toast.makeText(getApplicationContext(), "用途不能为空!!!",
							Toast.LENGTH_SHORT).show();
				} else {
					thisFinish();
				}
			}
		});

	}

	/**
	 * 处理返回数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as RESULT_CANCELED when the picker is backed out of,
		// skip all handling including the super call.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case REQUEST_PURPOSE:
				// 获取用途选择 信息
				DevicePurposeType purposeType = (DevicePurposeType) data
						.getSerializableExtra("purposeType");
				// A rejected result keeps any purpose chosen earlier.
				if (purposeType == null || purposeType.name.length() == 0) {
					Toast.makeText(this, "无法获取到类型信息！", Toast.LENGTH_SHORT)
							.show();
				} else {
					devicePurposeTemp = purposeType;
					tv_purpose.setText(purposeType.name);
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 返回按钮
	 * 
	 * @param v
	 *            控件
	 */
	public void back(View v) {
		finish();
	}

	/**
	 * 设置结束，返回输入信息
	 */
	public void thisFinish() {
		// The launching intent is reused as the result; purposeid is the id of the purpose chosen
		// in the picker.
		Intent intent = getIntent();
		intent.putExtra("name", et_name.getText().toString());
		intent.putExtra("rfid", et_rfid.getText().toString());
		intent.putExtra("purposeid", devicePurposeTemp.id);
		setResult(RESULT_OK, intent);
		finish();
		// Called after finish so the slide animations apply to this screen closing.
		this.overridePendingTransition(
				R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}
}
