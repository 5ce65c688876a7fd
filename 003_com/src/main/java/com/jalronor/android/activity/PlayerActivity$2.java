/*
 * Runs on the activity's handler to give a fetched playlist, which may be null, to the presenter
 * and start playback. It does nothing once the activity is destroyed or its presenter has been
 * cleared.
 */
package com.jalronor.android.activity;

import com.belnovio.android.stat.EventType;
import com.belnovio.android.stat.ResultCode;
import com.jalronor.android.DomainStats;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.WebVideoPlayList;

final class PlayerActivity$2 implements Runnable
{
	public final void run() {
		if(!activity.isActivityDestroyed() && activity.presenter != null) {
			activity.presenter.setPlaySource(list, activity.controller);
			PlayItem playItem = activity.presenter.getPlayItem();
			// Without a play item after setPlaySource the activity finishes; otherwise the
			// WillPlay event is recorded before play() starts it.
			if(playItem == null) {
				activity.finish();
			} else {
				DomainStats.trackPlaySession(playItem.getSessionId(), EventType.WillPlay, ResultCode.Play_VodPlayList, playItem, list);
				activity.presenter.play();
			}
		}
	}

	final PlayerActivity activity;
	final WebVideoPlayList list;

	PlayerActivity$2(PlayerActivity playeractivity, WebVideoPlayList webvideoplaylist) {
		activity = playeractivity;
		list = webvideoplaylist;
	}
}
