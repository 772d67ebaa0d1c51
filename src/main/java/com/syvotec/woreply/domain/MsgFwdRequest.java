/*
 * Describes one forwarding job: a type code (notification, missed call or low battery), receive
 * time, sender, content and an optional target selection. getKey builds an identity from all of
 * these, folds in the target's own key, and caches the result on first use.
 */
package com.syvotec.woreply.domain;

import com.syvotec.wozhuan3.common.lists.CryptoHelper;
import com.syvotec.wozhuan3.common.lists.TextValidator;

public class MsgFwdRequest {
    public static final int MSG_TYPE_NOTIF = 0;
    public static final int MSG_TYPE_MISSEDCALL = 1;
    public static final int MSG_TYPE_LOWBATTERY = 2;

    private int type; // 0: notif; 1: missed call 2: low batt

    private long recvTime;
    private String from;
    private String content;
    private IncludeTargetsBean target;
    private String key;

    public String getContent() {
        return content;
    }

    public String getFrom() {
        return from;
    }

    public String getKey() {
        if (TextValidator.hasText(key)) {
            return key;
        }
        // For example, recvTime 5, from "a", type 1, content "x" and no target give "5a1x"; a null
        // target adds nothing.
        String s = recvTime + from + type + content + (target == null ? "" : target.getKey());
        try {
            key = CryptoHelper.getInstance().encrypt(s);
        } catch (Exception e) {
            // The fallback is cached as well, so later calls never retry encryption, and setter
            // changes made after the first getKey do not reach the key.
            key = String.valueOf(s.hashCode());
        }
        return key;
    }

    public long getRecvTime() {
        return recvTime;
    }

    public IncludeTargetsBean getTarget() {
        return target;
    }

    public int getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setRecvTime(long recvTime) {
        this.recvTime = recvTime;
    }

    public void setTarget(IncludeTargetsBean target) {
        this.target = target;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Prints the key field directly, which stays null until getKey has run.
     */
    @Override
    public String toString() {
        return "MsgFwdRequest{" +
                "type=" + type +
                ", content='" + content + '\'' +
                ", target=" + target +
                ", from='" + from + '\'' +
                ", recvTime=" + recvTime +
                ", key='" + key + '\'' +
                '}';
    }
}
