/*
 * Opens the local SQLite database shared by the activities, which holds an order_msg table for
 * order rows and a msg table for messages. Both tables are created together the first time the
 * database is opened. Any version change, up or down, drops both tables and recreates them empty,
 * so stored rows never survive a version change. The nested FeedEntry and MsgEntry classes hold
 * the table and column names that callers use in queries and projections.
 */
package zentebex.weixiushang;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class WeiXiuShangDbHelper extends SQLiteOpenHelper {
	// If you change the database schema, you must increment the database
	// version.
	public static final int DATABASE_VERSION = 20; // 数据库版本
	public static final String DATABASE_NAME = "weixiushang.db";// 数据库名
	
	/**
	 * WeijiedanActivity looks these columns up by name, so their order here does not affect it;
	 * the address column is spelled adress and must be queried under that name.
	 */
	private static final String SQL_CREATE_ENTRIES = "CREATE TABLE "
			+ FeedEntry.TABLE_NAME + " (" + FeedEntry.COLUMN_NAME_ID
			+ " INTEGER PRIMARY KEY autoincrement ,"
			+ FeedEntry.COLUMN_NAME_REPAIR_ID + " bigint ,"
			+ FeedEntry.COLUMN_NAME_TIME + " int ,"
			+ FeedEntry.COLUMN_NAME_USER_NAME + " VARCHAR(120) ,"
			+ FeedEntry.COLUMN_REPAIR_NAME + " VARCHAR(120) ,"
			+ FeedEntry.COLUMN_NAME_MSG + " TEXT," + FeedEntry.COLUMN_ADDRESS
			+ " VARCHAR(255) ," + FeedEntry.COLUMN_LAT + " double   ,"
			+ FeedEntry.COLUMN_LNG + " double  ," + FeedEntry.COLUMN_PHONE
			+ " VARCHAR(12) ," + FeedEntry.COLUMN_FAULT + " TEXT,"
			+ FeedEntry.COLUMN_PRODUCT + " VARCHAR(255) ,"
			+ FeedEntry.COLUMN_STATUS + " int  ," + FeedEntry.COLUMN_SHIFU
			+ " VARCHAR(40) ," + FeedEntry.COLUMN_SHIFU_ID
			+ " VARCHAR(40) "

			+ ")";

	/**
	 * The msg table shares its name with its text column msg; all time columns are int except
	 * sund_time, which is stored as text.
	 */
	private static final String SQL_CREATE_MSG = "CREATE TABLE "
			+ MsgEntry.TABLE_NAME + " (" + MsgEntry.MSG_ID
			+ " INTEGER PRIMARY KEY autoincrement ," 
			+ MsgEntry.MSG + " TEXT," 
			+ MsgEntry.TO_USER + " int ," 
			+ MsgEntry.IS_ADMIN+ "  int  ,"
			+ MsgEntry.USER_NAME + " VARCHAR(120) ," 
			+ MsgEntry.IS_READ+ "  int  ," 
			+ MsgEntry.MSG_TYPE+ "  int  ,"
			+ MsgEntry.IMG_PATH + " VARCHAR(255) ," 
			+ MsgEntry.SUND_TIME + " VARCHAR(50) ," 
			+ MsgEntry.READ_TIME + " int ,"
			+ MsgEntry.ADD_TIME + "  int  "
			+ ")";

	private static final String TEXT_TYPE = " TEXT";
	private static final String COMMA_SEP = ",";
	private static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS "
			+ FeedEntry.TABLE_NAME;
	private static final String SQL_DELETE_MSG = "DROP TABLE IF EXISTS "
			+ MsgEntry.TABLE_NAME;

	public WeiXiuShangDbHelper(Context context) {
		// SQLiteOpenHelper compares DATABASE_VERSION with the version stored in the file and calls
		// onCreate, onUpgrade or onDowngrade on the first getReadableDatabase or
		// getWritableDatabase call.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES);
		db.execSQL(SQL_CREATE_MSG);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Discard the data and start over
		db.execSQL(SQL_DELETE_ENTRIES);
		// Both tables are dropped before onCreate runs again, because its CREATE TABLE statements
		// have no IF NOT EXISTS and would fail on a table that still exists.
		db.execSQL(SQL_DELETE_MSG);
		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// SQLiteOpenHelper's default downgrade throws, so here a move to a lower version wipes and
		// rebuilds the tables the same way an upgrade does.
		onUpgrade(db, oldVersion, newVersion);
	}

	public static abstract class FeedEntry implements BaseColumns {// 返回数据结构定义
		public static final String TABLE_NAME = "order_msg";
		public static final String COLUMN_NAME_ID = "id";
		public static final String COLUMN_NAME_REPAIR_ID = "repair_id";
		public static final String COLUMN_NAME_TIME = "add_time";
		public static final String COLUMN_NAME_USER_NAME = "user_name";
		public static final String COLUMN_REPAIR_NAME = "repair_name";
		public static final String COLUMN_NAME_MSG = "msg";
		public static final String COLUMN_ADDRESS = "adress";
		public static final String COLUMN_LAT = "lat";
		public static final String COLUMN_LNG = "lng";
		public static final String COLUMN_PHONE = "phone";
		public static final String COLUMN_FAULT = "fault";
		public static final String COLUMN_PRODUCT = "product";
		public static final String COLUMN_STATUS = "status";
		public static final String COLUMN_SHIFU = "shifu";
		public static final String COLUMN_SHIFU_ID = "shifu_id";
	}
	
	public static class MsgEntry implements BaseColumns {//消息结构定义
		public static final String TABLE_NAME = "msg";
		public static final String MSG_ID = "msg_id";
		public static final String MSG = "msg";
		public static final String TO_USER="to_user";
		public static final String IS_ADMIN="is_admin";
		public static final String USER_NAME="user_name";
		public static final String IS_READ="is_read";
		public static final String MSG_TYPE="msg_type";
		public static final String IMG_PATH="img_path";
		public static final String SUND_TIME="sund_time";
		public static final String READ_TIME="read_time";
		public static final String ADD_TIME="add_time";
		
	}
}
