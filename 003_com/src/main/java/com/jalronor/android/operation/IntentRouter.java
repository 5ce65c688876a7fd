/*
 * Turns an incoming Intent or Bundle into either a link navigation or an operation handler call.
 * parseIntentBundle builds one Bundle from the intent's extras, its data URI and an embedded
 * jsonData object. dispatch tries a goto link first and falls back to a numbered handler chosen by
 * opt. route always uses operation 2, while routeByOperation reads the number from the bundle.
 */
package com.jalronor.android.operation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jalronor.android.link.ActivityNavigator;
import com.jalronor.android.link.LinkUri;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.QueryParser;
import com.belnovio.android.util.Utility;

import java.util.Map;

public final class IntentRouter {
    /**
     * Forces operation 2 whatever number the intent carries, though a goto link still takes
     * precedence in dispatch.
     */
    public static Object route(Context context, Intent data) {
        return dispatch(context, 2, parseIntentBundle(data));
    }

    public static Object routeByOperation(Context context, Intent data) {
        return routeByBundle(context, parseIntentBundle(data));
    }

    public static Object routeByBundle(Context context, Bundle data) {
        int opt;
        if (data == null) {
            return null;
        }
        // opt takes precedence over operation when both keys are present.
        if (data.containsKey("opt")) {
            opt = Utility.parseInt(data.get("opt"));
        } else {
            opt = Utility.parseInt(data.get("operation"));
        }
        return dispatch(context, opt, data);
    }

    public static Object dispatch(Context context, int opt, Bundle data) {
        // A goto string is tried as a navigation link with every other entry as a parameter. The
        // copy leaves the caller's bundle untouched, and the numbered handler runs only when
        // navigation fails.
        Object goto_ = data == null ? null : data.get("goto");
        if (goto_ != null && (goto_ instanceof String)) {
            Bundle b = new Bundle(data);
            b.remove("goto");
            if (ActivityNavigator.navigate(context, new LinkUri((String) goto_, Utility.bundleToMap(b)))) {
                return null;
            }
        }
        // Numbers 1 to 7 each get a new handler per call; any other number returns null. The
        // handler receives the full bundle, goto key included.
        OperationHandler router = null;
        if (opt == 1) {
            router = new Operation1Handler();
        } else if (opt == 2) {
            router = new Operation2Handler();
        } else if (opt == 3) {
            router = new Operation3Handler();
        } else if (opt == 4) {
            router = new Operation4Handler();
        } else if (opt == 5) {
            router = new Operation5Handler();
        } else if (opt == 6) {
            router = new Operation6Handler();
        } else if (opt == 7) {
            router = new Operation7Handler();
        }
        if (router != null) {
            return router.handle(context, Utility.bundleToMap(data));
        }
        return null;
    }

    /**
     * Returns null only for a null intent; otherwise at least an empty bundle.
     */
    private static Bundle parseIntentBundle(Intent intent) {
        if (intent == null) {
            return null;
        }
        Bundle datas = intent.getExtras();
        if (datas == null) {
            datas = new Bundle();
        }
        // The data URI becomes the goto target unless the extras already name one.
        String data = intent.getDataString();
        if (!Utility.stringIsEmpty(data)) {
            if (!datas.containsKey("goto")) {
                datas.putString("goto", data);
            } else {
                // a target is already given, so only merge the link's query parameters into the extras
                try {
                    Uri uri = Uri.parse(data);
                    String scheme = Utility.checkNullString(uri.getScheme());
                    String host = Utility.checkNullString(uri.getHost());
                    // Parameters are merged only for the moli scheme, or for http on this one
                    // host. Three keys are matched without case and stored in exact case, e.g.
                    // ISROOT becomes isRoot. Merged values overwrite extras of the same key, and a
                    // parse error is swallowed, leaving the extras as they were.
                    if (scheme.equalsIgnoreCase("moli") || scheme.equalsIgnoreCase("http") && host.equalsIgnoreCase("m.video-app.example")) {
                        Map<String, String> queryParams = QueryParser.parseQuery(uri.getEncodedQuery(), "UTF-8");
                        if (queryParams != null) {
                            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                                String key = entry.getKey();
                                if (!Utility.stringIsEmpty(key)) {
                                    if (key.equalsIgnoreCase("appName")) {
                                        key = "appName";
                                    } else if (key.equalsIgnoreCase("isRoot")) {
                                        key = "isRoot";
                                    } else if (key.equalsIgnoreCase("searchType")) {
                                        key = "searchType";
                                    }
                                }
                                datas.putString(key, entry.getValue());
                            }
                        }
                    }
                } catch (Throwable th) {
                }
            }
        }
        // Entries from a JSON object stored under jsonData are added last, so they overwrite any
        // earlier key of the same name.
        Bundle dataDatas = JsonUtil.toBundle(JsonUtil.getJsonObject(datas.getString("jsonData")));
        if (dataDatas != null) {
            datas.putAll(dataDatas);
        }
        return datas;
    }
}
