/*
 * Fetches a web playlist by numeric id and starts it on the node's page player. run() requests the
 * URL that AppConfig gives for playListId. When the request completes and a node was given, it
 * switches to the UI thread. There it sets decode type 1 if decodeFlag is set and passes the
 * playlist to ViewScriptHandler.playProvider. A result that is not a WebVideoPlayList is passed as
 * null, and request errors are ignored.
 */
package com.jalronor.android.layout;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.Utility;
import com.jalronor.android.ApiClient;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.PlayListProvider;
import com.jalronor.android.model.WebVideoPlayList;

final class PlayListIdLoader implements Runnable {
	final int playListId;
	final LayoutNode node;
	final boolean decodeFlag;
	final boolean fullscreen;
	final int style;
	PlayListIdLoader(int playListId, LayoutNode node, boolean decodeFlag, boolean fullscreen, int style) {
		this.playListId = playListId;
		this.node = node;
		this.decodeFlag = decodeFlag;
		this.fullscreen = fullscreen;
		this.style = style;
	}
	@Override
	public void run() {
		ApiClient.requestWebVideoPlayList(AppConfig.getPlayListUrl(playListId), new AsyncRequest() {
			@Override
			public void RequestComplete(Object sender, Object result) {
				if (node != null) {
					Utility.runInUIThread(new Runnable() {
						@Override
						public void run() {
							PlayListProvider provider = null;
							if (result != null && result instanceof WebVideoPlayList) {
								provider = (WebVideoPlayList)result;
								if (decodeFlag)
									((WebVideoPlayList) provider).setDecodeType(1);
								provider.getStartItem();
								ViewScriptHandler.playProvider(node, provider, fullscreen, style);
							} else {
								// With a null provider, playProvider returns false at once and
								// leaves the page's player as it is.
								provider = null;
								ViewScriptHandler.playProvider(node, provider, fullscreen, style);
							}
						}
					});
				}
			}

			@Override
			public void RequestError(Object sender, int erroCode, String error) {}
		}, playListId);
	}
}
