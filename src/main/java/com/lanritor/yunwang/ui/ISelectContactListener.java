package com.lanritor.yunwang.ui;

import java.util.List;

/**
 * Callback for a finished contact selection: the chosen numbers plus a user count.
 */
public interface ISelectContactListener {
	
	/**
	 * 选中完成回调
	 * @param phones 号码列表
	 */
	public void onSelectCompleted(List<String> phones,String userCount);
}
