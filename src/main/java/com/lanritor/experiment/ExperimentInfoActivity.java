/*
 * Shows the details of one experiment instruction and collects a topic name and an optional task
 * before the experiment starts. The instruction is read from the local database on a worker
 * thread, and a Handler fills the text views on the UI thread. Tapping the task field fetches the
 * subject list over the network into a dropdown, and confirming opens a popup that leads to a
 * quick start or to sample preparation. The chosen values live in public static fields rather than
 * extras, and onCreate gives myExpID a fresh UUID each time the screen is created.
 */
package com.lanritor.experiment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.Instruction;
import com.lanritor.bean.Subject;
import com.lanritor.customview.QuickOrPreparetoExpPopWindow;
import com.lanritor.helper.ExperimentNetHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.sqllite.InstructionDBHelper;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.ToastUtil;
import com.lanritor.util.UUIDUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 实验信息界面
 *
 */
public class ExperimentInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message code the worker thread sends once the database query returns, whether or not a row
     * was found.
     */
    protected static final int QUERY_SUCCESS = 0;
    private RelativeLayout rlBack;
    private Button btnNext;
    public static String expInstructionID;
    public static String myExpID;
    private TextView tvExpTitle, tvExpDesc, tvExpThory, tvExpCategory, tvExpSubCategory,tvTaskName;
    private EditText etTopicName;
    private Instruction instruction;
    /**
     * Set at the end of initView and cleared in onDestroy, so it is non-null only while this
     * screen exists.
     */
    public static ExperimentInfoActivity instance;
    public static String experimentName;
    public static String topicName;
    public static String taskName;
    /**
     * Read from the launching intent and passed on unchanged to whichever screen the popup opens.
     */
    private boolean isFromInstrucList;
    // 快速实验或预备实验
    private QuickOrPreparetoExpPopWindow mPopupWindow;

    private ListView mListView;
    private List<Subject> subjectList = new ArrayList<Subject>();
    /**
     * Static and never reset in onCreate, so it keeps the last picked subject across screen
     * instances until a new item is picked.
     */
    public static String subjectID;
    /**
     * Rebuilt on every tap of the task field; the subject-list callback and item clicks dismiss
     * whichever instance is current.
     */
    private android.widget.PopupWindow pw;
    private CommonAdapter<Subject> sujectAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experiment_info);
        // The extras are read before getData runs, because the worker thread looks up the
        // instruction by expInstructionID.
        isFromInstrucList = this.getIntent().getBooleanExtra("isFromInstrucList", false);
        myExpID = UUIDUtil.getUUID();
        expInstructionID = getIntent().getStringExtra("expInstructionID");
        experimentName = getIntent().getStringExtra("experimentName");
        initView();
        getData();
    }

    private void getData() {
        new Thread(new Runnable() {

            @SuppressWarnings("static-access")
            @Override
            public void run() {
                InstructionDBHelper dbHelper = new InstructionDBHelper(ExperimentInfoActivity.this);
                // The instruction field is written on the worker thread and read only after the
                // message arrives. A null result leaves the text views unchanged.
                instruction = dbHelper.onlyGetInstructionById(expInstructionID);
                handler.sendEmptyMessage(QUERY_SUCCESS);
            }
        }).start();
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread and may touch views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QUERY_SUCCESS:
                    if (instruction != null) {
                        tvExpTitle.setText(instruction.getExperimentName());
                        tvExpDesc.setText(instruction.getExperimentDesc());
                        tvExpThory.setText(instruction.getExperimentTheory());
                        tvExpCategory.setText(instruction.getExpCategoryName());
                        tvExpSubCategory.setText(instruction.getExpSubCategoryName());
                    }
                    break;

                default:
                    break;
            }
        };
    };


    private void initView() {
        // Each option dismisses the popup before starting its screen. The quick option also marks
        // the experiment as new.
        mPopupWindow = new QuickOrPreparetoExpPopWindow(this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                Intent intent = null;
                switch (v.getId()) {

                    case R.id.tv_quick_exp:
                        // 快速实验
                        intent = new Intent(ExperimentInfoActivity.this, StartExperimentActivity.class);
                        intent.putExtra("isNewExperiment", true);
                        intent.putExtra("isFromInstrucList", isFromInstrucList);
                        startActivity(intent);
                        break;

                    case R.id.tv_prepare_to_exp:
                        // 进入实验
                        intent = new Intent(ExperimentInfoActivity.this, LabSampleActivity.class);
                        intent.putExtra("isFromInstrucList", isFromInstrucList);
                        startActivity(intent);

                        break;

                    default:
                        break;
                }
            }
        });

        rlBack = (RelativeLayout) findViewById(R.id.back_layout);
        btnNext = (Button) findViewById(R.id.btn_confirm);
        rlBack.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        tvExpTitle = (TextView) findViewById(R.id.tv_experiment_title);
        tvExpDesc = (TextView) findViewById(R.id.tv_experiment_desc);
        tvExpThory = (TextView) findViewById(R.id.tv_experiment_thory);
        tvExpCategory = (TextView) findViewById(R.id.tv_experiment_category);
        tvExpSubCategory = (TextView) findViewById(R.id.tv_experiment_subcategory);
        etTopicName = (EditText) findViewById(R.id.et_topic_name);
        tvTaskName = (TextView) findViewById(R.id.tv_task_name);
        tvTaskName.setOnClickListener(this);
        instance = this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                this.finish();
                break;

            case R.id.btn_confirm:
                // A blank or whitespace-only topic shows a toast and returns before the popup is
                // shown.
                topicName = etTopicName.getEditableText().toString().trim();
                if(TextUtils.isEmpty(topicName)){
                    ToastUtil.show(ExperimentInfoActivity.this, R.string.input_exp_name);
                    return;
                }
                // 隐藏软件盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard is hidden first so it does not cover the centred popup.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                mPopupWindow.showAtLocation((View) findViewById(R.id.layout), Gravity.CENTER, 0, 0);

                break;
            case R.id.tv_task_name:
                // A new ListView and adapter are built on each tap. The adapter starts with
                // whatever subjectList holds from an earlier fetch until getSubjectData replaces
                // it.
                mListView = new ListView(this);
                mListView.setBackgroundResource(R.drawable.listview_bg);
                mListView.setDivider(null);
                mListView.setDividerHeight(0);
                sujectAdapter = new CommonAdapter<Subject>(this, subjectList,
                        R.layout.item_reagent_first_list) {

                    @Override
                    public void convert(ViewHolder helper, Subject item, int position) {
                        initItem(helper, item);
                    }
                };
                mListView.setAdapter(sujectAdapter);

                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The position indexes the subjectList field, which the network callback
                        // replaces with the latest response.
                        taskName = subjectList.get(position).getSubjectName();
                        tvTaskName.setText(taskName);
                        subjectID = subjectList.get(position).getSubjectID();
                        pw.dismiss();
                    }
                });

                getSubjectData();

                // The popup is 4 px narrower than the task field and 150 dp tall. At density 2.0
                // that is 300 px.
                pw = new PopupWindow(mListView,tvTaskName.getWidth()- 4,dip2px(this,150));
                // 点外部消失，设置后要加.showAsDropDown(view)
                pw.setBackgroundDrawable(new BitmapDrawable());
                pw.setFocusable(true);
                // The 2 px right shift centres the 4 px-narrower popup under the field, and the -5
                // lifts it slightly onto the field's edge.
                pw.showAsDropDown(tvTaskName,2,-5);
                break;
            default:
                break;
        }
    }
    private void getSubjectData() {
        RequestParams param = new RequestParams();
        // The request carries only the userID stored in preferences under "user".
        param.put("userID", PreferenceUtil.getUserStr(ExperimentInfoActivity.this, "user", "userID"));
        ExperimentNetHelper.getSubjectList(ExperimentInfoActivity.this
                , param, new UiContentListener() {
                    @Override
                    public void getUiContent(Object uiContent) {
                        // A null response changes nothing. A non-empty list goes to the field and
                        // the adapter. An empty list also replaces the field, but shows a toast
                        // and closes the dropdown.
                        if (uiContent != null) {
                            subjectList = (List<Subject>) uiContent;
                            if (subjectList.size() > 0){
                                sujectAdapter.setItems(subjectList);
                            }else{
                                ToastUtil.show(ExperimentInfoActivity.this,R.string.no_data);
                                pw.dismiss();
                            }
                        }
                    }
                });
    }

    protected void initItem(ViewHolder helper, Subject item) {
        TextView tvName = (TextView) helper.getView(R.id.tv_name);
        tvName.setText(item.getSubjectName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference stops it from holding a destroyed activity.
        instance = null;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // Scales by display density and adds 0.5 so the int cast rounds to the nearest pixel. For
        // example, 5 dp at density 1.5 gives 7.5 + 0.5 = 8 px.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
