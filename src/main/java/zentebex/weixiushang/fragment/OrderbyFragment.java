/*
 * Shows a ranking board of companies for the week, the month and all time, sorted by order count
 * or by amount, plus the user's own rank for the chosen period. A click on a tab or a sort button
 * goes through oncl to one of nine request methods. Each request shows the loading dialog, records
 * its message code as the latest one wanted and fetches JSON through AppContext.get_json_db on a
 * new thread. The reply comes back as a Message to mHandler on the thread that built the fragment;
 * mHandler drops stale codes, parses the JSON into company_list or the own-rank text views, and
 * switches between the list and the empty notice. onCreateView must run before onStart, because
 * onStart creates the dialog and clicks the week tab to load the first data.
 */
package zentebex.weixiushang.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import zentebex.app.AppContext;
import zentebex.app.adapter.OrderByAdapter;
import zentebex.app.common.UIHelper;
import zentebex.app.widget.DialogLoading;
import zentebex.weixiushang.NumData;
import zentebex.weixiushang.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行榜
 */
public class OrderbyFragment extends Fragment {
	/**
	 * Log tag holding the full class name, used by the request and reply logging below.
	 */
	String TAG = OrderbyFragment.class.getName();
	/**
	 * Set in onCreateView from the hosting activity's Application. Every request thread calls
	 * get_json_db on it, so no request may start before onCreateView has run.
	 */
	private AppContext appContext;// 全局Context
	/**
	 * Shown by each request method and dismissed by each message that mHandler receives. A new one
	 * is created in onStart, and it is dismissed in onDestroy.
	 */
	private DialogLoading mPLoading;

	/**
	 * Tab buttons for week, month and all time. ViewUtils.inject in onCreateView binds these and
	 * all fields below. btn_week_order is also clicked from code in onStart.
	 */
	@ViewInject(R.id.btn_week_order)
	private RadioButton btn_week_order;
	@ViewInject(R.id.btn_month_order)
	private RadioButton btn_month_order;
	@ViewInject(R.id.btn_all_order)
	private RadioButton btn_all_order;
	/**
	 * Ranking rows. A list reply whose status is not 1 hides this list and shows tv_nothing in its
	 * place.
	 */
	@ViewInject(R.id.lv_order_fm)
	private ListView lv_order_fm;
	@ViewInject(R.id.tv_nothing)
	private TextView tv_nothing;
	//===========单选按钮===========
	@ViewInject(R.id.rg_week)
	private RadioGroup rg_week;
	/**
	 * rg_week, rg_month and rg_all each hold one period's order-count and amount buttons. After
	 * any tab click, only the group for that tab is visible.
	 */
	@ViewInject(R.id.rg_month)
	private RadioGroup rg_month;
	@ViewInject(R.id.rg_all)
	private RadioGroup rg_all;
	//==========个人成交总额=========
	@ViewInject(R.id.tv_self_all_chengjiaoshu_mingci)
	private TextView tv_self_mingci;
	/**
	 * The own-rank row shows rank, name, order count and amount. Codes 107 to 109 fill it, or they
	 * put a prompt sentence in tv_self_name and blank the other three.
	 */
	@ViewInject(R.id.tv_self_all_chengjiaoshu_name)
	private TextView tv_self_name;
	@ViewInject(R.id.tv_self_all_chengjiaoshu_chengjiaoshu)
	private TextView tv_self_chengjiaoshu;
	@ViewInject(R.id.tv_self_all_chengjiaoshu_chengjiaojin)
	private TextView tv_self_chengjiaojin;
	//=========周按钮==========
	@ViewInject(R.id.jiedanshu_order_week)
	private RadioButton jds_week;
	/**
	 * The jds buttons reload a period's list by order count; the cjj buttons reload it by amount.
	 */
	@ViewInject(R.id.chengjiaojin_order_week)
	private RadioButton cjj_week;
	//=========月份按钮=========
	@ViewInject(R.id.jiedanshu_order_month)
	private RadioButton jds_month;
	@ViewInject(R.id.chengjiaojin_order_month)
	private RadioButton cjj_month;
	//========总额按钮========
	@ViewInject(R.id.jiedanshu_order_all)
	private RadioButton jds_all;
	@ViewInject(R.id.chengjiaojin_order_all)
	private RadioButton cjj_all;
	
	/**
	 * Rows of the ranking shown now. Each accepted code from 101 to 106 clears and refills it, and
	 * the item click listener reads it by position.
	 */
	private List<NumData> company_list = new ArrayList<NumData>();
	/**
	 * The codes of the list (101-106) and of the own rank (107-109) last asked for; a reply to an
	 * earlier request is dropped.
	 */
	private int list_what = 0;
	private int self_what = 0;
	/**
	 * Recreated in each onCreateView with the row layout. It receives company_list and is set on
	 * the list on every accepted list reply.
	 */
	private OrderByAdapter adapters = null;
	/**
	 * Root view kept across onCreateView calls, so the layout is inflated once and reused when the
	 * fragment's view is created again.
	 */
	private View view;
	
	
	/**
	 * 点击事件
	 * @param v
	 */
	@OnClick({ R.id.btn_week_order, R.id.btn_month_order, R.id.btn_all_order,
			R.id.jiedanshu_order_week,R.id.chengjiaojin_order_week,
			R.id.jiedanshu_order_month,R.id.chengjiaojin_order_month,
			R.id.jiedanshu_order_all,R.id.chengjiaojin_order_all
			})
	private void oncl(View v) {
		// xUtils calls this for the nine ids listed above. A tab click starts two requests, the
		// list and the own rank, so the dialog is shown twice; a sort button starts one. Example:
		// tapping the month tab sets list_what to 102 and self_what to 108.
		switch (v.getId()) {
		// Each tab shows only its own order-count and amount radio group. It checks and loads the
		// order-count ranking by default and also loads the user's own rank for that period.
		case R.id.btn_week_order:
			jds_week.setChecked(true);
			rg_week.setVisibility(View.VISIBLE);
			rg_month.setVisibility(View.GONE);
			rg_all.setVisibility(View.GONE);
			get_company_order("http://www.repairhub.example/AppApi/getRankingListByWeekCount/client_type/android");//请求周排行
			get_self_chengjiaojin_order_week("http://www.repairhub.example/AppApi/getWeekRankingListSelf/client_type/android");
			break;
		case R.id.btn_month_order:
			jds_month.setChecked(true);
			rg_week.setVisibility(View.GONE);
			rg_month.setVisibility(View.VISIBLE);
			rg_all.setVisibility(View.GONE);
			get_company_month_order("http://www.repairhub.example/AppApi/getRankingListByMonthCount/client_type/android");//请求月排行 
			get_self_chengjiaojin_order_month("http://www.repairhub.example/AppApi/getMonthRankingListSelf/client_type/android");
			break;
		case R.id.btn_all_order:
			jds_all.setChecked(true);
			rg_week.setVisibility(View.GONE);
			rg_month.setVisibility(View.GONE);
			rg_all.setVisibility(View.VISIBLE);
			get_company_all_order("http://www.repairhub.example/AppApi/getRankingListByAllCount/client_type/android");//请求总排行
			get_self_chengjiaojin_order_all("http://www.repairhub.example/AppApi/getRankingListSelf/client_type/android");
			break;
		//==========接单数/成交金===============
		case R.id.jiedanshu_order_week:
			// Sort buttons send only the list request, so the own-rank row keeps what its tab last
			// loaded.
			get_company_order("http://www.repairhub.example/AppApi/getRankingListByWeekCount/client_type/android");
			break;
		case R.id.chengjiaojin_order_week:
			get_week_chengjiaojin_order("http://www.repairhub.example/AppApi/getRankingListByWeekprice/client_type/android");
			break;
		case R.id.jiedanshu_order_month:
			get_company_month_order("http://www.repairhub.example/AppApi/getRankingListByMonthCount/client_type/android");
			break;
		case R.id.chengjiaojin_order_month:
			get_month_chengjiaojin_order("http://www.repairhub.example/AppApi/getRankingListByMonthprice/client_type/android");
			break;
		case R.id.jiedanshu_order_all:
			get_company_all_order("http://www.repairhub.example/AppApi/getRankingListByAllCount/client_type/android");
			break;
		case R.id.chengjiaojin_order_all:
			get_all_chengjiaojin_order("http://www.repairhub.example/AppApi/getRankingListByAllprice/client_type/android");
			break;
		

		default:
			break;
		}
	}

	/**
	 * 方法的覆写 准备绑定的时候
	 */
	
	@Override
	public void onStart() {
		super.onStart();
		// The dialog must exist before the click below, because every request method calls
		// mPLoading.show() first. A new dialog is made on each start; one still showing from
		// the last start is dismissed first.
		if (mPLoading != null) mPLoading.dismiss();
		mPLoading = new DialogLoading(getActivity());
		// performClick runs oncl as if the user had tapped the week tab. So every start shows the
		// weekly order-count list and the user's weekly rank, codes 101 and 109.
		btn_week_order.performClick();
	}

	/**
	 * 初始化
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated only on the first call; later calls reuse the cached view
		// together with its current state.
		if(view == null)
		{
			view = inflater.inflate(R.layout.fragment_orderby, container, false);//拿到新的布局
		}
		// Injection runs on every call, so the annotated fields and click handlers bind to the
		// cached view.
		ViewUtils.inject(this, view);
		// A cached view may still be attached to its old container. It is detached here because
		// Android refuses to add a view that already has a parent.
		ViewGroup vp = (ViewGroup)view.getParent();   
        if(vp != null)   
        {   
            vp.removeView(view);   
        } 
		appContext = (AppContext) getActivity().getApplication();
		// A new adapter is made for each view creation, but it is attached to the list only when a
		// list reply arrives.
		adapters = new OrderByAdapter(getActivity(), R.layout.orderby_listitem);
		//==================监听================
		lv_order_fm.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped row's position and is used directly as an index into
				// company_list, so it depends on the adapter showing company_list in the same
				// order. The toast shows that row's rank, name, count and amount.
				NumData data = company_list.get(arg2);
				Toast.makeText(getActivity(), data.getMingci()+"  "+data.getName()+"  "+data.getChengjiaoshu()+"  "+data.getMoney(), Toast.LENGTH_LONG).show();
			}
			
		});
		
		return view;
	}
	
	/**
	 * 处理返回的消息
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Every message that reaches this point closes the dialog, including one dropped below
			// as stale and the -1 and -2 codes. After a tab click has sent two requests, the first
			// reply to come back closes it.
			mPLoading.dismiss();
			// Codes 101 to 106 all fill the shared ranking list: 101, 102 and 103 are week, month
			// and all-time by order count; 104, 105 and 106 are the same periods by amount. They
			// differ only in which request produced them; only the one last asked for is shown.
			if (msg.what >= 101 && msg.what <= 106 && msg.what != list_what) return;
			// Codes 107, 108 and 109 are the own rank for all time, month and week; the same rule
			// keeps only the one last asked for. Codes -1 and -2 carry no period and are never
			// dropped.
			if (msg.what >= 107 && msg.what <= 109 && msg.what != self_what) return;
			// For each list code, status 1 means info holds a JSON array of rows. Each row becomes
			// a NumData with rank i + 1, the company number and contact name joined with no
			// separator, the integer count_ro and the string sum_ro. Example: an info with two
			// entries gives ranks 1 and 2 in server order. Any other status hides the list and
			// shows tv_nothing.
			if (msg.what == 101) {
				company_list.clear();
				try {
					lv_order_fm.setVisibility(View.VISIBLE);
					tv_nothing.setVisibility(View.GONE);
					// msg.obj is the JSONObject built on the request thread; here it is turned
					// back into text and parsed again.
					JSONObject joReturn = new JSONObject(msg.obj.toString());
					int status = joReturn.getInt("status");
					Log.v("lll",joReturn.getString("status"));
					if (status == 1) {
						JSONArray jaInfo = new JSONArray(joReturn.getString("info"));
						for (int i = 0; i < (jaInfo.length()); i++) {
							JSONObject Info = new JSONObject(jaInfo.getString(i));
							NumData ndArr = new NumData((i+1),
									Info.getString("company_number")+Info.getString("lianxiren"),
									Info.getInt("count_ro"),
									Info.getString("sum_ro"));
							company_list.add(ndArr);
						}
						// The list is handed to the adapter, and the adapter is set on the
						// ListView again, so the ListView rebuilds its rows from the new contents.
						if(adapters!=null){
							adapters.notifyDataSetChanged();
						}
						//==========适配器适配数据======================
						adapters.getData(company_list);
						lv_order_fm.setAdapter(adapters);
					}else{
						lv_order_fm.setVisibility(View.GONE);
						tv_nothing.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					// A missing key or text that is not JSON ends here with a printed stack trace,
					// and no message is shown to the user.
					e.printStackTrace();
				}
				
			} else if (msg.what == 102) {
				// Codes 102 and 103, month and all time by count, follow the same steps as 101,
				// except that the list is made visible only after status is found to be 1.
				company_list.clear();
				try {
					JSONObject joReturn = new JSONObject(msg.obj.toString());
					int status = joReturn.getInt("status");
					if (status == 1) {
						lv_order_fm.setVisibility(View.VISIBLE);
						tv_nothing.setVisibility(View.GONE);
						JSONArray jaInfo = new JSONArray(joReturn.getString("info"));
						for (int i = 0; i < (jaInfo.length()); i++) {
							JSONObject Info = new JSONObject(jaInfo.getString(i));
							NumData ndArr = new NumData((i+1),
									Info.getString("company_number")+Info.getString("lianxiren"),
									Info.getInt("count_ro"),
									Info.getString("sum_ro"));
							company_list.add(ndArr);
						}
						if(adapters!=null){
							adapters.notifyDataSetChanged();
						}
						adapters.getData(company_list);
						lv_order_fm.setAdapter(adapters);
					}else{
						lv_order_fm.setVisibility(View.GONE);
						tv_nothing.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
					 
			} else if (msg.what == 103) {
				company_list.clear();
				try {
					JSONObject joReturn = new JSONObject(msg.obj.toString());
					int status = joReturn.getInt("status");
					if (status == 1) {
						lv_order_fm.setVisibility(View.VISIBLE);
						tv_nothing.setVisibility(View.GONE);
						JSONArray jaInfo = new JSONArray(joReturn.getString("info"));
						for (int i = 0; i < (jaInfo.length()); i++) {
							JSONObject Info = new JSONObject(jaInfo.getString(i));
							NumData ndArr = new NumData((i+1),
									Info.getString("company_number")+Info.getString("lianxiren"),
									Info.getInt("count_ro"),
									Info.getString("sum_ro"));
							company_list.add(ndArr);
						}
						if(adapters!=null){
							adapters.notifyDataSetChanged();
						}
						adapters.getData(company_list);
						lv_order_fm.setAdapter(adapters);
					}else{
						lv_order_fm.setVisibility(View.GONE);
						tv_nothing.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			} else if (msg.what == 104) {
				// Codes 104 to 106 are the week, month and all-time lists by amount. Rows are
				// numbered only by their order in info; nothing here sorts them by count or
				// amount.
				company_list.clear();
				try {
					JSONObject joReturn = new JSONObject(msg.obj.toString());
					int status = joReturn.getInt("status");
					if (status == 1) {
						lv_order_fm.setVisibility(View.VISIBLE);
						tv_nothing.setVisibility(View.GONE);
						JSONArray jaInfo = new JSONArray(joReturn.getString("info"));
						for (int i = 0; i < (jaInfo.length()); i++) {
							JSONObject Info = new JSONObject(jaInfo.getString(i));
							NumData ndArr = new NumData((i+1),
									Info.getString("company_number")+Info.getString("lianxiren"),
									Info.getInt("count_ro"),
									Info.getString("sum_ro"));
							company_list.add(ndArr);
						}
						if(adapters!=null){
							adapters.notifyDataSetChanged();
						}
						adapters.getData(company_list);
						lv_order_fm.setAdapter(adapters);
					}else{
						lv_order_fm.setVisibility(View.GONE);
						tv_nothing.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (msg.what == 105) {
				company_list.clear();
				try {
					JSONObject joReturn = new JSONObject(msg.obj.toString());
					int status = joReturn.getInt("status");
					if (status == 1) {
						lv_order_fm.setVisibility(View.VISIBLE);
						tv_nothing.setVisibility(View.GONE);
						JSONArray jaInfo = new JSONArray(joReturn.getString("info"));
						for (int i = 0; i < (jaInfo.length()); i++) {
							JSONObject Info = new JSONObject(jaInfo.getString(i));
							NumData ndArr = new NumData((i+1),
									Info.getString("company_number")+Info.getString("lianxiren"),
									Info.getInt("count_ro"),
									Info.getString("sum_ro"));
							company_list.add(ndArr);
						}
						
						if(adapters!=null){
							adapters.notifyDataSetChanged();
						}
						//==========适配器适配数据======================
						adapters.getData(company_list);
						lv_order_fm.setAdapter(adapters);
					}else{
						lv_order_fm.setVisibility(View.GONE);
						tv_nothing.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 106) {
				company_list.clear();
				try {
					JSONObject joReturn = new JSONObject(msg.obj.toString());
					int status = joReturn.getInt("status");
					if (status == 1) {
						lv_order_fm.setVisibility(View.VISIBLE);
						tv_nothing.setVisibility(View.GONE);
						JSONArray jaInfo = new JSONArray(joReturn.getString("info"));
						for (int i = 0; i < (jaInfo.length()); i++) {
							JSONObject Info = new JSONObject(jaInfo.getString(i));
							NumData ndArr = new NumData((i+1),
									Info.getString("company_number")+Info.getString("lianxiren"),
									Info.getInt("count_ro"),
									Info.getString("sum_ro"));
							company_list.add(ndArr);
						}
						if(adapters!=null){
							adapters.notifyDataSetChanged();
						}
						//==========适配器适配数据======================
						adapters.getData(company_list);
						lv_order_fm.setAdapter(adapters);
					}else{
						lv_order_fm.setVisibility(View.GONE);
						tv_nothing.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what == 107)
			{
				try {
					JSONObject joReturn = new JSONObject(msg.obj.toString());
					int status = joReturn.getInt("status");
					// For the all-time own rank, status 0 and a num of 0 both show the prompt to
					// start taking orders, with the other three fields blank.
					if(status==0)
					{
							tv_self_mingci.setText("");
							tv_self_name.setText("您还没有接单,赶快行动");
							tv_self_chengjiaoshu.setText("");
							tv_self_chengjiaojin.setText("");
					}
					// Any status other than 0 or 1 leaves the row as the last accepted reply set
					// it.
					if (status == 1) {
						JSONObject Info = new JSONObject(joReturn.getString("info"));
						if(Info.getInt("num")==0)
						{
							tv_self_mingci.setText("");
							tv_self_name.setText("您还没有接单,赶快行动");
							tv_self_chengjiaoshu.setText("");
							tv_self_chengjiaojin.setText("");
						}else{
							// The rank and the three values are shown as text, with getString
							// turning numeric JSON values into strings.
							tv_self_mingci.setText(Info.getString("num"));
							tv_self_name.setText(Info.getString("company_number")+Info.getString("lianxiren"));
							tv_self_chengjiaoshu.setText(Info.getString("count_ro"));
							tv_self_chengjiaojin.setText(Info.getString("sum_ro"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what == 108)
			{
				try {
					JSONObject joReturn = new JSONObject(msg.obj.toString());
					Log.i(TAG, "自己月成交返回"+joReturn);
					int status = joReturn.getInt("status");
					// The month own rank acts only on status 1. A num of 0 shows the month prompt;
					// otherwise the same four fields are filled as for code 107. Any other status
					// leaves the row unchanged.
					if (status == 1) {
						JSONObject Info = new JSONObject(joReturn.getString("info"));
						if(Info.getInt("num")==0)
						{
							tv_self_mingci.setText("");
							tv_self_name.setText("您当月还没有接单");
							tv_self_chengjiaoshu.setText("");
							tv_self_chengjiaojin.setText("");
						}else{
							tv_self_mingci.setText(Info.getString("num"));
							tv_self_name.setText(Info.getString("company_number")+Info.getString("lianxiren"));
							tv_self_chengjiaoshu.setText(Info.getString("count_ro"));
							tv_self_chengjiaojin.setText(Info.getString("sum_ro"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what == 109)
			{
				try {
					JSONObject joReturn = new JSONObject(msg.obj.toString());
					Log.i(TAG, "自己周成交返回"+joReturn);
					int status = joReturn.getInt("status");
					// The week own rank is handled like code 108, but with the week prompt.
					if (status == 1) {
						JSONObject Info = new JSONObject(joReturn.getString("info"));
						if(Info.getInt("num")==0)
						{
							tv_self_mingci.setText("");
							tv_self_name.setText("您本周还没有接单");
							tv_self_chengjiaoshu.setText("");
							tv_self_chengjiaojin.setText("");
						}else{
							tv_self_mingci.setText(Info.getString("num"));
							tv_self_name.setText(Info.getString("company_number")+Info.getString("lianxiren"));
							tv_self_chengjiaoshu.setText(Info.getString("count_ro"));
							tv_self_chengjiaojin.setText(Info.getString("sum_ro"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == -1) {
				// Code -1 (an empty JSON object) and code -2 (the fetch threw) both show the same
				// toast and leave the list and the own-rank row as they were.
				UIHelper.ToastMessage(getActivity(), "没有数据");
			} else if (msg.what == -2) {
				UIHelper.ToastMessage(getActivity(), "没有数据");
			}
		}
	};

	
	/**
	 * 周接单 请求数据
	 * 
	 * @param url
	 */
	public void get_company_order(final String url) {
		// Needs mPLoading from onStart and appContext from onCreateView. The dialog is shown and
		// code 101 is claimed on the calling thread before the fetch starts, so mHandler drops a
		// reply to any earlier list request that arrives later.
		mPLoading.show();
		list_what = 101;
		// The network call runs on a new thread; only the Message returns to the UI, through
		// mHandler.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Log.i(TAG, "appContext----->" + appContext);
					// get_json_db blocks this thread. A result with at least one key is sent as
					// 101, and an empty object becomes -1. Any exception, including a null result
					// failing on length(), becomes -2 with the exception in obj.
					JSONObject joReturn = appContext.get_json_db(url);
					Log.i(TAG, "joReturn----->" + joReturn);
					if (joReturn.length() > 0) {
						msg.what = 101;
						msg.obj = joReturn;
					} else {
						msg.what = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -2;
					msg.obj = e;
				}
				// Both the success path and the catch path reach this send, so each request posts
				// one message and its dialog show meets one dismiss.
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 月接单 请求数据
	 * 
	 * @param url
	 */
	public void get_company_month_order(final String url) {
		// Same flow as get_company_order, using code 102 for the monthly order-count list.
		mPLoading.show();
		list_what = 102;
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject joReturn = appContext.get_json_db(url);
					if (joReturn.length() > 0) {
						msg.what = 102;
						msg.obj = joReturn;
					} else {
						msg.what = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -2;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 总接单 请求数据
	 * 
	 * @param url
	 */
	public void get_company_all_order(final String url) {
		// Same flow, using code 103 for the all-time order-count list.
		mPLoading.show();
		list_what = 103;
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject joReturn = appContext.get_json_db(url);
					if (joReturn.length() > 0) {
						msg.what = 103;
						msg.obj = joReturn;
					} else {
						msg.what = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -2;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 周成交金额 请求数据
	 * 
	 * @param url
	 */
	public void get_week_chengjiaojin_order(final String url) {
		// Same flow, using code 104 for the weekly list by amount.
		mPLoading.show();
		list_what = 104;
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject joReturn = appContext.get_json_db(url);
					if (joReturn.length() > 0) {
						msg.what = 104;
						msg.obj = joReturn;
					} else {
						msg.what = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -2;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 月成交金额 请求数据
	 * 
	 * @param url
	 */
	public void get_month_chengjiaojin_order(final String url) {
		// Same flow, using code 105 for the monthly list by amount.
		mPLoading.show();
		list_what = 105;
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject joReturn = appContext.get_json_db(url);
					if (joReturn.length() > 0) {
						msg.what = 105;
						msg.obj = joReturn;
					} else {
						msg.what = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -2;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 总成交金额 请求数据
	 * 
	 * @param url
	 */
	public void get_all_chengjiaojin_order(final String url) {
		// Same flow, using code 106 for the all-time list by amount.
		mPLoading.show();
		list_what = 106;
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject joReturn = appContext.get_json_db(url);
					if (joReturn.length() > 0) {
						msg.what = 106;
						msg.obj = joReturn;
					} else {
						msg.what = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -2;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
		
	}
	
	// 从服务器获得个人的总成交金额
	public void get_self_chengjiaojin_order_all(final String url)
	{
		// Own all-time rank, code 107. It is kept in self_what, separate from list_what, so the
		// list reply and the own-rank reply from one tab click don't cancel each other.
		mPLoading.show();
		self_what = 107;
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject joReturn = appContext.get_json_db(url);
					if (joReturn.length() > 0) {
						msg.what = 107;
						msg.obj = joReturn;
					} else {
						msg.what = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -2;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	// 从服务器获得个人的月成交金额
	public void get_self_chengjiaojin_order_month(final String url)
	{
		// Own monthly rank, code 108, with the same fetch and error codes as the list requests.
		mPLoading.show();
		self_what = 108;
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject joReturn = appContext.get_json_db(url);
					if (joReturn.length() > 0) {
						msg.what = 108;
						msg.obj = joReturn;
					} else {
						msg.what = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -2;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	// 从服务器获得个人的周成交金额
	public void get_self_chengjiaojin_order_week(final String url)
	{
		// Own weekly rank, code 109, sent together with 101 when the week tab is clicked.
		mPLoading.show();
		self_what = 109;
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject joReturn = appContext.get_json_db(url);
					if (joReturn.length() > 0) {
						msg.what = 109;
						msg.obj = joReturn;
					} else {
						msg.what = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -2;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// mPLoading stays null if onStart never ran. Otherwise the dialog is dismissed so it is
		// not left showing once the fragment is destroyed.
		if (mPLoading != null) {
			mPLoading.dismiss();
		}
	}
}
