/*
 * Creates a FrameLayout for a layout node, or reuses one already set, and then lets the base class
 * apply the shared attributes.
 */
package com.jalronor.android.layout;

import android.content.Context;
import android.widget.FrameLayout;

import org.w3c.dom.Node;

/**
 * 负责创建和初始化FrameLayout
 *
 */
public final class FrameCreator extends LayoutNode {

	public FrameCreator(Context context, LayoutContext page, LayoutNode parent) {
		super(context, page, parent);
	}
	
	@Override
	protected final void applyBaseAttributes(Node baseNode) {
		// With no context or node, nothing is created.
		if(context == null || baseNode == null)
			return;
		
		if(view == null) {
			view = new FrameLayout(context);
		}
		
		super.applyBaseAttributes(baseNode);
	}
}
