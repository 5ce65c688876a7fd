/*
 * Returns the first match as groupCount()+1 strings, with index 0 being the whole match, or all
 * empty strings when nothing matches.
 */
package com.belnovio.videoparser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexUtil {
	public static String[] matchGroups(String pattern, String str) {
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(str);
		int sz = m.groupCount();
		String[] results = new String[sz + 1];
		if (!m.find()) {
			for (int i = 0; i < sz + 1; i++) {
				results[i] = "";
			}
		}
		else
		{
			for(int i=0;i< sz + 1; i++)
			{
				results[i] = m.group(i);
			}
		}
		return results;
	}
}
