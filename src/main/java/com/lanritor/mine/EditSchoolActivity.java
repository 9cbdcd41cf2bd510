/*
 * Lists the colleges of the city named in the launching intent, puts a check mark on the row whose
 * id matches the intent's current college id, and sends the tapped college to the server for the
 * stored user. The screen closes when the server answers "1". onCreate must run initView before
 * getColData, because the load callback uses the adapter, list view and failure layout that
 * initView looks up. The coldata field is shared by the adapter, the load callback and the click
 * handler, which indexes it by row position.
 */
package com.lanritor.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class EditSchoolActivity extends BaseActivity {

	private LinearLayout llLoadingFailed;
	private RelativeLayout rlBack;

	private ListView mListView;

	private CommonAdapter<PersonalInfo.College> colAdapter;

	/**
	 * Starts empty so the adapter has a list before the reply arrives; getColData then replaces it
	 * with the fetched list, so tapped positions line up with the rows shown.
	 */
	private List<PersonalInfo.College> coldata = new ArrayList<PersonalInfo.College>();

	/**
	 * Selects which city's colleges are requested.
	 */
	private String cityId;
	/**
	 * The user's current college; it only decides which row shows the check mark.
	 */
	private String collegeID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_school);
		cityId = getIntent().getStringExtra("cityId");
		collegeID = getIntent().getStringExtra("collegeID");
		initView();
		// Called after initView because the reply handler writes into views and the adapter that
		// initView creates.
		getColData();
	}

	private void initView() {
		llLoadingFailed = (LinearLayout) findViewById(R.id.ll_loading_failed);
		
		rlBack = (RelativeLayout) findViewById(R.id.back_layout);
		rlBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mListView = (ListView) findViewById(R.id.lv_edit_school);
		colAdapter = new CommonAdapter<PersonalInfo.College>(this, coldata,
				R.layout.item_lv_location_one) {

			@Override
			public void convert(ViewHolder helper, PersonalInfo.College item,
					int position) {
				initItem(helper, item);
			}
		};

		mListView.setAdapter(colAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This local shadows the field, so the check-mark id stays unchanged; the screen
				// closes on success instead of redrawing.
				String collegeID = coldata.get(position).collegeID;
				RequestParams params = new RequestParams();
				params.put("userID",
						PreferenceUtil
								.getUserStr(EditSchoolActivity.this, "user", "userID"));
				params.put("collegeID", collegeID);
				MineHelper.updatePersonalInfo(EditSchoolActivity.this, params, new UiContentListener() {
					
					@Override
					public void getUiContent(Object uiContent) {
						// Only the string "1" counts as success; any other reply leaves the screen
						// open and shows no message.
						if (uiContent != null) {
							if (((String)uiContent).equals("1")) {
								ToastUtil.show(EditSchoolActivity.this, R.string.update_success);
								finish();
							}							
						}
					}
				});
				
			}
		});
	}

	protected void initItem(ViewHolder helper, PersonalInfo.College item) {
		TextView tvName = helper.getView(R.id.tv_name);
		tvName.setText(item.collegeName);
		ImageView ivToEdit = helper.getView(R.id.iv_to_edit6);
		// If the intent carried no college id, equals returns false for every row and nothing is
		// checked; with id "12", only the row whose collegeID is "12" shows the image.
		if (item.collegeID.equals(collegeID)) {
			ivToEdit.setVisibility(View.VISIBLE);
			ivToEdit.setBackgroundResource(R.drawable.item_selected);
		} else {
			ivToEdit.setVisibility(View.GONE);
		}

	}

	private void getColData() {
		MineHelper.getColleges(EditSchoolActivity.this,
				cityId, new UiContentListener() {

					@Override
					public void getUiContent(Object uiContent) {
						coldata = (List<PersonalInfo.College>) uiContent;
						// A null reply leaves both views as they were. An empty list shows the
						// failure layout and hides the list without touching the adapter. A
						// non-empty list does the reverse and hands the rows to the adapter.
						if (coldata != null) {
							if (coldata.size() > 0) {
								llLoadingFailed.setVisibility(View.GONE);
								mListView.setVisibility(View.VISIBLE);
								colAdapter.setItems(coldata);
							} else {
								llLoadingFailed.setVisibility(View.VISIBLE);
								mListView.setVisibility(View.GONE);								
							}
						}
					}
				});
	}

}
