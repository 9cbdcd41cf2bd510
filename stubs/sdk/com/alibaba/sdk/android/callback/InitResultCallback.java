// Stand-in for the Alibaba cloud SDK's InitResultCallback, written from its callers in this
// project (ExperimentApplication).
package com.alibaba.sdk.android.callback;

public interface InitResultCallback {

	void onSuccess();

	void onFailure(int code, String msg);
}
