package com.lanritor.adapter;

/**
 * 滚轮的适配器 (item内容的适配器) 
 * 
 */
public interface WheelAdapter {

	/**
	 * item内容数量
	 * 
	 * @return item内容条数
	 */
	public int getItemsCount();

	/**
	 * 获取指定位置的item内容
	 * 
	 * @return item内容
	 */
	public String getItem(int index);

	/**
	 * item内容的最大长度
	 * 
	 * @return item内容的最大长度
	 */
	public int getMaximumLength();
}
