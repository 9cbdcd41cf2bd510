/*
 * Lets the user search the server for chat users by keyword and send them friend requests. A
 * search action calls getDataResume, which fetches the first page of up to limit results and
 * replaces the shown list. The list's load-more callback calls getData, which appends the next
 * page at an offset equal to the number of items already held. A row's send button, or a tap that
 * opens the detail page, starts a child activity for a result. When that activity returns OK,
 * onActivityResult adds curPos to isRequestedSet, so the adapter redraws that row as sent and a
 * banner shows for one second.
 */
package com.lanritor.yunwang.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.IYWDBContact;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.alibaba.mobileim.utility.ToastHelper;
import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.SearchIMUserInfo;
import com.lanritor.customview.RefreshListView;
import com.lanritor.customview.RefreshListView.OnRefreshListener;
import com.lanritor.helper.MineHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.ToastUtil;
import com.lanritor.yunwang.helper.LoginSampleHelper;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 搜索页面<br>
 * 通过服务器检索用户并发送好友请求
 */
public class SearchToAddFriendActivity extends BaseActivity {
    /**从详情页返回的请求码*/
    protected static final int REQUEST_SEND_REQUESTCODE = 0;
    /**按自定义验证信息发送请求*/
    protected static final int SEND_REQUESTMSG_REQUESTCODE = 1;
    private RefreshListView mListview;
    private CommonAdapter<SearchIMUserInfo> mAdapter;
    private YWContactHeadLoadHelper headHelper;
    private String APPKEY;
    private List<IYWDBContact> contactsFromCache;
    private EditText etSearch;
    private TextView tvCancel;
    private String userID;
    private String searchKeyWord;
    private Handler handler = new Handler();
    private InputMethodManager imm;
    @SuppressWarnings("unchecked")
    private List<SearchIMUserInfo> profileInfoList = new ArrayList();
    /**
     * Page size sent with every request; offset is the number of items to skip: 0 for a fresh
     * search, and the current list size for load-more.
     */
    private int limit = 10;
    private int offset = 0;
    private LinearLayout llLoadingFailed;
    /** 已发送好友请求的position集合*/
    private HashSet<Integer> isRequestedSet;
    /**
     * Row index of the last item whose detail page or send button was used; onActivityResult reads
     * it back to mark that row.
     */
    private int curPos;
    private RelativeLayout rlToast;
    private Handler mHandler = new Handler();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_toaddfriend_activity);
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        APPKEY = LoginSampleHelper.getInstance().getIMKit().getIMCore().getAppKey();
        headHelper = new YWContactHeadLoadHelper(this, null);
        userID = PreferenceUtil.getUserStr(this, "user", "userID");
        isRequestedSet = new HashSet<Integer>();
        initView();
	}

	private void initView() {
        tvCancel = (TextView)findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        llLoadingFailed = (LinearLayout)findViewById(R.id.ll_loading_failed);
        etSearch = (EditText)findViewById(R.id.et_search_word);
        // Only the keyboard's search key starts a new search from the first page; returning true
        // consumes that action, and other actions return false.
        etSearch.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // toggleSoftInput flips the keyboard state, so this same call hides the
                    // keyboard that the delayed toggle in initView opened.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    searchKeyWord = etSearch.getEditableText().toString();
                    //默认拉到服务器上去过滤搜索结果
                    getDataResume();
                    flag = true;
                }
                return flag;
            }
        });
        mListview = (RefreshListView)findViewById(R.id.lv_search_toaddfriend);
        // Each row is bound through initListItem, which needs the position to look up the row's
        // sent state.
        mAdapter = new CommonAdapter<SearchIMUserInfo>(this, profileInfoList,
                R.layout.item_lv_serachtoaddfriend) {

            @Override
            public void convert(ViewHolder helper, SearchIMUserInfo item,int position) {
                initListItem(helper, item,position);
            }
        };
        mListview.setAdapter(mAdapter);
        mListview.setOnRefreshListener(new OnRefreshListener() {

            // Pull-down refresh does nothing; only load-more fetches data, through getData.
            @Override
            public void onPullDownRefresh() {
                
            }

            @Override
            public void OnLoadingMore() {
                getData();
            }
        });
        mListview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转详情页
                curPos = position-1;
                SearchIMUserInfo searchIMUserInfo = profileInfoList.get(position-1);
                Intent intent = new Intent(SearchToAddFriendActivity.this, P2PDetailInfoActivity.class);
                intent.putExtra("nickName", searchIMUserInfo.getNickName());
                intent.putExtra("iconPath", searchIMUserInfo.getIcon());
                intent.putExtra("imUserID", searchIMUserInfo.getImUserID());
                intent.putExtra("friendUserID", searchIMUserInfo.getUserID());
                // Started for a result so that a request sent from the detail page marks this row
                // as sent on return.
                startActivityForResult(intent,REQUEST_SEND_REQUESTCODE);
            }
        });

        rlToast = (RelativeLayout)findViewById(R.id.rl_toast);
        
        //延时弹软键盘
        new Handler().postDelayed(new Runnable() {
            
            @Override
            public void run() {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);
	}
	
    //重新搜索,从第一页开始
    protected void getDataResume() {
        // Resets paging; the server result then replaces profileInfoList outright instead of being
        // appended.
        offset = 0;
        RequestParams params = new RequestParams();
        params.put("limit", limit+"");
        params.put("offset", offset+"");
        params.put("filterStr", searchKeyWord);
        MineHelper.searchIMUser(this, params, new UiContentListener() {
            
            @SuppressWarnings("unchecked")
            @Override
            public void getUiContent(Object uiContent) {
                // A null result leaves the previous list, the sent flags and the views as they
                // were.
                if (uiContent != null) {
                    Map<String, Object> map = (Map<String, Object>) uiContent;
                    profileInfoList = (List<SearchIMUserInfo>)map.get("SearchIMUserInfos");
                    // The sent flags belong to the old result positions, so they are cleared when
                    // the list is replaced.
                    isRequestedSet.clear();
                    int total = (int)(Integer) map.get("total");
                    // With a total of 25, the first page of 10 is below 25, so load-more is
                    // enabled. A total of 0 hides the list and shows llLoadingFailed in its place.
                    if (total > 0) {
                        if(profileInfoList.size()<total){
                            mListview.isEnableLoadMore(true);
                        }else {
                            mListview.isEnableLoadMore(false);
                        }
                        llLoadingFailed.setVisibility(View.GONE);
                        mListview.setVisibility(View.VISIBLE);
                    } else {
                        llLoadingFailed.setVisibility(View.VISIBLE);
                        mListview.setVisibility(View.GONE);
                    }
                    mAdapter.setItems(profileInfoList);
                }
            }
        });
        
    }

    protected void getData() {
        RequestParams params = new RequestParams();
        // The offset equals the items already held, so with 10 loaded the next request asks for
        // items 10 to 19.
        offset = profileInfoList.size();
        params.put("limit", limit+"");
        params.put("offset", offset+"");
        params.put("filterStr", searchKeyWord);
        MineHelper.searchIMUser(this, params, new UiContentListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void getUiContent(Object uiContent) {
                // The loading footer is ended before the null check, so it also ends when the
                // result is null.
                mListview.RefreshFinished();
                if (uiContent != null) {
                    Map<String, Object> map = (Map<String, Object>) uiContent;
                    List<SearchIMUserInfo> curData = (List<SearchIMUserInfo>)map.get("SearchIMUserInfos");
                    int total = (int)(Integer) map.get("total");
                    profileInfoList.addAll(curData);
                    // Continuing the total-25 example: after the second page, 20 < 25 keeps
                    // load-more on; after the third, 25 is not below 25, so it turns off.
                    if(profileInfoList.size()<total){
                        mListview.isEnableLoadMore(true);
                    }else {
                        mListview.isEnableLoadMore(false);
                    }
                    mAdapter.setItems(profileInfoList);
                }
            }
        });
    }
    /**
     * Binds one row: the name, the avatar with a default drawable, and which of the two send
     * labels shows, chosen by whether position is in isRequestedSet. The send button first rejects
     * users already in the contact cache, then the logged-in user's own ID. Otherwise it opens the
     * request-message page for a result.
     */
    protected void initListItem(ViewHolder helper, final SearchIMUserInfo item,final int position) {
        ImageView ivHead = helper.getView(R.id.iv_head);
        TextView tvName = helper.getView(R.id.tv_name);
        final TextView tvToSend = helper.getView(R.id.tv_to_send);
        TextView tvHadSend = helper.getView(R.id.tv_had_send);
        tvName.setText(item.getNickName());
        headHelper.setCustomHeadView(ivHead, R.drawable.aliwx_tribe_head_default,item.getIcon());
        if (isRequestedSet.contains(position)) {
            tvHadSend.setVisibility(View.VISIBLE);
            tvToSend.setVisibility(View.GONE);
        } else {
            tvHadSend.setVisibility(View.GONE);
            tvToSend.setVisibility(View.VISIBLE);
        }
        tvToSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded before the checks so that onActivityResult knows which row to mark if
                // the request page returns OK.
                curPos = position;
                //发送好友请求
                boolean checkIfHasContact = checkIfHasContact(item);
                if (!checkIfHasContact) {
                    String loginUserId = LoginSampleHelper.getInstance().getIMKit().getIMCore().getLoginUserId();
                    if (item.getImUserID().equals(loginUserId)) {
                        ToastHelper.showToastMsg(SearchToAddFriendActivity.this, "这是您自己!");
                    } else {
                        Intent intent = new Intent(SearchToAddFriendActivity.this, SendFriendRequstMsgActivity.class);
                        intent.putExtra("searchimuser_item", item);
                        intent.putExtra("request_page_source", "1");
                        startActivityForResult(intent, SEND_REQUESTMSG_REQUESTCODE);
                    }
                }
            }
        });
    }
    
    /**
     * Scans the cached contacts for one whose user ID equals the searched user's IM user ID. It
     * shows a toast and stops at the first match, and returns false when no entry matches,
     * including when the cache is empty.
     */
    private boolean checkIfHasContact(SearchIMUserInfo mYWProfileInfo) {
        boolean ifFriend = false;
        contactsFromCache = getContactService().getContactsFromCache();
        for (IYWDBContact contact : contactsFromCache) {
            if (contact.getUserId().equals(mYWProfileInfo.getImUserID())) {
                ToastUtil.show(this, "此用户已经是你的好友了！");
                ifFriend = true;
                break;
            }
        }
        return ifFriend;
    }
    
    private IYWContactService getContactService() {
        IYWContactService contactService = LoginSampleHelper.getInstance().getIMKit().getContactService();
        return contactService;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes are handled the same way: an OK result from the detail page or from
        // the request-message page marks curPos as sent, redraws the rows and shows the banner.
        if (requestCode == REQUEST_SEND_REQUESTCODE && resultCode == Activity.RESULT_OK) {
            rlToast.setVisibility(View.VISIBLE);
            isRequestedSet.add(curPos);
            mAdapter.notifyDataSetChanged();
            // Clearing pending callbacks first cancels any earlier hide, so a second result within
            // the second restarts the full 1000 ms before the banner disappears.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    rlToast.setVisibility(View.GONE);
                }
            }, 1000);
        } else if (requestCode == SEND_REQUESTMSG_REQUESTCODE && resultCode == Activity.RESULT_OK) {
            rlToast.setVisibility(View.VISIBLE);
            isRequestedSet.add(curPos);
            mAdapter.notifyDataSetChanged();
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    rlToast.setVisibility(View.GONE);
                }
            }, 1000);
        }
    }
}
