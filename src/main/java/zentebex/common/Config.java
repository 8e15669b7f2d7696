/*
 * Shared constants: the shared-preferences file name and keys, broadcast action and permission
 * names, the two service process names that Common compares with running processes, and the server
 * addresses. A few fields are mutable statics that hold values for the life of the process.
 */
package zentebex.common;

public class Config
{
	public  static String STR_KEFUACTIVITY_SURVIVAL                         = "str_kefuactivity_survival";
	/**
	 * This is mutable and starts empty; its value lasts only as long as the process.
	 */
	public  static String  KEFUACTIVITY_SURVIVAL                            = "";
	
	
	/**
	 * Log tag, used by Common.start_live_service.
	 */
	public  static final String STR_TAG                                     = "FixHub";
	public  static final String STR_SERVICE_URL                             = "http://www.fixhub.example/";
	public  static final String STR_STORT_URL                               = "www.fixhub.example";
	            
	public  final static String STR_SESSION_ID                              = "SESSION_ID";
	
	public  final static String STR_DEVICE_TAG                              = "DEVICE_TAG";
	
	public  final static String STR_REAL_NAME                               = "MAP_REAL_NAME";
	
	/**
	 * Key of the int flag that Common.start_cmd_service sets to 1 and that both liveness checks
	 * read, defaulting to 0.
	 */
	public  final static String STR_SERVICE_START                           = "MAP_SERVICE_START";
	public  final static String STR_START_MODEL                             = "MAP_START_MODEL";
	
	

    /**
     * Name of the preferences file that Common opens in private mode for the service start flag.
     */
    public  final static String STR_SHARED_TAG                              = "MAP_SHARE_LOGIN_TAG";		//登陆tag
   
	public  final static String STR_SHARED_USER_NAME                        = "MAP_LOGIN_USERNAME";			//登陆用户名
	public  final static String STR_SHARED_PASSWORD                         = "MAP_LOGIN_PASSWORD";			//登陆密码
	public  final static String STR_PHONE                                   = "MAP_LOGIN_PHONE";			//登陆电话
	public  final static String STR_ADDRESS                                 = "MAP_ADDRESS";			//地址
	public  final static String STR_SHARED_AGENTS_NUMBER                    = "MAP_LOGIN_AGENTS_NUMBER";	//登陆代理
	
	//保存登陆信息tag
	public  final static String STR_SAVE_TAG                                = "SAVE_LOGIN_TAG";			//保存登陆tag
	//forever
	public  final static String STR_ForeverSAVE_PASSWORD                     = "SAVE_LOGIN_PASSWORD";		//用户登陆密码
	
	public  final static String STR_SAVE_USER_NAME                          = "SAVE_LOGIN_USERNAME";		//用户登陆账号
	/**
	 * This has the same value as STR_ForeverSAVE_PASSWORD, so both names read and write the same
	 * preference key.
	 */
	public  final static String STR_SAVE_PASSWORD                           = "SAVE_LOGIN_PASSWORD";		//用户登陆密码
	
	
	
	public  final static String STR_MYBROADCAST                             = "zentebex.weixiushang.MapActivity.MYBROADCAST";
	public  final static String STR_SEND_SOCKET_BROADCAST                   = "zentebex.weixiushang.MapActivity.send_socket";
	public  final static String STR_BROADCAST_PERMISSION                    = "zentebex.weixiushang.permission.BROADCAST";	//接收者只收持有此权限(本应用)的广播
	
	public  final static String STR_LIVE_BROADCAST                          = "zentebex.weixiushang.LIVE_BROADCAST";
	
	public  final static String STR_IS_LIVE_LIVE_SEND_BROADCAST            = "zentebex.weixiushang.is_live_live_send";
	public  final static String STR_IS_LIVE_MAP_SEND_BROADCAST             = "zentebex.weixiushang.is_live_map_send";
	
	
	
	
	/**
	 * Common.get_service_pid compares this with running process names by exact equality, so it
	 * must match the login service's process name character for character.
	 */
	public  final static String STR_LOGIN_PROCESS                           = "zentebex.weixiushang:login";				//服务进程名称
	/**
	 * This is matched the same way for the remote-command service.
	 */
	public  final static String STR_LIVE_PROCESS                            = "zentebex.weixiushang:remotelive";                       //服务进程名称
	
	
	/**
	 * Mutable display text that includes its unit and starts at zero.
	 */
	public  static  String ORDERDW_PRICETOTAL                               = "0元";
	
	
	public final static  String  SAVE_BADGEVIEW                             = "SAVE_BADGEVIEW";
	public final static String SAVE_BADGEVIEWNUM                            = "SAVE_BADGEVIEWNUM";
}
