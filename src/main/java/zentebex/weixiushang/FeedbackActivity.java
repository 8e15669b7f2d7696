/*
 * Collects a problem description and a contact method. On submit, it packs both into a JSON string
 * and sends that out as a broadcast instead of over a connection of its own. onCreate fixes the
 * order: the custom title is requested before the content view, and views are looked up before the
 * submit listener is attached. The title bar is filled last. The title bar's back area and the
 * Back key both end the activity through onKeyDown.
 */
package zentebex.weixiushang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity{
	private EditText txt_question;
	private EditText txt_contact_way;
	private Button btn_submit;
	private String guangbo_send_socket = "zentebex.weixiushang.MapActivity.send_socket";
	private View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String str_question = txt_question.getText().toString().trim();
			String str_contact_way = txt_contact_way.getText().toString().trim();
			// Both fields are trimmed first, so input of only spaces counts as empty and only the
			// warning dialog appears.
			if ("".equals(str_question) || "".equals(str_contact_way)) {
				new AlertDialog.Builder(FeedbackActivity.this).setIcon(getResources().getDrawable(R.drawable.login_error_icon)).setTitle("用户反馈").setMessage("问题描述和联系方式都不能为空 , 请您重新输入！")
				.create().show();
			} else {
				//如果不为空，则将含有问题描述和联系方式的json串通过广播发送
				JSONObject jsOut = new JSONObject();
				try {
					jsOut.put("msg", str_question);
					jsOut.put("contact_way", str_contact_way);
				} catch (JSONException e) {
				}
				// The action string and the numeric cmd extra label the message for whichever
				// receiver listens, and content carries for example {"msg":"no
				// power","contact_way":"evenings"}.
				Intent intentss = new Intent(guangbo_send_socket);
				intentss.putExtra("cmd", 20010);
				intentss.putExtra("content", jsOut.toString());
				sendBroadcast(intentss);
				// Success is reported as soon as the broadcast is sent. Nothing here waits for a
				// reply, and the fields keep their text.
				new AlertDialog.Builder(FeedbackActivity.this).setTitle("提交成功!").setMessage("反馈提交成功!").create()
				.show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_feed_back);
		findViewsById();
		setListener();
		initView();
	}

	private void findViewsById() {
		txt_question = (EditText) findViewById(R.id.txt_question);
		txt_contact_way = (EditText) findViewById(R.id.txt_contact_way);
		btn_submit = (Button) findViewById(R.id.btn_submit);
	}

	private void setListener() {
		btn_submit.setOnClickListener(submitListener);
	}
	
	private void initView() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		LinearLayout LinearLayoutButton = (LinearLayout)findViewById(R.id.btn_title_bar_back);
		LinearLayoutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, key);
			}
		});
		TextView title = (TextView) findViewById(R.id.txt_title_bar);
		title.setText("用户反馈");
	}
	
	// 设置返回键可用
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
}
