// Part of the stand-in IM SDK: the tribe service of a kit, written from its callers in this project.
// State lives in the stand-in server (StandInIMServer); the message setting is kept on the tribe
// object itself, so callers holding it see the change.
package com.alibaba.mobileim.tribe;

import com.alibaba.mobileim.StandInIMServer;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;

public class YWTribeManager implements IYWTribeService {

	private final String ownerId;

	public YWTribeManager(String ownerId) {
		this.ownerId = ownerId;
	}

	@Override
	public YWTribe getTribe(long tribeId) {
		return StandInIMServer.tribe(ownerId, tribeId);
	}

	@Override
	public void getTribeFromServer(IWxCallback callback, long tribeId) {
		StandInIMServer.fetchTribe(ownerId, tribeId, callback);
	}

	@Override
	public void receiveNotAlertTribeMsg(YWTribe tribe, IWxCallback callback) {
		setMsgRecType(tribe, YWTribe.MSG_REC_NOT_ALERT, callback);
	}

	@Override
	public void unblockTribe(YWTribe tribe, IWxCallback callback) {
		setMsgRecType(tribe, YWTribe.MSG_REC_NORMAL, callback);
	}

	private void setMsgRecType(YWTribe tribe, int type, IWxCallback callback) {
		tribe.setMsgRecType(type);
		StandInIMServer.succeed(callback, tribe);
	}
}
