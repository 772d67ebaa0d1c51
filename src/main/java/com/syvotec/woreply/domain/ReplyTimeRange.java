package com.syvotec.woreply.domain;

import android.content.Context;

import com.syvotec.woreply.util.JsonCodec;

import java.io.Serializable;
import java.util.List;

/**
 * One daily time window, with start and end held as separate hour and minute fields. No check
 * keeps hours within 0 to 23 or minutes within 0 to 59.
 */
public class ReplyTimeRange implements Serializable {
    private int timeFromHour;
    private int timeFromMin;
    private int timeToHour;
    private int timeToMin;


    /**
     * Null input gives an empty string, and an empty list also gives an empty string. Each range
     * is followed by two spaces, including the last one, so a non-empty result always ends with
     * trailing blanks.
     */
    public static String toDesc(Context c, String jsonStr) {
        if (jsonStr == null ) {
            return "";
        }
        List<ReplyTimeRange> timeRangeList = JsonCodec.fromReplyTimeRangesJson(jsonStr);
        StringBuffer sb = new StringBuffer();
        for (ReplyTimeRange timeRange : timeRangeList) {
            sb.append(toString(c, timeRange));
            sb.append("  ");
        }
        return sb.toString();
    }

    /**
     * Minutes are not zero-padded: 9:05 to 18:30 renders as "(9:5~18:30)". This is the same format
     * as the instance toString.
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
