package com.youku.player.utils;

import android.content.Context;

import java.io.InputStream;

/**
 * Stand-in for the player SDK's image fetcher for the pause advert (no ad server is reached):
 * there is no image.
 */
public class GetData {
    public GetData(Context context) {
    }

    public InputStream executeImageGet(String url) throws Exception {
        return null;
    }
}
