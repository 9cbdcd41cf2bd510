/*
 * Turns an upgrade broadcast into the download screen: it copies the url and content extras from
 * the incoming intent into a new intent for DownAppActivity and starts it.
 */
package com.lanritor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanritor.downloadapp.DownAppActivity;

/**
 * 选择升级
 */
public class UpdateAppBroadCast extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		// Either extra is null when the sender left it out, and the null is passed on unchanged.
		String url = intent.getStringExtra("url");
		String content = intent.getStringExtra("content");
		// A receiver's context is not an Activity, so the start needs FLAG_ACTIVITY_NEW_TASK.
		// Without it, startActivity throws.
		Intent it = new Intent(context, DownAppActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 用来设置该activity所属任务栈的启动模式
		it.putExtra("url", url);//升级App地址
		it.putExtra("content", content);//升级日志
		context.startActivity(it);

	}
}
