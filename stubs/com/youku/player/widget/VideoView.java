package com.youku.player.widget;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the player SDK's video surface; it draws nothing.
 */
public class VideoView extends View {
    public VideoView(Context context) {
        super(context);
    }
}
