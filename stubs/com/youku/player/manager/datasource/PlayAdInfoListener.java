package com.youku.player.manager.datasource;

import com.youku.player.entity.AdInfo;

/**
 * Stand-in for the player SDK's callback of the pause-advert request.
 */
public interface PlayAdInfoListener {
    void onComplete(AdInfo info);
}
