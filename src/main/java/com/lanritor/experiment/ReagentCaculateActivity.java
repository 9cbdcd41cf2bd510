/*
 * Lets the user work out how much of each reagent an experiment needs, then saves the plan and
 * moves on to starting the experiment. Each reagent passed in the intent gets one list row and one
 * row of the float table `data`: single amount, sample count, repeat count and total, with total =
 * single × samples × repeats. Three shared focus listeners and three shared text watchers write
 * row edits into `data` and into the `inputContainer` maps. The maps let recycled list rows show
 * the right text again. After the user confirms, a worker thread builds and inserts the records. A
 * main-thread `Handler` then closes the progress view and opens `StartExperimentActivity`.
 */
package com.lanritor.experiment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.ExpConsumable;
import com.lanritor.bean.ExpEquipment;
import com.lanritor.bean.ExpReagent;
import com.lanritor.bean.MyExpConsumableUseAmount;
import com.lanritor.bean.MyExpConsumble;
import com.lanritor.bean.MyExpEquipment;
import com.lanritor.bean.MyExpReagent;
import com.lanritor.bean.MyExpReagentUseAmount;
import com.lanritor.bean.MyExpSpecimen;
import com.lanritor.customview.MyConfirmDialog;
import com.lanritor.customview.ProgressHUD;
import com.lanritor.sqllite.ExperimentDBHelper;
import com.lanritor.util.ReagentUnitUitl;
import com.lanritor.util.StringUtil;
import com.lanritor.util.UUIDUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 *ClassName: ReagentCaculateActivity
 *@Description: 用量计算
 *
 */
public class ReagentCaculateActivity extends BaseActivity{

	private static final  String TAG=ReagentCaculateActivity.class.getName();
	/**
	 * Set at the end of `initView` and cleared in `onDestroy`, so it points at the live screen and
	 * is null once that screen is destroyed.
	 */
	public static ReagentCaculateActivity instance;
	private RelativeLayout back;
	//下一步
	private Button btnNext;

	private ListView listView;
	
	/**
	 * Replaced by the intent extra in `onCreate`. Its index is the list position and the row index
	 * in `data`, and the saving code relies on that.
	 */
	private List<ExpReagent> reagents=new ArrayList<ExpReagent>();
	private List<ExpConsumable> consumables=new ArrayList<ExpConsumable>();
	private List<ExpEquipment> equipments=new ArrayList<ExpEquipment>();
	private CommonAdapter<ExpReagent> adapter;
	/**
	 * Maps a list position to the text last typed into that row's single-amount box.
	 * `initListItem` shows it in place of the stored use amount.
	 */
	public HashMap<Integer, Object> inputContainer1;
	private MyFoucus1 myFoucus1;
	private MyWatch1 myWatch1;
	/**
	 * Maps a list position to its sample-count text. The top sample-count field writes it for
	 * every row, and so does a row's own box.
	 */
	public HashMap<Integer, Object> inputContainer2;
	private MyFoucus2 myFoucus2;
	private MyWatch2 myWatch2;
	//样品数
	private EditText mSimpleMount;
	/**
	 * Maps a list position to its repeat-count text. It is filled the same way as
	 * `inputContainer2`.
	 */
	public HashMap<Integer, Object> inputContainer3;
	private MyFoucus3 myFoucus3;
	private MyWatch3 myWatch3;
	//重复次数
	private EditText mRepeatTimes;
	/**
	 * Maps a list position to its total as a string. An empty string means the total was cleared,
	 * and a missing key shows a blank total.
	 */
	public HashMap<Integer, Object> inputContainer4;
	private ProgressHUD progressHUD;
	/**
	 * Both IDs are copied from static fields of `ExperimentInfoActivity` in `onCreate`, and every
	 * saved record is stamped with them.
	 */
	public String myExpID;
	public String expInstructionID;
	private boolean isFromInstrucList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reagent_caculate_activity);
		isFromInstrucList=getIntent().getBooleanExtra("isFromInstrucList", false);
		// The lists must be read before `initView`, because the adapter there is built over
		// `reagents`.
		reagents=(List<ExpReagent>) getIntent().getSerializableExtra("reagentList");
		consumables=(List<ExpConsumable>) getIntent().getSerializableExtra("consumeableList");
		equipments=(List<ExpEquipment>) getIntent().getSerializableExtra("equipmentList");
		myExpID=ExperimentInfoActivity.myExpID;
		expInstructionID=ExperimentInfoActivity.expInstructionID;
		initView();
		
		// `setData` sizes `data` to the reagent count and seeds column 0. The watchers index into
		// `data`, so it has to exist before the user can type.
		setData();
	}
	
	private void initView(){
		inputContainer1=new HashMap<Integer, Object>();
		myFoucus1=new MyFoucus1();
		myWatch1=new MyWatch1();
		inputContainer2=new HashMap<Integer, Object>();
		myFoucus2=new MyFoucus2();
		myWatch2=new MyWatch2();
		inputContainer3=new HashMap<Integer, Object>();
		myFoucus3=new MyFoucus3();
		myWatch3=new MyWatch3();
		inputContainer4=new HashMap<Integer, Object>();
		
		back=(RelativeLayout) findViewById(R.id.back_layout);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();				
			}
		});
		btnNext=(Button) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The save only runs if the user accepts the confirm dialog.
				new MyConfirmDialog(ReagentCaculateActivity.this, getString(R.string.exp_start_confirm) , getString(R.string.yes), new MyConfirmDialog.OnClickConfirmListener() {
					@Override
					public void onAction() {
						saveUpdateData();
					}
				});
			}
		});
		listView=(ListView) findViewById(R.id.listView);
		// `convert` hands every row binding to `initListItem`.
		adapter=new CommonAdapter<ExpReagent>(this, reagents, R.layout.reagent_caculate_item) {
			@Override
			public void convert(ViewHolder helper, com.lanritor.bean.ExpReagent item, int position) {
				initListItem(helper, item, position);
			}
		};
		listView.setAdapter(adapter);
		
		mSimpleMount=(EditText) findViewById(R.id.m_simple_mount);
		mSimpleMount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// An empty top field is ignored, so each row keeps its previous sample count and
				// total.
				if(!StringUtil.isNullOrEmpty(s.toString())){
					//重复次数已填写时同时计算总用量
					if(!StringUtil.isNullOrEmpty(mRepeatTimes.getEditableText().toString())){
						// Overwrites the sample count in every row, including per-row edits. For
						// example, a row with single amount 2.5, sample count 4 and repeat count 3
						// gets data[i][3] = 30.0 and the string "30.0" in `inputContainer4`.
						for (int i = 0; i < data.length; i++) {
							data[i][1]=Integer.parseInt(s.toString());
							inputContainer2.put(i, s.toString());
							data[i][3]=data[i][0]*data[i][1]*data[i][2];
							inputContainer4.put(i, data[i][0]*data[i][1]*data[i][2]+"");
						}
					}else{
						// While the repeat count is empty, only the sample count is stored. The
						// total is left as it was.
						for (int i = 0; i < data.length; i++) {
							data[i][1]=Integer.parseInt(s.toString());
							inputContainer2.put(i, s.toString());
							
						}
					}
					// Redrawing the list makes `initListItem` show the new map contents in each
					// visible row.
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		mRepeatTimes=(EditText) findViewById(R.id.m_repeat_times);
		mRepeatTimes.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						if(!StringUtil.isNullOrEmpty(s.toString())){
							//样品数已填写时同时计算总用量
							if(!StringUtil.isNullOrEmpty(mSimpleMount.getEditableText().toString())){
								for (int i = 0; i < data.length; i++) {
									// Same as the sample-count field, but for column 2 and
									// `inputContainer3`.
									data[i][2]=Integer.parseInt(s.toString());
									inputContainer3.put(i, s.toString());
									data[i][3]=data[i][0]*data[i][1]*data[i][2];
									inputContainer4.put(i, data[i][0]*data[i][1]*data[i][2]+"");
								}
							}else{
								for (int i = 0; i < data.length; i++) {
									data[i][2]=Integer.parseInt(s.toString());
									inputContainer3.put(i, s.toString());
								}
							}
							adapter.notifyDataSetChanged();
						}
					}
				});
		instance=this;
	}
	
	
	/**
	 * 
	 *@Description: 初始化列表项数据
	 */
	private void initListItem(ViewHolder helper,ExpReagent item,int position){
		// Binds one row. For each editable box it sets the shared focus listener and a position
		// tag, detaches the shared watcher, shows the stored text, then reattaches the watcher.
		// The detach stops that restored text from being handled as user input.
		TextView name=(TextView) helper.getView(R.id.name);
		name.setText(item.getReagentName());
		EditText singleMount=(EditText) helper.getView(R.id.single_mount);
		//给singleMount设置每个主试剂的单次用量（唯一一个由数据库查询出来的值）
		singleMount.setOnFocusChangeListener(myFoucus1);
		// The tag carries the row position. The focus listener reads it to aim the shared watcher
		// at this row.
		singleMount.setTag(position);
		singleMount.removeTextChangedListener(myWatch1);
		if(inputContainer1.containsKey(position)){
			// Text is only rewritten when it differs from the stored value, so a box that already
			// matches is left alone.
			if(!singleMount.getText().toString().equals(inputContainer1.get(position).toString())){
				singleMount.setText(inputContainer1.get(position).toString());
			}
		}else{
			// With no edit stored, the box shows the reagent's stored use amount. `setData` also
			// seeds data[position][0] from that value.
			singleMount.setText(item.getUseAmount()+"");
		}
		singleMount.addTextChangedListener(myWatch1);
		
		EditText simpleMount=(EditText) helper.getView(R.id.simple_mount);
		EditText times=(EditText) helper.getView(R.id.times);
		TextView totalMount=(TextView) helper.getView(R.id.total_mount);
		simpleMount.setOnFocusChangeListener(myFoucus2);
		simpleMount.setTag(position);
		simpleMount.removeTextChangedListener(myWatch2);
		if(inputContainer2.containsKey(position)){
			if(!simpleMount.getText().toString().equals(inputContainer2.get(position).toString())){
				simpleMount.setText(inputContainer2.get(position).toString());
			}
		}else{
			// A row that was never given a sample count shows an empty box, which also clears text
			// left over from a reused view.
			simpleMount.setText("");
		}
		simpleMount.addTextChangedListener(myWatch2);
		
		times.setOnFocusChangeListener(myFoucus3);
		times.setTag(position);
		times.removeTextChangedListener(myWatch3);
		if(inputContainer3.containsKey(position)){
			if(!times.getText().toString().equals(inputContainer3.get(position).toString())){
				times.setText(inputContainer3.get(position).toString());
			}
		}else{
			times.setText("");
		}
		times.addTextChangedListener(myWatch3);
		
		if(inputContainer4.containsKey(position)){
			 if(!StringUtil.isNullOrEmpty(inputContainer4.get(position).toString())){
				 // The total is stored as a string, so an empty string marks a cleared total. A
				 // non-empty string is parsed back to a number before the unit conversion.
				 String caculateReagentUnit=ReagentUnitUitl.caculateReagentUnit(item.getReagentSpec(),Float.parseFloat(inputContainer4.get(position).toString()));
				 //去掉数值与单位之间的"-"
				 if(caculateReagentUnit.contains("-")){
					 // Only the displayed text loses its dashes. The saving code splits on the
					 // same "-".
					 caculateReagentUnit=caculateReagentUnit.replace("-", "");
				 }
				 totalMount.setText(caculateReagentUnit);
			 }else{
				 totalMount.setText("");
			 }
		}else{
			totalMount.setText("");
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference so it never outlives this screen.
		instance=null;
	}
	
	/**
	 * 
	 * @Title: saveUpdateData 
	 * @Description: 保存所有数据
	 */
	private void saveUpdateData(){
		// The progress view stays up until the handler gets message 0 after the insert.
		progressHUD=ProgressHUD.show(this, getString(R.string.saving_to_db), true,false, null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				MyExpReagent myReagent=null;
				MyExpEquipment myEquipment=null;
				MyExpConsumble myConsumble=null;
				MyExpReagentUseAmount myExpReagentUseAmount=null;
				ExpReagent reagent=null;
				ExpConsumable consumable=null;
				ExpEquipment equipment=null;
				ExperimentDBHelper dbHelper=new ExperimentDBHelper(ReagentCaculateActivity.this);
				//保存我的试剂表
				List<MyExpReagent> reagentList=new ArrayList<MyExpReagent>();
				// Loops over `data.length`, which `setData` made equal to `reagents.size()`, so
				// `data` row i and reagent i describe the same item. Each record gets a new UUID.
				for (int i = 0; i < data.length; i++) {
					myReagent=new MyExpReagent();
					reagent=reagents.get(i);
					myReagent.setMyExpReagentID(UUIDUtil.getUUID());
					myReagent.setMyExpID(myExpID);
					myReagent.setExpInstructionID(expInstructionID);
					myReagent.setReagentID(reagent.getReagentID());
					myReagent.setSupplierID(reagent.getSupplierID());
					myReagent.setReagentName(reagent.getReagentName());
					myReagent.setSupplierName(reagent.getSupplierName());
					reagentList.add(myReagent);
				}
				
				//保存有关计算用量的数据
				List<MyExpReagentUseAmount> myExpReagentUseAmountList=new ArrayList<MyExpReagentUseAmount>();
				// One use-amount record per reagent, taken straight from the four columns of
				// `data`. The counts came from integer text, so the `int` casts lose nothing.
				for (int i = 0; i < data.length; i++) {
					myExpReagentUseAmount=new MyExpReagentUseAmount();
					reagent=reagents.get(i);
					myExpReagentUseAmount.setMyExpReagentUseAmountID(UUIDUtil.getUUID());
					myExpReagentUseAmount.setMyExpID(myExpID);
					myExpReagentUseAmount.setExpInstructionID(expInstructionID);
					myExpReagentUseAmount.setReagentID(reagent.getReagentID());
					myExpReagentUseAmount.setReagentName(reagent.getReagentName());
					myExpReagentUseAmount.setSingleAmount(data[i][0]);
					myExpReagentUseAmount.setReagentSpecPre(reagent.getReagentSpec());
					myExpReagentUseAmount.setSampleCount((int) data[i][1]);
					myExpReagentUseAmount.setRepeatCount((int) data[i][2]);
					// The conversion gets the raw product from column 3, so a total that was never
					// computed goes in as 0.
					String caculateReagentUnit=ReagentUnitUitl.caculateReagentUnit(reagent.getReagentSpec(), data[i][3]);
					// A "-" in the converted result separates the value from the new unit. The
					// value is rounded half-up to 2 decimals, so 1.236 becomes 1.24. The rounding
					// runs on the float's shortest decimal string.
					if(caculateReagentUnit.contains("-")){
						// Part 0 is the numeric value and part 1 is the converted unit, which is
						// saved as the spec.
						String[] caculateStr = caculateReagentUnit.split("-");
						float f=Float.parseFloat(caculateStr[0]);
						BigDecimal b=new BigDecimal(Float.toString(f));
						float f1=b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
						myExpReagentUseAmount.setAmount(f1);
						//同时保存换算后的单位
						myExpReagentUseAmount.setReagentSpec(caculateStr[1]);
					}else{
						// Without a "-", the total is stored unchanged, together with the
						// reagent's own spec.
						myExpReagentUseAmount.setAmount(data[i][3]);
						//同时保存原单位
						myExpReagentUseAmount.setReagentSpec(StringUtil.ensureNotNull(reagent.getReagentSpec()));
					}
					myExpReagentUseAmountList.add(myExpReagentUseAmount);
				}
				
				//保存我的耗材表
				List<MyExpConsumble> consumbList=new ArrayList<MyExpConsumble>();
				// Consumables and equipment are copied with new IDs and the experiment IDs, but
				// with no amounts.
				for (int i = 0; i < consumables.size(); i++) {
					consumable=consumables.get(i);
					myConsumble=new MyExpConsumble();
					myConsumble.setMyExpConsumableID(UUIDUtil.getUUID());
					myConsumble.setMyExpID(myExpID);
					myConsumble.setExpInstructionID(expInstructionID);
					myConsumble.setConsumableID(consumable.getConsumableID());
					myConsumble.setSupplierID(consumable.getSupplierID());
					myConsumble.setConsumableName(consumable.getConsumableName());
					consumbList.add(myConsumble);
				}
				//保存我的仪器设备表
				List<MyExpEquipment> equipmentList=new ArrayList<MyExpEquipment>();
				for (int i = 0; i < equipments.size(); i++) {
					equipment=equipments.get(i);
					myEquipment=new MyExpEquipment();
					myEquipment.setMyExpEquipmentID(UUIDUtil.getUUID());
					myEquipment.setMyExpID(myExpID);
					myEquipment.setExpInstructionID(expInstructionID);
					myEquipment.setEquipmentID(equipment.getEquipmentID());
					myEquipment.setSupplierID(equipment.getSupplierID());
					myEquipment.setEquipmentName(equipment.getEquipmentName());
					equipmentList.add(myEquipment);
				}
				// All lists are written in a single helper call (this screen has no specimens or
				// consumable amounts), which runs before the completion message is sent.
				dbHelper.insertEquipmentRCE(reagentList, consumbList, equipmentList,myExpReagentUseAmountList,
						new ArrayList<MyExpSpecimen>(), new ArrayList<MyExpConsumableUseAmount>());
				
				// Message 0 hands control back to the main thread through `handler`, because the
				// UI can't be touched from this worker.
				handler.sendEmptyMessage(0);
			}
		}).start();
	}
	
	
	/**
	 * Created on the main thread while the activity is built, so `handleMessage` runs on the UI
	 * thread. It acts only on message 0.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0){
				if(progressHUD!=null){
					progressHUD.dismiss();
				}
				Intent intent=new Intent(ReagentCaculateActivity.this, StartExperimentActivity.class);
				// Tells `StartExperimentActivity` that this is a new experiment, and passes on
				// where the flow began.
				intent.putExtra("isNewExperiment", true);
				intent.putExtra("isFromInstrucList", isFromInstrucList);
				startActivity(intent);
				// Finishing means Back from the next screen does not return here.
				finish();
			}
		}
	};
			
	
	/**
	 * 
	 *ClassName: MyFoucus1
	 *@Description: 单次用量
	 *
	 */
	class MyFoucus1 implements View.OnFocusChangeListener{
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Every row's single-amount box shares one watcher. When a box gains focus, the
			// watcher is pointed at that row before typing, so edits land in the right row of
			// `data`.
			if(hasFocus){
				int position=(Integer) v.getTag();
				myWatch1.position=position;
			}
		}
	}
	/**
	 * Stores the text, parses it into column 0 and recomputes the total only when both counts are
	 * non-zero. For example, 2 × 4 × 3 gives 24.0. Empty text sets the amount and total to 0 and
	 * blanks the shown total.
	 */
	class MyWatch1 implements TextWatcher{
		private int position;
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
		@Override
		public void afterTextChanged(Editable s) {
			inputContainer1.put(position, s.toString());
			if(!StringUtil.isNullOrEmpty(s.toString())){
				data[position][0]=Float.parseFloat(s.toString());
				//样品数和重复次数都不为空时才计算总用量
				if(data[position][1]==0||data[position][2]==0){
				}else{
					// The list is only redrawn when the total actually changes, or on the clearing
					// path below.
					data[position][3]=data[position][0]*data[position][1]*data[position][2];
					inputContainer4.put(position, data[position][0]*data[position][1]*data[position][2]+"");
					adapter.notifyDataSetChanged();
				}
			}else{
				// A zero in a column marks it as not entered, so the other watchers skip computing
				// a total until it is filled again.
				data[position][0]=0;
				data[position][3]=0;
				inputContainer4.put(position, "");
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	
	
	/**
	 * 
	 *ClassName: MyFoucus2
	 *@Description: 样品数
	 *
	 */
	class MyFoucus2 implements View.OnFocusChangeListener{
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				int position=(Integer) v.getTag();
				// Same scheme as the single-amount boxes, but aimed at the sample-count watcher.
				myWatch2.position=position;
			}
		}
	}
	/**
	 * Same as `MyWatch1`, but for column 1. A total is computed only when the single amount and
	 * the repeat count are both non-zero.
	 */
	class MyWatch2 implements TextWatcher{
		private int position;
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
		@Override
		public void afterTextChanged(Editable s) {
			inputContainer2.put(position, s.toString());
			if(!StringUtil.isNullOrEmpty(s.toString())){
				data[position][1]=Integer.valueOf(s.toString());
				//试剂单次用量和重复次数都不为空时才计算总用量
				if(data[position][0]==0||data[position][2]==0){
				}else{
					data[position][3]=data[position][0]*data[position][1]*data[position][2];
					inputContainer4.put(position, data[position][0]*data[position][1]*data[position][2]+"");
					adapter.notifyDataSetChanged();
				}
			}else{
				data[position][1]=0;
				data[position][3]=0;
				inputContainer4.put(position, "");
				adapter.notifyDataSetChanged();
			}
		
		}
	}
	
	
	/**
	 * 
	 *ClassName: MyFoucus3
	 *@Description: 重复次数
	 *
	 */
	class MyFoucus3 implements View.OnFocusChangeListener{
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				int position=(Integer) v.getTag();
				// Same scheme, but for the repeat-count watcher.
				myWatch3.position=position;
			}
		}
		
	}
	/**
	 * Same as `MyWatch1`, but for column 2. It needs a non-zero single amount and sample count
	 * before it sets the total.
	 */
	class MyWatch3 implements TextWatcher{
		private int position;
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
		@Override
		public void afterTextChanged(Editable s) {
			inputContainer3.put(position, s.toString());
			if(!StringUtil.isNullOrEmpty(s.toString())){
				data[position][2]=Integer.valueOf(s.toString());
				//试剂单次用量和样品数都不为空时才计算总用量
				if(data[position][0]==0||data[position][1]==0){
				}else{
					data[position][3]=data[position][0]*data[position][1]*data[position][2];
					inputContainer4.put(position, data[position][0]*data[position][1]*data[position][2]+"");
					adapter.notifyDataSetChanged();
				}
			}else{
				data[position][2]=0;
				data[position][3]=0;
				inputContainer4.put(position, "");
				adapter.notifyDataSetChanged();
			}
			
		}
	}
	
	
	
	/******************************计算********************************/
	
	//成员
	private float[][] data=null;
	/**
	 * Builds one four-column row per reagent. Counts and totals start at 0, which the watchers
	 * read as "not entered". Column 0 is parsed from each reagent's stored use-amount string.
	 */
	private void setData(){
		data=new float[reagents.size()][4];
		//第一列:单次用量
		//第二列:样品数 默认都为零
		//第三列:重复次数 默认都为零
		//第四列:总用量 默认都为零
		for (int i = 0; i < data.length; i++) {
			//获取数据库历史记录设置每行的一次用量
			data[i][0]=Float.parseFloat(reagents.get(i).getUseAmount());
		}
	}

}
