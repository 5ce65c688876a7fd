/*
 * Callback for when a LayoutNode's view is ready; one overload adds an isTopScreen flag.
 */
package com.jalronor.android.layout;

public interface ViewListener {
  public void onViewReady(LayoutNode node);

  public void onViewReady(LayoutNode node, boolean isTopScreen);
}
