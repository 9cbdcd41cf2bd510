/*
 * Lets the user pick a supplier for one item and hands the choice back to the calling screen as a
 * result. onCreate reads the item's type, id and list position from the launching Intent. It shows
 * a loading indicator and queries suppliers on a worker thread. The worker then posts mWhat to the
 * handler, which fills the list and hides the indicator. Tapping a row returns that supplier's
 * name and ID together with the original position.
 */
package com.lanritor.experiment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.Supplier;
import com.lanritor.customview.ProgressHUD;
import com.lanritor.sqllite.SupplierDBHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectProviderActivity extends BaseActivity {
	private List<Supplier> providerNameList = new ArrayList<Supplier>();
	private ListView mListView;
	private CommonAdapter<Supplier> adapter;
	private String type;
	private String id;
	/**
	 * Position passed in by the caller (default 0), returned unchanged under "currentPos" so the
	 * result can be matched to the row it came from.
	 */
	private int currentPos;
	
	private RelativeLayout back;
	private ProgressHUD progressHUD;
	
	/**
	 * Message code shared by the worker thread in getData and the handler; the handler ignores any
	 * other code.
	 */
	private int mWhat = 101;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_provider_select);
		type = getIntent().getStringExtra("type");
		id = getIntent().getStringExtra("id");
		currentPos = getIntent().getIntExtra("position", 0);
		initView();
		getData();
	}
	private void initView() {
		back = (RelativeLayout)findViewById(R.id.back_layout);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mListView = (ListView)findViewById(R.id.lv_provider_select);
		adapter =new CommonAdapter<Supplier>(this, providerNameList, R.layout.item_provider_select) {
			
			@Override
			public void convert(ViewHolder helper, Supplier item, int position) {
				initListItem(helper,item);
			}
		};
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Reads from providerNameList, which the handler has already given to the adapter,
				// so the tapped position indexes the same list.
				Supplier supplier = providerNameList.get(position);
				Intent intent = new Intent();
				intent.putExtra("name", supplier.getSupplierName());
				intent.putExtra("id", supplier.getSupplierID());
				intent.putExtra("currentPos", currentPos);
				setResult(RESULT_OK,intent);
				finish();
			}
		});
	}
	protected void initListItem(ViewHolder helper, Supplier item) {
		TextView tvName = (TextView)helper.getView(R.id.tv_provider_name);
		tvName.setText(item.getSupplierName());
	}
	private void getData() {
		progressHUD = ProgressHUD.show(SelectProviderActivity.this, getString(R.string.loading), true,
				false, null);
		new Thread(
		new Runnable(){
			@Override
			public void run() {
				SupplierDBHelper dbHelper = new SupplierDBHelper(SelectProviderActivity.this);
				// The type string selects the category passed to getSuppliesById: REAGENT_TYPE
				// gives 1, CONSUMABLE_TYPE 2 and EQUIPMENT_TYPE 3. For any other type the list
				// keeps its initial empty contents, and the handler still runs.
				if(ExperimentPrepareActivity.REAGENT_TYPE.equals(type))
				 providerNameList = dbHelper.getSuppliesById(1,id);
				else if(ExperimentPrepareActivity.CONSUMABLE_TYPE.equals(type))
					providerNameList = dbHelper.getSuppliesById(2,id);
				else if(ExperimentPrepareActivity.EQUIPMENT_TYPE.equals(type))
					providerNameList = dbHelper.getSuppliesById(3,id);
				handler.sendEmptyMessage(mWhat);
			} 
		}).start();;
	}
	/**
	 * Created on the main thread, so dispatchMessage runs there and may touch the adapter and
	 * dismiss the progress indicator.
	 */
	private Handler handler=new Handler(){
		public void dispatchMessage(Message msg) {
			if(msg.what==mWhat){
				adapter.setItems(providerNameList);
				progressHUD.dismiss();
			}
		};
	};
}
