package com.pelrirex.mansinthe.utils.adapter;

/**
 * Wheel adapter interface
 * <p>
 * Wheel数据源接口
 * 
 */
public interface WheelAdapter {
	/**
	 * Gets items count
	 * <p>
	 * 获取数据总数
	 * 
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
	 * Gets a wheel item by index
	 * <P>
	 * 获取某一位数据
	 * 
	 * @param index
	 *            the item index
	 * @return the wheel item text or null
	 */
	public String getItem(int index);

	/**
	 * Gets maximum item length.
	 * <p>
	 * 获取最大一位数据的长度
	 * 
	 * @return the maximum item length
	 */
	public int getMaximumLength();
}
