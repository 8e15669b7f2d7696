/*
 * Serves the integers from minValue to maxValue inclusive as wheel items, building each label on
 * demand instead of storing a list.
 */
package time;

/**
 * 滚轮的数字项：从min到max(含)的整数
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// Count is max - min + 1, floored at 0. For example, 1..12 gives 12 items, and a min above
		// max gives 0, so getItem rejects every index.
		return Math.max(0, maxValue - minValue + 1);
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(minValue + index);
		}
		return null;
	}
}
