/*
 * Fills the given NetworkBean in place from ConnectivityManager and returns that same object. It
 * sets Wi-Fi, mobile and 2G flags plus the Wi-Fi name, then derives the overall connected state
 * from them.
 */
package com.lanritor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.lanritor.bean.NetworkBean;

public class NetworkUtil
{
	/**
	 * 更新网络信息
	 * @param context
	 */
	public static NetworkBean updateNetwork(Context context, NetworkBean networkBean)
	{
		// 获取连接管理器
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// 获取WIFI网络信息
		NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(wifi != null && wifi.isConnected())
		{
			// WIFI网络连接正常
			networkBean.isWifiConnected = true;
			// 获取WIFI网络名
			WifiManager wifiManager = (WifiManager) context.getSystemService(
					Context.WIFI_SERVICE);
			// When the Wi-Fi manager is null, wifiName keeps whatever value the bean already had.
			if(wifiManager != null)
			{
				WifiInfo info = wifiManager.getConnectionInfo();
				if(info != null)
				{
					networkBean.wifiName = info.getSSID();
				}
				else
				{
					networkBean.wifiName = "";
				}
			}
		}
		else
		{
			networkBean.isWifiConnected = false;
			networkBean.wifiName = "";
		}
		// 获取流量网络信息
		NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if(mobile != null && mobile.isConnected())
		{
			// 流量网络连接正常
			networkBean.isMobileConnected = true;
		}
		else
		{
			networkBean.isMobileConnected = false;
		}
		// 获取当前的网络状态 
		NetworkInfo info = manager.getActiveNetworkInfo();
		// 2G is judged from the subtype of the active network, EDGE, GPRS or CDMA, separately from
		// the mobile check above.
		if(info != null && (info.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE 
				|| info.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS 
				|| info.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA))
		{
			// 2G网络连接正常
			networkBean.is2gConnected = true;
		}
		else
		{
			networkBean.is2gConnected = false;
		}
		// 设置网络总连接状态
		if(networkBean.isWifiConnected || networkBean.isMobileConnected
				|| networkBean.is2gConnected)
		{
			networkBean.isConnected = true;
		}
		else
		{
			networkBean.isConnected = false;
		}
		return networkBean;
	}
}
