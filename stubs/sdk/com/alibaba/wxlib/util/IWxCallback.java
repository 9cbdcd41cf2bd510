// Stand-in for the IM SDK's second callback interface (com.alibaba.wxlib.util.IWxCallback), written
// from its callers in this project.
package com.alibaba.wxlib.util;

public interface IWxCallback {

	void onSuccess(Object... result);

	void onError(int code, String info);

	void onProgress(int progress);
}
