/*
 * Fetches the credit rules as question-and-answer pairs and shows them in a list. initView creates
 * the adapter over an empty list before getData runs, so the reply only has to replace the rows.
 * Each row puts the question and the answer in two text views, converting lone carriage returns in
 * the answer to line breaks.
 */
package com.lanritor.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.IntegralRuleBean;
import com.lanritor.helper.MineHelper;
import com.lanritor.inter.UiContentListener;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class IntegralRuleActivity extends BaseActivity {

	private RelativeLayout rlBack;
	
	private ListView mListView;
	private CommonAdapter<IntegralRuleBean> mAdapter;
	/**
	 * Empty until the reply; then replaced as a whole by the fetched list.
	 */
	private List<IntegralRuleBean> integralRuleList = new ArrayList<IntegralRuleBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_rule);
		initView();
		// Runs after initView because the callback calls setItems on the adapter built there.
		getData();
	}
	
	private void getData() {
		// The rule request carries no parameters.
		RequestParams params = new RequestParams();
		MineHelper.getCreditRule(IntegralRuleActivity.this, params, new UiContentListener() {
			
			@Override
			public void getUiContent(Object uiContent) {
				// A null reply keeps the empty list, so the screen shows no rows.
				if (uiContent != null) {
					integralRuleList = (List<IntegralRuleBean>) uiContent;
					mAdapter.setItems(integralRuleList);
				}
			}
		});
	}
		
	private void initView() {
		rlBack = (RelativeLayout) findViewById(R.id.back_layout);
		rlBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mListView = (ListView) findViewById(R.id.lv_integral_rule);
		mAdapter = new CommonAdapter<IntegralRuleBean>(this,integralRuleList,R.layout.item_integral_rule) {
			
			@Override
			public void convert(ViewHolder helper, IntegralRuleBean item, int position) {
				initListItem(helper,item);
				
			}
		};
		mListView.setAdapter(mAdapter);
	}
	
	protected void initListItem(ViewHolder helper, IntegralRuleBean item) {
		TextView tvQuestion = helper.getView(R.id.tv_question);
		TextView tvAnswer = helper.getView(R.id.tv_answer);
		tvQuestion.setText(item.getCreditsRuleQ());
		String creditsRuleA = item.getCreditsRuleA();
		// Each carriage return becomes carriage return plus newline, so an answer such as "a\rb"
		// shows as two lines.
		if (creditsRuleA.contains("\r")) {
			creditsRuleA = creditsRuleA.replace("\r", "\r\n");
		}
		tvAnswer.setText(creditsRuleA);		
	}

}
