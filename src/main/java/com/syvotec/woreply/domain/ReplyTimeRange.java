/*
 * Models one daily time window as from and to hour and minute integers, and converts lists of
 * windows between a JSON list and a compact text form. toDesc decodes the JSON through JsonCodec
 * and writes the text form. fromDesc parses that text back into objects, and the two toString
 * methods render one window in parentheses.
 */
package com.syvotec.woreply.domain;

import android.content.Context;

import com.syvotec.woreply.util.JsonCodec;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReplyTimeRange implements Serializable {
    /**
     * Plain ints with no range check; the setters accept any value, such as 25 or -1.
     */
    private int timeFromHour;
    private int timeFromMin;
    private int timeToHour;
    private int timeToMin;


    /**
     * Turns the JSON list into the form a reply rule stores and ReplyRuleMatcher reads: "H:m~H:m"
     * entries joined by one space, e.g. "9:5~18:30 20:0~22:0". Null input, and an empty list, give
     * an empty string.
     */
    public static String toDesc(Context c, String jsonStr) {
        // Only null is handled early; the Context is never read.
        if (jsonStr == null ) {
            return "";
        }
        List<ReplyTimeRange> timeRangeList = JsonCodec.fromReplyTimeRangesJson(jsonStr);
        StringBuffer sb = new StringBuffer();
        for (ReplyTimeRange timeRange : timeRangeList) {
            // The separator goes before every entry except the first, so there is no trailing
            // space.
            if (sb.length() > 0) {
                sb.append(" ");
            }
            // Minutes are written without zero padding, so 9:05 becomes 9:5, which
            // Integer.parseInt in fromDesc reads back as 5.
            sb.append(timeRange.getTimeFromHour()).append(":").append(timeRange.getTimeFromMin());
            sb.append("~");
            sb.append(timeRange.getTimeToHour()).append(":").append(timeRange.getTimeToMin());
        }
        return sb.toString();
    }

    /**
     * The reverse of toDesc: "9:5~18:30 20:0~22:0" gives the two ranges.
     */
    public static List<ReplyTimeRange> fromDesc(String desc) {
        List<ReplyTimeRange> timeRangeList = new ArrayList<ReplyTimeRange>();
        // Trimming and then splitting on runs of spaces tolerates extra spaces. A blank desc
        // yields one empty piece, which is skipped, so the result is an empty list; desc must not
        // be null.
        for (String range : desc.trim().split(" +")) {
            if (range.isEmpty()) {
                continue;
            }
            // An entry missing '~' or ':', such as "9:5~", throws ArrayIndexOutOfBoundsException,
            // and non-digit parts throw NumberFormatException, so one bad entry aborts the whole
            // parse.
            String[] fromTo = range.split("~");
            String[] from = fromTo[0].split(":");
            String[] to = fromTo[1].split(":");
            ReplyTimeRange timeRange = new ReplyTimeRange();
            timeRange.setTimeFromHour(Integer.parseInt(from[0]));
            timeRange.setTimeFromMin(Integer.parseInt(from[1]));
            timeRange.setTimeToHour(Integer.parseInt(to[0]));
            timeRange.setTimeToMin(Integer.parseInt(to[1]));
            timeRangeList.add(timeRange);
        }
        return timeRangeList;
    }

    /**
     * Gives the same text as the instance toString, for example "(9:5~18:30)"; the Context is
     * never read.
     */
    public static String toString(Context c, ReplyTimeRange timeRange) {
        StringBuffer sb = new StringBuffer();
        sb.append(timeRange.getTimeFromHour());
        sb.append(":");
        sb.append(timeRange.getTimeFromMin());
        sb.append("~");
        sb.append(timeRange.getTimeToHour());
        sb.append(":");
        sb.append(timeRange.getTimeToMin());
        return "(" + sb.toString() + ")";
    }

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

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(this.getTimeFromHour());
        sb.append(":");
        sb.append(this.getTimeFromMin());
        sb.append("~");
        sb.append(this.getTimeToHour());
        sb.append(":");
        sb.append(this.getTimeToMin());
        return "(" + sb.toString() + ")";
    }
}
