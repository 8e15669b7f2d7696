/*
 * List with a pull-to-refresh header and a load-more footer. Moves while the top row is showing
 * resize an initially collapsed header; releasing above a threshold starts a refresh and keeps the
 * header open until stopRefresh. The footer starts loading when it is clicked or when scrolling
 * settles at the end. A load cannot start while another load or a refresh is running. Callers
 * receive both events through IXListViewListener and must call stopRefresh or stopLoadMore when
 * done.
 */
package zentebex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可刷新的列表：下拉出现刷新头（松开即刷新），
 * 列表底部为“查看更多”，点击它或滚动到底时加载更多。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 刷新与加载更多的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Divides finger travel, so 180px of drag grows the header by 100px.
	 */
	private static final float OFFSET_RADIO = 1.8f; // 下拉阻尼

	private IXListViewListener mListener;
	/**
	 * The list registers itself as its own scroll listener, so a caller's listener is kept here
	 * and forwarded.
	 */
	private OnScrollListener mScrollListener; // 使用者自己的滚动监听
	private int mScrollState = SCROLL_STATE_IDLE;
	/**
	 * -1 means no tracked position; it is set on release and replaced at the next move.
	 */
	private float mLastY = -1;

	// 头部：高度随下拉变化
	private LinearLayout mHeaderView;
	private TextView mHeaderHint;
	/**
	 * 60dp in pixels; at density 2 that is 120px, reached after about 216px of drag.
	 */
	private int mHeaderHeight; // 超过此高度松开即刷新
	private boolean mPullRefreshing = false;

	// 尾部：“查看更多”
	private LinearLayout mFooterView;
	private TextView mFooterHint;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mIsFooterReady = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Uses super to bypass the override below, which only stores the caller's listener.
		super.setOnScrollListener(this);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);

		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		mHeaderHint = new TextView(context);
		mHeaderHint.setPadding(pad, pad, pad, pad);
		mHeaderHint.setText("下拉刷新");
		mHeaderView.addView(mHeaderHint);
		// The header starts at zero height and stays hidden until pulled.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// The header row is not selectable.
		addHeaderView(mHeaderView, null, false);

		mFooterView = new LinearLayout(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterHint = new TextView(context);
		mFooterHint.setPadding(pad, pad, pad, pad);
		mFooterHint.setText("查看更多");
		mFooterHint.setVisibility(View.GONE);
		mFooterView.addView(mFooterHint);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 尾部在第一次设置适配器时加入，保证它在最后
		if (!mIsFooterReady) {
			// The flag makes sure the footer is added only once.
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/** 是否启用加载更多（显示“查看更多”） */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mFooterHint.setText("查看更多");
			mFooterHint.setVisibility(View.VISIBLE);
		} else {
			// Disabling also clears an in-progress load flag, so the guard in startLoadMore cannot
			// stay stuck.
			mPullLoading = false;
			mFooterHint.setVisibility(View.GONE);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	/** 停止刷新，收起头部 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderHint.setText("下拉刷新");
			// The header shrinks back to 0 only after a refresh has actually run.
			setHeaderHeight(0);
		}
	}

	/** 停止加载更多 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHint.setText("查看更多");
		}
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderHint.setText("正在刷新...");
		// The header snaps to the threshold height for as long as the refresh lasts.
		setHeaderHeight(mHeaderHeight);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Ignored when load-more is disabled, or when a load or refresh is already running.
		if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		// Negative heights floor at 0; a shrinking drag cannot go below collapsed.
		lp.height = height < 0 ? 0 : height;
		mHeaderView.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move without a DOWN seen by this view starts tracking here, giving a zero delta.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// 在顶部下拉（或收回已拉出的头部）
			if (!mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// The int cast truncates, so a 1px move adds nothing.
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
				mHeaderHint.setText(getHeaderHeight() > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
				// Keeps the header pinned to the top while it grows.
				setSelection(0);
				// Consumes the move so the list itself does not scroll during the pull.
				return true;
			}
			break;
		default: // 抬起或取消
			mLastY = -1;
			if (!mPullRefreshing && getHeaderHeight() > 0) {
				// Above the threshold a refresh starts; at or below it the header collapses.
				if (getHeaderHeight() > mHeaderHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 用户滚动停下时若已到底（尾部可见），加载更多
		if (scrollState == SCROLL_STATE_IDLE && mScrollState != SCROLL_STATE_IDLE
				&& mIsFooterReady && getLastVisiblePosition() == getCount() - 1) {
			// getCount includes the header and footer rows, so count - 1 is the footer.
			startLoadMore();
		}
		// Stored after the check so the next call compares against this state.
		mScrollState = scrollState;
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
