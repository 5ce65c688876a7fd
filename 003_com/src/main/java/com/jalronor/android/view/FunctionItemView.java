/*
 * A focusable row that shows a title plus either the current option name or a description, with
 * prev/next controls that step through the options of a FunctionItemData. Left/right keys and
 * button clicks update the shown name at once, but the new value reaches the Callback only through
 * commitRunnable, posted 200 ms after the last step, so a fast series of steps reports once.
 * Confirming by click, center or enter reports right away for items with no options. Presses on
 * certain tags feed two timed counters whose runnables later check and reset them; setData and
 * focus changes also reset them.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.belnovio.android.util.Utility;
import com.jalronor.android.model.FunctionItemData;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.widget.MRTextView;
import com.jalronor.android.DimenUtil;

public class FunctionItemView extends RelativeLayout
{
	public interface Callback
	{
		void onValueChanged(int tag, Object value);
	}

	private MRTextView titleView, nameView;
	private View prevButton, nextButton, lineView;
	private FunctionItemData data;
	private Callback listener = null;
	
	/**
	 * Packed counter read by debugRunnable: tens count left releases or early confirms, thousands
	 * count right releases or later confirms.
	 */
	private int holdCount = 0;
	/**
	 * Nonzero once a left-release sequence has started on a tag 5002 item; it is only ever
	 * compared with zero.
	 */
	private long holdStartTime = 0;
	private int repeatCount = 0;
	
	private final Handler mainHandler = Utility.getMainHandler();
	
	/**
	 * Reports the value picked by the latest step; each step removes and reposts it, so only the
	 * last of a rapid series runs. Items with fewer than two options never report here.
	 */
	private final Runnable commitRunnable = new Runnable()
	{
		@Override
		public final void run()
		{
			if (data != null && listener != null && data.getCount() >= 2)
				listener.onValueChanged(data.tag, data.getCurrentValue());
		}
	};
	
	// Turns on debug mode once the expected key sequence was entered in time
	private Runnable debugRunnable = new Runnable()
	{
		@Override
		public final void run()
		{
			// Six left releases then six right releases on tag 5002 give 60 + 6000 = 6060, and
			// 6060 / 1000 = 6 and 6060 % 1000 / 10 = 6 both pass. Nine confirms on tag 5003 climb
			// to 60, then 2060, 4060 and 6060.
			if (holdCount / 1000 >= 6 && holdCount % 1000 / 10 >= 6)
			{
				Utility.DEBUG = true;
				DimenUtil.showToast(getContext(), getContext().getString(R.string.debug_opened));
			}
			// Reset whether or not the check passed, so the next sequence starts a fresh window.
			holdStartTime = 0;
			holdCount = 0;
		}
	};

	private Runnable repeatRunnable = new Runnable()
	{
		@Override
		public final void run()
		{
			// Runs 3 s after the first counted press. Six or more counted presses in that window
			// send tag 5030 with a null value; those are confirms on tag 5004 or right releases on
			// tag 5011.
			if (repeatCount >= 6 && listener != null)
			{
				listener.onValueChanged(5030, null);
			}
			repeatCount = 0;
		}
	};

	public FunctionItemView(Context context) {
		super(context);
	}

	public FunctionItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FunctionItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Child references are looked up again because onDetachedFromWindow clears them; listener
		// and data stay null until they are set again.
		if (!isInEditMode())
		{
			titleView = (MRTextView)findViewById(R.id.TitleTextView);
			nameView = (MRTextView)findViewById(R.id.NameTextView);
			prevButton = findViewById(R.id.PrevButton);
			nextButton = findViewById(R.id.NextButton);
			lineView = findViewById(R.id.line);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// debugRunnable was posted through the view and commitRunnable through the shared main
		// handler, so each is removed from the queue it went into.
		removeCallbacks(debugRunnable);
		mainHandler.removeCallbacks(commitRunnable);
		listener = null;
		titleView = null;
		nameView = null;
		prevButton = null;
		nextButton = null;
		lineView = null;
		data = null;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (!isInEditMode())
		{
			titleView = (MRTextView)findViewById(R.id.TitleTextView);
			nameView = (MRTextView)findViewById(R.id.NameTextView);
			prevButton = findViewById(R.id.PrevButton);
			lineView = findViewById(R.id.line);
			// The listener reads the button fields at click time, so nextButton is still matched
			// even though it is looked up after this point.
			OnClickListener clickListener = new OnClickListener()
			{
				@Override
				public final void onClick(View v)
				{
					if (v == prevButton || v == nextButton)
					{
						mainHandler.removeCallbacks(commitRunnable);
						v.setPressed(true);
						if (v == prevButton)
							movePrev();
						else if (v == nextButton)
							moveNext();
						// Same 200 ms delay as the key-up path; a new click inside it cancels the
						// earlier commit.
						mainHandler.postDelayed(commitRunnable, 200);
						v.setPressed(false);
					}
					else if (v == FunctionItemView.this)
					{
						onConfirm();
					}
				}
			};
			if (prevButton != null)
				prevButton.setOnClickListener(clickListener);
			nextButton = findViewById(R.id.NextButton);
			if (nextButton != null)
				nextButton.setOnClickListener(clickListener);
			setOnClickListener(clickListener);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}

	public final void setCallback(Callback listener) {
		this.listener = listener;
	}

	public final void setData(FunctionItemData data) {
		this.data = data;
		if (this.data != null) {
			setTag(this.data.tag);
			if (titleView != null)
				titleView.setText(this.data.title);
			if (nameView != null) {
				// Items with options show the current option name. Items without options fall back
				// to desc, and a descColor of 0 leaves the text color as it was.
				if (this.data.getCount() > 0) {
					nameView.setVisibility(View.VISIBLE);
					nameView.setText(data.getCurrentName());
				} else if (!Utility.stringIsEmpty(data.desc)) {
					nameView.setVisibility(View.VISIBLE);
					nameView.setText(data.desc);
					if (data.descColor != 0)
						nameView.setTextColor(data.descColor);
				} else {
					nameView.setVisibility(View.INVISIBLE);
				}
			}
			if (prevButton != null)
				prevButton.setVisibility(this.data.getCount() > 0 ? View.VISIBLE : View.INVISIBLE);
			if (nextButton != null)
				nextButton.setVisibility(this.data.getCount() > 0 ? View.VISIBLE : View.INVISIBLE);
			// Counts gathered under the previous data's tag must not carry over into the new tag's
			// sequences.
			holdCount = 0;
			holdStartTime = 0;
			repeatCount = 0;
		}
	}

	private void moveNext()
	{
		// Stepping needs at least two options and a registered listener; otherwise the index and
		// the shown name stay unchanged.
		if (data != null && listener != null && data.getCount() >= 2){
			data.toNext();
			if (nameView != null)
				nameView.setText(data.getCurrentName());
		}
	}

	private void movePrev()
	{
		if (data != null && listener != null && data.getCount() >= 2){
			data.toPrev();
			if (nameView != null)
				nameView.setText(data.getCurrentName());
		}
	}

	private void onConfirm()
	{
		// The first confirm on tag 5003 opens the 5 s window. Later confirms add 10 until
		// holdCount reaches 60, then 2000 each. A confirm on any other item clears holdCount.
		if (data != null && data.tag == 5003) {
			if (holdCount == 0) {
				removeCallbacks(debugRunnable);
				postDelayed(debugRunnable, 5000);
			}
			if (holdCount < 60)
				holdCount += 10;
			else
				holdCount += 2000;
		} else {
			holdCount = 0;
		}
		if (data != null && data.tag == 5004) {
			// The first confirm on tag 5004 opens a 3 s window for repeatRunnable; confirms on
			// other items clear the count.
			if (repeatCount == 0) {
				removeCallbacks(repeatRunnable);
				postDelayed(repeatRunnable, 3000);
			}
			repeatCount ++;
		} else {
			repeatCount = 0;
		}
		// Items with no options report on confirm. Items with options report only through
		// commitRunnable.
		if (data != null && listener != null && data.getCount() <= 0)
			listener.onValueChanged(data.tag, data.getCurrentValue());
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean consumed = super.dispatchKeyEvent(event);
		return consumed;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = true;
		// Left and right are consumed even while disabled. When enabled, key down cancels any
		// pending commit and shows the button as pressed; the matching key up reposts the commit
		// and releases it.
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && prevButton != null)
		{
			if (isEnabled())
			{
				mainHandler.removeCallbacks(commitRunnable);
				prevButton.setPressed(true);
				movePrev();
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && nextButton != null)
		{
			if (isEnabled())
			{
				mainHandler.removeCallbacks(commitRunnable);
				nextButton.setPressed(true);
				moveNext();
			}
		}
		else
		{
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean consumed = true;
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && prevButton != null)
		{
			if (isEnabled())
			{
				mainHandler.removeCallbacks(commitRunnable);
				mainHandler.postDelayed(commitRunnable, 200);
				prevButton.setPressed(false);
			}
			// On tag 5002 the first left release starts the 5 s window and zeroes holdCount, and
			// every left release then adds 10.
			if (data != null && data.tag == 5002)
			{
				if (holdStartTime == 0) {
					holdStartTime = System.currentTimeMillis();
					removeCallbacks(debugRunnable);
					postDelayed(debugRunnable, 5000);
					holdCount = 0;
				}
				holdCount += 10;
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && nextButton != null)
		{
			if (isEnabled())
			{
				mainHandler.removeCallbacks(commitRunnable);
				mainHandler.postDelayed(commitRunnable, 200);
				nextButton.setPressed(false);
			}
			if (data != null && data.tag == 5002)
			{
				// A right release counts only after a left release has started the sequence, so
				// holdCount is already above zero.
				if (holdCount > 0) {
					holdCount += 1000;
				}
			}
			else if (data != null && data.tag == 5011)
			{
				if (repeatCount == 0) {
					removeCallbacks(repeatRunnable);
					postDelayed(repeatRunnable, 3000);
				}
				repeatCount ++;
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
		{
			if (isEnabled())
			{
				onConfirm();
			}
		}
		else
		{
			consumed = super.onKeyUp(keyCode, event);
		}
		return consumed;
	}
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// Selection follows focus. Gaining or losing focus drops any partial sequence along with
		// its pending runnables.
		setSelected(gainFocus);
		holdCount = 0;
		holdStartTime = 0;
		repeatCount = 0;
		removeCallbacks(debugRunnable);
		removeCallbacks(repeatRunnable);
	}

	public final void showDivider(boolean visible)
	{
		if (lineView != null)
		{
			lineView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
