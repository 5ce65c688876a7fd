/*
 * Builds a dialog from an inflated or supplied content view. Chained setters fill the title,
 * content text, list items and buttons, then wrap the view in a styled Dialog whose window is
 * sized from the stored width and height. Call the setters before buildDialog, because buildDialog
 * reads the visibility of the buttons, content and title only once to adjust margins and padding.
 * The dialog field is shared by buildDialog, the button handlers, getDialog and dismiss. A button
 * clicked before buildDialog runs only its listener, with nothing to dismiss.
 */
package com.jalronor.android.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalronor.android.v2.R;
import com.jalronor.android.DimenUtil;

public final class DialogBuilder {
	private Context context;
	private View contentView;
	/**
	 * Window width in pixels, applied by buildDialog only when greater than zero.
	 */
	private int width;
	/**
	 * Window height in pixels; zero or less keeps the window's own height.
	 */
	private int height;
	private Dialog dialog;

	/** 消息提示对话框 */
	public DialogBuilder(Context context, int messageLayout, byte msgDialog) {
		this.context = context;
		// The layout is fixed here; the int argument becomes the pixel width that buildDialog
		// applies.
		this.contentView = LayoutInflater.from(this.context).inflate(R.layout.user_message_dialog_layout, null);
		this.width = messageLayout;
	}

	public DialogBuilder(Context pContext) {
		initView(pContext, R.layout.dialog);
	}
	
	public DialogBuilder(Context pContext, View layout) {
	    this.context = pContext;
	    this.contentView = layout;
	    // The caller's view is used as is, and the width is 90% of the shorter screen side: on a
	    // 1080x1920 screen that is (int)(1080*0.9) = 972.
	    this.width = (int)(Math.min(DimenUtil.getScreenWidth(), DimenUtil.getScreenHeight())*0.9);
	}

	public DialogBuilder(Context pContext, int layout){
		initView(pContext, layout);
	}

	/**
	 * Shared by the constructors that inflate a layout resource.
	 */
	private void initView(Context pContext, int layout) {
		this.context = pContext;
		this.contentView = LayoutInflater.from(this.context).inflate(layout,null);
		DimenUtil.getScreenWidth();
		DimenUtil.getScreenHeight();
		// Width is 780 scaled by DimenUtil.scaleSize.
		this.width = DimenUtil.scaleSize(780);
	}

	public View getContentView() {	
		return contentView;
	}

	/**
	 * Same as buildDialog with cancelable set to true.
	 */
	public Dialog createDialog(final View.OnClickListener listener) {
		return buildDialog(listener, true);
	}
	/**
	 * Each call creates a new Dialog and replaces the dialog field, so button handlers and
	 * dismiss() act on the most recently built one.
	 */
	public Dialog buildDialog(final View.OnClickListener listener, final boolean cancelable) {
		dialog = new Dialog(context, R.style.MyDialog) {
			@Override
			public void onBackPressed() {
				// Back closes the dialog only when cancelable, but the listener runs either way
				// with a null view, so listeners passed here must accept null.
				if (cancelable) {
					super.onBackPressed();
				}
				if (listener != null) {
					listener.onClick(null);
				}
			}
		};
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes the search key; every other key goes on to default
				// handling.
				if (keyCode == KeyEvent.KEYCODE_SEARCH)
					return true;
				return false;
			}
		});
		// The labelled block lets the button checks leave early with break layout, skipping the
		// layout tweaks while still reaching setContentView.
		layout:
		{
			if (contentView != null) {
				// Stays 0 when no button is visible; the checks below treat any positive value as
				// a button already found.
				int buttonId = 0;
				if (isViewVisible(R.id.DialogButton1)) {
					buttonId = R.id.DialogButton1;
				}
				if (isViewVisible(R.id.DialogButton2)) {
					if (buttonId > 0) {
						// more than one visible button: layout stays unchanged
						break layout;
					} else {
						buttonId = R.id.DialogButton2;
					}
				}
				
				if (isViewVisible(R.id.DialogButton3)) {
					if (buttonId > 0) {
						break layout;
					} else {
						buttonId = R.id.DialogButton3;
					}
				}
				

				// Exactly one button is visible, for example only DialogButton2; it is stretched
				// to the full width with dp_46 side margins and a dp_40 bottom margin.
				if (buttonId > 0) {
					Button button = (Button) contentView.findViewById(buttonId);
					if (button != null) {
						// Assumes the button's parent is a RelativeLayout; the params are changed
						// in place before the view is attached, so the first layout pass uses
						// them.
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
						params.width = RelativeLayout.LayoutParams.FILL_PARENT;
						params.rightMargin = button.getResources().getDimensionPixelSize(R.dimen.dp_46);
						params.leftMargin = button.getResources().getDimensionPixelOffset(R.dimen.dp_46);
						params.bottomMargin = button.getResources().getDimensionPixelSize(R.dimen.dp_40);
					}
				} else {
					// No button is visible, so the content block, or the title block when there is
					// no visible content, gets a dp_38 bottom padding as the dialog's last visible
					// part.
					if (isViewVisible(R.id.DialogContent)) {
						LinearLayout content = (LinearLayout) contentView.findViewById(R.id.DialogContent);
						if (content != null) {
							content.setPadding(content.getPaddingLeft(), content.getPaddingTop(), content.getPaddingRight(), content.getResources().getDimensionPixelSize(R.dimen.dp_38));
						}
					} else if (isViewVisible(R.id.DialogTitle)) {
						LinearLayout content = (LinearLayout) contentView.findViewById(R.id.DialogTitle);
						if (content != null) {
							content.setPadding(content.getPaddingLeft(), content.getPaddingTop(), content.getPaddingRight(), content.getResources().getDimensionPixelSize(R.dimen.dp_38));
						}
					}
				}
			}
		}
		dialog.setContentView(contentView);

		// Width and height values of zero or less leave the window attributes as the dialog style
		// set them.
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		if (width > 0) {
			params.width = width;
		}
		if (height > 0) {
			params.height = height;
		}
		dialog.setContentView(contentView, params);
		// A dialog built from a non-Activity context has no activity window to attach to, so it is
		// shown as a system alert window.
		if (!(context instanceof Activity)) {
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		return dialog;
	}

	public Dialog getDialog() {
		return dialog;
	}

	/**
	 * Builds a cancelable dialog with no back listener, then gives focus to the view with focusId,
	 * which must be a Button for the cast to succeed.
	 */
	public Dialog createDialogWithFocus(int focusId) {
		Dialog dialog = buildDialog(null, true);
		Button b = (Button) contentView.findViewById(focusId);
		if (b != null) {
			b.setFocusable(true);
			b.setFocusableInTouchMode(true);
			b.requestFocus();
		}
		return dialog;
	}

	/**
	 * Does nothing if the layout has no DialogTitleText; otherwise the DialogTitle container must
	 * also exist, because it is made visible without a null check.
	 */
	public DialogBuilder setTitle(int title) {
		TextView titleText = (TextView) contentView.findViewById(R.id.DialogTitleText);
		if (titleText != null) {
			titleText.setText(title);
			titleText.setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.DialogTitle).setVisibility(View.VISIBLE);
		}
		return this;
	}

	public DialogBuilder setTitle(String title) {
		TextView titleText = (TextView) contentView.findViewById(R.id.DialogTitleText);
		if (titleText != null) {
			titleText.setText(title);
			titleText.setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.DialogTitle).setVisibility(View.VISIBLE);
		}
		return this;
	}

	/**
	 * Same pattern as setTitle for DialogContentText and its DialogContent container; making them
	 * visible is what stops buildDialog from padding the title instead.
	 */
	public DialogBuilder setContent(int content) {
		TextView contentText = (TextView) contentView.findViewById(R.id.DialogContentText);
		if (contentText != null) {
			contentText.setText(content);
			contentText.setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.DialogContent).setVisibility(View.VISIBLE);
		}
		return this;
	}

	public DialogBuilder setContent(String content) {
		TextView contentText = (TextView) contentView.findViewById(R.id.DialogContentText);
		if (contentText != null) {
			contentText.setText(content);
			contentText.setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.DialogContent).setVisibility(View.VISIBLE);
		}
		return this;
	}

	/**
	 * Appends to DialogContent without changing its visibility.
	 */
	public DialogBuilder addContentView(View view) {
		LinearLayout content = (LinearLayout) contentView.findViewById(R.id.DialogContent);
		if (content != null) {
			content.addView(view);
		}
		return this;
	}

	/**
	 * Binds DialogButton1. On click the listener receives the whole content view, not the button,
	 * and then the dialog is dismissed; an IllegalArgumentException from dismiss is swallowed.
	 */
	public DialogBuilder setPositiveButton(int text, final View.OnClickListener listener) {
		Button button = (Button) contentView.findViewById(R.id.DialogButton1);
		if (button != null) {
			button.setText(text);
			button.setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.DialogButton).setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(contentView);
					}
					if (dialog != null) {
						try{
							dialog.dismiss();
						}catch(IllegalArgumentException e){
						}
					}
				}
			});
			applyShadow(button);
		}
		return this;
	}

	/**
	 * Binds DialogButton2 with the same click-then-dismiss behaviour as the positive button.
	 */
	public DialogBuilder setNegativeButton(int text, final View.OnClickListener listener) {
		Button button = (Button) contentView.findViewById(R.id.DialogButton2);
		if (button != null) {
			button.setText(text);
			button.setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.DialogButton).setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(contentView);
					}
					if (dialog != null) {
						try{
							dialog.dismiss();
						}catch(IllegalArgumentException e){
						}
						
					}
				}
			});
			applyShadow(button);
		}
		return this;
	}
	
	/**
	 * Like the positive button, but for any button id, such as DialogButton3.
	 */
	public DialogBuilder setButton(int buttonViewId, int text, final View.OnClickListener listener) {
		Button button = (Button) contentView.findViewById(buttonViewId);
		if (button != null) {
			button.setText(text);
			button.setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.DialogButton).setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(contentView);
					}
					if (dialog != null) {
						try{
							dialog.dismiss();
						}catch(IllegalArgumentException e){
						}
					}
				}
			});
			applyShadow(button);
		}
		return this;
	}
	
	public DialogBuilder setButton(int buttonViewId, String text, final View.OnClickListener listener) {
		Button button = (Button) contentView.findViewById(buttonViewId);
		if (button != null) {
			button.setText(text);
			button.setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.DialogButton).setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(contentView);
					}
					if (dialog != null) {
						try{
							dialog.dismiss();
						}catch(IllegalArgumentException e){
						}
					}
				}
			});
			applyShadow(button);
		}
		return this;
	}
	
	/**
	 * Unlike the other button setters, a click does not dismiss the dialog; the listener must
	 * close it if needed.
	 */
	public DialogBuilder setNeutralButton(int buttonViewId, int text, final View.OnClickListener listener) {
		Button button = (Button) contentView.findViewById(buttonViewId);
		if (button != null) {
			button.setText(text);
			button.setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.DialogButton).setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(contentView);
					}
				}
			});
			applyShadow(button);
		}
		return this;
	}

	public DialogBuilder setNeutralButton(int buttonViewId, String text, final View.OnClickListener listener) {
		Button button = (Button) contentView.findViewById(buttonViewId);
		if (button != null) {
			button.setText(text);
			button.setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.DialogButton).setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(contentView);
					}
				}
			});
			applyShadow(button);
		}
		return this;
	}
	
	public View findViewById(int resid) {
		return contentView.findViewById(resid);
	}

	/**
	 * A null array becomes an empty list. Row 0 starts checked in single-choice mode, and a tap
	 * passes a null dialog and the row position to the listener without dismissing.
	 */
	public DialogBuilder setItems(String[] items, final DialogInterface.OnClickListener listener) {
		if(items == null) {
			items = new String[0];
		}
		ListView lv = (ListView) contentView.findViewById(R.id.DialogContentList);
		if(lv != null) {
			lv.setVisibility(View.VISIBLE);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.list_single_choice , items);
			lv.setAdapter(adapter);
			lv.setFocusable(false);
			// A cache color hint of 0 keeps the list background transparent while it scrolls.
			lv.setCacheColorHint(0);
			lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			lv.setItemChecked(0, true);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if(listener != null) {
						listener.onClick(null, position);
					}
				}
			});
		}
		return this;
	}

	/**
	 * Does nothing before buildDialog has run.
	 */
	public void dismiss() {
		if (dialog != null) {
			try{
				dialog.dismiss();
			}catch(IllegalArgumentException e){
			}
		}
	}

	/**
	 * Only View.VISIBLE counts; INVISIBLE, GONE or a missing view all give false.
	 */
	private boolean isViewVisible(final int id) {
		View subView;
		if (contentView != null && (subView = contentView.findViewById(id)) != null && subView.getVisibility() == View.VISIBLE) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Links a ShadowButton to the layout's DialogShadowView; other buttons are left as they are.
	 */
	private void applyShadow(Button button) {
		if (contentView != null && button != null && button instanceof ShadowButton) {
			((ShadowButton)button).setShadowView(contentView.findViewById(R.id.DialogShadowView));
		}
	}

}
