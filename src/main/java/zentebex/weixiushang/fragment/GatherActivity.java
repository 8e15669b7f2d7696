/*
 * Hosts the main screen: a pager fed by FragmentAdapter, with radio buttons that switch its pages
 * and two buttons that start MapActivity and KefuActivity. onCreate builds the pager first.
 * getWhat then reads the "item" extra from the launching intent to pick the first page, and
 * initViewAndData opens the local database through WeiXiuShangDbHelper. Each onStart re-clicks the
 * radio button that matches the current page, so button state and pager stay in step, and loads
 * the saved login name and password. onDestroy closes the database helper opened in onCreate.
 */
package zentebex.weixiushang.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import zentebex.app.adapter.MsgAdapter;
import zentebex.common.Msg;
import zentebex.util.NoScrollViewPager;
import zentebex.weixiushang.MapActivity;
import zentebex.weixiushang.ModMsg;
import zentebex.weixiushang.R;
import zentebex.weixiushang.WeiXiuShangDbHelper;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 *
 */
public class GatherActivity extends FragmentActivity{

	@ViewInject(R.id.vp_gather)
	private NoScrollViewPager vp_gather;
	@ViewInject(R.id.btn_mydingdan_map)
	public RadioButton btn_mydingdan;
	@ViewInject(R.id.btn_order_map)
	public RadioButton btn_order_list;
	@ViewInject(R.id.btn_money_map)
	public RadioButton btn_history_order;
	@ViewInject(R.id.btn_setting_map)
	private RadioButton btn_setting;
	@ViewInject(R.id.btn_open_msg_view)
	public RadioButton btn_kefu;
	@ViewInject(R.id.ray_yinyong)
	private RelativeLayout ray_yinyong;
	
	
	Intent intent_get;
	
	
    /**
     * Page indices passed to vp_gather.setCurrentItem; TAB_MSG has no branch in onStart, so on
     * that page no button is re-clicked.
     */
    public static final int TAB_MYDINGDAN = 0;
    public static final int TAB_ORDER = 1;
    public static final int TAB_MONEY = 2;
    public static final int TAB_MSG = 3;
    
    private ListView lv_msg_kefu;
    private ListView listview;
    private final int RESULT_CAPTURE_RECORDER_SOUND = 4;

    
    private WeiXiuShangDbHelper mDbHelper;
	private SQLiteDatabase db;
	private String str_user_name = "";
	private String str_password = "";
	private String guangbo_send_socket = "zentebex.weixiushang.MapActivity.send_socket";
	
	private Msg mMsg;
	private MsgAdapter maMsgAdapter;
	private List<ModMsg> lmMsgList = new ArrayList<ModMsg>();
	
	String what = "";
	private final String IMAGE_TYPE = "image/*";
	private String str_url = "www.service-portal.example";
	private final int IMAGE_CODE = 0;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gather_activity);
        
        // Must come after setContentView, because injection looks up the annotated ids in the
        // layout just set, and vp_gather is used on the next lines.
        ViewUtils.inject(this);
        
        FragmentAdapter adapter = new FragmentAdapter(this.getSupportFragmentManager());
        
        
        vp_gather.setAdapter(adapter);
        
        // getWhat runs after setAdapter, so the page it selects belongs to an adapter already
        // attached.
        getWhat();
        initViewAndData();

    }
    
    /**
     * Bound by xUtils to the five ids; it also runs when code calls performClick on one of these
     * buttons, as getWhat and onStart do.
     */
    @OnClick({R.id.btn_setting_map, R.id.btn_mydingdan_map, R.id.btn_order_map, R.id.btn_money_map, R.id.btn_open_msg_view})
    private void oncl(View v){
    	
    	switch (v.getId()) {	
		case R.id.btn_setting_map:
			//进入到个人中心
			Intent i = new Intent(this, MapActivity.class);
			startActivity(i);
			break;
		
	    // 我的订单
		case R.id.btn_mydingdan_map:
			// The three order buttons only change the pager page, while the settings and
			// customer-service buttons leave this screen by starting another activity.
			vp_gather.setCurrentItem(TAB_MYDINGDAN, false);
			break;
			
		// 抢修
		case R.id.btn_order_map:
			vp_gather.setCurrentItem(TAB_ORDER, false);
			break;
			
			// 抢修历史订单
		case R.id.btn_money_map:
			vp_gather.setCurrentItem(TAB_MONEY, false);
			break;
	
			// 客服
	    case R.id.btn_open_msg_view:
	    	
	    	 Intent i2 = new Intent(GatherActivity.this, KefuActivity.class);
			 i2.putExtra("msg", "oncl");
			 startActivity(i2);
			 break;
		default:
			break;
		}
    }
    
    
    @SuppressLint("NewApi")
	private void initViewAndData(){
    	
    	mDbHelper = new WeiXiuShangDbHelper(this);
        db = mDbHelper.getReadableDatabase();
    	
        maMsgAdapter = new MsgAdapter(this, R.layout.listitem_msg_right, lmMsgList);
   
    }
    
    /**
	 * 判断点击跳到的页面是那个界面
	 */
	private void getWhat(){
		intent_get = getIntent();
		what = intent_get.getStringExtra("item");
		// The "item" values "ding", "order" and "money" select pages 0, 1 and 2, and any other
		// value leaves the pager where it is; performClick also checks the matching radio button
		// and runs oncl, which sets the same page again.
		if(what.equals("ding")){
			
			vp_gather.setCurrentItem(TAB_MYDINGDAN, false);
			btn_mydingdan.performClick();
			
		}else if(what.equals("order")){
			
			vp_gather.setCurrentItem(TAB_ORDER, false);
			btn_order_list.performClick();
			
		}else if(what.equals("money")){
			
			vp_gather.setCurrentItem(TAB_MONEY, false);
			btn_history_order.performClick();
			
		}
	}
	
	
	/**
	 * 程序运行值调用的方法
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		// Example: returning from MapActivity with page 1 showing clicks btn_order_list again, so
		// it stays checked and oncl keeps page 1.
		int i = vp_gather.getCurrentItem();
		switch (i) {
		 case TAB_MYDINGDAN:	
			 btn_mydingdan.performClick();		
			break;
		case TAB_ORDER:
			btn_order_list.performClick();
			break;
		case TAB_MONEY:
			btn_history_order.performClick();
			break;
	
		default:	
			break;
		}
		
		// Login data are read only while the name is still empty; if the stored name is empty too,
		// the read repeats on each start.
		if(str_user_name.equals("")){
	    	SharedPreferences MAP_LOGIN = getSharedPreferences("MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
	    	str_user_name = MAP_LOGIN.getString("MAP_LOGIN_USERNAME", "");
	    	str_password = MAP_LOGIN.getString("MAP_LOGIN_PASSWORD", "");
	    	
	    }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the helper whose database was opened in initViewAndData.
		mDbHelper.close();
	}
	
}
