package com.dralevik.smartfactory.activity.handset.serverside;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevik.smartfactory.activity.R;
import com.dralevik.smartfactory.adapter.RuntimeDataListAdaptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks the sensor's max cycle. Each row's id is the cycle in seconds, sent as the 16-bit
 * max_cycle; the tapped row goes back as str_item_id and its name as str_item_name.
 */
public class IndicatorDiagramSensorMaxCycleListActivity extends Activity {

	private static final int[] MAX_CYCLES = { 30, 60, 120, 180, 300, 600 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indicator_diagram_sensor_max_cycle_list);
		ListView listView = (ListView) findViewById(R.id.list_view);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int cycle : MAX_CYCLES) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", String.valueOf(cycle));
			map.put("name", cycle + "秒");
			list.add(map);
		}
		listView.setAdapter(new RuntimeDataListAdaptor(this, list));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = getIntent();
				intent.putExtra("str_item_id", ((TextView) view.findViewById(R.id.tv_item_id)).getText().toString());
				intent.putExtra("str_item_name", ((TextView) view.findViewById(R.id.tv_item_name)).getText().toString());
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
			}
		});
	}

	public void back(View v) {
		finish();
	}
}
