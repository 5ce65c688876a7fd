/*
 * Builds a row of clickable menu items inside a child layout that is looked up by id once
 * inflation finishes, and reports item clicks and the menu key to a listener supplied by the
 * caller. setItems stores the listener and, on the UI thread, replaces all item views with freshly
 * inflated ones. Each item view is tagged with its title resource id. dispatchKeyEvent sends the
 * menu key to the same listener. Detaching clears both the content layout and the listener, and
 * onAttachedToWindow looks the layout up again.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.v2.R;

public class MenuView extends LinearLayout {
	
	LinearLayout contentLayout;
	
	public interface MenuListener {
		public void onItemSelected(int position);
		public boolean onMenuKey();
	}
	MenuListener listener;
	public MenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MenuView(Context context) {
		super(context);
	}
	
    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    	
    	if (!isInEditMode()) {
    		contentLayout = (LinearLayout)findViewById(R.id.menuContentLayout);
    	}
    }
    
    /**
     * Titles and images are parallel arrays of resource ids, and images may be null or shorter
     * than titles; an item without an image hides its image view. The call is ignored when titles
     * is null or empty, or when the content layout has not been found yet; in that case the
     * listener is not stored either.
     */
    public final void setItems(final int[] titles, final int[] images, MenuListener listener) {
    	if (titles == null || titles.length == 0)
    		return;
        int length = titles.length;
        // Every entry is true, so each item view, caption and image is enabled.
        final boolean[] enables = new boolean[length];
        for (int i = 0; i < length; i++) {
            enables[i] = true;
        }
    	
    	if (contentLayout != null) {
    		this.listener = listener;
    		Utility.runInUIThread(new Runnable() {
    			@Override
    			public final void run() {
    				// Checked again inside the runnable because detach sets this field to null.
    				if (contentLayout == null)
    					return;
    				contentLayout.removeAllViews();
    				if (titles == null || titles.length == 0)
    					return;
					int viewWidth = (int)getResources().getDimension(R.dimen.dp_128);
    				int margin = (int)getResources().getDimension(R.dimen.dp_40);
    				OnClickListener onclickLogIn = new OnClickListener() {
						@Override
						public void onClick(View v) {
			    			// The tag is the title resource id set further down, so onItemSelected
			    			// receives that id, not the item's index in the row.
			    			if (MenuView.this.listener != null && v.getTag() != null && v.getTag() instanceof Integer) {
			    				v.setSelected(true);
			    				MenuView.this.listener.onItemSelected(((Integer)v.getTag()).intValue());
			    			}
						}
					};
					
					RelativeLayout itemLayout;
					LayoutParams params;
					TextView caption;
					ImageView img;
					int length = titles.length;
    				for (int i = 0; i < length; i++) {
        				// Inflated without a parent, so the item's size comes only from the params
        				// built below.
        				itemLayout = (RelativeLayout)LayoutInflater.from(getContext()).inflate(R.layout.menuitemview_layout, null); 
        				if (itemLayout != null) {
        					caption = (TextView)itemLayout.findViewById(R.id.title);
        					caption.setText(titles[i]);
        					caption.setEnabled(enables[i]);
            				img = (ImageView)itemLayout.findViewById(R.id.img);
            				if (images != null && images.length > i) {
            					img.setVisibility(View.VISIBLE);
            					img.setImageResource(images[i]);
            					img.setEnabled(enables[i]);
            				} else
            					img.setVisibility(View.GONE);
            				itemLayout.setEnabled(enables[i]);
                    		itemLayout.setTag(Integer.valueOf(titles[i]));
                    		itemLayout.setOnClickListener(onclickLogIn);
                			// Each item is a dp_128 square. Only the first item gets the extra
                			// dp_78 left margin, and every item gets a dp_40 right margin.
                			params = new LayoutParams(viewWidth, viewWidth);
                			if (i == 0)
                				params.leftMargin = (int)getResources().getDimension(R.dimen.dp_78);
            				params.rightMargin = margin;
    						contentLayout.addView(itemLayout, params);
        				}
					}
    				contentLayout.requestFocus();
    			}
    		});
    	}
    }
    
    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	// Covers re-attaching after detach has cleared the layout, when onFinishInflate does not
    	// run again.
    	if (contentLayout == null && !isInEditMode()) {
    		contentLayout = (LinearLayout)findViewById(R.id.menuContentLayout);
    	}
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
    		// Menu key down returns the listener's answer, or true when there is no listener.
    		// Every other menu key action returns true, so the menu key never reaches the
    		// superclass.
    		return event.getAction() == KeyEvent.ACTION_DOWN ? (listener != null ? listener.onMenuKey() : true) : true;
    	}
    	return super.dispatchKeyEvent(event);
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	// With these cleared, setItems does nothing until the next attach finds the layout again.
    	contentLayout = null;
    	listener = null;
    	super.onDetachedFromWindow();
    }
}
