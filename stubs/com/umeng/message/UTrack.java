package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for the push SDK (no registry serves it): message tracking, which reports nothing here.
 */
public class UTrack {
    /** The answer to an alias request. */
    public interface ICallBack {
        void onMessage(boolean success, String message);
    }

    private static UTrack instance;

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public void trackMsgClick(UMessage message) {
    }
}
