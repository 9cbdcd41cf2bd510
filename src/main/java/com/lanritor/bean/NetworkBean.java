/*
 * Public connection flags and the Wi-Fi name, set and read directly.
 */
package com.lanritor.bean;

public class NetworkBean {
	
	public boolean isConnected;
	public boolean isWifiConnected;
	public String wifiName;
	public boolean isMobileConnected;
	public boolean is2gConnected;

}
