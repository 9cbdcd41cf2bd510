/*
 * Settings page for a one-to-one chat: a pin-to-top switch, a no-notice switch and a clear-history
 * row. onCreate reads the user ID, app key, name and icon from the intent, then looks up the
 * conversation, the contact profile and the current message-receive flag before initView draws the
 * switches. The pin state lives in app preferences and is mirrored to the conversation service on
 * each tap. The notice state is changed through the contact manager, and SettingsCallback re-reads
 * the flag and redraws the switch on the main thread.
 */
package com.lanritor.yunwang.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.YWContactManager;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.yunwang.helper.LoginSampleHelper;

public class P2pChatDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private String mUserId;
	private String mAppKey;
	private RelativeLayout rlBack;
	private ImageView ivHead;
	private TextView tvName;
	private ImageView ivSetTop;
	private ImageView ivNoNotice;
	private RelativeLayout rlClearMsgRecord;
	private RelativeLayout rlSetChatBg;
	private String showName;
	private String iconPath;
	private YWContactHeadLoadHelper headHelper;
	private YWIMKit mIMKit;
	/**
	 * Preference key for the pin state, e.g. user ID "abc" gives "abcTop".
	 */
	private String topKey;
	/**
	 * Stays 2 if no contact manager is available; 1 draws the no-notice switch as on, any other
	 * value as off.
	 */
	private int msgRecFlag = 2;
	private YWContactManager contactManager;
	private IYWConversationService conversationService;
	private YWConversation conversation;
	private IYWContact contact;
	/**
	 * Bound to the main looper so SettingsCallback can redraw views from whatever thread it is
	 * called on.
	 */
	private Handler uiHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p2p_chatdetail_activity);
		mUserId = getIntent().getStringExtra("userId");
		mAppKey = getIntent().getStringExtra("appKey");
		showName = getIntent().getStringExtra("showName");
		iconPath = getIntent().getStringExtra("iconPath");
		headHelper = new YWContactHeadLoadHelper(this, null);
		mIMKit = LoginSampleHelper.getInstance().getIMKit();
		topKey = mUserId + "Top";
		contactManager = (YWContactManager) LoginSampleHelper.getInstance()
				.getIMKit().getContactService();
		conversationService = LoginSampleHelper.getInstance().getIMKit()
				.getConversationService();
		// Read once here; clearMsgRecord deletes messages through this conversation.
		conversation = conversationService.getConversationByUserId(mUserId);
		contact = contactManager.getContactProfileInfo(mUserId, mAppKey);
		if(contactManager != null){
			msgRecFlag = contactManager.getMsgRecFlagForContact(mUserId, mAppKey);
		}
		uiHandler = new Handler(Looper.getMainLooper());
		initView();

	}

	private void initView() {
		rlBack = (RelativeLayout) findViewById(R.id.back_layout);
		rlBack.setOnClickListener(this);
		ivHead = (ImageView) findViewById(R.id.iv_head);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvName.setText(showName);
		headHelper.setCustomHeadView(ivHead, R.drawable.mine_default_icon,
				iconPath);
		ivSetTop = (ImageView) findViewById(R.id.iv_set_top);
		// The pin switch is drawn from the stored preference, not read back from the conversation
		// service.
		if (PreferenceUtil.getDefBoolen(this, topKey)) {
			ivSetTop.setBackgroundResource(R.drawable.swicth_on_icon);
		} else {
			ivSetTop.setBackgroundResource(R.drawable.switch_off_icon);
		}
		ivSetTop.setOnClickListener(this);
		ivNoNotice = (ImageView) findViewById(R.id.iv_no_notice);
		if (msgRecFlag != 1) {
			ivNoNotice.setImageResource(R.drawable.switch_off_icon);
		} else {
			ivNoNotice.setImageResource(R.drawable.swicth_on_icon);
		}
		ivNoNotice.setOnClickListener(this);
		rlClearMsgRecord = (RelativeLayout) findViewById(R.id.rl_clear_msgrecord);
		rlClearMsgRecord.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.iv_set_top:
			// Fetched again on each tap; this local shadows the conversation field.
			final YWConversation conversation = mIMKit.getIMCore()
					.getConversationService().getConversation(mUserId);
			// Icon, service and preference change together: stored false pins the chat and stores
			// true, stored true unpins it and stores false.
			if (!PreferenceUtil.getDefBoolen(this, topKey)) {
				ivSetTop.setBackgroundResource(R.drawable.swicth_on_icon);
				mIMKit.getIMCore().getConversationService()
						.setTopConversation(conversation);
				PreferenceUtil.putDefBoolen(this, topKey, true);
			} else {
				ivSetTop.setBackgroundResource(R.drawable.switch_off_icon);
				mIMKit.getIMCore().getConversationService()
						.removeTopConversation(conversation);
				PreferenceUtil.putDefBoolen(this, topKey, false);
			}
			break;
		case R.id.iv_no_notice:
			// Only works when a contact profile was found; the flag flips between 1 and 2, and the
			// switch is redrawn only once SettingsCallback succeeds.
			if(contact != null){
			if (msgRecFlag != 1) {
				contactManager.setContactMsgRecType(contact,
						1, 10,
						new SettingsCallback());
			} else {
				contactManager.setContactMsgRecType(contact,
						2, 10,
						new SettingsCallback());
			}
		}
			break;
		case R.id.rl_clear_msgrecord:
			clearMsgRecord();
			break;
		default:
			break;
		}
	}

	protected void clearMsgRecord() {
		String message = "清空的消息再次漫游时不会出现。你确定要清空聊天消息吗？";
		// Not cancelable, so only the two buttons close the dialog.
		AlertDialog.Builder builder = new WxAlertDialog.Builder(this);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								conversation.getMessageLoader()
										.deleteAllMessage();
								IMNotificationUtils.showToast("记录已清空",
										P2pChatDetailActivity.this);
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	class SettingsCallback implements IWxCallback {

		@Override
		public void onSuccess(Object... results) {
			// The new flag is read from the contact manager rather than assumed, using the contact
			// object when present or else user ID and app key.
			if (contact != null) {
				msgRecFlag = contactManager
						.getMsgRecFlagForContact(contact);
			} else {
				msgRecFlag = contactManager.getMsgRecFlagForContact(mUserId,
						mAppKey);
			}
			uiHandler.post(new Runnable() {
				
				@Override
				public void run() {
				if (msgRecFlag != 1) {
					ivNoNotice.setImageResource(R.drawable.switch_off_icon);
				} else {
					ivNoNotice.setImageResource(R.drawable.swicth_on_icon);
				}
					IMNotificationUtils.showToast("设置成功！", P2pChatDetailActivity.this);
				}
			});

		}

		@Override
		public void onProgress(int progress) {
		}

		@Override
		public void onError(int code, String info) {
			// On error the switch keeps its previous image and only the code and info are shown.
			IMNotificationUtils.showToast("onError: code: " + code + "info:"
					+ info, P2pChatDetailActivity.this);
		}
	}
}
