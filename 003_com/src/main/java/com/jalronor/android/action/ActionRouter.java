/*
 * Turns incoming intents or bundles into one of seven numbered actions. parseIntent flattens an
 * intent into a Bundle (extras, data URI, expanded jsonData), routeBundle picks the operation
 * number from that bundle, and routeOperation first tries a "goto" navigation. It falls back to
 * the numbered action only when that navigation is absent or fails. The chosen action gets the
 * bundle converted to a map, and its return value is handed back to the caller.
 */
package com.jalronor.android.action;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.QueryParser;
import com.belnovio.android.util.Utility;
import com.jalronor.android.link.ActivityNavigator;
import com.jalronor.android.link.MoliUri;

import org.json.JSONObject;

import java.util.Map;

public final class ActionRouter {
    /**
     * Ignores any operation key in the intent and routes as operation 2, so the home-opening
     * action runs unless a goto navigation succeeds first.
     */
    public static Object routeIntent(Context context, Intent intent) {
        return routeOperation(context, 2, parseIntent(intent));
    }

    public static Object routeIntentDefault(Context context, Intent intent) {
    	return routeBundle(context, parseIntent(intent));
    }
    
    public static Object routeBundle(Context context, Bundle data) {
        if (data == null) {
            return null;
        }
        int operation;
        // The short key "opt" wins over "operation" when both are present.
        if (data.containsKey("opt")) {
            operation = Utility.parseInt(data.get("opt"));
        } else {
            operation = Utility.parseInt(data.get("operation"));
        }
        return routeOperation(context, operation, data);
    }
    
    public static Object routeOperation(Context context, int operation, Bundle data) {
        // A goto only counts when it is a String; other types skip navigation entirely.
        Object gotoData = data == null ? null : data.get("goto");
        if (gotoData != null && gotoData instanceof String) {
        	// Works on a copy so the caller's bundle keeps its "goto" entry, while the navigation
        	// target receives every other key as its parameters.
        	Bundle copyData = new Bundle(data);
        	copyData.remove("goto");
        	MoliUri actionData = new MoliUri((String) gotoData, Utility.bundleToMap(copyData));
        	// A successful navigation ends routing with null and no numbered action runs; if it
        	// reports false, the switch below still runs with the original data, goto included.
        	if (ActivityNavigator.navigate(context, actionData)) {
        		return null;
        	}
        }
        Action action = null;
        if (operation == 1) {
            action = new PlayControlAction();
        } else if (operation == 2) {
            action = new OpenHomeAction();
        } else if (operation == 3) {
            action = new NotifyTagAction();
        } else if (operation == 4) {
            action = new FavoriteAction();
        } else if (operation == 5) {
            action = new SyncDataAction();
        } else if (operation == 6) {
            action = new SaveMessageAction();
        } else if (operation == 7) {
            action = new StartWebViewServiceAction();
        }
        // Operations outside 1 to 7 leave action null, so null is returned.
        if (action != null) {
            return action.execute(context, Utility.bundleToMap(data));
        }
        return null;
    }

    /**
     * Returns null only for a null intent; otherwise the result starts from the extras or from an
     * empty bundle.
     */
    private static Bundle parseIntent(Intent intent) {
        Bundle data = null;
        if (intent != null) {
            data = intent.getExtras();
            if (data == null) {
                data = new Bundle();
            }
            String dataString = intent.getDataString();
            if (!Utility.stringIsEmpty(dataString)) {
                // The data URI becomes the goto target unless the extras already name one.
                if (!data.containsKey("goto")) {
                    data.putString("goto", dataString);
                } else {
                    // "goto" is already set: merge the query parameters of the data uri into the extras
                    try {
		            	android.net.Uri uri = android.net.Uri.parse(dataString);
		            	String scheme = Utility.checkNullString(uri.getScheme());
		            	String host = Utility.checkNullString(uri.getHost());
		            	// Only these URIs are merged; query keys overwrite same-named extras, and
		            	// a parse failure is swallowed so routing continues with the extras as
		            	// they are.
		            	if (scheme.equalsIgnoreCase("moli") || (scheme.equalsIgnoreCase("http") && host.equalsIgnoreCase("m.host.example"))) {
			            	Map<String, String> params = QueryParser.parse(uri.getEncodedQuery(), "UTF-8");
			            	if (params != null) {
			            		for (Map.Entry<String, String> entry : params.entrySet()) {
			            			String paramName = entry.getKey();
			            			String paramValue = entry.getValue();
			            			// Restores the expected casing of three known keys, e.g.
			            			// "?ISROOT=1" is stored as "isRoot" = "1".
			            			if (!Utility.stringIsEmpty(paramName)) {
			            				if (paramName.equalsIgnoreCase("appName")) {
			            					paramName = "appName";
			            				} else if (paramName.equalsIgnoreCase("isRoot")) {
			            					paramName = "isRoot";
			            				} else if (paramName.equalsIgnoreCase("searchType")) {
			            					paramName = "searchType";
			            				}
			            			}
			            			data.putString(paramName, paramValue);
			            		}
			            	}
		            	}
                    } catch (Throwable ex) {
                    }
                }
            }
            // The jsonData string is expanded into separate keys, and putAll lets them override
            // any earlier entry with the same key, goto included.
            JSONObject jsonData = JsonUtil.getJsonObject(data.getString("jsonData"));
            Bundle jsonBundle = JsonUtil.toBundle(jsonData);
            if (jsonBundle != null) {
                data.putAll(jsonBundle);
            }
        }
        return data;
    }
}
