/*
 * Lists installed apps that are not system apps and starts one when its row is clicked. The scan
 * waits until the window is attached, runs off the main thread, and posts its result back through
 * the inherited handler. An empty result shows a toast and closes the screen.
 */
package com.jalronor.android.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.adapter.LocalAppAdapter;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.AppInfo;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.LocalAppListView;
import com.jalronor.android.DimenUtil;

import java.util.ArrayList;
import java.util.List;

public class LocalAppActivity extends MRBaseActivity {
	LocalAppListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.localapp_activity);
		listView = (LocalAppListView)findViewById(R.id.AppListView);
		if(listView != null){
			listView.setAdapter(new LocalAppAdapter());
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// listView is cleared in onDestroy, so a late click returns here without
					// touching it.
					if(listView == null){
						return;
					}
					AppInfo appInfo = (AppInfo)listView.getItem(position);
					if(appInfo != null){
						appInfo.start(LocalAppActivity.this);
					}
				}
			});
		}
	}
	
	@Override
	protected void onDestroy() {
		// Once the adapter is released and the field cleared, pending result posts and late clicks
		// return early.
		if(listView != null){
			listView.releaseAdapter();
			listView = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Without a handler nothing is scanned and the list stays empty.
		if(handler != null){
			handler.post(new Runnable() {
				@Override
				public void run() {
					showLoading();
					Utility.runInBackground(new Runnable() {
						@Override
						public void run() {
							// collect the user-installed apps, leaving out services, system apps and this app
							final List listData = new ArrayList();
							final PackageManager packageManager = getPackageManager();
							List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
							if (packageInfos != null && packageInfos.size() > 0) {
								for (PackageInfo pi : packageInfos) {
									AppInfo packageInfo = new AppInfo(packageManager, pi);
									// Services, system apps, entries with no package name, and
									// this app itself (matched ignoring case) are skipped.
									if (packageInfo.isService || packageInfo.isSystemApp || Utility.stringIsEmpty(packageInfo.packageName) || packageInfo.packageName.equalsIgnoreCase(AppConfig.getPackageName()))
										continue;
									listData.add(packageInfo);
								}
							}
							// The loading indicator is hidden from the worker thread, before the
							// result is posted.
							hideLoading();
							if(handler != null){
								handler.post(new Runnable() {
									@Override
									public void run() {
										if(listView == null){
											return;
										}
										listView.setAppList((ArrayList) listData);
										// listData is never null, so the size alone decides. For
										// example, a device whose only packages are system apps
										// gives size 0, so a toast appears and the activity
										// finishes.
										if(listData == null || listData.size() == 0){
											DimenUtil.toast(LocalAppActivity.this, getResources().getString(R.string.no_result));
											finish();
										}
									}
								});
							}
						}
					});
				}
			});
		}
	}
}
