/*
 * Receives scroll positions plus a state: 0 when ScrollStateMonitor sees a scroll start, 1 when it
 * sees a stop.
 */
package com.jalronor.android.view.widget;

public interface ScrollStateListener {
	
	public void onScrollStateChanged(int l, int t, int oldl, int oldt,int state);

}
