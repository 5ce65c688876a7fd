/*
 * Search screen that pairs an on-screen character panel with a results view. Panel events edit the
 * text of inputEdit, and query changes from inputView become the keyword of the results. Focus
 * between the two sides is moved by hand: DPAD right from a panel view that is not a character key
 * jumps to the results and blocks the panel. SearchActivity$1 reopens the panel on a left move
 * back. Typed text is capped at 13 characters.
 */
package com.jalronor.android.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalronor.android.v2.R;
import com.jalronor.android.view.InputCharView;
import com.jalronor.android.view.SearchInputView;
import com.jalronor.android.view.SearchResultView;
import com.jalronor.android.DimenUtil;

public class SearchActivity extends MRBaseActivity implements InputCharView.InputCharListener {

	SearchInputView inputView;
	SearchResultView resultView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);

		inputEdit = (EditText) findViewById(R.id.InputEditText);
		inputView = (SearchInputView) findViewById(R.id.SearchInputView);
		resultView = (SearchResultView) findViewById(R.id.SearchResultView);

		resultView.setCharInputListener(this);
		resultView.setFocusSearchInterceptor(new SearchActivity$1(this));

		if (inputView != null) {
			inputView.bindListeners(this);
			inputView.setTextChangeListener(inputListener);
		}
		
		TextView textView = (TextView) findViewById(R.id.SearchTipsTextView);
		SpannableString spannableString = SpannableString.valueOf(this.getString(R.string.search_tips));
		// The ranges [17,22), [43,54) and [63,67) are fixed offsets into the tips string, so
		// editing that string needs them updated; an end past its length makes setSpan throw.
		spannableString.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.color_white_alpha_alpha60)), 17, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.color_white_alpha_alpha60)), 43, 54, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.color_white_alpha_alpha60)), 63, 67, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spannableString);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		View focus = getCurrentFocus();

		// Only key-downs while focus is inside inputView are intercepted; everything else goes to
		// super.
		if (event.getAction() == KeyEvent.ACTION_DOWN && inputView != null && DimenUtil.isDescendantOf(inputView, focus)) {
			switch(event.getKeyCode()){
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				// Right from a normal character key stays in the panel. From any other panel view
				// it moves to the results' focus target, when one exists.
				if (!inputView.isNormalCharView(focus) && resultView != null) {
					View target = resultView.getFocusTarget();
					if (target != null) {
						target.requestFocus();
						inputView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
						return true;
					}
				}
				break;
			}
		}

		return super.dispatchKeyEvent(event);
	}
	
	private EditText inputEdit = null;
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		if (resultView != null) {
			// The results start from an empty keyword once the window is attached.
			resultView.setKeyword("");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        inputView = null;
        resultView = null;
        inputEdit = null;
    }

	@Override
	public void onCharInput(CharSequence text) {
		if (inputEdit != null) {
			inputEdit.setText(text);
		}
	}

	private final int maxInputLength = 13;

	@Override
	public void onTextInput(CharSequence text) {
		// Appends while keeping at most 13 characters. A field already at 13 or more is cut to 12
		// first, and then the joined text is cut to 13. Example: 13 characters plus "ab" gives 12
		// + "ab" = 14, cut to 13, so the last old character is replaced by "a"; 10 plus "xyz"
		// stays at 13.
		if (inputEdit != null && text != null) {
			StringBuilder stringBuilder = new StringBuilder();
            CharSequence editeText = inputEdit.getText();
			
			if (!TextUtils.isEmpty(editeText) && editeText.length() >= maxInputLength)
				editeText = editeText.subSequence(0, maxInputLength - 1);

			editeText = stringBuilder.append(editeText).append(text);
			if (!TextUtils.isEmpty(editeText) && editeText.length() > maxInputLength)
				editeText = editeText.subSequence(0, maxInputLength);
			inputEdit.setText(editeText);
		}
	}

	@Override
	public void onBackspacePressed() {
		if (inputEdit != null) {
			CharSequence text = inputEdit.getText();
			// Removes the last character; empty text is set back unchanged.
			if (text.length() > 0)
				text = text.subSequence(0, text.length() - 1);
			inputEdit.setText(text);
		}
	}

	@Override
	public void onClearPressed() {
		if (inputEdit != null) {
			inputEdit.setText("");
		}
	}
	
	/**
	 * Each non-null query reported by inputView becomes the results keyword as a String.
	 */
	private SearchInputView.TextChangeListener inputListener = new SearchInputView.TextChangeListener() {
		@Override
		public void onQueryChanged(CharSequence text) {
			if (resultView != null && text != null) {
				resultView.setKeyword(text.toString());
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
