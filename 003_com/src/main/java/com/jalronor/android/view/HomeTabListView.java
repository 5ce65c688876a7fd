/*
 * Adds per-tab version hints and focus helpers to TabHorizontalListView. bindTabs shows a hint on
 * each tab whose version is newer than the number stored under its config key. Hiding a hint
 * stores the current version, so the hint stays hidden until the version rises again. The selected
 * tab's hint is hidden when focus leaves the strip downward or hideVersionHints is called, and
 * item clicks go to the listener as action 2 with the strip itself as the parameter.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.homedata.HomeDataCache;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.HomeData;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.widget.TabHorizontalListView;
import com.jalronor.android.DimenUtil;

import java.util.ArrayList;

public class HomeTabListView extends TabHorizontalListView implements AdapterView.OnItemClickListener
{
	private HomeDataCache.RequestListener listener = null;
	private ArrayList<HomeData.HomeTabData> tabs = null;

	public HomeTabListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public HomeTabListView(Context context) {
		super(context);
	}
	
	public final void setListener(HomeDataCache.RequestListener l)
	{
		listener = l;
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
	}
	
	public final View getSelectedTab() {
		// Returns the inherited scrollView field, the same view that requestTabFocus focuses.
		return scrollView;
	}
	
	@Override
	protected final void hideSelector()
	{
		if (selectorView != null) {
			// On TV the selector is only disabled; elsewhere it gets the focused background and is
			// hidden.
			if (Utility.isTV()) {
				selectorView.setEnabled(false);
			} else {
				selectorView.setBackgroundResource(R.drawable.tab_focused);
				selectorView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	public final void bindTabs(HomeData data, ArrayList<String> names)
	{
		// The names go to the base class first; hints are evaluated only when there are at least
		// two tabs.
		super.setTabs(names);
		tabs = data.tabs;

		if (data != null && data.tabs != null && data.tabs.size() >= 2) {
			for (int i = 0; i < data.tabs.size(); i++) {
				HomeData.HomeTabData tab = data.tabs.get(i);
				// For example, a tab with tag 7 and version 3 is compared with the stored
				// rectab_7, which defaults to 0: a stored 2 shows the hint and a stored 3 hides
				// it.
				int version = AppConfig.getConfigInt(tabConfigKey(tab.tag), 0);
				setVersionHintVisibility(i, tab.version > version ? View.VISIBLE : View.INVISIBLE);
			}
		}
		
		setOnItemClickListener(this);
	}

	final private static String tabConfigKey(int tag) {
		return "rectab_" + String.valueOf(tag);
	}
	
	public final void hideVersionHints() {
		setVersionHintVisibility(selectedIndex, View.INVISIBLE);
	}

	private void setVersionHintVisibility(final int index, final int visible) {
		// Acts only for an index that has both a child view and a tab entry, and only with at
		// least two tabs.
		if (!(tabContainer == null || index < 0 || index > tabContainer.getChildCount() - 1 || tabContainer.getChildAt(index) == null || tabs == null || tabs.size() < 2 || index >= tabs.size())) {
			ImageView versionView = (ImageView) tabContainer.getChildAt(index).findViewById(R.id.VersionHintView);
			// Only real changes act, so a version is stored only when a visible hint is actually
			// hidden.
			if(versionView!=null&& versionView.getVisibility() != visible)
			{
				versionView.setVisibility(visible);
				// Once hidden, the current tab version counts as seen
				if (visible != View.VISIBLE) {
					HomeData.HomeTabData tab = tabs.get(index);
					if (tab != null) {
						AppConfig.setConfig(tabConfigKey(tab.tag), String.valueOf(tab.version));
					}
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
		if (listener != null) {
			listener.handleAction(2, HomeTabListView.this, null);
		}
	}

	@Override
	public View focusSearch(View focused, int direction) {
		View view = super.focusSearch(focused, direction);
		if (DimenUtil.isDescendant(HomeTabListView.this, focused))
		{
			// Moving focus down out of the strip counts as seeing the selected tab's new version.
			if (!DimenUtil.isDescendant(HomeTabListView.this, view) && direction == View.FOCUS_DOWN)
			{
				hideVersionHints();
			}
		}
		return view;
	}

	public final void requestTabFocus() {
		if (scrollView != null) {
			scrollView.requestFocus();
		}
	}
}
