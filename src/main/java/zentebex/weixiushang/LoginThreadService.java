/*
 * Keeps a long-lived TCP session with a server on a worker thread inside a foreground Android
 * service. The thread logs in with a hashed credential frame, sends heartbeats, queued outbox rows
 * and one-off commands, and turns each incoming frame into a Handler message. The Handler
 * rebroadcasts those messages under the guangbo action and posts system notifications for new
 * orders and company news. Activities reach the socket thread through the SendSocket receiver,
 * which sets shared fields that the loop reads on its next pass. On destroy, the MAP_SERVICE_START
 * preference decides whether the process exits or a keep-alive service is started again.
 */
package zentebex.weixiushang;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import zentebex.common.Common;
import zentebex.common.Config;
import zentebex.common.Msg;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginThreadService extends Service{
	String TAG=LoginThreadService.class.getName();	
	
	
	public static String is_run="";
	private SQLiteDatabase db;
	private Thread socket_thread=null;
	private String str_user_name=null,str_password=null;
	private String str_url="www.service-host.example"; 
	/**
	 * Seconds to sleep before the next reconnect attempt; starting from 3, each IOException in
	 * reconnect moves it 4, 5, 6, 7, then back to 1, 2 and so on.
	 */
	private int stop_time=3;
	/**
	 * Refreshed by onStart and by the is_live_live_send broadcast; if it grows older than
	 * long_restart_live_time, the socket thread calls Common.start_live_service, e.g. last refresh
	 * 8000 ms ago gives 8000 > 7000, so the service is started and this is reset.
	 */
	private long long_last_up_time=System.currentTimeMillis();
	private long long_restart_live_time=7000;
	/**
	 * Read timeout in seconds; setSoTimeout(5*1000) makes a blocked readInt throw
	 * SocketTimeoutException after 5000 ms, which run counts in is_duanxian instead of treating it
	 * as an error.
	 */
	private final int iSoTimeout=5;
	private WeiXiuShangDbHelper mDbHelper;
	
	private Msg mMsg;
	private JSONObject jsOut;
	private byte[] out_cmd;
	
	private Common common;
	
	
	private Notification myNotify=null;	
	private String guangbo="zentebex.weixiushang.MapActivity.MYBROADCAST";
	private String guangbo_send_socket="zentebex.weixiushang.MapActivity.send_socket";
	
	/**
	 * One-slot mailbox: SendSocket fills is_have_send_msg, cmd and content on the main thread and
	 * the socket loop sends and clears them; a second broadcast arriving before the loop sends
	 * overwrites the first.
	 */
	private boolean is_have_send_msg=false;
	private int cmd=20006;
	private String content="";
	
	/**
	 * Starts true and becomes false only when onStart creates the thread; run keeps looping while
	 * it is false.
	 */
	private boolean is_close=true;
	

	
    @Override     
    public void onCreate() {    
        super.onCreate();
        common =new Common();
		mDbHelper =new WeiXiuShangDbHelper(this); 
		db=mDbHelper.getReadableDatabase();
		SharedPreferences MAP_LOGIN=getSharedPreferences("MAP_SHARE_LOGIN_TAG",MODE_PRIVATE);
		int model_tag=MAP_LOGIN.getInt("MAP_START_MODEL", 0);
		// MAP_START_MODEL 1 switches the activity opened from every notification to CmdActivity;
		// any other value keeps MapActivity.
		if(model_tag==1){class_model = CmdActivity.class;}
        
    }    
    
    private SendSocket send_socket_receiver;
	/**
	 * Registered with Config.STR_BROADCAST_PERMISSION, so only broadcasters holding that
	 * permission are delivered to this receiver.
	 */
	private void start_socket_receiver(){
		//每次onStart都会调用，只注册一次：onDestroy注销的就是这一个
		if(send_socket_receiver!=null){return;}
        send_socket_receiver=new SendSocket();
	    IntentFilter filter = new IntentFilter();
	    filter.addAction(guangbo_send_socket);    
	    filter.addAction("zentebex.weixiushang.is_live_live_send");    
	    registerReceiver(send_socket_receiver, filter, Config.STR_BROADCAST_PERMISSION, null);
	}
    
    
    //通知显示
    private Class<?> class_model=MapActivity.class;
    /**
     * Called on every onStart; on API 16 and up it posts an ongoing notification and promotes the
     * service with startForeground, and reusing id 1339 replaces the previous one. Below API 16
     * the service is not made foreground.
     */
    @SuppressLint("NewApi")
    private void start_notify(){
        Intent intent_msg_service = new Intent(this, class_model);
		  //让该intent更新之前的intent
        if(Build.VERSION.SDK_INT>=16){
			intent_msg_service.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pi=PendingIntent.getActivity(this, 0, intent_msg_service, 0);
			myNotify=new Notification.Builder(this)
			//icon
			.setSmallIcon(R.drawable.ic_launcher)
			//状态栏提示
			.setTicker("报修一站通 ,启动！")
			//消息框大标题
			.setContentTitle("报修一站通！")
			//消息详情
			.setContentText("欢迎您回来！")
			.setContentIntent(pi)  
			.build();
			// 不可被清除
		myNotify.flags|=Notification.FLAG_NO_CLEAR;
			// 持续提醒
			myNotify.flags |= Notification.FLAG_INSISTENT;
			// 表示为正在运行
			myNotify.flags |= Notification.FLAG_ONGOING_EVENT;
		    //将service设置为前台service
		    startForeground(1339,myNotify);
        }
    }

    
    private static Handler handler;
	/**
	 * Runs on each onStart and replaces the static handler; the socket thread reads the field at
	 * every send, so it posts to the newest Handler, bound to the calling thread's looper.
	 */
	@SuppressLint("HandlerLeak")
	private void start_handler(){
        handler = new Handler( ) {  
            int isum = 0;
            String str_obj="";
            @Override
            public void handleMessage(Message msg) {   
            	// Messages with what 1 are dropped; every other message is broadcast with what,
            	// obj and arg1, and if obj is null the toString failure is swallowed and the
            	// broadcast still goes out without obj.
            	if(msg.what!=1){
                Intent intentss = new Intent(guangbo);
                intentss.putExtra("what",msg.what);
                try{
                	str_obj=msg.obj.toString();
                	intentss.putExtra("obj",str_obj);
                	// For 10001, arg1 holds the repair id and becomes the notification id; 10013
                	// frames never set arg1, so send_sys_news receives 0.
                	if(msg.what==10001){
                		send_icon_msg_system(str_obj, msg.arg1);
                	}else if(msg.what==10013){
                		send_sys_news(str_obj, msg.arg1);
                	}
                }catch(Exception ex){}
                try{
                intentss.putExtra("arg1",msg.arg1);
                }catch(Exception ex){}
                
                sendBroadcast(intentss); 
             	}
                super.handleMessage(msg);   
            }  
        };  
	}
    
    
    
    @Override   
    public int onStartCommand(Intent intent, int flags, int startId) {     
        // The base implementation forwards to onStart below, where all the start-up work happens.
        return super.onStartCommand(intent,START_STICKY, startId); 
    }    
    
    
    
    //开启socket服务，与服务器通信
	@SuppressWarnings("deprecation")
	@SuppressLint({ "NewApi", "HandlerLeak" })
	@Override
    public void onStart(Intent intent, int startId) {     
		long_last_up_time=System.currentTimeMillis();
		SharedPreferences MAP_LOGIN=getSharedPreferences("MAP_SHARE_LOGIN_TAG",MODE_PRIVATE);
		// Credentials and mMsg are loaded only on the first start; later starts keep them even if
		// the preferences changed.
		if(str_user_name==null){
		str_user_name=MAP_LOGIN.getString("MAP_LOGIN_USERNAME", "");
		str_password=MAP_LOGIN.getString("MAP_LOGIN_PASSWORD", "password");
		mMsg =new Msg(mDbHelper,db,guangbo_send_socket,str_user_name);
		}
		//开启service后台，activity通过广播与service(socket线程要用)
		start_handler();
		//socket线程还没有开启时，开启socket线程
		if(socket_thread==null){
		// Only one socket thread runs at a time; stop_login clears socket_thread so that a later
		// onStart creates a new one.
		is_close=false;
		socket_thread=new Thread(new login());
		socket_thread.start();
		}
		//开启servicenotify
		start_notify();
		//开启service 广播接受者
		start_socket_receiver();
		
		//将MAP_SERVICE_START标记改成1，便于下次service启动时能百分百启动
		MAP_LOGIN.edit().putInt("MAP_SERVICE_START", 1).commit();
		
        
        return ;
      }   
	
	
	
	
	/**
	 * False makes the next loop pass call reconnect; reconnect sets it true as soon as the login
	 * frame is written, and a 10002 frame sets it again.
	 */
	private boolean is_login=false;
	//socket 线程，读取信息并发送信息，线程会一直循环，保持运行，通过is_close进行线程的关闭。
    public class login implements Runnable{
    	
			private Socket socket=null;
			long last_heartbeat_time=System.currentTimeMillis();
			String str_out="";
			/**
			 * Initial 3 KB read buffer, replaced by a larger array when a frame's length exceeds
			 * it and kept at that size afterwards.
			 */
			byte[] buffer=new byte[3*1024]; 
			String temp="";
			int len=0;
			int short_versions=0;
			int short_cmd=0;
			
			BufferedReader in=null;
			DataInputStream ini=null;
			PrintWriter out=null;
			DataOutputStream outt=null;	
			
			/**
			 * Budget of consecutive read timeouts: starts at 5, is reset to 8 after any complete
			 * frame, and when it reaches 0 or below at a heartbeat check the login is dropped so
			 * the next pass reconnects.
			 */
			int is_duanxian=5;
			int int_repair_id=0;
			
			String return_msg=null;
			
			String[][] arrDate=null;
		
	public login(){
		super();
	}
	
    /**
     * Closes any old socket, signals liveness, opens a new socket with keep-alive and the read
     * timeout, tells the UI, wraps the streams, then writes a 20001 login frame. Any failure
     * leaves is_login false so run retries, and the UnknownHost and IO paths sleep stop_time
     * seconds first.
     */
    private void reconnect(){
	     try{
		//如果socket已经存在，关闭socket
		if(socket!=null) socket.close();
		Intent intentss = new Intent("zentebex.weixiushang.is_live_map_send");
		intentss.putExtra("live", "我是主进程，我已重启，我还活着，请不要担心，赶紧更新时间吧");
		sendBroadcast(intentss); 
		//实例一个socket，连接远程计算机的端口
		socket=new Socket(str_url,8001);
		socket.setKeepAlive(true);
		socket.setSoTimeout(iSoTimeout*1000);
		if(System.currentTimeMillis()-long_last_up_time>long_restart_live_time){
			Common.start_live_service(LoginThreadService.this);
			long_last_up_time=System.currentTimeMillis();
		}
		//向附视窗发送消息以改变主视图内容
		Message m1 = new Message();
		m1.what = 0;
		m1.obj = "程序连接成功，开始登录!";
		handler.sendMessage(m1);	
		//开启读取符和写入符，从中读取或写入信息
		in=new BufferedReader(new InputStreamReader(socket.getInputStream()));
		ini=new DataInputStream(socket.getInputStream());
		out=new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())),true);
		outt = new DataOutputStream(socket.getOutputStream());
		//初始化jsOut对象
		String str_device =getSharedPreferences("MAP_SHARE_LOGIN_TAG",MODE_PRIVATE)
		                   .getString("DEVICE_TAG","");
		
		if(true){
    		// t is the first 10 digits of the millisecond clock, e.g. 1234567890123 gives
    		// "1234567890"; q is md5(user + md5(password) + t), u is the user and d the stored
    		// device tag; common.socket_code wraps the command and JSON into the frame bytes.
    		long timel = System.currentTimeMillis();
    		String time=String.valueOf(timel).substring(0, 10);
    		jsOut=new JSONObject();
        	jsOut.put("t", time);
            jsOut.put("q", Common.md5(str_user_name+(Common.md5(str_password)+time)));
            jsOut.put("u", str_user_name);
            jsOut.put("d", str_device);
    	str_out=jsOut.toString();
    	is_login=true;
    	out_cmd=common.socket_code(20001, str_out);
		outt.write(out_cmd);
		//示登录信息，通发送到服务器
		outt.flush();
    	}
		outt.write(out_cmd);
		//示登录信息，通发送到服务器
		outt.flush();
	}catch(UnknownHostException e){
		is_login=false;
		Message m1e = new Message();
		m1e.what = 0;
		m1e.obj = "网络无法连接,"+stop_time+"秒后重新连接";
		handler.sendMessage(m1e);
		try {
			Thread.sleep(stop_time*1000);
		} catch (InterruptedException e1) {}
	}catch(JSONException ex){
		is_login=false;
	}catch (IOException e){
		// Bounded backoff: from 6, stop_time becomes 7; from 7, it falls back to 1, so waits never
		// exceed 7 seconds.
		if(stop_time>6){
			stop_time=1;
		}else{
			stop_time++;
		}
		is_login=false;
		Message m1e = new Message();
		m1e.what = 0;
		m1e.obj = "网络无法连接,"+stop_time+"秒后重新连接";
		handler.sendMessage(m1e);
		try {
			Thread.sleep(stop_time*1000);
		} catch (InterruptedException e1) {}
	}catch (NoSuchAlgorithmException e) {
		// No sleep on this path, so the next loop pass retries at once.
		is_login=false;
		Message m1e = new Message();
		m1e.what = 0;
		m1e.obj = "网络无法连接2,"+stop_time+"秒后重新连接";
		handler.sendMessage(m1e);
		}
    }
    
    
	
	/**
	 * Each pass reconnects if needed, sends any pending command, broadcasts liveness, flushes
	 * unsent outbox rows, sends a heartbeat every 2 s and skips the read that pass, checks the
	 * keep-alive service, then reads and dispatches one frame.
	 */
	@Override
	public void run(){
		
		while(!is_close){
			try{
				//未登录时重新连接并登录
				if(!is_login){
					reconnect();
				}
				//如果需要发送命令告诉服务器，发送消息
				if(is_have_send_msg){
					out_cmd=common.socket_code(cmd, content);
					outt.write(out_cmd);
					outt.flush();    
					is_have_send_msg=false;					
				}
				//发送保活信号
				Intent intentss = new Intent("zentebex.weixiushang.is_live_map_send");
				intentss.putExtra("live", "我是主进程，我还活着，请不要担心，赶紧更新时间吧");
				sendBroadcast(intentss); 
			    // Row columns used: 0 id, 1 text, 4 to_user, 5 is_admin, 6 msg_type; each row is
			    // sent as a 20006 frame and only then marked with status 1.
			    arrDate=mMsg.get_all_send_to_admin_msg(0,1);
			    int len_a=arrDate.length;
			    if(len_a>0){
			    	for(int i=0;i<len_a;i++){
					jsOut=new JSONObject();
				    jsOut.put("msg_id", arrDate[i][0]);
				    jsOut.put("msg", arrDate[i][1]);
				    jsOut.put("to_user", arrDate[i][4]);
				    jsOut.put("is_admin", arrDate[i][5]);
				    jsOut.put("msg_type", arrDate[i][6]);
					str_out=jsOut.toString();
			    	out_cmd=common.socket_code(20006, str_out);
			        outt.write(out_cmd);
			        outt.flush();
			        mMsg.chang_msg_statu(Integer.parseInt(arrDate[i][0]), 1);
			    	}
			    }
				
				// After more than 2000 ms the pass sends a 20008 heartbeat and continues without
				// reading; an exhausted is_duanxian here resets it to 8 and forces a reconnect on
				// the next pass.
				if(System.currentTimeMillis()-last_heartbeat_time>2000){
					last_heartbeat_time=System.currentTimeMillis();
					if(is_duanxian<=0){is_duanxian=8;is_login=false;  //登录状态设置为否
					}
				// 发送心跳通知服务器
				out_cmd=common.socket_code(20008, "");
				outt.write(out_cmd);
				outt.flush();
				continue;
				}
				if(System.currentTimeMillis()-long_last_up_time>long_restart_live_time){
					Common.start_live_service(LoginThreadService.this);
					long_last_up_time=System.currentTimeMillis();
				}
				try{
				// Frame layout: int payload length, short command, an extra int repair id only for
				// 10001, then length bytes decoded with the platform default charset; length 0 or
				// less yields an empty payload.
				len=ini.readInt();
				short_cmd=ini.readShort(); 
				if(short_cmd==10001){
				int_repair_id=ini.readInt();
				}			
				if(len>0){
				  // E.g. a 5000-byte payload exceeds the 3072-byte buffer, so a 5000-byte array
				  // replaces it before readFully.
				  if(len>buffer.length){buffer=new byte[len];}
				  ini.readFully(buffer, 0, len);
				  temp=new String(buffer,0,len);			
				  }else{temp="";}
				}catch(SocketTimeoutException ex){
					// A timeout is not treated as an error: it only spends one unit of is_duanxian
					// and restarts the loop.
					is_duanxian--;
					continue;
				}
				is_duanxian=8;
				//向主视图发送消息以改变内容 
				Message msg = new Message();  
				// Command 1 becomes a what-0 status text; 10001 is acknowledged with 20007 and its
				// id; 10012 and 10013 are acknowledged with 20012 and the payload's msg_id; 10002
				// marks login; 10003 and 10004 end the thread; other commands are forwarded
				// unchanged.
				switch(short_cmd){
					case 1 :
						msg.what = 0;
						msg.obj = temp;
						handler.sendMessage(msg);
						break;
					case 10001:
						//新订单，通知界面并回复服务器
						msg.what = 10001;
						msg.obj = temp;
						msg.arg1 = int_repair_id;
						handler.sendMessage(msg);
						jsOut=new JSONObject();
						jsOut.put("id", int_repair_id);
						str_out=jsOut.toString();
						out_cmd=common.socket_code(20007, str_out);
						outt.write(out_cmd);
						outt.flush();
						break;
					case 10012:
					case 10013:
						//公司消息，通知界面并回复服务器已收到
						msg.what = short_cmd;
						msg.obj = temp;
						handler.sendMessage(msg);
						// The payload must be JSON holding msg_id; otherwise the JSONException
						// reaches the generic handler below and the session is reconnected.
						JSONObject jsIn=new JSONObject(temp);
						jsOut=new JSONObject();
						jsOut.put("msg_id", jsIn.getString("msg_id"));
						str_out=jsOut.toString();
						out_cmd=common.socket_code(20012, str_out);
						outt.write(out_cmd);
						outt.flush();
						break;
					case 10002:
						//返回登录成功标记
						is_login=true;
						Message m15 = new Message();
						m15.what = 10002;
						m15.obj = "登录成功!";
						handler.sendMessage(m15);
						break;
					case 10003:
						//结束socket线程
						msg.what = 10003;
						msg.obj = temp;
						handler.sendMessage(msg);
						is_login=false;
						is_close=true;
						return;
				    case 10004:
						//结束socket线程
						msg.what = 10004;
						msg.obj = temp;
						handler.sendMessage(msg);
						is_login=false;
						is_close=true;
						return;
				    default:
					msg.what = short_cmd;
					msg.obj= temp;
					handler.sendMessage(msg); 
				}
				
			}catch (UnknownHostException e) {
				return_msg=e.getMessage();
			}catch(IOException e){
				return_msg=e.getMessage();
			}catch (Exception e) {
				if(e!=null){
				return_msg=e.getMessage();
				}else{
				return_msg="数据异常！";
				}
			}
			// Every failure other than a read timeout reports to the UI, clears is_login so the
			// next pass reconnects, and waits stop_time seconds.
			if(return_msg!=null){
				Message m1 = new Message();
				m1.what = 0;
				m1.obj = return_msg+stop_time+"秒后重新连接!";
				handler.sendMessage(m1);
				is_login=false;
				is_close=false;
				return_msg=null;
				try {
					Thread.sleep(stop_time*1000);
				} catch (InterruptedException e1) {}
			}
			
		}
		
	}  
	}
    
    
    // 接收发送socket消息及保活广播的类。
    public class SendSocket extends BroadcastReceiver{
    	@Override
    	public void onReceive(Context context, Intent intent_SendSocket) {
    		// If the bundle lacks "cmd", getInt yields 0 and that value is sent on the next loop
    		// pass.
    		if(guangbo_send_socket.equals(intent_SendSocket.getAction())){
            Bundle bundle=intent_SendSocket.getExtras();	
            if(bundle!=null){
            try{
            is_have_send_msg=true;
            cmd=bundle.getInt("cmd");
            content=bundle.getString("content");
            }catch(Exception e){}
            }
    	    }
    	    if("zentebex.weixiushang.is_live_live_send".equals(intent_SendSocket.getAction())){
    	    // Liveness ping from the keep-alive side; it postpones the socket thread's call to
    	    // Common.start_live_service.
    	    long_last_up_time=System.currentTimeMillis();	
    	    intent_SendSocket.getExtras();   
    	  }
           }
    }
    
    
    //关闭连接方法
    public void stop_login(){
    	// The loop sees this only at its next check, so it can still be blocked in a read for up
    	// to iSoTimeout seconds.
    	is_close=true;	
    	socket_thread=null;
    }
       
	
	/*
	 * 以下为 service 声明周期的各个方法  
	 */
    
	@SuppressLint("NewApi")
	@Override    
	public IBinder onBind(Intent intent) {     
		return null;      
	}       
    
    
   
    @Override     
    public void onDestroy() {    
    	Log.i(TAG, "LoginThreadService.onDestroy( )---->");
    	//结束本实例的socket线程，重新启动的service开启自己的线程
    	stop_login();
    	
    	//MAP_SERVICE_START不是1时关闭所有，否则重新启动保活service
    	SharedPreferences MAP_LOGIN=getSharedPreferences("MAP_SHARE_LOGIN_TAG",MODE_PRIVATE);
		// onStart writes 1 and close_all writes 2; a value of 1 restarts the keep-alive service,
		// and anything else shuts everything down.
		int tag_live=MAP_LOGIN.getInt("MAP_SERVICE_START", 0);
		if(tag_live!=1){
		close_all();
		}else{
		Common.start_live_service(LoginThreadService.this);
		}
    	// close_all sets send_socket_receiver to null, so the receiver is not unregistered twice.
    	if(send_socket_receiver!=null){
    	unregisterReceiver(send_socket_receiver);
    	}
    }  
    
    //关闭所有，包括把service关闭
    public void close_all(){
        //取消service的前台运行
        is_close=true;
    	socket_thread=null;
    	// Passing true also removes the ongoing notification posted by start_notify.
    	stopForeground(true);
    	
		SharedPreferences MAP_LOGIN=getSharedPreferences("MAP_SHARE_LOGIN_TAG",MODE_PRIVATE);
		// Value 2 makes a later onDestroy skip the keep-alive restart.
		MAP_LOGIN.edit().putInt("MAP_SERVICE_START", 2).commit();
		
    	unregisterReceiver(send_socket_receiver);
    	send_socket_receiver=null;
    	//不关闭确定不会退
    	System.exit(0);
    }
    
    //服务器发送过来的通知消息
	public void send_sys_news(String sys_news,int msg_id){
    	String news=null;
		try {
			// A parse failure prints the stack trace and leaves news null; the notification is
			// still posted.
			news = new JSONObject(sys_news).get("msg").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Notification notification = new Notification(
				R.drawable.ic_launcher, "公司通知："+news, System
						.currentTimeMillis());
		Intent intent_msg = new Intent(getApplicationContext(),class_model);
		intent_msg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getActivity(LoginThreadService.this,
				0, intent_msg, Intent.FLAG_ACTIVITY_NEW_TASK);
        notification.setLatestEventInfo(getApplicationContext(),"公司通知！", news,pendingIntent);
		// Assignment replaces all flags, so this notification is only auto-cancelled on tap, and
		// the sound comes from a raw resource through an android.resource URI.
		notification.flags=Notification.FLAG_AUTO_CANCEL;
		notification.sound=Uri.parse("android.resource://" + getPackageName() + "/" +R.raw.somber_warning);
		// Reusing an id replaces the earlier notification with that id.
		manager.notify(msg_id,notification);		
    } 
    
    //新订单到来时显示的通知，显示到顶部
    public void send_icon_msg_system(String json_msg,int repair_id){
    	String address="";
    	String fault="";
		try{
		JSONObject jsonObject=new JSONObject(json_msg);
		address = jsonObject.get("address").toString();
		fault = jsonObject.get("fault_detail").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The ticker shows the fault text, and the expanded body shows fault followed by address;
		// missing keys leave both empty.
		Notification notification = new Notification(R.drawable.ic_launcher, "新订单通知！"+fault, System.currentTimeMillis());
		Intent intent_msg = new Intent(getApplicationContext(), class_model);
		intent_msg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getActivity(LoginThreadService.this,
				0, intent_msg, Intent.FLAG_ACTIVITY_NEW_TASK);
		notification.setLatestEventInfo(getApplicationContext(),
				"新订单通知！", fault+address, pendingIntent);
		notification.flags=Notification.FLAG_AUTO_CANCEL;
		notification.sound=Uri.parse("android.resource://" + getPackageName() + "/" +R.raw.somber_warning);
		// The repair id is the notification id, so each order gets its own entry and a repeated
		// order replaces its earlier one.
		manager.notify(repair_id,notification);		
   }	    
    
}
