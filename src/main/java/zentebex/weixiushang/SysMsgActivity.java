/*
 * Lists system messages for the logged-in user and opens one in a detail screen when it is tapped.
 * onCreate reads the user name from shared preferences, opens the local database, builds a Msg
 * with it, and fills lmMsgList through get_all_sys_news before handing that list to SysAdapter. A
 * tap on a row reads the ModMsg at that position in lmMsgList and passes its content to
 * SysNewsItemActivity as plain text. The title bar's back button and the hardware back key both
 * reach finish through onKeyDown.
 */
package zentebex.weixiushang;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import zentebex.common.Msg;

import java.util.ArrayList;
import java.util.List;

public class SysMsgActivity extends Activity {
	/**
	 * Backing list for the adapter; it must be filled before the adapter is built in onCreate, and
	 * the click handler uses row positions as indexes into it.
	 */
	private List<ModMsg> lmMsgList = new ArrayList<ModMsg>();
	private ListView lv_sys_news;
	private SysAdapter maMsgAdapter;
	WeiXiuShangDbHelper mDbHelper;// 消息数据库操作对象
	SQLiteDatabase db;
	Handler handler ;
	private String str_user_name;
	private String str_password;
	private Msg mMsg;
	private String guangbo_send_socket = "zentebex.weixiushang.MapActivity.send_socket";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_sys_msg);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		// ----------------------------------标题设置 -----next----------------//
		LinearLayout LinearLayoutButton = (LinearLayout) this
				.findViewById(R.id.btn_title_bar_back);
		LinearLayoutButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 触发 系统的返回键
				KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK);
				// Routes the title back button through the same path as the hardware back key, so
				// both close the screen.
				onKeyDown(KeyEvent.KEYCODE_BACK, key);
			}
		});// 为标题添加监听

		TextView txt_title_bar = (TextView) this
				.findViewById(R.id.txt_title_bar);// 标题显示控件
		txt_title_bar.setText("系统消息");
		get_intent_date();
		// 连接数据库
		mDbHelper = new WeiXiuShangDbHelper(this);
		db = mDbHelper.getReadableDatabase();
		lv_sys_news = (ListView) this.findViewById(R.id.lv_sys_news);// 获得界面控件ID

		mMsg = new Msg(mDbHelper, db, guangbo_send_socket,
				str_user_name);
		get_all_sys_news(); // 获取消息记录 最多获取100条
		maMsgAdapter = new SysAdapter(this, R.layout.listitem_sys_msg,
				lmMsgList);
		lv_sys_news.setAdapter(maMsgAdapter);// 为ListView 指定适配器array
		
		lv_sys_news
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Intent it ;
						ModMsg mod= lmMsgList.get(arg2);

							it = new Intent(SysMsgActivity.this,
						 SysNewsItemActivity.class);
						 it.putExtra("content", mod.getContent());
						 startActivity(it);
						
					}
				});
		
	} // END onCreate

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing the helper also closes the readable database opened in onCreate.
		mDbHelper.close();// 关闭数据库
	}

	private void get_intent_date(){
		// The field is null on the first call, so the login name and password are read from
		// preferences; a missing key yields an empty string.
		if(str_user_name==null){
			SharedPreferences MAP_LOGIN = getSharedPreferences("MAP_SHARE_LOGIN_TAG",
					MODE_PRIVATE);
			str_user_name = MAP_LOGIN.getString("MAP_LOGIN_USERNAME", "");
			str_password = MAP_LOGIN.getString("MAP_LOGIN_PASSWORD", "");
		}
		
	}
	
	public void get_all_sys_news(){
	
		String[][] arrDate;
		arrDate = mMsg.get_all_sys_msg(100,1);
		// With an empty result the list is not cleared and keeps whatever it already held.
		int len = arrDate.length;
		if (len > 0) {
			lmMsgList.clear(); // 清空List 以前的内容
			// 读取系统消息
			for (int i = 0; i < len; i++) {
				// Only rows whose field 6 equals "3" and whose field 4 equals "1" are shown; both
				// fields must be non-null, since equals is called on them.
				if (arrDate[i][6].equals("3")&&arrDate[i][4].equals("1")) {
					lmMsgList.add(new ModMsg(arrDate[i][1], 4, 0,arrDate[i][3])); // 插入内容
				}
			} // END FOR
		} // END IF
	}
	
		@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
		switch (KeyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		// Returns false for every key, including back after finish has been called.
		return false;
	}
}
