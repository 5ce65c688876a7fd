/*
 * Screen that lays out tile views in either a horizontal or a vertical scroll container, both
 * taken from the metro_activity layout. horizontalMode picks the container that paging and focus
 * highlighting act on. A tile click passes the tile's data to handleData with source "metro". The
 * back image, shown only off TV, finishes the activity. The temporary focus view gets
 * focusOn(null) both at creation and when the window attaches.
 */
package com.jalronor.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.model.HomeData;
import com.jalronor.android.model.TileData;
import com.jalronor.android.tile.TileView;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.TempFocusableView;
import com.jalronor.android.view.widget.MoliHScrollView;
import com.jalronor.android.view.widget.MoliScrollView;
import com.jalronor.android.DimenUtil;

import java.util.ArrayList;

public class MetroActivity extends MRBaseActivity implements TileView.TileListener {

	private View backImageView;
	private TextView titleView;
	private MoliHScrollView horizontalScrollView;
	private FrameLayout horizontalContainer;
	private MoliScrollView verticalScrollView;
	private FrameLayout verticalContainer;

	private TempFocusableView tempFocusView;
	private TextView emptyMessageView = null;

	private ArrayList<TileView> tiles = null;
	private ArrayList<TileData> tileList = null;

	private final int tileLargeWidth = DimenUtil.scaleSize(222);
	private final int tileLargeHeight = DimenUtil.scaleSize(222);
	private final int tileMediumHeight = DimenUtil.scaleSize(160);
	private final int tileSmallHeight = DimenUtil.scaleSize(60);

	private HomeData.HomeTabData currentTab = null;
	private boolean horizontalMode = true;

	/**
	 * Only a gain of focus acts, and only when the active container already has a focused child; a
	 * loss of focus is ignored.
	 */
	TileView.SelectionListener selectionListener = new TileView.SelectionListener() {
		@Override
		public void onFocusChanged(boolean isFocused) {
			if (isFocused) {
				if (horizontalMode) {
					if (horizontalScrollView != null
							&& horizontalScrollView.getFocusedChild() != null) {
						horizontalScrollView.showFocus();
					}
				} else {
					if (verticalScrollView != null
							&& verticalScrollView.getFocusedChild() != null) {
						verticalScrollView.gainFocus();
					}
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		setContentView(R.layout.metro_activity);

		backImageView = findViewById(R.id.BackImageView);
		// On TV the back image keeps the visibility given by the layout.
		if (!Utility.isTV()) {
			backImageView.setVisibility(View.VISIBLE);
		}
		titleView = (TextView) findViewById(R.id.MetroTitleTextView);
		horizontalScrollView = (MoliHScrollView) findViewById(R.id.HorizontalScrollView);
		horizontalContainer = (FrameLayout) findViewById(R.id.HorizontalContainerView);
		verticalScrollView = (MoliScrollView) findViewById(R.id.VerticalScrollView);
		verticalContainer = (FrameLayout) findViewById(R.id.VerticalContainerView);
		tempFocusView = (TempFocusableView) findViewById(R.id.TempFocusView);
		tempFocusView.focusOn(null);
		emptyMessageView = (TextView) findViewById(R.id.EmptyMessageView);

		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				MetroActivity.this.finish();
			}

		});
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		tempFocusView.focusOn(null);
	}

	@Override
	protected void onDestroy() {
		// Tile references are released before the base class cancels handler work and recycles
		// bitmaps.
		tileList = null;
		tiles = null;
		currentTab = null;
		super.onDestroy();
	}

	@Override
	public void onTileClick(TileView tile) {
		// A null tile or a tile without data is ignored.
		if (tile != null) {
			TileData tileData = tile.tileData;
			if (tileData != null)
				tileData.handleData(this, "metro");
		}
	}

	@Override
	public void onTileFocus(TileView tileView) {
	}

	@Override
	public void onTileUnfocus() {
	}

	/**
	 * Scrolls one page in the active container: left or up to go back, right or down to go
	 * forward.
	 */
	public void scrollBackward() {
		if (horizontalMode)
			horizontalScrollView.pageScroll(View.FOCUS_LEFT);
		else
			verticalScrollView.pageScroll(View.FOCUS_UP);
	}

	public void scrollForward() {
		if (horizontalMode)
			horizontalScrollView.pageScroll(View.FOCUS_RIGHT);
		else
			verticalScrollView.pageScroll(View.FOCUS_DOWN);
	}

}
