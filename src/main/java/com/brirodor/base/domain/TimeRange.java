/*
 * Describes one time-of-day window that applies on a set of weekdays, and turns JSON arrays of
 * such windows into readable text. getTimeRangeList decodes the JSON with a shared Gson instance
 * and a captured list type. toDesc then formats each entry through toString(Context, TimeRange),
 * which pairs the weekday labels from describeWeekDays with an unpadded from~to clock text.
 * Without a Context, the weekday labels fall back to a short "dayN" form.
 */
package com.brirodor.base.domain;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirodor.base.AppResourceIds;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择多日，同一个时段的数据结构
 *
 */
public class TimeRange implements Serializable {

    /**
     * Day numbers; only 1 to 7 map to weekday labels, and other values give an empty label between
     * separators.
     */
    private List<Integer> weekDays;

    private int timeFromHour;
    private int timeFromMin;
    private int timeToHour;
    private int timeToMin;

    public int getTimeFromHour() {
        return timeFromHour;
    }

    public int getTimeFromMin() {
        return timeFromMin;
    }

    public int getTimeToHour() {
        return timeToHour;
    }

    public int getTimeToMin() {
        return timeToMin;
    }

    public List<Integer> getWeekDays() {
        return weekDays;
    }

    public void setTimeFromHour(int timeFromHour) {
        this.timeFromHour = timeFromHour;
    }

    public void setTimeFromMin(int timeFromMin) {
        this.timeFromMin = timeFromMin;
    }

    public void setTimeToHour(int timeToHour) {
        this.timeToHour = timeToHour;
    }

    public void setTimeToMin(int timeToMin) {
        this.timeToMin = timeToMin;
    }

    public void setWeekDays(List<Integer> weekDays) {
        this.weekDays = weekDays;
    }

    @Override
    public String toString() {
        // Passes no Context, so the weekday part becomes "dayN" for the first day in 1 to 7, or is
        // empty if there is no such day.
        return toString(null, this);
    }

    /**
     * One static Gson instance is shared by all decoding calls.
     */
    private static Gson gson = new Gson();
    /**
     * The anonymous TypeToken subclass keeps the generic element type, which erasure would
     * otherwise lose, so Gson builds TimeRange objects rather than maps.
     */
    private static final Type listType = new TypeToken<ArrayList<TimeRange>>() {
    }.getType();

    /**
     * 对周几的描述
     */
    private static String describeWeekDays(Context context, TimeRange timeRange) {
        // A missing range or day list gives an empty label.
        if (timeRange == null || timeRange.getWeekDays() == null)
            return "";
        StringBuffer sb = new StringBuffer();
        for (int day : timeRange.getWeekDays()) {
            switch (day) {
                case 1:
                    // Without a Context no resources can be read, so the method returns at once
                    // with only this day, for example "day3", and later days are ignored.
                    if (context != null)
                        sb.append(context.getString(AppResourceIds.StringIds.title_weekday1));
                    else
                        return "day" + day;
                    break;
                case 2:
                    if (context != null)
                        sb.append(context.getString(AppResourceIds.StringIds.title_weekday2));
                    else
                        return "day" + day;
                    break;
                case 3:
                    if (context != null)
                        sb.append(context.getString(AppResourceIds.StringIds.title_weekday3));
                    else
                        return "day" + day;
                    break;
                case 4:
                    if (context != null)
                        sb.append(context.getString(AppResourceIds.StringIds.title_weekday4));
                    else
                        return "day" + day;
                    break;
                case 5:
                    if (context != null)
                        sb.append(context.getString(AppResourceIds.StringIds.title_weekday5));
                    else
                        return "day" + day;
                    break;
                case 6:
                    if (context != null)
                        sb.append(context.getString(AppResourceIds.StringIds.title_weekday6));
                    else
                        return "day" + day;
                    break;
                case 7:
                    if (context != null)
                        sb.append(context.getString(AppResourceIds.StringIds.title_weekday7));
                    else
                        return "day" + day;
                    break;
                default:
                    break;
            }
            // Added after every entry, including ones that matched no case, so [1, 9, 2] gives
            // label1,,label2 once the last comma is dropped.
            sb.append(",");
        }

        // drop the trailing separator
        return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
    }

    /**
     * @param timeRange 转字符串
     */
    public static String toString(Context context, TimeRange timeRange) {
        // Requires a non-null timeRange. Numbers are not zero-padded: 9:05 to 17:30 is written as
        // 9:5~17:30, giving for example labels(9:5~17:30).
        StringBuffer l = new StringBuffer();
        l.append(timeRange.getTimeFromHour()).append(":").append(timeRange.getTimeFromMin()).append("~").append(timeRange.getTimeToHour()).append(":").append(timeRange.getTimeToMin());

        String rangeDesc = describeWeekDays(context, timeRange);

        String desc = rangeDesc + "(" + l.toString() + ")";

        return desc;
    }

    public static List<TimeRange> getTimeRangeList(String json) {
        if (json == null) {
            // A null input is passed back as null; Gson also yields null for empty text, which is
            // why toDesc checks the result again.
            return null;
        }

        return gson.fromJson(json, listType);
    }

    /**
     * json转文本描述
     */
    public static String toDesc(Context context, String json) {
        if (json == null) {
            return "";
        }

        List<TimeRange> timeRangeList = getTimeRangeList(json);
        if (timeRangeList == null) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        for (TimeRange timeRange : timeRangeList) {
            // Every entry, the last one too, is followed by two spaces, so two ranges give "A  B
            // ".
            sb.append(toString(context, timeRange)).append("  ");
        }

        return sb.toString();
    }
}
