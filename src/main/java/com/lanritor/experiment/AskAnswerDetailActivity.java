/*
 * Loads the answers to one question through ExperimentNetHelper, keeps them in newData with the
 * server count in total, and shows them in a paging RefreshListView whose rows initItem fills.
 * getData serves both loading more and the refresh after a send; the isAskSucessBack flag switches
 * it from appending the next page of ten to fetching only the newest answer. Sending and
 * long-press deleting both call the server first, then update newData, total and the count header.
 * Voice input through SpeechUtils writes its text into the same field that sending reads.
 */
package com.lanritor.experiment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.Answer;
import com.lanritor.customview.MyConfirmDialog;
import com.lanritor.customview.RefreshListView;
import com.lanritor.helper.ExperimentNetHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.CircleBitmapDisplayer;
import com.lanritor.util.JsonParser;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.SpeechUtils;
import com.lanritor.util.StringUtil;
import com.lanritor.util.ToastUtil;
import com.lanritor.yunwang.ui.ScanP2PInfoActivity;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows one question and its answers page by page, and lets the user add an answer by typing or by
 * voice. When it closes with at least one answer, it returns the first answer's text and the total
 * count; after its last answer is deleted, a count of 0.
 */
public class AskAnswerDetailActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout rlBack;
    private TextView tvAsk;
    private TextView tvAnswerCount;
    private RefreshListView mListView;
    private ImageLoader mImageLoader;
    private DisplayImageOptions cOption;
    private ImageView ivToSpeak;
    private ImageView ivHintPic;
    private EditText etAnswer;
    private TextView tvSend;
    private String questionDetail;
    private CommonAdapter<Answer> mAdapter;
    /**
     * Set only after a successful send and cleared by the next non-null getData response; while it
     * is set, getData fetches one answer from offset 0 and prepends it instead of appending a
     * page.
     */
    private boolean isAskSucessBack;
    private String myQuestionID;
    /**
     * The list last handed to the adapter; its size is the next paging offset and its first
     * element is returned as answerDetail on back.
     */
    private List<Answer> newData;
    private String userID;
    private String expInstructionID;
    private String expStepID;
    private SpeechUtils mSpeechUtils;
    /**
     * Server-reported answer count, decremented locally on delete; whether it is non-zero decides
     * if a result is set on back, and it limits how many pages can load.
     */
    private int total;

    /**
     * Starts with a page size of ten from offset 0 and empty lists, so newData.size() is 0 before
     * the first response.
     */
    public AskAnswerDetailActivity() {
        this.answerList = new ArrayList<Answer>();
        this.limit = 10;
        this.offset = 0;
        this.newData = new ArrayList<Answer>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_and_answer_detail);
        setSwipeBackEnable(false);
        // The extras must be read before initView, which puts questionDetail into the header, and
        // before getData, which sends myQuestionID.
        userID = PreferenceUtil.getUserStr(this, "user", "userID");
        myQuestionID = getIntent().getStringExtra("myQuestionID");
        expInstructionID = getIntent().getStringExtra("expInstructionID");
        expStepID = getIntent().getStringExtra("expStepID");
        questionDetail = getIntent().getStringExtra("questionDetail");
        mSpeechUtils = new SpeechUtils();
        initView();
        getData();
    }

    /**
     * The response callback rebuilds newData, then updates the load-more state, the count header
     * and the adapter.
     */
    private void getData() {
        RequestParams params = new RequestParams();
        // after sending an answer only the newest one is fetched and put at the top
        if(isAskSucessBack){
            this.offset = 0;
            this.limit = 1;
        }else{
            // Paging continues from what is already shown: with 20 answers held the request is
            // offset 20, limit 10.
            this.offset = newData.size();
            this.limit = 10;
        }
        params.put("myQuestionID", myQuestionID);
        params.put("limit", limit+"");
        params.put("offset", offset+"");
        ExperimentNetHelper.getAnswerList(this, params, new UiContentListener() {
            @Override
            public void getUiContent(Object uiContent) {
                // The loading indicator is stopped before the null check, so a null response does
                // not leave it running.
                mListView.RefreshFinished();
                if(uiContent != null){
                    // A new ArrayList is built from answerList and then extended with the server
                    // page, rather than the current newData being changed in place.
                    newData = new ArrayList<Answer>();
                    newData.addAll(answerList);
                    Map<String, Object> map = (Map<String, Object>) uiContent;
                    List<Answer> currentData = (List<Answer>) map.get("answerList");
                    // The response map must carry answerList as a List<Answer> and total as an
                    // Integer, or these casts throw ClassCastException.
                    total = (Integer) map.get("total");
                    if(isAskSucessBack){
                        isAskSucessBack = false;
                        newData.addAll(0, currentData);
                    }else{
                        newData.addAll(currentData);
                    }
                    // Loading more stays enabled while fewer answers are held than the server
                    // total: 10 of 25 enables it, 25 of 25 disables it.
                    if(newData.size() < total){
                        mListView.isEnableLoadMore(true);
                    }else{
                        mListView.isEnableLoadMore(false);
                    }
                    tvAnswerCount.setText(getString(R.string.answer_detail)+"（"+total+"）");
                    mAdapter.setItems(newData);
                }
            }
        });

    }

    private void initView() {
        // Avatars are cached in memory and on disc and drawn round by CircleBitmapDisplayer.
        mImageLoader = ImageLoader.getInstance();
        cOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new CircleBitmapDisplayer())
                .build();
        rlBack = (RelativeLayout) findViewById(R.id.back_layout);
        rlBack.setOnClickListener(this);
        tvAsk = (TextView) findViewById(R.id.tv_ask);
        tvAsk.setText(questionDetail);
        tvAnswerCount = (TextView) findViewById(R.id.tv_answer_count);
        mListView = (RefreshListView) findViewById(R.id.lv_answer_detail);
        mListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            // Pull-down refresh does nothing; only reaching the bottom triggers getData for the
            // next page.
            @Override
            public void onPullDownRefresh() {}

            @Override
            public void OnLoadingMore() {
                getData();
            }
        });
        // The adapter starts on answerList; later content arrives through setItems with newData.
        mAdapter = new CommonAdapter<Answer>(this, answerList, R.layout.item_answer_detail) {
            @Override
            public void convert(ViewHolder helper, final Answer item, final int position) {
                initItem(helper, item, position);
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The delete request is sent only when the user confirms this dialog.
                new MyConfirmDialog(AskAnswerDetailActivity.this, "确定删除该提问？",
                        "删除", new MyConfirmDialog.OnClickConfirmListener() {
                    @Override
                    public void onAction() {
                        RequestParams params = new RequestParams();
                        // The adapter position is shifted down by one to index the data, so row
                        // position 3 deletes element 2.
                        params.put("myAnswerID", answerList.get(position - 1).getMyAnswerID());
                        params.put("userID", PreferenceUtil.getUserStr(AskAnswerDetailActivity.this, "user", "userID"));
                        ExperimentNetHelper.delAnswer(AskAnswerDetailActivity.this, params, new UiContentListener() {
                            @Override
                            public void getUiContent(Object uiContent) {
                                if(uiContent != null){
                                    String code = (String) uiContent;
                                    // Only a server code of "1" counts as success; any other code
                                    // or a null response leaves the list and count unchanged.
                                    if("1".equals(code)){
                                        ToastUtil.show(AskAnswerDetailActivity.this, "删除成功！");
                                        newData.remove(position - 1);
                                        total = total - 1;
                                        tvAnswerCount.setText(getString(R.string.answer_detail)+"（"+total+"）");
                                        mAdapter.setItems(newData);
                                        // With the last answer gone the back keys return nothing, so
                                        // the question's row is told here that it has none.
                                        if(total == 0){
                                            Intent data = new Intent();
                                            data.putExtra("answerCount", total);
                                            setResult(RESULT_OK, data);
                                        }
                                    }
                                }
                            }
                        });
                    }
                });
                // Returning true consumes the long press so it is not also handled as a normal
                // item click.
                return true;
            }
        });
        ivToSpeak = (ImageView) findViewById(R.id.iv_to_speak);
        ivToSpeak.setOnClickListener(this);
        ivHintPic = (ImageView) findViewById(R.id.iv_hint_pic);
        etAnswer = (EditText) findViewById(R.id.et_to_answer);
        etAnswer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText et = (EditText) v;
                // On gaining focus the current hint is saved in the view's tag and hidden along
                // with the hint picture; on losing focus it is read back from that tag, which
                // relies on an earlier focus gain having stored it.
                if(hasFocus){
                    String hint = et.getHint().toString();
                    et.setTag(hint);
                    ivHintPic.setVisibility(View.GONE);
                    et.setHint("");
                }else {
                    String hint = et.getTag().toString();
                    ivHintPic.setVisibility(View.VISIBLE);
                    et.setHint(hint);
                }
            }
        });
        tvSend = (TextView) findViewById(R.id.tv_send);
        tvSend.setOnClickListener(this);
    }

    private List<Answer> answerList;
    private int limit;
    private int offset;

    /**
     * Runs from the adapter's convert for every row, including reused views, so each view property
     * is set on every branch.
     */
    protected void initItem(ViewHolder helper, final Answer item, int position) {
        ImageView ivAnswerIcon = helper.getView(R.id.iv_answer_icon);
        String answerIcon = item.getAnswerIcon();
        // Answers without an icon URL get a bundled drawable, shown through the same circular
        // options.
        if(!StringUtil.isNullOrEmpty(answerIcon)){
            mImageLoader.displayImage(answerIcon, ivAnswerIcon, cOption);
        }else {
            mImageLoader.displayImage("drawable://2130838156", ivAnswerIcon, cOption);
        }
        ivAnswerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AskAnswerDetailActivity.this, ScanP2PInfoActivity.class);
                // The answer's getAnswerID value is passed as the friend user ID to the profile
                // screen.
                intent.putExtra("friendUserID", item.getAnswerID());
                startActivity(intent);
            }
        });
        TextView tvAnswerName = helper.getView(R.id.tv_answer_name);
        tvAnswerName.setText(item.getAnswer());
        TextView tvAnswerDate = helper.getView(R.id.tv_answer_date);
        String answerDate = item.getAnswerDate();
        // Drops the first five and last three characters of the stored date; the string needs at
        // least eight characters or substring throws, and a 19-character value shows its
        // characters 5 through 15.
        tvAnswerDate.setText(answerDate.substring(5, answerDate.length() - 3));
        TextView tvAnswerDetail = helper.getView(R.id.tv_answer_detail);
        tvAnswerDetail.setText(item.getAnswerDetail());
        ImageView ivIsRecommend = helper.getView(R.id.iv_is_recommend);
        // Any non-zero recommend flag shows the badge.
        if(item.getIsRecommend() == 0){
            ivIsRecommend.setVisibility(View.GONE);
        }else{
            ivIsRecommend.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_layout:
                // With a non-zero total the caller gets the first shown answer and the count; at
                // zero nothing is set here, so a result set during deletion remains.
                if(total != 0){
                    Intent data = new Intent();
                    data.putExtra("answerDetail", newData.get(0).getAnswerDetail());
                    data.putExtra("answerCount", total);
                    setResult(RESULT_OK, data);
                }
                finish();
                break;
            case R.id.iv_to_speak:
                // A fresh builder per dialog keeps partial results of one voice session from
                // mixing with another.
                final StringBuilder builder = new StringBuilder();
                mSpeechUtils.showListenVoiceDialog(this, new RecognizerDialogListener() {
                    @Override
                    public void onResult(RecognizerResult results, boolean isLast) {
                        String text = JsonParser.parseIatResult(results.getResultString());
                        // Partial results are buffered; on the final callback the buffered text is
                        // appended after whatever is already typed, and focus moves to the field
                        // so its hint and hint picture are hidden.
                        if(isLast){
                            String answerText = builder.toString();
                            String answerStr = etAnswer.getEditableText().toString();
                            etAnswer.requestFocus();
                            etAnswer.setText(answerStr+answerText);
                        }else{
                            builder.append(text);
                        }
                    }

                    @Override
                    public void onError(SpeechError speechError) {

                    }
                });

                break;
            case R.id.tv_send:
                // Input is trimmed, so an answer of only whitespace is rejected with a prompt
                // instead of being sent.
                String answerStr = etAnswer.getEditableText().toString().trim();
                if(TextUtils.isEmpty(answerStr)){
                    ToastUtil.show(this, getString(R.string.input_answer));
                }else {
                    RequestParams params = new RequestParams();
                    params.put("userID", userID);
                    params.put("expInstructionID", expInstructionID);
                    params.put("expStepID", expStepID);
                    params.put("answerDetail", answerStr);
                    params.put("myQuestionID", myQuestionID);
                    ExperimentNetHelper.sendAnswer(this, params, new UiContentListener() {
                        @Override
                        public void getUiContent(Object uiContent) {
                            if(uiContent != null){
                                String code = (String) uiContent;
                                if("1".equals(code)){
                                    ToastUtil.show(AskAnswerDetailActivity.this, getString(R.string.answer_success));
                                    // Clearing focus runs the focus listener, which restores the
                                    // hint and the hint picture.
                                    etAnswer.setText("");
                                    etAnswer.clearFocus();
                                    // The flag must be set before getData so that call fetches
                                    // only the new answer and places it at the top.
                                    isAskSucessBack = true;
                                    getData();
                                }
                            }
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the same result as the header back button before the activity finishes through the
        // system back key.
        if(total != 0){
            Intent data = new Intent();
            data.putExtra("answerDetail", newData.get(0).getAnswerDetail());
            data.putExtra("answerCount", total);
            setResult(RESULT_OK, data);
        }
        super.onBackPressed();
    }
}
