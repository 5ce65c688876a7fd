/*
 * Passes data requests and named method calls to whichever data plugin PluginFactory currently
 * supplies, and falls back to a default when no plugin is installed or the reply has the wrong
 * type. getData and callMethod look up the plugin afresh on every call. The typed wrappers build
 * on them: the int and boolean forms parse the raw reply, and the handle*Data family sends a
 * payload through the plugin's "datahandler" method. When the reply is unusable, handle*Data
 * returns the caller's own payload, so with no plugin installed the data passes through unchanged.
 */
package com.belnovio.android.plugin;

import com.belnovio.android.util.Utility;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataPluginHelper {
	/**
	 * Type codes used with the handler path. Several values are the same as TYPE_DATA_ codes below
	 * (10001 is both FILTER_DATA_HOME and MYAPP), so the meaning of a code depends on which call
	 * carries it.
	 */
	public final static int
		TYPE_DATAHANDLER_TILE = 1,
		TYPE_DATAHANDER_TOPICITEM = 2,
		TYPE_DATAHANDER_PLAYITEM = 3,
		TYPE_DATAHANDER_PLAYSOURCE = 4,
		TYPE_DATAHANDLER_FILTER_URL = 10000,
		TYPE_DATAHANDLER_FILTER_DATA_HOME = 10001,
		TYPE_DATAHANDLER_FILTER_DATA_NAV = 10002,
		TYPE_DATAHANDLER_FILTER_DATA_VIDEOLIST = 10003,
		TYPE_DATAHANDLER_FILTER_DATA_VIDEOINFO = 10004,
		TYPE_DATAHANDLER_FILTER_DATA_EPISODELIST = 10005,
		TYPE_DATAHANDLER_FILTER_DATA_SOURCEINFO = 10006,
		TYPE_DATAHANDLER_FILTER_DATA_VODPLAYLIST = 10007,		
		TYPE_DATAHANDLER_FILTER_DATA_TOPICITEMLIST = 10008,
		TYPE_DATAHANDLER_FILTER_DATA_LIVE = 10009,
		TYPE_DATAHANDLER_FILTER_DATA_LIVESOURCE = 10010,
		TYPE_DATAHANDLER_FILTER_DATA_AD = 10011,
		TYPE_DATAHANDER_INDEXRES = 100;
	
	
	public static Object getData(int dataType, Map<String, Object> params){
		Object retObj = null;
		// The plugin is fetched on each call and not cached, so a plugin installed or replaced
		// later is picked up by the very next request.
		IDataPlugin plugin = PluginFactory.single().getDataPlugin();
		if (null != plugin){
			// retObj stays null when there is no plugin, and it is also null when the plugin
			// itself answers null; callers can't tell these two cases apart.
			retObj = plugin.getData(dataType, params);
		}
		return retObj;
	}
	public static int getDataInt(int dataType, Map<String, Object> params, int defaultValue){
		// Whatever getData yields, including null, goes to Utility.parseInt, and defaultValue is
		// handed along for it to fall back on.
		return Utility.parseInt(getData(dataType, params), defaultValue);
	}
	public static boolean getDataBoolean(int dataType, Map<String, Object> params, boolean defaultValue){
		return Utility.parseBoolean(getData(dataType, params), defaultValue);
	}
	
	public final static int
		TYPE_DATA_MYAPP = 10001,
		TYPE_DATA_YUNPAN = 10002,
		TYPE_DATA_MOLIVIDEO = 10003,
		TYPE_DATA_BELNOVIO = 10004,
		TYPE_DATA_SUPPORTSTARTUP = 10005,
		TYPE_DATA_VODPLAYLIST = 10006,
		TYPE_DATA_NOSOURCELOG = 10007,
		TYPE_DATA_APIERRORLOG = 10008,
		TYPE_DATA_RELATIVEVIDEO = 10009,
		TYPE_DATA_CIBNPLAY = 10010,
		TYPE_DATA_INSTALLAPP = 10011,
		TYPE_DATA_CHECKPLAYSOURCE = 10012,
		TYPE_DATA_LETV = 10013,
		TYPE_DATA_LETVPLAY = 10014,
		TYPE_DATA_CHECKDNS = 10015,
		TYPE_DATA_QIYIGUO = 10016,
		TYPE_DATA_ISTV = 10017,
		TYPE_DATA_OVERLAYSHOW = 10018,		
		TYPE_DATA_OVERLAYRESTART = 10019;
	public final static int 
		TYPE_DATA_MPTV_RECOMMEND = 20001,
		TYPE_DATA_MPTV_RECOMMENDAPP = 20003,
		TYPE_DATA_MPTV_UPGRADE = 20002;
	
	public static Object callMethod(String methodName, Object[] params){
		IDataPlugin plugin = PluginFactory.single().getDataPlugin();
		if (null != plugin){
			return plugin.callMethod(methodName, params);
		}
		return null;
	}
	public static Boolean callMethodBoolean(String methodName, Object[] params){
		Object result = callMethod(methodName, params);
		// Gives null both for a missing plugin and for any reply that is not a Boolean, so callers
		// must check for null before unboxing.
		return null != result & result instanceof Boolean ? (Boolean)result : null;
	}
	public static Object handleData(int type, Object data){
		return handleData(type, data, null);
	}
	public static Object handleData(int type, Object data, Object tag){
		Utility.LogD("handleData", String.format("handleData type=%d tag=%s", type, (null != tag ? tag.toString() : "null")));
		// The plugin receives a three-element array {Integer type, data, tag}, with type autoboxed
		// and tag possibly null.
		return DataPluginHelper.callMethod("datahandler", new Object[]{type, data, tag});
	}
	public static String handleStringData(int type, String data){
		return handleStringData(type, data, null);
	}
	public static String handleStringData(int type, String data, Object tag){
		Object tmpObj = handleData(type, data, tag);
		// A null or non-String reply hands back the original data. For example, with no plugin,
		// handleStringData(TYPE_DATAHANDLER_FILTER_URL, "u") returns "u".
		return (null != tmpObj && tmpObj instanceof String) ? (String)tmpObj : data;
	}
	public static JSONObject handleJSONObjectData(int type, JSONObject data, Object tag){
		Object tmpObj = handleData(type, data, tag);
		return (null != tmpObj && tmpObj instanceof JSONObject) ? (JSONObject)tmpObj : data;
	}
	public static JSONArray handleJSONArrayData(int type, JSONArray data, Object tag){
		Object tmpObj = handleData(type, data, tag);
		return (null != tmpObj && tmpObj instanceof JSONArray) ? (JSONArray)tmpObj : data;
	}
}
