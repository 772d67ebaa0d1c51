/*
 * Reads rows from the Android SMS content provider and builds MessageIn objects for received rows
 * (type "1") and MessageOut objects for sent rows (type "2"). Paged reading runs readSmsAfter,
 * then readSmsFrom, then readSmsPage, then readSmsRange with a lower bound of -1, and the result
 * is merged, sorted newest first and cut to the page size. findUnforwarded takes inbox messages,
 * keeps those a rule matches, and drops any that a forward log shows as already sent. It does this
 * through a static RuleMatcher shared across all calls. Each reader closes its cursor before
 * returning.
 */
package com.syvotec.woreply.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvotec.woreply.domain.ISMS;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.domain.MessageOut;
import com.syvotec.woreply.domain.Rule;
import com.syvotec.woreply.domain.SMSForwardLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class SmsReader {
    private static Comparator<ISMS> occurTimeComparator = new Comparator<ISMS>() {

        public int compareOccurTime(ISMS object1, ISMS object2) {
            return (int) (object2.getOccurTime() - object1.getOccurTime());
        }

        public int compare(ISMS object1, ISMS object2) {
            return compareOccurTime(object1, object2);
        }
    };
    private static final Type forwardLogListType = new TypeToken<ArrayList<SMSForwardLog>>() {}.getType();
    private static final Gson gson = new Gson();

    /**
     * Returns null for a blank id, a null cursor or no matching row. Otherwise only the first row
     * is read.
     */
    public static MessageIn readSmsById(Context context, String messageId) {


        if (messageId == null || messageId.trim().length() == 0) {
            return null;
        }
        Uri inboxUri = Uri.parse("content://sms/inbox");


        MessageIn mi = null;
        String selection = " _id=?";
        String[] selectionArgs = {messageId};
        String[] projection = {"_id", "date", "address", "body"};

        Cursor c = context.getContentResolver().query(inboxUri, projection, selection, selectionArgs, "date desc");
        if (c == null) {
            return null;
        } else if (c.getCount() > 0) {

            // A fresh cursor starts before the first row, so this single move lands on row one.
            c.moveToNext();
            mi = new MessageIn();
            mi.setMessageId(c.getString(c.getColumnIndex("_id")));
            mi.setRecvDate(c.getLong(c.getColumnIndex("date")));
            mi.setFromAddress(c.getString(c.getColumnIndex("address")));
            mi.setBody(c.getString(c.getColumnIndex("body")));


        }

        if (c != null && !c.isClosed()) {
            c.close();
        }

        return mi;
    }

    /**
     * A null lastMessage uses the current time. The page holds up to 20 messages strictly older
     * than that time, newest first, because readSmsRange's upper bound is exclusive.
     */
    public static List<ISMS> readSmsAfter(Context context, ISMS lastMessage) {
        long lastReadDate;



        if (lastMessage == null) {
            lastReadDate = System.currentTimeMillis();
        } else {
            lastReadDate = lastMessage.getOccurTime();
        }

        return readSmsFrom(context, lastReadDate, 20);
    }

    private static List<ISMS> readSmsFrom(Context context, long dateFrom, int pageSize) {
        return readSmsPage(context, dateFrom, pageSize);
    }

    /**
     * Returns inbox messages received strictly after the cutoff, newest first. For example, a span
     * of 30 gives a cutoff of now minus 1,800,000 ms. A null cursor gives an empty list.
     */
    public static List<MessageIn> readRecentInbox(Context context, int timeSpanInMinutes) {


        Uri messageUri = Uri.parse("content://sms/inbox");

        MessageIn mi = null;
        String selection = " date>?";
        String selectionArg = Long.toString(System.currentTimeMillis() - timeSpanInMinutes * 60 * 1000);
        String[] selectionArgs = {selectionArg};
        String[] projection = {"_id", "date", "address", "body", "read", "thread_id"};


        Cursor c = context.getContentResolver().query(messageUri, projection, selection,
                selectionArgs, "date desc");
        List<MessageIn> messages = new ArrayList<MessageIn>();
        if (c == null) {
            return messages;
        } else if (c.getCount() > 0) {
            // The do-while is entered only when the count is positive, so the first row exists
            // before the first read.
            c.moveToNext();
            do {
                mi = new MessageIn();
                mi.setMessageId(c.getString(c.getColumnIndex("_id")));
                mi.setRecvDate(c.getLong(c.getColumnIndex("date")));
                mi.setFromAddress(c.getString(c.getColumnIndex("address")));
                mi.setBody(c.getString(c.getColumnIndex("body")));
                messages.add(mi);

            } while (c.moveToNext());

        }

        if (c != null && !c.isClosed()) {
            c.close();
        }

        return messages;
    }



    /**
     * Reads the whole SMS table for dates from lastMessageDate inclusive up to now exclusive,
     * newest first, with no row limit. Only types "1" and "2" are kept, and a received row is
     * flagged unread when read is 0. Any exception is printed and the messages gathered so far are
     * returned.
     */
    public static List<ISMS> readSmsSince(Context context, long lastMessageDate) {


        Uri smsUri = Uri.parse("content://sms");
        ISMS sms = null;
        List<ISMS> messages = new ArrayList<ISMS>();
        Cursor c = null;
        try {

            String selection = " date>=? and date<?";

            String[] selectionArgs = {Long.toString(lastMessageDate),
                    Long.toString(System.currentTimeMillis())};

            String[] projection = {"_id", "date", "address", "body", "read", "thread_id", "type"};


            c = context.getContentResolver().query(smsUri, null, selection, selectionArgs,
                    "date desc");

            if (c != null && c.getCount() > 0) {

                c.moveToNext();
                do {

                    String type = c.getString(c.getColumnIndex("type"));

                    // A null type column throws here. The outer catch absorbs it, so only the rows
                    // read before it are returned.
                    if (type.equals("1")) {

                        sms = new MessageIn();
                        ((MessageIn) sms).setMessageId(c.getString(c.getColumnIndex("_id")));
                        ((MessageIn) sms).setRecvDate(c.getLong(c.getColumnIndex("date")));
                        ((MessageIn) sms).setFromAddress(c.getString(c.getColumnIndex("address")));
                        ((MessageIn) sms).setBody(c.getString(c.getColumnIndex("body")));
                        ((MessageIn) sms).setUnRead(c.getInt(c.getColumnIndex("read")) == 0);
                        ((MessageIn) sms).setThreadId(c.getInt(c.getColumnIndex("thread_id")));
                    } else if (type.equals("2")) {

                        sms = new MessageOut();
                        ((MessageOut) sms).setMessageId(c.getString(c.getColumnIndex("_id")));
                        ((MessageOut) sms).setSentDate(c.getLong(c.getColumnIndex("date")));
                        ((MessageOut) sms).setToAddress(c.getString(c.getColumnIndex("address")));
                        ((MessageOut) sms).setBody(c.getString(c.getColumnIndex("body")));
                        ((MessageOut) sms).setThreadId(c.getInt(c.getColumnIndex("thread_id")));


                    } else {
                        // In a do-while, continue jumps to the moveToNext condition, so the cursor
                        // still advances past the skipped row.
                        continue;
                    }
                    messages.add(sms);

                } while (c.moveToNext());


            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }


        return messages;
    }

    /**
     * Reads rows dated from -1 up to readFromDate, excluding readFromDate. mergeSms is called with
     * two null extra sources, which it skips, so the result is a fresh copy of the range. That
     * copy is sorted newest first and cut to pagesize. subList returns a view of that copy.
     */
    public static List<ISMS> readSmsPage(Context context, long readFromDate, int pagesize) {
        AppLog.logToFile("readAllSMSByPage " + readFromDate + "," + pagesize);
        List<ISMS> messages = mergeSms(readSmsRange(context, -1, readFromDate, pagesize), null, null);
        sortByTime(messages);
        if (messages.size() >= pagesize) {
            messages = messages.subList(0, pagesize);
        }
        return messages;
    }

    /**
     * When lastReadDate equals the midnight value, every sent message is read with no date filter.
     * Otherwise the read takes only messages dated strictly between the two values. Exceptions are
     * not caught, but the finally block still closes the cursor.
     */
    public static List<MessageOut> readSentSms(Context context, long lastReadDate, long todayZeroOclockTimeInMiliSeconds) {


        Uri messageUri = Uri.parse("content://sms/sent");


        MessageOut sms = null;
        String selection = "";
        String[] selectionArgs = null;
        String[] projection = {"_id", "date", "address", "body"};
        List<MessageOut> messages = new ArrayList<MessageOut>();
        Cursor c = null;
        try {


            if (lastReadDate == todayZeroOclockTimeInMiliSeconds) {
                selection = null;
                selectionArgs = null;
                c = context.getContentResolver().query(messageUri, projection, selection, selectionArgs,
                        "date desc");
            } else {
                selection = " date>? and date<?";
                selectionArgs = new String[]{Long.toString(lastReadDate), Long.toString(todayZeroOclockTimeInMiliSeconds)};
                c = context.getContentResolver().query(messageUri, projection, selection, selectionArgs,
                        "date desc");


            }

            if (c == null) {
                return messages;
            } else {


                // Moving once and then testing isAfterLast handles an empty cursor without reading
                // from it.
                c.moveToNext();
                if (!c.isAfterLast()) {
                    do {

                        sms = new MessageOut();
                        sms.setMessageId(c.getString(c.getColumnIndex("_id")));
                        sms.setSentDate(c.getLong(c.getColumnIndex("date")));
                        sms.setToAddress(c.getString(c.getColumnIndex("address")));
                        sms.setBody(c.getString(c.getColumnIndex("body")));
                        messages.add(sms);


                    } while (c.moveToNext());
                }
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return messages;

    }

    /**
     * Like readSmsSince, but dateFrom is inclusive and dateTo exclusive. The sort order string
     * carries a "limit" so the provider returns at most pageSize rows. For example, a dateFrom of
     * -1 admits every non-negative date below dateTo.
     */
    public static List<ISMS> readSmsRange(Context context, long dateFrom, long dateTo, int pageSize) {

        Uri smsUri = Uri.parse("content://sms");
        ISMS sms = null;
        List<ISMS> messages = new ArrayList<ISMS>();
        Cursor c = null;
        try {



            String selection = " date>=? and date<?";

            String[] selectionArgs = {Long.toString(dateFrom), Long.toString(dateTo)};

            String[] projection = {"_id", "date", "address", "body", "read", "thread_id", "type"};


            c = context.getContentResolver().query(smsUri, null, selection, selectionArgs,
                    "date desc limit " + pageSize);
            if (c != null && c.getCount() > 0) {
                c.moveToNext();
                do {
                    String type = c.getString(c.getColumnIndex("type"));
                    if (type.equals("1")) {
                        sms = new MessageIn();
                        ((MessageIn) sms).setMessageId(c.getString(c.getColumnIndex("_id")));
                        ((MessageIn) sms).setRecvDate(c.getLong(c.getColumnIndex("date")));
                        ((MessageIn) sms).setFromAddress(c.getString(c.getColumnIndex("address")));
                        ((MessageIn) sms).setBody(c.getString(c.getColumnIndex("body")));
                        ((MessageIn) sms).setUnRead(c.getInt(c.getColumnIndex("read")) == 0);
                        ((MessageIn) sms).setThreadId(c.getInt(c.getColumnIndex("thread_id")));
                    } else if (type.equals("2")) {
                        sms = new MessageOut();
                        ((MessageOut) sms).setMessageId(c.getString(c.getColumnIndex("_id")));
                        ((MessageOut) sms).setSentDate(c.getLong(c.getColumnIndex("date")));
                        ((MessageOut) sms).setToAddress(c.getString(c.getColumnIndex("address")));
                        ((MessageOut) sms).setBody(c.getString(c.getColumnIndex("body")));
                        ((MessageOut) sms).setThreadId(c.getInt(c.getColumnIndex("thread_id")));
                    } else {
                        continue;
                    }
                    messages.add(sms);

                } while (c.moveToNext());

            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return messages;
    }



    /**
     * Created once from the first non-null context handed to findUnforwarded, and then reused by
     * every later call.
     */
    static RuleMatcher matcher;

    /**
     * Walks mis in order and stops at the first message older than the rule start, so mis must be
     * ordered newest first for the matches to be complete. The surviving messages are tested with
     * matchesMessage, which can rewrite their bodies. Each match is then compared against fwdLogs.
     * With no logs, the matched list itself is returned.
     */
    public static List<MessageIn> findUnforwarded(Context context, Rule rule, List<SMSForwardLog> fwdLogs, List<MessageIn> mis, boolean forwardSinceRuleBegins) {
        List<MessageIn> unForwardedMessage = new ArrayList<>();
        if (context != null && matcher == null) {
            matcher = new RuleMatcher(context);
        }




        List<MessageIn> matchedMessages = new ArrayList<>();
        if (mis != null && mis.size() > 0) {
            for (MessageIn mi : mis) {
                boolean isMessageAfterRule;
                if (forwardSinceRuleBegins) {
                    // The rule start is the later of its update and create times. For example,
                    // create 1000 and update 5000 give 5000, and a message received at 4999 ends
                    // the scan.
                    long updateTime = (rule.getUpdateTime() > rule.getCreateTime()) ? rule.getUpdateTime() : rule.getCreateTime();
                    isMessageAfterRule = mi.getRecvDate() >= updateTime;
                } else {
                    isMessageAfterRule = true;
                }

                if (isMessageAfterRule) {

                    if (matcher.matchesMessage(mi, rule)) {
                        matchedMessages.add(mi);
                    }
                } else {
                    break;
                }
            }
        }
        if (matchedMessages.size() > 0) {


            Log.d("WoReply2", "checkUnForwardedInboxSMS got " + (fwdLogs == null ? 0 : (fwdLogs.size() + " FwdLogs")));

            if (fwdLogs == null || fwdLogs.size() <= 0) {

                unForwardedMessage = matchedMessages;
            } else {

                for (MessageIn mi : matchedMessages) {

                    boolean isForwarded = false;
                    // An auto-forward log is compared with SmsForwardUtil.matchesWithoutSuffix.
                    // The log scan stops at the first auto-forward log timed more than 24 hours
                    // before the message's receive time, which assumes the logs run newest first.
                    // A manual log needs an exact body match.
                    for (SMSForwardLog log : fwdLogs) {
                        if (log.isAutoForward()) {
                            // For example, a message received at T and a log at T minus 25 h
                            // differ by 90,000,000 ms, which exceeds 86,400,000.
                            if (new Long(mi.getRecvDate() - log.getTime()) > new Long(24 * 3600 * 1000)) {
                                break;

                            }
                            isForwarded = SmsForwardUtil.matchesWithoutSuffix(context, mi.getBody(), log.getMsg());
                            if (isForwarded) {
                                break;

                            } else {
                                continue;
                            }

                        } else {

                            if (mi.getBody().equals(log.getMsg())) {
                                isForwarded = true;
                                break;

                            } else {
                                continue;
                            }
                        }
                    }
                    if (!isForwarded) {
                        Log.d("WoReply2", "no fwdlog found for:" + mi);
                        unForwardedMessage.add(mi);
                    }
                }
            }


        }
        return unForwardedMessage;

    }

    /**
     * Returns a new list made of sourceList, if it is non-null, followed by the ISMS elements of
     * each extra list. Null or empty extra lists are skipped, and so are elements that are not
     * ISMS. The input lists are not changed.
     */
    public static List<ISMS> mergeSms(List<ISMS> sourceList, List<?>... m_sources) {

        List<ISMS> allMessages = new ArrayList<ISMS>();
        if (sourceList != null) {
            allMessages.addAll(sourceList);
        }
        for (List<?> l : m_sources) {
            if (l == null || l.size() == 0) {
                continue;
            }
            for (Object m : l) {
                if (m instanceof ISMS) {
                    allMessages.add((ISMS) m);
                }
            }
        }

        return allMessages;
    }

    /**
     * Sorts the list in place, newest first. The comparator returns only the sign of the long
     * difference, so large time gaps cannot overflow an int. Collections.sort is stable, so
     * entries with equal times keep their order.
     */
    public static void sortByTime(List<ISMS> allMessages) {
        if (allMessages == null || allMessages.size() == 0) {
            return;
        }

        Collections.sort(allMessages, new Comparator<ISMS>() {

            public int compareOccurDesc(ISMS object1, ISMS object2) {
                long d = object2.getOccurTime() - object1.getOccurTime();
                return d > 0 ? 1 : d == 0 ? 0 : -1;
            }


            public int compare(ISMS object1, ISMS object2) {
                return compareOccurDesc(object1, object2);

            }
        });
    }

    /**
     * If either bound is -1, the whole inbox is counted. Otherwise both bounds are inclusive. The
     * count(*) projection gives a single row, read from column 0, and a null or empty cursor gives
     * 0.
     */
    public static int countInbox(Context context, long fromTimeInMiliSeconds, long toTimeInMiliSeconds) {


        Uri messageUri = Uri.parse("content://sms/inbox");

        String selection = null;

        String[] selectionArgs = null;
        String[] projection = {"count(*) AS count"};

        if (fromTimeInMiliSeconds != -1 && toTimeInMiliSeconds != -1) {
            selection = " date>=? and date<=?";
            selectionArgs = new String[]{Long.toString(fromTimeInMiliSeconds), Long.toString(toTimeInMiliSeconds)};
        }

        Cursor c = context.getContentResolver().query(messageUri, projection, selection,
                selectionArgs, null);


        if (c == null) {
            return 0;
        } else if (c.getCount() > 0) {
            c.moveToNext();
            int count = c.getInt(0);


            c.close();

            return count;
        } else {
            c.close();
            return 0;
        }


    }

    /**
     * Same as readRecentInbox, except the span is in hours and the cutoff is computed in long
     * arithmetic. For example, 24 hours gives now minus 86,400,000 ms.
     */
    public static List<MessageIn> readRecentInboxHours(Context context, int timeSpanInHours) {


        Uri messageUri = Uri.parse("content://sms/inbox");

        MessageIn mi = null;
        String selection = " date>?";
        String selectionArg = Long.toString(System.currentTimeMillis() - timeSpanInHours * 60L * 60 * 1000);
        String[] selectionArgs = {selectionArg};
        String[] projection = {"_id", "date", "address", "body", "read", "thread_id"};


        Cursor c = context.getContentResolver().query(messageUri, projection, selection,
                selectionArgs, "date desc");
        List<MessageIn> messages = new ArrayList<MessageIn>();
        if (c == null) {
            return messages;
        } else if (c.getCount() > 0) {
            c.moveToNext();
            do {
                mi = new MessageIn();
                mi.setMessageId(c.getString(c.getColumnIndex("_id")));
                mi.setRecvDate(c.getLong(c.getColumnIndex("date")));
                mi.setFromAddress(c.getString(c.getColumnIndex("address")));
                mi.setBody(c.getString(c.getColumnIndex("body")));
                messages.add(mi);

            } while (c.moveToNext());

        }

        // This close is reached only with a non-null cursor, because a null cursor has already
        // returned.
        c.close();

        return messages;
    }
}
