/*
 * Horizontal list for the date strip: it inflates one child per adapter item, lays them edge to
 * edge and scrolls its content with scrollX. A data change sets a flag; the next measure rebuilds
 * the children through fillChildren, and layout positions them and recomputes the scroll limit
 * mMaxX. The overridden scrollTo clamps drags, flings and selection calls into 0..mMaxX. All
 * touches are intercepted and given to a GestureDetector, which turns taps into item clicks by
 * testing child bounds.
 */
package zentebex.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向滚动的列表(日程的日期条)：适配器的每一项从左到右排开，手指拖动或滑动可左右滚动，点一项调用OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Set by setAdapter and by the data observer; fillChildren clears it, so children are rebuilt
	 * once per change.
	 */
	private boolean mDataChanged;
	/**
	 * Furthest scroll offset, computed in onLayout; 0 when the content fits.
	 */
	private int mMaxX;
	private final Scroller mScroller;
	private final GestureDetector mGesture;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any fling in progress.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// dx is the old position minus the new one, so moving the finger left gives a
				// positive dx and scrolls the content to the right.
				scrollBy((int) dx, 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// Velocity points the way the finger moved, opposite to the scroll, hence -vx.
				// Bounds are 0..mMaxX, and computeScroll drives the animation.
				mScroller.fling(getScrollX(), 0, (int) -vx, 0, 0, mMaxX, 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Converts the tap into content coordinates; a child's index equals its adapter
				// position because fillChildren adds children in adapter order.
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// Old children are dropped and the scroll is reset; the new set is built at the next
		// measure.
		removeAllViewsInLayout();
		scrollTo(0, 0);
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** 滚动到第position项 */
	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < getChildCount()) {
			// Only positions already laid out as children can be selected; others are ignored.
			scrollTo(getChildAt(position).getLeft() - getPaddingLeft(), 0);
		}
	}

	/** 把第position项滚到中间：共count项，每项itemWidth宽 */
	public void setMySelection(int position, int count, int itemWidth) {
		// Centres an item, assuming equal widths. With count 7, itemWidth 100 and width 480, max
		// is 220; position 3 gives x = 300 - 190 = 110, and position 0 gives -190, clamped to 0.
		int max = Math.max(0, count * itemWidth - getWidth());
		int x = position * itemWidth - (getWidth() - itemWidth) / 2;
		scrollTo(Math.max(0, Math.min(x, max)), 0);
	}

	/** 按适配器重建各项，已有的项作为convertView重用 */
	private void fillChildren() {
		if (!mDataChanged) {
			return;
		}
		mDataChanged = false;
		// Keeps the current children so the adapter can reuse the one at the same index as
		// convertView.
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			// Children without layout params get wrap_content both ways.
			if (lp == null) {
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			addViewInLayout(child, -1, lp, true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		fillChildren();
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			// A fixed width is imposed exactly; any other width is measured unconstrained, at the
			// child's natural size.
			int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int heightSpec = getChildMeasureSpec(heightMeasureSpec,
					getPaddingTop() + getPaddingBottom(), lp.height);
			child.measure(widthSpec, heightSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		// Own height is the tallest child plus vertical padding; the width follows the parent's
		// spec.
		height += getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// For example, seven 100px children, no padding and a 480px-wide view give x 700 and mMaxX
		// 220.
		mMaxX = Math.max(0, x + getPaddingRight() - (r - l));
		// Clamps the current scroll again in case the content shrank.
		scrollTo(getScrollX(), 0);
	}

	/** 滚动范围：0到最后一项靠右 */
	@Override
	public void scrollTo(int x, int y) {
		// The vertical part is always 0, so the list scrolls only sideways.
		super.scrollTo(Math.max(0, Math.min(x, mMaxX)), 0);
	}

	@Override
	public void computeScroll() {
		// While the scroller is active, each frame moves to its current x and requests another
		// frame.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	/** 触摸都由本列表处理：拖动滚动，点击为选中某项 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Children never receive touches; items get clicks only through onSingleTapUp.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mGesture.onTouchEvent(ev);
	}
}
