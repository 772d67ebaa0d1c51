package com.syvotec.woreply.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.brirodor.base.util.StringUtils;
import com.syvotec.woreply.domain.ReplyRule;
import com.syvotec.woreply.util.AppLog;
import com.syvotec.woreply.util.JsonCodec;
import com.syvotec.wozhuan3.common.lists.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * stores auto reply rules in the key/value store.
 */
public class ReplyRuleStore {
	/**
	 * All rules are stored as one JSON map under the key DB_REPLY_RULES. The entry
	 * DB_REPLY_RULES_IDS holds a JSON list of rule ids, and every other entry maps a rule id to
	 * that rule's JSON.
	 */
	private final static Gson gson = new Gson();

	/**
	 * add a rule id. *
	 */
	private void addRuleId(Context context, String ruleId) {
		List<String> ids = getRuleIds(context);
		ids.add(ruleId);
		String json = JsonCodec.toStringListJson(ids);
		KeyValueStore.getInstance(context).putMapValue("DB_REPLY_RULES",
				"DB_REPLY_RULES_IDS", json);
	}

	/**
	 * Returns an empty list when no ids have been stored.
	 */
	private List<String> getRuleIds(Context context) {
		String json = KeyValueStore.getInstance(context).getMapValue(
				"DB_REPLY_RULES", "DB_REPLY_RULES_IDS");
		List<String> result = new ArrayList<>();
		if (StringUtils.isNotBlank(json)) {
			result = JsonCodec.fromStringListJson(json);
		}
		return result;
	}

	private void removeRuleId(Context context, String ruleId) {
		List<String> ids = getRuleIds(context);
		// Removes only the first occurrence of the id.
		ids.remove(ruleId);
		String json = JsonCodec.toStringListJson(ids);
		KeyValueStore.getInstance(context).putMapValue("DB_REPLY_RULES",
				"DB_REPLY_RULES_IDS", json);
	}

	/**
	 * get a rule by its rule id.
	 * 
	 * @param context
	 * @param ruleId
	 * @return a rule or null.
	 */
	public ReplyRule getRule(Context context, String ruleId) {
		String json = KeyValueStore.getInstance(context).getMapValue(
				"DB_REPLY_RULES", ruleId);
		// A blank value or unparsable JSON both give null; bad JSON is also written to the app
		// log.
		if (StringUtils.isNotBlank(json)) {
			try {
				return gson.fromJson(json, ReplyRule.class);
			} catch (JsonSyntaxException e) {
				AppLog.logToFile("bad json to convert to object:" + json);
				return null;
			}
		} else
			return null;
	}

	/**
	 * get all rules.
	 * 
	 * @param context
	 * @return a list of all auto reply rules.
	 */
	public List<ReplyRule> getAllRules(Context context) {
		return getRules(context, false);
	}

	/**
	 * @param context
	 * @param onlyEnabled
	 *            true if only need enabled rules.
	 * @return the list of rules
	 */
	public List<ReplyRule> getRules(Context context, boolean onlyEnabled) {
		List<ReplyRule> rules = new ArrayList<>();
		// The id list sets both which rules are returned and their order. Ids whose JSON is
		// missing or broken are skipped.
		List<String> rids = getRuleIds(context);
		if (CollectionUtils.isNotEmpty(rids)) {
			for (String rid : rids) {
				ReplyRule rule = getRule(context, rid);
				if (rule != null) {
					if ((!onlyEnabled) || (rule.isEnable())) {
						rules.add(rule);
					}
				}
			}
		}
		return rules;
	}

	/**
	 * Writes the rule's JSON but does not add its id to the id list. A rule whose id is not
	 * already listed is stored but never returned by getRules.
	 */
	public boolean updateRule(Context context, ReplyRule rule) {
		if (StringUtils.isBlank(rule.getId())) {
			throw new IllegalArgumentException("bad id to update:" + rule.getId());
		}
		String json = gson.toJson(rule);
		KeyValueStore.getInstance(context).putMapValue("DB_REPLY_RULES",
				rule.getId(), json);
		return true;
	}

	/**
	 * 
	 * @return the count of rules
	 */
	public int countRules(Context context) {
		List<ReplyRule> list = getAllRules(context);
		return (list == null ? 0 : list.size());
	}

	/**
	 * 
	 * @param rule
	 *            the rule to add. the id will be reinited to a new one.
	 * @return true if added, false if rule is null
	 */
	public boolean addRule(Context context, ReplyRule rule) {
		if (rule == null) {
			return false;
		}

		// Any id set by the caller is discarded. The id is added to the list before the rule JSON
		// is written, and each write rewrites the whole map.
		rule.setId(UUID.randomUUID().toString()); // force to use uuid
		addRuleId(context, rule.getId());
		KeyValueStore.getInstance(context).putMapValue("DB_REPLY_RULES",
				rule.getId(), gson.toJson(rule));
		return true;
	}

	/**
	 * delete a rule.
	 * 
	 * @param context
	 * @param rule
	 */
	public void deleteRule(Context context, ReplyRule rule) {
		// Removes the id from the list first and then the rule's own entry, in two separate
		// rewrites of the map.
		removeRuleId(context, rule.getId());
		KeyValueStore.getInstance(context).removeMapValue("DB_REPLY_RULES",
				rule.getId());
	}

}
