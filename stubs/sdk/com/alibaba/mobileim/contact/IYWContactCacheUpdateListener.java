// Stand-in for the IM SDK's contact cache listener, written from its callers in this project:
// told when the user's friends in the contact cache change.
package com.alibaba.mobileim.contact;

public interface IYWContactCacheUpdateListener {

	void onFriendCacheUpdate(String userId, String friendId);
}
