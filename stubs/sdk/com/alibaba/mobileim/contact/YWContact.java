// Part of the stand-in IM SDK (not a class of the real SDK): one contact as the stand-in knows it,
// a snapshot of the profile (nickname, avatar) and of the remark that the owner gave it.
package com.alibaba.mobileim.contact;

public class YWContact implements IYWDBContact {

	private final String userId;
	private final String appKey;
	private final String nickName;
	private final String avatarPath;
	private final String remark;

	public YWContact(String userId, String appKey, String nickName, String avatarPath, String remark) {
		this.userId = userId;
		this.appKey = appKey;
		this.nickName = nickName;
		this.avatarPath = avatarPath;
		this.remark = remark;
	}

	@Override
	public String getShowName() {
		return remark != null && remark.length() > 0 ? remark : nickName;
	}

	@Override
	public String getAvatarPath() {
		return avatarPath;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public String getAppKey() {
		return appKey;
	}
}
