/*
 * On-screen search keyboard driven by D-pad or touch, made of InputCharView keys in
 * inputContainer, three buttons (chinese, back and clear) and an edit box. onFinishInflate finds
 * the views, and bindListeners attaches shared focus, key, click and touch listeners to them.
 * bindListeners does nothing once detach has cleared inputContainer. Focus changes recolour and
 * scale the keys and remember the last focused view other than the edit box, which getFocusTarget
 * uses to restore focus on attach. Presses toward an edge play a shake instead of moving focus.
 * Typed text is trimmed, capped at 13 characters and passed to the TextChangeListener, while back
 * and clear are forwarded to a hosting SearchActivity.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.activity.SearchActivity;
import com.jalronor.android.v2.R;

public class SearchInputView extends LinearLayout {

	private ViewGroup inputContainer;
	private RelativeLayout inputBoxContainer;
	private EditText inputEditText;
	private Button backButton;
	private Button clearButton;
	private Button chineseButton;
	private View lastFocusedView;
	private TextChangeListener listener = null;
	
	// Nudges the view towards the pressed direction when focus cannot move further
	private static void shakeView(View view, int keyCode) {
		// Offsets are fractions of the view's own size. LEFT gives (-0.2, 0), UP keeps the default
		// (0, -0.2), DOWN gives (0, 0.2) and any other key gives (0, 0), so only the scale plays.
		float toY = -0.2F;
		if (view != null) {
			AnimationSet set = new AnimationSet(true);
			set.cancel();
			float toX;
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				toX = -0.2F;
				toY = 0.0F;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				toX = 0.0F;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				toY = 0.2F;
				toX = 0.0F;
			} else {
				toY = 0.0F;
				toX = 0.0F;
			}
			// Scaling from 1.1 to 1.1 holds the enlarged focused size while the shake runs. The
			// infinite repeat keeps that size after the one out-and-back translation of 75 ms each
			// way.
			Animation scale = new ScaleAnimation(1.1F, 1.1F, 1.1F, 1.1F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
			scale.setInterpolator(new LinearInterpolator());
			scale.setDuration(75L);
			scale.setRepeatCount(Animation.INFINITE);
			scale.setFillAfter(true);
			set.addAnimation(scale);
			Animation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, toX,
					Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, toY);
			translate.setDuration(75L);
			translate.setRepeatCount(1);
			translate.setRepeatMode(Animation.REVERSE);
			translate.setFillAfter(true);
			set.addAnimation(translate);
			view.startAnimation(set);
		}
	}
	
	// Enlarges the view when it gains focus and shrinks it back when it loses focus
	private static void scaleView(View view, boolean focused) {
		if (view != null) {
			if (focused) {
				// clearAnimation first replaces any running shake or scale. fillAfter keeps the
				// end size, 1.1 when focused and 1.0 otherwise.
				view.clearAnimation();
				ScaleAnimation animation = new ScaleAnimation(1.0F, 1.1F, 1.0F, 1.1F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
				animation.setDuration(150L);
				animation.setFillAfter(true);
				view.startAnimation(animation);
			} else {
				view.clearAnimation();
				ScaleAnimation animation = new ScaleAnimation(1.1F, 1.0F, 1.1F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
				animation.setDuration(150L);
				animation.setFillAfter(true);
				view.startAnimation(animation);
			}
		}
	}
	
	public SearchInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public SearchInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public SearchInputView(Context context) {
		super(context);
	}

	public interface TextChangeListener {
		public void onQueryChanged(CharSequence text);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restores focus to the last focused key, or to the chinese button, each time the view is
		// attached.
		if (getFocusTarget() != null) {
			getFocusTarget().requestFocus();
		}
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode()) {
			return;
		}
		
		inputBoxContainer = (RelativeLayout)findViewById(R.id.InputBoxContainer);
		chineseButton = (Button)findViewById(R.id.InputCharChinese);
		backButton = (Button)findViewById(R.id.InputCharBack);
		clearButton = (Button)findViewById(R.id.InputCharClear);
		inputContainer = (ViewGroup)findViewById(R.id.InputContainer);
		inputEditText = (EditText)findViewById(R.id.InputEditText);
		// On TV the edit box is not focusable, so D-pad focus skips it until the chinese button
		// enables it.
		if (Utility.isTV()) {
			inputEditText.setFocusable(false);
		}
		
	}
	@Override
	protected void onDetachedFromWindow() {
		// With this null, any later call to bindListeners returns without binding.
		inputContainer = null;
		super.onDetachedFromWindow();
	}
	public final void setTextChangeListener(TextChangeListener listener) {
		this.listener = listener;
	}
	public final void bindListeners(InputCharView.InputCharListener inputCharListener) {
		if (inputContainer == null) {
			return;
		}
		OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {
			@Override
			public final void onFocusChange(View v, boolean hasFocus) {
				// Keys and the three buttons switch between the focused and unfocused text
				// colours.
				if (v instanceof InputCharView) {
					((InputCharView)v).getCenterView().setTextColor(getResources().getColor(hasFocus ? R.color.color_white_real : R.color.color_white_alpha_alpha60));
				} else if (v == chineseButton || v == backButton || v == clearButton) {
					((Button)v).setTextColor(getResources().getColor(hasFocus ? R.color.color_white_real : R.color.color_white_alpha_alpha60));
				}
				// For the edit box, the container's selected state follows focus. On TV, losing
				// focus makes the box unfocusable again, and every other view scales instead.
				if (v == inputEditText) {
					if (inputBoxContainer != null) {
						inputBoxContainer.setSelected(hasFocus);
					}
					if (!hasFocus && Utility.isTV()) {
						inputEditText.setFocusable(false);
					}
				} else {
					scaleView(v, hasFocus);
				}
				// Only views other than the edit box are remembered, so getFocusTarget never
				// returns the edit box.
				if (v != inputEditText  && hasFocus) {
					lastFocusedView = v;
				}
			}
		};
		OnKeyListener onKeyListener = new OnKeyListener() {
			@Override
			public final boolean onKey(View v, int keyCode, KeyEvent event) {
				int action = event.getAction();
				// On TV, the down press gives scaleView false and shrinks the view, and the
				// release gives true and enlarges it again as press feedback. Off TV the argument
				// is always true.
				if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
						keyCode == KeyEvent.KEYCODE_ENTER) {
					scaleView(v, action != KeyEvent.ACTION_DOWN || !Utility.isTV());
				}
				// The three buttons swallow UP presses with a shake, so focus cannot leave upward
				// from them.
				if ((v == chineseButton || v == backButton || v == clearButton) &&
						keyCode == KeyEvent.KEYCODE_DPAD_UP && 
						action == KeyEvent.ACTION_DOWN) {
					shakeView(v, keyCode);
					return true;
				}
				// Left-column keys shake and consume LEFT. Without a break, the switch simply
				// ends.
				switch (v.getId()) {
				case R.id.InputCharA:
				case R.id.InputCharG:
				case R.id.InputCharM:
				case R.id.InputCharS:
				case R.id.InputCharY:
				case R.id.InputChar5:
					if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && 
							action == KeyEvent.ACTION_DOWN) {
						shakeView(v, keyCode);
						return true;
					}
				}
				// These keys shake and consume DOWN. InputChar5 is in both groups, so it blocks
				// both LEFT and DOWN.
				switch (v.getId()) {
				case R.id.InputChar5:
				case R.id.InputChar6:
				case R.id.InputChar7:
				case R.id.InputChar8:
				case R.id.InputChar9:
				case R.id.InputChar0:
					if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN &&
					action == KeyEvent.ACTION_DOWN) {
						shakeView(v, keyCode);
						return true;
					}
				}
				// Any other key is left unconsumed, so normal focus search moves between the keys.
				return false;
			}
			
		};
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public final void onClick(View v) {
				Context context = v.getContext();
				// The chinese button makes the edit box focusable, focuses it and shows the soft
				// keyboard.
				if (v == chineseButton) {
					if (inputEditText != null) {
						inputEditText.setFocusable(true);
						inputEditText.requestFocus();
						if (inputEditText != null) {
							InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);    
							imm.showSoftInput(inputEditText, 0);
						}
					}
				} else if (v == backButton) {
					// Back and clear are forwarded only when the context is a SearchActivity.
					// Focus is then taken back to the pressed button.
					if (context != null && context instanceof SearchActivity) {
						((SearchActivity)context).onBackspacePressed();
					}
					backButton.requestFocus();
				} else if (v == clearButton) {
					if (context != null && context instanceof SearchActivity) {
						((SearchActivity)context).onClearPressed();
					}
					clearButton.requestFocus();
				}
			}
		};
		OnTouchListener onTouchListener = new OnTouchListener() {
			@Override
			public final boolean onTouch(View v, MotionEvent event) {
				// Buttons take focus and pressed state on touch down and click on touch up,
				// consuming both. Other actions, and other views, return false.
				if (v == chineseButton || v == backButton || v == clearButton) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.requestFocus();
						v.setPressed(true);
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setPressed(false);
						v.performClick();
						return true;
					}
				}
				return false;
			}
		};
		// Only InputCharView children get the key listener, the focus listener and the
		// InputCharListener. They get no click or touch listener here.
		for (int i = 0; i < inputContainer.getChildCount(); i++) {
			View v = inputContainer.getChildAt(i);
			if (v instanceof InputCharView) {
				((InputCharView)v).setListener(inputCharListener);
				v.setOnFocusChangeListener(onFocusChangeListener);
				v.setOnKeyListener(onKeyListener);
			}
		}
		if (chineseButton != null) {
			chineseButton.setOnFocusChangeListener(onFocusChangeListener);
			chineseButton.setOnKeyListener(onKeyListener);
			chineseButton.setOnClickListener(onClickListener);
			chineseButton.setOnTouchListener(onTouchListener);
		}
		if (backButton != null) {
			backButton.setOnFocusChangeListener(onFocusChangeListener);
			backButton.setOnKeyListener(onKeyListener);
			backButton.setOnClickListener(onClickListener);
			backButton.setOnTouchListener(onTouchListener);
		}
		if (clearButton != null) {
			clearButton.setOnFocusChangeListener(onFocusChangeListener);
			clearButton.setOnKeyListener(onKeyListener);
			clearButton.setOnClickListener(onClickListener);
			clearButton.setOnTouchListener(onTouchListener);
		}
		if (inputEditText != null) {
			inputEditText.setOnFocusChangeListener(onFocusChangeListener);
			inputEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public final void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
				@Override
				public final void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				@Override
				public final void afterTextChanged(Editable s) {
					// The trimmed text is checked for length. A 15-character entry is cut to its
					// first 13 characters and set back with the cursor at the end. That setText
					// runs this watcher again, which then reports the 13 characters to the
					// listener.
					String newText = inputEditText.getText().toString().trim();
					if (newText != null && newText.length() > 13) {
						newText = newText.substring(0, 13);
						inputEditText.setText(newText);
						inputEditText.setSelection(newText.length());
					} else if (listener != null) {
						listener.onQueryChanged(newText);
					}
				}
			});
			inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public final boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// On done, null or none actions, focus moves to the chinese button if the edit
					// box has focus or is selected, and the soft keyboard is hidden. Returning
					// false lets default handling continue.
					if (actionId == EditorInfo.IME_ACTION_DONE
							|| actionId == EditorInfo.IME_NULL
							|| actionId == EditorInfo.IME_ACTION_NONE) {
						if (inputEditText.isFocused() || 
								inputBoxContainer.isSelected() ||
								inputEditText.isSelected()) {
							chineseButton.requestFocus();
						}
						if (inputEditText != null) {
							InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					        imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
						}
					}
					return false;
				}
			});
		}
	}
	public final View getFocusTarget() {
		// Falls back to the chinese button until some other view has been focused.
		return lastFocusedView != null ? lastFocusedView : chineseButton;
	}
	public final boolean isNormalCharView(View v) {
		// Returns false for the clear button and the keys F, L, R, X, 4 and 0. Every other view,
		// null included, gives true. The key views are looked up by id on each call.
		if (v == clearButton || 
				v == findViewById(R.id.InputCharF) ||
				v == findViewById(R.id.InputCharL) ||
				v == findViewById(R.id.InputCharR) ||
				v == findViewById(R.id.InputCharX) ||
				v == findViewById(R.id.InputChar4) ||
				v == findViewById(R.id.InputChar0)) {
			return false;
		}
		return true;
	}
}
