/*
 * Wraps a caller's view in an inflated RelativeLayout container and shows it in a full-width,
 * focusable PopupWindow over the Activity's root view. PopupMode decides how the content is sized
 * and aligned inside the container, and whether the window is shown at the bottom or the center. A
 * tap on the container around the content dismisses the panel. dismiss() drops the window and its
 * references, so show() does nothing on that instance afterwards.
 */
package com.jalronor.android.view.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.jalronor.android.v2.R;

import java.util.ArrayList;

public final class PopupPanel
{
	private RelativeLayout container;
	private View contentView;
	private PopupWindow popupWindow;
	private Context context;
	/**
	 * Default margins in pixels, used only by the Bottom mode (top margin) and the Center mode
	 * (all four).
	 */
	private int marginTop = 40;
	private int marginBottom = 40;
	private int marginRight = 20;
	private int marginLeft = 20;
	/**
	 * Fixed content height in pixels for the Bottom mode; 0 means wrap content.
	 */
	private int contentHeight = 0;
	private PopupMode mode;
	private Callback dismissListener;
	private ArrayList<Integer> pendingIds;
	private String tag;
	private Object payload;
	
	public interface Callback{}
	
	public PopupPanel(Context ctx, View view, int height, PopupMode m)
	{
		context = ctx;
		container = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.mractionview, null, false);
		contentView = view;
		mode = m;
		contentHeight = height;
		
		if(contentView != null && container != null)
		{
			RelativeLayout.LayoutParams lp = null;
			
			if(mode == PopupMode.Bottom)
			{
				// Bottom mode: full width, with height contentHeight when positive, else wrap.
				// With height 0 the content also gets a top margin of 40, so it never reaches the
				// top edge.
				lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,contentHeight>0?contentHeight:LayoutParams.WRAP_CONTENT);
				
				if(contentHeight == 0)
					lp.topMargin = marginTop;
				
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				
			}
			else if(mode == PopupMode.Center)
			{
				// Center mode fills the container minus the margins: 20 on the sides and 40 at the
				// top and bottom.
				lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
				
				lp.topMargin = marginTop;
				lp.bottomMargin = marginBottom;
				lp.rightMargin = marginRight;
				lp.leftMargin = marginLeft;
				
				lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			}
			else if(mode == PopupMode.Right)
			{
				lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			}
			else if(mode == PopupMode.CenterDropDownView)
			{
				lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			}
			else if(mode == PopupMode.CenterWrapContent)
			{
				lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			}else if(mode == PopupMode.HeightWrapContentBottom)
			{
				// Content is centered in the container, but the container itself wraps its height
				// (see h below) and the window is shown at the bottom.
				lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			}
			
			container.addView(contentView,lp);
			
			// Tapping the container outside the content closes the panel and releases its
			// references.
			container.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) 
				{
					PopupPanel.this.dismiss();
				}
				
			});
			
			// consumes clicks on the content so they do not dismiss the panel
			contentView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) 
				{
				}
				
			});
		}
		
		// Only HeightWrapContentBottom lets the window wrap its height; every other mode covers
		// the full screen height.
		int h = mode==PopupMode.HeightWrapContentBottom?LayoutParams.WRAP_CONTENT:LayoutParams.MATCH_PARENT;

		popupWindow = new PopupWindow(container,LayoutParams.MATCH_PARENT,h);
		// A non-null background together with focusability lets the window close on outside
		// touches and the back key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
	}
	
	public View getContainer()
	{
		return container;
	}
	
	public void show()
	{
		if (popupWindow != null) 
		{				
			// The context must be an Activity for this cast; after dismiss(), popupWindow is null,
			// so this is skipped.
			View rootView = ((Activity)context).findViewById(android.R.id.content).getRootView();
			
			// Both bottom modes anchor to the bottom edge; all others are centered.
			if(mode == PopupMode.Bottom || mode == PopupMode.HeightWrapContentBottom)
			{
				popupWindow.showAtLocation(rootView,Gravity.BOTTOM,0,0);
			}
			else 
			{
				popupWindow.showAtLocation(rootView,Gravity.CENTER,0,0);
			}
		}
	}
	
	/**
	 * Also clears context, listener, ids, tag, view and payload, so the panel cannot be shown
	 * again.
	 */
	public void dismiss()
	{
		if(popupWindow != null && popupWindow.isShowing())
			popupWindow.dismiss();
		
		popupWindow = null;
		context = null;
		dismissListener = null;
		pendingIds = null;
		tag = null;
		contentView = null;
		payload = null;
	}
	
	public enum PopupMode
	{
		Bottom,
		Center,
		Right,
		CenterDropDownView,
		CenterWrapContent,
		HeightWrapContentBottom
	}
}
