/*
 * A singleton action factory. It builds a MoliAd when the JSON's "atype" equals the ordinal of
 * AdActionType.Moli. Every other type, including a missing atype read as -1, goes to the base
 * AdActionFactory, and a null object yields null.
 */
package com.jalronor.android.ad;

import com.belnovio.android.ad.action.AdAction;
import com.belnovio.android.ad.action.AdActionFactory;
import com.belnovio.android.util.JsonUtil;

import org.json.JSONObject;

public final class AdDataFactory extends AdActionFactory {
	/*
	 * 常量、变量
	 */
	private static AdActionFactory instance = new AdDataFactory();

	public static AdActionFactory getInstance() {
		return instance;
	}

	/*
	 * 公有方法
	 */
	@Override
	public final AdAction createAction(JSONObject jsonObject) {
		if (jsonObject == null)
			return null;
		final int type = JsonUtil.getJsonInt(jsonObject, "atype", -1);
		// Moli自建广告
		if (type == AdAction.AdActionType.Moli.ordinal())
			return new MoliAd(jsonObject);
		return super.createAction(jsonObject);
	}
}
