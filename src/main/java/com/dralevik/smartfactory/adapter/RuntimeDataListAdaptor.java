package com.dralevik.smartfactory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralevik.smartfactory.activity.R;

import java.util.List;
import java.util.Map;

/**
 * Menu rows: each map's "id" goes into the hidden tv_item_id (read back on click) and its "name"
 * into tv_item_name.
 */
public class RuntimeDataListAdaptor extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Map<String, Object>> data;

	public RuntimeDataListAdaptor(Context context, List<Map<String, Object>> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_runtime_data_list, parent, false);
		}
		Map<String, Object> map = data.get(position);
		((TextView) convertView.findViewById(R.id.tv_item_id)).setText(String.valueOf(map.get("id")));
		((TextView) convertView.findViewById(R.id.tv_item_name)).setText(String.valueOf(map.get("name")));
		return convertView;
	}
}
