/*
 * Reads the message extra and burns the message if the viewer did not send it. It then takes the
 * image URL from the JSON content and uses ImageLoader to load either the local copy or that URL.
 */
package com.lanritor.yunwang.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.yunwang.helper.LoginSampleHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import java.io.File;

/**
 * 查看阅后即焚的图片（extra "message"：那条自定义消息）。先找本地副本（上传成功后复制到
 * ChattingOperationCustomSample.STORE_PATH），没有再从消息中的地址下载；点一下关闭。
 * 接收方看过一次即销毁：把这条消息的extra data置为1并更新到会话中，再点只提示已销毁
 */
public class PreviewImageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_image_activity);
		ImageView ivPreview = (ImageView) findViewById(R.id.iv_preview);
		ivPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		YWMessage message = (YWMessage) getIntent().getSerializableExtra("message");
		YWIMKit kit = LoginSampleHelper.getInstance().getIMKit();
		// Only a receiver burns the message; the sender can reopen it. Marking happens before
		// parsing, so even a message without a URL is burned.
		if (!message.getAuthorUserId().equals(kit.getIMCore().getLoginUserId())) {
			((YWCustomMessageBody) message.getMessageBody()).setExtraData(1);
			kit.getConversationService().getConversationByUserId(message.getAuthorUserId())
					.getMessageLoader().updateMessage(message);
		}
		String url = null;
		try {
			url = new JSONObject(message.getMessageBody().getContent()).getString("url");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Unreadable content leaves the image empty; a tap still closes the screen.
		if (url == null) {
			return;
		}
		// Example: a URL ending in /img/123.jpg maps to STORE_PATH + 123.jpg. STORE_PATH is joined
		// with no separator, so it must end with one.
		File local = new File(ChattingOperationCustomSample.STORE_PATH + url.substring(url.lastIndexOf('/') + 1));
		ImageLoader.getInstance().displayImage(local.exists() ? "file://" + local.getAbsolutePath() : url, ivPreview);
	}
}
