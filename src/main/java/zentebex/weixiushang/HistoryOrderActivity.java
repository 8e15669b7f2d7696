/*
 * Shows waiting and completed repair orders in two pager pages. Each list is loaded on its own
 * background thread from AppContext and reported to mHandler, which a fragment supplies through
 * setHandler. The codes are 101 or 102 with the orders, -1 when the list is empty, and -2 on
 * error. A tap on a row reaches itemHandler with code 105 or 106 and the row index, which opens
 * WebActivity on a signed detail URL built from the intent's host, username and password. Loading
 * runs after onCreate has built the dialog and fragments, through a runnable posted in initView
 * and onStart, and again directly in onRestart.
 */
package zentebex.weixiushang;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import zentebex.app.AppContext;
import zentebex.app.adapter.HistoryOrderAdapter;
import zentebex.app.adapter.OrderListViewAdapter;
import zentebex.app.bean.Order;
import zentebex.app.bean.OrderList;
import zentebex.app.common.UIHelper;
import zentebex.common.Common;
import zentebex.weixiushang.fragment.FinshFragment;
import zentebex.weixiushang.fragment.WaitdoFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The anonymous Handler subclasses here are non-static inner classes, which is what this lint
 * suppresses.
 */
@SuppressLint("HandlerLeak")
public class HistoryOrderActivity extends FragmentActivity {
	HashMap<String, String> map;
	ArrayList<HashMap<String, String>> list;
	ListView lv_historyorder;
	private String str_user_name = null;
	private String str_password = null;
	private ProgressDialog selectorDialog;
	LinearLayout ll_wait_order, ll_completed_order;
	TextView txt_wait_order, txt_completed_order;
	Button btn_wait_order, btn_completed_order;
	private ViewPager mViewPager;
	private ArrayList<Fragment> mOrderlist;
	private Common common;
	private ListView mlistView;
	private OrderListViewAdapter listViewAdapter;
	private RadioGroup mRadioGroup;
	
	private Intent intent;

	/**
	 * onStart replaces this with the intent's str_url extra each time, which is null if the extra
	 * is absent.
	 */
	private String str_url="www.repair-service.example";
	ListView mListView;
	private AppContext appContext;

	/**
	 * Assigned on the loading thread only when the list is non-empty; itemHandler indexes it by
	 * row position.
	 */
	public List<Order> wait_order_List;
	public List<Order> completed_order_List;
	public Handler finshHandler;
	public Handler waitdoHandler;
	// 监听用户点击
	public Handler itemHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// For codes 105 and 106, msg.obj holds the row index as text, parsed with
			// Integer.valueOf to pick the order from the matching list.
			String sign = null;
			String time = null;
			try {
				if (msg.what == 105) {// 待处理
					// The first 10 digits of the millisecond clock are whole seconds, for example
					// 1700000000123 becomes "1700000000". The same string goes into both the
					// signature and the URL.
					time = String.valueOf(System.currentTimeMillis())
							.substring(0, 10);
					try {
						// The signature is md5 of time, then md5 of the password, then username,
						// then "android", concatenated in that order.
						sign = Common.md5(time + Common.md5(str_password)
								+ str_user_name + "android");
						String item_url = "http://"
								+ str_url
								+ "/mindex.php/Repair/push_wx_detail/from/"
								+ "android" + "/time/" + time + "/username/"
								+ str_user_name + "/sign/" + sign
								+ "/id/"
								+ wait_order_List.get(Integer.valueOf(msg.obj.toString())).repair_id;

						intent = new Intent(HistoryOrderActivity.this,
								WebActivity.class);
						intent.putExtra("str_url", item_url);
						startActivity(intent);
					} catch (Exception e) {
					}
				}
				if (msg.what == 106) {
					time = String.valueOf(System.currentTimeMillis())
							.substring(0, 10);
					try {
						sign = Common.md5(time + Common.md5(str_password)
								+ str_user_name + "android");
						String user_url = "http://" + str_url
								+ "/mindex.php/Repair/push_wx_detail/from/"
								+ "android" + "/time/" + time + "/username/"
								+ str_user_name + "/sign/" + sign + "/id/"
								+ completed_order_List.get(Integer.valueOf(msg.obj.toString())).repair_id;
						intent = new Intent(HistoryOrderActivity.this,
								WebActivity.class);
						intent.putExtra("str_url", user_url);
						startActivity(intent);
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, and its layout can only be set
		// with setFeatureInt afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_history_order);

		appContext = (AppContext) getApplication();

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		LinearLayout LinearLayoutButton;

		// 初始化标题上的返回按钮
		LinearLayoutButton = (LinearLayout) findViewById(R.id.btn_title_bar_back);
		LinearLayoutButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Sends a synthetic back key through onKeyDown, so the title-bar button and the
				// hardware back key both end in finish().
				KeyEvent k = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, k);
			}
		});
		TextView txt_title = (TextView) findViewById(R.id.txt_title_bar);
		txt_title.setText("历史接单");
		// 判断网络是否连接
		if (!appContext.isNetworkConnected())
			UIHelper.ToastMessage(HistoryOrderActivity.this, "网络连接失败，请检查网络设置");

		// 初始化控件
		findViewsById();

		// 初始化监听事件
		setListener();

		// 初始化View
		initView();
	}

	/**
	 * Loading threads call sendMessage on this from the background, so it must be set before a
	 * load finishes, or that thread throws.
	 */
	public Handler mHandler;

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	// 页面加入后再读取数据（mHandler由FinshFragment设置）
	private Runnable show_orders = new Runnable() {
		// This runs from the pager's message queue on the main thread, after the current layout
		// pass, which gives the fragments time to attach and call setHandler.
		public void run() {
			show_wait_order();
			show_completed_order();
		}
	};

	// 读取待接工单数据
	public void show_wait_order() {
		// The dialog is created in initView, so this must not run before onCreate has finished.
		selectorDialog.show();
		new Thread() {
			Message msg = new Message();

			public void run() {
				try {
					OrderList list = appContext.getOrderList("wait_order");
					// The order list is sent to mHandler as msg.obj and also kept in
					// wait_order_List for item clicks.
					if (list.getListCount() > 0) {
						msg.what = 101;
						msg.obj = list.getOrderlist();
						wait_order_List = list.getOrderlist();
					} else
						msg.what = -1;
				} catch (Exception e) {
					msg.what = -2;
					msg.obj = e.getMessage();
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
				// Both loads share one dialog, so whichever thread finishes first closes it for
				// both.
				selectorDialog.cancel();
			}
		}.start();
	}

	// 读取已完成工单数据
	private void show_completed_order() {
		selectorDialog.show();
		new Thread() {
			Message msg = new Message();

			public void run() {
				try {
					OrderList list = appContext.getOrderList("completed_order");
					if (list.getListCount() > 0) {
						msg.what = 102;
						msg.obj = list.getOrderlist();
						completed_order_List = list.getOrderlist();
					} else
						msg.what = -1;
				} catch (Exception e) {
					// Unlike the waiting-order load, errors here send -2 with no message text in
					// obj.
					msg.what = -2;
				}
				mHandler.sendMessage(msg);
				selectorDialog.cancel();
			}
		}.start();
	}

	// 初始化视图
	private void initView() {
		// Page 0 is waiting orders and page 1 is completed orders, matching the tab buttons and
		// the page-change colours.
		mOrderlist = new ArrayList<Fragment>();
		mOrderlist.add(new WaitdoFragment());
		mOrderlist.add(new FinshFragment());
		HistoryOrderAdapter adapter = new HistoryOrderAdapter(
				getSupportFragmentManager(), mOrderlist);
		mViewPager.setAdapter(adapter);
		common = new Common();
		// The dialog is indeterminate, cannot be cancelled by the user, and appears as soon as
		// this call runs.
		selectorDialog = ProgressDialog.show(HistoryOrderActivity.this, null,
				"正在加载，请稍候...", true, false);

		// 从上一个页面获取用户名和密码
		if (str_user_name == null) {
			Intent intent = getIntent();
			str_user_name = intent.getStringExtra("str_user_name");
			str_password = intent.getStringExtra("str_password");
		}
		// onStart posts the same runnable, so a fresh launch queues two rounds of both loads.
		mViewPager.post(show_orders);
	}

	// 初始化监听事件
	private void setListener() {
		// 待接工单Tab点击监听
		btn_wait_order.setOnClickListener(btn_wait_order_Listener);
		// 已完成工单Tab点击监听
		btn_completed_order.setOnClickListener(btn_completed_order_Listener);
		// 页面切换监听
		mViewPager.setOnPageChangeListener(vp_changed_order_Listener);
	}

	// 监听ViewPager变化
	private OnPageChangeListener vp_changed_order_Listener = new OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// 切换Tab文字颜色
			if (position == 0) {
				// An opaque ARGB green marks the selected tab, and white marks the other.
				btn_wait_order.setTextColor(0xff59b042);
				btn_completed_order.setTextColor(0xffffffff);
			} else {
				btn_completed_order.setTextColor(0xff59b042);
				btn_wait_order.setTextColor(0xffffffff);
			}
		}
	};

	// 待接工单Tab点击事件处理
	private OnClickListener btn_wait_order_Listener = new OnClickListener() {
		public void onClick(View v) {
			btn_wait_order.setTextColor(0xff59b042);
			btn_completed_order.setTextColor(0xffffffff);
			// If the page actually changes, onPageSelected then applies the same colours again.
			mViewPager.setCurrentItem(0);
		}
	};

	// 已完成工单Tab点击事件处理
	private OnClickListener btn_completed_order_Listener = new OnClickListener() {
		public void onClick(View v) {
			btn_completed_order.setTextColor(0xff59b042);
			btn_wait_order.setTextColor(0xffffffff);
			mViewPager.setCurrentItem(1);
		}
	};

	// 初始化组件
	private void findViewsById() {
		mViewPager = (ViewPager) findViewById(R.id.history_viewpager);
		btn_wait_order = (Button) findViewById(R.id.btn_wait_order);
		btn_completed_order = (Button) findViewById(R.id.btn_completed_order);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// 从上一个页面获取URL
		Intent intent = getIntent();
		str_url = intent.getStringExtra("str_url");

		// 从上一个页面获取用户名和密码
		if (str_user_name == null) {
			str_user_name = intent.getStringExtra("str_user_name");
			str_password = intent.getStringExtra("str_password");
		}
		// Because onStart also follows every onRestart, returning to this screen loads both lists
		// directly and once more through this post.
		mViewPager.post(show_orders);
	}

	// 从其他页面返回时重新读取数据
	@Override
	protected void onRestart() {
		super.onRestart();
		show_wait_order();
		show_completed_order();
	}

	// 自定义返回按钮事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity; every key returns false and skips the superclass, so the event
		// is reported as not handled.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();

			return false;
		}
		return false;
	}

}
