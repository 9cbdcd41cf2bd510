/*
 * Collects one consumable entry (name, supplier, amount) and returns it to the calling screen as
 * an OK result. Name and supplier can be typed in, picked from drop-down popups that MineHelper
 * fills asynchronously, or filled by SearchConsumableActivity through onActivityResult. All three
 * paths write the shared consumableID, supplierID and supplierName fields. The OK handler then
 * checks those fields against the text boxes and makes a UUID for any non-empty name that has no
 * ID. The supplier popup can only open once a consumable ID is known, because the supplier query
 * is keyed by that ID.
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
import com.lanritor.bean.Consumable;
import com.lanritor.bean.Supplier;
import com.lanritor.helper.MineHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.ToastUtil;
import com.lanritor.util.UUIDUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人（我的试验）-- 新增实验--增加耗材
 * 
 */
public class AddConsumableActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout rlBack;
	private RelativeLayout rlOk;
	private LinearLayout llToSearch;
	private EditText etConsumableName;
	private ImageButton ibConsumableName;
	private EditText etConsumableSupplier;
	private ImageButton ibConsumableSupplier;
	private EditText etConsumableAmount;
	/**
	 * Backing list for the name popup. Each fetch replaces it with a new list, so a reopened popup
	 * first shows the previous result until the new fetch returns.
	 */
	private List<Consumable> consumables = new ArrayList<Consumable>();
	private List<Supplier> suppliers = new ArrayList<Supplier>();
	private CommonAdapter<Consumable> consumableNameAdapter;
	private CommonAdapter<Supplier> supplierAdapter;
	private ListView mListView;
	private PopupWindow pw;
	/**
	 * Set by a list pick or a search result, otherwise generated on OK. While it is empty, the
	 * supplier popup is blocked.
	 */
	private String consumableID;
	/**
	 * Set by a list pick or a search result. It is nulled on OK when the supplier text no longer
	 * matches supplierName, and set to an empty string when a new consumable is picked.
	 */
	private String supplierID;
	private String consumableName;
	/**
	 * Name of the supplier last picked or returned by search, which OK compares with the supplier
	 * text to detect manual edits.
	 */
	private String supplierName;
	private String consumableAmount;
	/**
	 * Passed with the consumable ID to MineHelper.getSuppliers.
	 */
	private static final int CONSUMABLE_MARK = 2;
	/**
	 * Matched in onActivityResult, so only results from the search screen are applied.
	 */
	private static final int ADDCONSUMABLE_REQUESTCODE = 1002;//来自于AddConsumableActivity的requestcode
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_consumable);
		init();
	}

	private void init() {
		
		rlBack = (RelativeLayout) findViewById(R.id.rl_back);
		rlBack.setOnClickListener(this);
		rlOk = (RelativeLayout) findViewById(R.id.rl_ok);
		rlOk.setOnClickListener(this);
		llToSearch = (LinearLayout) findViewById(R.id.ll_to_search);
		llToSearch.setOnClickListener(this);
		etConsumableName = (EditText) findViewById(R.id.et_consumable_name);
		ibConsumableName = (ImageButton) findViewById(R.id.ib_consumable_name);
		ibConsumableName.setOnClickListener(this);
		etConsumableSupplier = (EditText) findViewById(R.id.et_consumable_supplier);
		ibConsumableSupplier = (ImageButton) findViewById(R.id.ib_consumable_supplier);
		ibConsumableSupplier.setOnClickListener(this);
		etConsumableAmount = (EditText) findViewById(R.id.et_consumable_amount);
		
	}

	/**
	 * One handler serves all clickable views and dispatches on the view ID.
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
			consumableName = etConsumableName.getText().toString().trim();
			String typedSupplierName = etConsumableSupplier.getEditableText().toString().trim();
			// Example: pick supplier "A" from the list, then retype it as "B". "B" differs from
			// "A", so supplierID is nulled and a fresh UUID is made below. Leaving "A" keeps the
			// list ID. If nothing was ever picked, supplierName is null and the ID is dropped as
			// well.
			if(supplierName == null || !typedSupplierName.equals(supplierName.trim())){
				supplierID = null;
			}
			// This is stored before validation. If a check below returns early, the next OK
			// compares against this same text, and supplierID stays null until a UUID is made.
			supplierName = typedSupplierName;
			consumableAmount = etConsumableAmount.getEditableText().toString().trim();
			// Name and amount are required. The supplier is optional, and an empty supplier gets
			// no UUID.
			if(TextUtils.isEmpty(consumableName)){
				ToastUtil.show(AddConsumableActivity.this, R.string.consumable_confirm);
				return;
			}
			if(TextUtils.isEmpty(consumableAmount)){
				ToastUtil.show(AddConsumableActivity.this, R.string.consumable_amount_confirm);
				return;
			}
			// An ID from a list pick or the search screen is reused, while a name that was only
			// typed gets a new UUID.
			if(!TextUtils.isEmpty(consumableName) && TextUtils.isEmpty(consumableID)){
				consumableID = UUIDUtil.getUUID();
			}
			if(!TextUtils.isEmpty(supplierName) && TextUtils.isEmpty(supplierID)){
				supplierID = UUIDUtil.getUUID();
			}
			// The caller reads these five extras by key. The amount goes back as trimmed text and
			// is never parsed as a number.
			Intent intent = new Intent();
			intent.putExtra("consumableID", consumableID);
			intent.putExtra("consumableName", consumableName);
			intent.putExtra("supplierID", supplierID);
			intent.putExtra("supplierName", supplierName);
			intent.putExtra("consumableAmount", consumableAmount);
			setResult(RESULT_OK, intent);
			finish();
			break;
		//搜索耗材
		case R.id.ll_to_search:
			Intent intent1 = new Intent(AddConsumableActivity.this,
					SearchConsumableActivity.class);
			// The returned name, supplier and IDs are applied in onActivityResult under this
			// request code.
			startActivityForResult(intent1, ADDCONSUMABLE_REQUESTCODE);
			break;
		//选择耗材
		case R.id.ib_consumable_name:

			// A new ListView and popup are built on every press, so pw always points at the latest
			// popup, which the item click dismisses.
			mListView = new ListView(this);
			mListView.setBackgroundResource(R.drawable.listview_bg);
			mListView.setDivider(null);
			mListView.setDividerHeight(0);
			mListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							etConsumableName.setText(consumables.get(position).getConsumableName());
							consumableID = consumables.get(position).getConsumableID();
							consumableName = consumables.get(position).getConsumableName();
							// Picking a consumable clears the supplier text and both supplier
							// fields, so a supplier chosen for the earlier consumable is not
							// carried over.
							etConsumableSupplier.setText("");
							supplierID = "";
							supplierName = "";
							pw.dismiss();
						}
					});
			// The adapter has to exist before the fetch starts, because the fetch callback pushes
			// its list into consumableNameAdapter.
			consumableNameAdapter = new CommonAdapter<Consumable>(this,
					consumables, R.layout.item_reagent_first_list) {
				@Override
				public void convert(ViewHolder helper, Consumable item,int position) {
					initConsumableName(helper, item);
				}
			};
			mListView.setAdapter(consumableNameAdapter);

			// 获取耗材名称列表
			getConsumableNameData();

			// The popup is 4 px narrower than the text field and a fixed 500 px tall. The (2, -5)
			// offset below places it just under the field.
			pw = new PopupWindow(mListView, etConsumableName.getWidth() - 4,
					500);

			// A background drawable together with focus lets the popup take key input and close on
			// an outside tap or the back key.
			pw.setBackgroundDrawable(new BitmapDrawable());

			pw.setFocusable(true);

			pw.showAsDropDown(etConsumableName, 2, -5);
			
			break;
		//选择供应商
		case R.id.ib_consumable_supplier:
			// Suppliers are looked up by consumable ID, so without one only a hint toast is shown.
			if(TextUtils.isEmpty(consumableID)){
				ToastUtil.show(AddConsumableActivity.this, R.string.consumable_confirm_first);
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
							etConsumableSupplier.setText(suppliers.get(position).getSupplierName());
							supplierID = suppliers.get(position).getSupplierID();
							supplierName = suppliers.get(position).getSupplierName();
							pw.dismiss();
						}
					});
			supplierAdapter = new CommonAdapter<Supplier>(this,
					suppliers, R.layout.item_reagent_first_list) {
				@Override
				public void convert(ViewHolder helper, Supplier item,int position) {
					initSupplier(helper, item);
				}
			};
			mListView.setAdapter(supplierAdapter);

			// 获取供应商列表
			getConsumableSupplierData();

			
			pw = new PopupWindow(mListView, etConsumableSupplier.getWidth() - 4,
					500);

			pw.setBackgroundDrawable(new BitmapDrawable());

			pw.setFocusable(true);

			pw.showAsDropDown(etConsumableSupplier, 2, -5);
			
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled search or any other request code leaves all fields unchanged.
		if (requestCode == ADDCONSUMABLE_REQUESTCODE && resultCode == RESULT_OK) {
			// consumableName is not set here. The OK step reads the name from the text field
			// instead. supplierName is kept so the OK step can tell whether the supplier was edited.
			etConsumableName.setText(data.getStringExtra("consumableName"));
			consumableID = data.getStringExtra("consumableID");
			etConsumableSupplier.setText(data.getStringExtra("supplierName"));
			supplierID = data.getStringExtra("supplierID");
			supplierName = data.getStringExtra("supplierName");
		}
	}
	
	/**
	 * 获取供应商列表
	 */
	private void getConsumableSupplierData() {

		// Fills the supplier popup asynchronously, and a null result leaves the current list and
		// adapter as they were. The field is reassigned before setItems, so item clicks index the
		// same list the adapter shows.
		MineHelper.getSuppliers(this, consumableID, CONSUMABLE_MARK, new UiContentListener() {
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
	 * Binds only the supplier name into the tv_name view of the shared row layout.
	 */
	protected void initSupplier(ViewHolder helper, Supplier item) {
		
		TextView tvName = helper.getView(R.id.tv_name);
		tvName.setText(item.getSupplierName());
	}

	/**
	 * 获取耗材名称列表
	 */
	private void getConsumableNameData() {

		// Works like the supplier fetch but with no filter. A null result keeps the previous list,
		// and any other result replaces both the field and the adapter items.
		MineHelper.getConsumales(this, new UiContentListener() {
			@Override
			public void getUiContent(Object content) {
				if (content != null) {
					consumables = (List<Consumable>) content;
					consumableNameAdapter.setItems(consumables);
				}
			}
		});
	}

	/**
	 * Row binder for the name popup, which shows only the consumable name.
	 */
	protected void initConsumableName(ViewHolder helper, Consumable item) {
		
		TextView tvName = helper.getView(R.id.tv_name);
		tvName.setText(item.getConsumableName());
	}
}
