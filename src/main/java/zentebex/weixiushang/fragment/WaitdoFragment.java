/*
 * Shows the pending-order list, whose adapter is set from outside through the static mWaitdo by
 * FinshFragment's handler. onAttach keeps HistoryOrderActivity's itemHandler, and onCreateView
 * binds the list with a click listener and this fragment as scroll listener. A tap sends the row
 * position to the activity as message 105. Scrolling to the end and then stopping raises int_page
 * and asks the activity for more pending orders.
 */
package zentebex.weixiushang.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import zentebex.app.AppContext;
import zentebex.app.adapter.OrderListViewAdapter;
import zentebex.app.bean.Order;
import zentebex.common.Common;
import zentebex.weixiushang.HistoryOrderActivity;
import zentebex.weixiushang.R;

import java.util.List;

public class WaitdoFragment extends Fragment implements AbsListView.OnScrollListener{

	private ProgressDialog selectorDialog;
	private HistoryOrderActivity mActivity;
	 HistoryOrderActivity h_o_activity = new HistoryOrderActivity();
	/**
	 * Static so that FinshFragment can reach it; it refers to the list of whichever instance last
	 * ran initViews.
	 */
	public static ListView mWaitdo;
	private OrderListViewAdapter listViewAdapter;
	public static List<Order> wait_order_List;
	private List<Order> completed_order_List;
	private AppContext appContext;
	private Common Common;
	private Intent intent;
	public String TAG = WaitdoFragment.class.getName();
	 public Handler itemHandler = null;
	 private  String str_user_name = null;
		private String str_password = null;
		private  String str_url = "www.repair-service.example";
		/**
		 * Starts at 1 and rises by one on each idle stop at the end of the list.
		 */
		int int_page = 1;
		int lastVisibleItem;
		int totalItemCount;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.listitem_order_waite, container,
				false);

		initViews(view);

		return view;
	}

	private void initViews(View view) {
		
		mWaitdo = (ListView) view.findViewById(R.id.xListView_w);
		
		/****
		 * 待勾订单监听
		 */
		mWaitdo.setOnItemClickListener(lv_wait_order_Listener);
		mWaitdo.setOnScrollListener(this);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (HistoryOrderActivity) activity;
		itemHandler = mActivity.itemHandler;
	}

	/*****
	 * 监听待完成订单lv
	 */
	private AdapterView.OnItemClickListener lv_wait_order_Listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
			Message msg = new Message();
			msg.obj = arg2;
			msg.what = 105;
			// 105 marks a tap on a pending order.
			itemHandler.sendMessage(msg);
		}
	};
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// This is one past the last visible row: if rows 10 to 14 are shown, it is 10 + 5 = 15,
		// which equals a total of 15 exactly when the end is visible.
		lastVisibleItem = firstVisibleItem + visibleItemCount;  
        this.totalItemCount = totalItemCount; 
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动到底部并停止时加载下一页
		 if (lastVisibleItem == totalItemCount && scrollState == SCROLL_STATE_IDLE) {  
	        	    int_page +=  1;
			    	// Each idle stop at the end calls the activity again, whether or not an
			    	// earlier load has finished.
			    	mActivity.show_wait_order();

	        	   
	        }    
	}
}
