package com.youku.player.manager;

import android.content.Context;

import com.youku.player.base.api.YoukuPlayerClient;

/**
 * Stand-in for the player SDK's global state: the application Context and start parameters that
 * YoukuVideoPlayer.initialization hands in, and the SDK's server client.
 */
public class AppContext {
    private static final AppContext INSTANCE = new AppContext();
    private static Context context;
    public PlayDataParams playParams = new PlayDataParams(null, Site.YOUKU, null, null);
    private final YoukuPlayerClient playerClient = new YoukuPlayerClient();

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public static Context getContext() {
        return context;
    }

    /** Called by YoukuVideoPlayer.initialization. */
    public static void init(PlayDataParams params) {
        context = params.context.getApplicationContext();
        INSTANCE.playParams = params;
    }

    public YoukuPlayerClient getPlayerClient() {
        return playerClient;
    }
}
