// Stand-in for the IM SDK's tribe service, written from its callers in this project. Tribes are made,
// joined and left on the app's backend; the service knows the user's tribes from it (read at login
// and by getTribeFromServer). Callbacks run on the main thread.
package com.alibaba.mobileim.tribe;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;

public interface IYWTribeService {

	/** The user's tribe as last read, or null if the user has none with that id. */
	YWTribe getTribe(long tribeId);

	/** Reads the tribe from the backend; onSuccess(tribe). */
	void getTribeFromServer(IWxCallback callback, long tribeId);

	/** Messages of the tribe come without an alert (message setting 1). */
	void receiveNotAlertTribeMsg(YWTribe tribe, IWxCallback callback);

	/** Messages of the tribe come with an alert again (message setting 2). */
	void unblockTribe(YWTribe tribe, IWxCallback callback);
}
