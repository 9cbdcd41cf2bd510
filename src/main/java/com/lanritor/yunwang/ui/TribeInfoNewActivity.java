/*
 * Shows the settings screen for one chat group, identified by the "tribe_id" extra. getTribeInfo
 * first fetches the member list and then the group details. The members fill an avatar grid, with
 * add and remove tiles for host or manager roles, and up to four member icons are downloaded on a
 * worker thread and merged into one group avatar by the main-thread handler. Pinning is kept in
 * preferences, and the notification mode is changed through the tribe service, whose callback
 * repaints the switch. Editor screens that return RESULT_OK make the activity fetch everything
 * again.
 */
package com.lanritor.yunwang.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.BitmapBean;
import com.lanritor.bean.TribeInfoBean;
import com.lanritor.bean.TribeMemberBean;
import com.lanritor.helper.TribeNetHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.ToastUtil;
import com.lanritor.yunwang.helper.BitmapUtils;
import com.lanritor.yunwang.helper.LoginSampleHelper;
import com.lanritor.yunwang.helper.PropertiesUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TribeInfoNewActivity extends BaseActivity implements OnClickListener{
	/**
	 * Read from the intent, and 0 when the extra is missing. It names the conversation, builds the
	 * pin preference key and names the saved composite avatar file.
	 */
	private long mTribeId;
	/**
	 * Loaded lazily from the tribe service. If the service returns null it stays null, and the
	 * notification switch then does nothing.
	 */
	private YWTribe mTribe;
	private RelativeLayout rlBack;
	private LinearLayout llTribeMember;
	private LinearLayout llTribeNotice;
	private RelativeLayout rlEditTribeName;
	private RelativeLayout rlClearRecord;
	private PopupWindow popWindow2;
	private TextView tvDeleteOrExitTribe;
	private ImageView ivSetTop;
	/**
	 * Preference key for the pin switch, formed as the tribe id plus "Top"; for example, id 1234
	 * gives "1234Top".
	 */
	private String topKey;
	private TextView tvName;
	/**
	 * Member count from the server's group details. It stays 0 until they arrive, and
	 * updateTribeMemberCount leaves the label alone for 0.
	 */
	private int mTribeMemberCount;
	private ImageView ivNoNotice;
	private ImageView ivHead;// 群组合头像
	private TextView tvTribeName;
	private TextView tvTribeMemberCount;
	private TextView tvTribeNotice;
	private String userID;
	private TribeInfoBean bean;
	/**
	 * Replaced on each member fetch. getLoginUserRole scans it, so every role check yields ""
	 * before the first load.
	 */
	private List<TribeMemberBean> members = new ArrayList<TribeMemberBean>();
	/**
	 * onActivityResult treats all four request codes alike: RESULT_OK for any of them triggers a
	 * full refetch.
	 */
	private static final int REQUEST_TOREFRESH_MEMEBER = 0;//刷新群成员
	protected static final int REQUEST_REMOVE_MEMBER = 1;//减少移除群成员
	private static final int EDITNAME_REQUESTCODE = 2;//修改群名称
	private static final int EDITNOTICE_REQUESTCODE = 3;//修改群公告
	private IYWTribeService mTribeService;
	private YWIMKit mIMKit;
	/**
	 * Holds the tribe's message-receive type. Only 1 and 2 change the switch icon, so the default
	 * 0 leaves it as laid out.
	 */
	private int mMsgRecFlag = 0;
	private GridView mGridView;
	private CommonAdapter<String> mGridAdapter;
	/**
	 * Empty starting list for the grid adapter; setItems replaces its contents once members load.
	 */
	private List<String> ivList = new ArrayList<String>();//图片
	private YWContactHeadLoadHelper headHelper;
	private RelativeLayout rlTribeQrcode;
	private IYWConversationService conversationService;
	private YWConversation conversation;
	private ImageLoader mImageLoader;
	/**
	 * Layout rectangles for the composite avatar, one for each image slot, read from the raw
	 * resource by getBitmapEntitys.
	 */
	private List<BitmapBean> bitmapBeans = new ArrayList<BitmapBean>();
	/**
	 * Filled by the download thread in initData and read by handler once the message arrives, so a
	 * new list is made before each thread starts.
	 */
	private List<Bitmap> bitmapList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tribe_setting_activity);
		mImageLoader = ImageLoader.getInstance();
		userID = PreferenceUtil.getUserStr(this, "user", "userID");
		mTribeId  = getIntent().getLongExtra("tribe_id", 0);
		mIMKit = LoginSampleHelper.getInstance().getIMKit();
		// For example, tribe id 1234 gives the key "1234Top".
		topKey = mTribeId+"Top";
		headHelper = new YWContactHeadLoadHelper(this, null);
		conversationService = mIMKit.getConversationService();
		// Kept for clearMsgRecord, which deletes this conversation's messages.
		conversation = conversationService.getTribeConversation(mTribeId);
		// Must run before initMsgRecFlags, which paints ivNoNotice, and before getTribeInfo, whose
		// callbacks use mGridAdapter and the text views.
		initView();
		initMsgRecFlags();
		getTribeInfo();
	}
	
	/**
	 * Chooses a layout by icon count: 1, 2, 3, or 4 and more, where only the first four icons are
	 * used. An empty list matches no branch, so the header image stays unchanged.
	 */
	private void initData(final List<String> ivListNew) {
		BitmapUtils.getFile(this,mTribeId+"");
		if (ivListNew.size() == 1) {
			bitmapBeans = getBitmapEntitys(1);
			bitmapList = new ArrayList<Bitmap>();
			// Downloads run off the main thread. A null download is replaced by the default icon,
			// so bitmapList always ends with one bitmap per slot.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					for(int i=0;i<ivListNew.size();i++){
						Bitmap mBitmap = BitmapUtils.getHttpBitmap(ivListNew.get(i));
						if (mBitmap==null) {
							mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mine_default_icon);
						}
						bitmapList.add(mBitmap);
					}
					// message.what carries the slot count, so handler knows how many bitmaps to
					// read.
					handler.sendEmptyMessage(1);
				}
			}).start();
		}else if(ivListNew.size() == 2){
			bitmapBeans =getBitmapEntitys(2);
			bitmapList = new ArrayList<Bitmap>();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					for(int i=0;i<ivListNew.size();i++){
						Bitmap mBitmap = BitmapUtils.getHttpBitmap(ivListNew.get(i));
						if (mBitmap==null) {
							mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mine_default_icon);
						}
						bitmapList.add(mBitmap);
					}
					handler.sendEmptyMessage(2);
				}
			}).start();
		}else if(ivListNew.size() == 3){
			bitmapBeans = getBitmapEntitys(3);
			bitmapList = new ArrayList<Bitmap>();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					for(int i=0;i<ivListNew.size();i++){
						Bitmap mBitmap = BitmapUtils.getHttpBitmap(ivListNew.get(i));
						if (mBitmap==null) {
							mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mine_default_icon);
						}
						bitmapList.add(mBitmap);
					}
					handler.sendEmptyMessage(3);
				}
			}).start();
		}else if(ivListNew.size() >= 4){
			// With five or more members, layout "4" is used and the loop stops at index 3.
			bitmapBeans =getBitmapEntitys(4);
			bitmapList = new ArrayList<Bitmap>();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					for(int i=0;i<4;i++){
						Bitmap mBitmap = BitmapUtils.getHttpBitmap(ivListNew.get(i));
						if (mBitmap==null) {
							mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mine_default_icon);
						}
						bitmapList.add(mBitmap);
					}
					handler.sendEmptyMessage(4);
				}
			}).start();
		}
	}
	
	/**
	 * Reads the string stored under the slot count, for example "3", from the raw properties
	 * resource. Entries are separated by ';' and each holds four comma-separated floats: x, y,
	 * width and height. An entry "5,5,40,40" gives x=5, y=5, width 40 and height 40.
	 */
	private List<BitmapBean> getBitmapEntitys(int size) {
		List<BitmapBean> mList = new ArrayList<BitmapBean>();
		String readData = PropertiesUtil.readData(this, String.valueOf(size), R.raw.data);
		//截取字符串
		String[] split = readData.split(";");
		for (String data : split) {
			String[] split2 = data.split(",");
			BitmapBean bitmaoBean = null;
			// Any entry with fewer than four fields throws ArrayIndexOutOfBoundsException, and a
			// non-numeric field throws NumberFormatException.
			for (int i = 0; i < split2.length; i++) {
				bitmaoBean = new BitmapBean();
				bitmaoBean.setX(Float.valueOf(split2[0]));
				bitmaoBean.setY(Float.valueOf(split2[1]));
				bitmaoBean.setWidth(Float.valueOf(split2[2]));
				bitmaoBean.setHeight(Float.valueOf(split2[3]));
			}
			// Adds one bean for each ';' segment, so the list size equals the number of segments.
			mList.add(bitmaoBean);
		}
		return mList ;
	}
	
	/**
	 * Also called from TribeMsgRecSetCallback after a change. mTribe is fetched only while null,
	 * and if it is still null the previous mMsgRecFlag is painted again.
	 */
	private void initMsgRecFlags() {
        // 获取当前的消息设置类型
        mTribeService = mIMKit.getTribeService();
        if (mTribe == null) {
            mTribe = mTribeService.getTribe(mTribeId);
        }
        if (mTribe != null) {
            mMsgRecFlag = mTribe.getMsgRecType();
        }

        setMsgRecTypeLabel(mMsgRecFlag);
    }
	
	/**
	 * Maps 1 to the on drawable and 2 to the off drawable; any other value leaves the background
	 * as it is.
	 */
	private void setMsgRecTypeLabel(int msgRecFlag) {
        switch (msgRecFlag) {
        case 1:
        	ivNoNotice.setBackgroundResource(R.drawable.swicth_on_icon);
            break;
        case 2:
        	ivNoNotice.setBackgroundResource(R.drawable.switch_off_icon);
            break;
        default:
            break;
        }
    }
	/**
	 * 1 asks the service to receive messages without alerts and 2 unblocks the tribe. Each uses a
	 * new callback, and the switch changes only after success.
	 */
	private void setMsgRecType(int msgRecFlag) {
        switch (msgRecFlag) {
        case 1:
            mTribeService.receiveNotAlertTribeMsg(mTribe, new TribeMsgRecSetCallback());
            break;
        case 2:
            mTribeService.unblockTribe(mTribe, new TribeMsgRecSetCallback());
            break;
        default:
            break;
        }
    }

	//设置群消息接收
	class TribeMsgRecSetCallback implements IWxCallback {
        /**
         * Bound to the main looper so that the toasts and the switch repaint run on the UI thread,
         * whatever thread the service callback arrives on.
         */
        private Handler uiHandler;
        
        public TribeMsgRecSetCallback() {
            uiHandler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void onError(int i, String s) {
            uiHandler.post(new Runnable() {
                public void run() {
                    IMNotificationUtils.showToast("设置失败", TribeInfoNewActivity.this);
                }
            });          
        }

        @Override
        public void onProgress(int i) {

        }

        @Override
        public void onSuccess(Object... arg0) {
            // Reads the updated type first; the posted initMsgRecFlags then repaints the switch
            // from mTribe.
            mMsgRecFlag = mTribe.getMsgRecType();
            uiHandler.post(new Runnable() {
                public void run() {
                    initMsgRecFlags();
                    IMNotificationUtils.showToast("设置成功", TribeInfoNewActivity.this);
                }
            });
        }
    };
	
	/**
	 * Runs two requests in a chain: the group details are requested only after a non-null member
	 * list has arrived. Also rerun from onActivityResult.
	 */
	private void getTribeInfo() {
		RequestParams params = new RequestParams();
		params.put("userID", userID);
		params.put("tribe_id", mTribeId+"");
		TribeNetHelper.getMembers(this, params, new UiContentListener() {
			
			@Override
			public void getUiContent(Object uiContent) {
				if (uiContent !=null) {
					members = (List<TribeMemberBean>) uiContent;
					final List<String> ivListNew = new ArrayList<String>();
					for (TribeMemberBean tribeMemberBean : members) {
						
						if (tribeMemberBean.getIcon() == null) {
							tribeMemberBean.setIcon("drawable://"+R.drawable.mine_default_icon);
						}
						
						ivListNew.add(tribeMemberBean.getIcon());
					}
					// Receives a copy made before the action tiles are appended, so the composite
					// avatar contains member icons only.
					initData(new ArrayList<String>(ivListNew));
						// members is already assigned here, so the role lookup sees the fresh
						// list. A host or manager gets the add and remove tiles as the last two
						// cells.
						if("host".equals(getLoginUserRole()) || "manager".equals(getLoginUserRole())){
							ivListNew.add("drawable://"+R.drawable.add_tribe_member_icon);
							ivListNew.add("drawable://"+R.drawable.delete_tribe_member_icon);
						}
						mGridAdapter.setItems(ivListNew);
					RequestParams params = new RequestParams();
					params.put("userID", userID);
					params.put("tribe_id", mTribeId+"");
					TribeNetHelper.getTribeInfoByID(TribeInfoNewActivity.this, params, new UiContentListener() {
						
						@Override
						public void getUiContent(Object uiContent) {
							// A null result leaves the name, notice and count from any earlier
							// load in place.
							if (uiContent!=null) {
								bean = (TribeInfoBean) uiContent;
									tvName.setText(bean.getName());
									tvTribeName.setText(bean.getName());
									tvTribeNotice.setText(bean.getNotice());
									mTribeMemberCount = bean.getMemberCount();
									updateTribeMemberCount();
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * Inserts the count as a string into the format resource; for example, 12 fills the
	 * placeholder with "12". A count of 0 or less keeps the previous text.
	 */
	private void updateTribeMemberCount() {
		if (mTribeMemberCount > 0) {
			String titleFormate = getResources().getString(R.string.msg_tribe_people_number_two);
			String title = String.format(titleFormate, String.valueOf(mTribeMemberCount));
			tvTribeMemberCount.setText(title);
		}
	}
	
	/**
	 * Looks up the views and routes their clicks to onClick by view id, including the confirm and
	 * cancel buttons inside the popup.
	 */
	private void initView() {
		rlBack = (RelativeLayout) findViewById(R.id.back_layout);
		rlBack.setOnClickListener(this);
		ivHead = (ImageView) findViewById(R.id.head);
		rlTribeQrcode = (RelativeLayout) findViewById(R.id.rl_tribe_qrcode);
		rlTribeQrcode.setOnClickListener(this);
		tvTribeName = (TextView) findViewById(R.id.tv_tribe_name);
		tvTribeMemberCount = (TextView) findViewById(R.id.tv_tribe_member_count);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvTribeNotice = (TextView) findViewById(R.id.tv_tribe_notice);
		llTribeMember = (LinearLayout) findViewById(R.id.ll_tribe_member);
		llTribeMember.setOnClickListener(this);
		rlEditTribeName = (RelativeLayout) findViewById(R.id.rl_edit_tribename);
		rlEditTribeName.setOnClickListener(this);
		llTribeNotice = (LinearLayout) findViewById(R.id.ll_tribe_notice);
		llTribeNotice.setOnClickListener(this);
		tvDeleteOrExitTribe = (TextView) findViewById(R.id.tv_deleteorexit_tribe);
		tvDeleteOrExitTribe.setOnClickListener(this);
		// The confirmation popup is inflated once here and reused by each delete-or-exit tap.
		View popView2 = View.inflate(this, R.layout.pop_deleteorexit_tribe_confirm, null);
		TextView tvConfirm = (TextView) popView2.findViewById(R.id.tv_confirm);
		TextView tvCancelDelete = (TextView) popView2.findViewById(R.id.tv_cancel_delete);
		tvConfirm.setOnClickListener(this);
		tvCancelDelete.setOnClickListener(this);
		popWindow2 = new PopupWindow(popView2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// 使其聚集
		popWindow2.setFocusable(true);
		// 设置允许在外点击消失
		popWindow2.setBackgroundDrawable(new BitmapDrawable());
		// 设置动画
		popWindow2.setAnimationStyle(R.style.popwin_anim_style);

		ivSetTop = (ImageView) findViewById(R.id.iv_set_top);
		// The switch's starting state comes from the stored preference, not from the conversation
		// service.
		if (PreferenceUtil.getDefBoolen(this, topKey)) {
			ivSetTop.setBackgroundResource(R.drawable.swicth_on_icon);
		} else {
			ivSetTop.setBackgroundResource(R.drawable.switch_off_icon);
		}
		ivSetTop.setOnClickListener(this);
		ivNoNotice = (ImageView) findViewById(R.id.iv_no_notice);
		ivNoNotice.setOnClickListener(this);
		rlClearRecord = (RelativeLayout) findViewById(R.id.rl_clear_msgrecord);
		rlClearRecord.setOnClickListener(this);
		mGridView = (GridView) findViewById(R.id.gv_tribe_member);
		// Each grid cell is drawn by initItemHead, which tells action tiles from member icons by
		// their string.
		mGridAdapter = new CommonAdapter<String>(this, ivList, R.layout.item_grid_headview) {
			@Override
			public void convert(ViewHolder helper, String item,int position) {
				initItemHead(helper,item,position);
			}
		};
		mGridView.setAdapter(mGridAdapter);
	}
	
	protected void initItemHead(ViewHolder helper, String item,int position) {
		ImageView ivHead = helper.getView(R.id.iv_head);
		if (item.equals("drawable://"+R.drawable.add_tribe_member_icon)) {
			ivHead.setImageResource(R.drawable.add_tribe_member_icon);
			//添加群成员
			ivHead.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TribeInfoNewActivity.this,AddTribeMemberActivity.class);
					intent.putExtra("tribe_id", mTribeId);
					// Passes the current member list as a Serializable extra. Started without a
					// request code, so returning does not trigger a refetch.
					intent.putExtra("tribeMembers", (Serializable)members);
					startActivity(intent);
				}
			});
		}else if (item.equals("drawable://"+R.drawable.delete_tribe_member_icon)) {
			ivHead.setImageResource(R.drawable.delete_tribe_member_icon);
			//移除群成员
			ivHead.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TribeInfoNewActivity.this,RemoveTribeMemberActivity.class);
					intent.putExtra("tribe_id", mTribeId);
					// Started for a result; RESULT_OK reloads members and the avatar.
					startActivityForResult(intent, REQUEST_REMOVE_MEMBER);
				}
			});
		}else{
			headHelper.setCustomHeadView(ivHead, R.drawable.mine_default_icon, item);
		}
	}
	
	/**
	 * Compares the logged-in IM user id with each member uid. A later match overwrites an earlier
	 * one, and no match or an empty list returns "".
	 */
	private String getLoginUserRole() {
		String role = "";
		String loginUser = mIMKit.getIMCore().getLoginUserId();
		for (TribeMemberBean bean : members) {
			if (bean.getUid().equals(loginUser)) {
				role = bean.getRole();
			}
		}
		return role;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.tv_confirm:
			// Confirm in the popup: the host dismisses the group and anyone else quits it. Only
			// the result "1" shows a toast and closes the screen; any other result does nothing.
			if ("host".equals(getLoginUserRole())) {
				RequestParams params = new RequestParams();
				params.put("userID", userID);
				params.put("tribe_id", mTribeId+"");
				TribeNetHelper.dismissTribe(this, params, new UiContentListener() {
					
					@Override
					public void getUiContent(Object uiContent) {
						if (uiContent!=null) {
							String result = (String) uiContent;
							if ("1".equals(result)) {
								ToastUtil.show(TribeInfoNewActivity.this, "解散群成功！");
								finish();
							}
						}
					}
				});
			}else{
				RequestParams params = new RequestParams();
				params.put("userID", userID);
				params.put("tribe_id", mTribeId+"");
				TribeNetHelper.quitTribe(this, params, new UiContentListener() {
					
					@Override
					public void getUiContent(Object uiContent) {
						if (uiContent!=null) {
							String result = (String) uiContent;
							if ("1".equals(result)) {
								ToastUtil.show(TribeInfoNewActivity.this, "退出群成功！");
								finish();
							}
						}
					}
				});
			}
			break;
		case R.id.iv_set_top:
			// Looked up through the IM core, shadowing the conversation field.
			YWConversation conversation = mIMKit.getIMCore().getConversationService().getConversation(mTribeId);
			// Toggles against the stored flag rather than the conversation's state, then writes
			// the new value back so the next tap reverses it.
			if (!PreferenceUtil.getDefBoolen(this, topKey)) {
				ivSetTop.setBackgroundResource(R.drawable.swicth_on_icon);
				// 将会话置顶
				mIMKit.getIMCore().getConversationService().setTopConversation(conversation);
				PreferenceUtil.putDefBoolen(this, topKey, true);
			} else {
				ivSetTop.setBackgroundResource(R.drawable.switch_off_icon);
				// 将会话取消置顶
				mIMKit.getIMCore().getConversationService().removeTopConversation(conversation);
				PreferenceUtil.putDefBoolen(this, topKey, false);
			}
			break;
		case R.id.iv_no_notice:
			// Does nothing until the tribe service has returned the tribe.
			if (mTribe == null) {
				break;
			}
			// A current type of 2 requests 1; anything else requests 2.
			if (mTribe.getMsgRecType() == 2) {
                setMsgRecType(1);
            } else {
                setMsgRecType(2);
            }
			break;
		case R.id.rl_clear_msgrecord://清空消息记录
			clearMsgRecord();
			break;
		case R.id.tv_cancel_delete:
			popWindow2.dismiss();
			break;
		case R.id.ll_tribe_member://群成员
			Intent intent = new Intent(this,TribeMemberNewActivity.class);
			// The member list screen receives the id under the key "mTribeId", not "tribe_id".
			intent.putExtra("memberCount", mTribeMemberCount);
			intent.putExtra("mTribeId", mTribeId);
			intent.putExtra("tribeMembers", (Serializable)members);
			startActivityForResult(intent, REQUEST_TOREFRESH_MEMEBER);
			break;
		case R.id.rl_edit_tribename://修改群名称
			// Renaming, the notice and the QR code all need the group details loaded; until then
			// their taps are ignored.
			if (bean == null) {
				break;
			}
			// Passes the current notice, and the notice editor below receives the group name.
			if ("host".equals(getLoginUserRole()) || "manager".equals(getLoginUserRole())) {
				Intent edintent = new Intent(this,EidtTribeNameActivity.class);
				edintent.putExtra("tribe_id", mTribeId);
				edintent.putExtra("role", getLoginUserRole());
				edintent.putExtra("notice", bean.getNotice());
				startActivityForResult(edintent, EDITNAME_REQUESTCODE);
			}else{
				ToastUtil.show(this, "只有群主和管理员才可以修改群名称！");
			}
			break;
		case R.id.rl_tribe_qrcode:
			//群二维码
			if (bean == null) {
				break;
			}
			Intent qrcodeIntent = new Intent(this,TribeQrcodeActivity.class);
			qrcodeIntent.putExtra("tribe_id", mTribeId);
			qrcodeIntent.putExtra("tribeName", bean.getName());
			startActivity(qrcodeIntent);
			break;
		case R.id.ll_tribe_notice://修改群公告
			if (bean == null) {
				break;
			}
			if ("host".equals(getLoginUserRole()) || "manager".equals(getLoginUserRole())) {
				Intent noticeIntent = new Intent(this,EditTribeNoticeActivity.class);
				noticeIntent.putExtra("tribe_id", mTribeId);
				noticeIntent.putExtra("role", getLoginUserRole());
				noticeIntent.putExtra("tribeName", bean.getName());
				startActivityForResult(noticeIntent, EDITNOTICE_REQUESTCODE);
			}else{
				ToastUtil.show(this, "只有群主和管理员才可以修改公告！");
			}
			break;
		case R.id.tv_deleteorexit_tribe:
			// Shows the full-screen confirmation anchored at the bottom centre of the root
			// settings layout.
			popWindow2.showAtLocation((View) findViewById(R.id.ll_tribe_setting), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;

		default:
			break;
		}
	}
	
	//清空消息记录
	protected void clearMsgRecord() {
		// The dialog cannot be cancelled, so only its buttons close it. Confirm deletes every
		// message loaded for the conversation obtained in onCreate.
		String message = "清空的消息再次漫游时不会出现。你确定要清空聊天消息吗？";
		AlertDialog.Builder builder = new WxAlertDialog.Builder(TribeInfoNewActivity.this);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								// 清空聊天记录
								conversation.getMessageLoader().deleteAllMessage();
								IMNotificationUtils.showToast("记录已清空", TribeInfoNewActivity.this);
							}
						}).setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.dismiss();
							}
						});
		builder.create().show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any of the four request codes with RESULT_OK reruns getTribeInfo, which refreshes the
		// grid, the texts and the composite avatar; other results are ignored.
		if (requestCode == REQUEST_TOREFRESH_MEMEBER
				&& resultCode == Activity.RESULT_OK) {
			//刷新数据
			getTribeInfo();
		}else if(requestCode == REQUEST_REMOVE_MEMBER//移除群成员
				&& resultCode == Activity.RESULT_OK){
			getTribeInfo();
		}else if (requestCode == EDITNAME_REQUESTCODE//更改群名的返回值
				&& resultCode == Activity.RESULT_OK) {
			getTribeInfo();
		} else if (requestCode == EDITNOTICE_REQUESTCODE//更改群公告的返回值
				&& resultCode == Activity.RESULT_OK) {
			getTribeInfo();
		}
	}
	/**
	 * Created with the activity on the main thread, so handleMessage can touch ivHead.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// message.what equals the slot count. Each branch crops that many bitmaps into squares
			// as wide as the first layout rectangle, combines them by bitmapBeans, saves the
			// result under the tribe id and shows it. For example, three members give what 3,
			// three thumbnails and layout "3".
			if (msg.what == 1) {
				Bitmap[] bit1 = {
						ThumbnailUtils.extractThumbnail(bitmapList.get(0),(int)bitmapBeans.get(0).getWidth(),(int)bitmapBeans.get(0).getWidth()),};
				Bitmap combineBitmaps = BitmapUtils.getCombineBitmaps(bitmapBeans,  bit1);
					// A failed save is only logged; the combined image is still displayed.
					try {
						BitmapUtils.saveBitmap(TribeInfoNewActivity.this, combineBitmaps,mTribeId+"");
					} catch (IOException e) {
						e.printStackTrace();
					}
					ivHead.setImageBitmap(combineBitmaps);
			}else if (msg.what == 2) {
				Bitmap[] bit = {
						ThumbnailUtils.extractThumbnail(bitmapList.get(0),(int)bitmapBeans.get(0).getWidth(),(int)bitmapBeans.get(0).getWidth()),
						ThumbnailUtils.extractThumbnail(bitmapList.get(1),(int)bitmapBeans.get(0).getWidth(),(int)bitmapBeans.get(0).getWidth()),};
				Bitmap combineBitmaps = BitmapUtils.getCombineBitmaps(bitmapBeans,  bit);
					try {
						BitmapUtils.saveBitmap(TribeInfoNewActivity.this, combineBitmaps,mTribeId+"");
					} catch (IOException e) {
						e.printStackTrace();
					}
					ivHead.setImageBitmap(combineBitmaps);
			}else if (msg.what == 3) {
				Bitmap[] bit = {
						ThumbnailUtils.extractThumbnail(bitmapList.get(0),(int)bitmapBeans.get(0).getWidth(),(int)bitmapBeans.get(0).getWidth()),
						ThumbnailUtils.extractThumbnail(bitmapList.get(1),(int)bitmapBeans.get(0).getWidth(),(int)bitmapBeans.get(0).getWidth()),
						ThumbnailUtils.extractThumbnail(bitmapList.get(2),(int)bitmapBeans.get(0).getWidth(),(int)bitmapBeans.get(0).getWidth()),};
				Bitmap combineBitmaps = BitmapUtils.getCombineBitmaps(bitmapBeans,  bit);
					try {
						BitmapUtils.saveBitmap(TribeInfoNewActivity.this, combineBitmaps,mTribeId+"");
					} catch (IOException e) {
						e.printStackTrace();
					}
					ivHead.setImageBitmap(combineBitmaps);
			}else if (msg.what == 4) {
				Bitmap[] bit = {
						ThumbnailUtils.extractThumbnail(bitmapList.get(0),(int)bitmapBeans.get(0).getWidth(),(int)bitmapBeans.get(0).getWidth()),
						ThumbnailUtils.extractThumbnail(bitmapList.get(1),(int)bitmapBeans.get(0).getWidth(),(int)bitmapBeans.get(0).getWidth()),
						ThumbnailUtils.extractThumbnail(bitmapList.get(2),(int)bitmapBeans.get(0).getWidth(),(int)bitmapBeans.get(0).getWidth()),
						ThumbnailUtils.extractThumbnail(bitmapList.get(3),(int)bitmapBeans.get(0).getWidth(),(int)bitmapBeans.get(0).getWidth()),};
				Bitmap combineBitmaps = BitmapUtils.getCombineBitmaps(bitmapBeans,  bit);
					try {
						BitmapUtils.saveBitmap(TribeInfoNewActivity.this, combineBitmaps,mTribeId+"");
					} catch (IOException e) {
						e.printStackTrace();
					}
					ivHead.setImageBitmap(combineBitmaps);
			}
		}
	};
}
