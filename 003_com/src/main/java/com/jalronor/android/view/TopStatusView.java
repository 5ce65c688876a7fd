package com.jalronor.android.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalronor.android.v2.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The status bar at the top right: the clock and the date, refreshed every minute while shown.
 */
public class TopStatusView extends LinearLayout {
	private TextView timeText;
	private TextView dateText;
	private final BroadcastReceiver tick = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			update();
		}
	};

	public TopStatusView(Context context) {
		this(context, null);
	}

	public TopStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.topstatusview_layout, this, true);
		timeText = (TextView) findViewById(R.id.TimeTextView);
		dateText = (TextView) findViewById(R.id.DateTextView);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getContext().registerReceiver(tick, new IntentFilter(Intent.ACTION_TIME_TICK));
		update();
	}

	@Override
	protected void onDetachedFromWindow() {
		getContext().unregisterReceiver(tick);
		super.onDetachedFromWindow();
	}

	private void update() {
		Date now = new Date();
		if (timeText != null) timeText.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(now));
		if (dateText != null) dateText.setText(new SimpleDateFormat("MM-dd EEE", Locale.getDefault()).format(now));
	}
}
