/*
 * Builds a horizontal filter bar: setConditions inflates one WebVideoFilterConditionItemView per
 * FilterCondition into contentLayout, appends a clear button, and tells the listener shortly after
 * that the bar is ready. The listener's map of selected conditions is the shared state. Columns
 * report picks to it through the listener, the clear button prunes it, and hasSelectedCondition
 * reads it to decide whether clearing is possible. The view observes the
 * "notify_filterCondition_changed" broadcasts from columns to toggle the clear button, and
 * deregisters on detach. dispatchKeyEvent moves focus left and right itself, tracking the focused
 * child in focusIndex.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.model.FilterCondition;
import com.jalronor.android.model.WebVideoCondition;
import com.jalronor.android.v2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WebVideoFilterConditionView extends RelativeLayout implements MRObserver {
	
	/**
	 * Map key that the clear action keeps and hasSelectedCondition ignores.
	 */
	private final String conditionKey = "jalronor_condition_key";

	private LinearLayout contentLayout;
	
	private WebVideoFilterConditionItemView.ConditionSelectionListener listener;

	/**
	 * Index in contentLayout of the child taken as focused; moved by left/right keys and set by
	 * the clear action, but not reset by setConditions.
	 */
	private int focusIndex = 0;

	private View clearButton = null;
	
	public WebVideoFilterConditionView(Context context) {
		super(context);
	}

	public WebVideoFilterConditionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public WebVideoFilterConditionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// In layout preview contentLayout stays null, so setConditions returns at once.
		if (!isInEditMode()) {
			contentLayout = (LinearLayout) findViewById(R.id.webvideofiltercondition_content);
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		ObserverManager.getInstance().removeObserver(this);
		super.onDetachedFromWindow();
		contentLayout = null;
		listener = null;
		clearButton = null;
	}

	/**
	 * Each call drops the previous columns and clear button. A null or empty list leaves the bar
	 * empty and keeps the old listener.
	 */
	public final void setConditions(ArrayList<FilterCondition> conditions, WebVideoFilterConditionItemView.ConditionSelectionListener it) {
		if (contentLayout == null) {
			return;
		}

		clearButton = null;
		contentLayout.removeAllViews();
		if (conditions == null || conditions.size() == 0) {
			return;
		}
		listener = it;
		final int leftmargin = getResources().getDimensionPixelSize(R.dimen.dp_80);
		final int width = getResources().getDimensionPixelSize(R.dimen.dp_200);
		final int height = getResources().getDimensionPixelSize(R.dimen.dp_312);
		int count = conditions.size();
		for (int i = 0; i < count; i++) {
			FilterCondition filterCondition = conditions.get(i);
			if (filterCondition == null) {
				continue;
			}
			WebVideoFilterConditionItemView conditionItemView = (WebVideoFilterConditionItemView) LayoutInflater.from(getContext()).inflate(R.layout.webvideofilterconditionitemview_layout, null);
			LinearLayout.LayoutParams lp = null;
			if (i == 0) {
				lp = new LinearLayout.LayoutParams(width, height);
				lp.leftMargin = leftmargin;
				conditionItemView.setSplitLine1Visible(false);
			} else {
				lp = new LinearLayout.LayoutParams(width, height);
				conditionItemView.setSplitLine1Visible(true);
			}
			if (i == count - 1) {
				conditionItemView.hideSplitLine2();
			}
			contentLayout.addView(conditionItemView, lp);
			// Without a listener, columns are added but never bound. The stored condition's id
			// becomes the selected position, defaulting to 0. When the map is non-empty but has
			// nothing under this paramName, the column's first item is handed to
			// addDefaultCondition. An empty map adds no defaults.
			if (listener != null) {
				HashMap<String, WebVideoCondition> conditionMap = listener.getSelectedConditions();
				WebVideoCondition condition = null;
				int selectedConditionItemId = 0;
				if (conditionMap != null && conditionMap.size() > 0) {
					condition = conditionMap.get(filterCondition.paramName);
					if (condition != null) {
						selectedConditionItemId = condition.id;
					} else {
						if (listener != null && filterCondition.getConditionItems() != null && filterCondition.getConditionItems().size() > 0) {
							listener.addDefaultCondition((WebVideoCondition) filterCondition.getConditionItems().get(0));
						}
					}
				}
				conditionItemView.bind(filterCondition, selectedConditionItemId, listener);
			}
		}

		if (count > 0) {
			// The clear button starts disabled and unfocusable, so right-key navigation skips it
			// until the map holds a real selection.
			ObserverManager.getInstance().addObserver("notify_filterCondition_changed", this);
			View clearview = LayoutInflater.from(getContext()).inflate(R.layout.clear_filtercondition_layout, null);
			clearButton = clearview;
			int wh = ((int)getResources().getDimension(R.dimen.dp_112));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wh, wh);
			lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.dp_20);
			clearview.setEnabled(false);
			clearview.setFocusable(false);
			clearview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (contentLayout != null && contentLayout.getChildCount() != 0) {
						if (listener != null) {
							HashMap<String, WebVideoCondition> conditions = listener.getSelectedConditions();
							if (conditions != null && conditions.size() > 0) {
								Iterator<Map.Entry<String, WebVideoCondition>> iterator = conditions.entrySet().iterator();
								// Clearing keeps only the entries under conditionKey and
								// "TimeUpdated" and removes all others from the listener's map.
								String noKeepKey = "TimeUpdated";
								while (iterator.hasNext()) {
									String key = iterator.next().getKey();
									if (!conditionKey.equals(key) && !noKeepKey.equals(key)) {
										iterator.remove();
									}
								}
							}
						}

						int count = contentLayout.getChildCount();
						boolean requestFocus = true;
						// Walks from the last child, so the rightmost column is the one that takes
						// focus, reports its row 0 and sets focusIndex. With three columns plus
						// the clear button (children 0 to 3), child 3 is skipped and column 2 gets
						// focus, so focusIndex becomes 2. The other columns reset silently.
						for (int i = count - 1; i >= 0; i--) {
							View cv = contentLayout.getChildAt(i);
							if (cv != null) {
								if (cv instanceof WebVideoFilterConditionItemView) {
									WebVideoFilterConditionItemView cv1 = (WebVideoFilterConditionItemView)cv;
									cv1.resetSelection(requestFocus);
									if (requestFocus) {
										focusIndex = i;										
									}
									requestFocus = false;
								}
							}
						}

						if (clearButton != null) {
							clearButton.setEnabled(false);
							clearButton.setFocusable(false);
						}
					}
				}
			});

			if (listener != null && hasSelectedCondition(listener.getSelectedConditions())) {
				clearview.setEnabled(true);
				clearview.setFocusable(true);
			}
			
			contentLayout.addView(clearview, lp);
		}
		
		if (contentLayout != null) {
			contentLayout.requestFocus();
		}
		
		if (listener != null && contentLayout != null) {
			// Readiness is reported 10 ms later and only if the view has not been detached since,
			// as detach clears listener.
			contentLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onConditionsReady();
					}
				}
			}, 10l);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Left and right key-downs are always consumed, even at the ends. Right steps only onto a
		// column or a focusable child and otherwise restores the index, so a disabled clear button
		// is skipped. Up and down are swallowed while focusIndex is on the last child: with three
		// columns plus clear, childCount is 4 and index 3 eats them.
		if (event.getAction() == KeyEvent.ACTION_DOWN && contentLayout != null) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
				if (focusIndex > 0) {
					focusIndex--;
					contentLayout.getChildAt(focusIndex).requestFocus();
				}
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
				if (focusIndex < contentLayout.getChildCount() - 1) {
					focusIndex++;
					View childView = contentLayout.getChildAt(focusIndex);
					if (childView != null && (childView instanceof WebVideoFilterConditionItemView || childView.isFocusable())) {
						contentLayout.getChildAt(focusIndex).requestFocus();
					} else {
						focusIndex--;
					}
				}
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
				if (focusIndex >= contentLayout.getChildCount() - 1) {
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void notify(String key, Object obj, Object newValue) {
		if ("notify_filterCondition_changed".equals(key)) {
			if (clearButton != null) {
				if (newValue != null && newValue instanceof WebVideoCondition && !Utility.stringIsEmpty(((WebVideoCondition)newValue).paramValue) && ((WebVideoCondition)newValue).id > 0) {
					clearButton.setEnabled(true);
					clearButton.setFocusable(true);
				} else {
					if (listener != null) {
						HashMap<String, WebVideoCondition> conditions = listener.getSelectedConditions();
						if (clearButton != null) {
							boolean enable = hasSelectedCondition(conditions);
							if (enable) {
								clearButton.setEnabled(true);
								clearButton.setFocusable(true);
							} else {
								clearButton.setEnabled(false);
								clearButton.setFocusable(false);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * True when any entry other than "jalronor_condition_key" has a non-empty paramValue and an id
	 * above 0. Entries with id 0 or below, or an empty value, do not make clearing possible.
	 */
	private static boolean hasSelectedCondition(HashMap<String, WebVideoCondition> conditions) {
		if (conditions != null && conditions.size() > 0) {
			Iterator<Map.Entry<String, WebVideoCondition>> iterator = conditions.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, WebVideoCondition> entry = iterator.next();
				WebVideoCondition wvc = entry.getValue();
				String key = entry.getKey();
				if (!Utility.stringIsEmpty(wvc.paramValue) && !"jalronor_condition_key".equals(key) && wvc.id > 0) {
					return true;
				}
			}
		}
		return false;
	}
}
