// Stand-in for the IM SDK's contact service, written from its callers in this project. The contact
// cache holds the user's friends as the app's backend has them (read at login and on syncContacts).
// Callbacks run on the main thread.
package com.alibaba.mobileim.contact;

import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.List;

public interface IYWContactService {

	/** Drops the cached profiles (names, avatars) of the contacts; the next sync reads them again. */
	void clearAllContactInfoCache();

	/** Reads the friends from the backend again; the callback may be null. */
	void syncContacts(IWxCallback callback);

	void addContactCacheUpdateListener(IYWContactCacheUpdateListener listener);

	void removeContactCacheUpdateListener(IYWContactCacheUpdateListener listener);

	/** Removes the contact from the cache; onSuccess(contact). */
	void delContact(String userId, String appKey, IWxCallback callback);

	void chgContactRemark(String userId, String appKey, String remark, IWxCallback callback);

	/** Sends a friend request with a message: the other user finds it in its "sysfrdreq" conversation. */
	void addContact(String userId, String appKey, String showName, String message, IWxCallback callback);

	/** The profile of a user the cache knows (friends, the user, requesters), else null. */
	IYWContact getContactProfileInfo(String userId, String appKey);

	List<IYWDBContact> getContactsFromCache();
}
