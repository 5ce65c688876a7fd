package com.youku.player.manager;

import android.content.Context;

/**
 * Stand-in for the player SDK's start parameters: the app's Context and the decoder in use (the
 * site and client name go to the SDK's servers, which are not here).
 */
public class PlayDataParams {
    /** The partner id that the app sets before it starts the SDK. */
    public static String pid;
    public final Context context;
    /** The decode type of the stream that plays now (0 = system player). */
    public int playerCurrentDecodeType;

    public PlayDataParams(Context context, Site site, String clientVersion, String clientName) {
        this.context = context;
    }
}
