/*
 * Builds FrameLayout.LayoutParams from a node. The base constructor reads width and height and
 * calls the overridden createParams, so params is already a FrameLayout.LayoutParams when the
 * margins and gravity are read here.
 */
package com.jalronor.android.layout;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belnovio.android.util.Utility;

import org.w3c.dom.Node;

public final class FrameLayoutParamsCreator extends LayoutParamsCreator {
  public FrameLayoutParamsCreator(Node baseNode) {
    super(baseNode);
    // If the base constructor produced no params, the margins are not applied.
    if (params == null)
      return;

    FrameLayout.LayoutParams fParams = (FrameLayout.LayoutParams) params;

    // Each margin is always overwritten with whatever parsePx returns, including for absent
    // attributes.
    fParams.leftMargin = LayoutParser.parsePx(Utility.getAttribute(
        baseNode, "android:layout_marginLeft"));
    fParams.topMargin = LayoutParser.parsePx(Utility.getAttribute(
        baseNode, "android:layout_marginTop"));
    fParams.rightMargin = LayoutParser.parsePx(Utility.getAttribute(
        baseNode, "android:layout_marginRight"));
    fParams.bottomMargin = LayoutParser.parsePx(Utility.getAttribute(
        baseNode, "android:layout_marginBottom"));

    int gravity = LayoutParser.parseGravity(Utility.getAttribute(baseNode,
        "android:layout_gravity"));
    // Only a positive parsed gravity replaces the gravity the params were created with.
    if (gravity > 0)
      fParams.gravity = gravity;
  }

  @Override
  protected final void createParams(int width, int height) {
    params = new FrameLayout.LayoutParams(width, height);
  }

  @Override
  public final ViewGroup.LayoutParams getParams() {
    return params;
  }
}
