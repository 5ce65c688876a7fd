/*
 * Lists locally installed apps on top of MRListView. After inflation it sets up the list with a
 * 96dp row size and a key listener. setAppList passes a new app list to a LocalAppAdapter,
 * refreshes the list and shows or hides the empty message.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jalronor.android.adapter.LocalAppAdapter;
import com.jalronor.android.model.AppInfo;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.widget.MRListView;

import java.util.ArrayList;

public class LocalAppListView extends MRListView
{
	private TextView emptyView;

	public LocalAppListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LocalAppListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LocalAppListView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }
		
		emptyView = (TextView)findViewById(R.id.EmptyView);
		
		this.initList(getContext().getResources().getDimensionPixelSize(R.dimen.dp_96), new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Releasing the right D-pad key clicks the item at selectedPosition and consumes
				// the key. Every other key event passes through.
				if (listView != null && event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					listView.performItemClick(null, selectedPosition, 0);
					return true;
				} else {
					return false;
				}
			}
		});
	}

	public final void releaseAdapter() {
		// Only a LocalAppAdapter is released and cleared. An adapter of any other type stays in
		// place.
		if (listAdapter != null) {
			if (listAdapter instanceof LocalAppAdapter) {
				((LocalAppAdapter)listAdapter).release();
				listAdapter = null;
			}
		}
	}
	public final void setAppList(ArrayList<AppInfo> appList) {
		if (listAdapter != null) {
			if (listAdapter instanceof LocalAppAdapter) {
				((LocalAppAdapter)listAdapter).setAppList(appList);
			}
		}
		// Refreshes even when the adapter is not a LocalAppAdapter. The empty message is shown
		// when the list is null or has no items.
		refreshList();
		if (emptyView != null) {
			emptyView.setVisibility(appList != null && appList.size() > 0 ? View.GONE : View.VISIBLE);
		}
	}
}
