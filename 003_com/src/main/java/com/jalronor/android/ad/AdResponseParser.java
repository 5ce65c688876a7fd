/*
 * Turns an ad server response into an AdSlot. Each object in the "edata" array becomes an
 * AdImageResource for type "image", or an AdVideoResource for "video" or "mp4". Entries of any
 * other type, or that are not objects, are skipped. The result is null when the response is not
 * JSON, edata is missing or empty, or no entry was usable, so callers never receive an empty slot.
 */
package com.jalronor.android.ad;

import com.belnovio.android.ad.action.AdClickAction;
import com.belnovio.android.ad.action.AdImageResource;
import com.belnovio.android.ad.action.AdSlot;
import com.belnovio.android.ad.action.AdVideoResource;
import com.belnovio.android.common.BuildType;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppConfig;

import java.net.InetAddress;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdResponseParser {
	public static AdSlot parseAdResponse(final String response) {
		final JSONObject jsonObject = JsonUtil.getJsonObject(response);
		if (jsonObject == null) {
			return null;
		}
		final JSONArray jsonArray = JsonUtil.getJsonArray(jsonObject, "edata");
		if (jsonArray == null || jsonArray.length() == 0) {
			return null;
		}
		final AdSlot result = new AdSlot();
		for (int i = 0; i < jsonArray.length(); ++i) {
			final JSONObject object = JsonUtil.getJsonObject(jsonArray, i);
			if (object == null) {
				continue;
			}
			final String type = JsonUtil.getJsonString(object, "type");
			if ("image".equals(type)) {
				final AdImageResource resource = new AdImageResource();
				resource.resId = JsonUtil.getJsonString(object, "iid");
				// time is given in seconds; e.g. 5 becomes 5000 ms, and a missing time gives 0.
				resource.duration = JsonUtil.getJsonInt(object, "time", 0) * 1000;
				resource.imageUrl = JsonUtil.getJsonString(object, "url");
				// The official build sends clicks to the production host and every other build
				// type to the test host. The query string is built anew for each resource.
				resource.clickAction = new AdClickAction(JsonUtil.getJsonString(object, "clickUrl"), (AppConfig.getBuildType() == BuildType.Official ? "http://v.api.amgmedia.cn/clickpause.php"
                        : "http://vtest.api.amgmedia.cn/clickpause.php")
                        + "?" + buildQueryString());
				result.resources.add(resource);
			} else if ("video".equals(type) || "mp4".equals(type)) {
				final AdVideoResource resource = new AdVideoResource();
				resource.resId = JsonUtil.getJsonString(object, "vid");
				resource.duration = JsonUtil.getJsonInt(object, "time", 0) * 1000;
				resource.url = JsonUtil.getJsonString(object, "url");
				// Videos use a different click endpoint from images, with the same host choice and
				// query string.
				resource.clickAction = new AdClickAction(JsonUtil.getJsonString(object, "clickUrl"), (AppConfig.getBuildType() == BuildType.Official ? "http://v.api.amgmedia.cn/clickprem.php"
                        : "http://vtest.api.amgmedia.cn/clickprem.php")
                        + "?" + buildQueryString());
				result.resources.add(resource);
			}
		}
		return result.resources.size() > 0 ? result : null;
	}
    /**
     * Android ID and IMEI are passed through Utility.encode, while the IP is inserted as is and is
     * empty when no address is found.
     */
    private static String buildQueryString() {
        InetAddress address = Utility.getCurrentIp();
        String ip = address == null ? "" : address.getHostAddress();
        String queryString = String.format("androidid=%s&ip=%s&placementid=%s&imei=%s",
                Utility.encode(Utility.getAndroidId()), ip, "YOUR_PLACEMENT_ID", Utility.encode(Utility.getIMEI()));
        return queryString;
    }
}
