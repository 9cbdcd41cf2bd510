/*
 * Shows the signed-in user's in-progress experiments (state 0), each paired with its active step,
 * and keeps a per-row countdown that starts from a time saved in a file. Loading and deleting run
 * on worker threads and report back through the handler, which swaps in the new lists or reloads,
 * while each countdown thread posts one tick per second. The experiment list and the step list are
 * parallel, so row i always reads both at index i. The timer map, the started-ID set and the
 * text-view map are shared between the binding code, the handler and the timer threads.
 */
package com.lanritor.experiment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.Experiment;
import com.lanritor.bean.MyExpProcess;
import com.lanritor.customview.MyConfirmDialog;
import com.lanritor.customview.ProgressHUD;
import com.lanritor.helper.TimerHelper;
import com.lanritor.sqllite.ExperimentDBHelper;
import com.lanritor.util.FileUtil;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * ValidFragment silences the lint warning caused by the constructor that takes arguments.
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class DoingExperimentFragment extends Fragment {
	
	private final static String TAG = DoingExperimentFragment.class.getName();
	private LinearLayout llLoadingFailed;
	private SwipeMenuListView mListView;
	private String userID;
	
    // Parallel to processes: the row at position i uses data.get(i) and processes.get(i), so both
    // lists must keep the same size and order.
    private List<Experiment> data = new ArrayList<Experiment>();
    private List<MyExpProcess> processes = new ArrayList<MyExpProcess>();
    private CommonAdapter<Experiment> mAdapter;
    private ProgressHUD progressHUD;
    private ExperimentDBHelper expDBHelper;
    // 实验开始时间 hashmap,key:实验id, avlue: 实验耗时总秒数
    private HashMap<String, Integer> mTimerMap;
    // 实验开始set集合
    private Set<String> mIsStartSet;
    // 实验计时 text
    private HashMap<String, TextView> mTextMap;

	// Message codes for the handler: load result, delete finished, and one timer tick.
	private int mWhat = 1001;//加载数据
	private int mWhat2 = 1002;//删除数据
	private int mWhat3 = 1003;//计时

    public DoingExperimentFragment() {
    }
    // These lists are shown only until the first load in onResume replaces them.
    public DoingExperimentFragment(List<Experiment> data, List<MyExpProcess> processes) {
        this.data = data;
        this.processes = processes;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onResume runs after this, so userID is set before getData's worker reads it.
        userID = PreferenceUtil.getUserStr(getActivity(), "user", "userID");
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Rebuilt for each new view. The set is synchronized because timer threads read and remove
		// IDs while the UI thread adds them.
		mTimerMap = new HashMap<String, Integer>();
	    mIsStartSet = Collections.synchronizedSet(new HashSet<String>());
	    mTextMap = new HashMap<String, TextView>();
	    expDBHelper = new ExperimentDBHelper(getActivity());
		View view = inflater.inflate(R.layout.doing_experiment_fragment, null);
	    llLoadingFailed = (LinearLayout) view.findViewById(R.id.ll_loading_failed);
		mListView = (SwipeMenuListView) view.findViewById(R.id.listView);
        mAdapter = new CommonAdapter<Experiment>(getActivity(), data, R.layout.experiment_status_item) {
            @Override
            public void convert(ViewHolder helper, Experiment item, int position) {
                initListItem(helper, item, position);
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The position indexes data directly, so data must match what the adapter shows.
                final Experiment experiment = data.get(position);
                // 实验没有启动
                if(!PreferenceUtil.getDefBoolen(getActivity(), experiment.getMyExpID())) {
                    Intent intent = new Intent(getActivity(), StartExperimentActivity.class);
                    intent.putExtra("expInstructionID", experiment.getExpInstructionID());
                    intent.putExtra("experimentName", experiment.getExperimentName());
                    intent.putExtra("myExpID", experiment.getMyExpID());
                    intent.putExtra("isNewExperiment", false);
                    startActivity(intent);
                } 
                // 实验已经启动
                else {
                    Intent intent = new Intent(getActivity(), StartExperimentActivityTwo.class);
                    intent.putExtra("expInstructionID", experiment.getExpInstructionID());
                    intent.putExtra("experimentName", experiment.getExperimentName());
                    intent.putExtra("myExpID", experiment.getMyExpID());
                    intent.putExtra("isNewExperiment", false);
                    startActivity(intent);
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                    long id) {
                final Experiment experiment = data.get(position);
                new MyConfirmDialog(getActivity(), getString(R.string.delete_exp_confirm), getString(R.string.delete), new MyConfirmDialog.OnClickConfirmListener() {
                    @Override
                    public void onAction() {
                        // This dialog is dismissed when the mWhat2 message arrives.
                        progressHUD = ProgressHUD.show(getActivity(), getString(R.string.is_now_delete), true, false, null);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // 删除我的实验
                                expDBHelper.deleteMyExpPRCEbyId(experiment.getMyExpID());
                                handler.sendEmptyMessage(mWhat2);
                            }
                        }).start();
                    }
                });
                // Returning true consumes the long press, so the click listener does not also open
                // the experiment.
                return true;
            }
        });

		return view;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Countdown threads of this view exit on their next tick; the next view starts its own.
		mIsStartSet.clear();
	}
	@Override
	public void onResume() {
		super.onResume();
        // Reloading on every resume picks up changes made in the start screens.
        getData();
	}
	private void initListItem(ViewHolder helper, Experiment item, int position) {
        // Assumes processes is at least as long as data. Both are filled together by getData.
        MyExpProcess process = processes.get(position);
        // 计时
        TextView timerText = helper.getView(R.id.tv_timer);
        // The handler compares this tag with the tick's ID, so a recycled row view does not show
        // another experiment's time.
        timerText.setTag(process.getMyExpID());
        mTextMap.put(process.getMyExpID(), timerText);
        // 获取文件，根据文件读取经过的计时时间
        File file = FileUtil.fileExist(TimerHelper.TIMER_SAVE_PATH, process.getMyExpID() + "-" + (process.getStepNum() - 1) + ".txt");
        if (file != null) {
            String[] contents = FileUtil.getArrayStr(file);
            // 如果有数据
            if (contents != null && contents.length == 5) {
                int seconds = StringUtil.caculateSecond(contents[4]);
                // 计时大于0s且尚未开始计时
                if (seconds > 0 && !mIsStartSet.contains(process.getMyExpID())) {
                    timerText.setText(StringUtil.changeSecondToFormat(seconds));
                    mTimerMap.put(process.getMyExpID(), seconds);
                    mIsStartSet.add(process.getMyExpID());
                    mTextMap.put(process.getMyExpID(), timerText);
                    startTimer(process.getMyExpID());
                }
            }
        } else {
            // 计时
            timerText.setText("00:00:00");
            // Removing the ID makes a running timer thread for it stop on its next tick.
            if (mIsStartSet.contains(process.getMyExpID()))
                mIsStartSet.remove(process.getMyExpID());
        }
        // 实验名称
        TextView name = helper.getView(R.id.tv_exp_name);
        name.setText(item.getExperimentName());
        // 步骤号
        TextView tvStepNum = helper.getView(R.id.tv_step_num);
        tvStepNum.setText(getString(R.string.step) + process.getStepNum());
        // 开始时间
        TextView tvStartTime = helper.getView(R.id.tv_exp_start_time);
        String createTime = item.getCreateTime();
        tvStartTime.setText(getString(R.string.start_time) + StringUtil.getDayStr(createTime));
        // 内容
        TextView content = helper.getView(R.id.tv_step_content);
        content.setText(process.getExpStepDesc());
        TextView remark = helper.getView(R.id.tv_step_remark);
        // The reagent storage lines are added only when a location is present.
        if(StringUtil.isNullOrEmpty(process.getReagentLocation())) {
            remark.setText(getString(R.string.remark_text) + "\n\t" + StringUtil.ensureNotNull(process.getProcessMemo()));
        } else {
            remark.setText(getString(R.string.remark_text) + "\n\t" + StringUtil.ensureNotNull(process.getProcessMemo()) + "\n" + getString(R.string.reagent_save_location) + "\n\t" + StringUtil.ensureNotNull(process.getReagentLocation()));
        }
	}
    
    // Created with the no-argument constructor, so it runs on the looper of the thread that builds
    // the fragment, where views may be touched.
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            //如果是加载数据的handler
            if (msg.what == mWhat) {
                Object[] loaded = (Object[]) msg.obj;
                // data is replaced by the new list and passed to the adapter, while processes is
                // refilled in place.
                data = (List<Experiment>) loaded[0];
                processes.clear();
                processes.addAll((List<MyExpProcess>) loaded[1]);
                if (progressHUD != null)
                    progressHUD.dismiss();
                // 数据大于0条
                if(data.size() > 0) {
                    llLoadingFailed.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mAdapter.setItems(data);
                } 
                // 数据为0条,"没有数据"页面
                else {
                    llLoadingFailed.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
               
            } else if(msg.what == mWhat2) {
                if (progressHUD != null)
                    progressHUD.dismiss();
                // Reloads so the deleted experiment drops out of both lists.
                getData();
            } 
            else if (msg.what == mWhat3) {
                // Each tick carries the experiment ID in obj and the remaining seconds in arg1.
                String timerExpID = (String) msg.obj;
                TextView currTimerText = mTextMap.get(timerExpID);
                int second = msg.arg1;
                if (currTimerText != null && timerExpID.equals(currTimerText.getTag()))
                    currTimerText.setText(StringUtil.changeSecondToFormat(second));
            }
        };
    };
	    
    /**
     * 实验计时
     * 
     * @param myExpID
     *            实验对象id
     */
    private void startTimer(final String myExpID) {
        // Keeps the set that existed at start. onDestroyView clears that set, so this thread stops
        // even after a new view creates a fresh set.
        final Set<String> startSet = mIsStartSet;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 获取该实验对象已经耗时总秒数
                int second = mTimerMap.get(myExpID);
                // Each pass sleeps one second, counts down, checks the set, then posts. Starting
                // from 3, it posts 2, 1 and 0, then removes the ID and exits.
                while (second >= 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (second > 0)
                        second--;
                    else
                        second = 0;
                    // 如果mIsStartSet已经移除该实验
                    if (!startSet.contains(myExpID))
                        break;
                    Message msg = new Message();
                    msg.what = mWhat3;
                    msg.obj = myExpID;
                    msg.arg1 = second;
                    handler.sendMessage(msg);
                    if (second == 0) {
                        // Freeing the ID at zero lets a later bind start a new timer for it.
                        startSet.remove(myExpID);
                        break;
                    }
                }
            }
        }).start();
    }
	    
    /**
     * 获取数据
     */
    private void getData() {
    	// Both lists are loaded on the worker thread and swapped in together by the load message
    	// on the UI thread.
    	progressHUD = ProgressHUD.show(getActivity(), getString(R.string.loading), true, false, null);
    	new Thread(new Runnable() {
    		@Override
    		public void run() {
				// A separate helper is used on this worker thread.
				ExperimentDBHelper expDBHelper = new ExperimentDBHelper(getActivity());
				// 我的实验列表信息
				List<Experiment> newData = expDBHelper.getExperimentListByState(0, userID);
				List<MyExpProcess> newProcesses = new ArrayList<MyExpProcess>();
				int len = newData.size();
                for (int i = 0; i < len; i++) {
                    // 获取我的最新步骤信息
                    MyExpProcess process = expDBHelper.getActiveStep(newData.get(i).getMyExpID(), "1");
                    newProcesses.add(process);
                }
				// The array order (experiments, then steps) must match the unpacking in the mWhat
				// branch.
				handler.sendMessage(handler.obtainMessage(mWhat, new Object[] { newData, newProcesses }));
    		}
		}).start();
    }
    
    // Converts using the display density. At density 2.0, 10 dp becomes 20 px.
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
            getResources().getDisplayMetrics()); 
    }
    // Divides by the scaled density and rounds half up. For 30 px at 1.5, 20 + 0.5 truncates to
    // 20.
    public static int px2sp(Context context, float pxValue) { 
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity; 
        return (int) (pxValue / fontScale + 0.5f); 
    } 
}
