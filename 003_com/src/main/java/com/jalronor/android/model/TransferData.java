/*
 * Normalizes a typed payload (an integer type, a value, an optional query-string arg and a title)
 * from a Bundle, JSONObject, Map, query string, ServerResponse or plain arguments. Each
 * constructor fills the public fields it finds and keeps the source as originalData, then calls
 * parseArgs. parseArgs parses arg into argParams and pulls log_view and log_click through
 * getValue. getValue searches argParams before originalData, so keys in arg override keys in the
 * source. parseTransferData picks a constructor from an object's runtime type.
 */
package com.jalronor.android.model;

import android.os.Bundle;

import com.belnovio.android.util.Utility;
import com.belnovio.android.util.QueryParser;
import com.jalronor.android.net.ServerResponse;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONObject;

public class TransferData {
    public String title = null;

    /**
     * Starts at -1 so that an object whose source gives no type fails isValid.
     */
    public int type = -1;

    public Object value = null;

    public String arg = null;

    public String log_view;

    public String log_click;

    public boolean isRoot = false;

    /**
     * The object the fields were read from; getValue falls back to it for keys not found in
     * argParams. Stays null for the plain-argument constructors.
     */
    private Object originalData = null;

    /**
     * Key/value pairs parsed from arg by parseArgs; null when arg is empty or never set.
     */
    private Map<String, String> argParams = null;
    
    /**
     * Set only by the ServerResponse constructor; zero otherwise.
     */
    public int requestId;

    public TransferData(int type, Object value, String arg, String title) {
        this.type = type;
        this.value = value;
        this.arg = arg;
        this.title = title;
        // parseArgs runs last in every constructor because it reads arg and originalData, which
        // must already be assigned.
        parseArgs();
    }

    public TransferData(Bundle source) {
        this.originalData = source;
        if(source != null) {
            try {
                if (source.containsKey("type"))
                    this.type = Utility.parseInt(source.get("type"));
                if (source.containsKey("title"))
                    this.title = source.getString("title");
                if (source.containsKey("value"))
                    this.value = source.get("value");
                if (source.containsKey("arg"))
                    this.arg = source.getString("arg");
                if (source.containsKey("isRoot"))
                    this.isRoot = Utility.parseInt(source.get("isRoot")) == 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        parseArgs();
    }

    public TransferData(JSONObject source) {
        this.originalData = source;
        try {
            if (source.has("title"))
                this.title = source.getString("title");
            if (source.has("type"))
                this.type = Utility.parseInt(source.get("type"));
            if (source.has("value"))
                // Whole numbers become ints; any other value (a URL) is kept as it is.
                this.value = String.valueOf(source.get("value")).matches("-?\\d+") ? Utility.parseInt(source.get("value")) : source.get("value");
            if (source.has("arg"))
                this.arg = source.getString("arg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        parseArgs();
    }

    @SuppressWarnings("unchecked")
    public TransferData(Map<String, Object> source) {
        this.originalData = source;
        if(source != null) {
            try {
                if (source.containsKey("type"))
                    this.type = Utility.parseInt(source.get("type"));
                if (source.containsKey("title"))
                    this.title = (String)source.get("title");
                if (source.containsKey("value"))
                    this.value = source.get("value");
                if (source.containsKey("arg"))
                    this.arg = (String)source.get("arg");
                if (source.containsKey("isRoot"))
                    this.isRoot = Utility.parseInt(source.get("isRoot")) == 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        parseArgs();
    }

    public TransferData(String source) {
        try {
            // The whole string is parsed as a query string decoded with UTF-8; originalData then
            // holds that result, so getValue later searches it like a Map.
            this.originalData = QueryParser.parse(source, "UTF-8");
            // Any non-Map result leaves every field at its default.
            if(this.originalData != null && this.originalData instanceof Map<?, ?>) {
                Map<?, ?> source_ = (Map<?, ?>)this.originalData;
                if (source_.containsKey("type"))
                    this.type = Utility.parseInt(source_.get("type"));
                if (source_.containsKey("title"))
                    this.title = (String)source_.get("title");
                if (source_.containsKey("value"))
                    this.value = source_.get("value");
                if (source_.containsKey("arg"))
                    this.arg = (String)source_.get("arg");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        parseArgs();
    }

    public TransferData(ServerResponse response) {
    	// Delegates to whichever constructor matches the static type of getData(), then records
    	// the request id.
    	this(response.getData());
    	this.requestId = response.getRequestId();
    }
    
    public TransferData(int type, Object value) {
        this(type, value, null);
    }

    public TransferData(int type, Object value, String arg) {
        this(type, value, arg, null);
    }

    /**
     * Failures are swallowed: if a log value is not a String the cast throws, leaving that field
     * unset, and log_click too when log_view fails. Example: if arg parses to log_view=home and
     * log_click=btn, those two values win whatever originalData holds.
     */
    private void parseArgs() {
        try {
            if (!Utility.stringIsEmpty(arg))
                try {
                    argParams = QueryParser.parse(arg, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            log_view = (String) getValue("log_view");
            log_click = (String) getValue("log_click");
        } catch (Exception e) {

        }
    }

    public boolean isValid() {
        // Needs both a type of zero or more and a non-null value; the defaults -1 and null each
        // fail.
        return type >= 0 && value != null;
    }

    /**
     * Lookup order is argParams, then originalData by its runtime type (JSONObject, Map or
     * Bundle); a missing key or a lookup error gives null.
     */
    public Object getValue(String key) {
        if (argParams != null && argParams.containsKey(key))
            return argParams.get(key);

        if (originalData != null) {
            try {
                if (originalData instanceof JSONObject) {
                    JSONObject data = (JSONObject) originalData;
                    if (data.has(key))
                        return data.get(key);
                } else if (originalData instanceof Map<?, ?>) {
                    Map<?, ?> data = (Map<?, ?>) originalData;
                    if (data.containsKey(key))
                        return data.get(key);
                } else if (originalData instanceof Bundle) {
                    Bundle data = (Bundle) originalData;
                    if (data.containsKey(key))
                        return data.get(key);
                }
            } catch (Exception e) {

            }
        }
        return null;
    }

    public String getStringValue(String key) {
        Object value = getValue(key);
        // Non-String values such as a JSON number give null rather than being converted.
        return value != null && value instanceof String ? (String) value : null;
    }

    /**
     * Only TransferData, JSONObject, String and Bundle are handled; any other type, a Map
     * included, and any constructor error yield null.
     */
    public static TransferData parseTransferData(Object source) {
        try {
            if (source == null)
                return null;
            if (source instanceof TransferData)
                return (TransferData) source;
            if (source instanceof JSONObject)
                return new TransferData((JSONObject) source);
            if (source instanceof String)
                return new TransferData((String) source);
            if (source instanceof Bundle)
                return new TransferData((Bundle) source);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Changes where getValue looks but does not re-run parseArgs, so log_view and log_click keep
     * their earlier values.
     */
    public TransferData setOriginalJson(JSONObject json) {
		originalData = json;
		return this;
	}
    
    public Object getOriginalData() {
    	return originalData;
    }
}
