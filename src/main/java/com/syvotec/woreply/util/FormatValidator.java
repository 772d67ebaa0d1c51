package com.syvotec.woreply.util;

import com.brirodor.base.util.StringUtils;

import java.util.List;

public class FormatValidator extends StringUtils {
	public static boolean isValidNumber(String number) {
		return isNotBlank(number) && emailPattern.matcher(number).matches();
	}

	public static boolean areValidNumbers(String numbers) {
		if (numbers == null || numbers.length() == 0) {
			return false;
		}

		if (numbers.indexOf(" ") == -1) {
			return isValidNumber(numbers);
		}
		String[] numArray = numbers.split(" ");
		for (String number : numArray) {
			if (!isValidNumber(number)) {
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
