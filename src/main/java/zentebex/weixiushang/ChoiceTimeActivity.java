/*
 * Collects a repair request (product, fault, phone, contact name, address and an optional visit
 * time), checks the required fields and posts them to the server on a URL signed with a seconds
 * timestamp, a user name and the random key str_random. A verification area offers an image
 * captcha or an SMS code, chosen by phone_check once eleven phone digits are typed; SMS resends
 * are throttled by a countdown thread and mHandler. Photos go from the camera through a crop step
 * into a single-row grid; bmp, drr and the shared PhotoActivity.bitmap list must stay
 * index-aligned. A location client fills the address field through mHandler. Login values, the
 * session id and the agent number are shared through the MAP_SHARE_LOGIN_TAG preferences.
 */
package zentebex.weixiushang;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import zentebex.Bimp;
import zentebex.PhotoActivity;
import zentebex.common.Common;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import time.ArrayWheelAdapter;
import time.NumericWheelAdapter;
import time.WheelView;

/******************************************************************************
 * 提交报修请求
 ******************************************************************************
 */
@SuppressLint({ "SimpleDateFormat", "SdCardPath" })
public class ChoiceTimeActivity extends FragmentActivity implements
		AdapterView.OnItemClickListener {

	// Bound by ViewUtils.inject in onCreate, like every @ViewInject field here, so none of them is
	// usable before that call.
	@ViewInject(R.id.ibtn_title_left)
	private ImageButton ibtn_title_left;
	// One handler serves the title buttons, the SMS and image captcha controls and the submit
	// button, and dispatches on the view id; ViewUtils.inject wires it in onCreate.
	@OnClick({ R.id.ibtn_title_left, R.id.ibtn_title_right, R.id.btn_yanzhengma,
			R.id.img_yanzhengma, R.id.btn_surebaoxiu,
			2131099929, 2131099931, 2131099933, 2131099938 })
	public void Click(View v) {
		String t;
		switch (v.getId()) {
		case R.id.ibtn_title_left:
			finish();
			break;
		case R.id.ibtn_title_right:
			photo();
			break;
		case R.id.btn_yanzhengma:
			btn_create_code(v);
			break;
		case R.id.img_yanzhengma:
			// The first ten digits of the millisecond clock are the seconds value, e.g.
			// 1234567890123 becomes "1234567890"; the same t goes into both the signature and the
			// URL so the two agree.
			t = String.valueOf(System.currentTimeMillis()).substring(0, 10);
			String sign = Common.toSign(userName, passWord, t);
			str_verify_url = str_host + "/AppApi/get_verify/client_type/android/t/" + t
					+ "/u/" + userName + "/q/" + sign + "/random/" + str_random;
			// Tapping the image reloads it with a fresh timestamp but the same str_random, so
			// every captcha on this screen uses one random key.
			bitmapUtils.display(img_yanzhengma, str_verify_url);
			break;
		case R.id.btn_surebaoxiu:
			// Checks run in a fixed order and stop at the first empty required field, showing one
			// toast; the contact name and the verification code are not required here.
			if (et_input_repair_leixing.getText().toString().trim().equals("")) {
				Toast.makeText(this, "产品名称不能为空", Toast.LENGTH_SHORT).show();
			} else if (et_chanpin_discraption.getText().toString().trim()
					.equals("")) {
				Toast.makeText(this, "故障描述不能为空", Toast.LENGTH_SHORT).show();
			} else if (et_phone_num.getText().toString().trim().equals("")) {
				Toast.makeText(this, "联系方式不能为空", Toast.LENGTH_SHORT).show();
			} else if (et_my_address.getText().toString().trim().equals("")) {
				Toast.makeText(this, "报修地址不能为空", Toast.LENGTH_SHORT).show();
			} else {
				// Seconds by integer division, e.g. 1234567890123 / 1000 = 1234567890, the same
				// digits as the substring form used elsewhere while the clock has thirteen digits.
				final String t1 = String.valueOf((int) (System
						.currentTimeMillis() / 1000));
				// The dialog cannot be cancelled by the user; it is closed in both onSuccess and
				// onFailure, so the form stays blocked until the request ends.
				final ProgressDialog selectorDialog = ProgressDialog.show(this,
						null, "提交中，请稍候...", true, false);
				String str_url = str_host + "/AppApi/create_repair/"
						+ "client_type/android" + "/t/"
						+ t1 + "/u/" + userName + "/q/"
						+ Common.toSign(userName, passWord, t1) + "/random/"
						+ str_random;
				// reserve stays empty unless the button reads 确认预约 and the wheel dialog has filled
				// tv_date; the server then gets the chosen time text after the 预约时间 prefix.
				String reserve = "";
				if (btn_surebaoxiu.getText().equals("确认预约") && tv_date.length() > 0) { // 选了上门时间
					reserve = "预约时间" + tv_date.getText().toString();

				}
				// checktype is always 2; the text fields are sent as typed, without the trimming
				// that the checks above used.
				RequestParams params = new RequestParams();
				params.addBodyParameter("checktype", "2");
				params.addBodyParameter("product_name", et_input_repair_leixing
						.getText().toString());
				params.addBodyParameter("fault_detail",
						et_chanpin_discraption.getText().toString());
				params.addBodyParameter("phone", et_phone_num.getText()
						.toString());
				params.addBodyParameter("real_name", et_chenghu.getText().toString());
				params.addBodyParameter("address", et_my_address.getText()
						.toString());
				params.addBodyParameter("reserve", reserve);

				// The verify field and the stored session id are added together only when a code
				// was typed; the session id goes in the query string, not the body.
				String yanzhengma = et_yanzhengma.getText().toString();
				if (!Common.isEmpty(yanzhengma)) {
					SharedPreferences MAP_LOGIN = getSharedPreferences(
							"MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE);

					params.addBodyParameter("verify", et_yanzhengma.getText()
							.toString());
					params.addQueryStringParameter("NEWPHPSESSID", MAP_LOGIN.getString("SESSION_ID", ""));

				}
				// The agent number is read from preferences that get_agents_number fills
				// asynchronously; if that request has not finished or has failed, the previously
				// stored value or an empty string is sent.
				params.addBodyParameter(
						"agents_number",
						getSharedPreferences("MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE)
								.getString("MAP_LOGIN_AGENTS_NUMBER", ""));
				HttpUtils http_post = new HttpUtils();
				http_post.send(HttpRequest.HttpMethod.POST, str_url, params,
						new RequestCallBack<String>() {
							@Override
							public void onStart() {
								selectorDialog.show();
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								selectorDialog.cancel();
								try {
									JSONObject jo = Common
											.toJSONObject(responseInfo.result);

									// Status "0" means the submission was refused: the server's
									// info text is shown and the verification row is revealed so a
									// code can be entered before retrying. Any other status counts
									// as success and opens MyZentebexActivity without finishing
									// this screen.
									if (jo.getString("status").equals("0")) {
										Toast.makeText(ChoiceTimeActivity.this,
												jo.getString("info"),
												Toast.LENGTH_LONG).show();
										ll_yanzhengma.setVisibility(View.VISIBLE);

									} else {
										Toast.makeText(ChoiceTimeActivity.this,
												"报修提交成功！",
												Toast.LENGTH_LONG).show();
										Intent intent = new Intent(
												ChoiceTimeActivity.this,
												MyZentebexActivity.class);
										startActivity(intent);
									}
								} catch (JSONException e) {
									Toast.makeText(ChoiceTimeActivity.this,
											"网络无法连接，请重试。", Toast.LENGTH_SHORT)
											.show();
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// Network failures close the progress dialog too, so the form
								// becomes usable again.
								selectorDialog.cancel();
								Toast.makeText(ChoiceTimeActivity.this,
										"联网失败，请确认是否已联网。",
										Toast.LENGTH_SHORT).show();
							}
						});
			}
			break;
		default:
			break;
		}
	}

	/**************************时间相关************************/
	@ViewInject(R.id.ed_choicetime)
	RelativeLayout ed_choicetime;
	@ViewInject(R.id.layout_showtime)
	RelativeLayout layout_showtime;
	// Prompt row that the wheel dialog's confirm button hides once a time is chosen, showing
	// layout_showtime in its place.
	@ViewInject(R.id.tv_when_repair)
	private LinearLayout tv_when_repair;
	/**************************百度地图相关*******************/

	private GeoCoder gGeoCoder;
	private GeoCodeOption gGeoCodeOption;

	// Request codes for onActivityResult; camera and gallery results both lead to the crop step,
	// and the crop result adds the picture to the grid.
	private static final int TAKE_PICTURE = 0;
	private static final int RESULT_LOAD_IMAGE = 1;
	private static final int CUT_PHOTO_REQUEST_CODE = 2;
	private static final int SELECTIMG_SEARCH = 3;
	
	@ViewInject(R.id.ly_picture)
	private LinearLayout ly_picture;

	private Uri photoUri;
	private Context context;
	String sign;

	// Millisecond stamp that names the camera output file; onActivityResult rebuilds the file name
	// from it, so it must not change between launching the camera and receiving its result.
	long image_time;// 图片创建时间
	@ViewInject(R.id.btn_surebaoxiu)
	private Button btn_surebaoxiu;
	@ViewInject(R.id.tv_date)
	private TextView tv_date;

	private SimpleDateFormat sDateFormat;

	final String TAG = ChoiceTimeActivity.class.getName();
	private String path = "";

	private Bitmap mBitmap;

	@ViewInject(R.id.et_phone_num)
	private EditText et_phone_num;
	@ViewInject(R.id.et_chenghu)
	private EditText et_chenghu;
	@ViewInject(R.id.et_my_address)
	private EditText et_my_address;

	private String flog;

	// Built-in account values; onStart replaces each one with the stored login value when that
	// value is not empty.
	String userName = "wxs";
	String passWord = "wxs";
	String timestamp;
	DateFormat dateFormat = new SimpleDateFormat("dd-HH:mm");
	/*************************注册**************************/
	@ViewInject(R.id.ll_yanzhengma)
	private LinearLayout ll_yanzhengma;
	@ViewInject(R.id.btn_yanzhengma)
	private TextView btn_yanzhengma;
	@ViewInject(R.id.img_yanzhengma)
	private ImageView img_yanzhengma;
	String str_verify_url;
	// 百度地图
	public LocationClient mLocationClient = null;

	BitmapUtils bitmapUtils;

	private Common CommonO;

	// Base of every request URL in this class except the captcha URLs in onCreate and phone_check,
	// which are written out in full.
	private String str_host = "http://api.repair-service.example/";

	private TextView tv_fg;

	@ViewInject(R.id.ibtn_title_right)
	private ImageButton ibtn_title_right;

	@ViewInject(R.id.et_chanpin_discraption)
	private EditText et_chanpin_discraption;

	@ViewInject(R.id.et_input_repair_leixing)
	private EditText et_input_repair_leixing;
	private String product_name;

	// Pixel size of the dp10 dimension, read in Init; grid columns are 11 times this value and the
	// photo frames use 1.6 times it.
	private float dp;

	private GridView gridview;

	private GridAdapter adapter;

	private HorizontalScrollView selectimg_horizontalScrollView;

	private ScrollView activity_selectimg_scrollView;

	@ViewInject(R.id.et_yanzhengma)
	private EditText et_yanzhengma;
// Framed thumbnails shown in the grid; index i here matches index i in drr and in
// PhotoActivity.bitmap, and each delete removes the same index from all three.
public List<Bitmap> bmp = new ArrayList<Bitmap>();
	// 设置保存路径
	public List<String> drr = new ArrayList<String>();

	private String str_random;
	// Static, so every instance of this activity shares the guard; it stays false from the start
	// of a countdown until mHandler sees wait_time reach 0.
	private static boolean is_wait_time = true;
	// Seconds left on the SMS resend countdown; mHandler decrements it on the main thread and
	// WaitSendThread reads it to decide when to stop.
	private int wait_time = 30;

	// Runs after onCreate and on every later start, so the submit and captcha-refresh paths in
	// Click use the stored login when one exists; empty stored values leave the fields unchanged.
	@Override
	protected void onStart() {
		super.onStart();
		SharedPreferences MAP_LOGIN = getSharedPreferences("MAP_SHARE_LOGIN_TAG",
				Context.MODE_PRIVATE);
		String user_name = MAP_LOGIN.getString("MAP_LOGIN_USERNAME", "");
		String pass_word = MAP_LOGIN.getString("MAP_LOGIN_PASSWORD", "");

		if (!Common.isEmpty(user_name)) {
			userName = user_name;
		}
		if (!Common.isEmpty(pass_word)) {
			passWord = pass_word;
		}
	}

	@SuppressLint({ "HandlerLeak", "SdCardPath" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView; after inflation,
		// ViewUtils.inject binds the annotated fields and the Click handler, so nothing below may
		// touch those views before it runs.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		SDKInitializer.initialize(getApplication());
		setContentView(R.layout.activity_choicetime);
		ViewUtils.inject(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		bitmapUtils = new BitmapUtils(this);

		Common_2 = new Common();
		// A value in [1, 10) times 100000, turned into text that keeps its decimal point, e.g. a
		// random 0.5 gives 5.5 × 100000 = "550000.0"; it is built once per onCreate and sent with
		// every captcha and SMS request from this screen.
		str_random = String.valueOf((Math.random() * 9 + 1) * 100000);
   
		/**********************百度地图相关**********************************/
		myListener = new MyLocationListener();
		// Fallback uri; when external storage is mounted it is replaced by a tempImage file named
		// after the current millisecond stamp, which also sets image_time.
		photoUri = Uri.parse("file:///sdcard/test/usericon.png");
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		String sdcardState = Environment.getExternalStorageState();
		String sdcardPathDir = Environment.getExternalStorageDirectory()
				.getPath() + "/tempImage/";
		File file = null;
								if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
				File fileDir = new File(sdcardPathDir);
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				image_time = System.currentTimeMillis();
				file = new File(sdcardPathDir, image_time + ".JPEG");
				if (file != null) {
									path = file.getPath();
									photoUri = Uri.fromFile(file);
									path = file.getPath();
									photoUri = Uri.fromFile(file);
				}
			}
		context = this;
		// Read from the launching intent under "flog" and only kept in this field.
		flog = this.getIntent().getStringExtra("flog");

		SharedPreferences MAP_LOGIN = getSharedPreferences("MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE);
		String u = MAP_LOGIN.getString("MAP_LOGIN_USERNAME", "");
		String p = MAP_LOGIN.getString("MAP_LOGIN_PASSWORD", "");
		String phone = MAP_LOGIN.getString("MAP_LOGIN_PHONE", "");

		// With no stored user name or password the not-logged-in case is passed to
		// Common.check_is_login; otherwise the image captcha is loaded at once with the built-in
		// account and its row is shown.
		if (Common.isEmpty(u) || Common.isEmpty(p)) {
			Common.check_is_login(this);
		} else {
			Common_2 = new Common();
			timestamp = String.valueOf(System.currentTimeMillis()).substring(0,
					10);
			sign = Common.toSign("wxs", "wxs", timestamp);
			str_verify_url = "http://api.repair-service.example//AppApi/get_verify/client_type/android"
					+ "/u/" + "wxs" + "/t/" + timestamp + "/q/" + sign + "/random/" + str_random;
			bitmapUtils.display(img_yanzhengma, str_verify_url);
			ll_yanzhengma.setVisibility(View.VISIBLE);
			img_yanzhengma.setVisibility(View.VISIBLE);
		}
		ed_choicetime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Each tap builds a new dialog from popup_bottompopup; it can only be closed with
				// its own buttons because touches outside are ignored.
				settingDiaLogP = new AlertDialog.Builder(
						ChoiceTimeActivity.this).create();
				settingDiaLogP.show();
				settingDiaLogP.setContentView(R.layout.popup_bottompopup);
				settingDiaLogP.setCanceledOnTouchOutside(false);
				days = (WheelView) settingDiaLogP.findViewById(R.id.day);
				hour = (WheelView) settingDiaLogP.findViewById(R.id.hour);
				mins = (WheelView) settingDiaLogP.findViewById(R.id.mimute);
				String[] weeks = null;
				// Day choices are today, tomorrow and the day after; the wheel starts on tomorrow,
				// and the hour and minute wheels offer 0–23 and 0–59.
				weeks = new String[]{"今","明","后"};
				days.setAdapter(new ArrayWheelAdapter<String>(weeks));
				days.setLabel("天");
				days.TEXT_SIZE = 30;
				days.setCurrentItem(1);
				hour.setAdapter(new NumericWheelAdapter(0, 23));
				hour.setLabel("点");
				hour.TEXT_SIZE=30;
				mins.setAdapter(new NumericWheelAdapter(0, 59));
				mins.setLabel("分");
				mins.TEXT_SIZE=30;
				// 确定
				TextView tv_cancel = (TextView) settingDiaLogP.findViewById(R.id.tv_cancel);
				TextView tv_sure = (TextView) settingDiaLogP.findViewById(R.id.tv_sure);
				tv_cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						settingDiaLogP.dismiss();
					}
				});
				// The chosen day maps to an offset of 0, 1 or 2 for Common.getToDayTomorrowAfter;
				// the text joins the day, the formatted date and the time, e.g. 明 with hour 14 and
				// minute 30 gives 明天, the date, then 14点30分. Submit later sends this text as
				// reserve.
				tv_sure.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						layout_showtime.setVisibility(View.VISIBLE);
						tv_when_repair.setVisibility(View.GONE);
						if(days.getAdapter().getItem(days.getCurrentItem()).equals("今")){
							tv_date.setText(days.getAdapter().getItem(days.getCurrentItem())+"天"+"  "+Common.getToDayTomorrowAfter(0, "MM月dd日")+"  "+
									hour.getAdapter().getItem(hour.getCurrentItem())+hour.getLabel()+mins.getAdapter().getItem(mins.getCurrentItem())+mins.getLabel());
							settingDiaLogP.dismiss();
						}else if(days.getAdapter().getItem(days.getCurrentItem()).equals("明")){
							tv_date.setText(days.getAdapter().getItem(days.getCurrentItem())+"天"+"  "+Common.getToDayTomorrowAfter(1, "MM月dd日")+"  "+
									hour.getAdapter().getItem(hour.getCurrentItem())+hour.getLabel()+mins.getAdapter().getItem(mins.getCurrentItem())+mins.getLabel());
							settingDiaLogP.dismiss();
						}else if(days.getAdapter().getItem(days.getCurrentItem()).equals("后")){
							tv_date.setText(days.getAdapter().getItem(days.getCurrentItem())+"天"+"  "+Common.getToDayTomorrowAfter(2, "MM月dd日")+"  "+
									hour.getAdapter().getItem(hour.getCurrentItem())+hour.getLabel()+mins.getAdapter().getItem(mins.getCurrentItem())+mins.getLabel());
							settingDiaLogP.dismiss();
						}
					}
				});
			}
		});
		// 百度地图初始化
		init_baidu_map();
		Init();
		
		get_agents_number();
		et_phone_num.addTextChangedListener(mTextWatcher);
	}

	// Creates the geocoder and the location client; myListener must already exist, which is why
	// onCreate creates it before this call.
	private void init_baidu_map() {
		// 创建地址信息类
		gGeoCoder = GeoCoder.newInstance();

		gGeoCodeOption = new GeoCodeOption();

		gGeoCoder.setOnGetGeoCodeResultListener(new GetGeoCoderResultListener());
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); //打开GPS
		option.setCoorType("bd09ll"); //设置返回值的坐标类型。
		option.setProdName("demo"); //设置产品线名称。
		// Asks for GPS, bd09ll coordinates and address text, with a fix repeated every 60000 ms,
		// so the address handler can run many times while the screen is open.
		option.setScanSpan(60000); //设置定时定位的时间间隔。单位毫秒
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(myListener); //注册监听函数
		mLocationClient.start();
	}

	// Launches the system camera to write a full image into tempImage/<millis>.JPEG; nothing is
	// launched when external storage is not mounted, and any exception is only printed.
	@SuppressWarnings("deprecation")
	public void photo() {
		try {
			// 调用系统相机
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);

			String sdcardState = Environment.getExternalStorageState();
			String sdcardPathDir = Environment.getExternalStorageDirectory()
					.getPath() + "/tempImage/";
			File file = null;
			// 判断sd卡是否存在
			if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
				File fileDir = new File(sdcardPathDir);
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				image_time = System.currentTimeMillis();
				file = new File(sdcardPathDir, image_time
						+ ".JPEG");
				if (file != null) {
					path = file.getPath();
					photoUri = Uri.fromFile(file);
					path = file.getPath();
					photoUri = Uri.fromFile(file);
					openCameraIntent.putExtra(
							MediaStore.Images.Media.ORIENTATION, 0);
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
					startActivityForResult(openCameraIntent, TAKE_PICTURE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Drives the photo pipeline: a camera result is passed on to cropping, a gallery pick is
	// cropped only while fewer than six paths are held, and a crop result turns the newest path
	// into a grid thumbnail.
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Bitmap bitmap = null;
		switch (requestCode) {
		case TAKE_PICTURE:
			if (resultCode != RESULT_OK) { // 没有拍照就返回时不裁剪
				break;
			}
			// The file is rebuilt from image_time rather than read from data, because a camera
			// given EXTRA_OUTPUT writes to that file and may return no data.
			String filePath = Environment.getExternalStorageDirectory()
					.getPath() + "/tempImage/";
			File f = new File(filePath, image_time + ".JPEG");
			path = f.getPath();
			Log.i(TAG, "path1--->" + path);
			photoUri = Uri.fromFile(f);
			startPhotoZoom(photoUri);
			break;
		case RESULT_LOAD_IMAGE:// 选择图片

			// The limit of six matches the grid, which stops showing the add tile once six
			// thumbnails are held.
			if (drr.size() < 6 && resultCode == RESULT_OK && null != data) {

				Uri selectedImage = data.getData();

				if (selectedImage != null) {
					startPhotoZoom(selectedImage);
				}
			}
			break;
			// 获取缩略图
					case CUT_PHOTO_REQUEST_CODE:  
						if(resultCode==RESULT_OK&&data!=null)  
						{    
									// Uses the last path in drr, which startPhotoZoom appended for
									// this crop; the raw bitmap goes to PhotoActivity.bitmap and a
									// 150×150 framed copy with a 1.6 × dp border goes to bmp, so
									// both lists grow together before the grid is rebuilt.
									bitmap = Bimp.getLoacalBitmap(drr.get(drr.size() - 1));
									PhotoActivity.bitmap.add(bitmap);
									bitmap = Bimp.createFramedPhoto(150, 150, bitmap,
											(int) (1.6f *dp));
									bmp.add(bitmap);
									gridviewInit();
							ly_picture.setVisibility(View.VISIBLE);
							        }  
							        break;  

		default:
			break;
		}
	}

	// Decodes the image behind uri, writes it as full-quality JPEG to usericon.png on the sdcard
	// and keeps it in mBitmap; a source or target that cannot be opened returns null, and the
	// output stream is flushed and closed in either case.
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		FileOutputStream _image = null;
		try {
			bitmap = BitmapFactory.decodeStream(context
					.getContentResolver().openInputStream(uri));
			_image = new FileOutputStream(
					"/mnt/sdcard/test/usericon.png");
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, _image);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (_image != null) {
				try {
					_image.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					_image.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		mBitmap = bitmap;
		return bitmap;
	}

	/**
	 * 裁剪图片方法实现
	 */
	@SuppressLint("SdCardPath")
	private void startPhotoZoom(Uri uri) {
		Uri imageUri;
		try {
			Log.i(TAG, "startPhotoZoom+1--->" + uri);
			sDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
			String address = sDateFormat.format(new Date());
			// Makes sure the FileUtils directory exists before its path is recorded for this
			// image.
			if (!FileUtils.isFileExist("")) {
				FileUtils.createSDDir("");
			}
			drr.add(FileUtils.SDPATH + address + ".JPEG");
			imageUri = Uri.parse("file:///sdcard/formats/" + address + ".JPEG");

			Intent intent = new Intent("com.android.camera.action.CROP", uri);
			Log.i(TAG, "startPhotoZoom2--->" + uri);
			intent.setDataAndType(uri, "image/*");
			// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
			intent.putExtra("crop", "true");
			// aspectX,aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX,outputY 是裁剪图片宽高
			intent.putExtra("outputX", 150);
			intent.putExtra("outputY", 150);
			Log.i(TAG, "startPhotoZoom3--->" + uri);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", false);
			intent.putExtra("return-data", false);
			Log.i(TAG, "startPhotoZoom4--->" + uri);
			startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**** 时间 后缀 ******/
	@SuppressLint("DefaultLocale")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	// Stops location updates and deletes the FileUtils.SDPATH directory; every thumbnail and every
	// bitmap in the shared PhotoActivity.bitmap list is recycled before the lists are cleared,
	// because clearing first would leave nothing to recycle.
	@Override
	protected void onDestroy() {
		mLocationClient.stop();
		FileUtils.deleteDir(FileUtils.SDPATH);
		for (int i = 0; i < bmp.size(); i++) {
			Bitmap bm = bmp.get(i);
			bm.recycle();
		}
		for (int i = 0; i < PhotoActivity.bitmap.size(); i++) {
			Bitmap bm = PhotoActivity.bitmap.get(i);
			bm.recycle();
		}
		PhotoActivity.bitmap.clear();
		bmp.clear();
		drr.clear();
		super.onDestroy();
	}

	/***
	 * 创建验证码
	 * @param v
	 */
	private void btn_create_code(View v) {
		// Accepts a trimmed number longer than ten characters that Common.isNumeric allows; the
		// countdown starts before the request is sent, and the request is signed with the built-in
		// account, not the stored login.
		String phone = et_phone_num.getText().toString().trim();
		if (phone.length() > 10 && Common.isNumeric(phone)) {

			wait_time = 30;
			wait_send();

			String t = String.valueOf(System.currentTimeMillis()).substring(0,
					10);
			String u = "wxs";
			String p = "wxs";
			try {

				String str_url = str_host + "/AppApi/send_phone_code/client_type/android" + "/t/"
						+ t + "/u/" + u + "/q/" + Common.toSign(u, p, t)
						+ "/phone/" + phone + "/random/"+ str_random;

				HttpUtils http_get = new HttpUtils();
				http_get.send(HttpRequest.HttpMethod.GET, str_url,
						new RequestCallBack<String>() {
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
								try {
									// The reply is parsed but its content is not checked; any
									// reply that arrives shows the sending toast.
									Common.toJSONObject(responseInfo.result);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Toast.makeText(ChoiceTimeActivity.this,
										"正在发送短信验证", Toast.LENGTH_SHORT)
										.show();
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								Toast.makeText(ChoiceTimeActivity.this,
										"网络无法连接，请确认是否已联网。",
										Toast.LENGTH_SHORT).show();
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			Toast.makeText(this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
			return;
		}
	}
	// Starts at most one countdown at a time: the static flag is cleared here and set again only
	// when mHandler reaches zero, and the button stays disabled until then.
	private void wait_send() {
		if (is_wait_time) {
			is_wait_time = false;
			btn_yanzhengma.setEnabled(false);
			new WaitSendThread().start();
		}
	}
	
	public void Init() {
		// dp must be read before gridviewInit, which sizes the columns from it.
		dp = getResources().getDimension(R.dimen.dp10);
		selectimg_horizontalScrollView = (HorizontalScrollView) findViewById(R.id.selectimg_horizontalScrollView);

		gridview = (GridView) findViewById(R.id.noScrollgridview);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridviewInit();

		activity_selectimg_scrollView = (ScrollView) findViewById(R.id.activity_selectimg_scrollView);
		activity_selectimg_scrollView.setVerticalScrollBarEnabled(false);

		final View decorView = getWindow().getDecorView();
		final WindowManager wm = getWindowManager();

		// The layout listener runs after every layout change of the window, including keyboard
		// show and hide.
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The visible frame divided by the screen height falls between 0.2 and 0.6
						// when something such as the soft keyboard covers much of the window, e.g.
						// 900 of 1920 px gives about 0.47; the scroll view then scrolls down by
						// its own height.
						@SuppressWarnings("deprecation")
						int displayheight = wm.getDefaultDisplay().getHeight();
						Rect rect = new Rect();
						decorView.getWindowVisibleDisplayFrame(rect);
						int dynamicHight = rect.bottom - rect.top;
						float screenRate = (float) dynamicHight / displayheight;

						if (screenRate > 0.2f && screenRate < 0.6f)
							activity_selectimg_scrollView.scrollBy(0,
									activity_selectimg_scrollView.getHeight());
					}
				});

	}

	// Builds a new adapter and sizes the grid to one row: one column per thumbnail plus the add
	// tile while there are fewer than six, e.g. a dp of 20 px and 2 photos give 3 columns of 220
	// px and a width of 660 px.
	public void gridviewInit() {
		adapter = new GridAdapter(this);
		adapter.setSelectedPosition(0);
		int size = 0;
		if (bmp.size() < 6) {
			size = bmp.size() + 1;
		} else {
			size = bmp.size();
		}

		ViewGroup.LayoutParams params = gridview.getLayoutParams();
		final int width = size * (int) (11 * dp);
		params.width = width;
		gridview.setLayoutParams(params);
		gridview.setColumnWidth((int) (11 * dp));
		gridview.setStretchMode(GridView.NO_STRETCH);
		gridview.setNumColumns(size);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(this);
		// Before the next draw the horizontal scroller jumps to the right end so the newest
		// thumbnail and the add tile are visible; the listener removes itself and returns false,
		// which skips that one frame.
		selectimg_horizontalScrollView.getViewTreeObserver()
		.addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						selectimg_horizontalScrollView.scrollTo(
								width,0);
						selectimg_horizontalScrollView
						.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						return false;
					}
				});

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
		if (arg2 == bmp.size()) {
			String sdcardState = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
				photo();
			} else {
				Toast.makeText(getApplicationContext(), "sdcard已拔出，不能选择照片", Toast.LENGTH_SHORT).show();
			}
		} else {
			Intent intent = new Intent(this, PhotoActivity.class);
			intent.putExtra("ID", arg2);
			startActivity(intent);
		}
	}

	// Shows the bmp thumbnails followed by one add tile while there are fewer than six, e.g. 3
	// thumbnails give a count of 4; item views are reused through ViewHolder tags.
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater listContainer; // 视图容器

		private boolean shape;

		private int selectedPosition = -1; // 选中的位置

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			listContainer = LayoutInflater.from(context);
		}

		public int getCount() {
			return (bmp.size() < 6) ? bmp.size() + 1 : bmp.size(); // 多返回一个作用就是为了显示添加按钮。
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		/**
		 * Item设置
		 */
		@SuppressWarnings("deprecation")
		public View getView(int position, View convertView, ViewGroup parent) {

			// 自定义视图
			// 获取列表项视图
			final int sign = position;
			ViewHolder holder = null;
			// A new view is inflated only when there is none to recycle; recycled views carry
			// their holder in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = listContainer.inflate(R.layout.item_published, null);
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				holder.bt=(Button) convertView.findViewById(R.id.item_grida_bt);
				
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The add tile shows the default image and hides the delete button.
			if (position == bmp.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.img_def));
				
				holder.bt.setVisibility(View.GONE);
				if (position == 6) {
					holder.image.setVisibility(View.GONE);
				}

			} else {
				holder.image.setImageBitmap(bmp.get(position));
				// sign captures this position, so the delete button removes the same index from
				// PhotoActivity.bitmap, bmp and drr, recycles the thumbnail before dropping it,
				// and rebuilds the grid so later positions shift down by one.
				holder.bt.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						PhotoActivity.bitmap.remove(sign);
						bmp.get(sign).recycle();
						bmp.remove(sign);
						drr.remove(sign);
						gridviewInit();
					}
				});
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
			public Button bt;
		}
	}

	/********************************************************* 百度地图 *******************************************************************************/
	public class GetGeoCoderResultListener implements OnGetGeoCoderResultListener {
		public synchronized void onGetGeoCodeResult(GeoCodeResult result) {

			if (result != null
					&& result.error != SearchResult.ERRORNO.NO_ERROR) {
			}
		}

		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result != null
					&& result.error != SearchResult.ERRORNO.NO_ERROR) {
			}
		}
	}

	// 百度地图信息监听器
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			// Only network-based fixes are used; the address text is sent through mHandler so that
			// the EditText is updated on the main thread.
			if (location != null && location.getLocType() == BDLocation.TypeNetWorkLocation) {

				Message msg = new Message();
				msg.what = cmd_loc_address;
				msg.obj = location.getAddrStr();
				mHandler.sendMessage(msg);
			}
		}

	}

	public static WheelView days;
	public static WheelView hour;
	public static WheelView mins;

	// 百度地图信息监听器
	public BDLocationListener myListener;

	// Static handler for the time wheels: on changeFlag it limits the hour wheel to the hours
	// after the current one when today is selected, e.g. at 14:xx it offers 15–23, and restores
	// 0–23 for any other day.
	public static Handler wHandler = new Handler() {
		public final static int changeFlag = 1001;

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case changeFlag:
				if (days.getCurrentItem() == 0) {
					Date date = new Date();
					int hours = date.getHours();
					hour.setAdapter(new NumericWheelAdapter(hours + 1,
							23));
				} else {
					hour.setAdapter(new NumericWheelAdapter(0, 23));
				}
				break;

			default:
				break;
			}
		}
	};
	AlertDialog settingDiaLog;
	AlertDialog settingDiaLogP;
	AlertDialog settingDiaLogT;

	private Common Common_2;



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**************************************************
	 * 处理耗时动作，并通知主界面
	 **************************************************
	 */
	private final int cmd_wait_time = 100;
	private final int cmd_loc_address = 101;

	// Posts one tick per second while wait_time is at least 0; mHandler decrements it on the main
	// thread, so from 30 the button counts 30秒 down to 0秒 and then shows 重新发送 before the loop
	// ends.
	public class WaitSendThread extends Thread {
		@Override
		public void run() {
			while (wait_time >= 0) {
				Message msg = new Message();

				msg.what = cmd_wait_time;
				mHandler.sendMessage(msg);
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// Created with the activity on the main thread, so its messages are handled there and may
	// touch views.
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each tick shows the remaining seconds; at 0 the button text changes, the button is
			// re-enabled and the static flag lets wait_send start again, and the following
			// decrement to -1 ends WaitSendThread.
			case cmd_wait_time:
				btn_yanzhengma.setText(wait_time + "秒");
				if (wait_time <= 0) {
					is_wait_time = true;
					btn_yanzhengma.setText("重新发送");
					btn_yanzhengma.setEnabled(true);
				}
				wait_time--;
				break;
			case cmd_loc_address:
				// Location fixes repeat every 60 s, so this check runs on each fix and fills the
				// field only while it is empty.
				if (et_my_address.getText().toString().trim().equals("")) { // 不覆盖已填的地址
					et_my_address.setText(msg.obj.toString());
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	// temp holds the latest text from onTextChanged; afterTextChanged calls phone_check whenever
	// the field holds exactly 11 characters, so editing back to 11 calls it again.
	TextWatcher  mTextWatcher = new TextWatcher() {
		private CharSequence temp;

		@Override  
		public void onTextChanged(CharSequence s, int start, int before, int count) {  
			temp=s;  
		}  

		@Override     
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {  
		}  

		@Override    
		public void afterTextChanged(Editable s) {  
			if (temp.length()==11) {
				phone_check();
			}
		}  
	};
	// Asks the server about the typed phone number, signed with the built-in account, and picks
	// the verification form from the reply and the stored login.
	void phone_check(){
		String t;
		String u,p;
		t = String.valueOf(System.currentTimeMillis()).substring(0, 10);
		u = "wxs";
		p = "wxs";
		try {
					String str_url = str_host + "/AppApi/get_phone/client_type/android" + "/t/" + t + "/u/" + u
							+ "/q/" + Common.toSign(u, p, t) + "/phone/" + et_phone_num.getText().toString().trim();
					HttpUtils http_get = new HttpUtils();
					http_get.send(HttpRequest.HttpMethod.GET, str_url,
							new RequestCallBack<String>() {
						@Override
						public void onStart() {

						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							SharedPreferences MAP_LOGIN = getSharedPreferences("MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE);
							String u = MAP_LOGIN.getString("MAP_LOGIN_USERNAME", "");
							String p = MAP_LOGIN.getString("MAP_LOGIN_PASSWORD", "");
							String phone = MAP_LOGIN.getString("MAP_LOGIN_PHONE", "");
							// Without a stored login, info "1" means the number is already known:
							// the SMS-code button is shown and the image captcha hidden, while any
							// other info shows an image captcha instead. With a stored login the
							// reply is not read, and an image captcha signed with the stored
							// credentials is shown.
							if (Common.isEmpty(u) || Common.isEmpty(p)) {
								try {
									JSONObject jo = Common.toJSONObject(responseInfo.result);
									if (jo.getString("info").equals("1")) {
										ll_yanzhengma.setVisibility(View.VISIBLE);
										btn_yanzhengma.setVisibility(View.VISIBLE);
										btn_yanzhengma.setText("点击获取");
										img_yanzhengma.setVisibility(View.GONE);
										Toast.makeText(ChoiceTimeActivity.this, "手机号码已存在,请点击获取验证码", Toast.LENGTH_SHORT).show();
									}else {
										ll_yanzhengma.setVisibility(View.VISIBLE);
										img_yanzhengma.setVisibility(View.VISIBLE);
										String t = String.valueOf(System.currentTimeMillis()).substring(0,10);
										String q = Common.toSign("wxs", "wxs", t);
										String str_verify_url = "http://api.repair-service.example//AppApi/get_verify/client_type/android"
												+ "/u/" +"wxs"+"/t/" + t + "/q/" + q + "/random/" +str_random;
										bitmapUtils.display(img_yanzhengma, str_verify_url);
										btn_yanzhengma.setVisibility(View.GONE);
									}
								} catch (JSONException e) {
									Toast.makeText(ChoiceTimeActivity.this, "网络无法连接，请重试。", Toast.LENGTH_SHORT).show();
								}
							} else {
								ll_yanzhengma.setVisibility(View.VISIBLE);
								img_yanzhengma.setVisibility(View.VISIBLE);
								String t = String.valueOf(System.currentTimeMillis()).substring(0,10);
								String sign = Common.toSign(u, p, t);
								str_verify_url = "http://api.repair-service.example//AppApi/get_verify/client_type/android"
										+ "/t/" + t + "/u/" + u + "/q/" + sign + "/random/" +str_random;
								bitmapUtils.display(img_yanzhengma, str_verify_url);
								btn_yanzhengma.setVisibility(View.GONE);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(ChoiceTimeActivity.this, "网络无法连接，请确认是否已联网。", Toast.LENGTH_SHORT).show();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// Fetches the stored user's profile with the stored credentials and, when status is "1", puts
	// info.mobile_phone into the phone field, which can then trigger phone_check through the text
	// watcher.
	void phone_num(){
		SharedPreferences MAP_LOGIN = getSharedPreferences("MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE);
		
		String u = MAP_LOGIN.getString("MAP_LOGIN_USERNAME", "");
		String p = MAP_LOGIN.getString("MAP_LOGIN_PASSWORD", "");
		String t = String.valueOf(System.currentTimeMillis()).substring(0, 10);
		try {
			String str_url = str_host + "/AppApi/get_my_info/client_type/android" + "/t/" + t + "/u/" + u + "/q/" + Common.toSign(u, p, t);
			HttpUtils http_get = new HttpUtils();
			http_get.send(HttpRequest.HttpMethod.GET, str_url,
					new RequestCallBack<String>() {
				@Override
				public void onStart() {

				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {

				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject jo = Common.toJSONObject(responseInfo.result);
						if (jo.getString("status").equals("1")) {
							JSONObject jo_info = jo.getJSONObject("info");
							String mobile_phone = jo_info.getString("mobile_phone");
							et_phone_num.setText(mobile_phone);
						}
					} catch (JSONException e) {
						Toast.makeText(ChoiceTimeActivity.this, "网络无法连接，请重试。", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(ChoiceTimeActivity.this, "网络无法连接，请确认是否已联网。", Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Fetches the agent number with the stored credentials and, on status "1", saves info.number
	// in preferences, where the submit path in Click reads it.
	private void get_agents_number(){
		SharedPreferences MAP_LOGIN = getSharedPreferences("MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE);
		String u = MAP_LOGIN.getString("MAP_LOGIN_USERNAME", "");
		String p = MAP_LOGIN.getString("MAP_LOGIN_PASSWORD", "");
		String t = String.valueOf((int) (System.currentTimeMillis() / 1000));

		try {

			String str_url = str_host + "/AppApi/get_agents_number/client_type/android" + "/t/" + t + "/u/" + u + "/q/" + Common.toSign(u, p, t);
			HttpUtils http_get = new HttpUtils();
			http_get.send(HttpRequest.HttpMethod.GET,
					str_url,
					new RequestCallBack<String>() {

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
							try {
								JSONObject jo = Common
										.toJSONObject(responseInfo.result);
								if (jo.getString("status").equals("1")) {
									JSONObject jo_info = jo.getJSONObject("info");
									String agents_number = jo_info.getString("number");

									SharedPreferences MAP_LOGIN = getSharedPreferences("MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE);
									// commit writes synchronously, so the value is stored before
									// the callback returns and is available to the next submit.
									MAP_LOGIN.edit().putString("MAP_LOGIN_AGENTS_NUMBER", agents_number).commit();
									
								}
							} catch (JSONException e) {
								Toast.makeText(
										ChoiceTimeActivity.this,
										"网络无法连接，请重试。",
										Toast.LENGTH_SHORT).show();
							}

						}

						@Override
						public void onFailure(HttpException error,
								String msg) {
							Toast.makeText(
									ChoiceTimeActivity.this,
									"网络无法连接，请确认是否已联网。",
									Toast.LENGTH_SHORT).show();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
