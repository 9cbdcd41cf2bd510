/*
 * Callback that receives a finished selection together with its user count.
 */
package com.lanritor.yunwang.ui;

public interface ISelectInstructionListener {
	
	/**
	 * 选中完成回调
	 * @param phones 号码列表
	 */
	public void onSelectCompleted(String phones,String shortCodes ,int plsitionId,String userCount);
}
