/*
 * A ListView for picking items in which D-pad up and down jump only between selectable rows and
 * line the chosen row up blankHeight pixels below the top. setBlankHeight adds blank header and
 * footer rows of that height, so even the first and last rows can reach that offset. Each key
 * press smooth-scrolls and posts resetRunnable, which snaps with setSelectionFromTop after 200 ms;
 * presses that arrive before it runs continue from the pending target. In touch mode, where
 * ListView keeps no selection, lastSetPosition records the set row and FunctionItemBaseView rows
 * are marked directly.
 */
package com.jalronor.android.view.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.jalronor.android.adapter.SelectableAdapter;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.FunctionItemBaseView;

public class PickerListView extends ListView {
	public PickerListView(Context context) {
		super(context);
	}
	public PickerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public PickerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	private int blankHeight;
	/**
	 * Each call adds another header and footer pair, so adapter rows start at list position 1 only
	 * after exactly one call; isItemSelectable relies on that offset.
	 */
	public final void setBlankHeight(int height) {
		this.blankHeight = height;
		setSmoothScrollbarEnabled(true);  
		
		// blank header and footer let the first and last items scroll to the blankHeight offset
		View footer = LayoutInflater.from(getContext()).inflate(R.layout.pickerlist_blankview, null);
		footer.findViewById(R.id.BlankLayout).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height));
		
		View header = LayoutInflater.from(getContext()).inflate(R.layout.pickerlist_blankview, null);
		header.findViewById(R.id.BlankLayout).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height));
		
		this.addHeaderView(header, null, false);
		this.addFooterView(footer, null, false);
	}
	
	/**
	 * True between a key press and the run of resetRunnable; selectedPosition then holds the list
	 * position being scrolled to (header counted), or -1 when the last search found nothing.
	 */
	private boolean isScrolling = false;
	private int selectedPosition = 0;
	// snaps to the chosen item once the smooth scroll has had time to run
	private Runnable resetRunnable = new Runnable() {
		
		@Override
		public void run() {
			setSelectionFromTop(selectedPosition,blankHeight);			
			isScrolling = false;
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			int nextPosition = selectedPosition;			
			// A snap is still pending, so cancel it and step on from its target rather than from
			// the ListView's own selection; quick repeated presses thus move one selectable row
			// each.
			if(isScrolling){
				this.removeCallbacks(resetRunnable);
				nextPosition++;
			}
			else{
				// -1 marks "nothing found" for the check below, since this search starts from the
				// ListView's current selection.
				selectedPosition = -1;	
				nextPosition = getSelectedItemPosition() + 1;
			}
			isScrolling = false;			
			
			// The last position is the footer and is never picked; with 5 adapter rows getCount()
			// is 7 and the search covers positions up to 5.
			for (int i = nextPosition; i <= getCount()-2; i++) {
				if (isItemSelectable(i)) {
					selectedPosition = i;
					break;
				}
			}
			
			// No selectable row in that direction: the key is consumed and the list stays where it
			// is.
			if (selectedPosition < 0)
				return true;
			
			isScrolling = true;
			this.postDelayed(resetRunnable, 200);		
			// smoothScrollToPositionFromTop exists from API 11; the older call does not align to
			// blankHeight, which the posted snap then corrects.
			if (Build.VERSION.SDK_INT >= 11)
				smoothScrollToPositionFromTop(selectedPosition, blankHeight, 100);
			else
				smoothScrollToPosition(selectedPosition);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			int nextPosition = selectedPosition;	
			if(isScrolling){
				this.removeCallbacks(resetRunnable);
				nextPosition--;
			}
			else{
				selectedPosition = -1;	
				nextPosition = getSelectedItemPosition() - 1;
			}
			isScrolling = false;
						
			// Stops before position 0, the blank header.
			for (int i = nextPosition; i > 0;i--) {
				if (isItemSelectable(i)) {
					selectedPosition = i;					
					break;
				}
			}
			if (selectedPosition < 0)
				return true;
			
			isScrolling = true;
			this.postDelayed(resetRunnable, 200);					
			if (Build.VERSION.SDK_INT >= 11)
				smoothScrollToPositionFromTop(selectedPosition, blankHeight, 100);
			else
				smoothScrollToPosition(selectedPosition);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}  
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Moves forward from position to the first selectable row before the footer and aligns it at
	 * blankHeight; if no row qualifies, nothing changes. Positions count the header.
	 */
	@Override
	public void setSelection(int position){
		for (int i = position; i < getCount() - getFooterViewsCount(); i++) {
			if (isItemSelectable(i)) {				
				setSelectionFromTop(i, blankHeight);
				break;
			}
		}
	}
	
	private int lastSetPosition = -1;
	@Override
	public void setSelectionFromTop(int selection, int y) 
    {        
		super.setSelectionFromTop(selection, y);
        lastSetPosition = selection;
        // In touch mode the highlight is kept by the rows: every visible FunctionItemBaseView is
        // cleared and only the one at lastSetPosition is marked.
        if (isInTouchMode())
        {
            for (int i = 0; i < getChildCount(); i++)
            {
                View child = getChildAt(i);
                if (child != null && child instanceof FunctionItemBaseView)
                {
                	((FunctionItemBaseView)child).setItemSelected(false);
                }
            }
            
            View selectedView = getSelectedView();
            if (selectedView != null && selectedView instanceof FunctionItemBaseView)
            {            	
                ((FunctionItemBaseView) selectedView).setItemSelected(true);            
            }
        }
    }
	
	/**
	 * In touch mode returns the visible child for lastSetPosition, e.g. lastSetPosition 7 with
	 * first visible position 4 gives child 3; null when that row is off screen or nothing was set
	 * yet.
	 */
	@Override
	public View getSelectedView() {
		
		View selectedView = null;
		if (isInTouchMode())
        {
			final int itemCount = getCount();
			
	        final int selectedPos = lastSetPosition;
	        
            final int firstPos = getFirstVisiblePosition();
            if (itemCount > 0 && selectedPos >= 0)
            {
                final int childIndex = selectedPos - firstPos;
                if (childIndex >= 0 && childIndex < getChildCount())
                {
                    selectedView = getChildAt(childIndex);
                }
            }
        }
		else
			selectedView = super.getSelectedView();
		
		return selectedView;
	}

	/**
	 * Takes a list position, header included. A wrapping adapter is unwrapped first; without a
	 * SelectableAdapter every row counts as selectable, and without any adapter none does.
	 */
	public final boolean isItemSelectable(int pos) {
		boolean result = false;
		ListAdapter adapter = this.getAdapter();
		if (null == adapter) {
			result = false;
		} else {
			if (adapter instanceof WrapperListAdapter) {
				adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
			}
			// list positions are shifted by one for the blank header
			if (adapter instanceof SelectableAdapter) {
				result = ((SelectableAdapter) adapter).isItemSelectable(pos - 1);
			} else {
				result = true;
			}
		}
		return result;
	}
}
