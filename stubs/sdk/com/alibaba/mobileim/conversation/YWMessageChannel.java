// Stand-in for the IM SDK's message factory, written from its callers in this project.
package com.alibaba.mobileim.conversation;

public class YWMessageChannel {

	public static YWMessage createTextMessage(String text) {
		YWMessageBody body = new YWMessageBody();
		body.setContent(text);
		return new YWMessage(YWMessage.SUB_TYPE_TEXT, body);
	}

	public static YWMessage createCustomMessage(YWCustomMessageBody body) {
		return new YWMessage(YWMessage.SUB_TYPE_P2P_CUSTOM, body);
	}

	public static YWMessage createTribeCustomMessage(YWCustomMessageBody body) {
		return new YWMessage(YWMessage.SUB_TYPE_TRIBE_CUSTOM, body);
	}

	/**
	 * This stub drops latitude and longitude and keeps only the address, unlike the SDK.
	 */
	public static YWMessage createGeoMessage(double latitude, double longitude, String address) {
		return new YWMessage(YWMessage.SUB_TYPE_GEO, new YWGeoMessageBody(address));
	}
}
