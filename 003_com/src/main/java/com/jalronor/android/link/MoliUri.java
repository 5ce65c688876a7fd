/*
 * Parses a link string into scheme, host, path segments and a parameter map, merging the query
 * parameters into any map the caller gave. An exception while parsing is printed and leaves the
 * fields not yet set as null. For example, a null url fails at replace, and every field stays
 * unset.
 */
package com.jalronor.android.link;

import android.net.Uri;

import com.belnovio.android.util.Utility;
import com.belnovio.android.util.QueryParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MoliUri {
  private String url;
  private String scheme;
  private String host;
  private String path;
  private List<String> pathSegments;
  private Map<String, Object> params;
  /**
   * Stays 0 until setState is called.
   */
  private int state;

  public MoliUri(String url) {
    this(url, null);
  }

  public MoliUri(String url, Map<String, Object> params) {
    try {
      //兼容网页，自动替换http url
      url = url.replace("http://www.site.example/scheme/", "moli://app.example/");
      this.url = url;
      Uri uri = Uri.parse(url);
      scheme = uri.getScheme();
      host = uri.getHost();
      path = uri.getPath();
      pathSegments = uri.getPathSegments();

      // The caller's map is used as given, so query values are added into it and overwrite entries
      // with the same key.
      this.params = params;
      Map<String, String> paramsFromUrl = QueryParser.parseQuery(
        uri.getEncodedQuery(), "UTF-8");
      if (paramsFromUrl != null && paramsFromUrl.size() > 0) {
        if (this.params == null) {
          this.params = new HashMap<String, Object>();
        }
        this.params.putAll(paramsFromUrl);
      }

      if (!Utility.stringIsEmpty(null)) {
        if (this.params == null) {
          this.params = new HashMap<String, Object>();
        }
        this.params.put("body", null);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  protected final void setState(int state) {
    this.state = state;
  }

  public final int getState() {
    return state;
  }

  public final String getUrl() {
    return url;
  }

  public final String getScheme() {
    return scheme;
  }

  public final String getHost() {
    return host;
  }

  public final String getFirstSegment() {
    // For path /page/x, this returns "page" and getSecondSegment returns "x"; a missing segment
    // gives null.
    return (pathSegments != null && pathSegments.size() > 0) ? pathSegments
        .get(0) : null;
  }

  public final String getSecondSegment() {
    return (pathSegments != null && pathSegments.size() > 1) ? pathSegments
        .get(1) : null;
  }

  public final Map<String, Object> getParams() {
    return params;
  }

  public final Object getParam(String key) {
    return params == null ? null : params.get(key);
  }

  public final String getStringParam(String key) {
    Object obj = getParam(key);
    // A non-String value, or a missing key, gives null; values from the query string are Strings.
    return obj instanceof String ? (String) obj : null;
  }

  /**
   * 读取参数为int
   */
  public final int getIntParam(String key) {
    return Utility.parseInt(getParam(key));
  }
}
