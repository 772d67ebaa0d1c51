/*
 * Date and time helpers built on shared SimpleDateFormat instances in the default locale and time
 * zone, plus the checks that decide whether a message time falls inside forwarding windows.
 * matchesRule parses a rule's JSON time ranges and accepts a time when any range matches. Each
 * range requires both a weekday hit from matchesWeekDays and an hour-minute window from
 * isInHourMinuteRange. isForwardAllowed applies a global from-to window read from the key-value
 * store, and the remaining methods format, parse and split dates for callers.
 */
package com.syvotec.woreply.util;

import android.content.Context;

import com.brirodor.base.domain.TimeRange;
import com.brirodor.base.util.StringUtils;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.domain.Rule;
import com.syvotec.woreplyen.R;
import com.syvotec.wozhuan3.common.lists.TextValidator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class TimeUtil {
    static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    static final SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HHmm");
    static final SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
    static final SimpleDateFormat secondFormat = new SimpleDateFormat("ss");
    static final SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    static final SimpleDateFormat compactFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    private static SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyyMMddHHmm");
    private static SimpleDateFormat monthFormat = new SimpleDateFormat("yyyyMM");

    /**
     * 获取日期是周几
     *
     * @return 1-7
     */
    public static int getWeekDay(long recDate) {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date(recDate);
        calendar.setTime(date);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday 1 to Saturday 7; this shifts the result to Monday 1 through
        // Sunday 7, e.g. Wednesday (4) becomes 3 and Sunday (1) becomes 7.
        if (dayOfWeek != Calendar.SUNDAY) {
            dayOfWeek = dayOfWeek - 1;
        } else {
            dayOfWeek = 7;
        }
        return dayOfWeek;
    }


    /**
     * 将小时和分钟拼成 [小时][分钟] 格式的数字，判断时间是否在范围内
     */
    public static boolean isInHourMinuteRange(long recDate, int fromHour, int fromMin, int toHour, int toMin) {
        // Writes the hour without padding, then a two-digit minute: 9:05 gives "905" and 17:30
        // gives "1730".
        StringBuffer fromStrb = new StringBuffer();
        fromStrb.append(fromHour);
        if (fromMin < 10) {
            fromStrb.append("0" + fromMin);
        } else {
            fromStrb.append(fromMin);
        }

        StringBuffer toStrb = new StringBuffer();
        toStrb.append(toHour);
        if (toMin < 10) {
            toStrb.append("0" + toMin);
        } else {
            toStrb.append(toMin);
        }

        // 去掉开头的0，统一处理为"942"这种格式。
        String recTime = hourMinuteFormat.format(new Date(recDate));
        // Strips the single leading zero of "HHmm" so the time has the same unpadded form: 09:42
        // becomes "942", and 00:05 becomes "005", which parses to 5, as hour 0 minute 5 does
        // above.
        if (recTime.startsWith("0")) {
            recTime = recTime.substring(1);
        }

        int from = Integer.parseInt(fromStrb.toString());
        int to = Integer.parseInt(toStrb.toString());
        int rec = Integer.parseInt(recTime);
        // Both ends are inclusive. A window crossing midnight, such as 22:00 to 06:00 (2200 to
        // 600), matches no time, because no value is both at least 2200 and at most 600.
        if (rec >= from && rec <= to) {
            return true;
        }
        return false;
    }

    public static boolean isForwardAllowed(Context context, MessageIn msg) {
        // A fwd_time_all entry of "true", in any case, allows every time; any other value falls
        // through to the window check.
        String fwdTimeAllowAll = KeyValueStore.getInstance(context).getValue("fwd_time_all");
        if (fwdTimeAllowAll != null) {
            boolean allowAll = Boolean.valueOf(fwdTimeAllowAll);
            if (allowAll) {
                return true;
            }
        }
        String fwdTimeFrom = KeyValueStore.getInstance(context).getValue("fwd_time_from");
        String fwdTimeTo = KeyValueStore.getInstance(context).getValue("fwd_time_to");
        if (fwdTimeFrom != null && fwdTimeTo != null) {
            Date recDate = new Date(msg.getRecvDate());
            String recvTime = hourMinuteFormat.format(recDate);
            // A malformed setting, such as one with no colon, throws inside this try, and the
            // message is then allowed.
            try {
                int recHourMin = Integer.parseInt(recvTime);
                // "08:30" becomes "08" + "30", parsed as 830, which compares directly with the
                // receive time, e.g. "0942" parsed as 942.
                int hourMinStart = Integer.parseInt(fwdTimeFrom.substring(0,
                        fwdTimeFrom.indexOf(":")) + fwdTimeFrom.substring(fwdTimeFrom.indexOf(":") + 1));
                int hourMinEnd = Integer.parseInt(fwdTimeTo.substring(0,
                        fwdTimeTo.indexOf(":")) + fwdTimeTo.substring(fwdTimeTo.indexOf(":") + 1));
                // The window is inclusive and does not wrap past midnight.
                if (recHourMin < hourMinStart || recHourMin > hourMinEnd) {
                    return false;
                }
            } catch (Exception e) {
            }
        }
        // 没有设定转发时间范围，或时间在范围内，均启动转发。
        return true;
    }

    public static String getToday() {
        Date date = new Date();
        return dateFormat.format(date);
    }

    public static String getCurrentMonth() {
        Date date = new Date();
        return monthFormat.format(date);
    }

    /**
     * A null rule, or one with no time-range JSON or JSON that parses to null, imposes no
     * restriction. A parsed but empty list matches nothing.
     */
    public static boolean matchesRule(Context context, long recDate, Rule rule) {
        if (rule == null) {
            return true;
        }

        boolean match = true;
        String timeRangeString = rule.getTimeRangeJsonString();
        if (timeRangeString == null || timeRangeString.length() == 0) {
            return true;
        }
        List<TimeRange> timeRanges = JsonCodec.fromTimeRangesJson(timeRangeString);
        if (timeRanges == null) {
            return true;
        }

        boolean hasMatch = false;
        // Stops at the first range that matches, logging each range it checks.
        for (TimeRange timeRange : timeRanges) {
            if (TimeUtil.matchesTimeRange(context, recDate, timeRange)) {
                AppLog.logToFile(recDate + " in " + timeRange.toString());
                hasMatch = true;
                break;
            } else {
                AppLog.logToFile(recDate + " not in " + timeRange.toString());
            }
        }
        if (!hasMatch) {
            AppLog.logToFile(recDate + " not all timeranges of rule " + rule.getDescription());
            match = false;
        }

        return match;
    }


    /**
     * Checks the weekday first and tests the hour-minute window only when the weekday matched, so
     * both must hold.
     */
    private static boolean matchesTimeRange(Context context, long recDate, TimeRange timeRange) {
        boolean timeMatch = true;

        if (timeMatch) {
            boolean weekMatch = matchesWeekDays(recDate, timeRange.getWeekDays());
            AppLog.logToFile(new Date() + " match " + TimeRange.toString(context, timeRange) + " week result:" + weekMatch);
            if (!weekMatch) {
                timeMatch = false;
            }
        }

        // 然后检查小时分钟的设置
        if (timeMatch) {
            boolean hourMinMatch = isInHourMinuteRange(recDate,
                    timeRange.getTimeFromHour(),
                    timeRange.getTimeFromMin(),
                    timeRange.getTimeToHour(),
                    timeRange.getTimeToMin());
            AppLog.logToFile(new Date() + " match " + TimeRange.toString(context, timeRange) + " hourmin result:" + hourMinMatch);
            if (!hourMinMatch) {
                timeMatch = false;
            }
        }

        return timeMatch;
    }

    /**
     * A null or empty weekday list matches no day, so such a range never matches. Weekdays use 1
     * for Monday through 7 for Sunday, as in getWeekDay.
     */
    private static boolean matchesWeekDays(long recDate, List<Integer> weekDays) {
        if (weekDays != null && weekDays.size() > 0) {
            Calendar calendar = Calendar.getInstance();
            Date date = new Date(recDate);
            calendar.setTime(date);
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            dayOfWeek = dayOfWeek - 1; // 0=sunday,1=monday,...6=saturday
            for (Integer week : weekDays) {
                // After the shift above Sunday is 0, so it is compared with 7.
                if (dayOfWeek == 0) {
                    if (week == 7) {
                        return true;
                    }
                } else {
                    if (week == dayOfWeek) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Formats as yyyyMMddHHmmss; parseCompactTime turns that text back into epoch milliseconds, or
     * -1 when it does not parse.
     */
    public static String formatCompactTime(Context context, long currentTimeMillis) {
        return compactFormat.format(new Date(currentTimeMillis));
    }

    public static long parseCompactTime(String compactTime) {
        try {
            Date date = compactFormat.parse(compactTime);
            return date.getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    public static String getCurrentHour() {
        Date date = new Date();
        return hourFormat.format(date);
    }

    public static String formatDate(long currentTimeMillis) {
        Date date = new Date(currentTimeMillis);
        return dateFormat.format(date);
    }

    public static long parseDate(String date) {
        try {
            Date date2 = dateFormat.parse(date);
            return date2.getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    public static int getMonth(long recDate) {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date(recDate);
        calendar.setTime(date);
        // Calendar months start at zero, so one is added to give 1 for January through 12 for
        // December.
        int month = calendar.get(Calendar.MONTH) + 1;
        return month;
    }

    public static int getDayOfMonth(long recDate) {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date(recDate);
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return day;
    }

    public static boolean isInMonthDayRange(int month, int day, String dateFrom, String dateTo) {
        // Bounds must have the form "month.day", such as "3.15"; blank or otherwise formatted
        // bounds give false.
        if (TextValidator.isBlank(dateFrom) || StringUtils.isBlank(dateTo)) {
            return false;
        }
        if (dateFrom.matches("\\d{1,2}\\.\\d{1,2}") && dateTo.matches("\\d{1,2}\\.\\d{1,2}")) {
            String[] fromMD = dateFrom.split("\\.");
            String[] endMD = dateTo.split("\\.");
            int[] from = new int[]{Integer.parseInt(fromMD[0]), Integer.parseInt(fromMD[1])};
            int[] to = new int[]{Integer.parseInt(endMD[0]), Integer.parseInt(endMD[1])};
            // Within one month, only days from the start day through the end day match. Example
            // with "3.15" to "5.10": month 4 passes on any day, 3.20 passes the start-month check
            // and 5.11 fails the end-month check. An end month before the start month, as in
            // "11.1" to "2.1", matches nothing.
            if (to[0] == from[0]) {
                // 同月份，判断日期
                if (month == to[0] && (day >= from[1] && day <= to[1])) {
                    return true;
                }
            } else if (to[0] > from[0]) {
                // 跨月，先判断中间月份
                if (month > from[0] && month < to[0]) {
                    return true;
                }
                // 起始月份判断日期
                if (month == from[0]) {
                    if (day >= from[1]) {
                        return true;
                    }
                } else if (month == to[0]) {
                    if (day <= to[1]) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static String formatFullTime(Context context, long time) {
        return fullFormat.format(new Date(time));
    }

    public static long parseFullTime(String string) {
        try {
            Date date = fullFormat.parse(string);
            return date.getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    /**
     * Moves the calendar to the last millisecond of its day, 23:59:59.999.
     */
    private static void setEndOfDay(Calendar instance) {
        instance.set(Calendar.HOUR_OF_DAY, 23);
        instance.set(Calendar.MINUTE, 59);
        instance.set(Calendar.SECOND, 59);
        instance.set(Calendar.MILLISECOND, 999);
    }

    /**
     * Moves the calendar to midnight of its day.
     */
    private static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * 取得当前时间将给定日历字段设为最小值（时分秒清零）和最大值（时分秒取最大）后的两个时间
     *
     * @param field 日历字段
     */
    public static List<Date> getCalendarRange(int field) {
        // For DAY_OF_MONTH this gives the first day of the current month at 00:00:00.000 and its
        // last day (e.g. 28 in a non-leap February) at 23:59:59.999. Each end reads the clock on
        // its own.
        Calendar min = getNowCalendar();
        int first = min.getActualMinimum(field);
        min.set(field, first);
        // 清除时分秒
        clearTime(min);
        Date begin = min.getTime();
        Calendar max = getNowCalendar();
        int last = max.getActualMaximum(field);
        max.set(field, last);
        // 最大时分秒
        setEndOfDay(max);
        Date end = max.getTime();
        List<Date> cd = new ArrayList<>();
        cd.add(begin);
        cd.add(end);
        return cd;
    }

    private static Calendar getNowCalendar() {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(new Date());
        return calendar;
    }

    public static boolean isToday(String occurTime) {
        // occurTime is epoch milliseconds as text and counts as today when its yyyyMMdd equals the
        // current date; null or non-numeric text gives false.
        if (occurTime != null) {
            try {
                long _occurTime = Long.parseLong(occurTime);
                if (TimeUtil.formatDate(_occurTime).equals(TimeUtil.getToday())) {
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Gives the yyyy-MM-dd HH:mm:ss form of formatFullTime.
     */
    public static String formatTime(long time) {
        return formatFullTime(null, time);
    }

    /**
     * 距现在多久的描述文字，时间在将来时返回空串
     */
    public static String formatTimeAgo(Context context, long time) {
        long elapsed = System.currentTimeMillis() - time;
        if (elapsed < 0) {
            return "";
        }
        // Rounds down to whole seconds. For example, 90,000 ms is 90 s, shown as 1 plus the minute
        // label, and 7,200 s is shown as 2 plus the hour label.
        long seconds = (long) Math.floor(elapsed * 1.0 / 1000.0);
        // Under 15 s shows the just-now text, and 15 to 59 s the one-minute text.
        if (seconds < 15) {
            return context.getString(R.string.time_justnow);
        }
        if (seconds < 60) {
            return context.getString(R.string.time_onemin);
        }
        if (seconds < 3600) {
            return (int) Math.floor(seconds * 1.0 / 60.0) + " " + context.getString(R.string.time_min);
        }
        if (seconds < 86400) {
            return (int) Math.floor(seconds * 1.0 / 3600.0) + " " + context.getString(R.string.time_hour);
        }
        return (int) Math.floor(seconds * 1.0 / 86400.0) + " " + context.getString(R.string.time_day);
    }
}
