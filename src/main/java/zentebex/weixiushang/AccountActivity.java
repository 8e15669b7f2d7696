/*
 * Shows the user's recharge and withdrawal records as a paged, pull-to-refresh list, with the
 * available balance above it. onCreate sets up the title bar and list and then asks geneItems for
 * the first page. geneItems fetches one page on a worker thread and posts a Message to xHandler,
 * which updates mod_list and the adapter on the main thread. int_page is shared by both threads:
 * the worker increments it, and a refresh resets it. The balance text is updated separately
 * through runOnUiThread.
 */
package zentebex.weixiushang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import zentebex.app.AppContext;
import zentebex.app.adapter.AccountLogAdapter;
import zentebex.app.api.ApiClient;
import zentebex.app.bean.AccountLog;
import zentebex.app.bean.AccountLogList;
import zentebex.app.common.UIHelper;
import zentebex.common.Common;
import zentebex.view.XListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AccountActivity extends Activity implements XListView.IXListViewListener {
	private AppContext appContext;
	private Common Common;

	@ViewInject(R.id.tv_account_log)
	private TextView tv_account_log;
	private String str_user_name = null;
	private String str_password = null;
	private String str_url = "www.service-portal.example";
	/**
	 * Next page to request, starting at 1.
	 */
	private int int_page = 1;
	private XListView mListView;
	private AccountLogAdapter listViewAdapter;
	/**
	 * The adapter reads this list, so appending to it and calling notifyDataSetChanged shows new
	 * rows. Swapping in a new list object needs a new adapter.
	 */
	private List<AccountLog> mod_list = new ArrayList<AccountLog>();

	@ViewInject(R.id.tv_balance)
	private TextView tv_balance;
	private int start = 0;
	private Handler mHandler;
	private int refreshCnt = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_account);
		ViewUtils.inject(this);

		appContext = (AppContext) getApplication();

		// 加载自定义标题栏
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);

		// 注册按钮事件
		LinearLayout LinearLayoutButton = (LinearLayout) this
				.findViewById(R.id.btn_title_bar_back);
		LinearLayoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title-bar back button fakes a BACK key press so it takes the same path as
				// the hardware key, which calls finish.
				KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK);//拟一个返回
				onKeyDown(KeyEvent.KEYCODE_BACK, key);// 返回
			}
		});

		// 设置标题
		TextView txt_title_bar = (TextView) this
				.findViewById(R.id.txt_title_bar);
		txt_title_bar.setText("充值提现记录");

		//判断网络是否连接
		if (!appContext.isNetworkConnected()) {
			UIHelper.ToastMessage(this,"网络连接失败，请检查网络设置");
		}

		mListView = (XListView) findViewById(R.id.xListView);
		mListView.setPullLoadEnable(true);

		mListView.setXListViewListener(this);
		mHandler = new Handler();

		geneItems(101);
	}
	/**
	 * 填充
	 */
	public void geneItems(final int what) {

		// 创建子线程并开始运行
		new Thread() {

			// One Message per fetch, filled in by run and sent once at the end.
			Message msg = new Message();

			@Override
			public void run() {

				try {

					JSONObject jo_account_log = ApiClient.get_json_db(appContext,"http://www.service-portal.example/AppApi/getUserAccount/client_type/android/p/"
											+ int_page);
					// Advances even when the response is null, so calls walk pages 1, 2, 3; a
					// refresh starts again at 1. If get_json_db throws, the page stays the same.
					int_page++;
					if (jo_account_log != null) {
						AccountLogList list = new AccountLogList().parse(jo_account_log);
						// Echoes the caller's code, 101 or 102, so xHandler knows whether to
						// replace or append.
						msg.what = what;
						msg.obj = list.getlist();

						// The balance is skipped when the parsed field is null or the literal text
						// "null", so the old text stays.
						if(list.balance!=null&&!"null".equals(list.balance)){
							final String balance = list.balance;
							// 视图只能在主线程中更新
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									tv_balance.setText("可用余额："+balance);
								}
							});
						}
					} else {
						// A null response gives -1, shown as "no data". An exception below gives
						// -2, shown as "no more data".
						msg.what = -1;
					}

				} catch (Exception e) {
					msg.what = -2;
				}
				// 调用主线程
				xHandler.sendMessage(msg);
			}
		}.start();

	}

	@Override
	protected void onStart() {
		super.onStart();

		// 获取Intent
		Intent intent = getIntent();

		// 获取服务器地址
		this.str_url = intent.getStringExtra("str_url");

		// 获取账户登录信息
		if (str_user_name == null) {
			str_user_name = intent.getStringExtra("str_user_name");
			str_password = intent.getStringExtra("str_password");
		}
	}

	// 监听按钮事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// 返回按钮
		case KeyEvent.KEYCODE_BACK:// "返回"按钮被按下时 ,
			finish();// 关闭框架
			break;
		}
		// Returns false even after finishing, so the key is reported as not handled.
		return false;
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	/**
	 * 向下拉刷新数据
	 */
	@Override
	public void onRefresh() {
		// After 2000 ms, this attaches an adapter over the current list and stops the spinner
		// straight away. The freshly fetched first page replaces the list later through xHandler
		// case 101.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				int_page = 1;
				geneItems(101);
				listViewAdapter = new AccountLogAdapter(
						AccountActivity.this);
				listViewAdapter.getData(mod_list);
				mListView.setAdapter(listViewAdapter);
				onLoad();
			}
		}, 2000);
	}

	/**
	 * 上拉添加数据
	 */

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				// The spinner stops before the fetch returns. New rows appear when case 102
				// appends them.
				geneItems(102);
				listViewAdapter.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);

	}

	Handler xHandler = new Handler() {
		public void handleMessage(final Message msg) {

			switch (msg.what) {
			case 101:
				// The first page (on opening and on refresh) replaces the list; load more (102)
				// appends the next page to it.
				mod_list = (List<AccountLog>) msg.obj;
				listViewAdapter = new AccountLogAdapter(AccountActivity.this);
				listViewAdapter.getData(mod_list);
				mListView.setAdapter(listViewAdapter);

				// Once the first page has loaded, the balance is shown and tv_account_log is
				// hidden.
				tv_balance.setVisibility(View.VISIBLE);
				tv_account_log.setVisibility(View.GONE);

				break;

			case 102:
				mod_list.addAll((List<AccountLog>) msg.obj);
				listViewAdapter.notifyDataSetChanged();
				break;

			case -1:
				UIHelper.ToastMessage(AccountActivity.this,"没有数据");
				break;
			case -2:
				UIHelper.ToastMessage(AccountActivity.this,"没有更多数据了！");
				break;
			}
		}
	};
}
