package com.syvotec.woreply.domain;

import android.content.Context;

import com.google.gson.Gson;

/**
 * Replaces the part of a body that matches a pattern around the "(dynamic_content)" placeholder.
 */
public class ReplaceDynamicRule {
    private static final Gson gson = new Gson();

    private String fromPattern;
    private String to;

    public String getFromPattern() {
        return fromPattern;
    }

    public void setFromPattern(String fromPattern) {
        this.fromPattern = fromPattern;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    /**
     * For example, pattern "code (dynamic_content)" and to "***" give "code (dynamic_content) → ***".
     * A null json gives "".
     */
    public static String toDesc(Context context, String json) {
        ReplaceDynamicRule rule = gson.fromJson(json, ReplaceDynamicRule.class);
        return rule == null ? "" : rule.getFromPattern() + " → " + rule.getTo();
    }
}
