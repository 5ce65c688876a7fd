package com.youku.player.manager;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.youku.player.player.BasePlayer;

/**
 * Stand-in for the player SDK's frame listener type.
 */
public class FrameEvent {
    /** Captured frames and video size changes. */
    public interface Listener {
        void onBitmapCaptured(Bitmap bitmap, Rect rect);

        void onPlayerSizeChanged(BasePlayer player, int width, int height);
    }
}
