/*
 * Second step of the location picker. It lists the cities passed in the "locationCities" extra and
 * marks the one matching "cityId". Tapping a city posts the provinceID from the intent and the
 * chosen cityID, with the stored userID, through MineHelper.updatePersonalInfo. On the reply "1"
 * it shows a success message, sets RESULT_OK and finishes. EditLoactionOneActivity watches for
 * that result to close itself.
 */
package com.lanritor.mine;

import android.app.Activity;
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
import com.lanritor.bean.LocationBean.LocationCity;
import com.lanritor.helper.MineHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑户籍时，市级列表
 */
public class EditLoactionTwoActivity extends BaseActivity {
	private RelativeLayout rlBack;
	private ListView mListView;
	/**
	 * onCreate replaces this with the list from the extras before initView, so the adapter is
	 * built over the passed cities.
	 */
	private List<LocationCity> locationCities = new ArrayList<>();
	private CommonAdapter<LocationCity> cityAdapter;
	private String provinceID;
	/**
	 * Null when the user picked a province other than the current one, so no row is marked.
	 */
	private String cityId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_loaction_two);
		
		provinceID = getIntent().getStringExtra("provinceID");
		cityId = getIntent().getStringExtra("cityId");
		// Must precede initView, because the adapter takes the list reference at construction.
		locationCities = (List<LocationCity>) getIntent().getSerializableExtra("locationCities");
		initView();
	}

	private void initView(){
		rlBack = (RelativeLayout)findViewById(R.id.back_layout);
		rlBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditLoactionTwoActivity.this.finish();
			}
		});
		
		mListView = (ListView)findViewById(R.id.lv_edit_location_two);
		cityAdapter = new CommonAdapter<LocationCity>(this,locationCities,R.layout.item_lv_location_one) {

			@Override
			public void convert(ViewHolder helper, LocationCity item, int position) {
				initListItem(helper,item);				
			}
			
		};
		mListView.setAdapter(cityAdapter);
		
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The province comes from the intent rather than the city item, so province and
				// city are updated together in one request.
				final String cityID = locationCities.get(position).id;
				
				RequestParams params = new RequestParams();
				params.put("userID", PreferenceUtil.getUserStr(EditLoactionTwoActivity.this, "user", "userID"));
				params.put("provinceID", provinceID);
				params.put("cityID", cityID);
				
				MineHelper.updatePersonalInfo(EditLoactionTwoActivity.this, params, new UiContentListener() {
					
					@Override
					public void getUiContent(Object uiContent) {
						// Any reply other than "1" leaves this screen, and the province screen,
						// open.
						if (uiContent!=null&&((String)uiContent).equals("1")) {
							ToastUtil.show(EditLoactionTwoActivity.this, R.string.update_success);
							// RESULT_OK is the signal EditLoactionOneActivity checks before
							// finishing itself.
							setResult(Activity.RESULT_OK);
							finish();	
						}
					}
				});
				
			}
		});
	}
	protected void initListItem(ViewHolder helper, LocationCity item) {
		TextView tvName = helper.getView(R.id.tv_name);
		tvName.setText(item.name);	
		
		ImageView ivToEdit = helper.getView(R.id.iv_to_edit6);
		// With a null cityId, equals returns false and every icon is hidden.
		if (item.id.equals(cityId)) {
			ivToEdit.setVisibility(View.VISIBLE);
			ivToEdit.setBackgroundResource(R.drawable.item_selected);
		}else {
			// Hiding the icon keeps a reused row view from keeping an earlier row's mark.
			ivToEdit.setVisibility(View.GONE);
		}
		
	}
}
