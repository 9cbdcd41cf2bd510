/*
 * Second page of the instruction flow. It shows the reagents, consumables and equipment held in
 * public static lists that page one also fills and clears. Each add button opens a picker activity
 * for a result, and the returned extras build a new item that is handed to the matching adapter. A
 * long press on a row asks for confirmation and then removes that entry from the static list. Next
 * requires at least one item of each kind before it opens the process page, whose OK result is
 * passed back up to page one.
 */
package com.lanritor.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.ExpConsumable;
import com.lanritor.bean.ExpEquipment;
import com.lanritor.bean.ExpReagent;
import com.lanritor.customview.MyConfirmDialogUnique;
import com.lanritor.customview.MySwipeMenuListView;
import com.lanritor.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 实验说明书第二页，必备配置项（包括试剂、耗材、仪器）
 */
public class CreateInstructionTwoActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rlBack;
	private Button next;
	private TextView tvAddReagent;
	private TextView tvAddConsumable;
	private TextView tvAddEquipment;
	/**
	 * Each adapter is built in initView around the static list it shows, and all three use the
	 * same row layout.
	 */
	private CommonAdapter<ExpReagent> expReagentAdapter;
	
	private CommonAdapter<ExpEquipment> expEquipmentAdapter;
	private CommonAdapter<ExpConsumable> expConsumableAdapter;
	private MySwipeMenuListView lvSelectedReagent;
	private MySwipeMenuListView lvSelectedEquipment;
	private MySwipeMenuListView lvSelectedConsumable;
	
	/**
	 * Shared with CreateInstructionOneActivity: its getData may replace these lists, and its back
	 * actions clear them.
	 */
	public static List<ExpReagent> expReagents = new ArrayList<ExpReagent>();
	
	public static List<ExpEquipment> expEquipments = new ArrayList<ExpEquipment>();
	
	public static List<ExpConsumable> expConsumables = new ArrayList<ExpConsumable>();
	
	/**
	 * Request codes that let onActivityResult tell the three pickers and the process page apart.
	 */
	private static final int ADD_REAGENT_REQUESTCODE = 1;
	private static final int ADD_CONSUMABLE_REQUESTCODE = 2;
	private static final int ADD_EQUIPMENT_REQUESTCODE = 3;
	private static final int TWO_REQUESTCODE = 222;
	
	private boolean isTemplate;
	/**
	 * Set at the end of initView to the most recently created page-two activity.
	 */
	public static CreateInstructionTwoActivity instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_instruction_two);
		
		isTemplate = getIntent().getBooleanExtra("IS_TEMPLATE", false);
		
		initView();
	}

	private void initView() {
		rlBack = (RelativeLayout) findViewById(R.id.rl_back);
		next = (Button) findViewById(R.id.next);
		rlBack.setOnClickListener(this);
		next.setOnClickListener(this);
		tvAddReagent = (TextView) findViewById(R.id.tv_add_reagent);
		tvAddConsumable = (TextView) findViewById(R.id.tv_add_consumable);
		tvAddEquipment = (TextView) findViewById(R.id.tv_add_equipment);
		tvAddReagent.setOnClickListener(this);
		tvAddConsumable.setOnClickListener(this);
		tvAddEquipment.setOnClickListener(this);
		
		//选中试剂列表
		lvSelectedReagent = (MySwipeMenuListView) findViewById(R.id.lv_selected_reagent);
		expReagentAdapter = new CommonAdapter<ExpReagent>(this,
				expReagents, R.layout.item_selected_reagent) {

			@Override
			public void convert(ViewHolder helper, ExpReagent item, int position) {
				initSelectedReagent(helper,item,position);
			}
		};
		lvSelectedReagent.setAdapter(expReagentAdapter);
		lvSelectedReagent.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				// The confirm dialog captures the long-pressed position, and removal happens only
				// when the user confirms. notifyDataSetChanged then redraws the list.
				new MyConfirmDialogUnique(CreateInstructionTwoActivity.this,
						getString(R.string.delete_reagent_confirm), getString(R.string.delete),
						new MyConfirmDialogUnique.OnClickConfirmUniqueListener() {

							@Override
							public void onAction() {
						
								expReagents.remove(position);
								expReagentAdapter.notifyDataSetChanged();
							}
						}
						);
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
			
		});
		
		//选中耗材列表
		lvSelectedConsumable = (MySwipeMenuListView) findViewById(R.id.lv_selected_consumable);
		expConsumableAdapter = new CommonAdapter<ExpConsumable>(this,
				expConsumables, R.layout.item_selected_reagent) {

			@Override
			public void convert(ViewHolder helper, ExpConsumable item, int position) {
				initSelectedConsumable(helper,item,position);
			}
		};
		lvSelectedConsumable.setAdapter(expConsumableAdapter);
		lvSelectedConsumable.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				new MyConfirmDialogUnique(CreateInstructionTwoActivity.this,
						getString(R.string.delete_consumable_confirm), getString(R.string.delete),
						new MyConfirmDialogUnique.OnClickConfirmUniqueListener() {

							@Override
							public void onAction() {
						
								expConsumables.remove(position);
								expConsumableAdapter.notifyDataSetChanged();
							}
						}
						);
				return true;
			}
			
		});
		
		//选中仪器列表
		lvSelectedEquipment = (MySwipeMenuListView) findViewById(R.id.lv_selected_equipment);
		expEquipmentAdapter = new CommonAdapter<ExpEquipment>(this,
				expEquipments, R.layout.item_selected_reagent) {

			@Override
			public void convert(ViewHolder helper, ExpEquipment item, int position) {
				initSelectedEquipment(helper,item,position);
			}
		};
		lvSelectedEquipment.setAdapter(expEquipmentAdapter);
		lvSelectedEquipment.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				new MyConfirmDialogUnique(CreateInstructionTwoActivity.this,
						getString(R.string.delete_equipment_confirm), getString(R.string.delete),
						new MyConfirmDialogUnique.OnClickConfirmUniqueListener() {

							@Override
							public void onAction() {
						
								expEquipments.remove(position);
								expEquipmentAdapter.notifyDataSetChanged();
							}
						}
						);
				return true;
			}
			
		});
		
		instance = this;
	}
	
	protected void initSelectedEquipment(ViewHolder helper,
			ExpEquipment item, int position) {
		TextView tvName = (TextView) helper.getView(R.id.tv_selected_name);
		tvName.setText(item.getEquipmentName());
		// Rows alternate backgrounds by index: positions 0, 2, 4 get the light blue selector and
		// 1, 3, 5 the transparent one. The consumable and reagent helpers repeat this and differ
		// only in which name they show.
		if(position % 2 == 0){
			helper.getConvertView().setBackgroundResource(R.drawable.lightblue_bg_selector);
		}else{
			helper.getConvertView().setBackgroundResource(R.drawable.transparent_bg_selector);
		}
	}

	protected void initSelectedConsumable(ViewHolder helper,
			ExpConsumable item, int position) {
		TextView tvName = (TextView) helper.getView(R.id.tv_selected_name);
		tvName.setText(item.getConsumableName());
		if(position % 2 == 0){
			helper.getConvertView().setBackgroundResource(R.drawable.lightblue_bg_selector);
		}else{
			helper.getConvertView().setBackgroundResource(R.drawable.transparent_bg_selector);
		}
	}

	protected void initSelectedReagent(ViewHolder helper, ExpReagent item,int position) {
		TextView tvName = (TextView) helper.getView(R.id.tv_selected_name);
		tvName.setText(item.getReagentName());
		if(position % 2 == 0){
			helper.getConvertView().setBackgroundResource(R.drawable.lightblue_bg_selector);
		}else{
			helper.getConvertView().setBackgroundResource(R.drawable.transparent_bg_selector);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			// Unlike page one, going back here only finishes the activity. The shared lists are
			// kept, so page one still holds the items when it is shown again.
			finish();
			break;
		case R.id.next:
			if(checkIsNull()){
				Intent intent = new Intent(this,AddInstructionProcessActivity.class);
				// TWO_REQUESTCODE is checked in onActivityResult to pass success back to page one.
				startActivityForResult(intent, TWO_REQUESTCODE);
			}
			break;
		case R.id.tv_add_reagent:
			Intent intent1 = new Intent(this,AddReagentActivity.class);
			startActivityForResult(intent1, ADD_REAGENT_REQUESTCODE);
			break;
		case R.id.tv_add_consumable:
			Intent intent2 = new Intent(this,AddConsumableActivity.class);
			startActivityForResult(intent2, ADD_CONSUMABLE_REQUESTCODE);
			break;
		case R.id.tv_add_equipment:
			Intent intent3 = new Intent(this,AddEquipmentActivity.class);
			startActivityForResult(intent3, ADD_EQUIPMENT_REQUESTCODE);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch runs only on RESULT_OK, so a cancelled picker changes nothing. With an OK
		// result, the returned intent must carry the extras read below.
		if(requestCode == ADD_REAGENT_REQUESTCODE && resultCode == RESULT_OK){
			
			String reagentID = data.getStringExtra("reagentID");
			String reagentName = data.getStringExtra("reagentName");
			String supplierID = data.getStringExtra("supplierID");
			String supplierName = data.getStringExtra("supplierName");
			String levelOneSortID = data.getStringExtra("levelOneSortID");
			String levelOneSortName = data.getStringExtra("levelOneSortName");
			String levelTwoSortID = data.getStringExtra("levelTwoSortID");
			String levelTwoSortName = data.getStringExtra("levelTwoSortName");
			String reagentAmount = data.getStringExtra("reagentAmount");
			
			// Copies the current items into a new list, appends the picked reagent and gives that
			// list to the adapter. No duplicate check is made, so picking the same reagent twice
			// shows it twice.
			List<ExpReagent> newData = new ArrayList<ExpReagent>();
			newData.addAll(expReagents);
			ExpReagent expReagent = new ExpReagent();
			expReagent.setReagentID(reagentID);
			expReagent.setReagentName(reagentName);
			expReagent.setSupplierID(supplierID);
			expReagent.setSupplierName(supplierName);
			expReagent.setLevelOneSortID(levelOneSortID);
			expReagent.setLevelOneSortName(levelOneSortName);
			expReagent.setLevelTwoSortID(levelTwoSortID);
			expReagent.setLevelTwoSortName(levelTwoSortName);
			// The amount stays a string, exactly as the picker sent it.
			expReagent.setUseAmount(reagentAmount);
			newData.add(expReagent);
			expReagentAdapter.setItems(newData);
		}else if(requestCode == ADD_CONSUMABLE_REQUESTCODE && resultCode == RESULT_OK){
			
			String consumableID = data.getStringExtra("consumableID");
			String consumableName = data.getStringExtra("consumableName");
			String supplierID = data.getStringExtra("supplierID");
			String supplierName = data.getStringExtra("supplierName");
			String consumableAmount = data.getStringExtra("consumableAmount");
			
			List<ExpConsumable> newData = new ArrayList<ExpConsumable>();
			newData.addAll(expConsumables);
			ExpConsumable expConsumable = new ExpConsumable();
			expConsumable.setConsumableID(consumableID);
			expConsumable.setConsumableName(consumableName);
			expConsumable.setSupplierID(supplierID);
			expConsumable.setSupplierName(supplierName);
			// The consumable's amount extra is stored as its count.
			expConsumable.setConsumableCount(consumableAmount);
			newData.add(expConsumable);
			expConsumableAdapter.setItems(newData);
		}else if(requestCode == ADD_EQUIPMENT_REQUESTCODE && resultCode == RESULT_OK){
			
			String equipmentID = data.getStringExtra("equipmentID");
			String equipmentName = data.getStringExtra("equipmentName");
			String supplierID = data.getStringExtra("supplierID");
			String supplierName = data.getStringExtra("supplierName");
			
			List<ExpEquipment> newData = new ArrayList<ExpEquipment>();
			newData.addAll(expEquipments);
			// Equipment carries no amount, only its ID, name and supplier.
			ExpEquipment expEquipment = new ExpEquipment();
			expEquipment.setEquipmentID(equipmentID);
			expEquipment.setEquipmentName(equipmentName);
			expEquipment.setSupplierID(supplierID);
			expEquipment.setSupplierName(supplierName);
			newData.add(expEquipment);
			expEquipmentAdapter.setItems(newData);
		}else if(requestCode == TWO_REQUESTCODE && resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Requires at least one reagent, one consumable and one piece of equipment, checked in that
	 * order. Only the first missing kind is toasted, and true is returned only when none is
	 * missing.
	 */
	private boolean checkIsNull() {
		boolean result = false;
		if(expReagents.size() == 0){
			ToastUtil.show(this, R.string.add_reagent_needs);
		}else if(expConsumables.size() == 0){
			ToastUtil.show(this, R.string.add_consumable_needs);
		}else if(expEquipments.size() == 0){
			ToastUtil.show(this,R.string.add_equipment_needs);
		}else{
			result = true;
		}
		return result;
	}

	/**
	 * dp转px
	 * 
	 * @param dp
	 */
	private int dp2px(int dp) {
		// Scales dp by the screen density and truncates the result: at density 2.0, 10 dp becomes
		// 20 px, and at density 1.5, 3 dp becomes 4.5, which truncates to 4 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	
	/**
	 * 将px值转换为sp值，保证文字大小不变
	 * 
	 * @param pxValue
	 */
	public static int px2sp(Context context, float pxValue) {
		// Divides by the font scaled density and adds 0.5 before truncating, which rounds to the
		// nearest whole value. For example, 31 px at a scaledDensity of 2.0 gives 15.5 + 0.5 = 16
		// sp.
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}
}
