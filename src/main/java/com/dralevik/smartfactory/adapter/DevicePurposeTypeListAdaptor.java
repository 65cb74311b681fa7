package com.dralevik.smartfactory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralevik.smartfactory.activity.R;
import com.dralevik.smartfactory.model.DevicePurposeType;

import java.util.List;

/**
 * Rows of device purpose types (id and name) over the caller's list; the caller changes the list
 * and calls notifyDataSetChanged().
 */
public class DevicePurposeTypeListAdaptor extends BaseAdapter {
    private Context context;
    private List<DevicePurposeType> device_purpose_types;

    public DevicePurposeTypeListAdaptor(Context context, List<DevicePurposeType> device_purpose_types) {
        this.context = context;
        this.device_purpose_types = device_purpose_types;
    }

    @Override
    public int getCount() {
        return device_purpose_types.size();
    }

    @Override
    public Object getItem(int position) {
        return device_purpose_types.get(position);
    }

    @Override
    public long getItemId(int position) {
        return device_purpose_types.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device_purpose_type_list, parent, false);
        }
        DevicePurposeType purposeType = device_purpose_types.get(position);
        ((TextView) convertView.findViewById(R.id.tv_item_id)).setText(String.valueOf(purposeType.id));
        ((TextView) convertView.findViewById(R.id.tv_item_name)).setText(purposeType.name);
        return convertView;
    }
}
