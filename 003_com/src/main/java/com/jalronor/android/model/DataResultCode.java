package com.jalronor.android.model;

/**
 * Names of the result codes that the native scene returns for a DataReady call, for analytics.
 * -103 to -106 are data errors (-106: the list is empty); 0 and above is success.
 */
public class DataResultCode {
	public static String toString(int code) {
		switch (code) {
		case -103:
			return "DataError";
		case -104:
			return "DataInvalid";
		case -105:
			return "DataParseError";
		case -106:
			return "DataEmpty";
		default:
			return code >= 0 ? "Success" : "Unknown_" + code;
		}
	}
}
