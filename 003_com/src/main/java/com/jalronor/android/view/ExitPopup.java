package com.jalronor.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belnovio.android.util.ObserverManager;
import com.jalronor.android.v2.R;

/**
 * The exit confirmation on the home screen: OK closes the screen, Cancel the popup. Its opening
 * and closing are announced as "notify_exitpup_show" (TRUE / FALSE).
 */
public final class ExitPopup {
	private static Dialog dialog = null;

	private ExitPopup() {
	}

	public static void show(final Activity activity) {
		if (dialog != null && dialog.isShowing()) return;
		View content = LayoutInflater.from(activity).inflate(R.layout.exit_popup_layout, null);
		ViewGroup buttons = (ViewGroup) content.findViewById(R.id.ExitContentLayout);
		Button ok = new Button(activity);
		ok.setText(R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				activity.finish();
			}
		});
		Button cancel = new Button(activity);
		cancel.setText(R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		buttons.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		buttons.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(content);
		dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(android.content.DialogInterface d) {
				dialog = null;
				ObserverManager.getInstance().notify("notify_exitpup_show", null, Boolean.FALSE);
			}
		});
		dialog.show();
		cancel.requestFocus();
		ObserverManager.getInstance().notify("notify_exitpup_show", null, Boolean.TRUE);
	}

	/** Closes the popup; nothing happens when none is showing. */
	public static void dismiss() {
		if (dialog != null) dialog.dismiss();
	}
}
