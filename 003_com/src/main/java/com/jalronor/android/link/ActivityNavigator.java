package com.jalronor.android.link;

import android.content.Context;

import com.belnovio.android.util.Utility;
import com.jalronor.android.TransferDispatcher;
import com.jalronor.android.action.ActionRouter;
import com.jalronor.android.model.TileData.TileDataType;
import com.jalronor.android.model.TransferData;

import java.util.HashMap;
import java.util.Map;

/**
 * Follows an app link (moli://…). A link whose parameters name a tile "type" (and "value", "arg")
 * opens what that tile opens; one with "opt" runs that command; otherwise the first path segment
 * names the tile type (its name in any case, e.g. moli://app.example/webvideoinfo/12) and the
 * second its value. Anything else is not an app link: false, and the caller handles it.
 */
public final class ActivityNavigator {
	private static Map<String, TileDataType> routes = null;

	private ActivityNavigator() {
	}

	public static boolean navigate(Context context, MoliUri uri) {
		if (context == null || uri == null || !"moli".equals(uri.getScheme())) return false;
		Map<String, Object> params = uri.getParams() == null ? new HashMap<String, Object>() : uri.getParams();
		if (params.containsKey("type")) {
			return dispatch(context, new TransferData(params));
		}
		if (params.containsKey("opt")) {
			ActionRouter.routeOperation(context, Utility.parseInt(params.get("opt")), Utility.mapToBundle(params));
			return true;
		}
		TileDataType type = route(uri.getFirstSegment());
		if (type == null) return false;
		Map<String, Object> data = new HashMap<String, Object>(params);
		data.put("type", type.ordinal());
		if (uri.getSecondSegment() != null) data.put("value", uri.getSecondSegment());
		return dispatch(context, new TransferData(data));
	}

	private static boolean dispatch(Context context, TransferData td) {
		if (!TransferDispatcher.canOpen(td)) return false;
		TransferDispatcher.dispatch(context, td);
		return true;
	}

	private static synchronized TileDataType route(String name) {
		if (name == null) return null;
		if (routes == null) {
			routes = new HashMap<String, TileDataType>();
			for (TileDataType type : TileDataType.values()) {
				routes.put(type.name().toLowerCase(), type);
			}
		}
		return routes.get(name.toLowerCase());
	}

	/** Drops the route table, which is built again on the next link. */
	public static synchronized void release() {
		routes = null;
	}
}
