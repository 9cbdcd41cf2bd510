/*
 * Takes each broadcast it receives and passes the context, together with the network bean held by
 * the application object, to NetworkUtil.updateNetwork.
 */
package com.lanritor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanritor.util.NetworkUtil;

/**
 * 网络观察者：收到网络变化广播时更新全局的网络状态bean
 */
public class ExperimentModel extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 注册时AppInstance可能还未赋值，所以从context取Application
		ExperimentApplication app = (ExperimentApplication) context.getApplicationContext();
		NetworkUtil.updateNetwork(context, app.getNetworkBean());
	}
}
