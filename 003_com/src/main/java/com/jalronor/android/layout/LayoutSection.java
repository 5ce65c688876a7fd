/*
 * Backs a layout node with a RelativeLayout, created only when the node has no view yet, and then
 * runs the base attribute handling on it.
 */
package com.jalronor.android.layout;

import android.content.Context;
import android.widget.RelativeLayout;

import org.w3c.dom.Node;

public final class LayoutSection extends LayoutNode {
	public LayoutSection(Context c, LayoutContext pageContext, LayoutNode p) {
		super(c, pageContext, p);
	}
	@Override
	protected final void applyBaseAttributes(Node node) {
		if (context == null || node == null)
			return;
		if (view == null) {
			view = new RelativeLayout(context);
		}
		super.applyBaseAttributes(node);
	}
}
