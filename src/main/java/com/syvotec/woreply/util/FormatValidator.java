package com.syvotec.woreply.util;

import com.brirodor.base.util.StringUtils;

import java.util.List;

public class FormatValidator extends StringUtils {
	public static boolean isValidEmail(String email) {
		return isNotBlank(email) && emailPattern.matcher(email).matches();
	}

	public static boolean areValidEmails(String emails) {
		if (emails == null || emails.length() == 0) {
			return false;
		}

		if (emails.indexOf(" ") == -1) {
			return isValidEmail(emails);
		}
		String[] emailArray = emails.split(" ");
		for (String email : emailArray) {
			if (!isValidEmail(email)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Non-null and not blank.
	 */
	public static boolean isValid(String s) {
		return isNotBlank(s);
	}

	/**
	 * Targets as the rule editor holds them: space-separated text, or a JSON list of names. Blank
	 * text and an empty JSON list "[]" hold no target.
	 */
	public static boolean isTargetsEmpty(String targets) {
		return isBlank(targets) || targets.trim().equals("[]");
	}

	/**
	 * A JSON list of targets with at least one entry.
	 */
	public static boolean isValidTargets(String targetsJson) {
		if (isBlank(targetsJson)) {
			return false;
		}
		try {
			List<String> targets = JsonCodec.fromStringListJson(targetsJson);
			return targets != null && targets.size() > 0;
		} catch (Exception e) {
			return false;
		}
	}

}
