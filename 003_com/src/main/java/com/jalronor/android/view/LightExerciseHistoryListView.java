/*
 * Shows history records as maps through the list's RecordAdapter and handles keys at the list
 * edge. After inflation it turns on key handling and installs an edge key listener in which Back
 * returns focus to lastFocusedView when one is set. It also forwards the inner list's focus
 * changes to onListFocusChanged. clearAdapter and setRecords act only when the adapter is a
 * RecordAdapter.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.jalronor.android.adapter.RecordAdapter;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.widget.MRListView;

import java.util.ArrayList;
import java.util.HashMap;

public class LightExerciseHistoryListView extends MRListView {
    
    /**
     * Target for the Back key; cleared by clearAdapter.
     */
    private View lastFocusedView = null;
    
    public LightExerciseHistoryListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LightExerciseHistoryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LightExerciseHistoryListView(Context context) {
        super(context);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if(!isInEditMode()) {
            keyEnabled = true;
            // The edge listener receives the dp_64 dimension in pixels; only Back is handled, and
            // only while lastFocusedView is non-null.
            setEdgeKeyListener(getContext().getResources().getDimensionPixelSize(R.dimen.dp_64), new OnKeyListener() {
                
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean handled = false;
                    switch(keyCode){
                    case KeyEvent.KEYCODE_BACK:
                        if(lastFocusedView != null){
                            lastFocusedView.requestFocus();
                            handled = true;
                        }
                        break;
                    }
                    return handled;
                }
            });
            innerList.setOnFocusChangeListener(new OnFocusChangeListener() {
                
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    onListFocusChanged(hasFocus);
                }
            });
        }
    }

    /**
     * Only a RecordAdapter is cleared and dropped; any other adapter is left in place.
     */
    public final void clearAdapter() {
        if (adapter != null && adapter instanceof RecordAdapter) {
            ((RecordAdapter)adapter).clear();
            adapter = null;
        }
        lastFocusedView = null;
    }
    
    /**
     * After new records are pushed, the layout is refreshed and focus-dependent state is reset as
     * if the list had lost focus.
     */
    public final void setRecords(ArrayList<HashMap<String, Object>> records) {
        if (adapter != null && adapter instanceof RecordAdapter) {
            ((RecordAdapter)adapter).setRecords(records);
        }
        refreshLayout();
        onListFocusChanged(false);
    }

}
