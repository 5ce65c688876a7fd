/*
 * Shows WebVideoCondition items, read through the inherited getItem, as WebVideoConditionView
 * rows. The row at the selected index is drawn disabled.
 */
package com.jalronor.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalronor.android.model.WebVideoCondition;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.WebVideoConditionView;

public final class WebVideoConditionAdapter extends BaseListAdapter {
	
	/**
	 * -1 means no selection.
	 */
	private int selectedIndex = -1;
	
	public WebVideoConditionAdapter(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}
	
	public final boolean isNotSelected(int position) {
		return selectedIndex != position;
	}
	
	public final void setSelectedIndex(int index) {
		// Ignores indices that are out of range or unchanged, which avoids a redundant refresh;
		// with 4 items, index 4 is ignored.
		if (index >= 0 && index < getCount() && selectedIndex != index) {
			selectedIndex = index;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		WebVideoCondition condition = (WebVideoCondition) getItem(position);
		if (condition == null) {
			// A null item falls back to the base adapter's view.
			return super.getView(position, convertView, parent);
		}
		WebVideoConditionView conditionView = null;
		if (convertView == null) {
			conditionView = (WebVideoConditionView)LinearLayout.inflate(parent.getContext(), R.layout.filterconditionitem_layout_filter, null);
			convertView = conditionView;
		} else {
			conditionView = (WebVideoConditionView) convertView;
		}
		conditionView.setData(condition);
		// Only the selected row is disabled.
		conditionView.setEnabled(selectedIndex != position);
		return convertView;
	}
}
