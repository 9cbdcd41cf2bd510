/*
 * Edits how much of each reagent an experiment uses and saves the new amounts. Rows for myExpID
 * load on a worker thread and are copied into data, one row per item. Rows can be edited one cell
 * at a time or, through the two header fields, for every row at once. Each edit stores the typed
 * text in an inputContainer map keyed by position and recomputes the total as single amount ×
 * sample count × repeat count. Redrawn list rows show the typed text rather than the loaded
 * values. OK writes data back into the beans, converts totals through ReagentUnitUitl, saves each
 * row on a worker thread and then finishes.
 */
package com.lanritor.experiment;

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
import com.lanritor.bean.MyExpReagentUseAmount;
import com.lanritor.sqllite.ExperimentDBHelper;
import com.lanritor.util.ReagentUnitUitl;
import com.lanritor.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UpdateReagentAmountActivity extends BaseActivity {
	private List<MyExpReagentUseAmount> myExpReagentUseAmounts = new ArrayList<MyExpReagentUseAmount>();
	private ListView listView;
	private CommonAdapter<MyExpReagentUseAmount> adapter;
	private RelativeLayout back;
	private ExperimentDBHelper expDbHelper;
	private EditText mSimpleMount,mRepeatTimes;
	public String myExpID;
	/**
	 * One row per item: column 0 single amount, 1 sample count, 2 repeat count, 3 computed total.
	 * A new float array starts at 0, so column 3 stays 0 until some edit computes a total.
	 */
	private float[][] data;
	private MyFoucus1 myFoucus1;
	private MyFoucus2 myFoucus2;
	private MyFoucus3 myFoucus3;
	private MyWatch1 myWatch1;
	private MyWatch2 myWatch2;
	private MyWatch3 myWatch3;
	/**
	 * Keyed by list position: maps 1–3 hold the raw text of the single-amount, sample-count and
	 * repeat-count cells, and map 4 holds the total as a string, or "" once a cell is cleared.
	 */
	public HashMap<Integer, Object> inputContainer1;
	public HashMap<Integer, Object> inputContainer2;
	public HashMap<Integer, Object> inputContainer3;
	public HashMap<Integer, Object> inputContainer4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reagent_caculate_activity);
		expDbHelper = new ExperimentDBHelper(this);
		myExpID = getIntent().getStringExtra("myExpID");
		initView();
		getData();
	}
	private void getData() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				myExpReagentUseAmounts = expDbHelper.getMyReagentAmountByID(myExpID);
				// Code 0 means rows are loaded; code 1, sent after saving, closes the screen.
				handler.sendEmptyMessage(0);
			}
		}).start();
		
	}
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==0){
				adapter.setItems(myExpReagentUseAmounts);
				// Allocated only after loading, so edits that reach data need this message to have
				// run first; column 3 is left at 0 on purpose.
				data = new float[myExpReagentUseAmounts.size()][4];
				for (int i = 0; i < data.length; i++) {
					data[i][0] = myExpReagentUseAmounts.get(i).getSingleAmount();
					data[i][1] = myExpReagentUseAmounts.get(i).getSampleCount();
					data[i][2] = myExpReagentUseAmounts.get(i).getRepeatCount();
				}
			}
			else if(msg.what==1){
				finish();
			}
		};
	};
	private void initView() {
		inputContainer1 = new HashMap<Integer, Object>();
		myFoucus1 = new MyFoucus1();
		myWatch1 = new MyWatch1();
		inputContainer2 = new HashMap<Integer, Object>();
		myFoucus2 = new MyFoucus2();
		myWatch2 = new MyWatch2();
		inputContainer3 = new HashMap<Integer, Object>();
		myFoucus3 = new MyFoucus3();
		myWatch3 = new MyWatch3();
		inputContainer4 = new HashMap<Integer, Object>();
		back = (RelativeLayout)findViewById(R.id.back_layout);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button btnOk = (Button)findViewById(R.id.btn_next);
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						for (int i = 0; i < myExpReagentUseAmounts.size(); i++) {
							MyExpReagentUseAmount myExpReagentUseAmount = myExpReagentUseAmounts.get(i);
							myExpReagentUseAmount.setSingleAmount(data[i][0]);
							myExpReagentUseAmount.setSampleCount((int) data[i][1]);
							myExpReagentUseAmount.setRepeatCount((int) data[i][2]);
							// Only rows whose total was recomputed get a new amount and spec;
							// untouched rows keep their loaded values.
							if(data[i][3]!=0){
								String caculateStr = ReagentUnitUitl.caculateReagentUnit(myExpReagentUseAmount.getReagentSpecPre(), data[i][3]);
								// A result containing "-" is split into number and unit. The
								// number is rounded half-up to two places through Float.toString,
								// so for "2.456-u" the amount becomes 2.46 and the spec "u".
								if(caculateStr.contains("-")){
									String[] str = caculateStr.split("-");
									float numTemp = Float.parseFloat(str[0]);
									BigDecimal bd = new BigDecimal(Float.toString(numTemp));
									numTemp = bd.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
									myExpReagentUseAmount.setAmount(numTemp);
									myExpReagentUseAmount.setReagentSpec(str[1]); 
								}else{
									// Without a "-", the raw total is saved with the
									// pre-conversion spec passed through StringUtil.ensureNotNull.
									myExpReagentUseAmount.setAmount(data[i][3]);
									myExpReagentUseAmount.setReagentSpec(StringUtil.ensureNotNull(myExpReagentUseAmount.getReagentSpecPre()));
								}
							}
						}
						// Saving waits until every bean is updated; each row is then written by
						// its own use-amount ID.
						for (MyExpReagentUseAmount myExpReagentUseAmount: myExpReagentUseAmounts){
							String myExpReagentUseAmountID = myExpReagentUseAmount.getMyExpReagentUseAmountID();
							expDbHelper.updateReagentAmount(myExpID, myExpReagentUseAmountID, myExpReagentUseAmount);
						}
						handler.sendEmptyMessage(1);
					}
				}).start();
			}
		});
		listView = (ListView)findViewById(R.id.listView);
		adapter = new CommonAdapter<MyExpReagentUseAmount>(this, myExpReagentUseAmounts,R.layout.reagent_caculate_item) {
			@Override
			public void convert(ViewHolder helper, MyExpReagentUseAmount item, int position) {
				initListItem(helper, item, position);
			}
		};
		listView.setAdapter(adapter);
		mSimpleMount = (EditText)findViewById(R.id.m_simple_mount);
		mSimpleMount.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Empty header text is ignored, so clearing the field leaves data as it was.
				// Totals are recomputed for all rows only when the repeat-times field also holds
				// text. Example: single 2.5, sample 4, repeat 3 gives 30.0, stored as "30.0".
				if(!StringUtil.isNullOrEmpty(s.toString())){
					if(!StringUtil.isNullOrEmpty(mRepeatTimes.getEditableText().toString())){
						for (int i = 0; i < data.length; i++) {
							data[i][1]= Integer.parseInt(s.toString());
							inputContainer2.put(i, s.toString());
							data[i][3] = data[i][0]*data[i][1]*data[i][2];
							inputContainer4.put(i, data[i][0]*data[i][1]*data[i][2]+"");
						}
					}else{
						for (int i = 0; i < data.length; i++) {
							data[i][1]= Integer.parseInt(s.toString());
							inputContainer2.put(i, s.toString());
						}
					}
					// Rebinds every row so the cells show the new values held in the containers.
					adapter.notifyDataSetChanged();
				}
			}
		});
		mRepeatTimes = (EditText)findViewById(R.id.m_repeat_times);
		mRepeatTimes.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Mirror of the sample-count header: sets column 2 in every row and recomputes
				// totals only when the sample field is filled too.
				if(!StringUtil.isNullOrEmpty(s.toString())){
					if(!StringUtil.isNullOrEmpty(mSimpleMount.getEditableText().toString())){
						for (int i = 0; i < data.length; i++) {
							data[i][2]= Integer.parseInt(s.toString());
							inputContainer3.put(i, s.toString());
							data[i][3] = data[i][0]*data[i][1]*data[i][2];
							inputContainer4.put(i, data[i][0]*data[i][1]*data[i][2]+"");
						}
					}else{
						for (int i = 0; i < data.length; i++) {
							data[i][2]= Integer.parseInt(s.toString());
							inputContainer3.put(i, s.toString());
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	protected void initListItem(ViewHolder helper, MyExpReagentUseAmount item,final int pos) {
		final TextView name = (TextView)helper.getView(R.id.name);
		name.setText(item.getReagentName());
		EditText singleMount = (EditText)helper.getView(R.id.single_mount);
		singleMount.setOnFocusChangeListener(myFoucus1);
		// The tag tells the focus listener which row this cell belongs to.
		singleMount.setTag(pos);
		// The shared watcher is detached while the cell is filled, so programmatic setText does
		// not write back into the containers or data, and it is reattached after. Text is replaced
		// only when it differs from the stored entry.
		singleMount.removeTextChangedListener(myWatch1);
		if(inputContainer1.containsKey(pos)){
			if(!singleMount.getText().toString().equals(inputContainer1.get(pos).toString())){
				singleMount.setText(inputContainer1.get(pos).toString());
			}
		}else{
			singleMount.setText(item.getSingleAmount()+"");
		}
		singleMount.addTextChangedListener(myWatch1);		
		EditText simpleMount = (EditText)helper.getView(R.id.simple_mount);
		EditText times = (EditText)helper.getView(R.id.times);
		TextView totalMount = (TextView)helper.getView(R.id.total_mount);
		
		simpleMount.setOnFocusChangeListener(myFoucus2);
		simpleMount.setTag(pos);
		simpleMount.removeTextChangedListener(myWatch2);
		if(inputContainer2.containsKey(pos)){
			if(!simpleMount.getText().toString().equals(inputContainer2.get(pos).toString())){
				simpleMount.setText(inputContainer2.get(pos).toString());
			}
		}else{
			simpleMount.setText(item.getSampleCount()+"");
		}
		simpleMount.addTextChangedListener(myWatch2);
		times.setOnFocusChangeListener(myFoucus3);
		times.setTag(pos);
		times.removeTextChangedListener(myWatch3);
		if(inputContainer3.containsKey(pos)){
			if(!times.getText().toString().equals(inputContainer3.get(pos).toString())){
				times.setText(inputContainer3.get(pos).toString());
			}
		}else{
			times.setText(item.getRepeatCount()+"");
		}
		times.addTextChangedListener(myWatch3);
		// A stored total goes through ReagentUnitUitl and is shown with any "-" removed. An empty
		// entry shows a blank total, and with no entry the loaded amount and spec are shown
		// joined.
		if(inputContainer4.containsKey(pos)){
			if(!StringUtil.isNullOrEmpty(inputContainer4.get(pos).toString())){
				String caculateStr = ReagentUnitUitl.caculateReagentUnit(item.getReagentSpecPre(), Float.parseFloat(inputContainer4.get(pos).toString()));
				if(caculateStr.contains("-")){
					caculateStr = caculateStr.replace("-", "");
				}
				totalMount.setText(caculateStr);
			}else{
				totalMount.setText("");
			}
		}else{
			totalMount.setText(item.getAmount()+item.getReagentSpec());
		}
	}
	
	/**
	 * One watcher instance serves every single-amount cell, so gaining focus points it at this
	 * cell's row before any typing reaches it.
	 */
	class MyFoucus1 implements View.OnFocusChangeListener{
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				int pos = (Integer)v.getTag();
				myWatch1.position = pos;
			}
		}
	}
	/**
	 * Same for sample-count cells, steering myWatch2.
	 */
	class MyFoucus2 implements View.OnFocusChangeListener{
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				int pos = (Integer)v.getTag();
				myWatch2.position = pos;
			}
		}
	}
	/**
	 * Same for repeat-count cells, steering myWatch3.
	 */
	class MyFoucus3 implements View.OnFocusChangeListener{
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				int pos = (Integer)v.getTag();
				myWatch3.position = pos;
			}
		}
	}
	class MyWatch1 implements TextWatcher{
		private int position;
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		/**
		 * Records the text, then parses it into column 0. The total is recomputed and the list
		 * redrawn only when sample and repeat counts are both nonzero. For example, 0.5 × 10 × 2
		 * gives 10.0. Clearing the cell zeroes column 0 and the total and stores "" so the row
		 * shows a blank total.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			inputContainer1.put(position, s.toString());
			if(!StringUtil.isNullOrEmpty(s.toString())){
				data[position][0] = Float.parseFloat(s.toString());
				if(data[position][1]!=0 && data[position][2]!=0){
					data[position][3] = data[position][0]*data[position][1]*data[position][2];
					inputContainer4.put(position, data[position][0]*data[position][1]*data[position][2]+"");
					adapter.notifyDataSetChanged();
				}
			}else{
				data[position][0]=0;
				data[position][3]=0;
				inputContainer4.put(position, "");
				adapter.notifyDataSetChanged();
			}
		}
	}
	class MyWatch2 implements TextWatcher{
		private int position;
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void afterTextChanged(Editable s) {
			inputContainer2.put(position, s.toString());
			if(!StringUtil.isNullOrEmpty(s.toString())){
				// Parsed as an integer but kept as a float in data; recomputes only when single
				// amount and repeat count are nonzero.
				data[position][1] = Integer.valueOf(s.toString());
				if(data[position][0]!=0 && data[position][2]!=0){
					data[position][3] = data[position][0]*data[position][1]*data[position][2];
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
	class MyWatch3 implements TextWatcher{
		private int position;
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void afterTextChanged(Editable s) {
			inputContainer3.put(position, s.toString());
			if(!StringUtil.isNullOrEmpty(s.toString())){
				// Same rule for the repeat count: the total needs single amount and sample count
				// both nonzero, and an empty cell blanks the total.
				data[position][2] = Integer.valueOf(s.toString());
				if(data[position][0]!=0 && data[position][1]!=0){
					data[position][3] = data[position][0]*data[position][1]*data[position][2];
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
}
