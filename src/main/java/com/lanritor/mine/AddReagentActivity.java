/*
 * Collects one reagent entry (first and second category, reagent name, optional supplier and
 * amount) and hands it back to the calling screen with RESULT_OK. Each selector opens a dropdown
 * PopupWindow whose list is filled asynchronously through a MineHelper callback. Choosing an item
 * in a higher level clears every selection below it, because the lower lists are queried by the
 * higher IDs. A search screen can instead fill all fields at once through onActivityResult. On
 * confirm the fields are checked in order, and fresh UUIDs are made for a typed reagent or
 * supplier that has no ID from a list.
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
import com.lanritor.bean.LevelOneSort;
import com.lanritor.bean.LevelTwo;
import com.lanritor.bean.Reagent;
import com.lanritor.bean.Supplier;
import com.lanritor.helper.MineHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.ToastUtil;
import com.lanritor.util.UUIDUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @类描述:添加试剂
 * 
 */
public class AddReagentActivity extends BaseActivity implements View.OnClickListener {
	
	private RelativeLayout rlBack;	
	private RelativeLayout rlOk;	
	private LinearLayout llToSearch;//搜索跳转
	private TextView tvReagentFirst;
	private TextView tvReagentSecond;
	private ImageButton ibReagentName;
	private ImageButton ibReagentSupplier;
	private EditText etReagentName;//试剂名字
	private EditText etReagentSupplier;//供应商
	private EditText etReagentAmount;//库存
	
	private ListView mListView;
	/**
	 * Shared by all four dropdowns: each opening replaces it, and the item-click listeners dismiss
	 * whichever one is current.
	 */
	private PopupWindow pw;// 下拉菜单窗口
	
	private String reagentName;
	/**
	 * Name last taken from the supplier list or the search result; confirm compares the typed
	 * supplier text against it to decide whether supplierID still applies.
	 */
	private String supplierName;
	private String reagentAmount;
	private String levelOneSortID;
	private String levelTwoSortID;
	private String supplierID;
	/**
	 * Empty or null means the reagent name was typed rather than picked, so confirm generates a
	 * new UUID for it.
	 */
	private String reagentID;
	
	private CommonAdapter<Reagent> reagentNameAdapter;
	/**
	 * Replaced by the callback in getReagentNameData; the item-click listener indexes this field,
	 * so it must stay the same list the adapter shows.
	 */
	private List<Reagent> reagents=new ArrayList<Reagent>();//试剂名字数据列表
	
	private CommonAdapter<LevelOneSort> reagentFirstAdapter;
	private List<LevelOneSort> levelOneSorts=new ArrayList<LevelOneSort>();//一级分类数据列表
	
	private CommonAdapter<LevelTwo> reagentSecondAdapter;
	private List<LevelTwo> levelTwos=new ArrayList<LevelTwo>();//二级分类数据列表
	
	private CommonAdapter<Supplier> supplierAdapter;
	private List<Supplier> suppliers=new ArrayList<Supplier>();
	
	/**
	 * Matched in onActivityResult to accept only results from SearchReagentActivity.
	 */
	private static final int ADDREAGENT_REQUESTCODE = 1001;//搜索试剂请求码
	private static final int REAGENT_MARK = 1;//试剂界面标记
	private static final int GET_SUPPLIER_SUCCED = 11;//获取供应商成功
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_reagent);
		initView();
	}


	private void initView() {
		rlBack = (RelativeLayout) findViewById(R.id.rl_back);
		rlBack.setOnClickListener(this);
		rlOk = (RelativeLayout) findViewById(R.id.rl_ok);
		rlOk.setOnClickListener(this);
		llToSearch = (LinearLayout) findViewById(R.id.ll_to_search);
		llToSearch.setOnClickListener(this);
		tvReagentFirst = (TextView) findViewById(R.id.tv_reagent_first);
		tvReagentSecond = (TextView) findViewById(R.id.tv_reagent_second);
		etReagentName = (EditText) findViewById(R.id.et_reagent_name);
		ibReagentName = (ImageButton) findViewById(R.id.ib_reagent_name);
		etReagentSupplier = (EditText) findViewById(R.id.et_reagent_supplier);
		ibReagentSupplier = (ImageButton) findViewById(R.id.ib_reagent_supplier);
		tvReagentFirst.setOnClickListener(this);
		tvReagentSecond.setOnClickListener(this);
		ibReagentName.setOnClickListener(this);
		ibReagentSupplier.setOnClickListener(this);
		etReagentAmount = (EditText) findViewById(R.id.et_reagent_amount);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.rl_ok:
			
			reagentName=etReagentName.getEditableText().toString().trim();
			String typedSupplierName=etReagentSupplier.getEditableText().toString().trim();
			// A supplier ID is kept only while the typed text equals the stored name, ignoring
			// surrounding spaces. Example: pick "A" from the list with ID x, then type "B";
			// supplierID becomes "", and a new UUID is made below.
			if (supplierName == null || !typedSupplierName.equals(supplierName.trim())) {
				supplierID = "";
			}
			supplierName=typedSupplierName;
			reagentAmount=etReagentAmount.getEditableText().toString().trim();
			// Checks run in order: first category, second category, name, amount. The first gap
			// shows a toast, and break leaves the switch without setting a result. The supplier is
			// optional.
			if(TextUtils.isEmpty(levelOneSortID)){
				ToastUtil.show(this, R.string.choose_reagent_first);
				break;
			}
			if(TextUtils.isEmpty(levelTwoSortID)){
				ToastUtil.show(this, R.string.choose_reagent_second);
				break;
			}
			if (TextUtils.isEmpty(reagentName)) {
				ToastUtil.show(this, R.string.choose_reagent_confirm);
				break;
			}	
			if(TextUtils.isEmpty(reagentAmount)){
				ToastUtil.show(this, R.string.input_reagent_amount);
				break;
				}
			// The name is already known to be non-empty here, so a missing reagentID means a typed
			// name, which gets a new UUID.
			if (!TextUtils.isEmpty(reagentName)&&TextUtils.isEmpty(reagentID )) {
				reagentID = UUIDUtil.getUUID();
				}
			// An ID is made only when a supplier name is given; with no supplier, supplierID stays
			// "" or null in the result.
			if (!TextUtils.isEmpty(supplierName)&&TextUtils.isEmpty(supplierID)) {			
				supplierID = UUIDUtil.getUUID();
			}
			Intent intent = new Intent();
			intent.putExtra("reagentID", reagentID);
			intent.putExtra("reagentName",reagentName);
			intent.putExtra("supplierID", supplierID);
			intent.putExtra("supplierName",supplierName);
			// Category names are read from the labels because only their IDs are held in fields.
			intent.putExtra("levelOneSortName", tvReagentFirst.getText().toString());
			intent.putExtra("levelTwoSortName", tvReagentSecond.getText().toString());
			intent.putExtra("levelOneSortID", levelOneSortID);
			intent.putExtra("levelTwoSortID", levelTwoSortID);
			intent.putExtra("reagentAmount", reagentAmount);
			this.setResult(RESULT_OK, intent);		
			finish();
			break;
		case R.id.ll_to_search:
			// Reuses the intent variable declared in the rl_ok case, which is in scope for the
			// whole switch block.
			intent=new Intent(this, SearchReagentActivity.class);
			startActivityForResult(intent, ADDREAGENT_REQUESTCODE);
			break;
		case R.id.tv_reagent_first:
			// A new ListView and adapter are built on every opening. The adapter starts with the
			// current list, and getLevelOneData swaps in fresh data when its callback arrives.
			mListView = new ListView(this);
			mListView.setBackgroundResource(R.drawable.listview_bg);
			mListView.setDivider(null);
			mListView.setDividerHeight(0);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// A new first category makes the second category, reagent and supplier
							// invalid, so all of them, with their IDs, are cleared.
							tvReagentFirst.setText(levelOneSorts.get(position).getLevelOneSortName());
							levelOneSortID = levelOneSorts.get(position).getLevelOneSortID();
							tvReagentSecond.setText("");
							levelTwoSortID = "";
							etReagentName.setText("");
							reagentID = "";
							reagentName = "";
							etReagentSupplier.setText("");
							supplierID = "";
							supplierName = "";
							pw.dismiss();
				}
			});
			reagentFirstAdapter = new CommonAdapter<LevelOneSort>(this, levelOneSorts,
					R.layout.item_reagent_first_list) {
				
				@Override
				public void convert(ViewHolder helper, LevelOneSort item, int position) {
					initLevelOne(helper, item);
				}
				
			};
			
			mListView.setAdapter(reagentFirstAdapter);	
			getLevelOneData();
			
			// The popup is 4 px narrower than its anchor and 500 px tall, and is shown 2 px right
			// and 5 px up. A background drawable plus focus lets an outside touch or the back key
			// close it.
			pw = new PopupWindow(mListView, tvReagentFirst.getWidth()-4, 500);
			pw.setBackgroundDrawable(new BitmapDrawable());
			pw.setFocusable(true);
			pw.showAsDropDown(tvReagentFirst,2, -5);
			
        	break;
		case R.id.tv_reagent_second:
		
			// Second categories are queried by levelOneSortID, so the list cannot open before a
			// first category is chosen; return ends onClick just as break would.
			if (TextUtils.isEmpty(levelOneSortID)) {
				ToastUtil.show(AddReagentActivity.this, R.string.choose_reagent_first_must);
				return;
			}
			mListView = new ListView(this);
			mListView.setBackgroundResource(R.drawable.listview_bg);
			mListView.setDivider(null);
			mListView.setDividerHeight(0);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Keeps the first category but clears the reagent and supplier, which
							// depend on the second category.
							tvReagentSecond.setText(levelTwos.get(position).getLevelTwoSortName());
							levelTwoSortID = levelTwos.get(position).getLevelTwoSortID();
							etReagentName.setText("");
							reagentID = "";
							reagentName = "";
							etReagentSupplier.setText("");
							supplierID = "";
							supplierName = "";
							pw.dismiss();
				}
			});
			reagentSecondAdapter = new CommonAdapter<LevelTwo>(this, levelTwos,
					R.layout.item_reagent_first_list) {
				@Override
				public void convert(ViewHolder helper, LevelTwo item, int position_2) {
					initLevelTwo(helper, item);
				}
			};
            mListView.setAdapter(reagentSecondAdapter);
			getLevelTwoData();
            pw = new PopupWindow(mListView, tvReagentSecond.getWidth()-4, 500);
            pw.setBackgroundDrawable(new BitmapDrawable());
            pw.setFocusable(true);
            pw.showAsDropDown(tvReagentSecond, 2, -5);
			break;
		case R.id.ib_reagent_name:
			// Reagents are queried by both category IDs, so a second category is required first.
			if (TextUtils.isEmpty(levelTwoSortID)) {
				ToastUtil.show(AddReagentActivity.this, R.string.choose_reagent_second_must);
				return;
			}
			mListView = new ListView(this);
			mListView.setBackgroundResource(R.drawable.listview_bg);
			mListView.setDivider(null);
			mListView.setDividerHeight(0);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The supplier is reset because supplier lists are queried by
							// reagentID.
							etReagentName.setText(reagents.get(position).getReagentName());
							reagentID = reagents.get(position).getReagentID();
							reagentName = reagents.get(position).getReagentName();
							etReagentSupplier.setText("");
							supplierID = "";
							supplierName = "";
							pw.dismiss();
				}
			});
			reagentNameAdapter = new CommonAdapter<Reagent>(this, reagents,
					R.layout.item_reagent_first_list) {
				@Override
				public void convert(ViewHolder helper, Reagent item, int position_2) {
					initReagentName(helper, item);
				}
			};
			
			
            mListView.setAdapter(reagentNameAdapter);
			getReagentNameData();
            pw = new PopupWindow(mListView, etReagentName.getWidth()-4, 500);
            pw.setBackgroundDrawable(new BitmapDrawable());
            pw.setFocusable(true);
            pw.showAsDropDown(etReagentName, 2, -5);
			break;
		case R.id.ib_reagent_supplier:
			// Reads the untrimmed field text. The list may open when either an ID or a typed name
			// exists, so a typed name can query suppliers with an empty or null reagentID.
			reagentName = etReagentName.getEditableText().toString();
			if (TextUtils.isEmpty(reagentID)&&TextUtils.isEmpty(reagentName)) {
				ToastUtil.show(AddReagentActivity.this, R.string.choose_reagent_confirm_must);
				return;
			}

			mListView = new ListView(this);
			mListView.setBackgroundResource(R.drawable.listview_bg);
			mListView.setDivider(null);
			mListView.setDividerHeight(0);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Setting both the ID and the name makes confirm's comparison keep
							// this supplierID.
							etReagentSupplier.setText(suppliers.get(position)
									.getSupplierName());
							supplierID = suppliers.get(position).getSupplierID();
							supplierName = suppliers.get(position)
									.getSupplierName();
							pw.dismiss();
				}
			});
			supplierAdapter = new CommonAdapter<Supplier>(this, suppliers,
					R.layout.item_reagent_first_list) {
				@Override
				public void convert(ViewHolder helper, Supplier item, int position_3) {
					initSupplier(helper, item);
				}
			};
            mListView.setAdapter(supplierAdapter);
			getSupplierData();
			pw = new PopupWindow(mListView, etReagentSupplier.getWidth()-4, 500);
			pw.setBackgroundDrawable(new BitmapDrawable());
			pw.setFocusable(true);
			pw.showAsDropDown(etReagentSupplier, 2, -5);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The text fields and IDs are filled from the search result. reagentName is not set here
		// because confirm reads it from the text field; supplierName is kept so that confirm can
		// tell whether the supplier was edited.
		if(requestCode==ADDREAGENT_REQUESTCODE&&resultCode==RESULT_OK){
			tvReagentFirst.setText(data.getStringExtra("levelOneSortName"));
			tvReagentSecond.setText(data.getStringExtra("levelTwoSortName"));
			etReagentName.setText(data.getStringExtra("reagentName"));
			etReagentSupplier.setText(data.getStringExtra("supplierName"));
			// getStringExtra gives null for an absent extra; confirm's TextUtils.isEmpty checks
			// treat null the same as empty.
			reagentID=data.getStringExtra("reagentID");
			levelOneSortID=data.getStringExtra("levelOneSortID");
			levelTwoSortID=data.getStringExtra("levelTwoSortID");
			supplierID=data.getStringExtra("supplierID");
			supplierName=data.getStringExtra("supplierName");
		}
	}

	/**
	 * 获取供应商数据
	 */
	private void getSupplierData() {
		// The result arrives in the callback. A null result leaves the previous list and adapter
		// contents in place.
		MineHelper.getSuppliers(this,reagentID,REAGENT_MARK,new UiContentListener() {
			@Override
			public void getUiContent(Object uiContent) {
				if ( uiContent!= null) {
					// The field is reassigned along with the adapter so that item clicks index the
					// same list that is shown.
					suppliers = (List<Supplier>) uiContent;
					supplierAdapter.setItems(suppliers);
				}
			}
		});
	}

	/**
	 * Binds the supplier name into tv_name of the row layout shared by all four dropdowns.
	 */
	protected void initSupplier(ViewHolder helper, Supplier item) {
		TextView tvName = (TextView) helper.getView(R.id.tv_name);
		tvName.setText(item.getSupplierName());
	}
	
	/**
	 * 获取试剂名字数据
	 */
	private void getReagentNameData() {
		// Queries by both category IDs; a null result keeps the old reagent list.
		MineHelper.getReagents(this,levelOneSortID, levelTwoSortID, new UiContentListener() {
			@Override
			public void getUiContent(Object uiContent) {
				if (uiContent!= null) {
					reagents = (List<Reagent>) uiContent;
					reagentNameAdapter.setItems(reagents);
				}
			}
		});
	}

	/**
	 * Fills a reagent row's tv_name from its reagent name.
	 */
	protected void initReagentName(ViewHolder helper, Reagent item) {
		TextView tvName = (TextView) helper.getView(R.id.tv_name);
		tvName.setText(item.getReagentName());
	}
	
	/**
	 * 获取二级分类的数据
	 */		
	private void getLevelTwoData() {
		// Queries by levelOneSortID; a null result keeps the old second-category list.
		MineHelper.getLevelTwo(this,levelOneSortID, new UiContentListener() {
			@Override
			public void getUiContent(Object uiContent) {
				if (uiContent!= null) {
					levelTwos = (List<LevelTwo>) uiContent;
					reagentSecondAdapter.setItems(levelTwos);
				}
			}
		});
	}

	/**
	 * Fills a second-category row's tv_name from its name.
	 */
	protected void initLevelTwo(ViewHolder helper, LevelTwo item) {
		TextView tvName = (TextView) helper.getView(R.id.tv_name);
		tvName.setText(item.getLevelTwoSortName());
	}

	/**
	 * 获取一级分类的数据
	 */		
	private void getLevelOneData() {
		// Needs no key; a null result keeps the old first-category list.
		MineHelper.getLevelOne(this, new UiContentListener() {
			@Override
			public void getUiContent(Object uiContent) {
				if (uiContent!= null) {
					levelOneSorts = (List<LevelOneSort>) uiContent;
					reagentFirstAdapter.setItems(levelOneSorts);
				}
			}
		});
	}

	/**
	 * Fills a first-category row's tv_name from its name.
	 */
	protected void initLevelOne(ViewHolder helper, LevelOneSort item) {
		TextView tvName = (TextView) helper.getView(R.id.tv_name);
		tvName.setText(item.getLevelOneSortName());
	}

}
