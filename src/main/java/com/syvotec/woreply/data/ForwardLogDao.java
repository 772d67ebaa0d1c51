/*
 * Stores and reads SMS forward log records in the fwd_logs table through the shared
 * DatabaseManager. getInstance remembers the latest non-null Context and creates the single
 * instance on first use; the constructor fetches the manager with that context. toContentValues
 * and fromCursor map SMSForwardLog fields to columns and back. getAll and getBefore list rows
 * newest first. deleteOlderThanDays turns a day count into a cutoff time, and deleteBefore uses
 * getBefore and deleteById to remove the matching rows one at a time.
 */
package com.syvotec.woreply.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvotec.woreply.domain.SMSForwardLog;

import java.util.ArrayList;
import java.util.List;

/**
 * db adapter for sms forward log.
 */
public class ForwardLogDao {
    /**
     * Static so that getInstance can set it before the constructor reads it.
     */
    private static Context context;
    private static DatabaseManager manager;
    private static ForwardLogDao instance;

    private ForwardLogDao() {
        manager = DatabaseManager.getInstance(context);
    }

    /**
     * A null context returns the current instance, which is null before first creation, and leaves
     * the stored context unchanged.
     */
    public static ForwardLogDao getInstance(Context ct) {
        if (ct != null) {
            ForwardLogDao.context = ct;
            if (instance == null)
                instance = new ForwardLogDao();
        }
        return instance;
    }

    private ContentValues toContentValues(SMSForwardLog smslog) {
        ContentValues cls = new ContentValues();
        cls.put("msg_from", smslog.getFrom());
        cls.put("msg_to", smslog.getTo());
        // Stored as the string "true" or "false" even though the column is declared integer.
        // fromCursor reads it back with Boolean.valueOf.
        cls.put("auto_forward", String.valueOf(smslog.isAutoForward()));
        cls.put("device_id", smslog.getDeviceId());
        // Compared against System.currentTimeMillis() by deleteOlderThanDays, so callers are
        // expected to store epoch milliseconds here.
        cls.put("fwd_time", smslog.getTime());
        cls.put("msg", smslog.getMsg());
        cls.put("msg_sent_result", smslog.getSentResult());
        cls.put("ext1", smslog.getExt1());
        cls.put("ext2", smslog.getExt2());
        cls.put("ext3", smslog.getExt3());
        return cls;
    }

    /**
     * insert a sms forward log into db.
     *
     * @param smslog
     * @return row id
     */
    public long insert(SMSForwardLog smslog) {
        ContentValues sqlPara = toContentValues(smslog);
        final SQLiteDatabase db = manager.getWritableDatabase();
        try {
            // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
            return db.insert("fwd_logs", null, sqlPara);
        } finally {
            sqlPara.clear();
            manager.release();
        }
    }

    /**
     * get a sms forward log from db cursor by certain cursor position
     *
     * @return sms forward log
     */
    public SMSForwardLog fromCursor(Cursor c) {
        SMSForwardLog smslog = new SMSForwardLog();
        // The cursor must already be positioned on a row, and its projection must include every
        // column read here, as the projections in getAll and getBefore do.
        smslog.setId(c.getInt(c.getColumnIndex("_id")));
        smslog.setTo(c.getString(c.getColumnIndex("msg_to")));
        smslog.setFrom(c.getString(c.getColumnIndex("msg_from")));
        smslog.setTime(c.getLong(c.getColumnIndex("fwd_time")));
        smslog.setSentResult(c.getString(c.getColumnIndex("msg_sent_result")));
        smslog.setMsg(c.getString(c.getColumnIndex("msg")));
        // Boolean.valueOf gives false for null or for any text other than "true", ignoring case.
        smslog.setAutoForward(Boolean.valueOf(c.getString(c.getColumnIndex("auto_forward"))));
        smslog.setDeviceId(c.getString(c.getColumnIndex("device_id")));
        smslog.setExt1(c.getString(c.getColumnIndex("ext1")));
        smslog.setExt2(c.getString(c.getColumnIndex("ext2")));
        smslog.setExt3(c.getString(c.getColumnIndex("ext3")));
        return smslog;
    }

    /**
     * get all forward logs. descent sorted by time.
     *
     * @return
     */
    public List<SMSForwardLog> getAll() {
        // Stays null when the table is empty, so callers get null rather than an empty list.
        List<SMSForwardLog> list = null;
        Cursor cursor = null;
        SQLiteDatabase db = manager.getReadableDatabase();
        try {
            String orderby = "fwd_time DESC";
            cursor = db.query("fwd_logs",
                    new String[]{"_id", "msg_from", "msg_to", "msg", "auto_forward", "fwd_time", "device_id",
                    "msg_sent_result", "todo_time", "ext1", "ext2", "ext3"}, null, null, null, null, orderby);
            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<SMSForwardLog>();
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


    /**
     * 删除早于days天之前的记录。
     * @param days
     * @return
     */
    public boolean deleteOlderThanDays(int days) {
        if(days>0) {
            // Worked example for days = 30: 30*24*3600 = 2,592,000, computed as an int, and then
            // *1000L gives 2,592,000,000 ms as a long. That amount is subtracted from the current
            // time to get the cutoff. A days value of zero or less deletes nothing and returns
            // false.
            return deleteBefore(System.currentTimeMillis() - days*24*3600*1000L);
        }
        return false;
    }

    /**
     * Always returns true, whether or not any rows were deleted. Each matching row is removed by
     * its own deleteById call.
     */
    public boolean deleteBefore(long before) {
        List<SMSForwardLog> logs = getBefore(before);
        if(logs != null) {
            for (SMSForwardLog log : logs) {
                // Repeats the strict fwd_time < before filter that getBefore already applies in
                // SQL.
                if (log.getTime() < before) {
                    deleteById(log.getId());
                }
            }
        }
        return true;
    }

    public int count() {
        Cursor cursor = null;
        SQLiteDatabase db = manager.getReadableDatabase();
        int count = 0;
        try {
            // count(*) always returns exactly one row, so the first column holds the total.
            cursor = db.rawQuery("select count(*) from fwd_logs",null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
                count = cursor.getInt(0);
            }
            if (cursor != null)
                cursor.close();
        } finally {
            manager.release();
        }
        return count;
    }

    public boolean deleteById(long id) {
        final SQLiteDatabase db = manager.getWritableDatabase();
        try {
            // The id is a long, so the concatenated clause contains only digits and an optional
            // minus sign. Returns true only when a row was removed.
            return db.delete("fwd_logs", "_id=" + id, null) > 0;
        } finally {
            manager.release();
        }
    }

    public List<SMSForwardLog> getBefore(long beforeThisTime) {
        List<SMSForwardLog> list = null;
        Cursor cursor = null;
        SQLiteDatabase db = manager.getReadableDatabase();
        try {
            String orderby = "fwd_time DESC";
            // Uses a strict "less than", so rows whose fwd_time equals the cutoff are kept.
            String whereClause = "fwd_time<"+beforeThisTime;
            cursor = db.query("fwd_logs",
                    new String[]{"_id", "msg_from", "msg_to", "msg", "auto_forward", "fwd_time", "device_id",
                    "msg_sent_result", "todo_time", "ext1", "ext2", "ext3"}, whereClause, null, null, null, orderby);
            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<SMSForwardLog>();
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

}
