/*
 * Turns an action JSON object into a concrete AdAction by matching its "atype" number against
 * AdActionType ordinals. A factory supplied by the content provider takes over when one is set.
 */
package com.belnovio.android.ad.action;

import com.belnovio.android.common.BaseContentProvider;
import com.belnovio.android.util.JsonUtil;

import org.json.JSONObject;

public class AdActionFactory {
	private static AdActionFactory defaultFactory = new AdActionFactory();

	/**
	 * Returns the custom factory only when both BaseContentProvider.Default and its custom factory
	 * are non-null; otherwise returns the shared default.
	 */
	public static AdActionFactory getFactory() {
		if (BaseContentProvider.Default != null && BaseContentProvider.Default.getCustomAdActionFactory() != null) {
			return BaseContentProvider.Default.getCustomAdActionFactory();
		}
		return defaultFactory;
	}

	public AdAction createAction(JSONObject jsonObject) {
		AdAction action = null;
		if (jsonObject != null) {
			// A missing "atype" gives -1, which matches no ordinal. Moli (ordinal 1) and unknown
			// values have no branch, so they also return null.
			int type = JsonUtil.getJsonInt(jsonObject, "atype", -1);
			if (type == AdAction.AdActionType.Url.ordinal()) action = new UrlAction(jsonObject);
			else if (type == AdAction.AdActionType.TaobaoImage.ordinal()) action = new TaobaoImageAction(jsonObject);
			else if (type == AdAction.AdActionType.TaobaoData.ordinal()) action = new TaobaoDataAction(jsonObject);
		}
		return action;
	}
}
