// Part of the stand-in IM SDK (not a class of the real SDK): the list of a user's conversations
// (YWIMKit.getConversationFragment), newest first with the top ones above. A tap goes to the bound
// IMConversationListOperation hook first and otherwise opens the chat; a long tap goes to the hook.
// The list is tagged "im_conversation_list".
package com.alibaba.mobileim.kit.conversation;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.StandInIMServer;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.IMConversationListOperation;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWCustomConversationBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.kit.StandInServerFragment;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends StandInServerFragment {

	private static final String ARG_OWNER = "owner";

	private YWIMKit kit;
	private IMConversationListOperation operation;
	private YWContactHeadLoadHelper headHelper;
	private final List<YWConversation> conversations = new ArrayList<YWConversation>();
	private BaseAdapter adapter;
	private TextView empty;

	public static ConversationListFragment newInstance(String ownerId) {
		Bundle args = new Bundle();
		args.putString(ARG_OWNER, ownerId);
		ConversationListFragment fragment = new ConversationListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		kit = YWAPI.getIMKitInstance(getArguments().getString(ARG_OWNER), null);
		operation = AdviceBinder.newAdvice(PointCutEnum.CONVERSATION_LIST_OPERATION, IMConversationListOperation.class);
		headHelper = new YWContactHeadLoadHelper(getActivity(), null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Context context = getActivity();
		FrameLayout root = new FrameLayout(context);
		ListView list = new ListView(context);
		list.setTag("im_conversation_list");
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return conversations.size();
			}

			@Override
			public Object getItem(int position) {
				return conversations.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return row(context, conversations.get(position), convertView);
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				YWConversation c = conversations.get(position);
				if (!operation.onItemClick(ConversationListFragment.this, c)) {
					open(c);
				}
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return operation.onConversationItemLongClick(ConversationListFragment.this, conversations.get(position));
			}
		});
		root.addView(list);
		empty = new TextView(context);
		empty.setText("暂无消息");
		empty.setGravity(Gravity.CENTER);
		root.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		list.setEmptyView(empty);
		return root;
	}

	private void open(YWConversation c) {
		if (c.getConversationType() == YWConversationType.P2P) {
			startActivity(kit.getChattingActivityIntent(c.getConversationId(), null));
		} else if (c.getConversationType() == YWConversationType.Tribe) {
			startActivity(kit.getTribeChattingActivityIntent(
					((YWTribeConversationBody) c.getConversationBody()).getTribe().getTribeId()));
		}
	}

	private View row(Context context, YWConversation c, View convertView) {
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(context);
			row.setPadding(24, 16, 24, 16);
			row.setGravity(Gravity.CENTER_VERTICAL);
			ImageView head = new ImageView(context);
			int size = (int) (44 * context.getResources().getDisplayMetrics().density);
			row.addView(head, new LinearLayout.LayoutParams(size, size));
			LinearLayout column = new LinearLayout(context);
			column.setOrientation(LinearLayout.VERTICAL);
			column.setPadding(20, 0, 0, 0);
			TextView title = new TextView(context);
			title.setTextSize(16);
			title.setTextColor(Color.BLACK);
			column.addView(title);
			TextView summary = new TextView(context);
			summary.setSingleLine(true);
			column.addView(summary);
			row.addView(column);
		}
		ImageView head = (ImageView) row.getChildAt(0);
		LinearLayout column = (LinearLayout) row.getChildAt(1);
		String avatar = null;
		String title;
		if (c.getConversationType() == YWConversationType.P2P) {
			IYWContact contact = ((YWP2PConversationBody) c.getConversationBody()).getContact();
			title = contact.getShowName() != null ? contact.getShowName() : contact.getUserId();
			avatar = contact.getAvatarPath();
		} else if (c.getConversationType() == YWConversationType.Tribe) {
			YWTribe tribe = ((YWTribeConversationBody) c.getConversationBody()).getTribe();
			title = tribe.getTribeName() != null ? tribe.getTribeName() : "群" + tribe.getTribeId();
		} else {
			String identity = ((YWCustomConversationBody) c.getConversationBody()).getIdentity();
			title = StandInIMServer.FRIEND_REQUESTS.equals(identity) ? "新的朋友"
					: StandInIMServer.TRIBE_INVITATIONS.equals(identity) ? "群通知" : identity;
		}
		headHelper.setCustomHeadView(head, android.R.drawable.sym_def_app_icon, avatar);
		((TextView) column.getChildAt(0)).setText(c.isTop() ? "[置顶] " + title : title);
		List<YWMessage> messages = c.getMessageLoader().loadMessages();
		((TextView) column.getChildAt(1)).setText(messages.isEmpty() ? ""
				: messages.get(messages.size() - 1).getMessageBody().getSummary());
		row.setBackgroundColor(c.isTop() ? 0xFFF2F2F2 : Color.WHITE);
		return row;
	}

	@Override
	protected void reload() {
		conversations.clear();
		conversations.addAll(kit.getConversationService().getConversationList());
		adapter.notifyDataSetChanged();
	}
}
