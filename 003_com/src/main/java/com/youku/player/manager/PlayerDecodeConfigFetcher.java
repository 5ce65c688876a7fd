/*
 * Sends one blocking request for the player decode configuration, built with a fixed version
 * string. When the reply succeeds and parses, it stores in PlayerSettings a player user agent
 * derived from that request's entry content. run only logs and delegates, so the class can be
 * handed to any thread or executor.
 */
package com.youku.player.manager;

import com.youku.player.base.api.RequestParam;
import com.youku.player.base.api.YoukuPlayerClient;
import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.PlayerUACheckUtils;
import com.youku.player.entity.PlayerDecodeConfig;
import com.youku.player.entity.RequestResult;
import com.youku.player.setting.PlayerSettings;

/**
 * 拉取播放解码配置并保存播放器UA
 */
public class PlayerDecodeConfigFetcher implements Runnable {
	private static final String TAG = "PlayerDecodeType";
	@Override
	public void run() {
		LG.d(TAG, "PlayerDecodeType");
		fetchDecodeConfig();
	}

	public void fetchDecodeConfig() {
		RequestParam requestParam = YoukuPlayerClient
				.getPlayerDecodeConfig("2.2.0.150");
		try {
			RequestResult requestResult = (RequestResult) AppContext.getInstance().getPlayerClient()
					.request(requestParam);

			// The parsed config is checked only for null and none of its fields are read. Any
			// failure, including a bad cast, is logged and swallowed.
			if (requestResult.isSuccess()) {
				PlayerDecodeConfig playerDecodeConfig = (PlayerDecodeConfig) requestResult
						.getResult(PlayerDecodeConfig.class);

				if (playerDecodeConfig != null) {
					String saveUA = PlayerUACheckUtils.getSaveUARequest(requestParam.entryContent);
					PlayerSettings.setPlayerUA(AppContext.getContext(), saveUA);
					LG.d(TAG, "fetchPlayerDecodeConfig saveUA : " + saveUA);
				} else {
					LG.e(TAG, "fetchPlayerDecodeConfig() >> PlayerDecodeConfig is null");
				}
			} else {
				LG.e(TAG, "fetchPlayerDecodeConfig() >> failed");
			}
		} catch (Exception e) {
			e.printStackTrace();
			LG.e(TAG, "fetchPlayerDecodeConfig() >> Exception");
		}
	}
}
