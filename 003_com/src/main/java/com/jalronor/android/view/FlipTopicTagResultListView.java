package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalronor.android.adapter.FlipTopicTagResultAdapter;
import com.jalronor.android.model.WebVideoPlayList;

import java.util.ArrayList;

/**
 * The play lists found for a tag or an author in the topic screen's search panel; the adapter
 * asks for the next page near the end.
 */
public class FlipTopicTagResultListView extends ListView {

	private FlipTopicTagResultAdapter adapter;

	public FlipTopicTagResultListView(Context context) {
		super(context);
	}

	public FlipTopicTagResultListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlipTopicTagResultListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void bindAdapter(FlipTopicTagResultAdapter resultAdapter) {
		adapter = resultAdapter;
		setAdapter(resultAdapter);
	}

	public final void setItemClickListener(AdapterView.OnItemClickListener listener) {
		setOnItemClickListener(listener);
	}

	public final Object getResultItem(int position) {
		return adapter == null ? null : adapter.getItem(position);
	}

	public final int getResultCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	public final void setResults(ArrayList<WebVideoPlayList> results) {
		adapter.setPlayLists(results);
	}

	public final void appendResults(ArrayList<WebVideoPlayList> results) {
		adapter.appendPlayLists(results);
	}

	public final void selectItem(int position) {
		setSelection(position);
	}
}
