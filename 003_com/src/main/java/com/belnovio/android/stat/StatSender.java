package com.belnovio.android.stat;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.log.LogItem;
import com.belnovio.android.log.LogStorage;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.Utility;

import java.util.Map;

/**
 * Sends statistics events to the stat server that the config names ("stat_url"). An event that
 * cannot be sent now is queued in the Log table, which LogUtil.sendLog sends later.
 */
public final class StatSender {
	private static final StatSender instance = new StatSender();

	public static StatSender getInstance() {
		return instance;
	}

	/**
	 * kind is 0 for a play session event and 1 for any other event. headers go out as request
	 * headers; params (values already encoded by the caller) and appArgs as the query.
	 */
	public void send(final int kind, final String sessionId, final EventType etype, final Map<String, String> headers,
			final Map<String, String> params, final String appArgs) {
		final String statUrl = BaseSetting.getConfig("stat_url", "");
		if (Utility.stringIsEmpty(statUrl)) return;
		StringBuilder query = new StringBuilder();
		query.append("kind=").append(kind).append("&sid=").append(Utility.encode(sessionId)).append("&event=").append(etype.name());
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				query.append('&').append(entry.getKey()).append('=').append(Utility.checkNullString(entry.getValue()));
			}
		}
		if (!Utility.stringIsEmpty(appArgs)) query.append('&').append(appArgs);
		final String url = Utility.appendUrlQuery(statUrl, query.toString());
		Utility.runInBackgroundAsync(new Runnable() {
			@Override
			public void run() {
				if (!Utility.checkRealNetwork() || !HttpRequest.checkHttpConnected(url, headers)) {
					LogStorage.save(new LogItem(url, headers, kind));
				}
			}
		});
	}
}
