/*
 * Serves an array to the wheel picker, one item per element shown through its toString, with null
 * for empty slots and out-of-range indexes.
 */
package time;

/**
 * 滚轮的数组项：数组里的每个元素一项
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < items.length && items[index] != null) {
			return items[index].toString();
		}
		return null;
	}
}
