/*
 * Finds its shadow child after inflation, then lets subclasses size that child, place this layout
 * around it with margins, and switch this layout's enabled state together with the child's
 * selected state.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalronor.android.v2.R;

public class SidebarShadowBackground extends RelativeLayout {
    protected View shadowView;

    public SidebarShadowBackground(Context context) {
        super(context);
    }

    public SidebarShadowBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SidebarShadowBackground(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        // Skipped in the layout editor, so shadowView stays null there and the later methods do
        // nothing.
        if (!isInEditMode()) {
            this.shadowView = findViewById(R.id.SidebarShadowView);
        }
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    protected final void layoutShadow(int left, int top, int width, int height) {
        // A zero width or height leaves both layouts unchanged.
        if (this.shadowView != null && width != 0 && height != 0) {
            RelativeLayout.LayoutParams exp = (RelativeLayout.LayoutParams) this.shadowView.getLayoutParams();
            exp.width = width;
            exp.height = height;
            this.shadowView.setLayoutParams(exp);
            // The parent must supply margin layout params, or this cast throws.
            ViewGroup.MarginLayoutParams mexp = (ViewGroup.MarginLayoutParams) getLayoutParams();
            // Adding the padding keeps the shadow exactly width by height; padding 4 per side with
            // width 100 gives 108.
            mexp.width = getPaddingLeft() + width + getPaddingRight();
            mexp.height = getPaddingTop() + height + getPaddingBottom();
            // Subtracting the padding puts the shadow's corner at (left, top); left 20 with
            // padding 4 gives margin 16.
            mexp.leftMargin = left - getPaddingLeft();
            mexp.topMargin = top - getPaddingTop();
            setLayoutParams(mexp);
        }
    }

    protected final void activate() {
        if (this.shadowView != null) {
            setEnabled(true);
            this.shadowView.setSelected(true);
        }
    }

    protected final void deactivate() {
        if (this.shadowView != null) {
            setEnabled(false);
            this.shadowView.setSelected(false);
        }
    }
}
