/*
 * First step of a two-screen province and city picker. It reads the city.json asset, parses it
 * with Gson into LocationBean, and lists the provinces. The row matching the "provinceID" extra
 * gets the selected drawable, and all other rows get the arrow drawable. Tapping a province opens
 * EditLoactionTwoActivity with that province's ID and its city list in the extras. The current
 * cityId is added only when the tapped province is the current one. When the city screen returns
 * RESULT_OK, this screen also finishes, so a save closes both screens.
 */
package com.lanritor.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.LocationBean;
import com.lanritor.bean.LocationBean.LocationProvince;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑户籍时，省级列表
 */
public class EditLoactionOneActivity extends BaseActivity {
	/**
	 * Request code for the city screen; onActivityResult matches on it.
	 */
	protected static final int EDITLOACTIONONE_REQUESTCODE = 111;
	private RelativeLayout rlBack;
	private ListView mListView;
	private List<LocationProvince> locationProvinces = new ArrayList<>();
	private CommonAdapter<LocationProvince> provinceAdapter;
	private String provinceID;
	/**
	 * The caller's current city, forwarded only together with its own province.
	 */
	private String cityId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_loaction_one);
		
		provinceID = getIntent().getStringExtra("provinceID");
		cityId = getIntent().getStringExtra("cityId");
		initView();
		// initView must come first, because initData calls provinceAdapter.setItems.
		initData();
	}
	
	private void initData(){
		try {
			StringBuffer sb = new StringBuffer();
			// The asset is read line by line and joined without line breaks. This is harmless for
			// JSON, where newlines are only whitespace.
			InputStream is = getAssets().open("city.json");
			InputStreamReader reader = new InputStreamReader(is, "utf-8");
			BufferedReader bReader = new BufferedReader(reader);
			String d = null;
			while((d = bReader.readLine()) != null){
				sb.append(d);
			}
			bReader.close();
			reader.close();
			is.close();
			String json = sb.toString();
			Gson gson = new Gson();
			LocationBean bean = gson.fromJson(json, LocationBean.class);
			// Replaces the field, so row clicks index into the same list the adapter shows. If an
			// IOException occurs, the list stays empty and the stack trace is printed.
			locationProvinces = bean.provinces;
			provinceAdapter.setItems(locationProvinces);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void initView(){
		rlBack = (RelativeLayout)findViewById(R.id.back_layout);
		rlBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditLoactionOneActivity.this.finish();
			}
		});
		
		mListView = (ListView)findViewById(R.id.lv_edit_location_one);
		provinceAdapter = new CommonAdapter<LocationProvince>(this,locationProvinces,R.layout.item_lv_location_one) {

			@Override
			public void convert(ViewHolder helper, LocationProvince item, int position) {
				initListItem(helper,item);
			}
		};
		mListView.setAdapter(provinceAdapter);
		
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(EditLoactionOneActivity.this,EditLoactionTwoActivity.class);
				intent.putExtra("provinceID", locationProvinces.get(position).id);
				// Example: with provinceID "A" and cityId "C" from the caller, tapping province A
				// forwards "C" and that city is marked. Tapping province B forwards no cityId, so
				// the city screen marks nothing.
				if (locationProvinces.get(position).id.equals(provinceID)) {
					intent.putExtra("cityId", cityId);
				}
				Bundle bundle = new Bundle();
				// The cast requires the runtime list to be Serializable. The city screen reads it
				// back under the key "locationCities".
				bundle.putSerializable("locationCities", (Serializable) locationProvinces.get(position).cities);
				intent.putExtras(bundle);
				startActivityForResult(intent, EDITLOACTIONONE_REQUESTCODE);
			}
		});
	}
	protected void initListItem(ViewHolder helper, LocationProvince item) {
		TextView tvName = helper.getView(R.id.tv_name);
		tvName.setText(item.name);
		ImageView ivToEdit = helper.getView(R.id.iv_to_edit6);
		// Unlike the other pickers, this icon stays visible on every row; only its drawable
		// changes between selected and arrow.
		if (item.id.equals(provinceID)) {
			ivToEdit.setBackgroundResource(R.drawable.item_selected);
		}else {
			ivToEdit.setBackgroundResource(R.drawable.search_course_next);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Leaving the city screen with back gives no RESULT_OK, so the province list stays open
		// for another choice.
		if (requestCode == EDITLOACTIONONE_REQUESTCODE&&resultCode==Activity.RESULT_OK) {	
			finish();
		}
	}
}
