package com.dralevik.smartfactory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralevik.smartfactory.activity.R;
import com.dralevik.smartfactory.model.ProductionType;

import java.util.List;

/**
 * Rows of production types (id and name) over the caller's list; the caller changes the list and
 * calls notifyDataSetChanged().
 */
public class ProductionTypeListAdaptor extends BaseAdapter {
    private Context context;
    private List<ProductionType> production_types;

    public ProductionTypeListAdaptor(Context context, List<ProductionType> production_types) {
        this.context = context;
        this.production_types = production_types;
    }

    @Override
    public int getCount() {
        return production_types.size();
    }

    @Override
    public Object getItem(int position) {
        return production_types.get(position);
    }

    @Override
    public long getItemId(int position) {
        return production_types.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_production_type, parent, false);
        }
        ProductionType productionType = production_types.get(position);
        ((TextView) convertView.findViewById(R.id.tv_type_id)).setText(String.valueOf(productionType.id));
        ((TextView) convertView.findViewById(R.id.tv_type_name)).setText(productionType.name);
        return convertView;
    }
}
