/*
 * Runs the login screen, with two modes: account name plus password, and phone number plus SMS
 * code plus a new password. The radio group (changeloginType) switches which inputs are visible.
 * Leaving the phone field asks the server about the number, and the send-code button requests an
 * SMS and starts a countdown that WaitSendThread drives through mHandler. The submit listener
 * routes to check_login or check_code based on the mode and on whether the code row and phone
 * field are visible. A successful login saves credentials to SharedPreferences and opens
 * CmdActivity or MapActivity, depending on the easy-login checkbox.
 */
package zentebex.weixiushang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import zentebex.app.common.StringUtils;
import zentebex.app.widget.DialogLoading;
import zentebex.common.Common;
import zentebex.common.LiveBroadcastReceiver;
import zentebex.common.UpdateManager;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnFocusChange;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	String TAG = MainActivity.class.getName();
	
	private Intent intent;
	/**
	 * Static, so it outlives this activity instance; onStart shows the update dialog only while it
	 * is 0, which means at most once per process.
	 */
	private static int CheckLoginCount = 0;
    private Common common;
	private   String str_host = "http://www.repair-service.example/";
	
	/**
	 * Set by the first back press and reset to false by a timer task 2000 ms later; a second press
	 * while it is true exits.
	 */
	private static Boolean isQuit = false; // 是否退出
    /**
     * Static guard for wait_send: only one countdown thread starts until mHandler sets this back
     * to true when wait_time reaches 0.
     */
    private static boolean is_wait_time = true; // 是否可以点击按钮获取验证码
	
	/** 定义保存登录信息本地xml */
	private final String SHARE_LOGIN_TAG = "MAP_SHARE_LOGIN_TAG";
	/**
	 * Keys inside the SHARE_LOGIN_TAG preferences file, read in initView and written in
	 * saveSharePreferences and check_code.
	 */
	private String SHARE_LOGIN_USERNAME = "MAP_LOGIN_USERNAME"; // 用户名
	private String SHARE_LOGIN_PASSWORD = "MAP_LOGIN_PASSWORD"; // 密码
	private String SHARE_LOGIN_ESAY_LOGIN = "MAP_LOGIN_ESAY_LOGIN"; // 流畅登录
	/**
	 * Only decides whether initView refills the password field; saveSharePreferences stores the
	 * password itself whatever this flag says.
	 */
	private String SHARE_LOGIN_REMEMBER = "MAP_LOGIN_REMEMBER"; // 记住密码：下次是否自动填入密码
	
	/**
	 * Filled from the inputs when submitting or pressing send-code; in code mode str_user_name
	 * holds the phone number and str_password holds the new password.
	 */
	private String str_password ;
	private String str_user_name ;

	private String guangbo_send_socket = "zentebex.weixiushang.MapActivity.send_socket";
	
	private DialogLoading mPLoading ;			//自定义进度条
	private TextView TVTitle ;
	/**
	 * Used only by onKeyDown to schedule the isQuit reset.
	 */
	Timer timer = new Timer();
	
	@ViewInject(R.id.user_name)
	private EditText view_userName;
	
	
	@ViewInject(R.id.lay_phonenum)
	private LinearLayout lay_phonenum ;
	
	@ViewInject(R.id.lay_password)
	private LinearLayout lay_password ;
	
	
	@ViewInject(R.id.tv_yue_map)
	private TextView tv_yue_map;
	
	@ViewInject(R.id.tv_weijiedingdan)
	private TextView tv_weijiedingdan;
	
	
	
	private EditText view_password;
	@ViewInject(R.id.newpassword)
	private EditText newpassword;
	private CheckBox view_remember;
	private CheckBox view_esayLogin;
	private Button view_loginSubmit;
	private CheckBox view_testUrl;
	
	@ViewInject(R.id.rb_loginType_pwd)
	private RadioButton rb_loginType_pwd ;
	
	@ViewInject(R.id.rb_loginType_code)
	private RadioButton rb_loginType_code ;
	
	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	
	@ViewInject(R.id.txt_code_name)
	private TextView txt_code_name;
	
	// 验证码
	@ViewInject(R.id.et_code)
	private  EditText et_code ;
	
	
	@ViewInject(R.id.ll_send_code)
	private LinearLayout ll_send_code;
	
	@ViewInject(R.id.btn_send_code)
	private Button btn_send_code;
	
	
	private Button btn;
	
	/**
	 * Countdown in seconds, shared by mHandler (the only code that decrements it) and
	 * WaitSendThread (which loops while it is at least 0). btn_get_code resets it to 30 before
	 * each countdown.
	 */
	private int wait_time = 30 ;
	private final int cmd_wait_time = 100 ;
	
	/**
	 * Message code whose branch only decrements wait_time and clears is_send_code once wait_time
	 * reaches 0, without touching the button.
	 */
	private final int cmd_waitSendCode = 101;

    private  LiveBroadcastReceiver live_broad;

    /**
     * Created as a field of the activity, so it is bound to the main thread's looper; this lets
     * WaitSendThread's messages update the button safely on that thread.
     */
    private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){//判断标志位
				case cmd_wait_time :
					// The label is set before the zero check, so the last tick briefly shows "0秒"
					// and is then replaced with the original caption. Starting from 30, ticks show
					// 30 down to 0, and wait_time ends at -1, which stops the thread.
					btn_send_code.setText(String.valueOf(wait_time) + "秒");
					
					if(wait_time <= 0){
						is_wait_time = true ;
						btn_send_code.setText("获取验证码");
						btn_send_code.setEnabled(true);
					}
					wait_time --;
					
				break ;
				
				case cmd_waitSendCode :
					if(wait_time <= 0){
						is_send_code = false ;
					}
					wait_time -- ;
				break ;
			}
			super.handleMessage(msg);
		}
    	    
    };
    
 // 随机数：验证免密码登录
  	private String str_random = String.valueOf(new SecureRandom().nextInt(900000) + 100000);
  	/**
  	 * Stashed by the switch to code mode so switching back can refill them; check_code also
  	 * overwrites them after a code-mode login.
  	 */
  	private String old_user_name = "";		// 如果有切换过登录方式，则暂存用户名密码
  	private String old_pwd = "";
    /**
     * 改变登录方式
     * @param group
     * @param checkedId
     */
    @OnRadioGroupCheckedChange({R.id.rg_radioGroup})
    private void changeloginType(RadioGroup group,int checkedId) {
    	// Reads the group's current selection instead of checkedId; both identify the same button
    	// here.
    	if (group.getCheckedRadioButtonId()==R.id.rb_loginType_pwd) {
    		lay_password.setVisibility(View.VISIBLE);
    		lay_phonenum.setVisibility(View.GONE);
    		view_password.setHint(R.string.login_password);
    		if (!Common.isEmpty(old_pwd))
    			view_password.setText(old_pwd);
    		
    		view_userName.setHint(R.string.login_username);
    		view_userName.setInputType(InputType.TYPE_CLASS_TEXT);
    		view_userName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
    		if (!Common.isEmpty(old_user_name))
    			view_userName.setText(old_user_name);
    		
    		ll_send_code.setVisibility(View.GONE);
    		et_phone.setVisibility(View.GONE);
    		et_code.setText("");
    		// Leaving code mode clears the flag so btn_get_code signs with the typed credentials
    		// again.
    		phone_login_check = false ;
		}else{
			lay_password.setVisibility(View.GONE);
			lay_phonenum.setVisibility(View.VISIBLE);
			
			// Stashed before the password field is cleared, because code mode reuses that field's
			// hint for the new password.
			old_user_name = view_userName.getText().toString().trim();
			old_pwd = view_password.getText().toString().trim();
			view_password.setText("");
			view_password.setHint(R.string.login_setNewPW);
			
			String phone = et_phone.getText().toString().trim();
			// A phone number is kept only if it has exactly 11 digits; anything else is cleared
			// and the hint is shown instead.
			if(phone.length() != 11 || !Common.isNumeric(phone)){
				et_phone.setText("");
				et_phone.setHint(R.string.login_input_phone);
			}
			
			et_phone.setInputType(InputType.TYPE_CLASS_PHONE);
			et_phone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
			
			ll_send_code.setVisibility(View.VISIBLE);
			et_phone.setVisibility(View.VISIBLE);
			// Makes btn_get_code sign with "wxs" for both u and p and append the random value.
			phone_login_check = true ;
		}
    }
    
    
    /**
     * Runs only when et_phone loses focus. In code mode it validates the number and checks it with
     * the "wxs" pair; in password mode it falls through to the bind-phone check.
     */
    @OnFocusChange({R.id.et_phone})
    private void user_name_focusChange(View v,boolean hasFocus){
    	if( !hasFocus){
    		if (rb_loginType_code.isChecked()) {
    			String phone = et_phone.getText().toString().trim();
    			if(phone.length() == 11 && Common.isNumeric(phone)){
    				get_phone("wxs", "wxs");
    			}else{
    				Toast.makeText(this,"请输入正确的手机号！", Toast.LENGTH_SHORT).show();
    			}
    		}else{	// 一个控件只有一个焦点监听：密码登录时是绑定手机的检查
    			et_get_phone(v, hasFocus);
    		}
		}
    }
    
    /**
     * Code-mode phone check. Server status "0" means the number is unknown: phone_login_check is
     * cleared and a dialog is shown. Any other status sets the flag and asks the user to enter a
     * new password before requesting a code.
     */
    private void get_phone(String u,String p){
    	String phone = et_phone.getText().toString().trim();
		if(phone.length() == 11 && Common.isNumeric(phone)){
			
			// 当前时间
			String t = String.valueOf((int)(System.currentTimeMillis() / 1000));
			
			try {
				// Every parameter is a path segment; q is the signature Common.toSign computes
				// from u, p and t.
				String str_url = str_host+"/AppApi/login_check_phone/client_type/android" + 
						"/t/"+t+ "/u/" +u+ "/q/"+ Common.toSign(u, p, t)+"/phone/"+phone ;
				HttpUtils http_get = new HttpUtils();
				http_get.send(HttpMethod.GET, str_url, new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,	boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						try {

							// A body that is not JSON, or that has no "status" key, throws
							// JSONException and ends in the retry toast.
							JSONObject jo = StringUtils.toJSONObject(responseInfo.result);
							Log.i(TAG, "登录验证手机号是否存在返回:"+jo);
							
							if(jo.getString("status").equals("0")){
								phone_login_check = false ;
								new AlertDialog.Builder(MainActivity.this)
								.setTitle("消息提示")
								.setMessage("手机号不存在，请联系客服!")
								.setPositiveButton("确定", null)
								.create().show();
							}else{
								phone_login_check = true ;
								Toast.makeText(MainActivity.this, "设置新密码后，点击获取验证码", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(MainActivity.this, "网络无法连接，请重试。", Toast.LENGTH_SHORT).show();
						}
						
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(MainActivity.this, "网络无法连接，请确认是否已联网。", Toast.LENGTH_SHORT).show();
					}
				});
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			Toast.makeText(this,"请输入正确的手机号！", Toast.LENGTH_SHORT).show();
		}
    }
    
    /**
     * phone_login_check is true once code mode is active and the number has passed the check.
     * is_send_code is cleared by mHandler's cmd_waitSendCode branch.
     */
    private boolean phone_login_check = false ;
    private boolean is_send_code = false ;
    /**
     * Password-mode bind-phone check. It signs with str_user_name and str_password, so those must
     * already be filled by an earlier submit or send-code press. Status "1" shows the code row;
     * any other status hides it and shows the server's info text. The submit listener routes on
     * that row's visibility.
     */
    private void get_phone(){
    	
    	common = new Common();
    	
		String phone = et_phone.getText().toString().trim();
		if(phone.length() == 11 && Common.isNumeric(phone)){
			
			// 当前时间
			String t = String.valueOf((int)(System.currentTimeMillis() / 1000));
			
			String u = str_user_name;
			String p = str_password;
			
			try {
				String str_url = str_host+"/AppApi/login_check_phone/client_type/android" + 
						"/t/"+t+ "/u/" +u+ "/q/"+ Common.toSign(u, p, t)+"/phone/"+phone ;
				HttpUtils http_get = new HttpUtils();
				http_get.send(HttpMethod.GET, str_url, new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,	boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						try {

							JSONObject jo = StringUtils.toJSONObject(responseInfo.result);
							
							if(jo.getString("status").equals("1")){
								ll_send_code.setVisibility(View.VISIBLE);
								Toast.makeText(MainActivity.this, "请点击获取验证码", Toast.LENGTH_SHORT).show();
							}else{
								ll_send_code.setVisibility(View.GONE);
								new AlertDialog.Builder(MainActivity.this)
								.setTitle("消息提示")
								.setMessage(jo.getString("info"))
								.setPositiveButton("确定", null)
								.create().show();
							}
						} catch (JSONException e) {
							Toast.makeText(MainActivity.this, "网络无法连接，请重试。", Toast.LENGTH_SHORT).show();
						}
						
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(MainActivity.this, "网络无法连接，请确认是否已联网。", Toast.LENGTH_SHORT).show();
					}
				});
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			Toast.makeText(this,"请输入正确的手机号！", Toast.LENGTH_SHORT).show();
		}
		
    }
    
    
    /**
     * Used for the password-mode branch of the focus handler, since et_phone can have only one
     * focus listener.
     */
    private void et_get_phone(View v,boolean hasFocus){
    	if( !hasFocus){
    		get_phone();
    	}
    }
    
    
    /**
     * Reads the inputs, validates the phone number, then starts the 30-second countdown before
     * sending the request, so the button stays disabled even if the request fails.
     */
    @OnClick({R.id.btn_send_code})
    private void btn_get_code(View v){
    	
    	common = new Common();
    	
    	str_user_name = view_userName.getText().toString().trim();
		str_password = view_password.getText().toString().trim();
		// Stays empty in password mode, so the URL ends at the phone segment.
		String random = "";
		
		String phone = et_phone.getText().toString().trim();
		if(phone.length() == 11 && Common.isNumeric(phone)){
			
			wait_time = 30 ;
			wait_send();
			
			// 当前时间
			String t = String.valueOf((int)(System.currentTimeMillis() / 1000));
			
			String u = str_user_name;
			String p = str_password;
			
			// In code mode the typed account is not used: u and p are both "wxs" and the
			// per-instance random value is appended.
			if (phone_login_check) {
				u = "wxs";
				p = "wxs";
				random = "/random/"+str_random;
			}
			
			try {
				String str_url = str_host+"/AppApi/send_phone_code/client_type/android" + 
						"/t/"+t+ "/u/" +u+ "/q/"+ Common.toSign(u, p, t)+"/phone/"+phone+random ;
				HttpUtils http_get = new HttpUtils();
				http_get.send(HttpMethod.GET, str_url, new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,	boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						try {

							// The body is parsed only so a parse error gets logged; the toast
							// below appears whatever status the server returned.
							StringUtils.toJSONObject(responseInfo.result);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						Toast.makeText(MainActivity.this, "正在发送短信验证", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(MainActivity.this, "网络无法连接，请确认是否已联网。", Toast.LENGTH_SHORT).show();
					}
				});
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}else{
			Toast.makeText(this,"请输入正确的手机号！", Toast.LENGTH_SHORT).show();
		}
    	
    }
	
    /**
     * Disables the button and starts one WaitSendThread; repeat calls while is_wait_time is false
     * do nothing.
     */
    private void wait_send(){
    	if (is_wait_time) {
    		is_wait_time = false ;
    		btn_send_code.setEnabled(false);
			new WaitSendThread().start();
		}
    }
    
    
	/** 每秒通知一次倒计时，直到计数结束 */
	public class WaitSendThread extends Thread{

		@Override
		public void run() {
			while(wait_time >= 0) {
				Message msg = new Message();
				msg.what = cmd_wait_time ;
				mHandler.sendMessage(msg);
				
				try{
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * Routes a submit. In password mode: empty fields show a dialog; a visible code row plus phone
	 * field means bind-phone (check_code); otherwise check_login. In code mode, the phone number
	 * and new password must be filled and the number must have 11 digits. Then: a hidden code row
	 * triggers the phone check first, a visible row goes to check_code, and any other case
	 * requires a 6-digit numeric code.
	 */
	private View.OnClickListener submitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (rb_loginType_pwd.isChecked()) { // 用户名+密码登录方式
				
				str_user_name = view_userName.getText().toString().trim();
				str_password = view_password.getText().toString().trim();

				if ("".equals(str_user_name) || "".equals(str_password) ) {

					new AlertDialog.Builder(MainActivity.this)
							.setIcon(getResources().getDrawable(R.drawable.login_error_icon))
							.setTitle("登录失败")
							.setMessage("用户名或者密码不能为空，\n请输入后再登录！").create()
							.show();
	
				}else if (ll_send_code.getVisibility() == View.VISIBLE && et_phone.getVisibility() == View.VISIBLE){
					check_code();	// 绑定手机号
				}else {
					common = new Common();
					check_login();
				}
			}else{	// 手机验证码登录方式
				str_user_name = et_phone.getText().toString().trim();
				str_password = newpassword.getText().toString().trim();
				
				if ("".equals(str_user_name) || "".equals(str_password) ) {

					new AlertDialog.Builder(MainActivity.this)
							.setIcon(getResources().getDrawable(R.drawable.login_error_icon))
							.setTitle("登录失败")
							.setMessage("手机号或者新密码不能为空，\n请输入后再登录！").create()
							.show();
	
				}else {
					
					if(Common.isNumeric(str_user_name) && str_user_name.length() == 11){
						if (Common.isEmpty(str_password) ){
							Toast.makeText(MainActivity.this, "新密码不能为空，请输入新密码", Toast.LENGTH_SHORT).show();
						}else if (ll_send_code.getVisibility() == View.GONE && et_phone.getVisibility() == View.VISIBLE){
							get_phone();
						}else if (ll_send_code.getVisibility() == View.VISIBLE && et_phone.getVisibility() == View.VISIBLE){
							check_code();
						}else{
							phone_login_check = true ;
							String yanzhengma = et_code.getText().toString().trim() ;
							if( !StringUtils.isEmpty(yanzhengma) && Common.isNumeric(yanzhengma) && yanzhengma.length() == 6){
								check_code();
							}else{
								Toast.makeText(MainActivity.this, "验证码有误，请重新输入验证码", Toast.LENGTH_SHORT).show();
							}
						}
					}else{
						Toast.makeText(MainActivity.this, "手机号有误，请重新输入手机号", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};

	/**
	 * 记住密码监听事件
	 */
	private CompoundButton.OnCheckedChangeListener rememberMeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Uses the checkbox's own state, which equals isChecked here; it only shows a hint.
			if (view_remember.isChecked()) {
				Toast.makeText(MainActivity.this, "如果登录成功,以后账号和密码会自动输入!",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature cannot be requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.login_main);
		// Injection must run before findViewsById and initView, because both use @ViewInject
		// fields such as view_userName.
		ViewUtils.inject(this);
        findViewsById();
        initView();
		setListener();
	}
		
	/** 链接UI布局文件 */
	private void findViewsById() {
		
		view_password = (EditText) findViewById(R.id.password);
		view_remember = (CheckBox) findViewById(R.id.loginRemember);
		view_esayLogin = (CheckBox) findViewById(R.id.esayLogin);
		view_loginSubmit = (Button) findViewById(R.id.login);
		view_testUrl = (CheckBox) findViewById(R.id.chkTestUrl);
	}
	
	/** 监听事件 */
	private void setListener() {
		view_remember.setOnCheckedChangeListener(rememberMeListener);
		view_loginSubmit.setOnClickListener(submitListener);
	}
	
	/**
	 * 
	 * 方法名称：initView <br/>
	 * 方法描述:初始化页面控件<br/>
	 */
	private void initView() {
		// Prefills the form from SharedPreferences and shows the app's versionName in
		// txt_code_name.
		mPLoading = new DialogLoading(this);
		
		// 获取缓存中保存的用户名,密码等信息
		SharedPreferences share = getSharedPreferences(SHARE_LOGIN_TAG, MODE_PRIVATE);
		String userName = share.getString(SHARE_LOGIN_USERNAME, "");
		String password = share.getString(SHARE_LOGIN_PASSWORD, "");
		String esay_login = share.getString(SHARE_LOGIN_ESAY_LOGIN, "");
		
		if (!"".equals(userName)) {
			view_userName.setText(userName);
		}
		// getBoolean defaults to true, so a stored password is refilled even when the remember
		// flag was never saved.
		if (!"".equals(password) && share.getBoolean(SHARE_LOGIN_REMEMBER, true)) {
			view_password.setText(password);
			view_remember.setChecked(true);
		}
		if ("1".equals(esay_login)) { // 自动登录
			view_esayLogin.setChecked(true);
		}
		// When a password was refilled, focus goes to the submit button so the user can log in
		// directly.
		if (view_password.getText().toString().length() > 0) {
			view_loginSubmit.requestFocus();
		}
		
		try {
			txt_code_name.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		common = new Common();
	}
	
	/**
	 * Password login. The loading dialog is cancelled on both success and failure. On status "1"
	 * it saves preferences, picks the target activity from the easy-login box, makes sure
	 * DEVICE_TAG exists, and starts the target with the credentials and server fields as extras.
	 */
	public void check_login(){
		mPLoading.show();
		
		// 当前时间
		String t = String.valueOf((int)(System.currentTimeMillis() / 1000));
		
		String u = str_user_name;
		String p = str_password;
		
		String str_url = str_host+"/AppApi/login_check_login/client_type/android" + 
				"/t/"+t+ "/u/" +u+ "/q/"+ Common.toSign(u, p, t) ;
		HttpUtils http_get = new HttpUtils();
		http_get.send(HttpMethod.GET, str_url, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current,	boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mPLoading.cancel();
				try {

					final JSONObject jo = StringUtils.toJSONObject(responseInfo.result);
					
					if(jo.getString("status").equals("1")){
						
						final JSONObject jo_info = jo.getJSONObject("info");
														
						/** 保存用户名密码等 */
						saveSharePreferences(true, true,view_esayLogin.isChecked(),view_testUrl.isChecked());
						
						if (view_esayLogin.isChecked()) { // 流畅登录
							intent = new Intent(MainActivity.this, CmdActivity.class);
						} else { // 默认登录
							intent = new Intent(MainActivity.this, MapActivity.class);
						}
						
						SharedPreferences MAP_LOGIN = getSharedPreferences(SHARE_LOGIN_TAG, MODE_PRIVATE);
						// DEVICE_TAG is generated only once, as the MD5 of the user name plus the
						// current seconds, and is kept across later logins.
						String str_device = MAP_LOGIN.getString("DEVICE_TAG", "");
						
						if (Common.isEmpty(str_device)) {
							// 首次登录时生成设备标识
							String time = String.valueOf((int) (System.currentTimeMillis() / 1000));
							MAP_LOGIN.edit().putString("DEVICE_TAG", Common.md5(str_user_name + time)).commit();
						}
						
						intent.putExtra("str_user_name", str_user_name); // 登录用户名
						intent.putExtra("str_password", str_password); // 密码(登录密码)							
						intent.putExtra("is_forwarding", jo_info.getString("is_forwarding"));
						intent.putExtra("parent_id",jo_info.getString("parent_id"));
						// CLEAR_TOP removes any activities above an existing instance of the
						// target in the back stack.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						
					}else{
						new AlertDialog.Builder(MainActivity.this)
						.setTitle("消息提示")
						.setMessage(jo.getString("info"))
						.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,	int which) {
								try {
									// An exact match of this info text reveals the phone field.
									// Leaving that field then runs get_phone(), which shows the
									// code row, and the next submit becomes a bind-phone
									// check_code.
									if (jo.getString("info").equals("请绑定手机号")) {
										et_phone.setVisibility(View.VISIBLE);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}).create().show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MainActivity.this, "网络无法连接，请重试。", Toast.LENGTH_SHORT).show();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mPLoading.cancel();
				Toast.makeText(MainActivity.this, "网络无法连接，请确认是否已联网。", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	/**
	 * Verifies an SMS code in one of two ways. In password mode it sends a GET with the typed
	 * credentials to bind the phone, then on the success dialog's OK it saves preferences and
	 * opens the target. In code mode it sends a POST signed with the "wxs" pair plus the random
	 * value and the hashed new password, and on success logs in as the user name the server
	 * returns.
	 */
	private void check_code(){
		
		common = new Common();
		
		// 当前时间
		String t = String.valueOf((int)(System.currentTimeMillis() / 1000));
		String u,p ;
		if (rb_loginType_pwd.isChecked()) {
			u = str_user_name;
			p = str_password;
			
				try {
					String str_url = str_host+"/AppApi/login_check_code/client_type/android" + 
							"/t/"+t+ "/u/" +u+ "/q/"+ Common.toSign(u, p, t)+"/code/"+et_code.getText().toString().trim() ;
					HttpUtils http_get = new HttpUtils();
					http_get.send(HttpMethod.GET, str_url, new RequestCallBack<String>() {
						
						@Override
						public void onLoading(long total, long current,	boolean isUploading) {

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								
								final JSONObject jo = StringUtils.toJSONObject(responseInfo.result);
								
								if(jo.getString("status").equals("1")){
									final JSONObject jo_info = jo.getJSONObject("info");
									new AlertDialog.Builder(MainActivity.this)
									.setTitle("消息提示")
									.setMessage("手机绑定成功")
									.setPositiveButton("确定",new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,	int which) {
											/** 保存用户名密码等 */
											saveSharePreferences(true, true,view_esayLogin.isChecked(),view_testUrl.isChecked());
											
											if (view_esayLogin.isChecked()) { // 流畅登录
												intent = new Intent(MainActivity.this, CmdActivity.class);
											} else { // 默认登录
												intent = new Intent(MainActivity.this, MapActivity.class);
											}
											
											try {
												// The server's user_name is passed on, not the typed
												// one.
												intent.putExtra("str_user_name", jo_info.getString("user_name")); // 登录用户名
											} catch (JSONException e1) {
												e1.printStackTrace();
											}
											intent.putExtra("str_password", str_password); // 密码(登录密码)
											try {
												intent.putExtra("is_forwarding", jo_info.getString("is_forwarding"));
												intent.putExtra("parent_id",jo_info.getString("parent_id"));
											} catch (JSONException e) {
												e.printStackTrace();
											}
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
										}
									}).create().show();
								}else{
									new AlertDialog.Builder(MainActivity.this)
									.setTitle("消息提示")
									.setMessage(jo.getString("info"))
									.setPositiveButton("确定", null)
									.create().show();
								}
							} catch (JSONException e) {
								Toast.makeText(MainActivity.this, "网络无法连接，请重试。", Toast.LENGTH_SHORT).show();
							}
							
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(MainActivity.this, "网络无法连接，请确认是否已联网。", Toast.LENGTH_SHORT).show();
						}
					});
					
				} catch (Exception e) {
					e.printStackTrace();
				}
		}else{
			u = "wxs";
			p = "wxs";
			
			try {
				String str_url = str_host+"/AppApi/login_check_code/client_type/android" + 
						"/t/"+t+ "/u/" +u+ "/q/"+ Common.toSign(u, p, t)+"/code/"+et_code.getText().toString().trim() +"/random/"+str_random ;
				
				RequestParams params = new RequestParams();
				// The new password is hashed with Common.md5 before it is sent in the POST body.
				params.addBodyParameter("np", Common.md5(str_password)); // 新密码通过post传输
				
				HttpUtils http = new HttpUtils();
				http.send(HttpMethod.POST, str_url,
						params,
						new RequestCallBack<String>() {
					
							@Override
							public void onStart() {

							}

							@Override
							public void onLoading(long total, long current,	boolean isUploading) {

							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								try {
									final JSONObject jo = StringUtils.toJSONObject(responseInfo.result);
									
									if(jo.getString("status").equals("1")){
										
										final JSONObject jo_info = jo.getJSONObject("info");
										
										if (view_esayLogin.isChecked()) { // 流畅登录
											intent = new Intent(MainActivity.this, CmdActivity.class);
										} else { // 默认登录
											intent = new Intent(MainActivity.this, MapActivity.class);
										}

										// 登录用户名
										old_user_name = jo_info.getString("user_name");
										old_pwd = str_password ;
										intent.putExtra("str_user_name", old_user_name);
										intent.putExtra("str_password", str_password); // 密码(登录密码)
										
										try {
											intent.putExtra("is_forwarding", jo_info.getString("is_forwarding"));
											intent.putExtra("parent_id",jo_info.getString("parent_id"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
										
										// Set before saveSharePreferences so the saved user name
										// is the server's value.
										view_userName.setText(old_user_name);
										
										/** 保存用户名密码等 */
										saveSharePreferences(true, true,view_esayLogin.isChecked(),view_testUrl.isChecked());
										
										// saveSharePreferences writes the password field's text,
										// which was cleared when code mode was entered, so these
										// writes replace both keys with the server user name and
										// the new password.
										SharedPreferences share = getSharedPreferences(SHARE_LOGIN_TAG, MODE_PRIVATE);
										share.edit().putString(SHARE_LOGIN_USERNAME, old_user_name)
												.commit();
										share.edit().putString(SHARE_LOGIN_PASSWORD, str_password)
												.commit();
										
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                	    startActivity(intent);
									}else{
										new AlertDialog.Builder(MainActivity.this)
										.setTitle("消息提示")
										.setMessage(jo.getString("info"))
										.setPositiveButton("确定", null)
										.create().show();
									}
								} catch (JSONException e) {
									Toast.makeText(MainActivity.this, "网络无法连接，请重试。", Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								Toast.makeText(MainActivity.this, "网络无法连接，请确认是否已联网。", Toast.LENGTH_SHORT).show();
							}
				});
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		
	}
	
	
	/** Menu */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
    /**
     * An item whose id is Menu.NONE (0) finishes the activity and ends the process; other ids do
     * nothing beyond super.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	super.onMenuItemSelected(featureId, item);
    	switch (item.getItemId()) {
		case Menu.NONE:
			this.finish();
			System.exit(0);
			break;
		}
    	return true;
    }

    /**
     * The first back press cancels the loading dialog and arms isQuit; a second press within 2000
     * ms finishes and exits. Every key returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if (!isQuit) {
    			isQuit = true;
    			if (mPLoading != null) {
					mPLoading.cancel();
				}
    			Toast.makeText(getBaseContext(), "再按一次返回键退出程序", Toast.LENGTH_SHORT).show();
    			TimerTask task = new TimerTask() {
    				@Override
    				public void run() {
    					isQuit = false;
    				}
    			};
    			timer.schedule(task, 2000);
    		}else{
    			this.finish();
    			System.exit(0);
    		}//if (!isQuit)
    	}
    	return false;
    }
    
    


	@Override
	protected void onStart() {
		super.onStart();
		
		// Boolean.valueOf is true only for "true" in any case, so "TRUE" triggers the dialog and a
		// missing or other value does not.
		String str_checkUpdate = getIntent().getStringExtra("checkUpdate");
		boolean checkUpdate = Boolean.valueOf(str_checkUpdate);
		if (CheckLoginCount == 0 && str_checkUpdate != null && checkUpdate){
			UpdateManager manager = new UpdateManager(this);
	        manager.showUpdateDialog();
			CheckLoginCount++;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}


	/**
	 * 
	 * 方法名称：saveSharePreferences<br/>
	 * 方法描述：保存用户名,密码,自动登录等信息.<br/>
	 * @param saveUserName
	 * @param savePassword
	 * @param saveEsayLogin
	 * @param saveTestUrl
	 */
	private void saveSharePreferences(boolean saveUserName,boolean savePassword,boolean saveEsayLogin,boolean saveTestUrl) {
		// Reads the user name and password from the views, not from str_user_name or str_password,
		// and commits each key separately. A false flag writes "" instead.
		SharedPreferences share = getSharedPreferences(SHARE_LOGIN_TAG, MODE_PRIVATE);
		if (saveUserName) { // 保存用户名
			share.edit().putString(SHARE_LOGIN_USERNAME, view_userName.getText().toString()).commit();
		} else {
			share.edit().putString(SHARE_LOGIN_USERNAME, "").commit();
		}
		if (savePassword) { // 保存密码
			share.edit().putString(SHARE_LOGIN_PASSWORD, view_password.getText().toString()).commit();
		} else {
			share.edit().putString(SHARE_LOGIN_PASSWORD, "").commit();
		}
		// 密码总要保存(服务和各页面用它签名)，记住密码只决定下次是否自动填入
		share.edit().putBoolean(SHARE_LOGIN_REMEMBER, view_remember.isChecked()).commit();
		if (saveEsayLogin) { // 保存自动登录
			share.edit().putString(SHARE_LOGIN_ESAY_LOGIN, "1").commit();
		} else {
			share.edit().putString(SHARE_LOGIN_ESAY_LOGIN, "").commit();
		}
		if (saveTestUrl) { // 保存是否测试环境
			// "testUrl" is stored as "1" or "" under a literal key, unlike the other values.
			share.edit().putString("testUrl", "1").commit();
		} else {
			share.edit().putString("testUrl", "").commit();
		}
	}
	
	/**
	 * 
	 * 方法名称：clearSharePassword<br/>
	 * 方法描述：清除密码数据.<br/>
	 */
	private void clearSharePassword() {
		SharedPreferences share = getSharedPreferences(SHARE_LOGIN_TAG, MODE_PRIVATE);
		share.edit().putString(SHARE_LOGIN_PASSWORD, "").commit();
	}
	
	
	/**
	 * Inflates the same login layout without attaching it to the container; the fragment holds no
	 * state.
	 */
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.login_main, container,
					false);
			return rootView;
		}
	}
}
