package com.youku.player.statis.advert;

import android.graphics.Bitmap;

import com.youku.player.entity.AdInfo;

/**
 * Stand-in for the player SDK's advert bookkeeping (no ad server is reached): it keeps the length
 * of the advert it was given; a true-view advert can be closed after 5 s.
 */
public class AdvertManager {
    private static final AdvertManager INSTANCE = new AdvertManager();
    private int advertLength;

    public static AdvertManager getInstance() {
        return INSTANCE;
    }

    public void initOADInfo(AdInfo info) {
        advertLength = info == null ? 0 : info.totalAL_Seconds;
    }

    /** The advert's length in seconds. */
    public int getAdvertLength() {
        return advertLength;
    }

    public boolean canCloseTrueViewAdvert(int positionMs) {
        return positionMs >= 5000;
    }

    public void sendExposeSkipAdvert() {
    }

    public void aliEndDisposeAdvert(int positionMs, int reason) {
    }

    public Bitmap getLoadingBitmap() {
        return null;
    }
}
