// Stand-in for the IM SDK's location message body, written from its callers in this project.
package com.alibaba.mobileim.conversation;

public class YWGeoMessageBody extends YWMessageBody {

	private static final long serialVersionUID = 1L;

	private final double latitude;
	private final double longitude;
	private final String address;

	public YWGeoMessageBody(double latitude, double longitude, String address) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
		setContent(address);
		setSummary("[位置]");
	}

	public String getAddress() {
		return address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
