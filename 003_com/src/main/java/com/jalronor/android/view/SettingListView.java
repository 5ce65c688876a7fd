/*
 * A settings list built on MRListView. On inflation it calls setup with a size from dp_84 and a
 * key listener that passes key-down and key-up events to the content view. Items are set or
 * cleared only through a FunctionItemAdapter.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;

import com.jalronor.android.adapter.FunctionItemAdapter;
import com.jalronor.android.model.FunctionItemData;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.widget.MRListView;

import java.util.ArrayList;

public class SettingListView extends MRListView{

	public SettingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public SettingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public SettingListView(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	    if (!isInEditMode()) {
	    	setup(getContext().getResources().getDimensionPixelSize(R.dimen.dp_84), new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Key events of other actions, or with no content view, return false, so they
					// stay unhandled.
					View listView = getContentView();
					if (listView != null) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							return listView.onKeyDown(keyCode, event);
						} else if (event.getAction() == KeyEvent.ACTION_UP) {
							return listView.onKeyUp(keyCode, event);
						}
					}
					return false;
				}
			});
	    }
	    
	}
	
	/**
	 * After the items are cleared the adapter reference is dropped. setItems then only calls
	 * refresh, and getSettingAdapter returns null, until listAdapter is set again.
	 */
	public final void clearItems() {
		if (listAdapter != null && listAdapter instanceof FunctionItemAdapter) {//清空列表数据
			FunctionItemAdapter tempAdapter = (FunctionItemAdapter) listAdapter;
			tempAdapter.clearItems();
			listAdapter = null;
		}
	}
	
	/**
	 * Data reaches only a FunctionItemAdapter. refresh runs in every case.
	 */
	public final void setItems(ArrayList<FunctionItemData> data) {
		if (listAdapter != null && listAdapter instanceof FunctionItemAdapter) {
			FunctionItemAdapter settingItemsAapter = (FunctionItemAdapter) listAdapter;
			settingItemsAapter.setFunctionItems(data);
		}
		refresh();
	}

	public final BaseAdapter getSettingAdapter() {
		return listAdapter;
	}
}
