/*
 * Shows the signed-in user's friend list, grouped by the first pinyin letter of each nickname,
 * with a side index bar, and lets the user open a friend's profile, set a remark or delete a
 * friend. onCreate reads the user ID and IM kit, builds the views, then getData fills the adapter
 * and the unread-invite badge from two server requests. A contact-cache listener is added in
 * onCreate and removed in onDestroy. A long press records the row in curPos, and the remark
 * overlay and delete popup both act on that row later. A delete goes first through the IM contact
 * service and, only on its success, to the server, after which the list is reloaded.
 */
package com.lanritor.yunwang.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactCacheUpdateListener;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.alibaba.mobileim.utility.ToastHelper;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.SearchIMUserInfo;
import com.lanritor.customview.QuickIndexBar;
import com.lanritor.helper.FriendNetHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.StringUtil;
import com.lanritor.util.ToastUtil;
import com.lanritor.yunwang.helper.LoginSampleHelper;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class ContactsActivity extends FragmentActivity implements View.OnClickListener {

	private YWIMKit mIMKit;
	private IWxCallback callback;
	private TextView tvUnread;
	
	private IYWContactService contactService;
	
	private PopupWindow popWindow2;
	private TextView tvConfirmContent;
	
	private RelativeLayout rlAdd;
	private RelativeLayout rlBack;
	private ListView lvContacts;
	/**
	 * Replaced as a whole by getData; the adapter, the click handlers and the index bar all index
	 * into it by row position, so it has to match the adapter's items.
	 */
	private List<SearchIMUserInfo> cotactList = new ArrayList<SearchIMUserInfo>();;
	
	private RelativeLayout rlDialogBg;
	private LinearLayout llDialog;
	private EditText etUserRemark;
	private Button btnConfirm;
	
	private InputMethodManager imm;
	
	private Handler mHandler = new Handler();
	
	private TextView tvCenter;//显示手指首字母的TextView
	
	private String[] items = {"设置备注", "推荐给好友", "删除好友"};
	
	private YWContactHeadLoadHelper headHelper;

	
	private IYWContactCacheUpdateListener mContactCacheUpdateListener;
	
	/**
	 * Position of the last long-pressed row; the remark confirm and delete confirm handlers read
	 * it afterwards, so they act on whichever row was long-pressed most recently.
	 */
	private int curPos;
	
	private RelativeLayout rlMyTride;
	
	private RelativeLayout rlNewFriends;
	
	private String userID;
	
	/**
	 * Both request codes lead to getData in onActivityResult when the started screen returns
	 * RESULT_OK.
	 */
	private static final int REQUEST_REFRESH_CODE = 0;//require refresh
	protected static final int REQUEST_REFRESH_CODE_TWO = 0x01;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.contacts_activity);
		
		userID = PreferenceUtil.getUserStr(this, "user", "userID");
		
		mIMKit = LoginSampleHelper.getInstance().getIMKit();
		contactService = mIMKit.getContactService();
		headHelper = new YWContactHeadLoadHelper(this, null);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		initView();
		
		getData();
		
		InitListener();
	}
	
	/**
	 * Sends two independent requests with the same userID parameter; each result arrives through
	 * its own callback, and a null result leaves the current list or badge unchanged.
	 */
	private void getData() {
		RequestParams params = new RequestParams();
		params.put("userID", userID);
		FriendNetHelper.getMyFriendsList(this, params, new UiContentListener() {
			
			@Override
			public void getUiContent(Object uiContent) {
				if (uiContent != null) {
					// 获取联系人列表成功
					cotactList = (List<SearchIMUserInfo>) uiContent;
					mAdapter.setItems(cotactList);
				}
			}
		});
		
		FriendNetHelper.getUnresponseInviteList(this, params, new UiContentListener() {
			
			@Override
			public void getUiContent(Object uiContent) {
				if (uiContent != null) {
					// 未处理的好友邀请数量
					int count = (Integer) uiContent;
					// A zero count hides the badge.
					if (count != 0) {
						tvUnread.setText(count + "");
						tvUnread.setVisibility(View.VISIBLE);
					} else {
						tvUnread.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * On any friend-cache change the whole contact info cache is cleared and contacts are synced
	 * again, rather than updating the single friend.
	 */
	private void InitListener() {
		mContactCacheUpdateListener = new IYWContactCacheUpdateListener(){
		
			public void onFriendCacheUpdate(String userId, String friendId) {
				//重新同步联系人
				contactService.clearAllContactInfoCache();
				contactService.syncContacts(callback);
			}
		};
		contactService.addContactCacheUpdateListener(mContactCacheUpdateListener);
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the listener added in InitListener so the service does not keep calling into
		// a finished activity.
		contactService.removeContactCacheUpdateListener(mContactCacheUpdateListener);
		super.onDestroy();
	}
	
	/**
	 * Decides per row whether to show a letter header: row 0 always shows one, and later rows show
	 * one only when their first pinyin letter differs from the previous row's. For nicknames whose
	 * pinyin starts "an", "ai", "bo" the headers are A on row 0, none on row 1 and B on row 2, so
	 * the grouping only holds if the list arrives ordered by that letter.
	 */
	protected void initListItem(ViewHolder helper, SearchIMUserInfo item,
			int position) {
		TextView tvOne = (TextView) helper.getView(R.id.tv_one);
		TextView tvTwo = (TextView) helper.getView(R.id.tv_two);
		TextView tvIndex = (TextView) helper.getView(R.id.tv_index);
		ImageView ivHead = (ImageView) helper.getView(R.id.iv_head);
		TextView tvName = (TextView) helper.getView(R.id.tv_name);

		String indexLetter = null;

		String currentLetter = StringUtil.getPingYin(item.getNickName())
				.charAt(0) + "";
		// Upper-casing lets the comparison with the previous row and the index bar's letters be
		// case-insensitive.
		currentLetter =currentLetter.toUpperCase();

		if (position == 0) {
			// 显示首字母
			indexLetter = currentLetter;
		} else {
			// 获取前一个人的名称
			String preLetter = StringUtil.getPingYin(
					cotactList.get(position - 1).getNickName()).charAt(0) + "";
			if (!TextUtils.equals(preLetter.toUpperCase(), currentLetter)) {
				// 字符不同 显示当前字母
				indexLetter = currentLetter;
			}
		}

		// The index text and its two companion views are shown or hidden together.
		tvIndex.setVisibility(indexLetter == null ? View.GONE : View.VISIBLE);
		tvOne.setVisibility(indexLetter == null ? View.GONE : View.VISIBLE);
		tvTwo.setVisibility(indexLetter == null ? View.GONE : View.VISIBLE);
		tvIndex.setText(currentLetter);

		tvName.setText(item.getNickName());
		headHelper.setCustomHeadView(ivHead, R.drawable.mine_default_icon, item.getIcon());
	}

	private void initView() {
		tvUnread = (TextView) findViewById(R.id.unread);
		
		/** popUpwindow  **/
		View popView2 = View.inflate(this, R.layout.pop_delete_confirm, null);
		tvConfirmContent = (TextView) popView2.findViewById(R.id.tv_confirm_content);
		TextView tvConfirm = (TextView) popView2.findViewById(R.id.tv_confirm);
		TextView tvCancelDelete = (TextView) popView2.findViewById(R.id.tv_cancel_delete);
		tvConfirm.setOnClickListener(this);
		tvCancelDelete.setOnClickListener(this);
		
		// Full-screen confirm popup reused for every delete; its text is set on each long press
		// before it is shown.
		popWindow2 = new PopupWindow(popView2, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popWindow2.setBackgroundDrawable(new BitmapDrawable());
		// Focusable lets the popup receive key events such as back while it is showing.
		popWindow2.setFocusable(true);
		popWindow2.setAnimationStyle(R.style.popwin_anim_style);
		
		rlBack = (RelativeLayout) findViewById(R.id.back_layout);
		rlBack.setOnClickListener(this);
		rlAdd = (RelativeLayout) findViewById(R.id.rl_add);
		rlAdd.setOnClickListener(this);
		rlMyTride = (RelativeLayout) findViewById(R.id.rl_my_tribe);
		rlMyTride.setOnClickListener(this);
		rlNewFriends = (RelativeLayout) findViewById(R.id.rl_new_frend);
		rlNewFriends.setOnClickListener(this);
		
		lvContacts = (ListView) findViewById(R.id.lv_contacts);
		
		// Each row is drawn by initListItem, which also needs the row position to compare with the
		// previous contact.
		mAdapter = new CommonAdapter<SearchIMUserInfo>(this, cotactList,
				R.layout.item_lv_contacts) {
			@Override
			public void convert(ViewHolder helper, SearchIMUserInfo item,
					int position) {
				initListItem(helper, item, position);
			}
		};
		lvContacts.setAdapter(mAdapter);
		
		lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The list view has no header views added, so the click position maps straight to
				// cotactList.
				SearchIMUserInfo contact = cotactList.get(position);
				Intent intent = new Intent(ContactsActivity.this, P2PInfoActivity.class);
				intent.putExtra("userId", contact.getImUserID());
				intent.putExtra("showName", contact.getNickName());
				intent.putExtra("iconPath", contact.getIcon());
				// Started for a result so that returning with RESULT_OK reloads the friend list.
				startActivityForResult(intent, REQUEST_REFRESH_CODE_TWO);
			}
		});
		
		lvContacts.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				curPos = position;
				String msg = getResources().getString(R.string.msg_delete_friend_confirm);
				// The confirm text is filled in now, so the delete popup opened from the menu
				// below already names this contact.
				String showStr = String.format(msg, cotactList.get(curPos).getNickName());
				tvConfirmContent.setText(showStr);
				
				WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
				int width = wm.getDefaultDisplay().getWidth();
				
				AlertDialog.Builder builder = new AlertDialog.Builder(ContactsActivity.this);
				// 把外面的dialog问的布局显示到dialog上
				View dialogView = View.inflate(ContactsActivity.this, R.layout.dialog_view, null);
				
				// 把这个布局添加到dialog上
				builder.setView(dialogView);
				// 显示dialog
				final AlertDialog alertDialog = builder.show();
				TextView tvSetRemark = (TextView) dialogView.findViewById(R.id.tv_set_remark);
				tvSetRemark.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						// The remark editor is an overlay in the activity layout, prefilled with
						// the current nickname; the back key hides it in onBackPressed.
						rlDialogBg.setVisibility(View.VISIBLE);
						etUserRemark.setText(cotactList.get(curPos).getNickName());
						Animation loadAnimation = AnimationUtils.loadAnimation(ContactsActivity.this, R.anim.scale_alpha_anim);
						llDialog.setAnimation(loadAnimation);
					}
				});
				
				TextView tvCommandOthers = (TextView) dialogView.findViewById(R.id.tv_recommand_others);
				tvCommandOthers.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});

				TextView tvDelFriend = (TextView) dialogView.findViewById(R.id.tv_delete_friend);
				tvDelFriend.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						// Anchors the delete confirm popup to the bottom of the root layout.
						popWindow2.showAtLocation((View) findViewById(R.id.ll_contacts), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}
				});

				WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
				// The dialog takes 85% of the screen width, e.g. 1080 px gives 918 px.
				lp.width = (int) (width *0.85);
				alertDialog.getWindow().setAttributes(lp);
				
				
				
				// Returning true consumes the long press so the normal item click does not also
				// start the profile screen.
				return true;
			}
		});
		
		
		
		rlDialogBg = (RelativeLayout) findViewById(R.id.rl_dialog_bg);
		llDialog = (LinearLayout) findViewById(R.id.ll_dialog);
		etUserRemark = (EditText) findViewById(R.id.et_user_remark);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(this);
		
		/************** 侧边栏 ******************/
		tvCenter = (TextView) findViewById(R.id.tv_center);
		
		QuickIndexBar bar = (QuickIndexBar) findViewById(R.id.qiuck_bar);
		bar.setListener(new QuickIndexBar.OnLetterUpdateListener() {

			@Override
			public void onLetterUpdate(String letter) {
				showLetter(letter);

				// Scrolls to the first contact whose upper-cased pinyin initial equals the touched
				// letter; if no contact matches, the list stays where it is.
				for (int i = 0; i < cotactList.size(); i++) {// 循环遍历,获取匹配位置
					SearchIMUserInfo iywdbContact = cotactList.get(i);
					String contactName = iywdbContact.getNickName();
					String contactLetter = StringUtil.getPingYin(contactName).charAt(0) + "";
					contactLetter = contactLetter.toUpperCase();
					if (TextUtils.equals(letter, contactLetter)) {
						lvContacts.setSelection(i);
						break;
					}
				}
			}
		});	
	}

	/** 显示字母到中央textview */
	protected void showLetter(String letter) {
		tvCenter.setVisibility(View.VISIBLE);
		tvCenter.setText(letter);

		// 先移除消息,保证连续点击时,letter会变为最新的,而不会消失
		mHandler.removeCallbacksAndMessages(null);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				tvCenter.setVisibility(View.GONE);
			}
		}, 2000);
	}
	
	private CommonAdapter<SearchIMUserInfo> mAdapter;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			this.finish();
			break;
		case R.id.tv_confirm:
			popWindow2.dismiss();
			
			// 删除好友
			final String delImUserID = cotactList.get(curPos).getImUserID();
			IWxCallback deleteCallback = new IWxCallback() {
				
				public void onSuccess(Object... arg0) {
					// The server-side delete runs only when the IM service reports success with at
					// least one result; onError is empty, so an IM failure leaves the server list
					// untouched and shows nothing.
					if (arg0 != null && arg0.length > 0) {
						IYWContact delContact = (IYWContact) arg0[0];
						// Posts to the UI thread so the server request and the later list reload
						// start from there.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								RequestParams params = new RequestParams();
								params.put("userID", userID);
								// The friend ID is taken when the confirm was tapped, not when
								// the callback runs.
								params.put("imFriendID", delImUserID);
								FriendNetHelper.deleteFriend(ContactsActivity.this, params, new UiContentListener() {
									
									@Override
									public void getUiContent(Object uiContent) {
										if (uiContent != null) {
											String code = (String) uiContent;
											// Only the code "1" counts as success; it shows a
											// toast and reloads the list, and any other code is
											// ignored.
											if ("1".equals(code)) {
												ToastUtil.show(ContactsActivity.this, "删除好友成功！");
												getData();
											}
										}
										
									}
								});
								
							}
						});
					}
				}
				
				public void onProgress(int arg0) {
				}
				
				
				@Override
				public void onError(int errCode, String description) {
				}
			};
			contactService.delContact(delImUserID, "YOUR_APP_KEY", deleteCallback);
			break;
		case R.id.rl_add:
			//跳转到添加好友页面
			Intent intent = new Intent(this, AddFriendsActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_confirm:
			String userRemark = etUserRemark.getEditableText().toString();
			// An empty remark shows a hint and returns early, leaving the overlay open for another
			// try.
			if (TextUtils.isEmpty(userRemark)) {
				ToastUtil.show(this, R.string.msg_input_remarrk_hint);
				return;
			}
			// The overlay is hidden before the service call returns, so a failure is reported only
			// by the toast.
			rlDialogBg.setVisibility(View.GONE);
			
			IWxCallback remarkCallback = new IWxCallback() {
				
				@Override
				public void onSuccess(Object... arg0) {
					ToastHelper.showToastMsg(ContactsActivity.this, "修改备注成功");
					// Toggles the soft keyboard after a successful change, so it is hidden once
					// the remark is saved.
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				
				@Override
				public void onProgress(int arg0) {
					
				}
				
				@Override
				public void onError(int arg0, String arg1) {
					ToastHelper.showToastMsg(ContactsActivity.this, "修改备注失败");
				}
			};
			// The remark is applied to the contact at curPos, the row long-pressed before the
			// overlay was opened.
			contactService.chgContactRemark(cotactList.get(curPos).getImUserID(), "YOUR_APP_KEY", userRemark, remarkCallback );
			break;
		case R.id.rl_new_frend:
			// 跳转到新的朋友界面
			Intent intent2 = new Intent(this, ContactSystemMessageActivity.class);
			startActivityForResult(intent2, REQUEST_REFRESH_CODE);
			break;
		case R.id.rl_my_tribe:
			Intent intent3 = new Intent(this, MyTribeNewActivity.class);
			startActivity(intent3);

			break;
		case R.id.tv_cancel_delete:
			popWindow2.dismiss();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes the remark overlay if it is showing; only a second press leaves the
		// screen.
		if (rlDialogBg.getVisibility() == View.VISIBLE) {
			rlDialogBg.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_REFRESH_CODE && resultCode == RESULT_OK) {
			getData();
		} else if (requestCode == REQUEST_REFRESH_CODE_TWO && resultCode == RESULT_OK) {
			getData();
		}
	}
}
