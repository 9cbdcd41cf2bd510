// Part of the stand-in IM SDK (not a class of the real SDK): the chat screen's content. It shows the
// conversation's messages and a text input, and calls the hooks that the app bound (AdviceBinder):
// the title view, backgrounds, the reply bar's items, custom message rows and message taps. Views are
// made in code and tagged ("im_message_list", "im_input", "im_send", "im_bar_<item id>").
package com.alibaba.mobileim.kit.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.StandInIMServer;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.kit.StandInServerFragment;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class ChattingFragment extends StandInServerFragment {

	private static final String ARG_OWNER = "owner";
	private static final String ARG_TARGET = "target";
	private static final String ARG_TRIBE = "tribe";

	private String ownerId;
	private YWConversation conversation;
	private IMChattingPageUI pageUI;
	private IMChattingPageOperateion pageOperation;
	private YWContactHeadLoadHelper headHelper;
	private final List<YWMessage> messages = new ArrayList<YWMessage>();
	private MessageAdapter adapter;
	private ListView listView;
	private EditText input;

	/** The chat of the owner with the target user, or in the tribe when target is null. */
	public static ChattingFragment newInstance(String ownerId, String targetUserId, long tribeId) {
		Bundle args = new Bundle();
		args.putString(ARG_OWNER, ownerId);
		args.putString(ARG_TARGET, targetUserId);
		args.putLong(ARG_TRIBE, tribeId);
		ChattingFragment fragment = new ChattingFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ownerId = getArguments().getString(ARG_OWNER);
		YWIMKit kit = YWAPI.getIMKitInstance(ownerId, null);
		String target = getArguments().getString(ARG_TARGET);
		conversation = target != null ? kit.getConversationService().getConversation(target)
				: kit.getConversationService().getTribeConversation(getArguments().getLong(ARG_TRIBE));
		pageUI = AdviceBinder.newAdvice(PointCutEnum.CHATTING_PAGE_UI, IMChattingPageUI.class);
		pageOperation = AdviceBinder.newAdvice(PointCutEnum.CHATTING_PAGE_OPERATION, IMChattingPageOperateion.class);
		headHelper = new YWContactHeadLoadHelper(getActivity(), null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		View title = pageUI.getCustomTitleView(this, context, inflater, conversation);
		if (title == null) {
			TextView text = new TextView(context);
			text.setText(defaultTitle());
			text.setTextSize(18);
			text.setGravity(Gravity.CENTER);
			text.setPadding(0, 24, 0, 24);
			title = text;
		}
		root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		listView = new ListView(context);
		listView.setTag("im_message_list");
		listView.setDivider(null);
		if (pageUI.getChattingBackgroundResId() > 0) {
			listView.setBackgroundResource(pageUI.getChattingBackgroundResId());
		}
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onMessageTap(messages.get(position));
			}
		});
		root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		root.addView(replyBar(context), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout inputRow = new LinearLayout(context);
		input = new EditText(context);
		input.setTag("im_input");
		inputRow.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(context);
		send.setTag("im_send");
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString().trim();
				if (text.length() > 0) {
					conversation.getMessageSender().sendMessage(YWMessageChannel.createTextMessage(text), 120, null);
					input.setText("");
				}
			}
		});
		inputRow.addView(send);
		root.addView(inputRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return root;
	}

	private String defaultTitle() {
		if (conversation.getConversationType() == YWConversationType.P2P) {
			IYWContact contact = ((YWP2PConversationBody) conversation.getConversationBody()).getContact();
			return contact.getShowName() != null ? contact.getShowName() : contact.getUserId();
		}
		String name = ((YWTribeConversationBody) conversation.getConversationBody()).getTribe().getTribeName();
		return name != null ? name : "群聊";
	}

	/** The screen's own items (album, camera, location), then what the hook makes of them. */
	private View replyBar(final Context context) {
		List<ReplyBarItem> own = new ArrayList<ReplyBarItem>();
		if (pageOperation.showDefaultBarItems(conversation)) {
			String[] labels = {"相册", "拍照", "位置"};
			for (int i = 0; i < labels.length; i++) {
				ReplyBarItem item = new ReplyBarItem();
				item.setItemId(6001 + i);
				item.setItemLabel(labels[i]);
				own.add(item);
			}
		}
		LinearLayout bar = new LinearLayout(context);
		for (final ReplyBarItem item : pageOperation.getCustomReplyBarItemList(this, conversation, own)) {
			if (item.isNeedHide()) {
				continue;
			}
			TextView button = new TextView(context);
			button.setTag("im_bar_" + item.getItemId());
			button.setText(item.getItemLabel());
			button.setGravity(Gravity.CENTER);
			button.setPadding(24, 12, 24, 12);
			if (item.getItemImageRes() > 0) {
				button.setCompoundDrawablesWithIntrinsicBounds(0, item.getItemImageRes(), 0, 0);
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item.getOnClickListener() != null) {
						item.getOnClickListener().onClick(v);
					} else {
						// Pictures, camera and location messages are not part of the stand-in.
						Toast.makeText(context, item.getItemLabel() + "消息暂不可用", Toast.LENGTH_SHORT).show();
					}
				}
			});
			bar.addView(button);
		}
		HorizontalScrollView scroll = new HorizontalScrollView(context);
		scroll.addView(bar);
		return scroll;
	}

	private void onMessageTap(YWMessage message) {
		if (pageOperation.onMessageClick(this, message) || message.getSubType() != YWMessage.SUB_TYPE_TEXT) {
			return;
		}
		Matcher m = Patterns.WEB_URL.matcher(message.getMessageBody().getContent());
		if (m.find() && !pageOperation.onUrlClick(this, message, m.group(), conversation)) {
			String url = m.group().startsWith("http") ? m.group() : "http://" + m.group();
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}

	@Override
	protected void reload() {
		messages.clear();
		messages.addAll(conversation.getMessageLoader().loadMessages());
		adapter.notifyDataSetChanged();
		listView.setSelection(messages.size() - 1);
	}

	/** One row: head, name, and the message's own view or the hook's. */
	private final class Row {
		final LinearLayout root;
		final ImageView head;
		final TextView name;
		final FrameLayout holder;
		final TextView text;
		View custom;

		Row(Context context) {
			root = new LinearLayout(context);
			root.setPadding(16, 8, 16, 8);
			head = new ImageView(context);
			int size = (int) (40 * context.getResources().getDisplayMetrics().density);
			root.addView(head, new LinearLayout.LayoutParams(size, size));
			LinearLayout column = new LinearLayout(context);
			column.setOrientation(LinearLayout.VERTICAL);
			column.setPadding(12, 0, 12, 0);
			name = new TextView(context);
			name.setTextSize(12);
			column.addView(name);
			holder = new FrameLayout(context);
			column.addView(holder);
			root.addView(column);
			text = new TextView(context);
			text.setPadding(20, 12, 20, 12);
			text.setTextColor(Color.BLACK);
			root.setTag(this);
		}

		void show(View content) {
			if (holder.getChildCount() == 1 && holder.getChildAt(0) == content) {
				return;
			}
			if (content.getParent() != null) {
				((ViewGroup) content.getParent()).removeView(content);
			}
			holder.removeAllViews();
			holder.addView(content);
		}
	}

	private final class MessageAdapter extends BaseAdapter {

		private int customTypes() {
			return Math.max(0, pageOperation.getCustomViewTypeCount());
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return messages.get(position).getMsgId();
		}

		@Override
		public int getViewTypeCount() {
			return customTypes() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			int type = pageOperation.getCustomViewType(messages.get(position));
			return type >= 0 && type < customTypes() ? type : customTypes();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			YWMessage message = messages.get(position);
			int type = getItemViewType(position);
			boolean isMe = ownerId.equals(message.getAuthorUserId());
			Row row = convertView == null ? new Row(parent.getContext()) : (Row) convertView.getTag();
			View content = type < customTypes()
					? pageOperation.getCustomView(ChattingFragment.this, message, row.custom, type, headHelper) : null;
			if (content != null) {
				row.custom = content;
				row.show(content);
			} else {
				row.text.setText(message.getMessageBody().getSummary());
				int background = pageUI.getMsgBackgroundResId(conversation, message, isMe);
				if (background > 0) {
					row.text.setBackgroundResource(background);
				} else {
					row.text.setBackgroundColor(isMe ? 0xFFC8E6C9 : 0xFFEEEEEE);
				}
				row.show(row.text);
			}
			IYWContact author = StandInIMServer.contactOf(ownerId, message.getAuthorUserId());
			row.name.setText(author.getShowName() != null ? author.getShowName() : author.getUserId());
			row.name.setVisibility(pageOperation.needHideName(type) ? View.GONE : View.VISIBLE);
			int defaultHead = pageUI.getDefaultHeadImageResId() > 0 ? pageUI.getDefaultHeadImageResId()
					: android.R.drawable.sym_def_app_icon;
			headHelper.setCustomHeadView(row.head, defaultHead, author.getAvatarPath());
			row.head.setVisibility(pageOperation.needHideHead(type) ? View.GONE : View.VISIBLE);
			row.root.setGravity(isMe ? Gravity.END : Gravity.START);
			return row.root;
		}
	}
}
