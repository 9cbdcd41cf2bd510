/*
 * Lets the user search reagents by name and return the chosen one to the calling screen. Pressing
 * the keyboard's search action hides the keyboard, stores the typed text and calls getData.
 * getData sends that word with mark "1" through MineHelper.searchReagent, and a non-null reply
 * replaces the list the adapter shows. Tapping a row packs that reagent's sort, reagent and
 * supplier fields into an Intent, sets it as a RESULT_OK result and finishes.
 */
package com.lanritor.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.ExpReagent;
import com.lanritor.helper.MineHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.StringUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class SearchReagentActivity extends BaseActivity{

	private TextView tvCancel;
	private EditText etSearchWord;
	private ListView listView;
	/**
	 * Shared by the adapter and the row click handler; getData swaps in a new list and hands the
	 * same list to the adapter, so row positions and beans stay matched.
	 */
	private List<ExpReagent> data = new ArrayList<ExpReagent>();
	private CommonAdapter<ExpReagent> adapter;
	private String searchKeyWord;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_condition_activity);
		initView();
	}
	
	private void initView() {
		tvCancel = (TextView) findViewById(R.id.tv_cancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchReagentActivity.this.finish();
			}
		});
		etSearchWord = (EditText) findViewById(R.id.et_search_word);
		etSearchWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isSearch = false;
				// Only the search action is consumed; for any other action the method returns
				// false, so the editor's default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) getSystemService(SearchReagentActivity.this.INPUT_METHOD_SERVICE);
					// toggleSoftInput flips the keyboard's visibility, which closes it here
					// because it is open while the user types.
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					// Kept in a field because getData reads it when building the request; an empty
					// box still sends a request with an empty name.
					searchKeyWord = etSearchWord.getEditableText().toString();
					getData();
					isSearch = true;
				}
				return isSearch;
			}

		});

		listView = (ListView) findViewById(R.id.listView);
		adapter = new CommonAdapter<ExpReagent>(SearchReagentActivity.this,data, R.layout.item_search_reagent) {
			@Override
			public void convert(ViewHolder helper, ExpReagent item, int position) {
				TextView name = helper.getView(R.id.tv_search_reagent);
				name.setText(item.getReagentName());
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the list last passed to setItems, so it picks the bean for
				// the tapped row.
				ExpReagent bean = data.get(position);
				Intent intent = new Intent();
				intent.putExtra("levelTwoSortName", bean.getLevelTwoSortName());
				intent.putExtra("reagentName", bean.getReagentName());
				intent.putExtra("levelTwoSortID", bean.getLevelTwoSortID());
				intent.putExtra("levelOneSortID", bean.getLevelOneSortID());
				intent.putExtra("levelOneSortName", bean.getLevelOneSortName());
				intent.putExtra("reagentID", bean.getReagentID());
				// Only the two supplier values pass through StringUtil.ensureNotNull; the other
				// extras are put as the bean returns them.
				intent.putExtra("supplierID", StringUtil.ensureNotNull(bean.getSupplierID()));
				intent.putExtra("supplierName", StringUtil.ensureNotNull(bean.getSupplierName()));
				// The caller receives these extras in onActivityResult together with RESULT_OK.
				setResult(RESULT_OK, intent);
				SearchReagentActivity.this.finish();
			}
		});
	}
	
	
	private void getData() {
		RequestParams params = new RequestParams();
		params.put("name", searchKeyWord);
		params.put("mark","1");
		MineHelper.searchReagent(SearchReagentActivity.this, params, new UiContentListener() {
					
					@Override
					public void getUiContent(Object uiContent) {
						// A null reply leaves the previous results on screen unchanged.
						if (uiContent != null) {
							data = (List<ExpReagent>) uiContent;
							adapter.setItems(data);
						}
					}
				});
	}

}
