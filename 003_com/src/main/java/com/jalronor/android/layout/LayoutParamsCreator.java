/*
 * Reads android:layout_width and android:layout_height, converts them with parseSize and passes
 * them to createParams. Subclasses override createParams to choose the LayoutParams type. Because
 * the constructor calls it, the override runs before the subclass constructor body, so it may only
 * set params.
 */
package com.jalronor.android.layout;

import android.view.ViewGroup;

import com.belnovio.android.util.Utility;

import org.w3c.dom.Node;

public class LayoutParamsCreator {
  protected ViewGroup.LayoutParams params = null;

  public LayoutParamsCreator(Node baseNode) {
    String width = Utility.getAttribute(baseNode, "android:layout_width");
    String height = Utility.getAttribute(baseNode, "android:layout_height");

    createParams(LayoutParser.parseSize(width),
        LayoutParser.parseSize(height));

    if (params == null)
      return;
  }

  protected void createParams(int width, int height) {
    params = new ViewGroup.LayoutParams(width, height);
  }

  public ViewGroup.LayoutParams getParams() {
    return params;
  }
}
