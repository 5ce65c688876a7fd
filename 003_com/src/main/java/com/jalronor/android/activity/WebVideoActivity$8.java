/*
 * Requests related albums for one video id and passes the list to showRelatedAlbums; 100 is handed
 * to the URL builder as given. It stops early if the shown video changed or the URL is empty. Each
 * callback compares the request tag with the current video and checks that the activity is alive,
 * so stale replies are dropped; errors and non-list results show null.
 */
package com.jalronor.android.activity;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.Utility;
import com.jalronor.android.ApiClient;
import com.jalronor.android.config.AppConfig;

import java.util.List;

final class WebVideoActivity$8 implements Runnable {
	final WebVideoActivity activity;
	final int videoId;

	WebVideoActivity$8(WebVideoActivity webvideoactivity, int i) {
		activity = webvideoactivity;
		videoId = i;
	}

	@Override
    public final void run() {
		if (videoId != activity.webVideoId)
			return;
		String s = AppConfig.getRelatedAlbumsUrl(videoId, 100);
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
					WebVideoActivity.showRelatedAlbums(activity, list);
				}
			}

			@Override
            public final void RequestError(Object obj, int i, String s) {
				if (((Integer) obj).intValue() == activity.webVideoId
						&& !activity.isDestroyed()) {
					WebVideoActivity.showRelatedAlbums(activity, null);
				}
			}
		}, Integer.valueOf(videoId), true);
    }
}
