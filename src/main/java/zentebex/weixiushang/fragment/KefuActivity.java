/*
 * Runs the customer-service chat screen. onCreate marks the screen alive in Config, opens the
 * local database through Msg, fills the bubble list from stored rows and registers for reply
 * broadcasts; onDestroy removes the receiver and clears the alive flag. Sending text or a picked
 * image first saves a row through Msg.send_msg and only then adds a right-side bubble, so a failed
 * save shows just a toast. Pulling the list to the top reloads rows through get_load_msg and keeps
 * the old top bubble in view.
 */
package zentebex.weixiushang.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import zentebex.app.adapter.MsgAdapter;
import zentebex.common.Config;
import zentebex.common.Msg;
import zentebex.weixiushang.ModMsg;
import zentebex.weixiushang.MsgLisgView;
import zentebex.weixiushang.R;
import zentebex.weixiushang.WeiXiuShangDbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线客服：与平台管理员的聊天。消息存入本地 msg 表（Msg.send_msg，发给管理员 to_user 0），
 * LoginThreadService 把未发送的行以 20006 发出；管理员的回复以 MYBROADCAST 10012 推送过来。
 */
public class KefuActivity extends Activity implements MsgLisgView.ILoadingListener {
	private final int IMAGE_CODE = 0;
	private final String IMAGE_TYPE = "image/*";

	private MsgLisgView lv_msg_kefu;
	private EditText et_msg_kefu;
	private Button btn_send_kefu;
	private Button btn_img_kefu;

	private WeiXiuShangDbHelper mDbHelper;
	private SQLiteDatabase db;
	private Msg mMsg;
	private MsgAdapter maMsgAdapter;
	private List<ModMsg> lmMsgList = new ArrayList<ModMsg>();
	private String str_user_name;
	private MyReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_kefu);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		LinearLayout btn_back = (LinearLayout) findViewById(R.id.btn_title_bar_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.txt_title_bar);
		title.setText("在线客服");
		Config.KEFUACTIVITY_SURVIVAL = "1";// 客服界面存活

		SharedPreferences MAP_LOGIN = getSharedPreferences(Config.STR_SHARED_TAG, MODE_PRIVATE);
		str_user_name = MAP_LOGIN.getString(Config.STR_SHARED_USER_NAME, "");
		mDbHelper = new WeiXiuShangDbHelper(this);
		db = mDbHelper.getWritableDatabase();
		mMsg = new Msg(mDbHelper, db, Config.STR_SEND_SOCKET_BROADCAST, str_user_name);

		lv_msg_kefu = (MsgLisgView) findViewById(R.id.lv_msg_kefu);
		et_msg_kefu = (EditText) findViewById(R.id.et_msg_kefu);
		btn_send_kefu = (Button) findViewById(R.id.btn_send_kefu);
		btn_img_kefu = (Button) findViewById(R.id.btn_img_kefu);

		// 最新的10条
		fill_list(mMsg.get_all_msg(100, 1));
		// The adapter is built after fill_list so it starts with the stored rows; selecting the
		// count scrolls to the newest bubble.
		maMsgAdapter = new MsgAdapter(this, R.layout.listitem_msg_right, lmMsgList);
		lv_msg_kefu.setAdapter(maMsgAdapter);
		lv_msg_kefu.setInterface(this);
		lv_msg_kefu.setSelection(maMsgAdapter.getCount());

		btn_send_kefu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send_text();
			}
		});
		btn_img_kefu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.setType(IMAGE_TYPE);
				startActivityForResult(i, IMAGE_CODE);
			}
		});

		// 管理员回复
		receiver = new MyReceiver();
		// Only senders that hold the broadcast permission can deliver to this receiver.
		registerReceiver(receiver, new IntentFilter(Config.STR_MYBROADCAST), Config.STR_BROADCAST_PERMISSION, null);
	}

	/** 数据库的行转成气泡：发给管理员的在右边，管理员回复在左边，通知(msg_type 3)不列出 */
	private void fill_list(String[][] arrDate) {
		// Rebuilds the list from scratch on each call, so bubbles added since the last load are
		// replaced by what the rows hold.
		lmMsgList.clear();
		for (int i = 0; i < arrDate.length; i++) {
			int type = 1;
			// A msg_type that cannot be parsed counts as text (1).
			try {
				type = Integer.parseInt(arrDate[i][6]);
			} catch (NumberFormatException e) {
			}
			if (type == 3) {
				continue;
			}
			// Column 4 equal to "0" marks a row addressed to the admin (to_user 0), shown on the
			// right with its own type; other rows go on the left, where any type except 2 is shown
			// as text.
			if ("0".equals(arrDate[i][4])) {
				lmMsgList.add(new ModMsg(arrDate[i][1], type, 1, arrDate[i][3]));
			} else {
				lmMsgList.add(new ModMsg(arrDate[i][1], type == 2 ? 2 : 1, 0, arrDate[i][3]));
			}
		}
	}

	/** 拉到顶部：加载更早的消息 */
	@Override
	public void onLoading() {
		// The added count is the size difference, e.g. 10 bubbles before and 25 after gives 15,
		// and selecting index 15 keeps the bubble that was on top in view.
		int old = lmMsgList.size();
		fill_list(mMsg.get_load_msg(100, 2));
		maMsgAdapter.notifyDataSetChanged();
		int added = lmMsgList.size() - old;
		if (added > 0) {
			lv_msg_kefu.setSelection(added);
		}
		// Called even when nothing new came, so the list always leaves its loading state.
		lv_msg_kefu.loadComplete();
	}

	private void send_text() {
		String text = et_msg_kefu.getText().toString().trim();
		if (text.equals("")) {
			Toast.makeText(this, "请输入消息内容", Toast.LENGTH_SHORT).show();
			return;
		}
		// The box is cleared only after a successful save, so text that failed to save stays there
		// to be sent again.
		if (send(text, 1, "")) {
			et_msg_kefu.setText("");
		}
	}

	/** 存入本地，由服务发给管理员，并显示在右边 */
	private boolean send(String content, int type, String path) {
		// Recipient 0 is the admin; a return of -1 means the row was not stored.
		if (mMsg.send_msg(content, 0, 0, type, path, "0", 0) == -1) {
			Toast.makeText(this, "消息保存失败", Toast.LENGTH_SHORT).show();
			return false;
		}
		add_msg(new ModMsg(content, type, 1, String.valueOf(System.currentTimeMillis())));
		return true;
	}

	private void add_msg(ModMsg m) {
		lmMsgList.add(m);
		maMsgAdapter.notifyDataSetChanged();
		lv_msg_kefu.setSelection(maMsgAdapter.getCount());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == IMAGE_CODE && resultCode == RESULT_OK && data != null
				&& data.getData() != null) {
			String path = get_path(data.getData());
			// The path serves as both the content and the attachment of a type-2 row.
			send(path, 2, path);
		}
	}

	/** 选中图片的文件路径 */
	private String get_path(Uri uri) {
		String path = null;
		// For content URIs the file path comes from the media DATA column; any other URI, or a
		// query that returns no row, falls back to uri.getPath().
		if ("content".equals(uri.getScheme())) {
			Cursor c = getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					path = c.getString(0);
				}
				c.close();
			}
		}
		if (path == null) {
			path = uri.getPath();
		}
		return path;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		Config.KEFUACTIVITY_SURVIVAL = "";
		super.onDestroy();
	}

	/* 管理员回复：what 10012，obj = {"msg_id","msg"} */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// Ignores broadcasts that have no extras or carry a different what code.
			if (bundle == null || bundle.getInt("what") != 10012) {
				return;
			}
			try {
				JSONObject jo = new JSONObject(bundle.getString("obj"));
				// Replies are shown as left-side text stamped with the local receive time; nothing
				// is stored here.
				add_msg(new ModMsg(jo.getString("msg"), 1, 0,
						String.valueOf(System.currentTimeMillis())));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
