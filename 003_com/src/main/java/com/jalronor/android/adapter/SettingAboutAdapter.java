/*
 * Shows the settings "about" entries as two-column rows, with left text and right text taken from
 * each item. Each row view keeps a ViewHolder in its tag, so recycled rows skip findViewById. The
 * list is stored as given and must not be null, since getCount and getView read it directly.
 */
package com.jalronor.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalronor.android.model.SettingAboutItem;
import com.jalronor.android.v2.R;

import java.util.List;

public final class SettingAboutAdapter extends BaseAdapter {
	private List<SettingAboutItem> items;
	private Context context;
	private LayoutInflater inflater;

	public SettingAboutAdapter(Context c, List<SettingAboutItem> list) {
		this.context = c;
		this.inflater = LayoutInflater.from(this.context);
		this.items = list;
	}

	@Override
	public final int getCount() {
		return this.items.size();
	}

	@Override
	public final Object getItem(int position) {
		// Out-of-range positions pass straight to List.get and throw.
		return this.getItemAt(position);
	}
	  
	private SettingAboutItem getItemAt(int position) {
		return this.items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}
	  
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with the parent but without attaching it lets the row take the parent's
			// layout params. The list view adds the row itself.
			convertView = inflater.inflate(R.layout.about_list_item, parent, false);
			// The holder is made only once per new view. Recycled views reuse the holder in their
			// tag.
			convertView.setTag(new ViewHolder(convertView));
		}

		SettingAboutItem item = getItemAt(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.leftText.setText(item.get_stringLeft());
		holder.rightText.setText(item.get_stringRight());

		return convertView;
	}
	  
	protected final class ViewHolder {
		private TextView leftText;
		private TextView rightText;
 
		public ViewHolder(View convertView) {
			leftText = (TextView)convertView.findViewById(R.id.tv_left);
			rightText = (TextView)convertView.findViewById(R.id.tv_right);
		}
	}
	
}
