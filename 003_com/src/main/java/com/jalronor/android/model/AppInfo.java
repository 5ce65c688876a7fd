package com.jalronor.android.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * An app installed on the device, as listed on the local apps screen: its name and icon, whether
 * it is a system app or has no launcher entry (a service), and how to start it.
 */
public class AppInfo {
	public String packageName;
	public String name;
	public Drawable icon;
	public boolean isSystemApp;
	public boolean isService;

	public AppInfo(PackageManager packageManager, PackageInfo packageInfo) {
		packageName = packageInfo.packageName;
		ApplicationInfo ai = packageInfo.applicationInfo;
		if (ai != null) {
			name = String.valueOf(ai.loadLabel(packageManager));
			icon = ai.loadIcon(packageManager);
			isSystemApp = (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
		}
		isService = packageName == null || packageManager.getLaunchIntentForPackage(packageName) == null;
	}

	public void start(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
