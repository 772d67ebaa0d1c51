package com.syvotec.woreply.domain;

import android.content.Context;

import com.google.gson.Gson;

/**
 * The template a forwarded text is built from, with the placeholders {SMSContent},
 * {contactName}, {phoneNumber} and {recvDateTime}.
 */
public class CustomTemplateRule {
    private static final Gson gson = new Gson();

    private String template;

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    /**
     * The template held in the json. A null json gives "".
     */
    public static String toDesc(Context context, String json) {
        CustomTemplateRule rule = gson.fromJson(json, CustomTemplateRule.class);
        return rule == null ? "" : rule.getTemplate();
    }
}
