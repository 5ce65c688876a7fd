/*
 * Loads the episode list for one video collection through the shared video context and hands the
 * result to the activity's episode display. Both callbacks act only when the response belongs to
 * the video now shown, so a late reply for an earlier video cannot overwrite the grid. On error,
 * or a result that is not an item collection, the display is cleared with nulls; errors are also
 * shown to the user.
 */
package com.jalronor.android.activity;

import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.model.WebVideoCollection;
import com.jalronor.android.model.WebVideoContext;
import com.jalronor.android.model.WebVideoInfo;
import com.jalronor.android.model.WebVideoItemCollection;
import com.jalronor.android.DimenUtil;

import java.util.ArrayList;

final class WebVideoActivity$4 implements Runnable {
	final WebVideoActivity activity;
	final WebVideoInfo info;
	final WebVideoCollection collection;

	WebVideoActivity$4(WebVideoActivity webvideoactivity,
			WebVideoInfo webvideoinfo, WebVideoCollection webvideocollection) {
		activity = webvideoactivity;
		info = webvideoinfo;
		collection = webvideocollection;
	}

	@Override
    public final void run() {
		// The last argument passed here is the inverse of the activity's fromUserCommand flag.
		WebVideoContext.shareInstance.getEpisodeList(info, collection,
				new WebVideoContext.OnLoadContextListener() {
					@Override
                    public final void OnLoadError(int i, String s) {
						if (info == null
								|| info.id == activity.webVideoId) {
							DimenUtil.showError(i);
							WebVideoActivity.showEpisodes(activity, null, null, null, null);
						}
					}

					@Override
                    public final void OnLoadSuccess(Object obj) {
						if (info == null
								|| info.id == activity.webVideoId) {
							if (obj != null && obj instanceof WebVideoItemCollection) {
								// The loaded collection becomes the current navigation entry
								// before play history for it is read.
								info.setCurrentNavById(collection.getCollectionId());
								WebVideoItemCollection itemCollection = (WebVideoItemCollection) obj;
								ArrayList<WebPlayHistory> alist = WebPlayHistory.getHistoryList(activity.webVideoId, collection.getCollectionId());
								WebPlayHistory history = WebPlayHistory.getHistory(activity.webVideoId);
								// The grid receives the items together with the collection's
								// history list, the video's latest history entry and the last
								// updated episode.
								WebVideoActivity.showEpisodes(activity, itemCollection.getItems(), alist, history, info.lastUpdateEpisode);
							} else
								 WebVideoActivity.showEpisodes(activity, null, null, null, null);
						}
					}
				}, !activity.fromUserCommand);
    }
}
