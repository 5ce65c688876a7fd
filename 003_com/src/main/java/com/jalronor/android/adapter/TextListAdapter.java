/*
 * Shows appended strings as white TextViews built in code. When ascending is false, getItem reads
 * the list back to front.
 */
package com.jalronor.android.adapter;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalronor.android.v2.R;

import java.util.ArrayList;

public final class TextListAdapter extends BaseListAdapter {
	private ArrayList<String> texts = new ArrayList<String>();
	private boolean ascending = true;
	public TextListAdapter() {}

	public final void addText(String text) {
		texts.add(text);
		this.notifyDataSetChanged();
	}
	
	@Override
	public final int getCount() {
		return texts.size();
	}

	@Override
	public final Object getItem(int position) {
		
		int index = position;
		if (!ascending) {
			// With 5 texts, position 0 reads index 4 and position 4 reads index 0.
			index = getCount() - position -1;
		}
		return index >= 0 && index < texts.size() ? texts.get(index) : null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			// Built once per recycled view; the sp_16 dimension is applied in pixels.
			TextView tv = new TextView(parent.getContext());
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.getContext().getResources().getDimension(R.dimen.sp_16));
			tv.setTextColor(Color.WHITE);
			tv.setPadding(10, 5, 10, 5);
			v = tv;
		}
		String text = (String) getItem(position);
		// A missing item shows as an empty row rather than stale text.
		if (text == null) {
			text = "";
		}
		((TextView) v).setText(text);
		return v;
	}
	
	/**
	 * Does not notify, so rows already shown remain until the next refresh.
	 */
	public final void clearTexts() {
		texts.clear();
	}
}
