package com.pelrirex.mansinthe.utils.adapter;

/**
 * The simple numeric adapter<br>
 * 简单数字数据源
 */
public class NumericWheelAdapter implements WheelAdapter {

	// Values<br>
	// 数字最小值
	private int minValue;
	// 数字最大值
	private int maxValue;
	// Format<br>
	// 格式化
	private String format;

	/**
	 * Default constructor, values from 0 to 9
	 */
	public NumericWheelAdapter() {
		// Ten items, "0" to "9".
		this(0, 9);
	}

	/**
	 * Constructor without format
	 * 
	 * @param minValue
	 *            the wheel min value
	 * @param maxValue
	 *            the wheel max value
	 */
	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	/**
	 * Constructor
	 * 
	 * @param minValue
	 *            the wheel min value
	 * @param maxValue
	 *            the wheel max value
	 * @param format
	 *            the format string
	 */
	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public String getItem(int index) {
		// Indexes outside 0..count-1 give null. For example, min 5 and index 2 give "7", or "07"
		// with format "%02d".
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			return format != null ? String.format(format, value) : Integer
					.toString(value);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// Both ends count: 5..9 gives 5 items.
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		// For -12..5, the larger magnitude 12 gives 2 characters, plus 1 for the minus sign, so
		// the result is 3.
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int maxLen = Integer.toString(max).length();
		if (minValue < 0) {
			maxLen++;
		}
		return maxLen;
	}
}
