/*
 * Shows an account page: a balance text and a paged list of account log entries loaded from the
 * server, with pull-to-refresh and load-more. geneItems fetches one page on a worker thread,
 * advances int_page and reports through xHandler, which appends the page to mod_listover and
 * rebinds the adapter. The balance from each response goes through LongTimeTask to tv_balance.
 * onCreateView and refresh start again from page 1, load-more asks for the next page, and onStart
 * takes the URL and login data from the hosting activity's intent.
 */
package zentebex.weixiushang.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import zentebex.app.AppContext;
import zentebex.app.adapter.AccountLogAdapter;
import zentebex.app.api.ApiClient;
import zentebex.app.bean.AccountLog;
import zentebex.app.bean.AccountLogList;
import zentebex.app.common.UIHelper;
import zentebex.common.Common;
import zentebex.view.XListView;
import zentebex.view.XListView.IXListViewListener;
import zentebex.weixiushang.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MoneyFragment extends Fragment {

	private View view;
	
	@ViewInject(R.id.tv_balance)
	private TextView tv_balance;
	@ViewInject(R.id.tv_account_log)
	private TextView tv_account_log;
	@ViewInject(R.id.lay_youdata)
	private LinearLayout lay_youdata;
	
	private AppContext appContext;
	private Common Common;
	
	String TAG = MoneyFragment.class.getName();
	
	
	//上下拉刷新
	private XListView mListView;
	private AccountLogAdapter listViewAdapter;
	private Handler mHandler;
	AccountLogList list;
	
	private String str_user_name = null;
	private String str_password = null;
	private String str_url = "www.service-portal.example";
	/**
	 * Number of the next page to request; it starts at 1 and is reset to 1 on pull-to-refresh and
	 * each time the page view is created.
	 */
	private int int_page = 1;
	/**
	 * All entries loaded since the last reset, page after page; mod_list holds only the latest
	 * page.
	 */
	private List<AccountLog> mod_listover = new ArrayList<AccountLog>();
	private List<AccountLog> mod_list = new ArrayList<AccountLog>();
	private int start = 0;
	/**
	 * Kept current by the scroll listener and used to put the list back where the user was after
	 * the adapter is reattached.
	 */
	private int firstVisiblePosition = 0;
	private int refreshCnt = 0;
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across calls; if it still sits in an earlier parent it is
		// removed, since a view can have only one parent.
		if (view == null) {
			view = inflater.inflate(R.layout.activity_account, container, false);
		}
		ViewUtils.inject(this, view);
		ViewGroup parent = (ViewGroup)view.getParent();
		if(parent != null){
			parent.removeView(view);
		}		
		
		appContext = (AppContext)getActivity().getApplication();	
		if(!appContext.isNetworkConnected()){
			Toast.makeText(getActivity(), "请检查网络设置", Toast.LENGTH_SHORT).show();
		}
		
		mListView = (XListView) view.findViewById(R.id.xListView);	
		mListView.setPullLoadEnable(true);
	
		listViewAdapter = new AccountLogAdapter(getActivity());		
		setlistener();
		// Reset before the first request, so a recreated view starts again from page 1 with an
		// empty list.
		int_page = 1;
		mod_listover.clear();
		geneItems(101);
		
		return view;
	}
	
	/**
	 * 设置监听
	 */
	private void setlistener(){
		mHandler = new Handler();
				
		mListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {			
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				firstVisiblePosition = mListView.getFirstVisiblePosition();		
			}
		});
	
		mListView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh waits 2000 ms, resets to page 1, clears the loaded entries and requests
				// again; notifyDataSetChanged and onLoad run as soon as the request starts, so the
				// new rows arrive later through xHandler.
				mHandler.postDelayed(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {			
						int_page = 1;
						mod_listover.clear();
						geneItems(101);
						listViewAdapter.notifyDataSetChanged();
						onLoad();
					}
				}, 2000);
			}
			
			@Override
			public void onLoadMore() {
				mHandler.postDelayed(new Runnable() {

					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						// With no reset here, int_page already points past the last page loaded,
						// so this requests the next page.
						geneItems(101);				
						listViewAdapter.notifyDataSetChanged();
						onLoad();
					}
				}, 2000);
			}
		});
	}
	
	/*
	 * 子线程非ui主线程使用Message对象通知主线程更新UI（若有耗时操作，建议通过AsyncTask处理）
	 */
	Handler xHandler = new Handler(){
		
		// Created with the fragment on the main thread, so handleMessage runs there and may touch
		// views; 101 carries a page list, -1 means the server returned no JSON, and -2 means the
		// request or parsing threw.
		@Override
		public void handleMessage(Message msg){
			//判断是哪个线程发来的消息，进而根据不同的消息，进行处理问题
			if(msg.what == 101){
				//获取子线程消息
				mod_list = (List<AccountLog>) msg.obj;
				// Example: pages 1 and 2 with 10 entries each leave 20 entries in mod_listover,
				// all handed to the adapter, and the selection returns to the saved first visible
				// row.
				mod_listover.addAll(mod_list);
				listViewAdapter.getData(mod_listover);
				mListView.setAdapter(listViewAdapter);			
				mListView.setSelection(firstVisiblePosition);
				lay_youdata.setVisibility(View.VISIBLE);
				tv_account_log.setVisibility(View.GONE);
			}else if(msg.what == -1){
				UIHelper.ToastMessage(getActivity(), "没有数据");
			}else if(msg.what == -2){
				Log.i(TAG, "MoneyFragmentgetActivity()----------->  " + getActivity());
				UIHelper.ToastMessage(getActivity(), "没有更多数据了！");
			}
		}
	};
	
	
	/**
	 * 子线程访问网络请求数据，结果通过xHandler发回主线程
	 */
	public void geneItems(int what){
		
		if(!appContext.isNetworkConnected()){
			Toast.makeText(getActivity(), "请检查网络设置", Toast.LENGTH_SHORT).show();
		}else{
			new Thread(){
				// Each call starts a new thread with its own Message, so separate requests never
				// share one.
				Message msg = new Message();
	
				public void run() {
					//子线程访问网络请求数据
					try {
						
						JSONObject jo_account_log = ApiClient.get_json_db(appContext, "http://www.service-portal.example/AppApi/getUserAccount/client_type/android/p/" + int_page);
						
						//分页
						int_page++;
						Log.i(TAG, "财富uri----->" + "http://www.service-portal.example/AppApi/getUserAccount/client_type/android/p/" + int_page);
						if(jo_account_log != null){
							list = new AccountLogList().parse(jo_account_log);
							
							// 子线程通知主线程，用Message对象，把两个数据传去了，数据列表和标签
							msg.what = what;
							msg.obj = list.getlist();						
							// A missing balance, or the literal text "null", leaves tv_balance
							// unchanged.
							if(list.balance != null && !"null".equals(list.balance)){
								//调用异步线程更新：任务在主线程启动，带着这一页的余额
								final String balance = list.balance;
								// Posted to xHandler so that LongTimeTask is created and executed
								// on the main thread, as AsyncTask requires.
								xHandler.post(new Runnable() {
									public void run() {
										new LongTimeTask().execute(balance);
									}
								});
							}
							
						}else{
							msg.what = -1;
						}
																	
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = -2;
					}
					// Sent in every case: with the argument and a list on success, otherwise with
					// -1 or -2.
					xHandler.sendMessage(msg); // 发消息
				};
			}.start();
		}
	}
	
	//执行异步线程任务
	private class LongTimeTask extends AsyncTask{

		/**
		 * No background work is done; the task only hands the balance it was started with on to
		 * setText on the main thread.
		 */
		@Override
		protected Object doInBackground(Object... arg0) {
			return arg0[0];
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			tv_balance.setText(result.toString());
		}
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		Intent intent = getActivity().getIntent();
		// str_url is replaced on each start, while the name and password are taken only while
		// still null.
		str_url = intent.getStringExtra("str_url");
		if(str_user_name == null){
			str_user_name = intent.getStringExtra("str_user_name");
			str_password = intent.getStringExtra("str_password");
		}
	}
	
	/**
	 * 停止刷新
	 */
	private void onLoad() {
		// Hides both the refresh and the load-more indicator, whichever one was active.
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	
		
}
