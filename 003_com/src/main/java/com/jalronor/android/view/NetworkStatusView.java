package com.jalronor.android.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalronor.android.v2.R;

/**
 * The network icon: ethernet, WiFi by signal level (1–4) or no network, kept up to date while
 * listening.
 */
public class NetworkStatusView extends ImageView {
	private BroadcastReceiver receiver = null;

	public NetworkStatusView(Context context) {
		super(context);
	}

	public NetworkStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NetworkStatusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void startListening() {
		if (receiver != null) return;
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				update();
			}
		};
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		getContext().registerReceiver(receiver, filter);
		update();
	}

	public void stopListening() {
		if (receiver == null) return;
		getContext().unregisterReceiver(receiver);
		receiver = null;
	}

	private void update() {
		ConnectivityManager conn = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			setImageResource(R.drawable.icon_nonetwork);
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			WifiManager wifi = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			int level = WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 4);
			int[] icons = {R.drawable.icon_wifi1, R.drawable.icon_wifi2, R.drawable.icon_wifi3, R.drawable.icon_wifi4};
			setImageResource(icons[Math.max(0, Math.min(3, level))]);
		} else {
			setImageResource(R.drawable.icon_ethernet);
		}
	}
}
