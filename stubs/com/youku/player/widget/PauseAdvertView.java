package com.youku.player.widget;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the player SDK's pause-advert view; there is no advert to draw.
 */
public class PauseAdvertView extends View {
    /** Whether the viewer clicked the advert. */
    public interface Callback {
        void onResult(boolean isClick);
    }

    public PauseAdvertView(Context context) {
        super(context);
    }
}
