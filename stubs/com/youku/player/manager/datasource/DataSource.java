package com.youku.player.manager.datasource;

import android.os.Bundle;

import com.youku.player.entity.LanguageBean;
import com.youku.player.manager.PlayInfo;

/**
 * Stand-in for the player SDK's source of play items: PlayerManager asks it for an item
 * (0 first, 1 next, 2 previous, 3 by "index") and it answers through CallBack.
 */
public interface DataSource {
    /** The answers of a request. */
    interface CallBack {
        void onStart(PlayItem playItem, int pos);

        void onPlayInfo(PlayInfo playInfo);

        void onPadAdvert();
    }

    void setPlayerCallback(CallBack callBack);

    void request(int type, Bundle bundle);

    PlayItem getCurrentItem();

    LanguageBean getLanguage();

    void setLanguage(LanguageBean language);

    void getPlayAdImage(PlayAdInfoListener listener);

    boolean isNextExist();

    void release();
}
