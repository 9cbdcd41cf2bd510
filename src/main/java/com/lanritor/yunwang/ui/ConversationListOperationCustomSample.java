/*
 * Intercepts taps and long presses on IM conversation list items. Tapping a one-to-one chat is
 * refused with a toast unless the peer is in the cached contact list. Custom conversations whose
 * identity starts with one of the two system prefixes open the matching system-message screen on
 * tap, and on long press ask to ignore all pending requests and then delete the conversation. Each
 * handler returns true when it has dealt with the event itself and false otherwise.
 */
package com.lanritor.yunwang.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMConversationListOperation;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.IYWDBContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWCustomConversationBody;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.lanritor.customview.MyConfirmDialogUnique;
import com.lanritor.helper.FriendNetHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.ToastUtil;
import com.lanritor.yunwang.helper.LoginSampleHelper;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class ConversationListOperationCustomSample extends IMConversationListOperation{
	/**
	 * Prefixes are matched with startsWith against the custom conversation identity, so any
	 * identity beginning with them is treated as that system conversation.
	 */
	public final static String SYSTEM_FRIEND_REQ_CONVERSATION = "sysfrdreq";
	public final static String SYSTEM_TRIBE_CONVERSATION = "sysTribe";
	private List<IYWDBContact> contactsFromCache;
	
	public ConversationListOperationCustomSample(Pointcut pointcut) {
		super(pointcut);
	}

	private IYWContactService getContactService(){
		IYWContactService contactService = LoginSampleHelper.getInstance().getIMKit().getContactService();
		return contactService;
	}
	
	/**
	 * Reloads the cached contacts on every call and scans them for an exact user ID match; the
	 * result depends only on the local cache, not on a server check.
	 */
	private boolean checkIfHasContact(String imUserID) {
		boolean isFriend = false;
		contactsFromCache = getContactService().getContactsFromCache();
		for (IYWDBContact iywdbContact : contactsFromCache) {
			if (iywdbContact.getUserId().equals(imUserID)) {
				isFriend = true;
				break;
			}
		}
		return isFriend;
	}

	@Override
	public boolean onItemClick(Fragment fragment,final YWConversation conversation) {
		YWConversationType type = conversation.getConversationType();
		// A one-to-one chat with someone who is not a cached contact is consumed with a toast, so
		// it does not open; a friend's chat falls through to return false.
		if (type == YWConversationType.P2P) {
			YWP2PConversationBody conversationBody = (YWP2PConversationBody) conversation.getConversationBody();
			String imUserID = conversationBody.getContact().getUserId();
			if (!checkIfHasContact(imUserID)) {
				ToastUtil.show(fragment.getActivity(), "此用户不是你的好友，不能发送消息！");
				return true;
			}
		} else {
			//如果点击的是系统消息
			if (conversation.getConversationType() == YWConversationType.Custom) {
				YWCustomConversationBody body = (YWCustomConversationBody) conversation.getConversationBody();
				String conversationId = body.getIdentity();
				if (conversationId.startsWith(SYSTEM_FRIEND_REQ_CONVERSATION)) {
					Intent intent = new Intent(fragment.getActivity(), ContactSystemMessageActivity.class);
					fragment.getActivity().startActivity(intent);
					return true;
				} else if (conversationId.startsWith(SYSTEM_TRIBE_CONVERSATION)) {
					Intent intent = new Intent(fragment.getActivity(), TribeSystemMessageActivity.class);
					fragment.getActivity().startActivity(intent);
					return true;
				}
			}
			// Non-system custom conversations and other conversation types are not handled here.
			return false;
		}
		
		return false;
	}

	@Override
	public boolean onConversationItemLongClick(final Fragment fragment, final YWConversation conversation) {
		YWConversationType type = conversation.getConversationType();
		final YWIMKit imKit = LoginSampleHelper.getInstance().getIMKit();
		if (type == YWConversationType.Custom) {
			YWCustomConversationBody body = (YWCustomConversationBody) conversation.getConversationBody();
			String conversationId = body.getIdentity();
			// Friend requests are ignored on the server first, and the conversation is deleted
			// only when the server returns "1".
			if (conversationId.startsWith(SYSTEM_FRIEND_REQ_CONVERSATION)) {
				new MyConfirmDialogUnique(fragment.getActivity(),"是否忽略所有好友请求？","确定", new MyConfirmDialogUnique.OnClickConfirmUniqueListener() {
					
					@Override
					public void onAction() {
						RequestParams params = new RequestParams();
						params.put("userID", PreferenceUtil.getUserStr(fragment.getActivity(), "user", "userID"));
						FriendNetHelper.ignoreAllInvite(fragment.getActivity(), params, new UiContentListener() {
							
							@Override
							public void getUiContent(Object uiContent) {
								if (uiContent != null) {
									String code = (String) uiContent;
									if ("1".equals(code)) {
										imKit.getIMCore().getConversationService().deleteConversation(conversation);
									}
								}
								
							}
						});
					}
				});
				return true;
			} else if (conversationId.startsWith(SYSTEM_TRIBE_CONVERSATION)) {
				new MyConfirmDialogUnique(fragment.getActivity(),"是否忽略所有群邀请？","确定", new MyConfirmDialogUnique.OnClickConfirmUniqueListener() {
					
					@Override
					public void onAction() {
						// Group invitations are dismissed locally by deleting the conversation,
						// with no server request.
						imKit.getIMCore().getConversationService().deleteConversation(conversation);
						
					}
				});
				return true;
			}
			// Other custom conversations and all non-custom conversations are left unhandled on
			// long press.
			return false;
		} else {
			return false;
		}
	}
}
