/*
 * Shows hot experiment instructions in a paged list loaded by
 * InstructionNetHelper.getHotInstructionList. lazyLoad starts the first request, and load-more or
 * the retry text asks for further pages, with offset equal to the number of items merged so far.
 * Each callback merges its page, turns load-more on or off against the server total, and switches
 * between the list, a no-data view and a retry view. Tapping a row either returns the
 * instruction's ID and name to the host activity, when the "source" argument is
 * "CalendarPlanActivity", or opens InstructionDetailNewActivity with whether the instruction is
 * stored locally for the user.
 */
package com.lanritor.academiccircle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.Instruction;
import com.lanritor.customview.ProgressHUD;
import com.lanritor.customview.RefreshListView;
import com.lanritor.helper.InstructionNetHelper;
import com.lanritor.instruction.InstructionDetailNewActivity;
import com.lanritor.inter.UiContentListener;
import com.lanritor.sqllite.InstructionDBHelper;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HotInstructionFragment extends BaseFragment {
	private LinearLayout llLoadingFailed;
	private TextView tvNoData;
	private LinearLayout llTorefresh;
	private TextView tvToRefresh;
	private RefreshListView mListView;
	private List<Instruction> hotdata = new ArrayList<Instruction>();
	private CommonAdapter<Instruction> hotAdapter;
	private ProgressHUD progressHUD;
	private String userID;
	private String selectedDate;
	private int limit = 10;
	private int offset = 0;
	/**
	 * All instructions loaded so far; its size becomes the next request's offset.
	 */
	private List<Instruction> newData = new ArrayList<Instruction>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_instruction, null);
		llLoadingFailed = (LinearLayout) view
				.findViewById(R.id.ll_loading_failed);
		tvNoData = (TextView) view.findViewById(R.id.tv_no_data);
		llTorefresh = (LinearLayout) view.findViewById(R.id.ll_to_refresh);
		tvToRefresh = (TextView) view.findViewById(R.id.tv_to_refrsh);
		tvToRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getHotData();
			}
		});
		mListView = (RefreshListView) view.findViewById(R.id.lv_hot_instruc);
		// Read from the fragment arguments, so the fragment has to be created with an arguments
		// Bundle set.
		selectedDate = getArguments().getString("selectedDate");
		userID = getArguments().getString("userID");
		// 初始化列表
		hotAdapter = new CommonAdapter<Instruction>(getActivity(), hotdata,
				R.layout.item_hot_instruction) {

			@Override
			public void convert(ViewHolder helper, Instruction item,
					int position) {
				initListItem(helper, item, position);

			}

		};

		// Load-more is on before any data arrives; the first response turns it off if everything
		// is already loaded.
		mListView.isEnableLoadMore(true);
		mListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onPullDownRefresh() {
			
			}

			@Override
			public void OnLoadingMore()
			{
				getHotData();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if ("CalendarPlanActivity".equals(getArguments().getString("source")))
				{
					
					// hotdata is indexed at position - 1, so a click at list position 1 picks the
					// first instruction.
					Instruction instruction = hotdata.get(position - 1);
					Intent intent = new Intent();
					intent.putExtra("expInstructionID",
							instruction.getExpInstructionID());
					intent.putExtra("experimentName", instruction.getExperimentName());
					// Sends the chosen instruction back as the host activity's result and closes
					// it.
					getActivity().setResult(FragmentActivity.RESULT_OK, intent);
					getActivity().finish();
				}
				else
				{
					Instruction instruction = hotdata.get(position - 1);
					Intent intent = new Intent(getActivity(),InstructionDetailNewActivity.class);
					intent.putExtra("expInstructionID",
							instruction.getExpInstructionID());
					intent.putExtra("experimentName",
							instruction.getExperimentName());
					// isDownLoad comes from the local database lookup for this instruction and
					// user.
					intent.putExtra(
							"isDownLoad",
							isInstructionExist(
									instruction.getExpInstructionID(), userID));
					intent.putExtra("source", "ChooseInstruction");
					startActivity(intent);
				}
			}
		});
		mListView.setAdapter(hotAdapter);

		return view;
	}

	protected void initListItem(ViewHolder helper, Instruction item,
			final int position) {
		LinearLayout llGap = helper.getView(R.id.ll_gap);
		// The spacer is hidden above the first row only.
		if(position==0){
			llGap.setVisibility(View.GONE);
		}else{
			llGap.setVisibility(View.VISIBLE);
		}
		TextView tvName = helper.getView(R.id.tv_instruction_name);
		tvName.setText(item.getExperimentName());
		TextView tvUploadTime = helper.getView(R.id.tv_upload_time);
		tvUploadTime.setText(getString(R.string.upload_time_text)
				+ item.getnDaysAgo() + getString(R.string.ago));
		TextView tvReview = helper.getView(R.id.tv_review);
		tvReview.setText(item.getReviewCount() + "");
		TextView tvDownload = helper.getView(R.id.tv_download);
		tvDownload.setText(item.getDownloadCount() + "");
	}

	/**
	 * Loading is started from the BaseFragment lazyLoad hook rather than from onCreateView.
	 */
	@Override
	protected void lazyLoad() {
		getHotData();
	}

	private void getHotData()
	{

		RequestParams params = new RequestParams();
		// Only offset moves; with 20 items merged the request asks for offset 20 and limit 10.
		offset = newData.size();
		params.put("limit", limit + "");
		params.put("offset", offset + "");
		final UiContentListener searchFriend = new UiContentListener()
		{
			@Override
			public void getUiContent(Object uiContent)
			{
				// Ends the loading state before checking the result, so a failed call also ends
				// it.
				mListView.RefreshFinished();
				if (uiContent != null)
				{
					// Builds the merged list from the current hotdata plus the new page.
					newData = new ArrayList<Instruction>();
					newData.addAll(hotdata);
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) uiContent;
					List<Instruction> currentData = (List<Instruction>) map.get("list");
					int total = (Integer) map.get("total");
					newData.addAll(currentData);
					// A non-empty merge shows the list; an empty one shows the no-data text.
					if (newData.size() > 0)
					{

						llLoadingFailed.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						if (newData.size() < total)
						{
							mListView.isEnableLoadMore(true);
						}
						else
						{
							mListView.isEnableLoadMore(false);
						}
						hotAdapter.setItems(newData);
					}
					else
					{
						llLoadingFailed.setVisibility(View.VISIBLE);
						tvNoData.setVisibility(View.VISIBLE);
						llTorefresh.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
					}
				}
				else
				{
					// A null response shows the retry view and hides the list.
					llLoadingFailed.setVisibility(View.VISIBLE);
					tvNoData.setVisibility(View.GONE);
					llTorefresh.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);

				}
			}
		};
		InstructionNetHelper.getHotInstructionList(getActivity(), params, searchFriend);
	}

	/**
	 * @param instructionID
	 *            指导书ID
	 * @param userID
	 *            用户ID
	 * @return true:指导书存在 false: 指导书不存在
	 **/
	private boolean isInstructionExist(String instructionID, String userID)
	{
		// A new InstructionDBHelper is created for each check.
		InstructionDBHelper helper = new InstructionDBHelper(getActivity());
		return helper.instructionIsExist(instructionID, userID);
	}
}
