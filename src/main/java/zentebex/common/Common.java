/*
 * Static and instance helpers: MD5 hex hashing and a login signature, two framings of a command ID
 * plus JSON text into bytes, a multipart file upload, recursive conversion of org.json values into
 * Maps and Lists, string and date helpers, and control of two background services running in named
 * processes. Each start method looks up its process by name through ActivityManager, kills it if
 * present and starts the service again; the login start also records a flag in shared preferences
 * that the liveness checks read back. Stop methods reuse the Intents saved in static fields by the
 * start methods.
 */
package zentebex.common;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import zentebex.weixiushang.LiveThreadService;
import zentebex.weixiushang.LoginThreadService;
import zentebex.weixiushang.MainActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressWarnings("unchecked")
public class Common
{
	/**
	 * Set by start_live_service and read by stop_live_service; it stays null until a start has run
	 * in this process.
	 */
	private static Intent live_service = null ; //远程命令服务
	/**
	 * Set by start_cmd_service and read by stop_login_service; it stays null until a start has run
	 * in this process.
	 */
	private static Intent login_service = null ; //远程登陆服务

	/**
	 * The result is md5(time_int + md5(pw) + user_name + "android") as lowercase hex, or null if
	 * MD5 is unavailable. Because md5 returns blank input unchanged, a blank pw goes into the
	 * concatenation as it is.
	 */
	public static String toSign(String user_name, String pw,String time_int)
	{
		String user_per = null;
		try {
			String passWordToMd5        =     Common.md5(pw);
			user_per                    =     Common.md5(time_int+passWordToMd5+user_name+"android");
		} catch (NoSuchAlgorithmException e) {}
		return user_per;
	}
	
	
	/**
	 * 返回md5加密后的数据
	 * @param str
	 * @return
	 * @throws NoSuchAlgorithmException
	 */
	public static String md5(String str) throws NoSuchAlgorithmException {
        // Input that isEmpty treats as blank (null, empty, "null" in any letter case, or only
        // whitespace) is returned unchanged, so null in gives null out.
        if (!Common.isEmpty(str)) {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII text hashes to different
            // digests on platforms whose default charset differs.
            digester.update(str.getBytes());
            byte[] hash = digester.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                // A byte below 0x10 gets a leading "0" so that every byte gives exactly two hex
                // digits and the digest is always 32 characters; for example 0x0A becomes "0a"
                // rather than "a".
                if ((0xff & hash[i]) < 0x10) {
                    hexString.append("0" + Integer.toHexString((0xFF & hash[i])));
                }
                else {
                    hexString.append(Integer.toHexString(0xFF & hash[i]));
                }
            }
            str = hexString.toString();
        }
        return str;
    }
	
	/**
	 * Description. 获取 HTTP 响应内容
	 * @param actionUrl
	 * @return
	 * @throws Exception
	 */
	public InputStream getHttpXML(String actionUrl) throws Exception {
		// This sends a GET with 3-second connect and read timeouts. Any status other than 200
		// returns null, and the caller receives the open response stream and must close it.
		URL url = new URL(actionUrl);
		HttpURLConnection con = (HttpURLConnection)url.openConnection();
		con.setConnectTimeout(3 * 1000);
		con.setReadTimeout(3 * 1000);
		con.setRequestMethod("GET");
		if(con.getResponseCode() ==  HttpURLConnection.HTTP_OK){
			return con.getInputStream();
		}
		return null;
	}
	
	
	public byte[] socket_code1(int neibu_id,String json_str)
	{
	    // This is the text framing: the command ID and the body length are written as lowercase
	    // hex ASCII, each left-padded with zero bytes to 4 bytes. For example, ID 26 gives "1a",
	    // which becomes {0, 0, '1', 'a'}. Hex longer than 4 digits (values of 0x10000 and above)
	    // is kept whole, so the header grows.
	    String sTem            = Integer.toHexString(neibu_id);
		byte[] byCmd    = supplement_zore(sTem.getBytes(),4);     //指令ID，不足4个字节前面补0
		// The body is encoded in the platform default charset, so the length field counts bytes,
		// not characters.
		byte[] byMsge                  = json_str.getBytes();
		
		byte[] byLen    = supplement_zore(Integer.toHexString(byMsge.length).getBytes(),4);     //长度，不足4个字节前面补0
		byte[] byRturen   = new byte[byCmd.length+byLen.length+byMsge.length];
		
		// The resulting layout is [ID field][length field][body], with each field placed right
		// after the previous one.
		System.arraycopy(byCmd,0,byRturen,0,byCmd.length);
		System.arraycopy(byLen,0,byRturen,byCmd.length,byLen.length);
		System.arraycopy(byMsge,0,byRturen,byCmd.length+byLen.length,byMsge.length);
		
		return byRturen; 
	}
	
	
	
	
	/**
	 * @param neibu_id
	 * @param json_str
	 * @return
	 */
	public byte[] socket_code(int neibu_id,String json_str)
	{
		// This is the binary framing: the ID and the body's byte length are each written as a
		// 4-byte big-endian int, followed by the body. For example, ID 5 with body "{}" gives 00
		// 00 00 05 00 00 00 02 '{' '}'.
		byte[] byCmd            = intToByteArray(neibu_id);     //指令ID，固定4个字节
		byte[] byMsge           = json_str.getBytes();
		
		byte[] byLen            = intToByteArray(byMsge.length);
		byte[] byRturen         = new byte[byCmd.length+byLen.length+byMsge.length];
		
		System.arraycopy(byCmd,0,byRturen,0,byCmd.length);
		System.arraycopy(byLen,0,byRturen,byCmd.length,byLen.length);
		System.arraycopy(byMsge,0,byRturen,byCmd.length+byLen.length,byMsge.length);
		
		return byRturen; 
	}
	
	
	
	/**
	 * int to byte[] 
	 * @param totalRowLen
	 * @return
	 */
	public byte[] intToByteArray(int totalRowLen) 
	{
	      // The bytes are written most significant first; for example 258 gives {0, 0, 1, 2}. A
	      // negative value keeps its two's-complement bytes, so -1 gives four 0xFF bytes.
	      byte[] result = new byte[4];
	      result[0]     = (byte)((totalRowLen >> 24) & 0xFF);
	      result[1]     = (byte)((totalRowLen >> 16) & 0xFF);
	      result[2]     = (byte)((totalRowLen >> 8) & 0xFF);
	      result[3]     = (byte)(totalRowLen & 0xFF);
	      return result;
    }
	
	/**
	 * 补全字节数组，不足total个字节时前面补0
	 * @param msg
	 * @param total
	 * @return
	 */
	public byte[] supplement_zore(byte[] msg,int total)
	{
		 byte[] byReturn = new byte[total]; 
		 
		 // Shorter input is copied right-aligned into a new array with zero bytes in front; for
		 // example {'1','a'} with total 4 gives {0, 0, '1', 'a'}.
		 if(msg.length < total)
		 {
			  byte[] tem = new byte[total-msg.length]; 
			  for(int i=0;i<tem.length;i++)
				  tem[i] = 0;
		      System.arraycopy(tem, 0, byReturn, 0, tem.length); 
		      System.arraycopy(msg, 0, byReturn, tem.length, msg.length); 
		      return byReturn;
		 }
		 else
		 {
			// Input that already has total bytes or more is returned as the same array, neither
			// copied nor truncated, so its length can exceed total.
			byReturn = msg;
			return byReturn; 
		 }
		 
	}
	
	/**
	 * 把字符串中每个字符的编码拼接成字符串
	 * @param msg
	 * @return
	 */
	public String getAllAscii(String msg)
	{
		// The decimal codes are joined with no separator, so "AB" gives "6566", and each GBK
		// double-byte character contributes a negative number.
		String sReturn = "";
		for(int i=0;i< msg.length();i++)
		{
              sReturn = sReturn + getAscii(msg.charAt(i));
		}
		return sReturn;
	}
	
	/**
	 * 获取单个字符的ASCII
	 * @param cn
	 * @return int编码
	 */
	public int getAscii(char cn)
	{ 
		// 1."存储"字符串
		int ascii = 0;  
		// 2.转换(GBK编码：汉字两个字节；Android默认的UTF-8下是三个字节)
		byte[] bytes = String.valueOf(cn).getBytes(Charset.forName("GBK")); 
		// A one-byte encoding returns that byte's value; any other length leaves 0.
		if(bytes.length == 1)
			ascii = bytes[0];
		else if(bytes.length == 2) 
		{  
			// 双字节字符
			int hightByte = 256 + bytes[0];  
			int lowByte = 256 + bytes[1];  
			// The net result is 256*bytes[0] + bytes[1] + 256 on the signed byte values, which is
			// negative for any GBK lead byte. For example, bytes -80 and -95 give 256*176 + 161 -
			// 65536 = -20319.
			ascii = (256 * hightByte + lowByte) - 256 * 256;
		} 
		// 3."返回"结果 
		return ascii;
	}

	/**
	 * 将px值转换为sp值，保证文字大小不变（使用DisplayMetrics类中属性scaledDensity）
	 * 
	 * @param context
	 * @param pxValue
	 * @return
	 */
	public static int px2sp(Context context, float pxValue) {
		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 before the int cast rounds to the nearest integer for non-negative input. For
		// example, 31px at a scaledDensity of 2.0 gives (int)(15.5 + 0.5) = 16.
		return (int) (pxValue / fontScale + 0.5f);
	}

	/**
	 * 将sp值转换为px值，保证文字大小不变（使用DisplayMetrics类中属性scaledDensity）
	 * 
	 * @param context
	 * @param spValue
	 * @return
	 */
	public static int sp2px(Context context, float spValue) {
		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// This uses the same rounding as px2sp; for example, 10sp at a scaledDensity of 1.5 gives
		// (int)(15 + 0.5) = 15.
		return (int) (spValue * fontScale + 0.5f);
	}
	
	
	/**
	 * 上传文件
	 * @param actionUrl
	 * @param newName
	 * @param uploadFile
	 * @return 服务器返回内容，失败时返回"false"
	 */
	public static String uploadFile(String actionUrl, String newName, File uploadFile) {
		// Any exception returns the literal "false", including the one getInputStream throws for
		// an HTTP error status, so callers must compare the result against that string.
		String result = "false";
		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";
		try {
			URL url = new URL(actionUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			// 允许Input、Output，不使用Cache
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			// 使用POST方法
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);
			DataOutputStream ds = new DataOutputStream(con.getOutputStream());
			// The body is a single multipart part named file1. It consists of the boundary line, a
			// Content-Disposition header with newName as the filename, a blank line, the raw file
			// bytes, CRLF, and then the closing boundary followed by "--".
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; "
					+ "name=\"file1\";filename=\"" + newName + "\"" + end);
			ds.writeBytes(end);
			FileInputStream fStream = new FileInputStream(uploadFile);
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			int lenth = -1;
			// The file is copied in 1 KB chunks so that it is never held in memory as a whole.
			while ((lenth = fStream.read(buffer)) != -1) {
				ds.write(buffer, 0, lenth);
			}
			ds.writeBytes(end);
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			// 关闭流
			fStream.close();
			ds.flush();
			// 获取返回值
			java.io.InputStream is = con.getInputStream();
			BufferedReader in = new BufferedReader(
					new InputStreamReader(is, "UTF-8"));
			StringBuffer b = new StringBuffer();
			int ch;
			// The response is decoded as UTF-8 and gathered one character at a time into a single
			// string.
			while ((ch = in.read()) != -1) {
				b.append((char) ch);
			}
			// The request stream is closed only after the whole response has been read.
			ds.close();
			return b.toString();
		} catch (Exception e) {
			return result;
		}
	}

	
	

	/**
	 * List&Map 解析JSON
	 */
	public List<Map> execute(String jsonString) {
		// A top-level object becomes a one-element list holding its Map, and a top-level array
		// becomes the list of its converted elements. A scalar top-level value or malformed JSON
		// gives an empty list, and parse errors are only printed.
		List<Map> list = new ArrayList<Map>();
		try {
			Object json = new JSONTokener(jsonString).nextValue();
			if (json instanceof JSONObject) {
				list.add(JSONObjectParser((JSONObject) json));
			} else if (json instanceof JSONArray) {
				list = JSONArrayParser((JSONArray) json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public HashMap JSONObjectParser(JSONObject json) {
		JSONArray names = json.names();
		Map info = new HashMap();
		for (int i = 0; names != null && i < names.length(); i++) { // 空对象的names()为null
			try {
				String name = (String) names.get(i);
				Object object = json.get(name);
				// Nested objects and arrays are converted recursively; other values, such as
				// strings, numbers, booleans and JSONObject.NULL, are stored as they are. Key
				// order is not kept, because the result is a HashMap.
				if (object instanceof JSONObject) {
					info.put(name, JSONObjectParser((JSONObject) object));
				} else if (object instanceof JSONArray) {
					info.put(name, JSONArrayParser((JSONArray) object));
				} else {
					info.put(name, object);
				}
			} catch (JSONException e) {
				// A key that fails is skipped, and the remaining keys are still processed.
				e.printStackTrace();
			}
		}
		return (HashMap) info;
	}

	public List JSONArrayParser(JSONArray json) {
		int length = json.length();
		List list = new ArrayList();
		for (int i = 0; i < length; i++) {
			try {
				Object object = json.get(i);
				if (object instanceof JSONObject) {
					list.add(JSONObjectParser((JSONObject) object));
				} else if (object instanceof JSONArray) {
					// Nested arrays become nested Lists. An index that throws is skipped, so the
					// result can be shorter than the array.
					list.add(JSONArrayParser((JSONArray) object));
				} else {
					list.add(object);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * 判断是否为数字
	 */
	public static boolean isNumeric(String str) {
		// The pattern must match the whole string, so "" returns true, signs, decimal points and
		// spaces return false, and null throws.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	/**
	 * 获取json字符串里面的内容
	 * @throws JSONException 
	 */
	public static JSONObject toJSONObject(String p) throws JSONException {
		if (!isEmpty(p)) {
			// Only the very first and last characters are checked, so a single wrapping pair like
			// "[{...}]" is stripped, while leading whitespace stops the "[" from being removed.
			if (p.indexOf("[") == 0) {
				p = p.substring(1, p.length());
			}
			if (p.lastIndexOf("]") == p.length() - 1) {
				p = p.substring(0, p.length() - 1);
			}
			// Blank input, as isEmpty defines it, returns null instead of throwing.
			return new JSONObject(p);
		} else {
			return null;
		}
	}

	
	/**
	 * 判断是否为空
	 * @param input
	 * @return
	 */
	public static boolean isEmpty(String input){
		boolean bReturn=true;
		
		// null, "" and "null" in any letter case count as empty and fall through to return true.
		if (input == null || "".equals(input) || "null".equals(input.toLowerCase())){
			
		}else { 
			for (int i = 0; i < input.length(); i++) {
				char c = input.charAt(i);
				switch (c) {
				case ' ':
				case '\t':
				case '\r':
				case '\n': break;
				// Otherwise the input is empty only if every character is a space, tab, CR or LF;
				// the first other character returns false at once.
				default: return false;
				}
			}
		}
		return bReturn;   
	}
	
	
	/**
	 * 获取进程PID
	 */
	public static int get_service_pid(String pro_num,Context mcontext)
	{
		ActivityManager mActivityManager = (ActivityManager) mcontext.getSystemService(Context.ACTIVITY_SERVICE);
		
		List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager.getRunningAppProcesses();
		for(ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
		{
			// The process name must match exactly, and the first match's pid is returned; 0 means
			// no such process is running.
			if(appProcess.processName.equals(pro_num))
			{
				return appProcess.pid;
			}
		}
		return 0;
	}
	
	/**
	 * 管理服务一（远程登陆）
	 */
	public static Intent start_cmd_service(Context mContext) 
	{
		login_service = new Intent(mContext, LoginThreadService.class);
		int pid = Common.get_service_pid(Config.STR_LOGIN_PROCESS, mContext);
		// Any running login process is killed first, so startService always begins a fresh
		// instance.
		if(pid > 0)
			android.os.Process.killProcess(pid);
		
		//设置启动服务
		SharedPreferences MAP_LOGIN =  mContext.getSharedPreferences(Config.STR_SHARED_TAG, Context.MODE_PRIVATE);  
    	// commit writes synchronously, so the start flag is stored before startService is called,
    	// and check_service_is_live can read it straight away.
    	MAP_LOGIN.edit().putInt(Config.STR_SERVICE_START, 1).commit(); 
		mContext.startService(login_service); 
		return login_service;
    }
	
	/**
	 * 是否正在开启（远程登陆）服务？
	 */
	public static boolean check_service_is_live(Context mContext)
	{
		SharedPreferences preferences = mContext.getSharedPreferences(Config.STR_SHARED_TAG, Context.MODE_PRIVATE);
		int IS_START     = preferences.getInt(Config.STR_SERVICE_START, 0);
		int pid          = Common.get_service_pid(Config.STR_LOGIN_PROCESS, mContext);
		// The service is reported dead only when the flag is 1 and no login process exists. A flag
		// of 0, meaning never started through start_cmd_service, also returns true.
		if(IS_START == 1 && pid == 0)
        {
			return false;
        }
		return true;  
	}
	
	/**
	 * 管理服务二（开启远程命令服务）
	 */
	public static Intent start_live_service(Context mContext) 
	{
		
		live_service = new Intent(mContext, LiveThreadService.class);
		
		int pid = Common.get_service_pid(Config.STR_LIVE_PROCESS, mContext);
		Log.v(Config.STR_TAG, pid+"www");
		// Unlike start_cmd_service, this writes no start flag; it kills any running command
		// process and starts a new one.
		if(pid > 0)
			android.os.Process.killProcess(pid);
		mContext.startService(live_service); 
		
		return live_service;
    }
	
	/**
	 * 是否正在开启（远程命令）服务？
	 */
	public static boolean check_live_service_is_live(Context mContext)
	{
		SharedPreferences preferences = mContext.getSharedPreferences(Config.STR_SHARED_TAG, Context.MODE_PRIVATE);
		int IS_START     = preferences.getInt(Config.STR_SERVICE_START, 0);
		int pid = Common.get_service_pid(Config.STR_LIVE_PROCESS, mContext);
		// A running command process returns true. Otherwise the STR_SERVICE_START flag decides,
		// and that flag is written only by start_cmd_service. A flag of 1 with no process returns
		// false.
		if(pid != 0 )
			return true;
		if(IS_START != 1)
        {
			return true;
        }
		return false;
	}
	
	/**
	 * 停止远程命令服务
	 */
	public static void stop_live_service(Context mContext) 
	{
		// The saved Intent is used only when start_live_service has run in this process; otherwise
		// nothing happens.
		if(live_service != null)
		mContext.stopService(live_service); 
    }
	
	
	/**
	 * 停止远程登陆服务
	 */
	public static void stop_login_service(Context mContext) 
	{
		// Like stop_live_service, this does nothing unless start_cmd_service has stored the Intent
		// in this process.
		if(login_service != null) 
		mContext.stopService(login_service); 
    }
	
	
	
	/**
     * 发送启动广播
     * @param mContext
     */
	public static void send_live_broad(Context mContext)
    {
		//发送广播
		Intent intentss = new Intent(Config.STR_LIVE_BROADCAST);
		// The "what" extra carries display text saying the start comes in two seconds.
		intentss.putExtra("what", "2秒后启动！");
		mContext.sendBroadcast(intentss);
    }
	
	
	/**
	 * 获取几天后日期
	 * @param day
	 * @return
	 */
	public static String getToDayTomorrowAfter(int day,String DateFormat)
	{
		Date date              = new Date();
		Calendar calendar      = new GregorianCalendar();
		calendar.setTime(date);
		// day may be negative; for example, -1 with "yyyy-MM-dd" gives yesterday's date in the
		// default time zone.
		calendar.add(calendar.DATE,day);//把日期往后增加day天.正数往后推,负数往前移动
		date                   = calendar.getTime();
		// An invalid pattern makes the SimpleDateFormat constructor throw
		// IllegalArgumentException.
		SimpleDateFormat formatter = new SimpleDateFormat(DateFormat); 
		return formatter.format(date);
	}
	
	
	
	/**
	 * 跳转到登录页面
	 * @param start_activity
	 */
	public static void check_is_login(Context start_activity)
	{
		(new AlertDialog.Builder(start_activity)).setTitle("消息提示")
		.setMessage("您没有登录，请先登录！");
			Intent intent_loging          = new Intent(start_activity, MainActivity.class);
			start_activity.startActivity(intent_loging);
	}
	
	
	/**
	 * 取月份是多少天
	 * @param year
	 * @param month
	 * @return
	 */
	public static int getDaysByYearMonth(int year, int month) 
	 {
	 	Calendar calendar = Calendar.getInstance();
	 	calendar.set(Calendar.YEAR, year);
	 	// month is 1-based and is converted to Calendar's 0-based MONTH.
	 	calendar.set(Calendar.MONTH, month-1);
	 	// Setting DATE to 1 before any field is computed keeps a current day such as 31 from
	 	// overflowing a shorter month into the next one.
	 	calendar.set(Calendar.DATE, 1);
	 	// Rolling DATE back from day 1 wraps to the last day of the same month without changing
	 	// the month, so get(DATE) is the month's length; a leap-year February gives 29.
	 	calendar.roll(Calendar.DATE, -1);
	 	int maxDate = calendar.get(Calendar.DATE);
	 	return maxDate;
	 }
	
	 /**
	   *
	   * 根据日期字符串取该日期的星期数
	   * @param date
	   * @return 返回 存储类型为String的 字符串日期
	   */
	 public static String getDayOfWeekByDate(String date) {
	     // "-1" is returned whenever parsing fails.
	     String dayOfweek = "-1";
	     try {
	         SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
	         // Parsing is lenient, so an out-of-range day rolls over into the next month instead
	         // of failing.
	         Date myDate = myFormatter.parse(date);
	         // The pattern "E" gives the abbreviated day name in the default locale, for example
	         // "Mon" in English.
	         SimpleDateFormat formatter = new SimpleDateFormat("E");
	         dayOfweek = formatter.format(myDate);
	 
	     } catch (Exception e) {
	         System.out.println("错误!");
	     }
	     return dayOfweek;
	 }
	
}
