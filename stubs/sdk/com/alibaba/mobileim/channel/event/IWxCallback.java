// Stand-in for the IM SDK's callback interface (com.alibaba.mobileim.channel.event.IWxCallback),
// written from its callers in this project. The stand-in IM SDK calls it on the main thread.
package com.alibaba.mobileim.channel.event;

public interface IWxCallback {

	void onSuccess(Object... result);

	void onProgress(int progress);

	void onError(int code, String info);
}
