/*
 * Shows one reagent's details for an instruction. onCreate reads the instruction and reagent IDs
 * from the intent, binds the views in initView and then requests the detail in getData. The
 * callback copies each field of the returned detail into its text view, so initView must run
 * before getData.
 */
package com.lanritor.instruction;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.bean.ExpReagentDetail;
import com.lanritor.helper.InstructionNetHelper;
import com.lanritor.inter.UiContentListener;
import com.loopj.android.http.RequestParams;

public class ReagentDetailActivity extends BaseActivity {
	private static final String TAG = ReagentDetailActivity.class.getName();
	private RelativeLayout back;
	private TextView tvReagentName;
	private TextView tvProductName ;
	private TextView tvStandardName;
	private TextView tvChemistryName;
	private TextView tvSasNum;
	private TextView tvSupplierName;
	private TextView tvExplainName;
	private TextView tvFirstLevelName;
	private TextView tvSecondLevelName;
	private TextView tvLocationName;
	private TextView tvModelNum;
	private String expInstructionID;
	private String reagentID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reagent_detail_activity);
		// Both IDs come from intent extras and are sent as request parameters unchanged; a missing
		// extra is null.
		expInstructionID = getIntent().getStringExtra("expInstructionID");
		reagentID = getIntent().getStringExtra("reagentID");
		initView();
		getData();
	}
	private void getData(){
		RequestParams params = new RequestParams();
		params.put("expInstructionID", expInstructionID);
		params.put("reagentID", reagentID);
		InstructionNetHelper.getExpReagentDetail(this, params, new UiContentListener() {
			@Override
			public void getUiContent(Object uiContent) {
				// A null result leaves every text view as laid out, with no message shown.
				if (uiContent != null) {
					ExpReagentDetail expReagentDetail = (ExpReagentDetail) uiContent;
					// Field names do not always match the data they show: tvSasNum gets the CAS
					// number, tvModelNum the product number, tvProductName the agents value and
					// tvLocationName the origin place.
					tvReagentName.setText(expReagentDetail.getReagentName());
					tvChemistryName.setText(expReagentDetail.getChemicalName());
					tvSupplierName.setText(expReagentDetail.getSupplier());
					tvFirstLevelName.setText(expReagentDetail.getLevelOne());
					tvSecondLevelName.setText(expReagentDetail.getLevelTwo());
					tvLocationName.setText(expReagentDetail.getOriginPlace());
					tvModelNum.setText(expReagentDetail.getProductNo());
					tvProductName.setText(expReagentDetail.getAgents());
					tvStandardName.setText(expReagentDetail.getSpecification());
					tvSasNum.setText(expReagentDetail.getCasNo());
					tvExplainName.setText(expReagentDetail.getMemo());
				}
			}
		});
		
		
	}
	private void initView() {
		back = (RelativeLayout)findViewById(R.id.back_layout);
		// The back area only finishes this activity.
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		tvReagentName = (TextView) findViewById(R.id.reagent_name);
		tvChemistryName = (TextView) findViewById(R.id.chemistry_name);
		tvSupplierName = (TextView) findViewById(R.id.supplier_name);
		tvFirstLevelName = (TextView) findViewById(R.id.first_level_name);
		tvSecondLevelName = (TextView) findViewById(R.id.second_level_name);
		tvLocationName = (TextView) findViewById(R.id.location_name);
		tvModelNum = (TextView) findViewById(R.id.model_num);
		tvProductName = (TextView) findViewById(R.id.product_name);
		tvStandardName = (TextView) findViewById(R.id.standard_name);
		tvSasNum = (TextView) findViewById(R.id.sas_num);
		tvExplainName = (TextView) findViewById(R.id.explain_name);
	}

}
