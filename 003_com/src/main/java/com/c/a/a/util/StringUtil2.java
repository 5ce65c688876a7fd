/*
 * String checks: isValid is true only for non-empty text that is not "null" in any letter case, so
 * "NULL" is invalid.
 */
package com.c.a.a.util;

import android.annotation.SuppressLint;

public final class StringUtil2 {
	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	@SuppressLint("DefaultLocale")
	public static boolean isValid(String value) {
		boolean valid = !StringUtil2.isEmpty(value);
		if (valid)
			valid = !"null".equals(value.toLowerCase());
		return valid;
	}
}
