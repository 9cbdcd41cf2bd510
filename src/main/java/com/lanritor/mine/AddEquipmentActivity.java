/*
 * Collects one equipment entry (name and optional supplier) and returns it to the calling screen
 * as an OK result. The name and supplier can be typed, picked from popups that MineHelper fills
 * asynchronously, or filled by SearchEquipmentActivity through onActivityResult. Every path writes
 * the shared equipmentID, supplierID and supplierName fields. OK then checks these fields against
 * the text boxes and makes a UUID for each non-empty name that lacks an ID. Supplier lookup is
 * keyed by the equipment ID, so a piece of equipment has to be chosen or returned by search before
 * the supplier popup opens.
 */
package com.lanritor.mine;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.Equipment;
import com.lanritor.bean.Supplier;
import com.lanritor.helper.MineHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.ToastUtil;
import com.lanritor.util.UUIDUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人（我的试验）-- 新增实验--增加仪器
 * 
 */
public class AddEquipmentActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout rlBack;
	private RelativeLayout rlOk;
	private LinearLayout llToSearch;
	private EditText etEquipmentName;
	private ImageButton ibEquipmentName;
	private EditText etEquipmentSupplier;
	private ImageButton ibEquipmentSupplier;
	/**
	 * Backing list for the equipment popup. Each fetch result replaces it, so a reopened popup
	 * shows the old items until the new fetch arrives.
	 */
	private List<Equipment> equipments = new ArrayList<Equipment>();
	private List<Supplier> suppliers = new ArrayList<Supplier>();
	private CommonAdapter<Equipment> equipmentAdapter;
	private CommonAdapter<Supplier> supplierAdapter;
	private ListView mListView;
	private PopupWindow pw;
	/**
	 * Comes from a list pick or a search result, otherwise it is generated on OK. While it is
	 * empty, the supplier popup stays closed.
	 */
	private String equipmentID;
	/**
	 * Comes from a pick or a search result. OK nulls it when the supplier text was edited, and
	 * picking new equipment sets it to an empty string.
	 */
	private String supplierID;
	private String equipmentName;
	/**
	 * Reference name from the last supplier pick or search result, which OK uses to detect manual
	 * edits of the supplier text.
	 */
	private String supplierName;
	/**
	 * Sent with the equipment ID to MineHelper.getSuppliers.
	 */
	private static final int EQUIPMENT_MARK = 3;
	/**
	 * Checked in onActivityResult, so only the search screen's results are applied.
	 */
	private static final int ADDEQUIPMENT_REQUESTCODE = 1003;//来自于AddEquipmentActivity的requestcode
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_equipment);
		init();
	}

	private void init() {
		
		rlBack = (RelativeLayout) findViewById(R.id.rl_back);
		rlBack.setOnClickListener(this);
		rlOk = (RelativeLayout) findViewById(R.id.rl_ok);
		rlOk.setOnClickListener(this);
		llToSearch = (LinearLayout) findViewById(R.id.ll_to_search);
		llToSearch.setOnClickListener(this);
		etEquipmentName = (EditText) findViewById(R.id.et_equipment_name);
		ibEquipmentName = (ImageButton) findViewById(R.id.ib_equipment_name);
		ibEquipmentName.setOnClickListener(this);
		etEquipmentSupplier = (EditText) findViewById(R.id.et_equipment_supplier);
		ibEquipmentSupplier = (ImageButton) findViewById(R.id.ib_equipment_supplier);
		ibEquipmentSupplier.setOnClickListener(this);
		
	}

	/**
	 * Shared click handler that dispatches on the view ID.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		//返回上级
		case R.id.rl_back:
			finish();
			break;
		//完成
		case R.id.rl_ok:
			equipmentName = etEquipmentName.getText().toString().trim();
			String typedSupplierName = etEquipmentSupplier.getText().toString().trim();
			// Example: supplier "S1" was picked with its list ID and the user changes the text to
			// "S2". The texts differ, so supplierID becomes null and a new UUID is generated
			// below. A null supplierName, meaning nothing was picked, also drops the ID.
			if(supplierName == null || !typedSupplierName.equals(supplierName.trim())){
				supplierID = null;
			}
			// Saved before the name check, so after a failed check the next OK compares against
			// this typed text.
			supplierName = typedSupplierName;
			// Only the equipment name is required.
			if(TextUtils.isEmpty(equipmentName)){
				ToastUtil.show(AddEquipmentActivity.this, R.string.equipment_confirm);
				return;
			}
			// A known ID from a pick or search is kept, while a typed-only name gets a fresh UUID.
			if(!TextUtils.isEmpty(equipmentName) && TextUtils.isEmpty(equipmentID)){
				equipmentID = UUIDUtil.getUUID();
			}
			if(!TextUtils.isEmpty(supplierName) && TextUtils.isEmpty(supplierID)){
				supplierID = UUIDUtil.getUUID();
			}
			// The caller reads these four extras by their string keys.
			Intent intent = new Intent();
			intent.putExtra("equipmentID", equipmentID);
			intent.putExtra("equipmentName", equipmentName);
			intent.putExtra("supplierID", supplierID);
			intent.putExtra("supplierName", supplierName);
			setResult(RESULT_OK, intent);
			finish();
			
			break;
		//搜索仪器
		case R.id.ll_to_search:
			Intent intent1 = new Intent(AddEquipmentActivity.this,
					SearchEquipmentActivity.class);
			// The search result comes back to onActivityResult under this request code.
			startActivityForResult(intent1, ADDEQUIPMENT_REQUESTCODE);
			break;
		//选择仪器
		case R.id.ib_equipment_name:

			// A fresh list and popup are built on each press, and the item click dismisses pw,
			// which is the latest one.
			mListView = new ListView(this);
			mListView.setBackgroundResource(R.drawable.listview_bg);
			mListView.setDivider(null);
			mListView.setDividerHeight(0);
			mListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							etEquipmentName.setText(equipments.get(position).getEquipmentName());
							equipmentID = equipments.get(position).getEquipmentID();
							equipmentName = equipments.get(position).getEquipmentName();
							// Choosing new equipment clears the supplier text and both supplier
							// fields, so no supplier from a previous choice remains.
							etEquipmentSupplier.setText("");
							supplierID = "";
							supplierName = "";
							pw.dismiss();
						}
					});
			// Created before the fetch, because the fetch callback writes into equipmentAdapter.
			equipmentAdapter = new CommonAdapter<Equipment>(this,
					equipments, R.layout.item_reagent_first_list) {
				@Override
				public void convert(ViewHolder helper, Equipment item,int position) {
					initEquipmentName(helper, item);
				}
			};
			mListView.setAdapter(equipmentAdapter);

			// 获取仪器列表
			getEquipmentNameData();

			// The popup is the field width minus 4 px and a fixed 500 px tall, and it is shown
			// under the field with a (2, -5) offset.
			pw = new PopupWindow(mListView, etEquipmentName.getWidth() - 4,
					500);

			// The background drawable plus focus make the popup close on an outside tap or the
			// back key.
			pw.setBackgroundDrawable(new BitmapDrawable());

			pw.setFocusable(true);

			pw.showAsDropDown(etEquipmentName, 2, -5);
			
			break;
		//选择供应商
		case R.id.ib_equipment_supplier:
			// Without an equipment ID there is nothing to query suppliers by, so only a toast is
			// shown.
			if(TextUtils.isEmpty(equipmentID)){
				ToastUtil.show(AddEquipmentActivity.this, R.string.equipment_confirm_first);
				break;
			}
			mListView = new ListView(this);
			mListView.setBackgroundResource(R.drawable.listview_bg);
			mListView.setDivider(null);
			mListView.setDividerHeight(0);
			mListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							etEquipmentSupplier.setText(suppliers.get(position).getSupplierName());
							supplierID = suppliers.get(position).getSupplierID();
							supplierName = suppliers.get(position).getSupplierName();
							pw.dismiss();
						}
					});
			supplierAdapter = new CommonAdapter<Supplier>(this,
					suppliers, R.layout.item_reagent_first_list) {
				@Override
				public void convert(ViewHolder helper, Supplier item,int position) {
					initEquipmentSupplier(helper, item);
				}
			};
			mListView.setAdapter(supplierAdapter);

			// 获取供应商列表
			getEquipmentSupplierData();

			
			pw = new PopupWindow(mListView, etEquipmentSupplier.getWidth() - 4,
					500);

			pw.setBackgroundDrawable(new BitmapDrawable());

			pw.setFocusable(true);

			pw.showAsDropDown(etEquipmentSupplier, 2, -5);
			
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with any other request code or a non-OK result code are ignored.
		if (requestCode == ADDEQUIPMENT_REQUESTCODE && resultCode == RESULT_OK) {
			// equipmentName is not stored here. The OK step takes it from the text field.
			// supplierName is kept so the OK step can tell whether the supplier was edited.
			etEquipmentName.setText(data.getStringExtra("equipmentName"));
			equipmentID = data.getStringExtra("equipmentID");
			etEquipmentSupplier.setText(data.getStringExtra("supplierName"));
			supplierID = data.getStringExtra("supplierID");
			supplierName = data.getStringExtra("supplierName");
		}
	}
	
	/**
	 * 获取供应商列表
	 */
	private void getEquipmentSupplierData() {

		// Asynchronous supplier fetch, where a null result keeps the current items. The field is
		// updated before the adapter, so item clicks read from the displayed list.
		MineHelper.getSuppliers(this, equipmentID, EQUIPMENT_MARK, new UiContentListener() {
					@Override
					public void getUiContent(Object content) {
						if (content != null) {
							suppliers = (List<Supplier>) content;
							supplierAdapter.setItems(suppliers);
						}
					}
				});
	}

	/**
	 * Shows only the supplier name in the shared row layout.
	 */
	protected void initEquipmentSupplier(ViewHolder helper, Supplier item) {
		
		TextView tvName = helper.getView(R.id.tv_name);
		tvName.setText(item.getSupplierName());
	}

	/**
	 * 获取仪器名称列表
	 */
	private void getEquipmentNameData() {

		// Unfiltered equipment fetch. A null result leaves the popup's list as it was, and any
		// other result replaces the field and the adapter items.
		MineHelper.getEquipments(this, new UiContentListener() {
			@Override
			public void getUiContent(Object content) {
				if (content != null) {
					equipments = (List<Equipment>) content;
					equipmentAdapter.setItems(equipments);
				}
			}
		});
	}

	/**
	 * Row binder for the equipment popup, which shows only the equipment name.
	 */
	protected void initEquipmentName(ViewHolder helper, Equipment item) {
		
		TextView tvName = helper.getView(R.id.tv_name);
		tvName.setText(item.getEquipmentName());
	}
}
