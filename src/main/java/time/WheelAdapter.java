package time;

/**
 * 滚轮选择器(WheelView)的数据：项数和每一项的文字
 */
public interface WheelAdapter {
	/** 项数 */
	int getItemsCount();

	/** 第index项的文字，超出范围时为null */
	String getItem(int index);
}
