/*
 * Lists the majors fetched through MineHelper.getMajors and marks the one whose ID matches the
 * "majorID" intent extra. Tapping a row posts that row's majorID with the stored userID through
 * MineHelper.updatePersonalInfo. The screen closes on the reply "1". The adapter is created over
 * an empty list before the fetch, so the callback only needs to hand it the loaded items.
 */
package com.lanritor.mine;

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
import com.lanritor.bean.PersonalInfo;
import com.lanritor.bean.PersonalInfo.Major;
import com.lanritor.helper.MineHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心--修改资料--修改专业
 */
public class EditMajorActivity extends BaseActivity {
	
	private RelativeLayout rlBack;
	private ListView mListView;
	/**
	 * Starts empty so the adapter has a list before the fetch finishes. The fetch callback
	 * replaces the reference, and row clicks read positions from it.
	 */
	private List<Major> majdata = new ArrayList<>();
	private CommonAdapter<Major> majAdapter;
	/**
	 * The caller's current major, compared in initItem. If the extra is absent it is null, and no
	 * row is marked.
	 */
	private String majorID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_major);
		
		majorID = getIntent().getStringExtra("majorID");
		// initView must run before getMajData, because the fetch callback calls
		// majAdapter.setItems.
		initView();
		getMajData();
	}
	
	private void initView(){
		rlBack = (RelativeLayout)findViewById(R.id.back_layout);
		rlBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditMajorActivity.this.finish();
			}
		});
		
		mListView = (ListView)findViewById(R.id.lv_edit_major);
		majAdapter = new CommonAdapter<PersonalInfo.Major>(this,majdata,R.layout.item_lv_location_one) {

			@Override
			public void convert(ViewHolder helper, Major item, int position) {
				initItem(helper, item);			
			}
			
		};
		mListView.setAdapter(majAdapter);
		
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Shadows the field and holds the tapped row's ID. For example, position 0 sends
				// majdata.get(0).majorID.
				String majorID = majdata.get(position).majorID;
				RequestParams params = new RequestParams();
				params.put("userID", PreferenceUtil.getUserStr(EditMajorActivity.this, "user", "userID"));
				params.put("majorID", majorID);
				
				MineHelper.updatePersonalInfo(EditMajorActivity.this, params, new UiContentListener() {
					
					@Override
					public void getUiContent(Object uiContent) {
						// Only the reply "1" counts as success. A null or any other reply keeps
						// the screen open without a message.
						if (uiContent!=null&&((String)uiContent).equals("1")) {
							ToastUtil.show(EditMajorActivity.this, R.string.update_success);
							finish();		
						}
					}
				});
				
			}
		});
	}
	

	protected void initItem(ViewHolder helper, Major item) {
		TextView tvName = helper.getView(R.id.tv_name);
		tvName.setText(item.majorName);	
		
		ImageView ivToEdit = helper.getView(R.id.iv_to_edit6);
		// equals is called on the item's ID, so a null current majorID simply matches no row.
		if (item.majorID.equals(majorID)) {
			ivToEdit.setVisibility(View.VISIBLE);
			ivToEdit.setBackgroundResource(R.drawable.item_selected);
		}else {
			// GONE in the else branch keeps a reused row view from showing a previous item's mark.
			ivToEdit.setVisibility(View.GONE);
		}
		
	}
	
	private void getMajData(){
		MineHelper.getMajors(this, new UiContentListener() {
			
			@Override
			public void getUiContent(Object uiContent) {
				// The field is replaced first, and only a non-null list is handed to the adapter.
				majdata = (List<PersonalInfo.Major>) uiContent;
				if (majdata != null) {
					majAdapter.setItems(majdata);
				}	
			}
		});
	}
}
