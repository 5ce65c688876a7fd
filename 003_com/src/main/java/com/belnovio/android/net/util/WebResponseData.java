package com.belnovio.android.net.util;

/**
 * A response body together with the time label the server gave it, and whether the time label the
 * request carried is out of date.
 */
public class WebResponseData {
    public Object _data;
    public boolean _outofDate;
    public String _timeLabel;

    public WebResponseData() {
    }
}
