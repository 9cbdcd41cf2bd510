/*
 * Customizes the chat page with a default head image, round chat images and a chat background. It
 * also picks each message bubble background from the message subtype, and for custom messages from
 * the customizeMessageType field in the JSON body. getCustomTitleView builds the title bar: a P2P
 * chat shows the contact's show name, and a tribe chat fetches the tribe from the server, then
 * shows its name and member count on the main thread. The action button opens tribe info for
 * tribes or the P2P detail screen for single chats, and the back area finishes the hosting
 * activity.
 */
package com.lanritor.yunwang.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.fundamental.widget.RecordButton;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.lanritor.R;
import com.lanritor.yunwang.helper.LoginSampleHelper;

import org.json.JSONObject;

/**
 * 聊天界面定制示例
 *
 */
public class ChattingUICustomSample extends IMChattingPageUI {

	/**
	 * The pointcut is handed to IMChattingPageUI unchanged.
	 */
	public ChattingUICustomSample(Pointcut pointcut) {
		super(pointcut);
	}

	@Override
	public int getDefaultHeadImageResId() {
		return R.drawable.default_icon_new;
	}	
	
	@Override
	public boolean needRoundChattingImage() {
		return true;
	}
	
	@Override
	public int getLeftImageMsgBackgroundResId() {
		return -1;
	}	
	
	@Override
	public int getChattingBackgroundResId() {
		return R.color.bg_clolor_new;		
	}

	@Override
	public int getMsgBackgroundResId(YWConversation conversation,YWMessage msg, boolean isMe) {
		// Kept for subtypes 1 and 4 when the message is my own, since those cases only overwrite
		// it for the other side.
		int backgrounResId = R.drawable.chat_card_right_bg;
		// Subtypes 0 and 2 use talk bubbles by side, 1 and 4 use card backgrounds, 66 and 17 are
		// read as custom JSON, and all others defer to the superclass.
		switch (msg.getSubType()) {
			case 0:
			case 2:
				backgrounResId = isMe ? R.drawable.demo_talk_pop_r_bg : R.drawable.demo_talk_pop_l_bg;
				break;
			case 1:
			case 4:
				if (!isMe) {
					backgrounResId = R.drawable.chat_card_left_bg;
				}
				break;
			case 66:
			case 17:
				// 自定义消息，按customizeMessageType区分
				String data = null;
				// If the body is not JSON or lacks the field, the exception is swallowed, data
				// stays null and the superclass background is used.
				try{
					String body = msg.getMessageBody().getContent();
					JSONObject json = new JSONObject(body);
					data = json.getString("customizeMessageType");
				}catch(Exception e){}
				// Both recognized custom types get the same card backgrounds.
				if("ShareInstruction".equals(data)){
					backgrounResId = isMe ? R.drawable.chat_card_right_bg : R.drawable.chat_card_left_bg;
				}
				else if("CallingCard".equals(data)){
					backgrounResId = isMe ? R.drawable.chat_card_right_bg : R.drawable.chat_card_left_bg;
				}
				else
					backgrounResId = super.getMsgBackgroundResId(conversation, msg, isMe);
				break;
			default:
				backgrounResId = super.getMsgBackgroundResId(conversation, msg, isMe);
				break; 
		}
		return backgrounResId;
	}		
	
	@Override
	public void onSetAudioContentImage(ImageView audioContentImage,int frameIndex, int subType) {
	}

	/**
	 * Bound to the main looper so the getTribeFromServer callback can update title views whatever
	 * thread it arrives on.
	 */
	private  Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Read when the object is constructed, so LoginSampleHelper must already hold an IM kit by
	 * then.
	 */
	private YWIMKit mIMKit = LoginSampleHelper.getInstance().getIMKit();
	/**
	 * Depends on mIMKit above; the order of these initializers matters.
	 */
	private IYWTribeService mTribeService = mIMKit.getTribeService();
	
	@Override
	public View getCustomTitleView(final Fragment fragment, Context activity, LayoutInflater inflater, final YWConversation conversation) { 
		
		// 通过LayoutInflater实例化布局
		View title = inflater.inflate(R.layout.item_chatting_title, new LinearLayout(activity), false);
		// 获取TextView对象
		
		final TextView textView = (TextView) title.findViewById(R.id.tv_title);
		final TextView tv_count = (TextView) title.findViewById(R.id.tv_count);
		
		
		// Uses the conversation contact's show name, then the profile lookup; if both are empty,
		// the layout's default title text stays.
		if (conversation.getConversationType() == YWConversationType.P2P) {
			YWP2PConversationBody conversationBody = (YWP2PConversationBody) conversation.getConversationBody();
			String showname = null;
			if(!TextUtils.isEmpty(conversationBody.getContact().getShowName())){
				showname = conversationBody.getContact().getShowName();
			}else {
				IYWContact contact = LoginSampleHelper.getInstance().getIMKit().getContactService().getContactProfileInfo(conversationBody.getContact().getUserId(), conversationBody.getContact().getAppKey());
				if(contact != null && !TextUtils.isEmpty(contact.getShowName())){
					showname = contact.getShowName();
				}
			}
			if (showname != null) {
				textView.setText(showname);
			}
		} else if ( conversation.getConversationBody() instanceof YWTribeConversationBody) {
			final String title2 = ((YWTribeConversationBody) conversation.getConversationBody()).getTribe().getTribeName();
			final long id = ((YWTribeConversationBody) conversation.getConversationBody()).getTribe().getTribeId();
			// Title and count are set only after the server call succeeds; on error the title
			// keeps the layout default and the count stays hidden.
			mTribeService.getTribeFromServer(new IWxCallback() {

				@Override
				public void onSuccess(final Object... result) {
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							// The first callback result is taken as the fetched YWTribe.
							YWTribe curTribe = (YWTribe) result[0];
							int count = curTribe.getMemberCount();
							String tvStr = "("+count+")";
							
							
							textView.setText(title2);
							tv_count.setVisibility(View.VISIBLE);
							tv_count.setText(tvStr);
						}
					});
					
				}
				
				@Override
				public void onError(int code, String info) {
					
				}
				
				@Override
				public void onProgress(int progress) {
				}
			}, id);
		} 
		
		RelativeLayout rlBack = (RelativeLayout) title.findViewById(R.id.back_layout);
		rlBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishes the activity that hosts the chat fragment.
				fragment.getActivity().finish();
				
				
			}
		});
		ImageView ivAction = (ImageView) title.findViewById(R.id.iv_action);
		RelativeLayout rlAction = (RelativeLayout) title.findViewById(R.id.rl_action);
		if (conversation.getConversationType() == YWConversationType.Tribe) {
			rlAction.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					//聊天界面是由会话Id的，所以可以截取
					long tribeId = Long.parseLong(conversation.getConversationId().substring(5));
					Intent intent = new Intent(fragment.getActivity(), TribeInfoNewActivity.class);
					intent.putExtra("tribe_id", tribeId);
					fragment.getActivity().startActivity(intent);
				}
			});
			ivAction.setVisibility(View.VISIBLE);
			ivAction.setBackgroundResource(R.drawable.tribe_settine_icon);
		} else if (conversation.getConversationType() == YWConversationType.P2P) {
			rlAction.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					YWP2PConversationBody pConversationBody = (YWP2PConversationBody) conversation.getConversationBody();
					String appKey = pConversationBody.getContact().getAppKey();
					String userId = pConversationBody.getContact().getUserId();
					YWIMKit imKit = LoginSampleHelper.getInstance().getIMKit();
					
					// The show name and avatar are read from the profile lookup, falling back to
					// the conversation contact when no profile is cached.
					IYWContact contact = imKit.getContactService().getContactProfileInfo(pConversationBody.getContact().getUserId(), pConversationBody.getContact().getAppKey());
					if (contact == null) {
						contact = pConversationBody.getContact();
					}
					String showName = contact.getShowName();
					String avatarPath = contact.getAvatarPath();
					
					// appKey and userId always come from the conversation contact, while showName
					// and iconPath come from whichever contact was chosen above.
					Intent intent = new Intent(fragment.getActivity(), P2pChatDetailActivity.class);
					intent.putExtra("appKey", appKey);
					intent.putExtra("userId", userId);
					intent.putExtra("showName", showName);
					intent.putExtra("iconPath", avatarPath);
				
					
					fragment.getActivity().startActivity(intent);
					
				}
			});
			// Unlike the tribe case, no background is set here, so the layout's own image is
			// shown.
			ivAction.setVisibility(View.VISIBLE);
		}
		return title;
	}
	
	@Override
	public void onCustomDrawRecordButton(Canvas canvas, RecordButton recordButton) {
	}


}
