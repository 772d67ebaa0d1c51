package com.syvotec.woreply.domain;

import com.syvotec.wozhuan3.common.domain.UseStat;

/**
 * Message counts of this device, with its usage statistics.
 */
public class SMSStat {
    private int smsFwdToday;
    private int smsFwdThisMonth;
    private int smsFwdThisYear;
    private int smsToday;
    private int smsThisMonth;
    private int smsThisYear;
    private int totalSMS;
    private int totalReplied;
    private UseStat useStat;

    public int getSmsFwdThisMonth() {
        return smsFwdThisMonth;
    }

    public void setSmsFwdThisMonth(int smsFwdThisMonth) {
        this.smsFwdThisMonth = smsFwdThisMonth;
    }

    public void setSmsFwdThisYear(int smsFwdThisYear) {
        this.smsFwdThisYear = smsFwdThisYear;
    }

    public void setSmsFwdToday(int smsFwdToday) {
        this.smsFwdToday = smsFwdToday;
    }

    public void setSmsThisMonth(int smsThisMonth) {
        this.smsThisMonth = smsThisMonth;
    }

    public void setSmsThisYear(int smsThisYear) {
        this.smsThisYear = smsThisYear;
    }

    public void setSmsToday(int smsToday) {
        this.smsToday = smsToday;
    }

    public void setTotalSMS(int totalSMS) {
        this.totalSMS = totalSMS;
    }

    public void setTotalReplied(int totalReplied) {
        this.totalReplied = totalReplied;
    }

    public void setUseStat(UseStat useStat) {
        this.useStat = useStat;
    }
}
