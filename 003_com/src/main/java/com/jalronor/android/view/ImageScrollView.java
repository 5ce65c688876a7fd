package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belnovio.android.util.ImageLoader2;
import com.jalronor.android.model.MListItemData;
import com.jalronor.android.model.WebVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * Head carousel of a program list: the current image in the middle with its neighbours cut off at
 * both sides. LEFT/RIGHT flip, a timer flips forward while auto-scroll runs, and a click reports
 * the item in the middle.
 */
public class ImageScrollView extends FrameLayout {

	public interface FlipClickListener {
		void onFlipClicked(Object data);
	}

	private static final int FLIP_DELAY = 5000;

	private final List<MListItemData> items = new ArrayList<MListItemData>();
	// left neighbour, middle, right neighbour
	private final ImageView[] slots = new ImageView[3];
	private int current = 0;
	private FlipClickListener flipClickListener;
	private boolean autoScroll = false;

	private final Runnable flipTask = new Runnable() {
		@Override
		public void run() {
			flip(1);
			postDelayed(this, FLIP_DELAY);
		}
	};

	public ImageScrollView(Context context) {
		super(context);
		init();
	}

	public ImageScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ImageScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setFocusable(true);
		setClipChildren(true);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flipClickListener != null && current < items.size()) {
					flipClickListener.onFlipClicked(items.get(current));
				}
			}
		});
	}

	/**
	 * Lays out the carousel: the view is height tall, each image itemWidth x itemHeight, the middle
	 * image at centerLeft and its left neighbour at leftLeft (the right one mirrors it);
	 * farLeft is where an image leaving to the left ends.
	 */
	public final void setData(List<MListItemData> list, int width, int height, int itemWidth, int itemHeight,
			int centerLeft, int leftLeft, int farLeft) {
		items.clear();
		if (list != null) {
			items.addAll(list);
		}
		current = 0;
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp != null) {
			lp.height = height;
			setLayoutParams(lp);
		}
		removeAllViews();
		int[] lefts = { leftLeft, centerLeft, 2 * centerLeft - leftLeft };
		for (int i = 0; i < slots.length; i++) {
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(itemWidth, itemHeight);
			p.leftMargin = lefts[i];
			addView(image, p);
			slots[i] = image;
		}
		slots[1].bringToFront();
		showCurrent();
	}

	public final void setFlipClickListener(FlipClickListener listener) {
		flipClickListener = listener;
	}

	public final void startAutoScroll() {
		removeCallbacks(flipTask);
		autoScroll = true;
		postDelayed(flipTask, FLIP_DELAY);
	}

	public final void stopAutoScroll() {
		autoScroll = false;
		removeCallbacks(flipTask);
	}

	/**
	 * Stops the timer and drops the images.
	 */
	public final void release() {
		stopAutoScroll();
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null) {
				slots[i].setImageDrawable(null);
			}
		}
		items.clear();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// LEFT on the first image and RIGHT on the last one leave the carousel.
		if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT && current > 0)
				|| (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && current < items.size() - 1)) {
			flip(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : -1);
			if (autoScroll) {
				startAutoScroll();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void flip(int step) {
		if (items.size() > 1) {
			current = (current + step + items.size()) % items.size();
			showCurrent();
		}
	}

	private void showCurrent() {
		int count = items.size();
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] == null) {
				continue;
			}
			if (count == 0 || (count == 1 && i != 1)) {
				slots[i].setImageDrawable(null);
				continue;
			}
			int index = (current + i - 1 + count) % count;
			String url = items.get(index).imgUrl;
			ImageLoader2.getInstance().loadImage(this, slots[i], url, WebVideo.getIconPath(url), index);
		}
	}
}
