package com.syvotec.woreply.util;

import com.brirodor.base.util.StringUtils;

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

}
