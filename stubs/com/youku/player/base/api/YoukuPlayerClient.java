package com.youku.player.base.api;

import com.youku.player.entity.AdInfo;
import com.youku.player.entity.RequestResult;
import com.youku.player.entity.VideoInfoUPS;

/**
 * Stand-in for the player SDK's client of its servers (no such server is reached): a request
 * builds its description, and every request fails.
 */
public class YoukuPlayerClient {
    public static RequestParam getPlayerDecodeConfig(String version) {
        RequestParam param = new RequestParam();
        param.entryContent = "decode_config_" + version;
        return param;
    }

    /** No ad server: there is never a mid advert. */
    public static AdInfo getPlayMidAdParam(String vid, String previewId, int index, int position,
            VideoInfoUPS videoInfo) {
        return null;
    }

    public Object request(RequestParam param) {
        return new RequestResult();
    }
}
