// Stand-in for the IM SDK's contact manager (the kit's contact service), written from its callers in
// this project: the contact service plus the per-contact message setting (1 receive without alert,
// 2 normal). State lives in the stand-in server (StandInIMServer).
package com.alibaba.mobileim.contact;

import com.alibaba.mobileim.StandInIMServer;
import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.List;

public class YWContactManager implements IYWContactService {

	private final String ownerId;

	public YWContactManager(String ownerId) {
		this.ownerId = ownerId;
	}

	@Override
	public void clearAllContactInfoCache() {
		StandInIMServer.clearProfiles(ownerId);
	}

	@Override
	public void syncContacts(IWxCallback callback) {
		StandInIMServer.sync(ownerId, callback);
	}

	@Override
	public void addContactCacheUpdateListener(IYWContactCacheUpdateListener listener) {
		StandInIMServer.addContactListener(ownerId, listener);
	}

	@Override
	public void removeContactCacheUpdateListener(IYWContactCacheUpdateListener listener) {
		StandInIMServer.removeContactListener(ownerId, listener);
	}

	@Override
	public void delContact(String userId, String appKey, IWxCallback callback) {
		IYWContact contact = StandInIMServer.contactOf(ownerId, userId);
		StandInIMServer.removeFriend(ownerId, userId);
		StandInIMServer.succeed(callback, contact);
	}

	@Override
	public void chgContactRemark(String userId, String appKey, String remark, IWxCallback callback) {
		StandInIMServer.setRemark(ownerId, userId, remark);
		StandInIMServer.succeed(callback);
	}

	@Override
	public void addContact(String userId, String appKey, String showName, String message, IWxCallback callback) {
		StandInIMServer.addFriendRequest(ownerId, userId, message);
		StandInIMServer.succeed(callback);
	}

	@Override
	public IYWContact getContactProfileInfo(String userId, String appKey) {
		return StandInIMServer.profile(ownerId, userId);
	}

	@Override
	public List<IYWDBContact> getContactsFromCache() {
		return StandInIMServer.contacts(ownerId);
	}

	public int getMsgRecFlagForContact(String userId, String appKey) {
		return StandInIMServer.msgRecFlag(ownerId, userId);
	}

	public int getMsgRecFlagForContact(IYWContact contact) {
		return StandInIMServer.msgRecFlag(ownerId, contact.getUserId());
	}

	public void setContactMsgRecType(IYWContact contact, int msgRecType, int timeoutSeconds, IWxCallback callback) {
		StandInIMServer.setMsgRecFlag(ownerId, contact.getUserId(), msgRecType);
		StandInIMServer.succeed(callback);
	}
}
