/*
 * Handles the outcome of an AsyncRequest for the owning PlayerActivity (reached as this$1.this$0)
 * by posting a PlayerActivity$2 to the activity's handler. A WebVideoPlayList result is passed on,
 * and any other result posts a null list. Nothing is posted once the activity reports itself
 * destroyed or its handler is null.
 */
package com.jalronor.android.activity;

import com.belnovio.android.net.util.AsyncRequest;
import com.jalronor.android.model.WebVideoPlayList;

final class PlayerActivity$1$1 implements AsyncRequest
{
	final PlayerActivity$1 this$1;

	public final void RequestComplete(Object req, Object result) {
		final PlayerActivity activity = this$1.this$0;
		if(!activity.isActivityDestroyed()) {
			if(result == null || !(result instanceof WebVideoPlayList)) {
				if(!activity.isActivityDestroyed() && activity.handler != null) {
					activity.handler.post(new PlayerActivity$2(activity, null));
				}
			} else if(!activity.isActivityDestroyed() && activity.handler != null) {
				final WebVideoPlayList list = (WebVideoPlayList)result;
				if(!activity.isActivityDestroyed() && activity.handler != null)
					activity.handler.post(new PlayerActivity$2(activity, list));
			}
		}
	}

	/**
	 * Failures also post a null list, so PlayerActivity$2 decides the outcome the same way as for
	 * an unusable result.
	 */
	public final void RequestError(Object req, int errorCode, final String message) {
		final PlayerActivity activity = this$1.this$0;
		if(!activity.isActivityDestroyed() && activity.handler != null)
			activity.handler.post(new PlayerActivity$2(activity, null));
	}

	PlayerActivity$1$1(PlayerActivity$1 playeractivity$1) {
	
		this.this$1 = playeractivity$1;
	}
}
