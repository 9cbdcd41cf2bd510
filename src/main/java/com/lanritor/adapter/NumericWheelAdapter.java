/*
 * Gives each integer from minValue to maxValue as a decimal string at a zero-based index.
 */
package com.lanritor.adapter;

/**
 * Whole numbers from min to max, both included, for a WheelView.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private final int minValue;
	private final int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// Both ends are counted: 1 to 12 gives 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		// An index outside the range gives null rather than throwing.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return Integer.toString(minValue + index);
	}

	@Override
	public int getMaximumLength() {
		// Width in characters of the widest label. For -100 to 5 the result is 4, from "-100",
		// because the minus sign counts.
		return Math.max(Integer.toString(minValue).length(), Integer.toString(maxValue).length());
	}
}
