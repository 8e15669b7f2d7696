/*
 * Loads one repair order from the server by its repair id, shows its details and up to four fault
 * photos, and on submit asks the server to take the order. onCreate injects the views and reads
 * the id, user name and password from the starting Intent, then calls show_orderDetail. That
 * request fills the text views, order_id and img_wx, which the photo taps later read to build
 * addresses for ImageShowActivity. Submitting calls set_jiedan; on success it opens
 * OrderDwActivity and deletes the matching row from the local order_msg table. Both requests are
 * asynchronous, so order_id and img_wx stay unset until the detail response arrives.
 */
package zentebex.weixiushang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import zentebex.common.Common;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 接单前取出并显示订单详情，点击提交后向服务器接单
 */
public class JieDanActivity extends Activity{

	/**
	 * Filled by ViewUtils.inject in initViewAndData and null before it. lay_orderinfo wraps the
	 * whole detail, lay_orderinfo4 the photo block, and lay_error_info the server's error message.
	 */
	@ViewInject(R.id.lay_orderinfo) private LinearLayout lay_orderinfo;
	@ViewInject(R.id.lay_orderinfo4) private LinearLayout lay_orderinfo4;
	@ViewInject(R.id.lay_error_info) private LinearLayout lay_error_info;
	@ViewInject(R.id.tv_procude) private TextView tv_procude;
	@ViewInject(R.id.tv_procudefault) private TextView tv_procudefault;
	@ViewInject(R.id.tv_repairaddress) private TextView tv_repairaddress;
	@ViewInject(R.id.tv_baoxiuer_name) private TextView tv_baoxiuer_name;
	@ViewInject(R.id.tv_phone) private TextView tv_phone;
	@ViewInject(R.id.tv_special_requests) private TextView tv_special_requests;
	@ViewInject(R.id.tv_willrepairtime) private TextView tv_willrepairtime;
	@ViewInject(R.id.tv_error_info) private TextView tv_error_info;
	
	@ViewInject(R.id.iv_guzhang1) private ImageView iv_guzhang1;
	@ViewInject(R.id.iv_guzhang2) private ImageView iv_guzhang2;
	@ViewInject(R.id.iv_guzhang3) private ImageView iv_guzhang3;
	@ViewInject(R.id.iv_guzhang4) private ImageView iv_guzhang4;
	
	
	/**
	 * repair_id, userName and password come from the Intent. order_id is assigned only inside the
	 * detail response.
	 */
	private String repair_id,order_id,userName,password;
	private Common common;
	BitmapUtils bitmapUtils;
	/**
	 * Relative image paths from the response's wx_img array, at most four; slots past the returned
	 * count keep null.
	 */
	String[] img_wx = new String[4];
	
	
	//本项目用到的Intent和Context
	private Intent getIntent;
	private Context context;
	
	//数据库相关
	WeiXiuShangDbHelper mDbHelper;
	SQLiteDatabase db;	
		
	/**
	 * One handler for back, submit and the four photo views, bound through the xUtils OnClick
	 * annotation when ViewUtils.inject runs.
	 */
	@OnClick({R.id.btn_back,R.id.btn_submit,R.id.iv_guzhang1,R.id.iv_guzhang2,R.id.iv_guzhang3,R.id.iv_guzhang4})
	private void myOnClick(View v) {
		// All four addresses are built on every click, before the switch decides which one is
		// used.
		String intent_put1 = "http://www.repair-platform.example/"+img_wx[0];
		String intent_put2 = "http://www.repair-platform.example/"+img_wx[1];
		String intent_put3 = "http://www.repair-platform.example/"+img_wx[2];
		String intent_put4 = "http://www.repair-platform.example/"+img_wx[3];
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_submit:
			set_jiedan();
			break;
		// Each photo view opens ImageShowActivity with the full address of its matching slot under
		// the key guzhang_img.
		case R.id.iv_guzhang1:
			Intent img_intent1 = new Intent(JieDanActivity.this, ImageShowActivity.class);
		    img_intent1.putExtra("guzhang_img",intent_put1);
		    this.startActivity(img_intent1);
		    break;
		case R.id.iv_guzhang2:
			Intent img_intent2 = new Intent(JieDanActivity.this, ImageShowActivity.class);
		    img_intent2.putExtra("guzhang_img",intent_put2);
		    this.startActivity(img_intent2);
			break;
		case R.id.iv_guzhang3:
			Intent img_intent3 = new Intent(JieDanActivity.this, ImageShowActivity.class);
		    img_intent3.putExtra("guzhang_img",intent_put3);
		    this.startActivity(img_intent3);
			break;
		case R.id.iv_guzhang4:
			Intent img_intent4 = new Intent(JieDanActivity.this, ImageShowActivity.class);
		    img_intent4.putExtra("guzhang_img",intent_put4);
		    this.startActivity(img_intent4);
			break;

		default:
			break;
		}
	}
	
	//将接收的传过来用来显示在重新加载那里的数据
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jie_dan);
		// Must run before show_orderDetail, because the response handler writes into the injected
		// views and the request reads userName, password and repair_id.
		initViewAndData();
		
		
		show_orderDetail();
		
	}
	
	private void initViewAndData() {
		ViewUtils.inject(this);
		bitmapUtils = new BitmapUtils(this);
		//DBHelp init
		mDbHelper = new WeiXiuShangDbHelper(this);
		// Kept for the activity's lifetime; set_jiedan deletes through it after a successful take.
		db = mDbHelper.getReadableDatabase();
		
		context = JieDanActivity.this;
		//getIntent
		getIntent = getIntent();
		// Extras are keyed id, u and p. A missing one gives null, which string concatenation puts
		// into the request URL as the text null.
		repair_id = getIntent.getStringExtra("id");
		userName = getIntent.getStringExtra("u");
		password = getIntent.getStringExtra("p");
		//先隐藏需要显示的linear【完】
		lay_orderinfo.setVisibility(View.GONE);
	}

	
	private void show_orderDetail() {
		
		// Keeps the first ten digits of the millisecond clock, i.e. whole seconds while the value
		// has thirteen digits; e.g. 1234567890123 becomes 1234567890.
		String t  = String.valueOf(System.currentTimeMillis()).substring(0,10);//13位时间戳变10位			            	
		//注意参数顺序：client_type/t/u/q
		String str_url = "http://www.repair-platform.example//AppApi/get_jiedan/client_type/android/t/"+t+"/u/"+userName+"/q/"+Common.toSign(userName, password, t)+"/repair_id/"+repair_id;				
		// Parameters travel as path segments, with repair_id appended after q. q is whatever
		// Common.toSign builds from user name, password and t.
		HttpUtils http_get = new HttpUtils();
		http_get.send(HttpRequest.HttpMethod.GET, str_url,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {	
					}
					@Override
					public void onLoading(long total, long current,boolean isUploading) {
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jo = new JSONObject(responseInfo.result);
							// Status is compared as a string. Only 1 counts as success; any other
							// value shows the info text as an error.
							if (jo.getString("status").equals("1")) {

								lay_error_info.setVisibility(View.GONE);   //让那个显示错误信息的隐藏
								JSONObject jo_info = jo.getJSONObject("info");
								
								order_id = jo_info.getString("order_id");
								//company_id不为0时，跳转订单详情
								if (!jo_info.getString("company_id").equals("0")) {
									// A company_id other than 0 hands off to OrderDwActivity with
									// the same four extras set_jiedan passes. finish only
									// schedules closing, so the view filling below still runs.
									Intent intent = new Intent(JieDanActivity.this, OrderDwActivity.class);
									intent.putExtra("repair_id", repair_id);
									intent.putExtra("order_id", order_id);
									intent.putExtra("user_name", userName);
									intent.putExtra("password", password);
									startActivity(intent);
									finish();
								}
								
								// getString throws JSONException when a key is absent, which lands
								// in the catch below.
								tv_procude.setText(jo_info.getString("product_name"));
								tv_procudefault.setText(jo_info.getString("fault_detail"));
								tv_repairaddress.setText(jo_info.getString("address"));
								tv_baoxiuer_name.setText(jo_info.getString("real_name"));
								tv_phone.setText(jo_info.getString("phone"));
								tv_special_requests.setText(jo_info.getString("special_requests"));
								//待定标志
								if (jo_info.getString("reserve").equals("0")) {
									// A reserve of 0 shows the pending label instead of a time.
									tv_willrepairtime.setText("待定");
								}else{
									tv_willrepairtime.setText(jo_info.getString("reserve"));
								}
								
								//维修商那里返回的图片可能没有（可能只有1-4张）
								//不存在时，将大布局lay_orderinfo4布局隐藏
								//如果不存在时，不做下面的显示图片动作
								if (!jo_info.getString("wx_img").equals("")) {
									// The field is first read as a string so that an empty value
									// means no photos. Otherwise it must parse as an array, or the
									// catch runs.
									JSONArray wx_img = jo_info.getJSONArray("wx_img");
									// Caps at the four slots; e.g. six paths fill img_wx[0] to
									// img_wx[3] and take the length 4 branch.
									int length = Math.min(wx_img.length(), img_wx.length);
									
									for (int i = 0; i < length; i++) {
										img_wx[i] = wx_img.getString(i);
									}
									
									//维修商返回图片后，让他下方的4张分别显示图片
									if (length == 1) {
										// Each branch loads the first length slots through
										// BitmapUtils and hides the rest. An empty array gives
										// length 0, matches no branch and leaves all four views as
										// laid out.
										bitmapUtils.display(iv_guzhang1, "http://www.repair-platform.example/"+img_wx[0]);
										iv_guzhang2.setVisibility(View.GONE);
										iv_guzhang3.setVisibility(View.GONE);
										iv_guzhang4.setVisibility(View.GONE);
									}else if (length == 2) {
										bitmapUtils.display(iv_guzhang1, "http://www.repair-platform.example/"+img_wx[0]);
										bitmapUtils.display(iv_guzhang2, "http://www.repair-platform.example/"+img_wx[1]);
										iv_guzhang3.setVisibility(View.GONE);
										iv_guzhang4.setVisibility(View.GONE);
									}else if (length == 3) {
										bitmapUtils.display(iv_guzhang1, "http://www.repair-platform.example/"+img_wx[0]);
										bitmapUtils.display(iv_guzhang2, "http://www.repair-platform.example/"+img_wx[1]);
										bitmapUtils.display(iv_guzhang3, "http://www.repair-platform.example/"+img_wx[2]);
										iv_guzhang4.setVisibility(View.GONE);
									}else if (length == 4) {
										bitmapUtils.display(iv_guzhang1, "http://www.repair-platform.example/"+img_wx[0]);
										bitmapUtils.display(iv_guzhang2, "http://www.repair-platform.example/"+img_wx[1]);
										bitmapUtils.display(iv_guzhang3, "http://www.repair-platform.example/"+img_wx[2]);
										bitmapUtils.display(iv_guzhang4, "http://www.repair-platform.example/"+img_wx[3]);
									}
								}else{
									// No photos, so the whole photo block is hidden.
									lay_orderinfo4.setVisibility(View.GONE);
								}
								
								//上面都执行完最后让他显示订单详情布局
								lay_orderinfo.setVisibility(View.VISIBLE);
							} else {
								// The error text replaces the detail layout, which stays hidden.
								Toast.makeText(JieDanActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
								//显示服务器返回的错误信息
								lay_orderinfo.setVisibility(View.GONE);
								lay_error_info.setVisibility(View.VISIBLE);
								tv_error_info.setText(jo.getString("info"));
							}
						} catch (JSONException e) {
							// Only the error text is set here; layout visibility is left as the
							// code before the exception set it, so lay_orderinfo stays hidden.
							e.printStackTrace();
							Toast.makeText(JieDanActivity.this, "网络无法连接，请重试。", Toast.LENGTH_SHORT).show();
							tv_error_info.setText("网络无法连接，请重试。");
						}
					}
					@Override
					public void onFailure(HttpException error,String msg) {
						// Transport failure sets only the message; the screen keeps whichever
						// layouts are currently visible.
						Toast.makeText(	JieDanActivity.this,"联网失败，请确认是否已联网，或尝试返回重新点击接单。",Toast.LENGTH_SHORT).show();
						tv_error_info.setText("联网失败，请确认是否已联网，或尝试返回重新点击。");
					}
				});

	}
	
	
	/**
	 * Signs the URL the same way as show_orderDetail but sends repair_id as a POST body field
	 * instead of a path segment.
	 */
	private void set_jiedan() {
		String t  = String.valueOf(System.currentTimeMillis()).substring(0,10);//13位时间戳变10位			            	
		//注意参数顺序：client_type/t/u/q
		String str_url = "http://www.repair-platform.example//AppApi/set_jiedan/client_type/android/t/"+t+"/u/"+userName+"/q/"+Common.toSign(userName, password, t);				
		//创建HttpUtils对象用于传递post数据
		RequestParams params = new RequestParams();
		params.addBodyParameter("repair_id", repair_id);
		HttpUtils http_post = new HttpUtils();
		http_post.send(HttpRequest.HttpMethod.POST, str_url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}
					@Override
					public void onLoading(long total, long current,boolean isUploading){						
						}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						
						try {
							JSONObject jo = new JSONObject(responseInfo.result);
							if (jo.getString("status").equals("1")) {

								// order_id here is the value saved by the earlier detail response.
								Intent intent = new Intent(JieDanActivity.this, OrderDwActivity.class);//维修商接单
								intent.putExtra("repair_id", repair_id);
								intent.putExtra("order_id", order_id);
								intent.putExtra("user_name", userName);
								intent.putExtra("password", password);
								
								startActivity(intent);
								
								//删除列表中的已接单的item
								String whereClause = String.format("%s=?", "repair_id");
								String[] whereArgs = { String.valueOf(repair_id)};
								// Removes local order_msg rows whose repair_id column equals this
								// order's id, so the taken order leaves the stored list.
								db.delete("order_msg", whereClause, whereArgs);
								
								// Runs after startActivity, so the back stack returns past this
								// screen.
								finish();
								
								
							} else {
								
								// On refusal the server's info text is shown and the screen stays
								// open for another attempt.
								Toast.makeText(JieDanActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(JieDanActivity.this, "网络无法连接，请重试。", Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void onFailure(HttpException error,String msg) {
						// Nothing is changed locally, so submit can be pressed again.
						Toast.makeText(	JieDanActivity.this,"联网失败，请确认是否已联网，或尝试返回重新点击。",Toast.LENGTH_SHORT).show();
					}
				});

	}
	
	
}
