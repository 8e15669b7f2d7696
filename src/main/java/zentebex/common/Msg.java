/*
 * Stores and reads chat messages in a local SQLite table named msg, scoped to the user name given
 * to the constructor. send_msg inserts a row stamped with the current time and marked unread.
 * chang_msg_statu rewrites is_read on one of that user's rows. The four readers query the same
 * table and copy each row into a ten-slot string array in one fixed order. In the readers, a
 * statut of 100 drops the is_read filter, and any other value must match is_read exactly.
 */
package zentebex.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import zentebex.weixiushang.WeiXiuShangDbHelper;

import java.lang.reflect.Array;
import java.util.Date;

public class Msg {
	private WeiXiuShangDbHelper mDbHelper;
	/**
	 * Open database that every insert, update and query goes through; nothing in this class closes
	 * it, so the caller keeps it open while the object is used.
	 */
	private SQLiteDatabase db;
	/**
	 * Every insert stamps this name as user_name, and every update and read filters on it, so one
	 * instance only sees and changes one user's rows.
	 */
	private String str_user_name;
	private String guangbo_send_socket;
	/**
	 * Text explaining why the last call was rejected; only chang_msg_statu sets it.
	 */
	private String Laster_error;
	/**
	 * Columns fetched by every reader; they are copied out in a different order than listed here
	 * (see the slot list in get_all_send_to_admin_msg).
	 */
	private String[] projection={"msg_id","msg","to_user","is_admin","user_name","is_read","add_time","img_path","msg_type","sund_time","read_time"};
	/**
	 * Keeps the given references as they are; no database work happens until a method is called.
	 */
	public Msg(WeiXiuShangDbHelper mDbHelpers,SQLiteDatabase dbs,String guangbo,String user_name		
			)//公共操作
	{
		mDbHelper=mDbHelpers;
		db=dbs;
		guangbo_send_socket=guangbo;
		this.str_user_name=user_name;
	}
	/**
	 * Inserts one message from the current user and returns the new row id, or -1 if
	 * SQLiteDatabase.insert fails; is_read always starts at 0 and add_time is the wall clock in
	 * milliseconds.
	 */
	public long send_msg //发送
    (
    	String msg,
    	int to_user,//为0是发给管理员的
    	int is_admin,
    	int type,
    	String path,
    	String sund_time,
    	int read_time
    )
    {
		long time=new Date().getTime();
	    
	    ContentValues values = new ContentValues();
	    values.put("msg",msg);
	    values.put("add_time",time);
	    values.put("user_name",str_user_name);
	    values.put("to_user",to_user);
	    values.put("is_admin",is_admin);
	    values.put("is_read",0);
	    values.put("msg_type",type);
	    values.put("img_path",path);
	    // A trailing s is appended, so a sund_time of "12" is stored as "12s"; a null argument is
	    // stored as "nulls" because Java concatenation turns null into "null".
	    values.put("sund_time",sund_time+"s");
	    values.put("read_time",read_time);
	    
	    long res = db.insert("msg", null, values);
	    return res;	    
    }
	/**
	 * Sets is_read on the row with this msg_id, but only if that row belongs to the current user.
	 * Values 0 to 4 are accepted; anything else records a message in Laster_error and returns
	 * false without touching the table. It returns true even when no row matched.
	 */
	public boolean chang_msg_statu//标记当前消息状态
   (
    int msg_id,
    int statut//  0未读  1已读
   )
{
	if(statut>4||statut<0){this.Laster_error=" statut 参数不合法!";return false;}
	ContentValues values = new ContentValues();
    values.put("is_read", statut);
    String whereClause = "msg_id=? AND  user_name=?";
    String[] whereArgs = {Integer.toString(msg_id),str_user_name};   
    db.update("msg",values, whereClause, whereArgs);
    return true;
}
	/**
	 * Returns up to 100 of the current user's messages addressed to the admin (to_user 0), lowest
	 * msg_id first.
	 */
	public String[][] get_all_send_to_admin_msg
	(
		int statut ,
		int page
	)//用户 读取发送给管理员 的
	{
		String[][] arrDate = null;
		
	    int i=0;
	    String selection=null;
		String[] selectionArgs=null;
				
		// 100 means no is_read filter: statut 100 returns read and unread rows alike, while statut
		// 1 returns only rows whose is_read is 1.
		if(statut==100)
		{
			selection = "user_name=? AND  to_user=?";
			selectionArgs = new String[]{
			       str_user_name,//用户
			       "0"//给admin
			    };
		}else
		{
			selection = "user_name=? AND  to_user=?  AND  is_read=?";
			selectionArgs = new String[]{
			       str_user_name,//用户
			       "0",//给admin
			       Integer.toString(statut)
			    };
		}
	    String sortOrder =
	    "msg_id ASC";
	    // The last argument is the SQL LIMIT, so at most 100 rows come back, and with ASC order
	    // these are the oldest ones.
	    Cursor myCursor = db.query("msg",projection,selection,selectionArgs,null,null,sortOrder,"100");
	    if (myCursor != null){
	       final int numColumn_msg_id=myCursor.getColumnIndex("msg_id");
	       final int numColumn_msg=myCursor.getColumnIndex("msg");
	       final int numColumn_add_time=myCursor.getColumnIndex("add_time");
	       final int numColumn_is_read=myCursor.getColumnIndex("is_read");
	       final int numColumn_to_user=myCursor.getColumnIndex("to_user");
	       final int numColumn_msg_type=myCursor.getColumnIndex("msg_type");
	       final int numColumn_is_admin=myCursor.getColumnIndex("is_admin");
	       final int numColumn_img_path=myCursor.getColumnIndex("img_path");
	       final int numColumn_sund_time=myCursor.getColumnIndex("sund_time");
	       final int numColumn_time=myCursor.getColumnIndex("read_time");
	       
	       // One entry per cursor row with ten slots: 0 msg_id, 1 msg, 2 is_read, 3 add_time, 4
	       // to_user, 5 is_admin, 6 msg_type, 7 img_path, 8 sund_time, 9 read_time. An empty
	       // result gives a zero-length array rather than null.
	       arrDate = new String[myCursor.getCount()][10];
	       if (myCursor.moveToFirst()){
	            do{
	            	
	                arrDate[i][0] = myCursor.getString(numColumn_msg_id);
	                arrDate[i][1] = myCursor.getString(numColumn_msg);
	                arrDate[i][2] = myCursor.getString(numColumn_is_read);
	                arrDate[i][3] = myCursor.getString(numColumn_add_time);
	                arrDate[i][4] = myCursor.getString(numColumn_to_user);
	                
	                arrDate[i][5] = myCursor.getString(numColumn_is_admin);
	                arrDate[i][6] = myCursor.getString(numColumn_msg_type);
	                // Concatenating with an empty string turns a NULL column into the text "null",
	                // so slots 7 to 9 never hold a null reference.
	                arrDate[i][7] =  myCursor.getString(numColumn_img_path)+"";
	                arrDate[i][8] =  myCursor.getString(numColumn_sund_time)+"";
	                arrDate[i][9] =  myCursor.getString(numColumn_time)+"";
	                
	                i++;
	                
	            } while (myCursor.moveToNext());
	       }
	    }
	    myCursor.close();
	    
	    return arrDate;
	}
	
	/**
	 * Returns up to 100 of the current user's messages to any recipient, highest msg_id first;
	 * statut filters on is_read the same way as in get_all_send_to_admin_msg.
	 */
	public String[][] get_all_sys_msg //读取系统发过来的
	(
		int statut,
		int page
	)
	{
		String[][] arrDate = null;
		
	    int i=0;
	    String selection=null;
		String[] selectionArgs=null;
		 
		if(statut==100)
		{
			selection = "user_name=?";
			selectionArgs = new String[]{
			       str_user_name,
			    };
		}else
		{
			selection = "user_name=? AND  is_read=?";
			selectionArgs = new String[]{
			       str_user_name,
			       Integer.toString(statut)
			    };
		}
	    String sortOrder ="msg_id DESC";
	    Cursor myCursor = db.query("msg",projection,selection,selectionArgs,null,null,sortOrder,"100");
	    if (myCursor != null){
	       final int numColumn_msg_id=myCursor.getColumnIndex("msg_id");
	       final int numColumn_msg=myCursor.getColumnIndex("msg");
	       final int numColumn_add_time=myCursor.getColumnIndex("add_time");
	       final int numColumn_is_read=myCursor.getColumnIndex("is_read");
	       final int numColumn_to_user=myCursor.getColumnIndex("to_user");
	       final int numColumn_msg_type=myCursor.getColumnIndex("msg_type");
	       final int numColumn_is_admin=myCursor.getColumnIndex("is_admin");
	       final int numColumn_img_path=myCursor.getColumnIndex("img_path");
	       final int numColumn_sund_time=myCursor.getColumnIndex("sund_time");
	       final int numColumn_time=myCursor.getColumnIndex("read_time");
	       
	       arrDate = new String[myCursor.getCount()][10];
	       if (myCursor.moveToFirst()){
	            do{
	                arrDate[i][0] = myCursor.getString(numColumn_msg_id);
	                arrDate[i][1] = myCursor.getString(numColumn_msg);
	                arrDate[i][2] = myCursor.getString(numColumn_is_read);
	                arrDate[i][3] = myCursor.getString(numColumn_add_time);
	                arrDate[i][4] = myCursor.getString(numColumn_to_user);
	                
	                arrDate[i][5] = myCursor.getString(numColumn_is_admin);
	                arrDate[i][6] = myCursor.getString(numColumn_msg_type);
	                arrDate[i][7] =  myCursor.getString(numColumn_img_path)+"";
	                arrDate[i][8] =  myCursor.getString(numColumn_sund_time)+"";
	                arrDate[i][9] =  myCursor.getString(numColumn_time)+"";
	                
	                i++;
	            } while (myCursor.moveToNext());
	            
	       }
	    }
	    myCursor.close();
	    return arrDate;
	}
	/**
	 * Fetches the 50 newest rows for the current user, then walks the cursor backwards so the
	 * array runs oldest to newest within that window. With msg_id 1 to 60 stored, the query yields
	 * 60 down to 11 and the array holds 11 up to 60.
	 */
	public String[][] get_load_msg //加载剩余的
	(
		int statut,
		int page
		
	)
	{
		String[][] arrDate = null;
		
	    int i=0;
	    String selection=null;
		String[] selectionArgs=null;
		if(statut==100)
		{
			selection = "user_name=?";
			selectionArgs = new String[]{
			       str_user_name
			       
			    };
		}else
		{
			selection = "user_name=? AND  is_read=?";
			selectionArgs = new String[]{
			       str_user_name,
			       Integer.toString(statut)
			    };
		}
	    String sortOrder ="msg_id DESC";
	    int item = 50;
	    Cursor myCursor = db.query("msg",projection,selection,selectionArgs,null,null,sortOrder,String.valueOf(item));
	    if (myCursor != null){
	       final int numColumn_msg_id=myCursor.getColumnIndex("msg_id");
	       final int numColumn_msg=myCursor.getColumnIndex("msg");
	       final int numColumn_add_time=myCursor.getColumnIndex("add_time");
	       final int numColumn_is_read=myCursor.getColumnIndex("is_read");
	       final int numColumn_to_user=myCursor.getColumnIndex("to_user");
	       final int numColumn_msg_type=myCursor.getColumnIndex("msg_type");
	       final int numColumn_is_admin=myCursor.getColumnIndex("is_admin");
	       final int numColumn_img_path=myCursor.getColumnIndex("img_path");
	       final int numColumn_sund_time=myCursor.getColumnIndex("sund_time");
	       final int numColumn_time=myCursor.getColumnIndex("read_time");
	       
	       arrDate = new String[myCursor.getCount()][10];
	       // Starting at the last row and stepping with moveToPrevious reverses the DESC order
	       // into ascending order, while i still fills the array from index 0.
	       if (myCursor.moveToLast()){
	            do{
	                arrDate[i][0] = myCursor.getString(numColumn_msg_id);
	                arrDate[i][1] = myCursor.getString(numColumn_msg);
	                arrDate[i][2] = myCursor.getString(numColumn_is_read);
	                arrDate[i][3] = myCursor.getString(numColumn_add_time);
	                arrDate[i][4] = myCursor.getString(numColumn_to_user);
	                
	                arrDate[i][5] = myCursor.getString(numColumn_is_admin);
	                arrDate[i][6] = myCursor.getString(numColumn_msg_type);
	                arrDate[i][7] =  myCursor.getString(numColumn_img_path)+"";
	                arrDate[i][8] =  myCursor.getString(numColumn_sund_time)+"";
	                arrDate[i][9] =  myCursor.getString(numColumn_time)+"";
	                
	                
	                i++;
	            } while (myCursor.moveToPrevious());
	            
	       }
	    }
	    myCursor.close();
	    return arrDate;
	}
	/**
	 * Works like get_load_msg but keeps only the 10 newest rows, again returned in ascending
	 * msg_id order; with ids 1 to 25 stored, the array holds 16 to 25.
	 */
	public String[][] get_all_msg //读取缓存的
	(
		int statut,
		int page
		
	)
	{
		String[][] arrDate = null;
		
	    int i=0;
	    String selection=null;
		String[] selectionArgs=null;
		if(statut==100)
		{
			selection = "user_name=?";
			selectionArgs = new String[]{
			       str_user_name
			       
			    };
		}else
		{
			selection = "user_name=? AND  is_read=?";
			selectionArgs = new String[]{
			       str_user_name,
			       Integer.toString(statut)
			    };
		}
	    String sortOrder ="msg_id DESC";
	  
	    // The limit of 10 is the only difference from the query in get_load_msg.
	    Cursor myCursor = db.query("msg",projection,selection,selectionArgs,null,null,sortOrder,"10");
	    if (myCursor != null){
	       final int numColumn_msg_id=myCursor.getColumnIndex("msg_id");
	       final int numColumn_msg=myCursor.getColumnIndex("msg");
	       final int numColumn_add_time=myCursor.getColumnIndex("add_time");
	       final int numColumn_is_read=myCursor.getColumnIndex("is_read");
	       final int numColumn_to_user=myCursor.getColumnIndex("to_user");
	       final int numColumn_msg_type=myCursor.getColumnIndex("msg_type");
	       final int numColumn_is_admin=myCursor.getColumnIndex("is_admin");
	       final int numColumn_img_path=myCursor.getColumnIndex("img_path");
	       final int numColumn_sund_time=myCursor.getColumnIndex("sund_time");
	       final int numColumn_time=myCursor.getColumnIndex("read_time");
	       
	       arrDate = new String[myCursor.getCount()][10];
	       if (myCursor.moveToLast()){
	            do{
	            	
	                arrDate[i][0] = myCursor.getString(numColumn_msg_id);
	                arrDate[i][1] = myCursor.getString(numColumn_msg);
	                arrDate[i][2] = myCursor.getString(numColumn_is_read);
	                arrDate[i][3] = myCursor.getString(numColumn_add_time);
	                arrDate[i][4] = myCursor.getString(numColumn_to_user);
	                
	                arrDate[i][5] = myCursor.getString(numColumn_is_admin);
	                arrDate[i][6] = myCursor.getString(numColumn_msg_type);
	                arrDate[i][7] =  myCursor.getString(numColumn_img_path)+"";
	                arrDate[i][8] =  myCursor.getString(numColumn_sund_time)+"";
	                arrDate[i][9] =  myCursor.getString(numColumn_time)+"";
	                
	                i++;
	            } while (myCursor.moveToPrevious());
	            
	       }
	    }
	    myCursor.close();
	    return arrDate;
	}
}
