/*
 * Category picker. It first loads the subtypes of the parentID extra. Tapping a row fetches that
 * row's subtypes: if there are any, they replace the list so the user drills down in place. If
 * there are none, the tapped category is returned to the caller with RESULT_OK under
 * "productionType" and the screen closes.
 */
package com.dralevik.smartfactory.activity.factory;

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
import com.dralevik.smartfactory.adapter.ProductionTypeListAdaptor;
import com.dralevik.smartfactory.model.ProductionType;
import com.dralevik.smartfactory.util.AppHttpClient;
import com.dralevik.smartfactory.util.AppUrl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProductionTypeListActivity extends Activity
{
	
	private ListView listView = null;
	private ProductionTypeListAdaptor adapter = null;
	private int current_pageno = 0;
	private int lastItem = 0;

	/**
	 * This backing list is shared with the adapter. Each change to it is followed by
	 * notifyDataSetChanged so the ListView redraws.
	 */
	private List<ProductionType> production_types = new ArrayList<ProductionType>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_production_type_list2);
		initView();
		getViewData();
	}

	private void initView()
	{
		listView = (ListView) findViewById(R.id.production_type_list);
		adapter = new ProductionTypeListAdaptor(this, production_types);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(myItemClickListener);
	}

	private AdapterView.OnItemClickListener myItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The id and name are read from the tapped row's TextViews, not from production_types.
			final ProductionType productionType = new ProductionType();
			//类型名称
			TextView tv_type_name = (TextView) view.findViewById(R.id.tv_type_name);
			productionType.name = tv_type_name.getText().toString();
			//类型Id
			TextView tv_type_id = (TextView) view.findViewById(R.id.tv_type_id);
			productionType.id = Integer.valueOf(tv_type_id.getText().toString());
			// 有子类型则显示子类型，没有则返回所选类型
			AppHttpClient.get(AppUrl.Production.URL_PRODUCTIONS_TYPES_SUBTYPE, new AppHttpClient.DataCallBack(){

				@Override
				public void onDataCallBack(Message msg) {
					switch(msg.what){
					case 0:
						ProductionType[] types = (ProductionType[]) msg.obj;
						
						// An empty array marks a leaf category, so it is sent back. A non-empty
						// array replaces the current list.
						if(types.length > 0){
							production_types.clear();
							production_types.addAll(Arrays.asList(types));
							adapter.notifyDataSetChanged();
						}else
							sendProductionType(productionType);
						break;
						default:
							Toast.makeText(ProductionTypeListActivity.this, "服务器访问失败!", Toast.LENGTH_LONG).show();
							break;
					}
				}
				
			},ProductionType[].class, productionType.id);
		}
		
	};
	
	protected void getViewData() {
		// If no parentID was passed, -1 is requested. Results are appended to production_types,
		// which is still empty when this runs from onCreate.
		int parentID = getIntent().getIntExtra("parentID", -1);
		
		AppHttpClient.get(AppUrl.Production.URL_PRODUCTIONS_TYPES_SUBTYPE, new AppHttpClient.DataCallBack(){

			@Override
			public void onDataCallBack(Message msg) {
				switch(msg.what){
				case 0:
					production_types.addAll(Arrays.asList((ProductionType[]) msg.obj));
					adapter.notifyDataSetChanged();
					break;
					default:
						Toast.makeText(ProductionTypeListActivity.this, "服务器访问失败!", Toast.LENGTH_LONG).show();
						break;
				}
			}
			
		},ProductionType[].class, parentID);
	}

	public void back(View v)
	{
		finish();
	}

	/**
	 * 将选中的类型返回给调用界面
	 * @param productionType
	 */
	public void sendProductionType(ProductionType productionType)
	{
		// Reuses the launching intent as the result carrier. overridePendingTransition after
		// finish gives the close its slide-out animation.
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("productionType", productionType);
		intent.putExtras(bundle);
		
		setResult(RESULT_OK, intent);

		finish();
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}
}
