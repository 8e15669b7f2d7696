/*
 * Shows company rankings in three tabs (week, month, all), each with two radio-selected lists plus
 * the user's own ranking row. Tab and radio clicks switch visibility and call a fetch method. Each
 * fetch shows the progress dialog and starts a thread that posts the reply to mHandler under a
 * fixed code. The handler closes the dialog and either fills one ListView with a fresh adapter or
 * writes the four shared own-ranking TextViews. onStart opens the week tab by clicking its button,
 * so all fields must already be injected in onCreate.
 */
package zentebex.weixiushang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import zentebex.app.AppContext;
import zentebex.app.adapter.OrderByAdapter;
import zentebex.app.common.UIHelper;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each fetch runs on its own thread, but every view change happens in mHandler on the thread that
 * built the activity.
 */
public class OrderByActivity extends Activity {
	String TAG = OrderByActivity.class.getName();
	@ViewInject(R.id.btn_all_order)
	private Button btn_all;
	@ViewInject(R.id.btn_week_order)
	private Button btn_week;
	@ViewInject(R.id.btn_month_order)
	private Button btn_month;
	@ViewInject(R.id.week_linearlayout)
	private LinearLayout weekLinearLayout;
	@ViewInject(R.id.month_linearlayout)
	private LinearLayout monthLinearLayout;
	@ViewInject(R.id.all_linearlayout)
	private LinearLayout allLinearLayout;

	/**
	 * Each tab has its own pair of radio buttons; the checked one decides which of that tab's two
	 * ListViews is visible and which ranking is requested.
	 */
	@ViewInject(R.id.jiedanshu_order_all)
	private RadioButton rb_all_jiedanshu;
	@ViewInject(R.id.chengjiaojin_order_all)
	private RadioButton rb_all_chengjiaojin;
	@ViewInject(R.id.jiedanshu_order_week)
	private RadioButton rb_week_jiedanshu;
	@ViewInject(R.id.chengjiaojin_order_week)
	private RadioButton rb_week_chengjiaojin;
	@ViewInject(R.id.jiedanshu_order_month)
	private RadioButton rb_month_jiedanshu;
	@ViewInject(R.id.chengjiaojin_order_month)
	private RadioButton rb_month_chengjiaojin;

	/**
	 * Six lists, one per tab and radio choice; each handler code from 101 to 106 sets the adapter
	 * on exactly one of them.
	 */
	@ViewInject(R.id.listview_week_jiedan)
	private ListView jiedan_weekLv;
	@ViewInject(R.id.listview_month_jiedan)
	private ListView jiedan_monthLv;
	@ViewInject(R.id.listview_all_jiedan)
	private ListView jiedan_allLv;

	@ViewInject(R.id.listview_week_chengjiaojin)
	private ListView chengjiaojin_weekLv;
	@ViewInject(R.id.listview_month_chengjiaojin)
	private ListView chengjiaojin_monthLv;
	@ViewInject(R.id.listview_all_chengjiaojin)
	private ListView chengjiaojin_allLv;
	@ViewInject(R.id.order_back_layout)
	private ImageView back;

	/**
	 * One own-ranking row serves all three tabs: codes 107, 108 and 109 all write these same
	 * TextViews, so the last reply to arrive is what stays on screen.
	 */
	@ViewInject(R.id.tv_self_all_chengjiaoshu_mingci)
	private TextView tv_self_mingci;
	@ViewInject(R.id.tv_self_all_chengjiaoshu_name)
	private TextView tv_self_name;
	@ViewInject(R.id.tv_self_all_chengjiaoshu_chengjiaoshu)
	private TextView tv_self_chengjiaoshu;
	@ViewInject(R.id.linearlayout_self_all_chengjiaoshu)
	private LinearLayout self_all_jiedan;
	@ViewInject(R.id.tv_self_all_chengjiaoshu_chengjiaojin)
	private TextView tv_self_chengjiaojin;

	/**
	 * Set from getApplication in onCreate; fetch threads call get_json_db on it, so a fetch
	 * started before onCreate would fail on null.
	 */
	private AppContext appContext;
	/**
	 * Created already showing in onCreate; each fetch calls show again and each handled message
	 * cancels it.
	 */
	private ProgressDialog selectorDialog;
	/**
	 * The most recently loaded ranking. Each reply builds a new list, so every ListView keeps the
	 * rows it was given; an item click reads the row from the tapped list.
	 */
	private List<NumData> company_list = new ArrayList<NumData>();
	/**
	 * Only the adapter from the latest ranking reply; the ListViews keep their own adapters after
	 * this field moves on.
	 */
	private OrderByAdapter adapters = null;

	// 101-106: ranking lists, 107-109: own ranking, -1/-2: no data
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		// The no-argument Handler binds to the Looper of the thread that builds the activity, the
		// main thread, so this method may touch views directly.
		@Override
		public void handleMessage(Message msg) {
			// Cancelled before the branch is chosen, so a reply of any code, including -1 and -2,
			// closes the dialog.
			selectorDialog.cancel();
			int status;
			if (msg.what == 101) {
				try {
					// The worker stores the JSONObject itself in obj; it is turned to text and
					// parsed again here.
					JSONObject joReturn = new JSONObject(msg.obj.toString());
					// A missing or non-numeric status throws JSONException, which is caught below
					// and leaves every view as it was.
					status = joReturn.getInt("status");
					Log.v("lll", joReturn.getString("status"));
					// Any status other than 1 is ignored silently: no toast, and the list keeps
					// its earlier rows.
					if (status == 1) {
						JSONArray jaInfo = new JSONArray(
								joReturn.getString("info"));
						// A new list is built for this reply, so a JSONException part-way through
						// leaves the lists already shown as they were.
						company_list = new ArrayList<NumData>();
						// An empty info array still builds and sets an adapter, so the list is
						// shown empty rather than left as it was.
						for (int i = 0; i < jaInfo.length(); i++) {
							JSONObject Info = new JSONObject(
									jaInfo.getString(i));
							// The rank is the array position plus one, so ranks follow the
							// server's order; for example the third element of info becomes rank 3
							// with its company_name, count_ro and sum_ro.
							NumData ndArr = new NumData(i + 1,
									Info.getString("company_name"),
									Info.getInt("count_ro"),
									Info.getInt("sum_ro"));
							company_list.add(ndArr);
						}
						// The old adapter keeps its own list, so notifying it leaves its ListView's
						// rows as they were.
						if (adapters != null) {
							adapters.notifyDataSetChanged();
						}
						adapters = new OrderByAdapter(OrderByActivity.this,
								R.layout.orderby_listitem, company_list);
						jiedan_weekLv.setAdapter(adapters);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (msg.what == 102) {
				try {
					JSONObject joReturn = new JSONObject(msg.obj.toString());
					status = joReturn.getInt("status");
					if (status == 1) {
						JSONArray jaInfo = new JSONArray(
								joReturn.getString("info"));
						company_list = new ArrayList<NumData>();
						for (int i = 0; i < jaInfo.length(); i++) {
							JSONObject Info = new JSONObject(
									jaInfo.getString(i));
							NumData ndArr = new NumData(i + 1,
									Info.getString("company_name"),
									Info.getInt("count_ro"),
									Info.getInt("sum_ro"));
							company_list.add(ndArr);
						}
						if (adapters != null) {
							adapters.notifyDataSetChanged();
						}
						adapters = new OrderByAdapter(OrderByActivity.this,
								R.layout.orderby_listitem, company_list);
						jiedan_monthLv.setAdapter(adapters);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (msg.what == 103) {
				try {
					JSONObject joReturn = new JSONObject(msg.obj.toString());
					status = joReturn.getInt("status");
					if (status == 1) {
						JSONArray jaInfo = new JSONArray(
								joReturn.getString("info"));
						company_list = new ArrayList<NumData>();
						for (int i = 0; i < jaInfo.length(); i++) {
							JSONObject Info = new JSONObject(
									jaInfo.getString(i));
							NumData ndArr = new NumData(i + 1,
									Info.getString("company_name"),
									Info.getInt("count_ro"),
									Info.getInt("sum_ro"));
							company_list.add(ndArr);
						}
						if (adapters != null) {
							adapters.notifyDataSetChanged();
						}
						adapters = new OrderByAdapter(OrderByActivity.this,
								R.layout.orderby_listitem, company_list);
						jiedan_allLv.setAdapter(adapters);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (msg.what == 104) {
				try {
					JSONObject joReturn = new JSONObject(msg.obj.toString());
					status = joReturn.getInt("status");
					if (status == 1) {
						JSONArray jaInfo = new JSONArray(
								joReturn.getString("info"));
						company_list = new ArrayList<NumData>();
						for (int i = 0; i < jaInfo.length(); i++) {
							JSONObject Info = new JSONObject(
									jaInfo.getString(i));
							NumData ndArr = new NumData(i + 1,
									Info.getString("company_name"),
									Info.getInt("count_ro"),
									Info.getInt("sum_ro"));
							company_list.add(ndArr);
						}
						if (adapters != null) {
							adapters.notifyDataSetChanged();
						}
						adapters = new OrderByAdapter(OrderByActivity.this,
								R.layout.orderby_listitem, company_list);
						chengjiaojin_weekLv.setAdapter(adapters);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (msg.what == 105) {
				try {
					JSONObject joReturn = new JSONObject(msg.obj.toString());
					status = joReturn.getInt("status");
					if (status == 1) {
						JSONArray jaInfo = new JSONArray(
								joReturn.getString("info"));
						company_list = new ArrayList<NumData>();
						for (int i = 0; i < jaInfo.length(); i++) {
							JSONObject Info = new JSONObject(
									jaInfo.getString(i));
							NumData ndArr = new NumData(i + 1,
									Info.getString("company_name"),
									Info.getInt("count_ro"),
									Info.getInt("sum_ro"));
							company_list.add(ndArr);
						}
						if (adapters != null) {
							adapters.notifyDataSetChanged();
						}
						adapters = new OrderByAdapter(OrderByActivity.this,
								R.layout.orderby_listitem, company_list);
						chengjiaojin_monthLv.setAdapter(adapters);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (msg.what == 106) {
				try {
					JSONObject joReturn = new JSONObject(msg.obj.toString());
					status = joReturn.getInt("status");
					if (status == 1) {
						JSONArray jaInfo = new JSONArray(
								joReturn.getString("info"));
						company_list = new ArrayList<NumData>();
						for (int i = 0; i < jaInfo.length(); i++) {
							JSONObject Info = new JSONObject(
									jaInfo.getString(i));
							NumData ndArr = new NumData(i + 1,
									Info.getString("company_name"),
									Info.getInt("count_ro"),
									Info.getInt("sum_ro"));
							company_list.add(ndArr);
						}
						if (adapters != null) {
							adapters.notifyDataSetChanged();
						}
						adapters = new OrderByAdapter(OrderByActivity.this,
								R.layout.orderby_listitem, company_list);
						chengjiaojin_allLv.setAdapter(adapters);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (msg.what == 107) {
				try {
					JSONObject joReturn = new JSONObject(msg.obj.toString());
					status = joReturn.getInt("status");
					if (status == 0) {
						tv_self_mingci.setText("");
						tv_self_name.setText("您还没有接单,赶快行动");
						tv_self_chengjiaoshu.setText("");
						tv_self_chengjiaojin.setText("");
					}
					if (status == 1) {
						JSONObject Info;
						Info = new JSONObject(joReturn.getString("info"));
						// A num of 0 means no rank: the rank, count and amount fields are blanked
						// and the name field carries a prompt instead of a company name.
						if (Info.getInt("num") == 0) {
							tv_self_mingci.setText("");
							tv_self_name.setText("您还没有接单,赶快行动");
							tv_self_chengjiaoshu.setText("");
							tv_self_chengjiaojin.setText("");
						} else {
							// getString on these fields returns their text form, so a numeric num
							// of 3 is shown as "3".
							tv_self_mingci.setText(Info.getString("num"));
							tv_self_name.setText(Info.getString("company_name"));
							tv_self_chengjiaoshu.setText(Info
									.getString("count_ro"));
							tv_self_chengjiaojin.setText(Info.getString("sum_ro"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (msg.what == 108) {
				try {
					JSONObject joReturn = new JSONObject(msg.obj.toString());
					status = joReturn.getInt("status");
					if (status == 1) {
						JSONObject Info;
						Info = new JSONObject(joReturn.getString("info"));
						if (Info.getInt("num") == 0) {
							tv_self_mingci.setText("");
							tv_self_name.setText("您当月还没有接单");
							tv_self_chengjiaoshu.setText("");
							tv_self_chengjiaojin.setText("");
						} else {
							tv_self_mingci.setText(Info.getString("num"));
							tv_self_name.setText(Info.getString("company_name"));
							tv_self_chengjiaoshu.setText(Info
									.getString("count_ro"));
							tv_self_chengjiaojin.setText(Info.getString("sum_ro"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (msg.what == 109) {
				try {
					JSONObject joReturn = new JSONObject(msg.obj.toString());
					status = joReturn.getInt("status");
					if (status == 1) {
						JSONObject Info;
						Info = new JSONObject(joReturn.getString("info"));
						if (Info.getInt("num") == 0) {
							tv_self_mingci.setText("");
							tv_self_name.setText("您本周还没有接单");
							tv_self_chengjiaoshu.setText("");
							tv_self_chengjiaojin.setText("");
						} else {
							tv_self_mingci.setText(Info.getString("num"));
							tv_self_name.setText(Info.getString("company_name"));
							tv_self_chengjiaoshu.setText(Info
									.getString("count_ro"));
							tv_self_chengjiaojin.setText(Info.getString("sum_ro"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == -1) {
				UIHelper.ToastMessage(OrderByActivity.this, "没有数据");
			} else if (msg.what == -2) {
				UIHelper.ToastMessage(OrderByActivity.this, "没有数据");
			}
		}
	};

	/**
	 * Runs on every return to the foreground, so the week tab and its requests are reloaded each
	 * time, not only on first launch.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		selectorDialog.show();
		// performClick runs the week tab's listener. That listener clicks the checked week radio,
		// or rb_week_jiedanshu when neither is checked. It then starts two requests.
		btn_week.performClick();
	}

	/**
	 * Builds the screen, creates the dialog and wires every listener; no request starts here,
	 * onStart starts them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_by);
		// Injection looks views up in the content view, so it has to follow setContentView.
		ViewUtils.inject(this);
		// Indeterminate and not cancelable, so the back key cannot close it; only cancel in
		// mHandler does.
		selectorDialog = ProgressDialog.show(this, null, "正在加载，请稍候...",
				true, false);
		selectorDialog.show();
		appContext = (AppContext) getApplication();
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				OrderByActivity.this.finish();
			}
		});
		// Each list shows a long toast with the tapped row's rank, name, count and amount,
		// separated by two spaces.
		jiedan_weekLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row is read from the tapped list's own adapter.
				NumData data = (NumData) arg0.getItemAtPosition(arg2);
				Toast.makeText(
						OrderByActivity.this,
						data.getMingci() + "  " + data.getName() + "  "
								+ data.getChengjiaoshu() + "  "
								+ data.getMoney(), Toast.LENGTH_LONG).show();
			}
		});
		// Same toast for the month list; arg0 is the tapped ListView, so the row always comes from
		// that list's own data.
		jiedan_monthLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				NumData data = (NumData) arg0.getItemAtPosition(arg2);
				Toast.makeText(
						OrderByActivity.this,
						data.getMingci() + "  " + data.getName() + "  "
								+ data.getChengjiaoshu() + "  "
								+ data.getMoney(), Toast.LENGTH_LONG).show();
			}
		});
		// Same toast for the all-time list.
		jiedan_allLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				NumData data = (NumData) arg0.getItemAtPosition(arg2);
				Toast.makeText(
						OrderByActivity.this,
						data.getMingci() + "  " + data.getName() + "  "
								+ data.getChengjiaoshu() + "  "
								+ data.getMoney(), Toast.LENGTH_LONG).show();
			}
		});
		// Same toast for the week amount list.
		chengjiaojin_weekLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				NumData data = (NumData) arg0.getItemAtPosition(arg2);
				Toast.makeText(
						OrderByActivity.this,
						data.getMingci() + "  " + data.getName() + "  "
								+ data.getChengjiaoshu() + "  "
								+ data.getMoney(), Toast.LENGTH_LONG).show();
			}
		});
		// Same toast for the month amount list.
		chengjiaojin_monthLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				NumData data = (NumData) arg0.getItemAtPosition(arg2);
				Toast.makeText(
						OrderByActivity.this,
						data.getMingci() + "  " + data.getName() + "  "
								+ data.getChengjiaoshu() + "  "
								+ data.getMoney(), Toast.LENGTH_LONG).show();
			}
		});
		// Same toast for the all-time amount list.
		chengjiaojin_allLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				NumData data = (NumData) arg0.getItemAtPosition(arg2);
				Toast.makeText(
						OrderByActivity.this,
						data.getMingci() + "  " + data.getName() + "  "
								+ data.getChengjiaoshu() + "  "
								+ data.getMoney(), Toast.LENGTH_LONG).show();
			}
		});
		// The week tab loads the ranking of the week radio button that is checked.
		btn_week.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				weekLinearLayout.setVisibility(View.VISIBLE);
				monthLinearLayout.setVisibility(View.GONE);
				allLinearLayout.setVisibility(View.GONE);
				(rb_week_chengjiaojin.isChecked() ? rb_week_chengjiaojin : rb_week_jiedanshu).performClick();
				// The three backgrounds mark the selected tab; each tab listener sets all three,
				// so no earlier selection style remains.
				btn_week.setBackgroundResource(R.drawable.btn_bian_click_left_corners);
				btn_month.setBackgroundResource(R.drawable.btn_bian);
				btn_all.setBackgroundResource(R.drawable.btn_bian_corners_right);
				// The own-ranking request runs alongside the list request started by the radio
				// click; replies can come in either order, but they write to different views.
				get_self_chengjiaojin_order_week("http://www.repair-service.example/AppApi/getWeekRankingListSelf/client_type/android");

			}
		});
		// Shows jiedan_weekLv, hides the other week list and requests its data under code 101.
		rb_week_jiedanshu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				chengjiaojin_weekLv.setVisibility(View.GONE);
				jiedan_weekLv.setVisibility(View.VISIBLE);
				get_company_order("http://www.repair-service.example/AppApi/getRankingListByWeekCount/client_type/android");
			}
		});
		// Shows chengjiaojin_weekLv and requests its data under code 104.
		rb_week_chengjiaojin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				chengjiaojin_weekLv.setVisibility(View.VISIBLE);
				jiedan_weekLv.setVisibility(View.GONE);
				get_week_chengjiaojin_order("http://www.repair-service.example/AppApi/getRankingListByWeekprice/client_type/android");
			}
		});
		// The month tab sets its radio from the all tab's radio pair. If neither all-tab radio is
		// checked, no month list is requested, only the own ranking.
		btn_month.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				monthLinearLayout.setVisibility(View.VISIBLE);
				weekLinearLayout.setVisibility(View.GONE);
				allLinearLayout.setVisibility(View.GONE);
				// For example, with rb_all_chengjiaojin checked the month tab checks
				// rb_month_chengjiaojin, shows chengjiaojin_monthLv and requests code 105.
				if (rb_all_jiedanshu.isChecked()) {
					rb_month_jiedanshu.setChecked(true);
					chengjiaojin_monthLv.setVisibility(View.GONE);
					jiedan_monthLv.setVisibility(View.VISIBLE);
					get_company_month_order("http://www.repair-service.example/AppApi/getRankingListByMonthCount/client_type/android");
				} else if (rb_all_chengjiaojin.isChecked()) {
					rb_month_chengjiaojin.setChecked(true);
					chengjiaojin_monthLv.setVisibility(View.VISIBLE);
					jiedan_monthLv.setVisibility(View.GONE);
					get_month_chengjiaojin_order("http://www.repair-service.example/AppApi/getRankingListByMonthprice/client_type/android");
				}
				btn_month.setBackgroundResource(R.drawable.btn_bian_click);
				btn_week.setBackgroundResource(R.drawable.btn_bian_corners_left);
				btn_all.setBackgroundResource(R.drawable.btn_bian_corners_right);
				get_self_chengjiaojin_order_month("http://www.repair-service.example/AppApi/getMonthRankingListSelf/client_type/android");
			}
		});
		// The all tab mirrors the month tab: it copies the checked month radio to the all pair and
		// requests the matching list. With neither month radio checked, only the own ranking is
		// fetched.
		btn_all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				allLinearLayout.setVisibility(View.VISIBLE);
				weekLinearLayout.setVisibility(View.GONE);
				monthLinearLayout.setVisibility(View.GONE);
				if (rb_month_jiedanshu.isChecked()) {
					rb_all_jiedanshu.setChecked(true);
					chengjiaojin_allLv.setVisibility(View.GONE);
					jiedan_allLv.setVisibility(View.VISIBLE);
					get_company_all_order("http://www.repair-service.example/AppApi/getRankingListByAllCount/client_type/android");
				} else if (rb_month_chengjiaojin.isChecked()) {
					rb_all_chengjiaojin.setChecked(true);
					chengjiaojin_allLv.setVisibility(View.VISIBLE);
					jiedan_allLv.setVisibility(View.GONE);
					get_all_chengjiaojin_order("http://www.repair-service.example/AppApi/getRankingListByAllprice/client_type/android");
				}
				btn_all.setBackgroundResource(R.drawable.btn_bian_click_right_corners);
				btn_week.setBackgroundResource(R.drawable.btn_bian_corners_left);
				btn_month.setBackgroundResource(R.drawable.btn_bian);
				get_self_chengjiaojin_order_all("http://www.repair-service.example/AppApi/getRankingListSelf/client_type/android");
			}
		});
		// Radio clicks inside a tab switch the visible list and fetch fresh data every time, even
		// if that list already has rows.
		rb_month_jiedanshu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				chengjiaojin_monthLv.setVisibility(View.GONE);
				jiedan_monthLv.setVisibility(View.VISIBLE);
				get_company_month_order("http://www.repair-service.example/AppApi/getRankingListByMonthCount/client_type/android");
			}
		});
		rb_month_chengjiaojin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				chengjiaojin_monthLv.setVisibility(View.VISIBLE);
				jiedan_monthLv.setVisibility(View.GONE);
				get_month_chengjiaojin_order("http://www.repair-service.example/AppApi/getRankingListByMonthprice/client_type/android");
			}
		});
		rb_all_jiedanshu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				chengjiaojin_allLv.setVisibility(View.GONE);
				jiedan_allLv.setVisibility(View.VISIBLE);
				get_company_all_order("http://www.repair-service.example/AppApi/getRankingListByAllCount/client_type/android");
			}
		});
		rb_all_chengjiaojin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				chengjiaojin_allLv.setVisibility(View.VISIBLE);
				jiedan_allLv.setVisibility(View.GONE);
				get_all_chengjiaojin_order("http://www.repair-service.example/AppApi/getRankingListByAllprice/client_type/android");
			}
		});

	}

	/**
	 * Shows the dialog, then fetches on a new thread and posts code 101 with the reply, -1 for an
	 * empty object or -2 for any exception.
	 */
	public void get_company_order(final String url) {
		selectorDialog.show();
		new Thread() {
			// A new Message is built for each call, so concurrent fetches never share one.
			Message msg = new Message();

			@Override
			public void run() {
				try {
					// If get_json_db returned null, the length call below would throw, and the
					// reply would be reported as -2.
					JSONObject joReturn = appContext.get_json_db(url);
					// An object with no keys counts as no data; the handler then only shows a
					// toast.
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
				// Exactly one message is sent per call on every path, so each fetch leads to one
				// handled reply and one dialog cancel.
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Same fetch pattern, replying under code 102 for jiedan_monthLv.
	 */
	public void get_company_month_order(final String url) {
		selectorDialog.show();
		new Thread() {
			Message msg = new Message();

			@Override
			public void run() {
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
	 * Same fetch pattern, code 103 for jiedan_allLv.
	 */
	public void get_company_all_order(final String url) {
		selectorDialog.show();
		new Thread() {
			Message msg = new Message();

			@Override
			public void run() {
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
	 * Same fetch pattern, code 104 for chengjiaojin_weekLv.
	 */
	public void get_week_chengjiaojin_order(final String url) {
		selectorDialog.show();
		new Thread() {
			Message msg = new Message();

			@Override
			public void run() {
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
	 * Same fetch pattern, code 105 for chengjiaojin_monthLv.
	 */
	public void get_month_chengjiaojin_order(final String url) {
		selectorDialog.show();
		new Thread() {
			Message msg = new Message();

			@Override
			public void run() {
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
	 * Same fetch pattern, code 106 for chengjiaojin_allLv.
	 */
	public void get_all_chengjiaojin_order(final String url) {
		selectorDialog.show();
		new Thread() {
			Message msg = new Message();

			@Override
			public void run() {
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

	/**
	 * Same fetch pattern, code 107, which fills the shared own-ranking row for the all tab.
	 */
	public void get_self_chengjiaojin_order_all(final String url) {
		selectorDialog.show();
		new Thread() {
			Message msg = new Message();

			@Override
			public void run() {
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

	/**
	 * Same fetch pattern, code 108, the month tab's own ranking.
	 */
	public void get_self_chengjiaojin_order_month(final String url) {
		selectorDialog.show();
		new Thread() {
			Message msg = new Message();

			@Override
			public void run() {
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

	/**
	 * Same fetch pattern, code 109, the week tab's own ranking, started by every week tab click
	 * including the one from onStart.
	 */
	public void get_self_chengjiaojin_order_week(final String url) {
		selectorDialog.show();
		new Thread() {
			Message msg = new Message();

			@Override
			public void run() {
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
}
