/*
 * Shows a list of purpose types fetched over HTTP and hands the tapped one back to the activity
 * that started it. onCreate binds the list to device_purpose_types and then requests the types. A
 * successful reply appends the returned array and refreshes the adapter. A tap rebuilds a
 * DevicePurposeType from the tapped row's text, and sendPurposeType returns it as the activity
 * result under "purposeType".
 */
package com.dralevik.smartfactory.activity.handset.serverside;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralevik.smartfactory.activity.R;
import com.dralevik.smartfactory.adapter.DevicePurposeTypeListAdaptor;
import com.dralevik.smartfactory.model.DevicePurposeType;
import com.dralevik.smartfactory.util.AppHttpClient;
import com.dralevik.smartfactory.util.AppUrl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BakDeviePurposeListActivity extends Activity {

	private ListView listView = null;
	private DevicePurposeTypeListAdaptor adapter = null;
	/**
	 * The adapter and the HTTP callback share this list; the adapter only redraws appended entries
	 * after notifyDataSetChanged is called.
	 */
	private List<DevicePurposeType> device_purpose_types = new ArrayList<DevicePurposeType>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_production_purpose_list);
		initView();
		// Must follow initView, because the HTTP callback uses adapter and would meet null if the
		// request came first.
		getViewData();
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		listView = (ListView) findViewById(R.id.production_purpose_list);
		adapter = new DevicePurposeTypeListAdaptor(this, device_purpose_types);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(myItemClickListener);
	}

	protected void getViewData() {
		String URL = AppUrl.Production.URL_PRODUCTION_PURPOSE_TYPES;
		AppHttpClient.get(URL, new AppHttpClient.DataCallBack() {
			@Override
			public void onDataCallBack(Message msg) {
				switch (msg.what) {
				// what 0 means success, with msg.obj as the DevicePurposeType[] typed by the class
				// passed as the last argument. addAll appends without checking for duplicates.
				case 0: {
					device_purpose_types.addAll(Arrays
							.asList((DevicePurposeType[]) msg.obj));
					adapter.notifyDataSetChanged();
					break;
				}
				// Any other what value leaves the list unchanged and only shows a toast.
				default:
					Toast.makeText(BakDeviePurposeListActivity.this, "服务器访问失败!",
							Toast.LENGTH_LONG).show();
				}
			}
		}, DevicePurposeType[].class);
	}

	private AdapterView.OnItemClickListener myItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// The item is rebuilt from the visible row's text views instead of being looked up by
			// position, so only name and id are filled in.
			DevicePurposeType purposeType = new DevicePurposeType();

			TextView tv_type_name = (TextView) view
					.findViewById(R.id.tv_item_name);
			purposeType.name = tv_type_name.getText().toString();
			
			TextView tv_type_id = (TextView) view
					.findViewById(R.id.tv_item_id);
			// Integer.valueOf parses the row's id text, for example "12" gives 12; non-numeric
			// text throws NumberFormatException.
			purposeType.id = Integer.valueOf(tv_type_id.getText().toString());

			sendPurposeType(purposeType);
		}
	};

	public void back(View v) {
		finish();
	}

	/**
	 * 用途选择结束，返回该 用途
	 */
	public void sendPurposeType(DevicePurposeType purposeType) {
		// The launching intent is reused as the result, and BakSetDeviceIdActivity reads the
		// "purposeType" extra from it.
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("purposeType", purposeType);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
		// Called after finish so the slide animations apply to this screen closing.
		this.overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);

	}

}
