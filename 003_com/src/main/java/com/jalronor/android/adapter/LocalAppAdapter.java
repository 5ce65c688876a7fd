package com.jalronor.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalronor.android.DimenUtil;
import com.jalronor.android.model.AppInfo;

import java.util.ArrayList;

/**
 * The installed apps, one row each: the app's icon and name.
 */
public final class LocalAppAdapter extends BaseListAdapter {

	public final void setAppList(ArrayList<AppInfo> appList) {
		setItems(appList == null ? null : new ArrayList<Object>(appList));
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
		AppInfo app = (AppInfo) getItem(position);
		row.setText(app.name);
		row.setTextColor(0xFFFFFFFF);
		row.setTextSize(22);
		row.setCompoundDrawablePadding(DimenUtil.dp(16));
		if (app.icon != null)
			app.icon.setBounds(0, 0, DimenUtil.dp(64), DimenUtil.dp(64));
		row.setCompoundDrawables(app.icon, null, null, null);
		return row;
	}
}
