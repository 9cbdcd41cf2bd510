// Stand-in for the IM SDK's contact (com.alibaba.mobileim.contact.IYWContact), written from its
// callers in this project. The show name is the remark the user gave, else the nickname.
package com.alibaba.mobileim.contact;

public interface IYWContact {

	String getShowName();

	String getAvatarPath();

	String getUserId();

	String getAppKey();
}
