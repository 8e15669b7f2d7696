/*
 * Shows finished orders, and also fills the pending-order list of WaitdoFragment, from order lists
 * that HistoryOrderActivity posts to mHandler. onAttach must run first: it gives the activity
 * mHandler and keeps the activity's itemHandler, which row taps use to send their position back as
 * message 106.
 */
package zentebex.weixiushang.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import zentebex.app.adapter.OrderListViewAdapter;
import zentebex.app.bean.Order;
import zentebex.weixiushang.HistoryOrderActivity;
import zentebex.weixiushang.R;

import java.util.List;

public class FinshFragment extends Fragment {

	private ProgressDialog selectorDialog;
	private HistoryOrderActivity mActivity;
	private ListView mWaitdo;
	private ListView mfinsh;
	private OrderListViewAdapter listViewAdapter;
	private List<Order> wait_order_List;
	private List<Order> completed_order_List;

	public String TAG = WaitdoFragment.class.getName();
	 /**
	  * Set from the activity in onAttach and still null before that.
	  */
	 public Handler itemHandler = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.listitem_order_finish, container,
				false);
	
		initData();

		initViews(view);

		return view;
	}

	private void initViews(View view) {

		mfinsh = (ListView) view.findViewById(R.id.xListView_f);
		

		/****
		 * 完成订单监听
		 */
		mfinsh.setOnItemClickListener(lv_finsh_order_Listener);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws for any other host activity.
		mActivity = (HistoryOrderActivity) activity;
		itemHandler = mActivity.itemHandler;
		mActivity.setHandler(mHandler);
	}

	private void initData() {
	}
	
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				/** 未完成订单信息 */
				if (msg.what == 101) {
					wait_order_List = (List<Order>) msg.obj;
					listViewAdapter = new OrderListViewAdapter(getActivity(),
							wait_order_List);
					listViewAdapter.type = 2;
					listViewAdapter.notifyDataSetChanged();
					// 填充待完成订单列表
					WaitdoFragment.mWaitdo.setAdapter(listViewAdapter);

				}
				/*----------------待完成订单信息已经完成-----------*/

				/** 完成订单信息 */
				if (msg.what == 102) {
					completed_order_List = (List<Order>) msg.obj;
					listViewAdapter = new OrderListViewAdapter(getActivity(),
							completed_order_List);
					listViewAdapter.type = 1;
					// 填充完成订单列表
					mfinsh.setAdapter(listViewAdapter);
				}

				/*----------------完成订单信息已经完成-----------*/
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	/*****
	 * 监听完成订单listview
	 */
	private AdapterView.OnItemClickListener lv_finsh_order_Listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
			Message msg = new Message();
			// obj holds the tapped position as a boxed Integer.
			msg.obj = arg2;
			msg.what = 106;
			itemHandler.sendMessage(msg);
		}
	};

}
