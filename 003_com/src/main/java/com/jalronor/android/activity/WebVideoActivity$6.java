/*
 * Requests related videos for one video id and passes the list to showRelatedVideos. It returns at
 * once if the activity has since moved to another video or no URL is configured. The id goes with
 * the request as its tag and is checked again in each callback, so replies for an old video or a
 * destroyed activity are dropped. Errors and non-list results both show null.
 */
package com.jalronor.android.activity;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.Utility;
import com.jalronor.android.ApiClient;
import com.jalronor.android.config.AppConfig;

import java.util.List;

final class WebVideoActivity$6 implements Runnable {
	final WebVideoActivity activity;
	final int videoId;

	WebVideoActivity$6(WebVideoActivity webvideoactivity, int i) {
		activity = webvideoactivity;
		videoId = i;
	}

	@Override
    public final void run() {
		if (videoId != activity.webVideoId)
			return;
		String s = AppConfig.getRelatedVideosUrl(videoId);
		if (Utility.stringIsEmpty(s))
			return;
		ApiClient.requestTopicsItemList(s, new AsyncRequest() {
			@Override
            public final void RequestComplete(Object obj, Object obj1) {
				if (((Integer) obj).intValue() == activity.webVideoId
						&& !activity.isDestroyed()) {
					List list = null;
					if (obj1 != null && obj1 instanceof List)
						list = (List) obj1;
					WebVideoActivity.showRelatedVideos(activity, list);
				}
			}

			@Override
            public final void RequestError(Object obj, int i, String s) {
				if (((Integer) obj).intValue() == activity.webVideoId
						&& !activity.isDestroyed()) {
					WebVideoActivity.showRelatedVideos(activity, null);
				}
			}
		}, Integer.valueOf(videoId), true);
    }
}
