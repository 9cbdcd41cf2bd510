/*
 * Lists the available titles, checks the row matching the title id passed in the launching intent,
 * and posts the tapped title id for the stored user, closing on a "1" reply. initView builds the
 * adapter over titledata before getTitleData runs, so the reply only has to swap in the fetched
 * list. The click handler reads titledata by row position, so it always refers to the list most
 * recently given to the adapter. Unlike the college screen, no city filter is sent and there is no
 * failure layout.
 */
package com.lanritor.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.PersonalInfo;
import com.lanritor.helper.MineHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class EditTitleActivity extends BaseActivity {
	
	private RelativeLayout rlBack;
	
	private ListView mListView;
	
	private CommonAdapter<PersonalInfo.Title> titleAdapter;
		
	/**
	 * Empty until the reply arrives; replaced as a whole by getTitleData rather than filled in
	 * place.
	 */
	private List<PersonalInfo.Title> titledata = new ArrayList<PersonalInfo.Title>();
		
	/**
	 * The current title from the intent; used only to pick the checked row.
	 */
	private String titleID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_title);
		titleID = getIntent().getStringExtra("titleID");
		initView();
		// Must follow initView, since the callback calls setItems on the adapter created there.
		getTitleData();
	}

	private void initView() {
		rlBack = (RelativeLayout) findViewById(R.id.back_layout);
		rlBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mListView = (ListView) findViewById(R.id.lv_edit_title);
		titleAdapter = new CommonAdapter<PersonalInfo.Title>(this, titledata, R.layout.item_lv_location_one) {
			
			@Override
			public void convert(ViewHolder helper, PersonalInfo.Title item, int position) {
				initItem(helper, item);				
			}
		};
		
		mListView.setAdapter(titleAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Shadows the field, so the marked row is not changed by a tap; success finishes
				// the activity.
				String titleID = titledata.get(position).titleID;
				RequestParams params = new RequestParams();
				params.put("userID",
						PreferenceUtil
								.getUserStr(EditTitleActivity.this, "user", "userID"));
				params.put("titleID", titleID);
				MineHelper.updatePersonalInfo(EditTitleActivity.this, params, new UiContentListener() {

					@Override
					public void getUiContent(Object uiContent) {
						// Any reply other than "1" is ignored, so a failed update keeps the user
						// on this screen.
						if (uiContent != null) {
							if (((String)uiContent).equals("1")) {
								ToastUtil.show(EditTitleActivity.this, R.string.update_success);
								finish();
							}							
						}
					}
				});
			}
		});
	}
	
	protected void initItem(ViewHolder helper, PersonalInfo.Title item) {
		TextView tvName = helper.getView(R.id.tv_name);
		tvName.setText(item.titleName);
		ImageView ivToEdit = helper.getView(R.id.iv_to_edit6);
		// A missing intent id makes equals false for every row, so no check mark is shown.
		if (item.titleID.equals(titleID)) {
			ivToEdit.setVisibility(View.VISIBLE);
			ivToEdit.setBackgroundResource(R.drawable.item_selected);
		} else {
			ivToEdit.setVisibility(View.GONE);
		}
	
	}

	private void getTitleData() {
		MineHelper.getTitles(EditTitleActivity.this, new UiContentListener() {
			
			@Override
			public void getUiContent(Object uiContent) {
				titledata = (List<PersonalInfo.Title>) uiContent;
				// A null reply keeps the previous rows; an empty list simply shows an empty list.
				if (titledata != null) {
					titleAdapter.setItems(titledata);
				}
			}
		});
	}

}
