package com.belnovio.android.net.util;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the web API clients. Each request gets an id and a RequestContext in _contextMap; the
 * WebRequest calls the client back with that id, and the client answers the request's source.
 */
public abstract class BaseWebApi implements AsyncRequest {
    protected static Map<Object, RequestContext> _contextMap = new ConcurrentHashMap<Object, RequestContext>();
    private static final AtomicInteger nextId = new AtomicInteger(1);

    /**
     * Registers a new request and returns its id.
     */
    protected static Integer makeRequestContext(String url, WebDataType type, AsyncRequest source, Object context) {
        Integer id = nextId.getAndIncrement();
        _contextMap.put(id, new RequestContext(url, type, source, context));
        return id;
    }

    /**
     * The body as UTF-8 text, or null for no body.
     */
    protected static String bytesToString(byte[] data) {
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /**
     * What a request was made for: its URL, data type, source and the source's context, the time
     * it was made, and values the client keeps with it.
     */
    public static class RequestContext {
        private String url;
        private final WebDataType type;
        private final AsyncRequest source;
        private final Object context;
        private final long requestTime = System.currentTimeMillis();
        private final Map<String, Object> values = new HashMap<String, Object>();

        RequestContext(String url, WebDataType type, AsyncRequest source, Object context) {
            this.url = url;
            this.type = type;
            this.source = source;
            this.context = context;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public synchronized Object getValue(String key) {
            return values.get(key);
        }

        public synchronized void setValue(String key, Object value) {
            values.put(key, value);
        }

        public AsyncRequest getSource() {
            return source;
        }

        public WebDataType getType() {
            return type;
        }

        public long getRequestTime() {
            return requestTime;
        }

        public Object getContext() {
            return context;
        }
    }
}
