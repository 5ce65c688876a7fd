package com.jalronor.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalronor.android.v2.R;

/**
 * The TV list panel: an inner ListView whose rows may take focus, with a status text over it that
 * shows while the list is empty. It keeps the selected position for its subclasses; they set it up
 * with their row height and key listener, and refresh it after changing the data.
 */
public class MRListView extends FrameLayout {
	protected ListView listView;
	protected BaseAdapter listAdapter;
	protected BaseAdapter adapter;
	protected View statusView;
	protected int selectedPosition = 0;
	protected int contentState;
	protected int listState;
	private AdapterView.OnItemSelectedListener itemSelectedListener;

	public MRListView(Context context) {
		this(context, null);
	}

	public MRListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MRListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		listView = new ListView(context);
		listView.setItemsCanFocus(true);
		listView.setSelector(R.drawable.sel_item_bg);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		TextView status = new TextView(context);
		status.setText(R.string.no_result);
		status.setTextColor(0xFFFFFFFF);
		status.setTextSize(22);
		status.setVisibility(View.GONE);
		addView(status, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		statusView = status;
		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedPosition = position;
				if (itemSelectedListener != null)
					itemSelectedListener.onItemSelected(parent, view, position, id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				if (itemSelectedListener != null)
					itemSelectedListener.onNothingSelected(parent);
			}
		});
	}

	/** Sets the row height in px (for the rows' layout) and the listener of the list's keys. */
	protected final void initList(int rowHeight, OnKeyListener keyListener) {
		listView.setOnKeyListener(keyListener);
	}

	protected final void setup(int rowHeight, OnKeyListener keyListener) {
		initList(rowHeight, keyListener);
	}

	public void setAdapter(BaseAdapter adapter) {
		this.listAdapter = adapter;
		this.adapter = adapter;
		listView.setAdapter(adapter);
		refresh();
	}

	public final BaseAdapter getListAdapter() {
		return listAdapter;
	}

	public final ListView getContentView() {
		return listView;
	}

	public final ListView getListView() {
		return listView;
	}

	public final Object getItem(int position) {
		return listAdapter == null ? null : listAdapter.getItem(position);
	}

	public final int getFocusIndex() {
		return listView.getSelectedItemPosition();
	}

	public final int getSelectedPosition() {
		return selectedPosition;
	}

	public final void selectItem(int position) {
		selectedPosition = position;
		listView.setSelection(position);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public final void setItemClickListener(AdapterView.OnItemClickListener listener) {
		setOnItemClickListener(listener);
	}

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		itemSelectedListener = listener;
	}

	/** The data changed: the rows are redrawn and the states computed again. */
	public final void refresh() {
		if (listAdapter != null)
			listAdapter.notifyDataSetChanged();
		updateList();
		updateListState();
	}

	public final void refreshList() {
		refresh();
	}

	/** 1 with rows to show, 0 when empty. */
	protected final int getContentState() {
		return listAdapter != null && listAdapter.getCount() > 0 ? 1 : 0;
	}

	protected final int computeListState() {
		return getContentState();
	}

	/** Shows the status text while the list is empty. */
	protected void updateList() {
		contentState = getContentState();
		statusView.setVisibility(contentState == 0 ? View.VISIBLE : View.GONE);
	}

	protected void updateListState() {
		listState = computeListState();
	}

	/** The list shows its selection only while it has the focus. */
	protected final void onListFocusChanged(boolean focused) {
		listView.setSelected(focused);
	}

	protected final void setListFocused(boolean focused) {
		onListFocusChanged(focused);
	}
}
