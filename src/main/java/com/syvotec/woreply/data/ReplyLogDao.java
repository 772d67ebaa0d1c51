/*
 * Stores and reads reply log records in the reply_logs table through the shared DatabaseManager,
 * using the same getInstance pattern as the other data-access classes. toContentValues and
 * fromCursor map ReplyLog fields to columns and back, with the original message text kept in ext1.
 * getAll lists every row newest first, and deleteAll empties the table.
 */
package com.syvotec.woreply.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvotec.woreply.domain.ReplyLog;

import java.util.ArrayList;
import java.util.List;

/**
 * db adapter for reply log.
 *
 */
public class ReplyLogDao {
	private static Context context;
	private static DatabaseManager manager;
	private static ReplyLogDao instance;

	private ReplyLogDao() {
		manager = DatabaseManager.getInstance(context);
	}

	/**
	 * A null context returns the current instance, which may still be null, and leaves the stored
	 * context unchanged.
	 */
	public static ReplyLogDao getInstance(Context ctx) {
		if (ctx != null) {
			ReplyLogDao.context = ctx;
			if (instance == null)
				instance = new ReplyLogDao();
		}
		return instance;
	}

	private ContentValues toContentValues(ReplyLog sl) {
		ContentValues cls = new ContentValues();

		// log_datetime is the primary key. A second log with the same datetime fails to insert,
		// and insert returns -1.
		cls.put("log_datetime", sl.getDatetime());
		cls.put("log_reply_to", sl.getReplyTo());
		cls.put("log_rule_name", sl.getRuleName());
		cls.put("log_content", sl.getReplyContent());
		cls.put("log_messagetype", sl.getMessageType());
		// The message content goes into ext1, and fromCursor reads it back from the same column.
		cls.put("ext1", sl.getMessageContent());
		return cls;
	}

	/**
	 * insert a reply log into db.
	 *
	 * @param sl
	 * @return row id
	 */
	public long insert(ReplyLog sl) {
		// insert returns the new row id, or -1 if the insert fails.
		ContentValues sqlPara = toContentValues(sl);
		final SQLiteDatabase db = manager.getWritableDatabase();
		try {
			return db.insert("reply_logs", null, sqlPara);
		} finally {
			sqlPara.clear();
			manager.release();
		}
	}

	/**
	 * get a reply log from db cursor by certain cursor position
	 *
	 * @return reply log
	 */
	public ReplyLog fromCursor(Cursor c) {
		ReplyLog log = new ReplyLog();
		// The cursor must be positioned on a row whose projection includes all six columns, as
		// getAll's projection does.
		log.setDatetime(c.getLong(c.getColumnIndex("log_datetime")));
		log.setMessageType(c.getString(c.getColumnIndex("log_messagetype")));
		log.setMessageContent(c.getString(c.getColumnIndex("ext1")));
		log.setReplyContent(c.getString(c.getColumnIndex("log_content")));
		log.setReplyTo(c.getString(c.getColumnIndex("log_reply_to")));
		log.setRuleName(c.getString(c.getColumnIndex("log_rule_name")));
		return log;
	}

	/**
	 * get all reply logs. descent sorted by time.
	 *
	 * @return
	 */
	public List<ReplyLog> getAll() {
		// Starts as an empty list, so an empty table returns an empty list rather than null.
		List<ReplyLog> list = new ArrayList<>();
		Cursor cursor = null;
		SQLiteDatabase db = manager.getReadableDatabase();
		try {
			String orderby = "log_datetime DESC";
			cursor = db.query("reply_logs", new String[] { "log_datetime", "log_rule_name", "log_reply_to",
					"log_content", "log_messagetype", "ext1" }, null, null, null, null,
					orderby);
			if (cursor != null && cursor.getCount() > 0) {
				list = new ArrayList<>();
				while (cursor.moveToNext()) {
					list.add(fromCursor(cursor));
				}
			}
			if (cursor != null)
				cursor.close();

		} finally {
			manager.release();
		}
		return list;
	}

	public int deleteAll() {
		final SQLiteDatabase db = manager.getWritableDatabase();
		try {
			// A null where clause deletes every row. The return value is the number of rows
			// deleted.
			return db.delete("reply_logs", null, null);
		} finally {
			manager.release();
		}
	}
}
