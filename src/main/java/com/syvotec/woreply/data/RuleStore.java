package com.syvotec.woreply.data;

import android.content.Context;

import com.syvotec.woreply.domain.Rule;
import com.syvotec.woreply.util.AppLog;
import com.syvotec.woreply.util.JsonCodec;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * stores forward rules as one JSON list (JsonCodec rules codec) in a private file; the user's
 * rules live in "user.rules". A rule is identified by getRuleMD5().
 */
public class RuleStore {
    public static final String USER_RULES = "user.rules";

    /**
     * Never returns null: no file or an unreadable one gives an empty list.
     */
    public static List<Rule> getUserRules(Context context) {
        return readRules(context, USER_RULES);
    }

    public static void saveUserRules(Context context, List<Rule> rules) {
        writeRules(context, USER_RULES, rules);
    }

    public static int countRules(Context context) {
        return getUserRules(context).size();
    }

    /**
     * A stored rule with the same key is replaced by the new one, which goes to the end.
     */
    public static synchronized void addRule(Context context, Rule rule, String file) {
        List<Rule> rules = readRules(context, file);
        rules.remove(rule);
        rules.add(rule);
        writeRules(context, file, rules);
    }

    /**
     * @return the rule stored under md5, or null.
     */
    public static Rule findRule(Context context, String md5, String file) {
        for (Rule rule : readRules(context, file)) {
            if (rule.getRuleMD5().equals(md5)) {
                return rule;
            }
        }
        return null;
    }

    /**
     * Puts rule in the place of the user rule stored under md5 (the key it had before editing).
     * Nothing is written when no rule has that key.
     */
    public static synchronized void updateRule(Context context, String md5, Rule rule) {
        List<Rule> rules = getUserRules(context);
        for (int i = 0; i < rules.size(); i++) {
            if (rules.get(i).getRuleMD5().equals(md5)) {
                rules.set(i, rule);
                saveUserRules(context, rules);
                return;
            }
        }
    }

    private static synchronized List<Rule> readRules(Context context, String file) {
        List<Rule> rules = null;
        try {
            InputStream in = context.openFileInput(file);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    bytes.write(buf, 0, n);
                }
                rules = JsonCodec.fromRulesJson(bytes.toString("UTF-8"));
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            // no rule saved yet
        } catch (Exception e) {
            AppLog.logError("error reading rules from " + file, e);
        }
        return rules == null ? new ArrayList<Rule>() : rules;
    }

    private static synchronized void writeRules(Context context, String file, List<Rule> rules) {
        try {
            OutputStream out = context.openFileOutput(file, Context.MODE_PRIVATE);
            try {
                out.write(JsonCodec.toRulesJson(rules).getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            AppLog.logError("error saving rules to " + file, e);
        }
    }
}
