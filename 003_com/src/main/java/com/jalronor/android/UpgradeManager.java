package com.jalronor.android;

import android.content.Context;
import android.view.View;

import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.AppItem;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.widget.DialogBuilder;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The app upgrade offered by the settings' "upgrade" object {version, url, desc, force}: a newer
 * version is offered in a dialog, and accepting it installs the package from url.
 */
public final class UpgradeManager {
	private UpgradeManager() {
	}

	private static boolean isNewer(JSONObject upgrade) {
		return upgrade != null && JsonUtil.getJsonInt(upgrade, "version", 0) > Utility.getVersionCode()
				&& !Utility.stringIsEmpty(upgrade.optString("url"));
	}

	/** True when the saved upgrade (config_upgrade_json) is newer than this version. */
	public static boolean hasSavedUpgrade() {
		return isNewer(JsonUtil.getJsonObject(AppConfig.getConfig("config_upgrade_json")));
	}

	/**
	 * Offers the upgrade when it is newer; a check that the user didn't ask for is skipped once
	 * the user chose "later" (config_upgrade_next), unless the upgrade is forced. True when
	 * there is a newer version.
	 */
	public static boolean checkUpgrade(final JSONObject upgrade, boolean manual) {
		if (!isNewer(upgrade)) return false;
		final boolean forced = upgrade.optBoolean("force", false);
		if (!manual && !forced && AppConfig.getConfigBoolean("config_upgrade_next", false)) return true;
		Utility.runInUIThread(new Runnable() {
			@Override
			public void run() {
				Context context = Utility.getCurrentContext();
				if (context == null) return;
				DialogBuilder builder = new DialogBuilder(context, R.layout.dialog_simple_layout)
						.setTitle(forced ? R.string.dialog_upgrade_forced_title : R.string.dialog_upgrade_title)
						.setContent(forced ? context.getString(R.string.dialog_upgrade_forced_msg) : upgrade.optString("desc"))
						.setPositiveButton(R.string.dialog_upgrade_button1, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Map<String, Object> app = new HashMap<String, Object>();
								app.put("packageName", AppConfig.getPackageName());
								app.put("downloadUrl", upgrade.optString("url"));
								AppInstaller.install(new AppItem(app), true, true, null);
							}
						});
				if (!forced) {
					builder.setNegativeButton(R.string.dialog_upgrade_button2, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AppConfig.setConfig("config_upgrade_next", String.valueOf(true));
						}
					});
				}
				Utility.showDialog(builder.createDialog(null));
			}
		});
		return true;
	}
}
