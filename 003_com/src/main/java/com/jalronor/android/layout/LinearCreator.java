/*
 * Creates a LinearLayout for a layout node, or reuses one already set, then sets its orientation
 * before the base class applies the shared attributes.
 */
package com.jalronor.android.layout;

import android.content.Context;
import android.widget.LinearLayout;

import com.belnovio.android.util.Utility;

import org.w3c.dom.Node;

/**
 * 负责创建和初始化LinearLayout
 * 
 */
public final class LinearCreator extends LayoutNode {

  public LinearCreator(Context context, LayoutContext page, LayoutNode parent) {
    super(context, page, parent);
  }

  @Override
  protected final void applyBaseAttributes(Node baseNode) {
    if (context == null || baseNode == null)
      return;

    if (view == null) {
      view = new LinearLayout(context);
    }

    // Orientation is set on every call whether or not the attribute exists; parseOrientation
    // decides the value for a missing one.
    String orientation = Utility.getAttribute(baseNode,
        "android:orientation");

    ((LinearLayout) view).setOrientation(LayoutParser
        .parseOrientation(orientation));

    super.applyBaseAttributes(baseNode);
  }
}
