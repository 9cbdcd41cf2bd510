/*
 * Keyword search screen for equipment. Pressing the keyboard's search action posts the entered
 * text with mark "3", and a non-null reply replaces the rows bound through the adapter. Selecting
 * a row returns its equipment name, ID and supplier fields as an Activity.RESULT_OK result and
 * finishes. The cancel text finishes without setting a result.
 */
package com.lanritor.mine;

import android.app.Activity;
import android.content.Context;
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
import com.lanritor.bean.ExpEquipment;
import com.lanritor.helper.MineHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.StringUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class SearchEquipmentActivity extends BaseActivity {

	private EditText etSearchWord;
	private ListView listView;
	private TextView tvCancel;
	
	/**
	 * Reassigned on every non-null reply and read by the row click handler, so it has to match
	 * what the adapter currently displays.
	 */
	private List<ExpEquipment> data = new ArrayList<ExpEquipment>();
	private CommonAdapter<ExpEquipment> adapter;
	
	private String searchKeyWord;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_condition_activity);
		
		initView();
	}

	private void initView(){
		tvCancel = (TextView) findViewById(R.id.tv_cancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		etSearchWord = (EditText) findViewById(R.id.et_search_word);
		etSearchWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only IME_ACTION_SEARCH is handled and reported as consumed with true; other
				// actions return false.
				boolean flag = false;
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the soft keyboard shown during typing before the search runs.
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					searchKeyWord = etSearchWord.getEditableText().toString();
					getData();
					flag =  true;
				}
				return flag;
			}
		});
		
		listView = (ListView) findViewById(R.id.listView);
		
		//通过适配器将list 与 listview联系起来
		adapter = new CommonAdapter<ExpEquipment>(SearchEquipmentActivity.this, data,
				R.layout.list_item) {
			@Override
			public void convert(ViewHolder helper, ExpEquipment item, int position) {
				// Each row shows only the equipment name in the list_item layout's title view.
				TextView name = (TextView) helper.getView(R.id.title);		
				name.setText(item.getEquipmentName());
			}
		};
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position is looked up in data, which getData keeps in step with the
				// adapter's rows.
				ExpEquipment item = data.get(position);
				Intent intent = new Intent();
				intent.putExtra("equipmentName",  item.getEquipmentName());
				intent.putExtra("equipmentID",  item.getEquipmentID());
				// 供货商ID和供货商名称可能为空,空转默认值
				intent.putExtra("supplierID", StringUtil.ensureNotNull(item.getSupplierID()));
				intent.putExtra("supplierName", StringUtil.ensureNotNull(item.getSupplierName()));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}

		});
	}

	/**
	 * @Title: getData
	 * @Description: 获取数据
	 * @return: void
	 */
	private void getData() {
		
		RequestParams params = new RequestParams();
		params.put("name", searchKeyWord);
		// Equipment searches always send mark "3", unlike the consumable screen, which sends "2".
		params.put("mark", "3");
		MineHelper.searchEquipment(SearchEquipmentActivity.this, params, new UiContentListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void getUiContent(Object uiContent) {
				// When the reply is null, the earlier results remain listed.
				if (uiContent != null) {
					//绑定数据
					data = (List<ExpEquipment>) uiContent;
					adapter.setItems(data);  // 更新数据源
					
				} 
			}
		});
		
	}
}
