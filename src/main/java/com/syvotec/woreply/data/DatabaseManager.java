/*
 * Opens the app's SQLite database through a single shared instance, creates the tables the
 * data-access classes use, and seeds default settings into the_table on first creation.
 * getInstance builds the instance from the first non-null Context it is given. getWritableDatabase
 * and getReadableDatabase ask the nested open helper for a connection, try a second time if the
 * first attempt throws SQLiteException, and return null if both attempts fail. Callers use a
 * connection and then call release(), which is empty, so the helper's cached connection is reused
 * on later calls.
 */
package com.syvotec.woreply.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.syvotec.woreply.SmsUrls;

public class DatabaseManager {
	/**
	 * The shared instance. It is created once by getInstance and never reset, so every caller gets
	 * the same helper and connection.
	 */
	private static DatabaseManager instance;
	private DbOpenHelper helper;
	protected Context context;
	/**
	 * Holds the connection from the last getWritableDatabase call. It is overwritten on every call
	 * and set to null when both attempts fail.
	 */
	private SQLiteDatabase writableDb;
	/**
	 * Holds the connection from the last getReadableDatabase call, with the same overwrite and
	 * null rules as writableDb.
	 */
	private SQLiteDatabase readableDb;

	private static Gson gson = new Gson();

	private DatabaseManager(Context context) {
		this.context = context;
		this.helper = new DbOpenHelper(this.context);
	}

	/**
	 * Data-access classes call this in their finally blocks. Because the body is empty, the helper
	 * keeps its open connection and later calls get it back without reopening the database.
	 */
	public void release() {
		// connections stay open; nothing to release
	}

	/**
	 * Not synchronized. The first call with a non-null context creates the instance, and contexts
	 * passed later are ignored. A null context before any instance exists returns null.
	 */
	public static DatabaseManager getInstance(Context context) {
		if (instance == null && context != null) {
			instance = new DatabaseManager(context);
		}
		return instance;
	}

	/**
	 * Tries twice. If the first attempt throws SQLiteException and the second succeeds, the second
	 * connection is returned. If both throw, null is returned, so callers must check for null, as
	 * KeyValueStore.updateValue does.
	 */
	public SQLiteDatabase getWritableDatabase() {
		try {
			this.writableDb = helper.getWritableDatabase();
		} catch (SQLiteException e1) {
			try {
				this.writableDb = helper.getWritableDatabase();
			} catch (SQLiteException e2) {
				this.writableDb = null;
			}
		}
		return this.writableDb;
	}

	/**
	 * Uses the same two-attempt rule as getWritableDatabase, but through the helper's
	 * readable-database call. It returns null when both attempts throw SQLiteException.
	 */
	public SQLiteDatabase getReadableDatabase() {
		try {
			this.readableDb = helper.getReadableDatabase();
		} catch (SQLiteException e1) {
			try {
				this.readableDb = helper.getReadableDatabase();
			} catch (SQLiteException e2) {
				this.readableDb = null;
			}
		}
		return this.readableDb;
	}

	/**
	 * Opens "wozhuan.sqlite". onCreate runs when the file has no schema yet, and onUpgrade runs
	 * when the stored version is lower than the version passed to the superclass constructor.
	 */
	private static class DbOpenHelper extends SQLiteOpenHelper {
		SQLiteDatabase db;
		private final Context context;

		DbOpenHelper(Context context) {
			// Schema version 71. A database stored at a lower version makes the helper call
			// onUpgrade with newVersion 71.
			super(context, "wozhuan.sqlite", null, 71);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Keeps the database handed in by the helper, so the seeding calls below write to the
			// database being created.
			this.db = db;
			try {
				// All creates and seeds share one try block. If any statement throws SQLException,
				// the remaining statements, including all default values, are skipped. The error
				// is only logged, and onCreate still returns normally.
				db.execSQL( // 字典
						"CREATE TABLE if not exists the_table (the_key TEXT primary key, the_value TEXT); create index idx1 on the_table (the_key);");
				db.execSQL( // 转发和回复的短信记录
						"create table if not exists  fwd_logs(_id integer primary key autoincrement"
								+ ",msg_from text,msg_to text,msg text,auto_forward integer,fwd_time integer,device_id text,msg_sent_result text,todo_time integer,ext1 text,ext2 text,ext3 text);");
				db.execSQL( // net sms messages
						"create table if not exists  net_messages(_id integer primary key autoincrement"
								+ ",recv_date integer,from_address text,body text,unread integer,src_device_id text,src_real_address text,props text);");
				db.execSQL( // netout sms messages
						"create table if not exists  net_messages_out(_id integer primary key autoincrement"
								+ ",sent_date integer,to_address text,body text,dest_device_id,props text);");

				
				db.execSQL("CREATE TABLE if not exists taged_messages (id integer primary key,thread_id integer,body TEXT,date integer,type integer, from_address TEXT,to_address TEXT,ext1 TEXT,ext2 TEXT,ext3 TEXT); create index idx_taged_messages on taged_messages (id);");
				db.execSQL("CREATE TABLE if not exists new_messages (msg_key TEXT primary key,msg_body TEXT,msg_recvdate integer,msg_myrecvdate integer,  msg_from_address TEXT,msg_id TEXT,ext1 TEXT,ext2 TEXT,ext3 TEXT); create index idx_new_messages on new_messages (msg_key);");
				// reply_logs is keyed by log_datetime. Two rows with the same timestamp cannot
				// both exist.
				db.execSQL("CREATE TABLE if not exists reply_logs (log_datetime integer primary key,log_reply_to TEXT,log_rule_name TEXT,  log_content TEXT,log_messagetype TEXT,ext1 TEXT,ext2 TEXT,ext3 TEXT);");

				// 初始化autoswitch开关状态
				ContentValues contentValues = new ContentValues();
				// One ContentValues object is reused for every default. Each pair of puts
				// overwrites both columns before replace runs, so each replace writes exactly one
				// row. Replace inserts the row or overwrites the one with the same the_key primary
				// key.
				contentValues.put("the_key", "autoswitch");
				contentValues.put("the_value", "true");
				this.db.replace("the_table", null, contentValues);

				// 初始化转发短信开关状态
				contentValues.put("the_key", "FWDSMS_ONGOING_STATE");
				contentValues.put("the_value", "true");
				this.db.replace("the_table", null, contentValues);

				// 初始化最多保留记录天数
				contentValues.put("the_key", "retaindays");
				contentValues.put("the_value", "30");
				this.db.replace("the_table", null, contentValues);
				// 初始化notify_method
				contentValues.put("the_key", "notify_method");
				contentValues.put("the_value", "none");
				this.db.replace("the_table", null, contentValues);
				// 初始化FWD_MSG_VIA_NETWORK_MAX_TIMEOUT
				contentValues.put("the_key", "FWD_MSG_VIA_NETWORK_MAX_TIMEOUT");
				// Stores a long rather than a string. The the_value column is declared TEXT, so
				// SQLite's text affinity stores it as the text "1".
				contentValues.put("the_value", 1L);
				this.db.replace("the_table", null, contentValues);
				// 初始化新消息通知方式
				contentValues.put("the_key", "NEW_SMS_NOTIFY_METHOD");
				contentValues.put("the_value", "none");
				this.db.replace("the_table", null, contentValues);
				// 初始化原号码存在方式
				contentValues.put("the_key", "contain_source_number");
				// The default comes from a constant in SmsUrls rather than a literal.
				contentValues.put("the_value", SmsUrls.containSourceNumber);
				this.db.replace("the_table", null, contentValues);
				// 初始化原名存在方式
				contentValues.put("the_key", "contain_source_name");
				contentValues.put("the_value", SmsUrls.containName);
				this.db.replace("the_table", null, contentValues);
				// 初始化通知振动状态
				contentValues.put("the_key", "notify_vibrate");
				contentValues.put("the_value", "false");
				this.db.replace("the_table", null, contentValues);
				// 初始化转发短信通知状态
				contentValues.put("the_key", "NOTIFY_FWDSMS_STATE");
				contentValues.put("the_value", "true");
				this.db.replace("the_table", null, contentValues);
				// fwd_set_read
				contentValues.put("the_key", "fwd_set_read");
				contentValues.put("the_value", "false");
				this.db.replace("the_table", null, contentValues);
				contentValues.put("the_key", "DB_NEED_REG_SMS_RECEIVER");
				contentValues.put("the_value", "true");
				this.db.replace("the_table", null, contentValues);
				// fwd_delete_sms
				contentValues.put("the_key", "fwd_delete_sms");
				contentValues.put("the_value", "false");
				this.db.replace("the_table", null, contentValues);

				contentValues.put("the_key", "fwd_time_all");
				contentValues.put("the_value", "true");
				this.db.replace("the_table", null, contentValues);
				contentValues.put("the_key", "db_popup_switch");
				contentValues.put("the_value", "false");
				this.db.replace("the_table", null, contentValues);
				contentValues.put("the_key", "NEW_SMS_RINGTONE");
				contentValues.put("the_value", "false");
				this.db.replace("the_table", null, contentValues);
				contentValues.put("the_key", "split_long_sms");
				contentValues.put("the_value", "false");
				this.db.replace("the_table", null, contentValues);
				contentValues.put("the_key", "CHECK_UNFWD_SMS");
				contentValues.put("the_value", "false");
				this.db.replace("the_table", null, contentValues);
				contentValues.put("the_key", "FWD_TO_SENTBOX");
				contentValues.put("the_value", "true");
				this.db.replace("the_table", null, contentValues);
				contentValues.put("the_key", "DB_LOW_BATTERY_INTERVAL");
				contentValues.put("the_value", "10");
				this.db.replace("the_table", null, contentValues);
				contentValues.put("the_key", "DB_FWD_INCLUDEOWNER_SWITCH");
				contentValues.put("the_value", "true");
				this.db.replace("the_table", null, contentValues);

				contentValues.put("the_key", "DB_EMAIL_FWDBYCLOUD_SWITCH");
				contentValues.put("the_value", "true");
				this.db.replace("the_table", null, contentValues);

				contentValues.put("the_key", "DB_MMS_REPLY_SWITCH");
				contentValues.put("the_value", "true");
				this.db.replace("the_table", null, contentValues);

			} catch (SQLException e) {
				// Only logs the failure. The helper still records the database at the new version,
				// so onCreate does not run again for this file.
				Log.e("WoReply2", "error creating the_table.");
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Called only when the stored version is below 71.
			Log.i("DBAdapter","Upgrading database from version "+ oldVersion + " to " +   newVersion + ", which SHOULD BE DONE CAREFULLY.");

			// Re-runs the "if not exists" creates, so that after upgrading from any older version
			// these tables exist. Tables that already exist are left unchanged, and no columns are
			// added to them. reply_logs is created in upgradeTo71 instead.
			db.execSQL(//转发和回复的短信记录
					"create table if not exists  " +
							"fwd_logs" +
							"(_id integer primary key autoincrement" +
							",msg_from text,msg_to text,msg text,auto_forward integer,fwd_time integer,device_id text,msg_sent_result text,todo_time integer," +
							"ext1 text," +
							"ext2 text," +
							"ext3 text" +
							");");
			db.execSQL(//net sms messages
					"create table if not exists  " +
							"net_messages" +
							"(_id integer primary key autoincrement" +
							",recv_date integer,from_address text,body text,unread integer,src_device_id text,src_real_address text,props text" +
							");");
			db.execSQL(//netout sms messages
					"create table if not exists  " +
							"net_messages_out" +
							"(_id integer primary key autoincrement" +
							",sent_date integer,to_address text,body text,dest_device_id,props text" +
							");");
			db.execSQL("CREATE TABLE if not exists taged_messages (id integer primary key,thread_id integer,body TEXT,date integer,type integer, from_address TEXT,to_address TEXT,ext1 TEXT,ext2 TEXT,ext3 TEXT); create index idx_taged_messages on taged_messages (id);");
			db.execSQL("CREATE TABLE if not exists new_messages (msg_key TEXT primary key,msg_body TEXT,msg_recvdate integer,msg_myrecvdate integer,  msg_from_address TEXT,msg_id TEXT,ext1 TEXT,ext2 TEXT,ext3 TEXT); create index idx_new_messages on new_messages (msg_key);");

			// Runs only when the helper's target version is exactly 68. Any exception is
			// swallowed.
			if (newVersion == 68) {
				try {
					upgradeTo68(db);
				} catch (Exception e) {
				}
				
			}

			// Because onUpgrade runs only when oldVersion is lower than newVersion, this branch
			// runs on every upgrade to 71. Exceptions are swallowed, so a failed step leaves the
			// rest of the upgrade in place.
			if (oldVersion < 71 && newVersion == 71) {
				try {
					upgradeTo71(db);
				} catch (Exception e) {
				}
			}
		}

		private void upgradeTo68(SQLiteDatabase db) {
			Log.i("WoReply2", "upgrading db to version 68");
			try {

				db.execSQL("CREATE TABLE if not exists new_messages (msg_key TEXT primary key,msg_body TEXT,msg_recvdate integer,msg_myrecvdate integer,  msg_from_address TEXT,msg_id TEXT,ext1 TEXT,ext2 TEXT,ext3 TEXT); create index idx_new_messages on new_messages (msg_key);");
			} catch (Exception e) {
			}
		}
		/**
		 * Adds reply_logs. It then writes DB_NEED_REG_SMS_RECEIVER as "true" with replace, which
		 * overwrites any value already stored under that key.
		 */
		private void upgradeTo71(SQLiteDatabase db) {
			Log.i("WoReply2", "upgrading db to version 71");
			try {
				
				db.execSQL("CREATE TABLE if not exists reply_logs (log_datetime integer primary key,log_reply_to TEXT,log_rule_name TEXT,  log_content TEXT,log_messagetype TEXT,ext1 TEXT,ext2 TEXT,ext3 TEXT);");
				ContentValues contentValues = new ContentValues();
				contentValues.put("the_key", "DB_NEED_REG_SMS_RECEIVER");
				contentValues.put("the_value", "true");
				db.replace("the_table", null, contentValues);
			} catch (Exception e) {
			}
		}

	}
	
}
