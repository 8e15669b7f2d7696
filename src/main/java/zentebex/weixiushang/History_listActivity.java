/*
 * Lists the current user's repair orders from the local SQLite table order_msg and lets the user
 * act on pending ones. Two radio buttons switch between a pending list (status "0") and a handled
 * list (status "1" assigned, "2" rejected), and each switch re-queries the database. Pending rows
 * can be accepted through JieDanActivity, rejected (which writes status 2 locally), or passed to a
 * technician picked from a server-fetched list. Assigning posts to the server's assign_repair
 * endpoint, then writes status 1 and the technician's name locally. onCreate must open db before
 * onStart triggers the first query.
 */
package zentebex.weixiushang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import zentebex.app.AppContext;
import zentebex.app.adapter.MapSellerListAdapter;
import zentebex.app.bean.MapSeller;
import zentebex.app.bean.MapSellerList;
import zentebex.common.Common;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class History_listActivity extends Activity{
	SimpleAdapter already_adapter;
	ArrayList<HashMap<String, String>> already_list;
	private AppContext appContext;
	SQLiteDatabase db;
	@ViewInject(R.id.lv_history_already)private ListView lv_history_already;
	@ViewInject(R.id.lv_history_will)private ListView lv_history_will;
	@ViewInject(R.id.lv_paidan_to_shifu)private ListView lv_paidan_to_shifu;
	WeiXiuShangDbHelper mDbHelper;
	MapSellerListAdapter mapSellerListAdapter;
	@ViewInject(R.id.rb_chuli_ed)private RadioButton rb_chuli_ed;
	@ViewInject(R.id.rb_chuli_ing)private RadioButton rb_chuli_ing;
	private String str_password;
	private String str_user_name;
	@ViewInject(R.id.tv_succeed)private TextView tv_succeed;
	SimpleAdapter will_adapter;
	ArrayList<HashMap<String, String>> will_list;
	/**
	 * Reset to the current time for each row drawn in getView, just before the row's age is
	 * checked.
	 */
	long time1=System.currentTimeMillis();
	/**
	 * Raw add_time of the cursor row being read, as a long; show_order_will stores it under
	 * long_add_time so getView can measure the row's age.
	 */
	long time2;
	/**
	 * Age limit in milliseconds. In getView, a pending order whose age (now minus add_time) is
	 * above this loses its action buttons and shows btn_miss instead.
	 */
	long time3=600000;//10分钟
	
	/**
	 * Position tapped in the technician list; saved by dialog_paidan and read back when the user
	 * confirms the assignment.
	 */
	private int wxs_list_index = 0;
	private String str_url = "www.service-host.example";
	/**
	 * Columns read by both list queries; status is read as text and compared with "0", "1" and
	 * "2".
	 */
	private String[] projection = { "add_time", "adress", "fault", "product",
			"status" ,"repair_id","shifu" };
	// 定义服务商列表
	List<MapSeller> list_MapSellerList = new ArrayList<MapSeller>();
	// 存储公司ID
	public String str_parent_id=null;
	//存储转单用户信息
	private String str_is_forwarding=null;
	/**
	 * Shows the pending list and reloads it from the database on every click, including the
	 * programmatic click in onStart.
	 */
	@OnClick(R.id.rb_chuli_ing)
	public void rb_chuli_ing(View v) {
		lv_history_will.setVisibility(View.VISIBLE);
		lv_history_already.setVisibility(View.GONE);

		show_order_will();
	}

	/**
	 * Shows the handled list, rebuilt from the database on each click.
	 */
	@OnClick(R.id.rb_chuli_ed)
	public void rb_chuli_ed(View v) {
		lv_history_will.setVisibility(View.GONE);
		lv_history_already.setVisibility(View.VISIBLE);
		show_order_already();
	}

	@OnClick(R.id.btn_back_history)
	public void btn_back_history(View v) {
		finish();
	}
	/**
	 * onCreate has already set str_user_name from preferences (default ""), so in this flow only
	 * the two intent extras are read; parent_id is sent as a body parameter when fetching
	 * technicians.
	 */
	private void get_intent_date(){
		Intent intent=this.getIntent();
		//用户登陆信息
		if(str_user_name==null){
			SharedPreferences MAP_LOGIN = getSharedPreferences(
					"MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE);
			str_user_name = MAP_LOGIN.getString("MAP_LOGIN_USERNAME", "");
			str_password = MAP_LOGIN.getString("MAP_LOGIN_PASSWORD", "");
		}
		str_is_forwarding=intent.getStringExtra("is_forwarding");
		str_parent_id=intent.getStringExtra("parent_id");
	}
	@Override
	protected void onStart() {
		super.onStart();
		// performClick runs rb_chuli_ing, so the pending list is reloaded each time the screen
		// becomes visible; this depends on db having been opened in onCreate.
		rb_chuli_ing.performClick();
		get_intent_date();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView for the no-title request to take effect.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history_list_order);
		// 可以用xUtils 方式实例化
		ViewUtils.inject(this);
	
		// Application-wide memory cache, read when confirming an assignment.
		appContext = (AppContext) getApplication();

		mDbHelper = new WeiXiuShangDbHelper(this);
		SharedPreferences MAP_LOGIN = getSharedPreferences("MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE);
		str_user_name = MAP_LOGIN.getString("MAP_LOGIN_USERNAME", "");
		str_password = MAP_LOGIN.getString("MAP_LOGIN_PASSWORD", "");

		// Each list is the backing data of one adapter; the show_order methods clear and refill it
		// in place before setting the adapter again.
		will_list = new ArrayList<HashMap<String, String>>();
		already_list = new ArrayList<HashMap<String, String>>();
		already_adapter = new SimpleAdapter(this, already_list,
				R.layout.history_list_already, new String[] { "product",
						"fault", "adress", "status","zhipai","shifu" },
				new int[] { R.id.tv_chanpin_leixing, R.id.tv_guzhang,
						R.id.tv_address, R.id.status_already,R.id.zhipai_or_judan,R.id.tv_shifu_weixiu });
		// long_add_time and tv_repair_id are bound to views in the row layout, so getView can read
		// the raw time and the repair id back from the row's TextViews.
		will_adapter = new SimpleAdapter(this, will_list,
				R.layout.history_list_will, new String[] { "add_time", "product",
					"fault", "adress","long_add_time","tv_repair_id","status" },
				new int[] { R.id.tv_daojishi, R.id.tv_chanpin_leixing,
					R.id.tv_guzhang,R.id.tv_address,R.id.tv_long_add_time,R.id.tv_repair_id,R.id.status_will }){
					// Runs per row; because row views can be recycled, every visibility and
					// listener is set again here rather than relying on state left by an earlier
					// row.
					public View getView(final int position,
							View convertView, ViewGroup parent) {
						View view = super.getView(position, convertView, parent);					
						final Button reGive = (Button) view.findViewById(R.id.btn_return);
						Button jujie=(Button)view.findViewById(R.id.btn_no);
						final Button btn_shifu_jiedan=(Button)view.findViewById(R.id.btn_shifu_jiedan);
						final TextView tv_repair_id= (TextView) view.findViewById(R.id.tv_repair_id);
						final TextView tv_long_add_time=(TextView) view.findViewById(R.id.tv_long_add_time);
						final LinearLayout linear_visible=(LinearLayout) view.findViewById(R.id.linear_visible);
						final Button btn_miss=(Button) view.findViewById(R.id.btn_miss);
		    	    	time1=System.currentTimeMillis();
		    	    	// tv_long_add_time holds the millisecond value written by show_order_will;
		    	    	// a non-numeric text would make parseLong throw here.
		    	    	long order_time=Long.parseLong(tv_long_add_time.getText().toString());
		    	    	// Example: an order added at 1,000,000 ms and drawn at 1,700,000 ms is
		    	    	// 700,000 ms old, over the 600,000 limit, so its buttons are hidden.
		    	    	if(time1-order_time>time3){
		    	    		linear_visible.setVisibility(View.GONE);
		    	    		btn_miss.setVisibility(View.VISIBLE);
		    	    	}
		    	    	else{
		    	    		linear_visible.setVisibility(View.VISIBLE);
		    	    		btn_miss.setVisibility(View.GONE);
		    	    	}	
						btn_shifu_jiedan.setVisibility(View.VISIBLE);
						reGive.setVisibility(View.GONE);
						jujie.setVisibility(View.VISIBLE);
						btn_shifu_jiedan.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String t=String.valueOf((int) (System
										.currentTimeMillis() / 1000L));
								// Passes the repair id and the stored login under the keys id, u
								// and p.
								try {
									Intent intent_to_jiedan=new Intent(History_listActivity.this,JieDanActivity.class);
									intent_to_jiedan.putExtra("id", tv_repair_id.getText().toString());
									intent_to_jiedan.putExtra("u", str_user_name);
									intent_to_jiedan.putExtra("p", str_password);
									startActivity(intent_to_jiedan);
								} catch (Exception e) {
								}
							}});
				
						/*指派到商家*/
						reGive.setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Emptied first so a failed request does not leave entries for a
								// different order.
								list_MapSellerList.clear();
								// 获取服务商
								get_seller_list(tv_repair_id.getText().toString());
								lv_paidan_to_shifu.setVisibility(View.VISIBLE);
								lv_history_already.setVisibility(View.GONE);
								lv_history_will.setVisibility(View.GONE);
							}
	
							/**
							 * 获取商家列表
							 */
							public void get_seller_list(String tv_repair_id) {
								// Whole seconds since the epoch; the same t goes into the URL and
								// into the signature so both match.
								final String t = String.valueOf((int) (System
										.currentTimeMillis() / 1000L));
								RequestParams params = new RequestParams();
								params.addBodyParameter("id", tv_repair_id);
								params.addBodyParameter("parent_id", str_parent_id);
	
								HttpUtils http = new HttpUtils();
								System.out.println("applog , " + "http://" + str_url
										+ "/AppApi/get_company_master/client_type/android"
										+ "/t/" + t + "/u/" + str_user_name);
								// The URL carries t, the user name and a q segment computed by
								// Common.toSign from the user name, password and t.
								http.send(HttpRequest.HttpMethod.POST, "http://"
										+ str_url
										+ "/AppApi/get_company_master/client_type/android"
										+ "/t/" + t + "/u/" + str_user_name + "/q/"
										+ Common.toSign(str_user_name, str_password, t),
										params, new RequestCallBack<String>() {
	
									@Override
									public void onStart() {
	
									}
	
									@Override
									public void onLoading(long total, long current,
											boolean isUploading) {
	
									}
	
									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										System.out.println("applog , "
												+ responseInfo.result);
										try {
											JSONObject jsonObject = new JSONObject(
													responseInfo.result);
											// A status of 1 means info holds an array of
											// technicians; any other status shows "no data".
											int status = jsonObject.getInt("status");
											String return_msg = jsonObject
													.getString("info");
											System.out.println("applog , " + return_msg);
											if (status == 1) {
												JSONArray ja_info = jsonObject
														.getJSONArray("info");
												// 重置列表
												list_MapSellerList = new ArrayList<MapSeller>();
												if (ja_info != null) {
													for (int i = 0; i < ja_info.length(); i++) {
														JSONObject newsJson = ja_info
																.getJSONObject(i);
														MapSeller mapSeller = new MapSeller();
														// The juli field is a distance in metres, turned
														// into kilometres by mToKm.
														String string = newsJson
																.getString("juli"); // 距离
														mapSeller.distance = mToKm(string);
														// Falls back to the account name when no contact
														// name is given.
														if (Common.isEmpty(newsJson
																.getString("lianxiren"))) {
															mapSeller.lianxiren = newsJson
																	.getString("user_name");
														} else {
															mapSeller.lianxiren = newsJson
																	.getString("lianxiren");
														}
														mapSeller.id = newsJson
																.getString("user_id");
														list_MapSellerList
																.add(mapSeller);
													}
													// A new adapter is built for each successful
													// response and replaces the previous one on the
													// list.
													mapSellerListAdapter = new MapSellerListAdapter(
															History_listActivity.this,
															R.layout.listitem_paidan_shifu,
															list_MapSellerList);
													lv_paidan_to_shifu.setAdapter(mapSellerListAdapter);
												}
											} else {
												Toast.makeText(
														History_listActivity.this,
														"没有数据", Toast.LENGTH_SHORT)
														.show();
											}
										} catch (JSONException e) {
											// The response text was not the expected JSON object
											// or array.
											Toast.makeText(History_listActivity.this,"JSON",Toast. LENGTH_SHORT).show();
											e.printStackTrace();
										}
	
									}
	
									@Override
									public void onFailure(HttpException error,
											String msg) {
										// Network or HTTP failure: both a dialog and a toast are
										// shown.
										new AlertDialog.Builder(
												History_listActivity.this)
												.setTitle("消息提示")
												.setMessage(
														"数据获取失败，请重新点击获取信息！")
												.setPositiveButton("确定", null)
												.show();
										Toast.makeText(
												History_listActivity.this,"网络无法连接，请确认是否已联网。",Toast. LENGTH_SHORT)
												.show();
									}
								});
	
							}						
	
							/**
							 * 将距离从米转换为公里
							 */
							public String mToKm(String m) {
								// Drops any fractional part, then divides by 1000. Example:
								// "1534.7" becomes "1534", giving "1.534".
								String km = "";
								// Cuts only when the dot is after the first character; ".5" is
								// left whole and then fails to parse.
								if (m.indexOf(".") > 0) {
									m = m.substring(0, m.indexOf("."));
								}
								// An empty or non-numeric value yields an empty string instead of
								// throwing.
								try {
									System.out.println(Integer.valueOf(m) / 1000.0);
									km = String.valueOf(Integer.valueOf(m) / 1000.0);
								} catch (Exception e) {
								}
								return km;
							}
						});
						jujie.setOnClickListener(new View.OnClickListener(){
	
							@Override
							public void onClick(View v) {
								// Asks for confirmation first; cancelling changes nothing.
								dialog_delete();
							}
							private void dialog_delete() {
					    		new AlertDialog.Builder(History_listActivity.this)
					    		.setTitle("消息提示")
					    		.setMessage("您确定要拒绝这个单子？")
					    		.setPositiveButton("确定", new DialogInterface.OnClickListener(){
					    			@Override
					    			public void onClick(DialogInterface dialog, int which) {
					    		    	 //先改变状态
					    		    	linear_visible.setVisibility(View.GONE);
					    		    	btn_miss.setVisibility(View.VISIBLE);
					    		    	btn_miss.setText("已拒单");
					    		    	 //更新数据库中的状态
					    		    	String tem_repair_id=tv_repair_id.getText().toString();
					    		        // Marks every local row with this repair_id as rejected
					    		        // (status 2), so show_order_already then lists it as
					    		        // "已拒单". The change is made only in the local database.
					    		        ContentValues values = new ContentValues();
					    		    	values.put("status", 2);
					    				String whereClause = "repair_id=?";
					    				String[] whereArgs = {tem_repair_id};
					    				// 更新
					    				db.update("order_msg", values, whereClause, whereArgs);	
					    			}
					    		}).setNegativeButton("取消", null)
					    		.show();
					    	}
						});
					    // Tapping a technician opens a confirmation; the name shown in the row's
					    // tv_whose_shifu is what gets stored locally.
					    lv_paidan_to_shifu.setOnItemClickListener(new ListView.OnItemClickListener(){
	
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
																	// 弹出对话框
										TextView tv_shifu_weixiu = (TextView) view
												.findViewById(R.id.tv_whose_shifu);
										dialog_paidan(position,tv_repair_id.getText().toString(),
												tv_shifu_weixiu.getText().toString());
	
									}
	
									// Saves the tapped position, then acts only if the user
									// confirms.
									private void dialog_paidan(final int position,String tv_repair_id,final String tv_shifu_weixiu) {
										wxs_list_index=position;
										new AlertDialog.Builder(
												History_listActivity.this)
												.setTitle("消息提示")
												.setMessage(
														"派单给这位师傅？")
												.setPositiveButton(
														"是的",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																		MapSellerList	mapSellerList=new MapSellerList();
																		// A cached list under mapSellerList_ plus the repair
																		// id replaces the one loaded by get_seller_list;
																		// without a cache entry, the fetched list is used.
																		mapSellerList=(MapSellerList)appContext.getMemCache("mapSellerList_"
																				+ tv_repair_id);
																		if (mapSellerList != null) {
																			list_MapSellerList=mapSellerList.list;
																		} 
																			tv_succeed.setVisibility(View.VISIBLE);
																			lv_paidan_to_shifu.setVisibility(View.GONE);
																			//确认指派的工程师
																	    	String str_tem_repair_id=tv_repair_id;
																	    	// wxs_list_index must be a valid position in
																	    	// whichever list was chosen above, or get throws.
																	    	String str_tem_shifu_id = list_MapSellerList.get(wxs_list_index).id;
																	    	// The request runs asynchronously; the local update
																	    	// below does not wait for the server's answer.
																	    	AssignRepair(str_tem_repair_id,str_tem_shifu_id);
																	    	//本地存储结果
																	        ContentValues values = new ContentValues();
																	    	// Status 1 with the technician's name moves the
																	    	// order to the handled list as "已指派".
																	    	values.put("status", 1);
																	    	values.put("shifu", tv_shifu_weixiu);
																			String whereClause = "repair_id=?";
																			String[] whereArgs = {tv_repair_id};
																			// 更新
																			db.update("order_msg", values, whereClause, whereArgs);
																}
													})
												.setNegativeButton("再考虑",
														null).show();
									}

									// Posts the repair id and technician id with the same signed
									// URL scheme as get_seller_list.
									private void AssignRepair(final String repair_id_tem,String user_id_tem) {
										String t=String.valueOf((int) (System.currentTimeMillis() / 1000L));
										RequestParams params = new RequestParams();
										params.addBodyParameter("repair_id", repair_id_tem);
										params.addBodyParameter("id", user_id_tem);//技术员id
										
										HttpUtils http = new HttpUtils();
										http.send(HttpRequest.HttpMethod.POST, "http://"+ str_url +"/AppApi/assign_repair/client_type/android"+"/t/"+t+"/u/"+str_user_name+"/q/"
												+Common.toSign(str_user_name, str_password, t)
												, params,
											    new RequestCallBack<String>() {

										    @Override
										    public void onStart() {
										    	
										    }

										    @Override
										    public void onLoading(long total, long current, boolean isUploading) {

										    }

										    @Override
										    public void onSuccess(ResponseInfo<String> responseInfo) {
									    	// The reply is only parsed and logged; no UI or
									    	// database state depends on it.
									    	System.out.println("applog , "+responseInfo.result);
									    	try {
									    		JSONObject jo = new JSONObject(responseInfo.result);
												System.out.println("applog , "+jo.toString());
									    	} catch (Exception e) {	
														System.out.println("applog , JSON解析错误");	
													}
										    }

										    @Override
										    public void onFailure(HttpException error, String msg) {
									    	// Shows the failure message returned by the library in
									    	// the dialog.
									    	new AlertDialog.Builder(History_listActivity.this)
											.setTitle("消息提示")
											.setMessage("数据获取失败，请重新点击获取信息！"+msg)
											.setPositiveButton("确定", null)
											.show();
											Toast.makeText(History_listActivity.this,"网络无法连接，请确认是否已联网。",Toast. LENGTH_SHORT).show();
										    }
											});
									}
	
								});				
						return view;
					}
	
				};
		// getReadableDatabase normally returns the writable database, which the update calls in
		// the row listeners rely on.
		db = mDbHelper.getReadableDatabase();
		lv_history_will.setOnItemClickListener(new ListView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> paren, View arg1,
					int arg2, long arg3) {
			}		
		});
	}
	/**
	 * Rebuilds the pending list from up to 100 local rows for the current user, keeping only
	 * status "0".
	 */
	public void show_order_will() {
		String selection = "user_name=?";
		String[] selectionArgs = { str_user_name };
		Cursor myCursor = db.query("order_msg", projection, selection,
				selectionArgs, null, null, null, "100");
		if (myCursor != null) {
			int numColumn_time = myCursor.getColumnIndex("add_time");
			int numColumn_address = myCursor.getColumnIndex("adress");
			int numColumn_fault = myCursor.getColumnIndex("fault");
			int numColumn_product = myCursor.getColumnIndex("product");
			int numColumn_status = myCursor.getColumnIndex("status");
			int numColumn_repairid =myCursor.getColumnIndex("repair_id");
			String time, adress, fault, product, tv_repair_id,status;
			SimpleDateFormat times = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			// Clearing happens only once a first row exists, so an empty result leaves the
			// previous entries in the list.
			if (myCursor.moveToFirst()) {
				will_list.clear();
				do {
					time = myCursor.getString(numColumn_time);
					adress = myCursor.getString(numColumn_address);
					fault = myCursor.getString(numColumn_fault);
					product = myCursor.getString(numColumn_product);
					// Stored text as a long, kept unformatted for the age check in getView.
					time2=myCursor.getLong(numColumn_time);
					tv_repair_id=myCursor.getString(numColumn_repairid);
					status=myCursor.getString(numColumn_status);
					// Rows with any status other than "0" are skipped.
					if(!status.equals("0")){

					}
					else{
						// Shows the deadline, add_time plus ten minutes. Example: add_time
						// "1000000" is displayed as the date for 1,600,000 ms. Unparsable text is
						// shown as stored.
						try {
							time = times
									.format(Long
											.valueOf(Long.parseLong(time) + 10 * 60 * 1000));

						} catch (Exception e) {
						}
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("add_time", time);
						map.put("long_add_time", String.valueOf(time2));
						map.put("adress", adress);
						map.put("product", product);
						map.put("fault", fault);
						map.put("tv_repair_id", tv_repair_id);
						map.put("status", status);
						will_list.add(map);

					}					
				} while (myCursor.moveToNext());
			}
			// Re-setting the adapter makes the list redraw from the refilled will_list.
			lv_history_will.setAdapter(will_adapter);
		}
		myCursor.close();
	}

	/**
	 * Rebuilds the handled list from the same query, keeping only status "1" and "2".
	 */
	private void show_order_already() {
		String selection = "user_name=?";
		String[] selectionArgs = { str_user_name };
		Cursor myCursor = db.query("order_msg", projection,selection,selectionArgs,null,null,null,"100");
		if (myCursor != null) {
			int numColumn_time = myCursor.getColumnIndex("add_time");
			int numColumn_address = myCursor.getColumnIndex("adress");
			int numColumn_fault = myCursor.getColumnIndex("fault");
			int numColumn_product = myCursor
					.getColumnIndex("product");
			int numColumn_status = myCursor.getColumnIndex("status");
			int numColumn_shifu =  myCursor.getColumnIndex("shifu");
			String str_tem_shifu;
			String time, adress, fault, product,status;
			SimpleDateFormat times = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");

			if (myCursor.moveToFirst()) {
				already_list.clear();
				do {
					time = myCursor.getString(numColumn_time);
					adress = myCursor.getString(numColumn_address);
					fault = myCursor.getString(numColumn_fault);
					product = myCursor.getString(numColumn_product);
					status=myCursor.getString(numColumn_status);
					str_tem_shifu=myCursor.getString(numColumn_shifu);
					if(!(status.equals("1")||status.equals("2"))){

					}
					else{
						try {
							// Same ten-minute offset as the pending list; an unparsable value is
							// shown unchanged.
							time = times.format(Long.valueOf(Long.parseLong(time)+10*60*1000));

						} catch (Exception e) {
						}
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("add_time", time);
						map.put("adress", adress);
						map.put("product", product);
						map.put("fault", fault);
						map.put("status", status);
						// Status 1 shows "已指派" with the stored technician name; status 2 shows
						// "已拒单" with a blank name.
						if(status.equals("1")){
							map.put("zhipai", "已指派");
							map.put("shifu", str_tem_shifu);
						}
						else{
							map.put("zhipai", "已拒单");
							map.put("shifu", " ");
						}
						already_list.add(map);
					}
				} while (myCursor.moveToNext());
			}
			// Redraws the list from the refilled already_list.
			lv_history_already.setAdapter(already_adapter);
		}
		myCursor.close();
	}
}
