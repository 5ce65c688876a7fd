/*
 * Reacts to connectivity and boot broadcasts. On a connectivity change it tracks, in a
 * process-wide flag, whether Wi-Fi or Ethernet is up and tells "notify_playevent" observers when
 * that link drops or comes back. Once a real network is confirmed it runs background upkeep and
 * re-adds the push alias. On boot it may open the launcher screen, at most once per process. Every
 * broadcast then ends by starting either LauncherActivity or CommonService.
 */
package com.jalronor.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Message;

import com.belnovio.android.common.BaseContentProvider;
import com.belnovio.android.log.LogUtil;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.PreferenceHelper;
import com.belnovio.android.util.Utility;
import com.jalronor.android.activity.LauncherActivity;
import com.jalronor.android.context.AppContext;
import com.jalronor.android.config.AppConfig;

public class NetworkStatusChangeBroadcastReceiver extends	BroadcastReceiver {
	/**
	 * Starts true, so the first broadcast that finds a link sends no recovery notice; only an
	 * earlier loss arms the recovery branch. Being static, it lasts as long as the process.
	 */
	private static boolean networkConnected = true;
	/**
	 * Set after the first boot broadcast, so a later one in the same process cannot open the
	 * launcher again.
	 */
	private static boolean bootProcessed = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean launchLauncher = false;
		Utility.LogD("my", intent.getAction());
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// A network counts only if its info exists, is available, and is connected or
			// connecting.
			boolean wifiConn = (wifiInfo != null && wifiInfo.isAvailable() && wifiInfo.isConnectedOrConnecting()) ? true : false;
			NetworkInfo etherNETNetinfo = conn.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
			boolean etherNETConn = (etherNETNetinfo != null && etherNETNetinfo.isAvailable() && etherNETNetinfo.isConnectedOrConnecting()) ? true : false;
			// Only Wi-Fi and Ethernet are checked, so both being down counts as lost even if
			// another network type is up.
			if(!etherNETConn && !wifiConn){
				// network lost: tell the player
				DimenUtil.reset();
				networkConnected = false;
				Message message = Message.obtain();
				message.arg1 = 508;
				ObserverManager.getInstance().notifyAsync("notify_playevent", null, message);
			}else if(!networkConnected){
				// network came back: tell the player and refresh the content provider
				networkConnected = true;
				Message message = Message.obtain();
				message.arg1 = 507;
				ObserverManager.getInstance().notifyAsync("notify_playevent", null, message);
				Utility.runInBackgroundAsync(new Runnable() {
					@Override
					public void run() {
						// Creates the default provider lazily when none exists yet, then refreshes
						// it; the cast requires whatever sits in Default to be an
						// AppContentProvider.
						if(BaseContentProvider.Default == null){
							BaseContentProvider.Default = new AppContentProvider();
						}
						((AppContentProvider)BaseContentProvider.Default).refresh();
					}
				});
			}
			// Runs on every connectivity broadcast that passes this check, not only on recovery,
			// so the upkeep below can repeat while the link stays up.
			if (Utility.checkRealNetwork()) {
				NetworkStateHolder.setPrepared(AppContext.getInstance().isAppPrepared());
				if (Utility.getCurrentContext() != null) {
					Utility.runInBackgroundAsync(new Runnable() {
						@Override
						public void run() {
							LogUtil.sendLog(10);
							DomainStats.setConnected(true);
							CacheCleaner.clean();
							AppConfig.loadConfig();
						}
					});
				}
				PushHelper.getInstance().addAlias();
			}
		}else if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) || "com.jalronor.android.action.BOOT".equals(intent.getAction())){
			if("com.duokan.duokanplayer.BOOT_COMPLETED".equals(intent.getAction())){
				PreferenceHelper.saveString(context, "shared_jalronor", "key_duokanplayer", "1");
			}
			
			// All four must hold: no tracked contexts, auto start enabled, no earlier boot
			// handled, and a stored "key_bootstartup" that parses to 1. A missing or non-numeric
			// value parses to -1, so the launcher is not opened.
			if(Utility.getContextSize() == 0 && AppConfig.isAutoStartEnabled() && !bootProcessed){
				int bootStartup = Utility.parseInt(PreferenceHelper.getString(context, "shared_jalronor", "key_bootstartup"), -1);
				if(bootStartup == 1){
					launchLauncher = true;
				}
			}
			bootProcessed = true;
		}else if(WifiManager.RSSI_CHANGED_ACTION.equals(intent.getAction())){
			
		}
		// Only a qualifying boot opens the launcher; every other broadcast, connectivity ones
		// included, starts CommonService. Any Throwable from either start is swallowed.
		try{
			if(launchLauncher)
			{
				Intent start = new Intent(context, LauncherActivity.class);
				start.setAction("android.intent.action.MAIN");
				start.addCategory("android.intent.category.LAUNCHER");
				start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(start);
			}
			else
			{
				Intent service = new Intent(context, CommonService.class);
				context.startService(service);
			}
		}catch(Throwable th){

		}
	}
}
