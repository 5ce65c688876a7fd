/*
 * Splits a URL query on '&' into a LinkedHashMap, URL-decoding the key before the first '=' and
 * the value after it. Keys keep first-seen order, and a repeated key takes its last value. A pair
 * that throws, such as one without '=' (substring(0, -1)), is printed and skipped, so "a=1&b&a=2"
 * gives {a=2}.
 */
package com.belnovio.android.util;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public final class QueryParser {
    public static Map<String, String> parseQuery(URL url, String encoding) throws UnsupportedEncodingException{
        Map<String, String> map = new LinkedHashMap<String, String>();
        // A URL without a query gives an empty map.
        if (url.getQuery() == null) {
            return map;
        }
        for (String pair : url.getQuery().split("&")) {
            int idx = pair.indexOf("=");
            try {
                map.put(URLDecoder.decode(pair.substring(0, idx), encoding), URLDecoder.decode(pair.substring(idx + 1), encoding));
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return map;
    }
    
    public static Map<String, String> parse(String query, String encoding) throws UnsupportedEncodingException {
        return parseQuery(query, encoding);
    }
    
    public static Map<String, String> parseQuery(String query, String encoding) throws UnsupportedEncodingException{
        Map<String, String> map = new LinkedHashMap<String, String>();
        // A null or empty query gives an empty map. Decode errors, including an unknown encoding,
        // are caught per pair rather than thrown.
        if (!Utility.stringIsEmpty(query)){
            for (String pair : query.split("&")) {
                int idx = pair.indexOf("=");
                try {
                    map.put(URLDecoder.decode(pair.substring(0, idx), encoding), URLDecoder.decode(pair.substring(idx + 1), encoding));
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        
        return map;
    }
}
