/*
 * Customizes the IM chat page in four ways: it rewrites the reply-bar buttons, routes taps on
 * links and custom messages, and builds row views for location, greeting, card, private-image and
 * instruction messages. Custom messages carry JSON content. Its customizeMessageType key picks the
 * branch in getCustomViewType, getCustomView and onMessageClick, and the send helpers write that
 * same key. The static mConversation is shared state: a reply-bar click stores the current
 * conversation, and the card, instruction and upload send paths later send into whichever
 * conversation was stored last. Private images travel from the picker popup, through an
 * asynchronous upload, to a custom message sent by the upload listener.
 */
package com.lanritor.yunwang.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.channel.util.YWLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWFileManager;
import com.alibaba.mobileim.conversation.YWGeoMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.alibaba.mobileim.utility.ToastHelper;
import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.media.MediaService;
import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.IWxCallback;
import com.alibaba.wxlib.util.RequestPermissionUtil;
import com.lanritor.R;
import com.lanritor.customview.SelectPicPopupWindow;
import com.lanritor.instruction.InstructionDetailNewActivity;
import com.lanritor.sqllite.InstructionDBHelper;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.yunwang.helper.LoginSampleHelper;
import com.lanritor.yunwang.helper.PictureUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天界面的自定义操作：回复栏按钮、消息点击和自定义消息视图
 */
public class ChattingOperationCustomSample extends IMChattingPageOperateion {

    /**
     * Sent as the "source" extra when onMessageClick opens an instruction detail page from a chat
     * message.
     */
    public static final String IM_SHARE_INSTRUCTION = "imShareInstruction";
    private static final String TAG = "ChattingOperationCustomSample";
    /**
     * Taken from the login helper singleton when this object is built. The upload listener,
     * private-image rows and instruction taps read it, while other branches fetch the kit again
     * locally.
     */
    YWIMKit mIMKit = LoginSampleHelper.getInstance().getIMKit();
    /**
     * Built once at class load from the external storage root. getImageFilePathFromUrl appends a
     * bare file name to it, so it must keep its trailing slash.
     */
    public static final String STORE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/openim/images/";
    /**
     * Kept in a field so the popup's own click listener can dismiss it. Each uploadImage call
     * replaces it with a new window.
     */
    private SelectPicPopupWindow picPopupWindow;
    /**
     * Read from preferences on each instruction tap and used as the owner key when checking
     * whether that instruction is already stored locally.
     */
    private String userID;

    /**
     * Row holder for location messages (type_0), caching the address text view of the inflated
     * layout.
     */
    public class ViewHolder0 {
        TextView address;
    }

    /**
     * Holder whose single TextView is itself the whole row. Both greeting rows (type_1) and
     * private-image rows (type_3) use it.
     */
    public class ViewHolder1 {
        TextView greeting;
    }

    /**
     * Holder for card rows (type_2): avatar, display name and a tip line.
     */
    public class ViewHolder2 {
        ImageView head;
        TextView name;
        TextView tips;
    }

    public class ViewHolder3 {
        TextView left;
        TextView right;
    }

    /**
     * Holder for shared-instruction rows (type_4).
     */
    public class ViewHolder4 {
        ImageView ivIcon;
        TextView tvExpName;
    }

    /**
     * 自定义消息类型定义的key为customizeMessageType
     *
     */
    public class CustomMessageType {
        /**
         * The send helpers write each value under the customizeMessageType JSON key, and rendering
         * and tap handling match it by exact string comparison. Changing a value therefore stops
         * messages already sent with the old value from being recognised.
         */
        public static final String GREETING = "Greeting";
        public static final String CARD = "CallingCard";
        public static final String IMAGE = "PrivateImage";
        public static final String READ_STATUS = "PrivateImageRecvRead";
        public static final String INSTRUCTION = "ShareInstruction";
    }

    /**
     * Must stay equal to the number of custom view types getCustomViewType can return, type_0
     * through type_4.
     */
    private final int typeCount = 5;
    private final int type_0 = 0;
    private final int type_1 = 1;
    private final int type_2 = 2;
    private final int type_3 = 3;
    private final int type_4 = 4;
    private static int ITEM_ID_1 = 1;
    private static int ITEM_ID_2 = 2;
    private static int ITEM_ID_3 = 3;
    private static int ITEM_ID_4 = 4;
    /**
     * Conversation of the most recent reply-bar click. It is static so that the static send
     * helpers and listeners, which receive no conversation argument, can reach it. It stays null
     * until a button has been clicked.
     */
    private static YWConversation mConversation;
    /**
     * Cache for haveShortVideoLibrary. The second flag records that the class lookup has already
     * run, so the lookup happens once per process.
     */
    private static boolean compiledShortVideoLibrary = false;
    private static boolean haveCheckedShortVideoLibrary = false;


    public ChattingOperationCustomSample(Pointcut pointcut) {
        super(pointcut);
    }

    @Override
    public boolean onUrlClick(Fragment fragment, YWMessage message, String url, YWConversation conversation) {
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        fragment.startActivity(intent);
        return true;
    }

    @Override
    public boolean showDefaultBarItems(YWConversation conversation) {
        return true;
    }

    /**
     * Builds the reply bar. Every incoming item is kept, with only its hide flag or listener
     * changed, and then custom buttons are appended according to conversation type. P2P chats get
     * card, burn-after-reading and instruction buttons (ITEM_ID_2 to ITEM_ID_4). Tribe chats get
     * only card and instruction. Any other conversation type gets no extra buttons.
     */
    @Override
    public List<ReplyBarItem> getCustomReplyBarItemList(final Fragment pointcut, final YWConversation conversation, List<ReplyBarItem> replyBarItemList) {
        ArrayList<ReplyBarItem> replyBarItems = new ArrayList<ReplyBarItem>();
        // 修改默认按钮的显示和点击事件
        for (ReplyBarItem replyBarItem : replyBarItemList) {
            // Items 6001 and 6002 are forced visible with their click listener cleared, and item
            // 6003 is hidden. Items with any other ID pass through untouched.
            if (replyBarItem.getItemId() == 6001) {
                replyBarItem.setNeedHide(false);
                replyBarItem.setOnClicklistener(null);
            } else if (replyBarItem.getItemId() == 6002) {
                replyBarItem.setNeedHide(false);
                replyBarItem.setOnClicklistener(null);
            } else if (replyBarItem.getItemId() == 6003) {
                replyBarItem.setNeedHide(true); //设置隐藏默认的toolBar
            }
            // Added outside the branches, so no incoming item is dropped.
            replyBarItems.add(replyBarItem);
        }

        if (conversation.getConversationType() == YWConversationType.P2P) {
            // 添加自定义按钮
            ReplyBarItem replyBarItem1 = new ReplyBarItem();
            replyBarItem1.setItemId(ITEM_ID_2);
            replyBarItem1.setItemImageRes(R.drawable.chatting_card_icon);
            replyBarItem1.setItemLabel("名片");
            // Opens the card picker in P2P mode. The conversation stored here is the one
            // sendP2PCustomMessage later sends into.
            replyBarItem1.setOnClicklistener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Activity activity = pointcut.getActivity();
                    Intent intent = new Intent(activity, SendCardActivity.class);
                    intent.putExtra("type", TYPE_P2P);
                    activity.startActivity(intent);
                    mConversation = conversation;
                }
            });
            replyBarItems.add(replyBarItem1);


            ReplyBarItem replyBarItem2 = new ReplyBarItem();
            replyBarItem2.setItemId(ITEM_ID_3);
            replyBarItem2.setItemImageRes(R.drawable.chatting_burn_icon);
            replyBarItem2.setItemLabel("阅后即焚");
            replyBarItem2.setOnClicklistener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker reads photos from storage, so it opens only after read permission
                    // is granted. The error callback is empty, so a denial does nothing.
                    RequestPermissionUtil.requestReadSdCardPermission(pointcut, new IWxCallback(){

                        @Override
                        public void onSuccess(Object... result) {
                            // Stored before uploadImage so that sendTransparentMessage, triggered
                            // by the upload listener, targets this chat.
                            mConversation = conversation;
                            uploadImage(pointcut);
                        }

                        @Override
                        public void onError(int code, String info) {}

                        @Override
                        public void onProgress(int progress) {}
                    });
                }
            });
            replyBarItems.add(replyBarItem2);

            ReplyBarItem replyBarItem3 = new ReplyBarItem();
            replyBarItem3.setItemId(ITEM_ID_4);
            replyBarItem3.setItemImageRes(R.drawable.chatting_instruction_icon);
            replyBarItem3.setItemLabel("说明书");
            replyBarItem3.setOnClicklistener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Activity activity = pointcut.getActivity();
                    Intent intent = new Intent(activity, SendInstructionActivity.class);
                    intent.putExtra("type", TYPE_P2P);
                    activity.startActivity(intent);
                    mConversation = conversation;
                }
            });
            replyBarItems.add(replyBarItem3);

        } else if (conversation.getConversationType() == YWConversationType.Tribe) {
            // Unlike the P2P card button, the tribe card button starts SendCardActivity without a
            // "type" extra.
            ReplyBarItem replyBarItem1 = new ReplyBarItem();
            replyBarItem1.setItemId(ITEM_ID_2);
            replyBarItem1.setItemImageRes(R.drawable.chatting_card_icon);
            replyBarItem1.setItemLabel("名片");
            replyBarItem1.setOnClicklistener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = pointcut.getActivity();
                    Intent intent = new Intent(activity, SendCardActivity.class);
                    activity.startActivity(intent);
                    mConversation = conversation;
                }
            });
            replyBarItems.add(replyBarItem1);

            ReplyBarItem replyBarItem3 = new ReplyBarItem();
            replyBarItem3.setItemId(ITEM_ID_4);
            replyBarItem3.setItemImageRes(R.drawable.chatting_instruction_icon);
            replyBarItem3.setItemLabel("说明书");
            replyBarItem3.setOnClicklistener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Activity activity = pointcut.getActivity();
                    Intent intent = new Intent(activity, SendInstructionActivity.class);
                    intent.putExtra("type", TYPE_TRIBE);
                    activity.startActivity(intent);
                    mConversation = conversation;
                }
            });
            replyBarItems.add(replyBarItem3);
        }

        return replyBarItems;

    }

    /**
     * 发送tribe自定义消息
     */
    public static void sendTribeCustomMessage(YWConversation conversation) {
        // Sends the content {"customizeMessageType":"Greeting"}, which getCustomViewType maps to
        // type_1. Unlike the card and instruction helpers, it sends into the conversation passed
        // in rather than mConversation.
        YWCustomMessageBody msgBody = new YWCustomMessageBody();
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("customizeMessageType", CustomMessageType.GREETING);
        } catch (JSONException e) {
        }
        msgBody.setContent(dataJson.toString());
        msgBody.setSummary("您收到一个招呼");
        YWMessage message = YWMessageChannel.createTribeCustomMessage(msgBody);
        conversation.getMessageSender().sendMessage(message, 120, null);
    }

    /**
     * Shows a photo-source popup at the bottom of the screen. The album and camera choices follow
     * the same flow: take the first callback result as a file path, give up on a null or empty
     * result, and on a pool thread upload the file if it exists, with uploadListener handling the
     * outcome.
     */
    private void uploadImage(final Fragment fragment) {
        //实例化SelectPicPopupWindow
        picPopupWindow = new SelectPicPopupWindow(fragment.getActivity(), new View.OnClickListener() {
            public void onClick(View v) {
                //隐藏弹出窗口
                picPopupWindow.dismiss();
                // The popup is dismissed before the switch, so every button closes it, including
                // ones that fall to the default case.
                switch (v.getId()) {
                    case R.id.btn_pick_photo:
                        PictureUtils.getPictureFromAlbum(fragment.getActivity(), new com.alibaba.mobileim.channel.event.IWxCallback() {
                            public void onSuccess(Object... result) {
                                // A null or empty result means no picture was chosen, so nothing
                                // is uploaded.
                                if(result == null || result.length <= 0){
                                    return;
                                }
                                final String path = (String)result[0];
                                if(!TextUtils.isEmpty(path)){
                                    final MediaService mediaService = AlibabaSDK.getService(MediaService.class);
                                    // The existence check and the upload call run on a pool thread
                                    // rather than the caller's thread.
                                    WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                                        public void run() {
                                            File file = new File(path);
                                            if(file.exists()) {
                                                mediaService.upload(file, "labassistant", uploadListener);
                                            }
                                        }
                                    });
                                }
                            }
                            public void onProgress(int progress) {}
                            public void onError(int code, String info) {}
                        });
                        break;
                    case R.id.btn_take_photo:
                        PictureUtils.getPictureFromCamera(fragment.getActivity(), new com.alibaba.mobileim.channel.event.IWxCallback() {
                            public void onSuccess(Object... result) {
                                if(result == null || result.length <= 0){
                                    return;
                                }
                                final String path = (String)result[0];
                                if(!TextUtils.isEmpty(path)){
                                    final MediaService mediaService = AlibabaSDK.getService(MediaService.class);
                                    WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                                        public void run() {
                                            File file = new File(path);
                                            if(file.exists()) {
                                                mediaService.upload(file, "labassistant", uploadListener);
                                            }
                                        }
                                    });
                                }
                            }
                            public void onProgress(int progress) {}
                            public void onError(int code, String info) {}
                        });
                        break;
                    default:
                        break;
                }
            }
        });
        // Anchored to the activity's decor view, bottom-centred with no offset.
        picPopupWindow.showAtLocation(fragment.getActivity().getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Receives results of uploads started by uploadImage. Failures are only logged. A completed
     * upload triggers both the chat message and a local copy of the file.
     */
    private UploadListener uploadListener = new UploadListener() {
        public void onUploading(UploadTask uploadTask) {}

        public void onUploadFailed(UploadTask uploadTask, FailReason failReason) {
            YWLog.d(TAG, "上传失败，desc = " + failReason.getMessage());
        }

        // Sends the private-image message with the uploaded URL first. It then copies the picked
        // file into STORE_PATH under the URL's last path segment, so the local name matches what
        // getImageFilePathFromUrl derives from that URL.
        public void onUploadComplete(UploadTask uploadTask) {
            String url = uploadTask.getResult().url;
            YWLog.d(TAG, "上传成功， url = " + url);

            // The send comes before the copy, so the message goes out even if the copy step fails.
            sendTransparentMessage(url);
            YWFileManager fileManager = mIMKit.getIMCore().getFileManager();
            File destFile = new File(getImageFilePathFromUrl(url));
            fileManager.copyFile(uploadTask.getFile(), destFile);
        }

        public void onUploadCancelled(UploadTask uploadTask) {}
    };

    private String getImageFilePathFromUrl(String url) {
        int pos = url.lastIndexOf("/");
        String fname = url.substring(pos + 1);
        String fileName = STORE_PATH + fname;
        return fileName;
    }

    /**
     * Handles message taps. Subtype 0 and any subtype other than 8, 66 or 17 return false. Subtype
     * 8 shows a toast and returns true. Subtypes 66 and 17 always return true, even when the type
     * is missing or unknown; when the type matches, they first open a preview, a contact page or
     * an instruction detail.
     */
    @Override
    public boolean onMessageClick(final Fragment fragment, final YWMessage message) {
        if (message.getSubType() != 0) {
            // 8: 地理位置消息；66、17: 单聊和群聊自定义消息
            if (message.getSubType() == 8) {
                ToastHelper.showToastMsg(fragment.getActivity(), "你点击了地理位置消息");
                return true;
            } else if (message.getSubType() == 66 || message.getSubType() == 17) {
                // Stays null when the content isn't JSON or lacks the key, and then none of the
                // branches below match.
                String type = null;
                try {
                    JSONObject json = new JSONObject(message.getMessageBody().getContent());
                    type = json.getString("customizeMessageType");
                } catch (Exception e) {

                }
                if (!TextUtils.isEmpty(type) && type.equals(CustomMessageType.IMAGE)) {
                    final YWCustomMessageBody msgBody = (YWCustomMessageBody) message.getMessageBody();
                    // Only an extra-data value of exactly 1 shows the already-destroyed toast.
                    // Null or any other Integer opens the preview once read permission is granted.
                    if (msgBody.getExtraData() == null || (Integer) msgBody.getExtraData() != 1) {
                        RequestPermissionUtil.requestReadSdCardPermission(fragment, new IWxCallback(){

                            @Override
                            public void onSuccess(Object... result) {
                                //预览图片
                                Intent intent = new Intent(fragment.getActivity(), PreviewImageActivity.class);
                                intent.putExtra("message", message);
                                fragment.startActivity(intent);
                            }

                            @Override
                            public void onError(int code, String info) {}

                            @Override
                            public void onProgress(int progress) {}
                        });

                    } else {
                        ToastHelper.showToastMsg(fragment.getActivity(), fragment.getActivity().getString(R.string.aliwx_message_already_destroy));
                    }
                } else if (!TextUtils.isEmpty(type) && type.equals(CustomMessageType.CARD)) {
                    // If parsing fails, personId stays null and is still used for both the profile
                    // lookup and the imUserID extra.
                    String personId = null;
                    try {
                        JSONObject json = new JSONObject(message.getMessageBody().getContent());
                        personId = json.getString("personId");
                    } catch (Exception e) {

                    }

                    YWIMKit mIMKit = LoginSampleHelper.getInstance().getIMKit();
                    IYWContact contact = mIMKit.getContactService().getContactProfileInfo(personId, mIMKit.getIMCore().getAppKey());
                    Intent intent = new Intent(fragment.getActivity(), P2PDetailInfoActivity.class);
                    // Name and avatar are passed only when a profile is found, while imUserID is
                    // always passed.
                    if (contact != null) {
                        intent.putExtra("nickName", contact.getShowName());
                        intent.putExtra("iconPath", contact.getAvatarPath());
                    }
                    intent.putExtra("imUserID", personId);
                    fragment.getActivity().startActivity(intent);
                } else if (!TextUtils.isEmpty(type) && type.equals(CustomMessageType.INSTRUCTION)) {
                    String imInstructionID = null;
                    // Defaults to 1 when allowSpread is absent or parsing fails. A missing
                    // expInstructionID also leaves it at 1, because getString throws before
                    // allowSpread is read.
                    int allow_spread = 1;
                    try {
                        JSONObject json = new JSONObject(message.getMessageBody().getContent());
                        imInstructionID = json.getString("expInstructionID");
                        allow_spread = json.getInt("allowSpread");
                    } catch (Exception e) {

                    }

                    userID = PreferenceUtil.getUserStr(fragment.getActivity(), "user", "userID");
                    String messageSender = message.getAuthorUserId();
                    String desMessageSender = mIMKit.getIMCore().getLoginUserId();
                    boolean isShowCollection = false;

                    // Collection is offered only on messages someone else sent, so the user's own
                    // messages leave it false.
                    if (!messageSender.equals(desMessageSender)) {
                        isShowCollection = true;
                    }

                    Intent intent = new Intent(fragment.getActivity(), InstructionDetailNewActivity.class);
                    intent.putExtra("expInstructionID", imInstructionID);
                    intent.putExtra("instruction_is_allowspread", allow_spread);
                    intent.putExtra("isShowCollection", isShowCollection);
                    // Checks the local instruction database by instruction ID together with the
                    // current user's ID read above.
                    intent.putExtra("isDownLoad", isInstructionExist(fragment.getActivity(), imInstructionID, userID));
                    intent.putExtra("source", IM_SHARE_INSTRUCTION);
                    fragment.getActivity().startActivity(intent);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Creates a new helper on each call and asks whether the instruction is stored for that user.
     */
    private boolean isInstructionExist(FragmentActivity active, String expInstructionID, String sender) {
        InstructionDBHelper dbHelper = new InstructionDBHelper(active);
        return dbHelper.instructionIsExist(expInstructionID, sender);
    }

    /**
     * Sends {"customizeMessageType":"PrivateImage","url":url} with the transparent flag set to 1
     * and saving enabled. It goes into mConversation, which the burn-after-reading button stored
     * before the picker opened.
     */
    private void sendTransparentMessage(String url) {
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("customizeMessageType", CustomMessageType.IMAGE);
            dataJson.put("url", url);
        } catch (JSONException e) {

        }
        YWMessage message = null;
        YWCustomMessageBody msgBody = new YWCustomMessageBody();
        msgBody.setContent(dataJson.toString());
        msgBody.setSummary("[阅后即焚]");
        msgBody.setTransparentFlag(1);
        message = YWMessageChannel.createCustomMessage(msgBody);
        message.setNeedSave(true);
        mConversation.getMessageSender().sendMessage(message, 120, null);
    }

    /**
     * Sends a location message with fixed coordinates and a fixed address into the conversation
     * passed in.
     */
    public static void sendGeoMessage(YWConversation conversation) {
        // 发送地理位置消息
        conversation.getMessageSender().sendMessage(
                YWMessageChannel
                        .createGeoMessage(30.274379, 120.142253, "浙江省杭州市西湖区"),
                120, null);
    }

    /**
     * Reports whether the short-video activity class is present. It checks by reflection only on
     * the first call and returns the cached answer afterwards; a missing class prints its stack
     * trace that one time.
     */
    private boolean haveShortVideoLibrary() {
        if (!haveCheckedShortVideoLibrary) {
            try {
                Class.forName("com.im.IMRecordVideoActivity");
                compiledShortVideoLibrary = true;
                haveCheckedShortVideoLibrary = true;
            } catch (ClassNotFoundException e) {
                compiledShortVideoLibrary = false;
                haveCheckedShortVideoLibrary = true;
                e.printStackTrace();
            }
        }
        return compiledShortVideoLibrary;
    }

    /**
     * Receives the chosen user IDs and sends one card message per ID with the given type. A null
     * or empty list sends nothing.
     */
    public static ISelectContactListener selectContactListener = new ISelectContactListener() {

        @Override
        public void onSelectCompleted(List<String> userList, String type) {
            if (userList != null && userList.size() > 0) {
                for (String userID : userList) {
                    sendP2PCustomMessage(userID, type);
                }
            }
        }
    };

    /**
     * Mode markers. The card and instruction send helpers create a P2P message only on an exact
     * TYPE_P2P match; any other value, null included, creates a tribe message.
     */
    protected static final String TYPE_P2P = "type_p2p";
    protected static final String TYPE_TRIBE = "type_tribe";
    /**
     * Builds {"customizeMessageType":"CallingCard","personId":userID}, which getCustomViewType
     * maps to type_2 and onMessageClick opens as a contact page.
     */
    public static void sendP2PCustomMessage(String userID, String type) {
        YWCustomMessageBody msgBody = new YWCustomMessageBody();
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("customizeMessageType", CustomMessageType.CARD);
            dataJson.put("personId", userID);
        } catch (JSONException e) {
        }
        msgBody.setContent(dataJson.toString());
        msgBody.setSummary("[名片]");
        YWMessage message = null;
        if (TYPE_P2P.equals(type)) {
            message = YWMessageChannel.createCustomMessage(msgBody);
        } else {
            message = YWMessageChannel.createTribeCustomMessage(msgBody);
        }
        // Sends into the static mConversation, so a card button must have been clicked beforehand.
        mConversation.getMessageSender().sendMessage(message, 120, null);
    }

    /**
     * Forwards a picked instruction to the send helper. A null or empty ID sends nothing.
     */
    public static ISelectInstructionListener selectInstructionListener = new ISelectInstructionListener() {

        @Override
        public void onSelectCompleted(String expInstructionID, String instructionName, int allowSpread, String type) {
            if (!TextUtils.isEmpty(expInstructionID)) {
                sendP2PInstructionMessage(expInstructionID, instructionName, allowSpread, type);
            }
        }
    };

    /**
     * Writes the four keys that onMessageClick and getCustomView read back: customizeMessageType
     * set to ShareInstruction, plus expInstructionID, instructionName and allowSpread. The message
     * goes into mConversation, set by an instruction button click.
     */
    public static void sendP2PInstructionMessage(String exInstructionID, String expInstructionName, int allowSpread, String type) {
        YWCustomMessageBody msgBody = new YWCustomMessageBody();
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("customizeMessageType", CustomMessageType.INSTRUCTION);
            dataJson.put("expInstructionID", exInstructionID);
            dataJson.put("instructionName", expInstructionName);
            dataJson.put("allowSpread", allowSpread);
        } catch (JSONException e) {
        }
        msgBody.setContent(dataJson.toString());
        msgBody.setSummary("[说明书]");
        YWMessage message = null;
        if (TYPE_P2P.equals(type)) {
            message = YWMessageChannel.createCustomMessage(msgBody);
        } else {
            message = YWMessageChannel.createTribeCustomMessage(msgBody);
        }
        mConversation.getMessageSender().sendMessage(message, 120, null);

    }

    @Override
    public int getCustomViewTypeCount() {
        return typeCount;
    }

    /**
     * Chooses the row type. Subtype 8 maps to type_0. For subtypes 66 and 17, Greeting,
     * CallingCard, PrivateImage and ShareInstruction map to type_1 through type_4. Unparsable
     * content, PrivateImageRecvRead and unknown values fall through to the superclass.
     */
    @Override
    public int getCustomViewType(YWMessage message) {
        if (message.getSubType() == 8) {
            return type_0;
        } else if (message.getSubType() == 66 || message.getSubType() == 17) {
            String type = null;
            try {
                JSONObject json = new JSONObject(message.getMessageBody().getContent());
                type = json.getString("customizeMessageType");
            } catch (Exception e) {

            }
            if (!TextUtils.isEmpty(type)) {
                if (type.equals(CustomMessageType.GREETING)) {
                    return type_1;
                } else if (type.equals(CustomMessageType.CARD)) {
                    return type_2;
                } else if (type.equals(CustomMessageType.IMAGE)) {
                    return type_3;
                } else if (type.equals(CustomMessageType.INSTRUCTION)) {
                    return type_4;
                }
            }
        }
        return super.getCustomViewType(message);
    }

    /**
     * Both hide checks defer to the superclass for every view type, custom ones included.
     */
    @Override
    public boolean needHideHead(int viewType) {
        return super.needHideHead(viewType);
    }

    @Override
    public boolean needHideName(int viewType) {
        return super.needHideName(viewType);
    }

    /**
     * Builds or recycles the row for a view type. A branch reuses convertView by casting its tag
     * to the holder that branch creates, so a recycled view must come from the same view type.
     * Types outside 0 to 4 go to the superclass.
     */
    @Override
    public View getCustomView(Fragment fragment, YWMessage message, View convertView, int viewType, YWContactHeadLoadHelper contactHeadLoadHelper) {
        if (viewType == type_0) {
            ViewHolder0 holder = null;
            if (convertView == null) {
                holder = new ViewHolder0();
                convertView = View.inflate(fragment.getActivity(), R.layout.demo_geo_message_layout, null);
                holder.address = (TextView) convertView.findViewById(R.id.content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder0) convertView.getTag();
            }
            // This cast relies on getCustomViewType giving type_0 only to subtype 8 messages.
            YWGeoMessageBody body = (YWGeoMessageBody) message.getMessageBody();
            holder.address.setText(body.getAddress());
        } else if (viewType == type_1) {
            ViewHolder1 holder;
            if (convertView == null) {
                holder = new ViewHolder1();
                // A greeting row is a bare TextView with a background and no text, so it ignores
                // the message content.
                convertView = new TextView(fragment.getActivity());
                holder.greeting = (TextView) convertView;
                android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.greeting.setLayoutParams(params);
                holder.greeting.setBackgroundResource(R.drawable.demo_greeting_message);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder1) convertView.getTag();
            }
        } else if (viewType == type_2) {
            ViewHolder2 holder = null;
            String personId = null;
            try {
                JSONObject json = new JSONObject(message.getMessageBody().getContent());
                personId = json.getString("personId");
            } catch (Exception e) {

            }
            if (convertView == null) {
                holder = new ViewHolder2();
                convertView = View.inflate(fragment.getActivity(), R.layout.demo_custom_msg_layout, null);
                holder.head = (ImageView) convertView.findViewById(R.id.head);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.tips = (TextView) convertView.findViewById(R.id.tv_tips);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }


            try {

                // Reset before the lookup so a recycled row doesn't keep the previous contact's
                // name, tip or avatar. Without a profile, the row shows the raw personId.
                holder.name.setText(personId);
                holder.tips.setText("");
                holder.head.setImageResource(R.drawable.mine_default_icon);
                YWIMKit mIMKit = LoginSampleHelper.getInstance().getIMKit();
                IYWContact contact = mIMKit.getContactService().getContactProfileInfo(personId, mIMKit.getIMCore().getAppKey());
                if (contact != null) {
                    String text = contact.getShowName();
                    if (!TextUtils.isEmpty(text)) {
                        holder.name.setText(text);
                        String strTips = fragment.getActivity().getString(R.string.msg_card_tips);
                        // The tip resource is a format pattern, filled here with the contact's
                        // display name.
                        String tips = String.format(strTips, text);
                        holder.tips.setText(tips);
                    }

                    String headPath = contact.getAvatarPath();
                    // A null avatar path leaves the default icon set above.
                    if (headPath != null) {
                        contactHeadLoadHelper.setCustomHeadView(holder.head, R.drawable.mine_default_icon, headPath);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (viewType == type_3) {
            // Private-image rows reuse ViewHolder1 with no text; only the background changes.
            ViewHolder1 holder;
            if (convertView == null) {
                holder = new ViewHolder1();
                convertView = new TextView(fragment.getActivity());
                holder.greeting = (TextView) convertView;
                android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.greeting.setLayoutParams(params);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder1) convertView.getTag();
            }
            // Messages written by the logged-in user get the right-side background, and all others
            // get the left-side one.
            if (message.getAuthorUserId().equals(mIMKit.getIMCore().getLoginUserId())) {
                //发送的阅后即焚消息
                holder.greeting.setBackgroundResource(R.drawable.demo_private_image_right);
            } else {
                //接收的阅后即焚消息
                holder.greeting.setBackgroundResource(R.drawable.demo_private_image_left);
            }
        } else if (viewType == type_4) {
            ViewHolder4 holder;
            if (convertView == null) {
                holder = new ViewHolder4();
                convertView = View.inflate(fragment.getActivity(), R.layout.demo_shareinstruc_message_layout, null);
                holder.tvExpName = (TextView) convertView.findViewById(R.id.tv_expname);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder4) convertView.getTag();
            }
            String instructionExpName = null;
            try {
                JSONObject json = new JSONObject(message.getMessageBody().getContent());
                // If expInstructionID is missing, this getString throws before the name is read,
                // so the row's text is set to null.
                json.getString("expInstructionID");
                instructionExpName = json.getString("instructionName");
            } catch (Exception e) {

            }
            holder.tvExpName.setText(instructionExpName);
        } else {
            return super.getCustomView(fragment, message, convertView, viewType, contactHeadLoadHelper);
        }
        return convertView;
    }

}
