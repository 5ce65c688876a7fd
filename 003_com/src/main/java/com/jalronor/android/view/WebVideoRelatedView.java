/*
 * Shows a grid of videos related to a given video id. loadRelated builds the request URL on a
 * background thread and passes this view to ApiClient as the AsyncRequest callback.
 * RequestComplete fills the adapter on the UI thread, and RequestError shows the error code. The
 * adapter and the center/enter key handling are created on each attach and released on detach, so
 * results that arrive while detached are dropped. stopLoading, refreshVisibleItems and
 * clearRelated let a caller control image loading for the grid.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.Utility;
import com.belnovio.android.util.ImageLoader2;
import com.jalronor.android.adapter.RelatedAdapter;
import com.jalronor.android.activity.MRBaseActivity;
import com.jalronor.android.ApiClient;
import com.jalronor.android.v2.R;
import com.jalronor.android.DimenUtil;

import java.util.ArrayList;

public class WebVideoRelatedView extends LinearLayout implements AsyncRequest {
	private GridView gridView;
	private RelatedAdapter adapter;
	
	public WebVideoRelatedView(Context context) {
		super(context);
	}
	
	public WebVideoRelatedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    	if (!isInEditMode()) {
    		gridView = (GridView)findViewById(R.id.gridView);
    		if (DimenUtil.isLargeScreen()) {
    			// Large screens use six columns, matching the six results kept in RequestComplete.
    			gridView.setNumColumns(6);
    		}
 		}
    }
    
    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
       	// Adapter and key handling are set up on attach. Detach releases the adapter and clears
       	// gridView, so it is looked up again here.
       	if (gridView == null && !isInEditMode()) {
       		gridView = (GridView)findViewById(R.id.gridView);
       	}
       	if (gridView != null) {
			// Item height and width depend on screen size, and the width also sets the grid's
			// column width.
			int height = (int)(int)getContext().getResources().getDimension(DimenUtil.isLargeScreen() ? R.dimen.dp_285 : R.dimen.dp_210);
			int width = (int)getContext().getResources().getDimension(DimenUtil.isLargeScreen() ? R.dimen.dp_209 : R.dimen.dp_154);
			adapter = new RelatedAdapter(width, height, 8);
			gridView.setAdapter(adapter);
			gridView.setColumnWidth(width);
			gridView.setOnKeyListener(new OnKeyListener()
            {            	
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (( keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER ) && event.getAction() == KeyEvent.ACTION_DOWN) {
						if (gridView != null) {
							View selectedView = gridView.getSelectedView();
							if (selectedView != null) {
								// Center/enter on the selected cell hands off to whatever click
								// listener that cell's view has.
								selectedView.performClick();
							}
						}	
						return true;
					}	
					return false;
				}				
            });
		}
    } 
    
    public final GridView getGridView() {
    	return gridView;
    }
    
    public final void stopLoading() {
    	// The image loader is paused only when the grid has items.
    	if (adapter != null && adapter.getCount() > 0) {
    		ImageLoader2.getInstance().pause();
    	}
    }
    
    public final void refreshVisibleItems(boolean fling) {
    	if (adapter != null && adapter.getCount() > 0 && gridView != null) {
    		// Passes the grid's first and last visible positions, so only on-screen items are
    		// loaded.
    		DimenUtil.loadVisibleItems(adapter, gridView.getFirstVisiblePosition(), gridView.getLastVisiblePosition(), 8, fling);
    	}
    }
    
    public final void clearRelated() {
    	if (adapter != null && adapter.getCount() > 0) {
    		ImageLoader2.getInstance().pause();
    		// Images are paused and reset before the adapter is emptied. Nothing happens when the
    		// grid is already empty.
    		ImageLoader2.getInstance().reset();
    		adapter.setData(null);
    	}
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
		if (adapter != null) {
			adapter.release();
			adapter = null;
		}
		gridView = null;
    }
    
    public final void loadRelated(final int videoId) {
		Utility.runInBackgroundOnNewCachedThreadPool(new Runnable() {
			
			@Override
			public void run() {
				String url = com.jalronor.android.api.ApiUrl.getRelatedUrl(videoId);
				if (!Utility.stringIsEmpty(url)) {
					// The image loader is reset before each new request.
					ImageLoader2.getInstance().reset();
					ApiClient.requestTopicsItemList(url, WebVideoRelatedView.this, Integer.valueOf(0), true);
				}
			}
		});
    }


	@Override
	public void RequestComplete(Object source, final Object result) {
		// Results are ignored once the activity is destroyed, the view is detached, or the result
		// is not an ArrayList.
		if (!((MRBaseActivity)getContext()).isActivityDestroyed() && result != null && gridView != null && adapter != null && (result instanceof ArrayList<?>)) {
			Utility.runInUIThread(new Runnable() {							
				@Override
				public void run() {
					if (gridView != null && adapter != null) {
						ArrayList list = (ArrayList)result;
						// The range covers every returned index even when large screens keep only
						// six; for example, 10 results give a range of 0 to 9.
						adapter.setRange(0, list == null ? 0 : list.size() - 1);
						if (DimenUtil.isLargeScreen()) {
							adapter.setData(new ArrayList(list.subList(0, Math.min(6, list.size()))));
						} else {
							adapter.setData(new ArrayList(list));
						}
						gridView.setSelection(0);
					}
				}
			});
		}
	}


	@Override
	public void RequestError(Object source, int code, String error) {
		// Only the error code is shown. The grid keeps whatever it held before.
		if (!((MRBaseActivity)getContext()).isActivityDestroyed()) {
			DimenUtil.showError(code);
		}
	}

}
