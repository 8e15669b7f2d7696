/*
 * Draws a vertical picker of adapter items around a highlighted middle row, and turns touch drags
 * and taps into a new current index. onTouchEvent adds finger movement to offset, steps
 * currentItem once per full row height and clamps at both ends. onDraw shifts every row by the
 * leftover offset so the rows follow the finger. Row height and text size both come from TEXT_SIZE
 * and the screen density, so measuring, drawing and touch handling share one scale.
 */
package time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滚轮选择器：竖排显示适配器的几项，中间一项是选中项(后面跟着标签，如"点")。
 * 手指上下拖动换选中项，点上面或下面的一项就选它。
 */
public class WheelView extends View {
	/** 字号(dp)，调用者可直接改 */
	public int TEXT_SIZE = 18;
	/** 同时显示的项数(奇数，中间一项是选中项) */
	private static final int VISIBLE_ITEMS = 5;

	/**
	 * Null until setAdapter is called; every read goes through itemsCount or a null check, so an
	 * unset adapter counts as zero items.
	 */
	private WheelAdapter adapter;
	private String label;
	/**
	 * setCurrentItem and the drag loops keep this within 0..count-1, and at 0 when there are no
	 * items.
	 */
	private int currentItem = 0;

	private Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint bandPaint = new Paint();

	/**
	 * Y where the current gesture started; the distance from it decides between a drag and a tap.
	 */
	private float downY;
	/**
	 * Y of the previous event, so each move adds only its own delta to offset.
	 */
	private float lastY;
	private float offset; // 拖动中还没换项的位移(像素)，向下为正
	/**
	 * Set once the finger has moved more than a quarter row from downY; a release without it
	 * counts as a tap.
	 */
	private boolean moved;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemPaint.setColor(Color.GRAY);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		centerPaint.setColor(Color.BLACK);
		centerPaint.setTextAlign(Paint.Align.CENTER);
		centerPaint.setTypeface(Typeface.DEFAULT_BOLD);
		bandPaint.setColor(0xFFFFE9B0);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Drops any half-finished drag and clamps the old index into the new item range; with zero
		// items the index becomes 0.
		offset = 0;
		setCurrentItem(currentItem);
		requestLayout();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public String getLabel() {
		return label;
	}

	/** 选中第index项(超出范围时取最近的一项) */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		// The top bound is clamped first and then the bottom, so count 0 gives -1 and then 0.
		if (index >= count) {
			index = count - 1;
		}
		if (index < 0) {
			index = 0;
		}
		currentItem = index;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private float textSizePx() {
		return TEXT_SIZE * getResources().getDisplayMetrics().density;
	}

	private int itemHeight() {
		// Row height is 1.8 times the text size. TEXT_SIZE 18 at density 2 gives 36px text and
		// (int) 64.8 = 64px rows.
		return (int) (textSizePx() * 1.8f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default width is four text sizes wide, so a few characters plus the label fit.
		int width = getDefaultSize(getSuggestedMinimumWidth()
				+ (int) (textSizePx() * 4), widthMeasureSpec);
		// Asks for exactly five rows, 5 x 64 = 320px in the example above, unless the parent
		// imposes a size.
		int height = resolveSize(itemHeight() * VISIBLE_ITEMS,
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = itemHeight();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		// Highlight band one row high, centred on the view, behind the selected row.
		canvas.drawRect(0, centerY - h / 2f, getWidth(), centerY + h / 2f,
				bandPaint);
		itemPaint.setTextSize(textSizePx() * 0.85f);
		centerPaint.setTextSize(textSizePx());
		// half is 3 for five visible items, so seven rows from -3 to +3 are drawn; the extra row
		// on each side fills the gap while a drag shifts everything by offset.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			// Rows past either end get null from the adapter and are skipped.
			String text = adapter == null ? null : adapter.getItem(currentItem + i);
			if (text == null) {
				continue;
			}
			float y = centerY + i * h + offset;
			Paint p = (i == 0) ? centerPaint : itemPaint;
			// ascent is negative, so subtracting the mean of descent and ascent centres the glyphs
			// vertically on y.
			float baseline = y - (p.descent() + p.ascent()) / 2;
			canvas.drawText(text, centerX, baseline, p);
			if (i == 0 && label != null) {
				// Places the label just right of the selected text: half of each width from the
				// centre, plus a 4px gap.
				float x = centerX + p.measureText(text) / 2 + p.measureText(label) / 2 + 4;
				canvas.drawText(label, x, baseline, p);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) {
			return false;
		}
		int h = itemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops a scrolling parent from taking over the gesture once it starts on the wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
			downY = lastY = event.getY();
			moved = false;
			offset = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float y = event.getY();
			offset += y - lastY;
			lastY = y;
			if (Math.abs(y - downY) > h / 4) {
				moved = true;
			}
			// 位移满一项就换一项，到头了就停住
			while (offset >= h && currentItem > 0) {
				// Dragging down (positive offset) moves toward earlier items. With h 64, an offset
				// of 150 at item 5 steps twice to item 3 and leaves 22.
				currentItem--;
				offset -= h;
			}
			while (offset <= -h && currentItem < itemsCount() - 1) {
				currentItem++;
				offset += h;
			}
			// At either end the leftover offset is dropped, so the first or last row cannot be
			// pulled away from the centre.
			if ((offset > 0 && currentItem == 0)
					|| (offset < 0 && currentItem == itemsCount() - 1)) {
				offset = 0;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!moved && event.getAction() == MotionEvent.ACTION_UP) {
				// 点击：选中点到的那一项
				int step = Math.round((event.getY() - getHeight() / 2f) / h);
				setCurrentItem(currentItem + step);
			} else if (offset > h / 2f) {
				// After a drag, a leftover of more than half a row snaps one more step in the same
				// direction.
				setCurrentItem(currentItem - 1);
			} else if (offset < -h / 2f) {
				setCurrentItem(currentItem + 1);
			}
			offset = 0;
			invalidate();
			break;
		}
		// Consumes every event of a gesture that DOWN accepted here.
		return true;
	}
}
