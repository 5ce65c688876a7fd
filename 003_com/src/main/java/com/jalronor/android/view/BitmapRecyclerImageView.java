package com.jalronor.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalronor.android.BitmapRecycler;

public class BitmapRecyclerImageView extends ImageView {

	public BitmapRecyclerImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public BitmapRecyclerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Passing null ends the tracking of the current bitmap when the view leaves the window.
		setImageBitmap(null);
		super.onDetachedFromWindow();
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		// The previous bitmap is released before the new one is attached; null attaches nothing
		// new.
		BitmapRecycler.recycle(this);
		BitmapRecycler.add(this, bm);
		super.setImageBitmap(bm);
	}

}
