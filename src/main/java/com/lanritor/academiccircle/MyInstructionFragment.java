/*
 * Shows the instructions stored in the local database for one user and lets the user open, pick or
 * delete them. onCreateView reads the "userID", "selectedDate" and "source" arguments, builds the
 * adapter, then calls getCommData, which loads rows from InstructionDBHelper into myData and hands
 * them to the adapter. A tap either returns the chosen instruction to the calling activity or
 * opens its detail screen, depending on "source". A long press asks for confirmation, deletes the
 * row on a background thread, and then sends message 1 to the handler, which reloads the list from
 * the database.
 */
package com.lanritor.academiccircle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.Instruction;
import com.lanritor.customview.MyConfirmDialog;
import com.lanritor.customview.ProgressHUD;
import com.lanritor.instruction.InstructionDetailNewActivity;
import com.lanritor.sqllite.InstructionDBHelper;
import com.lanritor.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的Fragment 取缓存数据
 */
public class MyInstructionFragment extends BaseFragment {

    private ListView mListView;
    /**
     * Click handlers index this list by adapter position, so it must stay in the same order as the
     * adapter's items; getCommData replaces it and passes the new list to setItems to keep the two
     * in step.
     */
    private List<Instruction> myData = new ArrayList<Instruction>();
    private CommonAdapter<Instruction> myAdapter;
    private ProgressHUD progressHUD;

    private LinearLayout llLoadingFailed;
    private String userID;
    @SuppressWarnings("unused")
	private String selectedDate;

    /**
     * Built when the fragment is created, so it runs on the main thread. Message 1 is sent only by
     * deleteInstruction once the database delete is done: it dismisses the progress dialog and
     * reloads the list.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (progressHUD != null) {
                        progressHUD.dismiss();
                    }
                    getCommData();
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.fragment_myinstruction, null);
        llLoadingFailed = (LinearLayout) view.findViewById(R.id.ll_loading_failed);
        mListView = (ListView) view.findViewById(R.id.lv_fragment_instruction);

        // getArguments() must be non-null and carry "userID"; every database query and delete in
        // this class is scoped by it.
        userID = getArguments().getString("userID");
        selectedDate = getArguments().getString("selectedDate");
        // 初始化Adapter
        myAdapter = new CommonAdapter<Instruction>(getActivity(), myData, R.layout.item_my_instruction) {
            public void convert(ViewHolder helper, Instruction item, int position) {
                initListItem(helper, item, position);
            }
        };

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 // The "source" argument picks the mode: when opened from the calendar plan the
                 // list acts as a picker, otherwise as a browser.
                 if("CalendarPlanActivity".equals(getArguments().getString("source"))){
	                 	Instruction instruction = myData.get(position);
	                 	Intent intent = new Intent();
	                 	intent.putExtra("expInstructionID", instruction.getExpInstructionID());
	        			intent.putExtra("experimentName", instruction.getExperimentName());
	        			// The result intent carries the same two extras as the detail intent, so
	        			// the caller reads the chosen instruction from "expInstructionID" and
	        			// "experimentName".
	        			getActivity().setResult(getActivity().RESULT_OK, intent);
	        			getActivity().finish();
                 }else{
                	 Instruction instruction = myData.get(position);
                     Intent intent = new Intent(getActivity(), InstructionDetailNewActivity.class);
                     intent.putExtra("expInstructionID", instruction.getExpInstructionID());
                     intent.putExtra("experimentName", instruction.getExperimentName());
                     // Whether the instruction is stored locally is checked against the database
                     // at tap time, not cached in the row.
                     intent.putExtra("isDownLoad", isInstructionExist(instruction.getExpInstructionID(), userID));
                     intent.putExtra("source", "ChooseInstruction");
                     startActivity(intent);
                 }
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // position is captured when the long press happens; the delete uses it both to
                // read the ID here and to remove the row later.
                new MyConfirmDialog(getActivity(), getString(R.string.delete_instruc_confirm),
                		getString(R.string.delete), new MyConfirmDialog.OnClickConfirmListener() {
                            public void onAction() {
                                deleteInstruction(position, myData.get(position).getExpInstructionID());
                            }
                        });
                return true;
            }
        });
        
        // Loads rows and toggles the empty layout before the adapter is attached to the list.
        getCommData();
        mListView.setAdapter(myAdapter);
        return view;
    }

    private void deleteInstruction(final int position, final String expInstructionID) {
        // This dialog stays up until message 1 reaches the handler.
        progressHUD = ProgressHUD.show(getActivity(), getString(R.string.loading), true, false, null);

        // The database delete runs off the main thread, and the list changes are posted back to
        // the handler because views may only be touched on the main thread.
        new Thread(new Runnable() {
            public void run() {

                // 先删除数据库中的指定实验ID的实验指导书
                InstructionDBHelper instructionDBHelper = new InstructionDBHelper(getActivity());

                // 删除数据库中的实验
                instructionDBHelper.deleteInstructionById(expInstructionID, userID);

                // 删除内存中的数据
                handler.post(new Runnable() {
                    public void run() {
                        myData.remove(position);
                        myAdapter.notifyDataSetChanged();
                    }
                });
                // The post above and this message go into the same queue in order, so the row
                // removal runs before the reload.
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    protected void initListItem(ViewHolder helper, Instruction item, int position) {
        LinearLayout llGap = (LinearLayout) helper.getView(R.id.ll_gap);
        // The gap view is hidden only for the first row, so there is no spacing above the top
        // item.
        if (position == 0) {
            llGap.setVisibility(View.GONE);
        } else {
            llGap.setVisibility(View.VISIBLE);
        }

        TextView tvName = (TextView) helper.getView(R.id.tv_instruction_name);
        tvName.setText(item.getExperimentName());

        TextView tvUploadTime = (TextView) helper.getView(R.id.tv_upload_time);
        String downloadTime = item.getDownloadTime();
        // With no download time only the label is shown; otherwise the text is label, day count,
        // suffix, e.g. if calcuDays returns 3 it reads label, "3", then the days-ago string.
        if (TextUtils.isEmpty(downloadTime)) {
            tvUploadTime.setText(getString(R.string.download_time));
        } else {
            tvUploadTime.setText(getString(R.string.download_time) + StringUtil.calcuDays(downloadTime)
                    + getString(R.string.days_ago));
        }
    }

    @Override
    protected void lazyLoad() {}

    private void getCommData() {
        // A new helper is created on each call; the query asks for 10 rows for this user.
        InstructionDBHelper insDBHelper = new InstructionDBHelper(getActivity());
        myData = insDBHelper.getInstructionListByNum(10, userID);

        if (myData.size() > 0) {
            llLoadingFailed.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            myAdapter.setItems(myData);

        } else {
            // When no rows come back the adapter is not updated, so it keeps its previous items
            // while the list is hidden behind the failure layout.
            llLoadingFailed.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * 判断某一实验指导书是否已经下载到本地
     * 
     * @param expInstructionID 实验指导书ID
     * @return 如果存在，返回true；否则，返回false
     */
    private boolean isInstructionExist(String expInstructionID, String userID) {
        InstructionDBHelper dbHelper = new InstructionDBHelper(getActivity());

        return dbHelper.instructionIsExist(expInstructionID, userID);
    }
}
