/*
 * Shows the signed-in user's repair orders as a list and keeps the background order services
 * running. onCreate reads the saved credentials, fills the list from the local order_msg table
 * through show_order, starts the services and registers MyReceiver. MyReceiver turns each matching
 * broadcast into a Message for the handler. The handler then updates the title, restarts the order
 * service, or passes a new order to out_msg, which stores it and appends it to the list. close_all
 * is the shared shutdown path: it stops the services, marks them stopped in preferences so
 * onDestroy does not restart them, and finishes.
 */
package zentebex.weixiushang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import zentebex.app.bean.URLs;
import zentebex.common.Common;
import zentebex.common.Config;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdActivity extends Activity {	
	/**
	 * Backing rows for mSchedule. Each map holds ItemTitle, ItemText and ItemHide, and ItemHide
	 * carries the repair_id used to build the detail link when a row is clicked.
	 */
	private ArrayList<HashMap<String,String>> mylist;  
    private ListView list;
    private SimpleAdapter mSchedule;
    private Handler handler;
    private Intent login_service;
    private Intent live_service;
    private MyReceiver receiver;
    private WeiXiuShangDbHelper mDbHelper;//定义mDbHelper
    private SQLiteDatabase db;
    private String str_user_name;
    private String str_password;
    /**
     * Host used to build the order detail link opened in WebActivity.
     */
    private String str_url = "www.orders.example";
    private int int_logion_sum = 0;
    /**
     * The only action MyReceiver acts on; broadcasts carrying any other action are ignored in
     * onReceive.
     */
    private String guangbo = "zentebex.weixiushang.MapActivity.MYBROADCAST";
    private String guangbo_send_socket = "zentebex.weixiushang.MapActivity.send_socket";
    /**
     * Columns read by show_order. Cursor indexes are looked up by these names, so each name must
     * match a column of order_msg.
     */
    private String[] projection = { //查询列
    		"id",
		    "repair_id",
		    "msg",
		    "user_name",
		    "add_time",
		    "adress",
		    "lat",
		    "lng",
		    "phone",
		    "fault",  
		    "product",
		    "repair_name" 
    };
    
    @OnClick(R.id.btn_close_login)
    public void btn_close_loginClick(View view){
    	// Looks up the pid of the process running under this name and kills it only when a
    	// positive pid comes back; a zero or negative result leaves everything untouched.
    	int pid = Common.get_service_pid("zentebex.weixiushang:login",this);
    	Toast.makeText(this, pid+"wwwww", Toast.LENGTH_LONG).show();
    	if(pid>0){
	        android.os.Process.killProcess(pid);
    	}
    }
    
    @OnClick(R.id.btn_close_live)
    public void btn_close_liveClick(View view){
    	// Same as the login button, but for the remotelive process.
    	int pid = Common.get_service_pid("zentebex.weixiushang:remotelive",this);
    	Toast.makeText(this, pid+"wwwww2", Toast.LENGTH_LONG).show();
    	if(pid>0){
	        android.os.Process.killProcess(pid);
    	}
    }
	
    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置布局内容
        setContentView(R.layout.logining);

		//模块绑定
        ViewUtils.inject(this);
        //实例化配置
   		URLs urls = new URLs();   	
   		urls.context = this;
   	    //创建mDbHelper
	    mDbHelper = new WeiXiuShangDbHelper(this);
	    //判断登陆状态
		SharedPreferences MAP_LOGIN = getSharedPreferences("MAP_SHARE_LOGIN_TAG",MODE_PRIVATE);                 
		MAP_LOGIN.edit().putInt("MAP_START_MODEL", 1).commit();
		// Credentials saved at login. Both default to an empty string when absent, and show_order
		// then matches only rows whose user_name is empty.
		str_user_name = MAP_LOGIN.getString("MAP_LOGIN_USERNAME", "");
		str_password = MAP_LOGIN.getString("MAP_LOGIN_PASSWORD", "");

      	//注册广播接受者
        receiver = new MyReceiver();    
        IntentFilter filter = new IntentFilter();
        filter.addAction(guangbo);
        // Registered with a permission, so only senders holding Config.STR_BROADCAST_PERMISSION
        // can deliver to MyReceiver.
        this.registerReceiver(receiver, filter, Config.STR_BROADCAST_PERMISSION, null);

        //获取到listview
        list = (ListView)findViewById(R.id.MyListView);    
        //创建新的list 
        mylist = new ArrayList<HashMap<String, String>>();   
        //创建数据池
        mSchedule = new SimpleAdapter(this,mylist,   //数据源    
                R.layout.my_listitem,//显示布局  
                new String[] {"ItemTitle","ItemText" ,"ItemHide"},//显示数据字段 
                new int[] {R.id.ItemTitle,R.id.ItemText,R.id.ItemHide});//显示数据ID
        //创建工单接受数据库
		db = mDbHelper.getReadableDatabase();
		show_order();
		//点击listview，进入推送详情
        list.setOnItemClickListener(new AdapterView.OnItemClickListener(){    
		    @Override    
		    public void onItemClick(AdapterView<?> parent, View view,    
		            int position, long id) {
		    	// Keeping the first 10 digits of the 13-digit millisecond count gives the Unix
		    	// time in seconds, which the detail link uses as its time segment.
		    	String str_time = String.valueOf(System.currentTimeMillis()).substring(0,10);
		    	try {
		    		// The sign segment is md5 of time + md5(password) + user name + "android". The
		    		// row's ItemHide supplies the order id, so clicking the placeholder row
		    		// produces an empty id segment.
		    		String str_urli = "http://"+str_url+"/mindex.php/Repair/push_wx_detail/from/android/time/"+str_time+"/username/"+str_user_name+"/sign/"+Common.md5(str_time+Common.md5(str_password)+str_user_name+"android")+"/id/"+mylist.get(position).get("ItemHide");    				
		    		Intent it = new Intent(CmdActivity.this,WebActivity.class);
					it.putExtra("str_url", str_urli);
					startActivity(it);
				} catch (NoSuchAlgorithmException e) {}
		    }    
		}); 
        
        //开始服务
        Common.start_cmd_service(this);
        Common.start_live_service(this);
	    //输出处理
        handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what){       
			  	case 10002:
			  		setTitle("通知：登录成功！");		  		
			  		break;
			  	case 10010://登录成功
			  			  		
			  		setTitle("通知：登录成功！");
			  		Toast.makeText(CmdActivity.this, "登录成功", Toast.LENGTH_LONG).show();
			  		
			  		break;
			  	case 10003:
			  		Common.start_cmd_service(CmdActivity.this);
			  		break;
			  	// Also reached when a broadcast omits the what extra, because Bundle.getInt then
			  	// returns 0.
			  	case 0:
			  		try{
			  			String str_msg;
			  			str_msg = String.valueOf(msg.obj);
			  			setTitle("通知："+str_msg);
			  		}catch(Exception e){
			  		}
			  		break;
			  	case 1://活跃后的链接处理
			  		Common.start_cmd_service(CmdActivity.this);
			  		break;
			  	case 10001:
			  		// obj holds the order JSON text and arg1 holds the repair id.
			  		out_msg(msg.obj.toString(),msg.arg1);
			  		break;
			  	case 10004:
			  		setTitle("通知："+msg.obj);
			  		Toast.makeText(CmdActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
			  		// Shows the text first, then shuts the services and the activity down through
			  		// close_all.
			  		close_all();
			  		break;
		    	}
		    	super.handleMessage(msg);
			}
        };
    }
	
    @Override  
    protected void onResume() {  
       super.onResume();
       // Each service is restarted only when its check reports it stopped, so returning to the
       // activity brings back a service that was killed.
       if(Common.check_live_service_is_live(this) == false){
    	   Common.start_live_service(this);
       }
       if(Common.check_service_is_live(this) == false){
	       Common.start_cmd_service(this);
       }
    }
    @Override  
    protected void onPause() {  
       super.onPause();  
    }
    
    //显示数据
    public void show_order(){
	    SimpleDateFormat times = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    //用户变量选择  
		String selection = "user_name=?";
		String[] selectionArgs={str_user_name};
		// The last argument is the row limit, passed as a string.
		Cursor myCursor=db.query("order_msg",projection,selection,selectionArgs,null,null,null,"100");//设置返回参数
		if(myCursor != null){
			int numColumn_id = myCursor.getColumnIndex("id");
			int numColumn_repair_id = myCursor.getColumnIndex("repair_id");
			int numColumn_msg = myCursor.getColumnIndex("msg");
			int numColumn_time = myCursor.getColumnIndex("add_time");
			int numColumn_address = myCursor.getColumnIndex("adress");
			int numColumn_lat = myCursor.getColumnIndex("lat");
			int numColumn_lng = myCursor.getColumnIndex("lng");
			int numColumn_phone = myCursor.getColumnIndex("phone");
			int numColumn_fault = myCursor.getColumnIndex("fault");  
			int numColumn_product = myCursor.getColumnIndex("product");
			int numColumn_repair_name = myCursor.getColumnIndex("repair_name");   
		    
		    //游标从第一条记录开始读取，直到游标为空
		    String id,repair_id,msg,time,address,phone,fault,product,repair_name;
		    Double lat,lng;
		    if(myCursor.moveToFirst()){  
		    	do{  
		            id = myCursor.getString(numColumn_id); 
		            repair_id = myCursor.getString(numColumn_repair_id);
		            msg = myCursor.getString(numColumn_msg);
		            time = myCursor.getString(numColumn_time);
		            address = myCursor.getString(numColumn_address); 
		            lat = myCursor.getDouble(numColumn_lat); 
		            lng = myCursor.getDouble(numColumn_lng); 
		            phone = myCursor.getString(numColumn_phone); 
		            fault = myCursor.getString(numColumn_fault);
		            product = myCursor.getString(numColumn_product);
		            repair_name = myCursor.getString(numColumn_repair_name);
		            try {
		                //改正时间
		        		time = times.format(Long.parseLong(time));
		            }catch (Exception e){
		            }

		            String str_new_notice="报修人："+repair_name+"\n";
		            str_new_notice+="报修产品："+product+"\n";
		            str_new_notice+="报修时间："+time+"\n";
		            str_new_notice+="特别提醒："+msg+"\n";
		            str_new_notice+="故障描述："+fault+"\n";
		            str_new_notice+="报修地址："+address+"\n";
		        	
					HashMap<String, String> map = new HashMap<String, String>();    
					map.put("ItemTitle", "新订单通知！(No."+repair_id+")");    
					map.put("ItemText",str_new_notice);    
					map.put("ItemHide", repair_id+"");
					mylist.add(map);		    			    					    	

			    }while (myCursor.moveToNext());    
			}else{			    	
				HashMap<String, String> map = new HashMap<String, String>();    
				map.put("ItemTitle", "目前还没有新订单！");    
				map.put("ItemText","");    
				map.put("ItemHide", "");
				mylist.add(map);	
			}
		    // Setting the adapter again makes the list redraw with the rows just added.
		    list.setAdapter(mSchedule);
		}  
		myCursor.close();		
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cmd_main, menu);
        return true;
    }

    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
        	// Runs the same shutdown as confirming the exit dialog.
        	close_all();
            return true;
        }else if(id == R.id.action_clear_db){
        	//删除当前用户的数据
        	Toast.makeText(this, "桌面已清理完成！", Toast.LENGTH_LONG).show();
        	// Removes only this user's rows. The list is then emptied without the placeholder row
        	// that show_order adds, so it stays blank.
        	db.delete("order_msg", "user_name=?", new String[]{str_user_name});
        	mylist.clear();
        	list.setAdapter(mSchedule);
        	
        	return true;
        }else if(id == R.id.action_about){
        	//跳转到关于页面
        	Intent intent = new Intent(this,AboutActivity.class);
            startActivity(intent);
        	return true;
        }

        return super.onOptionsItemSelected(item);
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键弹出退出确认，其他按键不处理
		boolean handled = false;
		// Back is always consumed, so the activity closes only through the dialog's confirm
		// button. Other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
	        new AlertDialog.Builder(this).setTitle("重要")
			.setMessage("您真的要退出吗？退出将接收不到订单推送消息。")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int which) {  
					close_all();
				}
			})
			.setNegativeButton("取消", null).show();
			handled = true;
		}
		if (handled) {
			return handled;
		} else {
			return false;
		}
	}
    
    @Override
    protected void onDestroy() {   	
        super.onDestroy();
        SharedPreferences MAP_LOGIN = getSharedPreferences("MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
    	// When MAP_SERVICE_START is 1, the services are restarted and a broadcast is sent as the
    	// activity goes. close_all writes 2, so a deliberate exit skips this step.
    	if(MAP_LOGIN.getInt("MAP_SERVICE_START", 0) == 1){
		    //开始服务
		    Common.start_cmd_service(this);
		    Common.start_live_service(this);
		    Common.send_live_broad(this);   	
    	}
    	// close_all unregisters receiver and sets it to null, so this check prevents a second
    	// unregister.
    	if(receiver != null){
    		unregisterReceiver(receiver);
    	}
	}
	
	/**
	 * The order matters. receiver is unregistered and nulled before finish, and MAP_SERVICE_START
	 * is set to 2 before onDestroy runs, so nothing is restarted after an exit.
	 */
	protected void close_all(){
		//注销广播接受者
		unregisterReceiver(receiver);
		receiver = null;	
		SharedPreferences MAP_LOGIN = getSharedPreferences("MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);                 
		MAP_LOGIN.edit().putInt("MAP_SERVICE_START", 2).commit();
		Common.stop_live_service(this);
		Common.stop_login_service(this);
		
        finish();
	}
	
    //原样返回消息内容
	public String send_code(String msg,int cmd){
		return msg;
	}


	@SuppressLint("SimpleDateFormat")
	public void out_msg(String json_msg,int repair_id){

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(json_msg);
		} catch (JSONException e) {
		}

		//数据结构：order_id,repair_id,msg,user_name,add_time, status,adress,lat,lng,phone,fault,product,repair_name
		String address = "",msg= "",fault= "",product= "",repair_name= "";
		//获取数据
		try {
			address = jsonObject.optString("address");
			msg = jsonObject.optString("remark");
			fault = jsonObject.optString("fault_detail");
			product = jsonObject.optString("product_name");
			repair_name = jsonObject.optString("real_name");
		}catch(Exception e){
		}
       	
	    SimpleDateFormat times = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    String time = new Date().getTime()+"";

		try {
			time = times.format(Long.parseLong(time));
		}catch (Exception e){}

		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		// The repair id comes from msg.arg1, not from the JSON.
		values.put("repair_id", repair_id);
		values.put("msg", msg);
		values.put("user_name", str_user_name);
		values.put("add_time", System.currentTimeMillis());
		values.put("adress", address);
		values.put("fault", fault);
		values.put("product", product);
		values.put("repair_name", repair_name);	
		values.put("status", 0);

		// Insert the new row, returning the primary key value of the new row
		db.insert("order_msg", null, values);
		    	
		String str_new_notice="报修人："+repair_name+"\n";
		str_new_notice+="报修产品："+product+"\n";
		str_new_notice+="报修时间："+time+"\n";
		str_new_notice+="特别提醒："+msg+"\n";
		str_new_notice+="故障描述："+fault+"\n";
		str_new_notice+="报修地址："+address+"\n";

	
		HashMap<String, String> map = new HashMap<String, String>();    
		map.put("ItemTitle", "新订单通知！(No."+repair_id+")");    
		map.put("ItemText",str_new_notice);    
		map.put("ItemHide", repair_id+"");
		mylist.add(map);

		// Resetting the adapter redraws the list with the new row at the end. A placeholder row
		// added earlier by show_order stays above it.
		list.setAdapter(mSchedule);
			
	}
	
	
	/* * 定义广播接收类*/    
	public class MyReceiver extends BroadcastReceiver{
	        @Override  
	        public void onReceive(Context context, Intent intent) {
	            if (guangbo.equals(intent.getAction())) {  
	            	Bundle bundle = intent.getExtras();
	            	if(bundle != null){
		                int int_what,int_arg1;
		                String str_obj;
		                int_what = bundle.getInt("what");
		                str_obj = bundle.getString("obj");
		                int_arg1 = bundle.getInt("arg1");
		                
		                Message msg = new Message();
		                msg.what = int_what;
		                msg.obj = str_obj;
		                msg.arg1 = int_arg1;
		                handler.sendMessage(msg);
	            	}
	            	
	            }
	        }
	}
}
