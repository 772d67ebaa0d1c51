package com.syvotec.woreply.domain;

import android.content.Context;

import com.syvotec.woreply.util.JsonCodec;

import java.util.List;
import java.util.Objects;

/**
 * Replaces every occurrence of one text in a forwarded body by another. Rules are equal when both
 * texts are equal.
 */
public class ReplaceRule {
    private String from;
    private String to;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    /**
     * For example, from "a" and to "b" give "a → b".
     */
    public static String toString(Context context, ReplaceRule rule) {
        return rule.getFrom() + " → " + rule.getTo();
    }

    /**
     * The rules of a JSON list, one after another, separated by ", ". A null json gives "".
     */
    public static String toDesc(Context context, String json) {
        List<ReplaceRule> rules = JsonCodec.fromReplaceRulesJson(json);
        if (rules == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (ReplaceRule rule : rules) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(toString(context, rule));
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ReplaceRule)) return false;
        ReplaceRule that = (ReplaceRule) o;
        return Objects.equals(from, that.from) && Objects.equals(to, that.to);
    }

    @Override
    public int hashCode() {
        return Objects.hash(from, to);
    }
}
