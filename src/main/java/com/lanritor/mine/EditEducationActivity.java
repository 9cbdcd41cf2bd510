/*
 * Lists the education levels fetched through MineHelper.getEducations and marks the one whose ID
 * matches the "educationID" intent extra. Tapping a row sends that row's educationID, together
 * with the stored userID, to MineHelper.updatePersonalInfo. The screen closes only when the reply
 * is the string "1". The adapter is built over an empty list first, so the fetch callback only has
 * to hand it the loaded items.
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
import com.lanritor.bean.PersonalInfo.Education;
import com.lanritor.helper.MineHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心--修改资料--修改教育状况
 */
public class EditEducationActivity extends BaseActivity {

	private RelativeLayout rlBack;
	private ListView mListView;
	/**
	 * Starts empty so the adapter has a list before the fetch returns. The fetch callback then
	 * replaces this reference, and row clicks look up positions in it.
	 */
	private List<Education> edudata = new ArrayList<>();
	private CommonAdapter<Education> eduAdapter;
	/**
	 * The caller's current education ID, compared in initItem to mark a row. If the extra is
	 * absent it is null, and no row matches.
	 */
	private String educationID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_education);
		
		educationID = getIntent().getStringExtra("educationID");
		// initView must run before getEduData, because the fetch callback calls
		// eduAdapter.setItems.
		initView();
		getEduData();
	}
	
	private void initView(){
		rlBack = (RelativeLayout)findViewById(R.id.back_layout);
		rlBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditEducationActivity.this.finish();
			}
		});
		
		mListView = (ListView)findViewById(R.id.lv_edit_education);
		eduAdapter = new CommonAdapter<PersonalInfo.Education>(this,edudata,R.layout.item_lv_location_one) {

			@Override
			public void convert(ViewHolder helper, Education item, int position) {
				initItem(helper, item);			
			}
			
		};
		mListView.setAdapter(eduAdapter);
		
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Shadows the field and holds the tapped row's ID. For example, tapping position 2
				// sends edudata.get(2).educationID.
				String educationID = edudata.get(position).educationID;
				RequestParams params = new RequestParams();
				params.put("userID", PreferenceUtil.getUserStr(EditEducationActivity.this, "user", "userID"));
				params.put("educationID", educationID);
				
				MineHelper.updatePersonalInfo(EditEducationActivity.this, params, new UiContentListener() {
					
					@Override
					public void getUiContent(Object uiContent) {
						// Only the reply "1" counts as success. A null or any other reply leaves
						// the screen open with no message.
						if (uiContent!=null&&((String)uiContent).equals("1")) {
							ToastUtil.show(EditEducationActivity.this, R.string.update_success);
							finish();		
						}
					}
				});
				
			}
		});
	}
	

	protected void initItem(ViewHolder helper, Education item) {
		TextView tvName = helper.getView(R.id.tv_name);
		tvName.setText(item.educationName);	
		
		ImageView ivToEdit = helper.getView(R.id.iv_to_edit6);
		// equals is called on the item's ID, so a null current ID simply fails to match.
		if (item.educationID.equals(educationID)) {
			ivToEdit.setVisibility(View.VISIBLE);
			ivToEdit.setBackgroundResource(R.drawable.item_selected);
		}else {
			// Hiding the mark in the else branch keeps a reused row view from showing an earlier
			// item's mark.
			ivToEdit.setVisibility(View.GONE);
		}
		
	}
	
	private void getEduData(){
		
		MineHelper.getEducations(this, new UiContentListener() {
			
			@Override
			public void getUiContent(Object uiContent) {
				// The field is replaced before the null check, and only a non-null list is passed
				// to the adapter.
				edudata = (List<PersonalInfo.Education>) uiContent;
				if (edudata != null) {
					eduAdapter.setItems(edudata);
				}	
			}
		});
	}

}
