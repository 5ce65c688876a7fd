/*
 * A RelativeLayout whose focus search can be taken over by a FocusSearchInterceptor, which may
 * call superFocusSearch to get the default result. The interceptor is dropped on detach. With no
 * touch interceptor, touch interception is the default one, and every dispatched touch event is
 * logged.
 */
package com.jalronor.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.belnovio.android.util.Utility;

public class SearchFocusRelativeLayout extends RelativeLayout{

	public SearchFocusRelativeLayout(Context context) {
		super(context);
	}
	public SearchFocusRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}
	public SearchFocusRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override    
    protected void onDetachedFromWindow() {    
        // Clearing here releases the interceptor, and whatever it references, when the view leaves
        // the window; it has to be set again after a reattach.
        focusSearchInterceptor = null;    
        super.onDetachedFromWindow();   
    } 
	
	public static interface FocusSearchInterceptor
	{
		public View search(View focused, int direction);
	}
	
	private FocusSearchInterceptor focusSearchInterceptor;
	@Override
	public View focusSearch(View focused, int direction)
	{	
		// The interceptor's answer is returned as is, including null.
		return focusSearchInterceptor == null ? super.focusSearch(focused, direction) :
			focusSearchInterceptor.search(focused, direction);
	}
	
	public final View superFocusSearch(View focused, int direction)
	{
		return super.focusSearch(focused, direction);	
	}
	
	public final void setFocusSearchInterceptor(FocusSearchInterceptor interceptor)
	{
		this.focusSearchInterceptor = interceptor;
	}
	
	private View.OnTouchListener touchInterceptor = null;
	
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return touchInterceptor == null ?
                super.onInterceptTouchEvent(ev) :
                    touchInterceptor.onTouch(this, ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	Utility.LogD("my", ev.toString());
    	return super.dispatchTouchEvent(ev);
    }
}
