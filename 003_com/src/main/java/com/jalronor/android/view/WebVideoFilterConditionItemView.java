/*
 * Shows one filter column: bind fills a titled list with a FilterCondition's items and restores
 * the preselected row. Touch clicks and DPAD_CENTER/ENTER key-downs both go through selectItem. It
 * updates the adapter's selected index and the list's checked row, tells the listener, and
 * broadcasts "notify_filterCondition_changed" through ObserverManager so the enclosing bar can
 * react. The listener and list view are kept from bind until detach, when both are cleared, so
 * later calls leave the list alone. focusSearch stops focus from leaving the list downward.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnovio.android.util.ObserverManager;
import com.jalronor.android.adapter.WebVideoConditionAdapter;
import com.jalronor.android.model.FilterCondition;
import com.jalronor.android.model.WebVideoCondition;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.widget.BounceListView;

import java.util.ArrayList;
import java.util.HashMap;

public class WebVideoFilterConditionItemView extends LinearLayout implements AdapterView.OnItemClickListener {

	/**
	 * Callbacks the host supplies; getSelectedConditions exposes the host's shared map of chosen
	 * conditions, which this view only passes through.
	 */
	public interface ConditionSelectionListener {
		public void onConditionsReady();

		public void onConditionSelected(WebVideoCondition selectedCondition);

		public HashMap<String, WebVideoCondition> getSelectedConditions();

		public void addDefaultCondition(WebVideoCondition defaultCondition);
	}

	private ConditionSelectionListener listener;

	private BounceListView listView;

	public WebVideoFilterConditionItemView(Context context) {
		super(context);
	}

	public WebVideoFilterConditionItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		listener = null;
		listView = null;
	}

	/**
	 * Must run after inflation because it looks up child views by id; a null filterCondition
	 * returns before anything changes, keeping any earlier listener. selectedConditionItemId is
	 * used both as the adapter's selected index and as the list position, so 2 selects and checks
	 * the third row.
	 */
	public final void bind(FilterCondition filterCondition, int selectedConditionItemId, ConditionSelectionListener it) {
		if (filterCondition == null)
			return;
		listener = it;
		TextView conditionTitle = (TextView) findViewById(R.id.condition_title);
		conditionTitle.setText(filterCondition.name);
		listView = (BounceListView) findViewById(R.id.condition_listview);
		listView.setOnItemClickListener(this);
		listView.init();
		listView.setItemOffset((int) getResources().getDimension(R.dimen.dp_60));
		listView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down of center or enter is consumed, so the matching key-up and every
				// other key fall through to the list's default handling.
				boolean intercept = false;
				switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							ListView listView = (ListView) v;
							int index = listView.getSelectedItemPosition();
							WebVideoConditionAdapter adapter = (WebVideoConditionAdapter) listView.getAdapter();
							Object item = listView.getSelectedItem();
							selectItem(index, adapter, item);
							intercept = true;
						}
						break;
				}
				return intercept;
			}
		});
		WebVideoConditionAdapter adapter = new WebVideoConditionAdapter(selectedConditionItemId);
		listView.setAdapter(adapter);

		//更新Adapter，判断conditionItems内容是否为空
		if (filterCondition.getConditionItems() != null && filterCondition.getConditionItems().size() != 0) {
			adapter.setItems(new ArrayList<Object>(filterCondition.getConditionItems()));
			// A negative id skips restoring scroll and check state, though the adapter still
			// receives that id.
			if (selectedConditionItemId >= 0) {
				listView.setSelection(selectedConditionItemId);
				listView.setCheckedPosition(selectedConditionItemId);
			}
		} else {
			adapter.setItems(null);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> p, View v, int position, long id) {
		WebVideoConditionAdapter adapter = (WebVideoConditionAdapter) p.getAdapter();
		Object obj = p.getItemAtPosition(position);
		selectItem(position, adapter, obj);
	}

	/**
	 * Returns without notifying when the adapter already has this index selected, so pressing the
	 * current row again fires nothing. With a null adapter that check is skipped and the item is
	 * reported anyway. Only WebVideoCondition items reach the listener and the broadcast, and
	 * neither happens without a listener.
	 */
	private void selectItem(int index, WebVideoConditionAdapter adapter, Object item) {
		if (adapter != null) {
			if (adapter.isNotSelected(index)) {
				adapter.setSelectedIndex(index);
				if (listView != null) {
					listView.setCheckedPosition(index);
				}
			} else {
				return;
			}
		}

		if (listener != null) {
			if (item != null && item instanceof WebVideoCondition) {
				listener.onConditionSelected((WebVideoCondition) item);
				ObserverManager.getInstance().notify("notify_filterCondition_changed", this, (WebVideoCondition) item);
			}
		}
	}

	/**
	 * Selects row 0 only if it is not already selected. With requestFocus it also focuses the list
	 * and reports row 0 to the listener even when unchanged, but sends no broadcast.
	 */
	public final void resetSelection(boolean requestFocus) {
		if (listView != null) {
			WebVideoConditionAdapter adapter = (WebVideoConditionAdapter) listView.getAdapter();
			if (adapter != null) {
				if (adapter.isNotSelected(0)) {
					adapter.setSelectedIndex(0);
					listView.setSelection(0);
					listView.setCheckedPosition(0);
				}
			}
			if (requestFocus) {
				listView.requestFocus();
				Object item = listView.getItemAtPosition(0);
				if (item != null && item instanceof WebVideoCondition) {
					if (listener != null) {
						listener.onConditionSelected((WebVideoCondition) item);
					}
				}
			}
		}
	}

	@Override
	public View focusSearch(View focused, int direction) {
		View nextView = super.focusSearch(focused, direction);
		// Moving down from the list itself to any other view returns null, keeping focus in the
		// column; every other case uses the default search.
		if (direction == View.FOCUS_DOWN) {
			if (listView != null && listView == focused && listView != nextView) {
				nextView = null;
			} else {
				nextView = super.focusSearch(focused, direction);
			}
		} else {
			nextView = super.focusSearch(focused, direction);
		}
		return nextView;
	}

	/**
	 * INVISIBLE keeps the line's layout space, so columns do not shift when lines are hidden.
	 */
	public final void setSplitLine1Visible(boolean visibility) {
		View splitLine1View = (View) findViewById(R.id.SplitLine1);
		if (splitLine1View != null) {
			splitLine1View.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public final void hideSplitLine2() {
		View splitLine2View = (View) findViewById(R.id.SplitLine2);
		if (splitLine2View != null) {
			splitLine2View.setVisibility(View.INVISIBLE);
		}
	}

}
