/*
 * Login screen for the repair-dealer app, offering two modes chosen by a radio group: account name
 * and password, or phone number plus a six-digit SMS code. Submitting either form builds a signed
 * GET URL (seconds timestamp, user name, Common.toSign) and sends it with xUtils HttpUtils; each
 * response is a JSON object whose "status" is "1" on success and whose "info" is either a detail
 * object or a message for a dialog. A successful login saves the form to the MAP_SHARE_LOGIN_TAG
 * preferences and opens CmdActivity or MapActivity, depending on the quick-login box. Two
 * background threads count seconds down in the shared wait_time field and post ticks to mHandler,
 * which updates the send-code button or unlocks another code request on the UI thread.
 */
package zentebex.weixiushang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import zentebex.app.common.StringUtils;
import zentebex.common.Common;
import zentebex.common.UpdateManager;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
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

public class MainActivity2015_03_26 extends Activity {

	private static final String TAG = null;

	private TextView TVTitle;

	private Button btn;

	private CheckBox view_testUrl;

	private CheckBox view_remember;

	private EditText view_password;

	private Button view_loginSubmit;

	private CheckBox view_esayLogin;

	/**
	 * Static, so the send-code button lock is shared by every instance of this activity; it is
	 * true when no countdown is running, and wait_send only starts a new countdown while it is
	 * true.
	 */
	private static boolean is_wait_time = true;

	@ViewInject(R.id.user_name)
	private EditText view_userName;

	@ViewInject(R.id.et_phone)
	private EditText et_phone;

	@ViewInject(R.id.et_code)
	private EditText et_code;

	@ViewInject(R.id.ll_send_code)
	private LinearLayout ll_send_code;

	@ViewInject(R.id.btn_send_code)
	private Button btn_send_code;

	@ViewInject(R.id.txt_code_name)
	private TextView txt_code_name;

	@ViewInject(R.id.rb_loginType_pwd)
	private RadioButton rb_loginType_pwd;

	@ViewInject(R.id.rb_loginType_code)
	private RadioButton rb_loginType_code;

	/**
	 * Created in check_login's onStart callback and cancelled in onSuccess or onFailure, so it
	 * exists only after a login request has begun.
	 */
	private ProgressDialog selectorDialog;
	private Intent intent;

	private String str_host = "http://www.fixdesk.example/"; // 域名
	private String str_user_name;
	private String str_password;
	private String str_url;

	// 记住用户名和密码
	private final String SHARE_LOGIN_TAG = "MAP_SHARE_LOGIN_TAG";
	private String SHARE_LOGIN_USERNAME = "MAP_LOGIN_USERNAME";
	private String SHARE_LOGIN_PASSWORD = "MAP_LOGIN_PASSWORD";
	private String SHARE_LOGIN_ESAY_LOGIN = "MAP_LOGIN_ESAY_LOGIN";
	private String SHARE_LOGIN_REMEMBER = "MAP_LOGIN_REMEMBER"; // 记住密码：下次是否自动填入密码

	/**
	 * Back-press state for the exit-on-second-press logic in onKeyDown; a timer task resets it to
	 * false after two seconds.
	 */
	private static Boolean isQuit = false;
	/**
	 * Static, so the update dialog in onStart appears at most once while the class stays loaded,
	 * not once per activity instance.
	 */
	private static int CheckLoginCount = 0;

	private String guangbo_send_socket = "zentebex.weixiushang.MapActivity.send_socket";

	private Common common;

	/**
	 * Seconds left in whichever countdown is running; get_code sets it to 5 and btn_get_code sets
	 * it to 30, so starting one countdown resets the other.
	 */
	private int wait_time = 30;

	private final int cmd_wait_time = 100; // 发送验证码等待，操作

	private final int cmd_waitSendCode = 101; // 倒计时操作

	/**
	 * Runs on the main thread and receives the one-second ticks from WaitSendThread and
	 * WaitSendCodeThread, so button changes happen on the UI thread; both threads stop once
	 * wait_time drops below zero.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// The button shows the current value before it is decremented, so a start of 30 shows
			// 30秒 down to 0秒, then the resend text at 0, and wait_time ends at -1, which stops the
			// thread's loop.
			case cmd_wait_time:
				btn_send_code.setText(wait_time + "秒");
				if (wait_time <= 0) {
					is_wait_time = true;
					btn_send_code.setText("重新发送");
					btn_send_code.setEnabled(true);
				}
				wait_time--;
				break;
			// Short lockout after an automatic code request: when it reaches zero, is_send_code is
			// cleared so that leaving the user-name field can request another code.
			case cmd_waitSendCode:
				if (wait_time <= 0) {
					is_send_code = false;
				}
				wait_time--;
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * A single shared SecureRandom, so each call to newRandom draws from the same generator.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * nextInt(900000) returns 0 to 899999; adding 100000 gives 100000 to 999999, so the result is
	 * always six digits, e.g. a draw of 23456 yields "123456".
	 */
	private static String newRandom() {
		return String.valueOf(100000 + RANDOM.nextInt(999999 - 100000 + 1));
	}

	/**
	 * Sent with each automatic code request and sent again with the code check in phone mode, so
	 * it is replaced only when a new code is requested in user_name_focusChange.
	 */
	private String str_random = newRandom();

	/**
	 * True from a get_code request until the WaitSendCodeThread countdown clears it; while it is
	 * true, leaving the user-name field does not request another code.
	 */
	private boolean is_send_code = false;

	/**
	 * Runs when the login-type radio selection changes and reconfigures the shared user-name and
	 * password fields, because phone mode reuses them for the phone number and the SMS code.
	 */
	@OnRadioGroupCheckedChange(R.id.rg_radioGroup)
	private void changeloginType(RadioGroup group, int checkedId) {
		System.out.println("trace , @OnRadioGroupCheckedChange");
		if (group.getCheckedRadioButtonId() == R.id.rb_loginType_pwd) {
			// Password mode: masked text up to 40 characters, and a user name up to 60 characters.
			view_password.setHint(R.string.login_password);
			view_password.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			view_password.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			view_password.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					40) });

			view_userName.setHint(R.string.login_username);
			view_userName.setInputType(InputType.TYPE_CLASS_TEXT);
			view_userName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					60) });
		} else {
			// Code mode: the password field is cleared and becomes a visible numeric field capped
			// at six digits, the length submitListener requires for a code.
			view_password.setText("");
			view_password.setHint(R.string.login_code);
			view_password.setInputType(InputType.TYPE_CLASS_NUMBER);
			view_password.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					6) });
			view_password
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());

			// A user name that is already an 11-digit number is kept as the phone number; anything
			// else is cleared and the field switches to phone input capped at 11 characters.
			String phone = view_userName.getText().toString().trim();
			if (phone.length() != 11 || !Common.isNumeric(phone)) {
				view_userName.setText("");
				view_userName.setHint(R.string.login_input_phone);
				view_userName.setInputType(InputType.TYPE_CLASS_PHONE);
				view_userName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						11) });
			}
		}
	}

	// 离开输入框
	@OnFocusChange(R.id.user_name)
	private void user_name_focusChange(View v, boolean hasFocus) {
		// Only on losing focus, and only for a valid 11-digit number with no lockout running,
		// draws a fresh random value and asks the server to text a code, signing with the fixed
		// "wxs" credentials because the user has no password in this mode.
		if (!hasFocus) {
			String phone = view_userName.getText().toString().trim();
			if (phone.length() != 11 || !Common.isNumeric(phone)) {
				Toast.makeText(this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
			} else {
				if (!is_send_code) {
					str_random = newRandom();
					get_code("wxs", "wxs");
				}
			}
		}
	}

	/**
	 * Requests an SMS code for the number in view_userName; the phone check is repeated here so
	 * the method is safe on its own, and the random value currently in str_random goes into the
	 * URL.
	 */
	private void get_code(String userName, String password) {
		common = new Common();
		String phone = view_userName.getText().toString().trim();
		if (phone.length() != 11 || !Common.isNumeric(phone)) {
			Toast.makeText(this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
		} else {
			// Sets a five-second lockout and marks a send as pending before the request is made,
			// so repeated focus changes cannot trigger a second request meanwhile.
			wait_time = 5;
			is_send_code = true;
			wait_send_code();

			// currentTimeMillis has 13 digits, so keeping the first 10 gives whole seconds; the
			// same string goes into the URL and into toSign so both sides can check the signature.
			String timestamp = String.valueOf(System.currentTimeMillis())
					.substring(0, 10);

			try {
				// Path segments in order: send_phone_code endpoint, client type, t=timestamp,
				// u=user, q=signature, phone, random.
				String str_url = str_host
						+ "/AppApi/send_phone_code/client_type/android/t/"
						+ timestamp + "/u/" + userName + "/q/"
						+ common.toSign(userName, password, timestamp)
						+ "/phone/" + phone + "/random/" + str_random;
				System.out.println("trace , " + str_url);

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
								System.out.println("trace , "
										+ responseInfo.result);
								try {
									// The parsed JSON is only logged; the toast below appears on
									// any HTTP success, whatever the status field says.
									JSONObject json = StringUtils
											.toJSONObject(responseInfo.result);
									System.out.println("trace , "
											+ json.toString());

								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Reached even when parsing threw, because the catch only prints
								// the stack trace.
								Toast.makeText(MainActivity2015_03_26.this,
										"正在发送短信验证", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								Toast.makeText(MainActivity2015_03_26.this,
										"网络无法连接，请确认是否已联网。", Toast.LENGTH_SHORT)
										.show();
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 登陆验证手机字段
	private void get_phone() {
		// Asks the server whether the number in et_phone can be used for the account being logged
		// in, signing with the credentials captured by submitListener; on status "1" it reveals
		// the code-entry row so the user can request a code.
		common = new Common();
		String phone = et_phone.getText().toString().trim();
		// Rejects numbers of ten digits or fewer or with non-digits; unlike the other checks it
		// does not cap the length at 11.
		if (phone.length() <= 10 || !Common.isNumeric(phone)) {
			Toast.makeText(this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
		} else {
			String timestamp = String.valueOf(System.currentTimeMillis())
					.substring(0, 10);
			String userName = str_user_name;
			String password = str_password;
			try {
				String str_url = str_host
						+ "/AppApi/login_check_phone/client_type/android/t/"
						+ timestamp + "/u/" + userName + "/q/"
						+ common.toSign(userName, password, timestamp)
						+ "/phone/" + phone;
				System.out.println("trace , " + str_url);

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
								System.out.println("trace , "
										+ responseInfo.result);
								try {
									JSONObject json = StringUtils
											.toJSONObject(responseInfo.result);
									System.out.println("trace , "
											+ json.toString());
									// The visibility of ll_send_code is the state submitListener
									// reads next: visible sends the next submit to check_code,
									// gone keeps it on get_phone.
									if (json.getString("status").equals("1")) {
										ll_send_code.setVisibility(View.VISIBLE);
										Toast.makeText(
												MainActivity2015_03_26.this,
												"请点击获取验证码", Toast.LENGTH_SHORT)
												.show();
									} else {
										ll_send_code.setVisibility(View.GONE);
										new AlertDialog.Builder(
												MainActivity2015_03_26.this)
												.setTitle("消息提示")
												.setMessage(
														json.getString("info"))
												.setPositiveButton("确定", null)
												.create().show();
									}
								} catch (JSONException e) {
									Toast.makeText(
											MainActivity2015_03_26.this,
											"网络无法连接，请重试。", Toast.LENGTH_SHORT)
											.show();
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								Toast.makeText(MainActivity2015_03_26.this,
										"网络无法连接，请确认是否已联网。", Toast.LENGTH_SHORT)
										.show();
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 离开输入框
	@OnFocusChange(R.id.et_phone)
	private void et_get_phone(View v, boolean hasFocus) {
		// Checks the phone number as soon as the user leaves the phone field, not only on submit.
		if (!hasFocus) {
			get_phone();
		}
	}

	// 点击获取验证码方法
	@OnClick(R.id.btn_send_code)
	private void btn_get_code(View v) {
		// Sends a code to the number in et_phone for the logged-in account's binding flow, with a
		// 30-second resend lockout; this request has no random segment, unlike get_code.
		common = new Common();
		String phone = et_phone.getText().toString().trim();
		if (phone.length() != 11 || !Common.isNumeric(phone)) {
			Toast.makeText(this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
		} else {

			// Sets the countdown before wait_send starts the thread, because the thread loops only
			// while wait_time is non-negative.
			wait_time = 30;
			wait_send();

			String timestamp = String.valueOf(System.currentTimeMillis())
					.substring(0, 10);
			String userName = str_user_name;
			String password = str_password;

			try {
				String str_url = str_host
						+ "/AppApi/send_phone_code/client_type/android/t/"
						+ timestamp + "/u/" + userName + "/q/"
						+ common.toSign(userName, password, timestamp)
						+ "/phone/"
						+ et_phone.getText().toString().trim().toString();
				System.out.println("trace , " + str_url);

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
								System.out.println("trace , "
										+ responseInfo.result);
								try {
									JSONObject json = StringUtils
											.toJSONObject(responseInfo.result);
									System.out.println("trace , "
											+ json.toString());

								} catch (JSONException e) {
									e.printStackTrace();
								}
								Toast.makeText(MainActivity2015_03_26.this,
										"正在发送短信验证", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								Toast.makeText(MainActivity2015_03_26.this,
										"网络无法连接，请确认是否已联网。", Toast.LENGTH_SHORT)
										.show();
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts the button countdown only if none is running, and disables the button until the
	 * handler re-enables it at zero.
	 */
	private void wait_send() {
		if (is_wait_time) {
			is_wait_time = false;
			btn_send_code.setEnabled(false);
			new WaitSendThread().start();
		}
	}

	/**
	 * Starts the lockout countdown only while a code send is marked pending, which get_code has
	 * just set.
	 */
	private void wait_send_code() {
		if (is_send_code) {
			new WaitSendCodeThread().start();
		}
	}

	/**
	 * The order matters: the custom title feature must be requested before setContentView, and
	 * injection must run before initView, which uses injected views such as view_userName and
	 * txt_code_name.
	 */
	@Override
	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.login_main);
		// Fills the @ViewInject fields and wires the annotated handlers, the radio-group, focus
		// and click methods above.
		ViewUtils.inject(this);
		findViewsById();
		initView();
		setListener();

	}

	/**
	 * Looks up the views that are not injected by annotation; setListener and initView rely on
	 * these fields being set first.
	 */
	private void findViewsById() {
		view_password = (EditText) findViewById(R.id.password);// 密码输入框
		view_remember = (CheckBox) findViewById(R.id.loginRemember);// 记住密码
		view_esayLogin = (CheckBox) findViewById(R.id.esayLogin); // 简洁登录
		view_loginSubmit = (Button) findViewById(R.id.login);// 登录按钮
		view_testUrl = (CheckBox) findViewById(R.id.chkTestUrl); // 使用测试url
	}

	/**
	 * The remember box only shows a hint toast; its state is stored by saveSharePreferences after
	 * a successful login.
	 */
	private void setListener() {
		// 记住密码
		view_remember.setOnCheckedChangeListener(rememberMeListener);
		// 提交
		view_loginSubmit.setOnClickListener(submitListener);
	}

	/**
	 * Sets up the custom title bar, fills the form from stored preferences, shows the app version
	 * name, and creates the Common instance that check_login uses.
	 */
	private void initView() {

		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar); // 自定义标题栏
		LinearLayout btn_back = (LinearLayout) findViewById(R.id.btn_title_bar_back);
		btn_back.setVisibility(View.GONE);
		ImageView icon = (ImageView) findViewById(R.id.icon_title_bar);
		icon.setVisibility(View.VISIBLE);
		TextView title = (TextView) findViewById(R.id.txt_title_bar);
		title.setText("维修商接单登录");

		// Empty defaults mean a first launch leaves the fields blank and the boxes unchanged.
		SharedPreferences share = getSharedPreferences(SHARE_LOGIN_TAG, MODE_PRIVATE);

		String userName = share.getString(SHARE_LOGIN_USERNAME, "");
		String password = share.getString(SHARE_LOGIN_PASSWORD, "");
		String esay_login = share.getString(SHARE_LOGIN_ESAY_LOGIN, "");

		if (!"".equals(userName)) {
			view_userName.setText(userName);
		}
		// The password is always stored after a successful password login, so only the remember
		// flag decides whether it is filled in; a missing flag defaults to true.
		if (!"".equals(password) && share.getBoolean(SHARE_LOGIN_REMEMBER, true)) {
			view_password.setText(password);
			view_remember.setChecked(true);
		}
		if ("1".equals(esay_login)) {
			view_esayLogin.setChecked(true);
		}

		// With a saved password already filled in, focus goes to the login button so a single tap
		// submits.
		if (view_password.getText().toString().length() > 0) {
			view_loginSubmit.requestFocus();
		}

		// Shows this package's versionName; a missing package only prints the stack trace and
		// leaves the text as it was.
		try {
			txt_code_name.setText(getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		common = new Common();
	}

	/**
	 * 用户名密码登录验证
	 */
	public void check_login() {

		// Uses the common field created in initView instead of making a new one; str_user_name and
		// str_password must already have been set by submitListener.
		String timestamp = String.valueOf(System.currentTimeMillis()).substring(
				0, 10);
		String userName = str_user_name;
		String password = str_password;

		String str_url = str_host
				+ "/AppApi/login_check_login/client_type/android/t/" + timestamp
				+ "/u/" + userName + "/q/"
				+ common.toSign(userName, password, timestamp);
		System.out.println("trace , " + str_url);

		HttpUtils http_get = new HttpUtils();
		http_get.send(HttpRequest.HttpMethod.GET, str_url,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						// Not cancelable by the user; only onSuccess or onFailure closes it.
						selectorDialog = ProgressDialog.show(
								MainActivity2015_03_26.this, null, "提交中，请稍候...",
								true, false);
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						selectorDialog.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						selectorDialog.cancel();
						System.out.println("trace , " + responseInfo.result);
						try {
							JSONObject json = StringUtils
									.toJSONObject(responseInfo.result);
							// On success the form is saved first, so the next launch can fill it
							// in, and then the target screen is chosen by the quick-login box.
							if (json.getString("status").equals("1")) {
								JSONObject info = json.getJSONObject("info");
								saveSharePreferences(true, true,
										view_esayLogin.isChecked(),
										view_testUrl.isChecked());

								if (view_esayLogin.isChecked()) {
									intent = new Intent(
											MainActivity2015_03_26.this,
											CmdActivity.class);
								} else {
									intent = new Intent(
											MainActivity2015_03_26.this,
											MapActivity.class);
								}
								// Reads the same preferences file as SHARE_LOGIN_TAG and creates
								// DEVICE_TAG only once, as md5 of the user name joined to the
								// current seconds, so later logins keep the first value.
								SharedPreferences MAP_LOGIN = getSharedPreferences(
										"MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
								String str_device = MAP_LOGIN.getString(
										"DEVICE_TAG", "");
								if (Common.isEmpty(str_device)) {
									String time = String
											.valueOf((int) (System
													.currentTimeMillis() / 1000));
									MAP_LOGIN
											.edit()
											.putString(
													"DEVICE_TAG",
													Common.md5(str_user_name
															+ time)).commit();
								}

								// The next screen gets the credentials and two fields from the
								// server's info object; a missing key throws JSONException and
								// lands in the network-error toast below.
								intent.putExtra("str_user_name", str_user_name);
								intent.putExtra("str_password", str_password);
								intent.putExtra("is_forwarding",
										info.getString("is_forwarding"));
								intent.putExtra("parent_id",
										info.getString("parent_id"));

								// Clears any activities above the target in the task if it is
								// already running, instead of stacking a second copy.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							} else {
								// On failure the server's message is shown, and if it is exactly
								// the bind-phone message, pressing OK reveals et_phone so the next
								// submit goes to get_phone.
								new AlertDialog.Builder(
										MainActivity2015_03_26.this)
										.setTitle("消息提示")
										.setMessage(json.getString("info"))
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														try {
															if (json.getString(
																	"info")
																	.equals("请绑定手机号")) {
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
							Toast.makeText(MainActivity2015_03_26.this,
									"网络无法连接，请重试。", Toast.LENGTH_SHORT).show();
						} catch (NoSuchAlgorithmException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						selectorDialog.cancel();
						Toast.makeText(MainActivity2015_03_26.this,
								"网络无法连接，请确认是否已联网。", Toast.LENGTH_SHORT).show();
					}
				});
	}

	// 验证手机验证码
	private void check_code() {
		// Checks an SMS code in one of two ways, chosen by the radio buttons: binding a phone to a
		// password account using the et_code field, or logging in by phone with the code typed
		// into the password field.
		common = new Common();
		String timestamp = String.valueOf(System.currentTimeMillis()).substring(
				0, 10);
		// Binding branch, signed with the account's own credentials; no random value is sent.
		if (rb_loginType_pwd.isChecked()) {
			String userName = str_user_name;
			String password = str_password;
			try {
				String str_url = str_host
						+ "/AppApi/login_check_code/client_type/android/t/"
						+ timestamp + "/u/" + userName + "/q/"
						+ common.toSign(userName, password, timestamp)
						+ "/code/"
						+ et_code.getText().toString().trim().toString();
				System.out.println("trace , " + str_url);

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
								System.out.println("trace , "
										+ responseInfo.result);
								try {
									JSONObject json = StringUtils
											.toJSONObject(responseInfo.result);
									System.out.println("trace , "
											+ json.toString());
									if (json.getString("status").equals("1")) {
										// Final so the dialog's click listener can read it; the
										// login completes only after the user accepts the binding
										// message.
										final JSONObject info = json
												.getJSONObject("info");
										new AlertDialog.Builder(
												MainActivity2015_03_26.this)
												.setTitle("消息提示")
												.setMessage("手机绑定成功")
												.setPositiveButton(
														"确定",
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																// Same save, target choice and extras as
																// check_login, but without the DEVICE_TAG step.
																saveSharePreferences(
																		true,
																		true,
																		view_esayLogin
																				.isChecked(),
																		view_testUrl
																				.isChecked());
																if (view_esayLogin
																		.isChecked()) {
																	intent = new Intent(
																			MainActivity2015_03_26.this,
																			CmdActivity.class);
																} else {
																	intent = new Intent(
																			MainActivity2015_03_26.this,
																			MapActivity.class);
																}

																intent.putExtra(
																		"str_user_name",
																		str_user_name);
																intent.putExtra(
																		"str_password",
																		str_password);
																try {
																	intent.putExtra(
																			"is_forwarding",
																			info.getString("is_forwarding"));
																	intent.putExtra(
																			"parent_id",
																			info.getString("parent_id"));
																} catch (JSONException e) {
																	e.printStackTrace();
																}
																intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
																startActivity(intent);
															}
														}).create().show();
									} else {
										new AlertDialog.Builder(
												MainActivity2015_03_26.this)
												.setTitle("消息提示")
												.setMessage(
														json.getString("info"))
												.setPositiveButton("确定", null)
												.create().show();
									}
								} catch (JSONException e) {
									Toast.makeText(
											MainActivity2015_03_26.this,
											"网络无法连接，请重试。", Toast.LENGTH_SHORT)
											.show();
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								Toast.makeText(MainActivity2015_03_26.this,
										"网络无法连接，请确认是否已联网。", Toast.LENGTH_SHORT)
										.show();
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Phone-login branch, signed with the same fixed credentials get_code used; sending
			// the same str_random lets the server match this check to that code request.
			String userName = "wxs";
			String password = "wxs";
			try {
				String str_url = str_host
						+ "/AppApi/login_check_code/client_type/android/t/"
						+ timestamp + "/u/" + userName + "/q/"
						+ common.toSign(userName, password, timestamp)
						+ "/code/" + str_password // 动态码登录时验证码输入在密码框
						+ "/random/" + str_random;
				System.out.println("trace , " + str_url);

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
								System.out.println("trace , "
										+ responseInfo.result);
								try {
									JSONObject json = StringUtils
											.toJSONObject(responseInfo.result);
									System.out.println("trace , "
											+ json.toString());
									// On success this branch opens the next screen directly,
									// without a dialog and without saving preferences.
									if (json.getString("status").equals("1")) {
										final JSONObject info = json
												.getJSONObject("info");
										// str_user_name here is the phone number and str_password
										// the code, as read by submitListener.
										if (view_esayLogin.isChecked()) {
											intent = new Intent(
													MainActivity2015_03_26.this,
													CmdActivity.class);
										} else {
											intent = new Intent(
													MainActivity2015_03_26.this,
													MapActivity.class);
										}

										intent.putExtra("str_user_name",
												str_user_name);
										intent.putExtra("str_password",
												str_password);
										try {
											intent.putExtra("is_forwarding",
													info.getString("is_forwarding"));
											intent.putExtra("parent_id",
													info.getString("parent_id"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
									} else {
										new AlertDialog.Builder(
												MainActivity2015_03_26.this)
												.setTitle("消息提示")
												.setMessage(
														json.getString("info"))
												.setPositiveButton("确定", null)
												.create().show();
									}
								} catch (JSONException e) {
									Toast.makeText(
											MainActivity2015_03_26.this,
											"网络无法连接，请重试。", Toast.LENGTH_SHORT)
											.show();
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								Toast.makeText(MainActivity2015_03_26.this,
										"网络无法连接，请确认是否已联网。", Toast.LENGTH_SHORT)
										.show();
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 记住密码状态切换处理
	 */
	private CompoundButton.OnCheckedChangeListener rememberMeListener = new CompoundButton.OnCheckedChangeListener() {

		// Only informs the user; nothing is stored until a login succeeds.
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (view_remember.isChecked()) {
				Toast.makeText(MainActivity2015_03_26.this,
						"如果登录成功,以后账号和密码会自动输入!", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 处理提交按钮点击时的逻辑
	 */
	private View.OnClickListener submitListener = new View.OnClickListener() {

		// Captures the trimmed fields into str_user_name and str_password, which every request
		// method reads, and then picks a request by login mode and by which phone-binding views
		// are showing.
		@Override
		public void onClick(View v) {
			str_user_name = view_userName.getText().toString().trim();
			str_password = view_password.getText().toString().trim();

			// Password mode is a three-step flow driven by view visibility: check_login, then
			// get_phone once et_phone is shown, then check_code once ll_send_code is shown.
			if (rb_loginType_pwd.isChecked()) {
				if (!"".equals(str_user_name) && !"".equals(str_password)) {// 用户名、密码不为空

					common = new Common();
					// 如果出现验证码提示框
					// 判断输入框中验证码是否填写正确，如果不正确提示重新输入
					if (ll_send_code.getVisibility() == View.VISIBLE) {
						// The code is required only after the code row is visible; it must be
						// numeric with more than five digits, e.g. "12345" is rejected and
						// "123456" accepted.
						String yanzhengma = et_code.getText().toString().trim();
						if (StringUtils.isEmpty(yanzhengma)
								|| !Common.isNumeric(yanzhengma)
								|| yanzhengma.length() <= 5) {
							Toast.makeText(MainActivity2015_03_26.this,
									"验证码有误，请重新输入验证码", Toast.LENGTH_SHORT)
									.show();
							return;
						}
					}

					// Phone shown but code row hidden means the number has not yet been accepted
					// by get_phone; both shown means a code can be checked.
					if (ll_send_code.getVisibility() == View.GONE
							&& et_phone.getVisibility() == View.VISIBLE) {
						get_phone();
					} else if (ll_send_code.getVisibility() == View.VISIBLE
							&& et_phone.getVisibility() == View.VISIBLE) {
						check_code();
					} else {
						check_login();
					}
				} else {
					new AlertDialog.Builder(MainActivity2015_03_26.this)
							.setIcon(
									getResources().getDrawable(
											R.drawable.login_error_icon))
							.setTitle("登录失败")
							.setMessage("用户名或者密码不能为空，\n请输入后再登录！").create()
							.show();
				}
			} else {
				// Phone mode needs exactly 11 digits and a six-digit code before any request is
				// sent.
				if (!"".equals(str_user_name) && !"".equals(str_password)) {
					if (!Common.isNumeric(str_user_name)
							|| str_user_name.length() != 11) {
						Toast.makeText(MainActivity2015_03_26.this, "手机号有误，请重新输入手机号",
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (!Common.isNumeric(str_password)
							|| str_password.length() != 6) {
						Toast.makeText(MainActivity2015_03_26.this,
								"验证码有误，请重新输入验证码", Toast.LENGTH_SHORT).show();
						return;
					}
					check_code();
				} else {
					new AlertDialog.Builder(MainActivity2015_03_26.this)
							.setIcon(
									getResources().getDrawable(
											R.drawable.login_error_icon))
							.setTitle("登录失败")
							.setMessage("手机号或者动态码不能为空，\n请输入后再登录！").create()
							.show();
				}
			}
		}
	};

	/**
	 * Calls the superclass and returns true without adding items, so the menu has only what the
	 * superclass adds.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		return true;
	}

	/**
	 * An item with id Menu.NONE (0) ends the activity and the process; other items only reach the
	 * superclass.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);

		switch (item.getItemId()) {
		case Menu.NONE:
			finish();
			System.exit(0);
			break;
		}
		return true;
	}

	/**
	 * The first back press shows a hint and opens a two-second window; a second press inside that
	 * window finishes and exits the process.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isQuit == false) {
				isQuit = true;
				Toast.makeText(getBaseContext(), "再按一次返回键退出程序",
						Toast.LENGTH_SHORT).show();
				// Runs on the Timer's thread and only resets the static flag.
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						isQuit = false;
					}
				};
				timer.schedule(task, 2000);
			} else {
				finish();
				System.exit(0);
			}
		}
		// Returns false for every key, so the event is always reported as not handled.
		return false;
	}

	/**
	 * The update dialog appears only when the starting intent carries checkUpdate with the text
	 * "true" (any case), and only once while CheckLoginCount stays zero.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		String str_checkUpdate = getIntent().getStringExtra("checkUpdate");
		boolean checkUpdate = Boolean.valueOf(str_checkUpdate);
		if (CheckLoginCount == 0 && str_checkUpdate != null && checkUpdate) {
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
	 * Single shared timer, so each back-press reset task is queued on the same background thread.
	 */
	Timer timer = new Timer();

	// 用户名和密码保存到Share里
	private void saveSharePreferences(boolean saveUserName,
			boolean savePassword, boolean saveEsayLogin, boolean saveTestUrl) {
		// Each value is written with its own commit, so every key is saved synchronously one after
		// another rather than in one batch.
		SharedPreferences share = getSharedPreferences(SHARE_LOGIN_TAG, MODE_PRIVATE);

		// Both login paths pass true for the name and password, so the blanking branches run only
		// for callers passing false.
		if (saveUserName) {
			share.edit()
					.putString(SHARE_LOGIN_USERNAME,
							view_userName.getText().toString()).commit();
		} else {
			share.edit().putString(SHARE_LOGIN_USERNAME, "").commit();
		}

		if (savePassword) {
			share.edit()
					.putString(SHARE_LOGIN_PASSWORD,
							view_password.getText().toString()).commit();
		} else {
			share.edit().putString(SHARE_LOGIN_PASSWORD, "").commit();
		}
		// 密码总要保存(服务和各页面用它签名)，记住密码只决定下次是否自动填入
		share.edit().putBoolean(SHARE_LOGIN_REMEMBER, view_remember.isChecked())
				.commit();

		// Quick login is stored as "1" or empty, which is the value initView compares with "1".
		if (saveEsayLogin) {
			share.edit().putString(SHARE_LOGIN_ESAY_LOGIN, "1").commit();
		} else {
			share.edit().putString(SHARE_LOGIN_ESAY_LOGIN, "").commit();
		}

		// Stores the test-URL box state under the "testUrl" key, as "1" when checked and empty
		// otherwise.
		if (saveTestUrl) {
			share.edit().putString("testUrl", "1").commit();
		} else {
			share.edit().putString("testUrl", "").commit();
		}
	}

	/**
	 * Blanks only the stored password, leaving the name, the remember flag and the other settings
	 * unchanged.
	 */
	private void clearSharePassword() {
		SharedPreferences share = getSharedPreferences(SHARE_LOGIN_TAG, MODE_PRIVATE);
		share.edit().putString(SHARE_LOGIN_PASSWORD, "").commit();
	}

	/**
	 * Support-library fragment that inflates the same login_main layout and attaches it to no
	 * container itself, leaving that to the fragment manager.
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

	// 发送验证码等待
	public class WaitSendThread extends Thread {
		/**
		 * Posts one tick per second for the resend-button countdown; the handler does the
		 * decrement, so the loop stops only after the handler has moved wait_time below zero.
		 */
		public void run() {
			while (wait_time >= 0) {
				Message msg = new Message();
				msg.what = cmd_wait_time;
				mHandler.sendMessage(msg);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same one-second loop for the lockout countdown, posting cmd_waitSendCode so the handler
	 * clears is_send_code at zero.
	 */
	public class WaitSendCodeThread extends Thread {
		public void run() {
			while (wait_time >= 0) {
				Message msg = new Message();
				msg.what = cmd_waitSendCode;
				mHandler.sendMessage(msg);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
