/*
 * Reads moli:viewType from a node and builds either a PopupWindow or a Dialog. It does not call
 * the base applyBaseAttributes and creates no view of its own. createChildViews then builds the
 * content from the first child node as a separate LayoutNode with no parent. The getters hand the
 * popup or dialog, the child, the offsets and the gravity to the caller that shows it.
 */
package com.jalronor.android.layout;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.belnovio.android.util.Utility;

import java.util.List;

import org.w3c.dom.Node;

public final class PopupCreator extends LayoutNode {
  /**
   * Kept as the raw attribute text and parsed on each getGravity call.
   */
  private String gravity;
  private Integer x;
  private Integer y;
  private Integer itemWidth;
  private Integer itemHeight;
  private String background2;
  private LayoutNode child;
  private PopupWindow popup = null;
  private Dialog dialog;

  public PopupCreator(Context context, LayoutContext page, LayoutNode parent) {
    super(context, page, parent);
  }

  @Override
  protected final void applyBaseAttributes(Node baseNode) {
    String viewType = Utility.getAttribute(baseNode, "moli:viewType");
    if (!Utility.stringIsEmpty(viewType) && viewType.equals("popupWindow")) {
      // The popup != null test builds the popup at most once per creator.
      if (context == null || baseNode == null || popup != null) {
        return;
      }

      gravity = Utility.getAttribute(baseNode, "android:gravity");
      y = LayoutParser
          .parsePx(Utility.getAttribute(baseNode, "moli:y"));
      x = LayoutParser
          .parsePx(Utility.getAttribute(baseNode, "moli:x"));
      itemWidth = LayoutParser.parsePx(Utility.getAttribute(baseNode,
          "moli:itemWidth"));
      itemHeight = LayoutParser.parsePx(Utility.getAttribute(baseNode,
          "moli:itemHeight"));
      background2 = Utility.getAttribute(baseNode, "moli:background");

      // Both sizes must be nonzero to be used; itemWidth 300 with itemHeight 0 gives WRAP_CONTENT
      // in both directions.
      if (Utility.parseInt(itemWidth) != 0
          && Utility.parseInt(itemHeight) != 0) {
        popup = new PopupWindow(itemWidth.intValue(), itemHeight.intValue());
      } else {
        popup = new PopupWindow(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
      }
      Drawable drawable = null;
      // Only "#" colors are parsed; anything else gives a transparent background.
      if (!Utility.stringIsEmpty(background2)
          && background2.startsWith("#")) {
        int color = LayoutParser.parseColor(background2);
        drawable = new ColorDrawable(color);
      } else {
        drawable = new ColorDrawable(
            android.graphics.Color.TRANSPARENT);
      }
      popup.setBackgroundDrawable(drawable);
    } else if (!Utility.stringIsEmpty(viewType)
        && viewType.equals("dialog")) {
      // Unlike the popup branch, there is no existing-dialog check here, so each call creates a
      // new Dialog.
      if (context == null || baseNode == null) {
        return;
      }

      dialog = new Dialog(context);
    }
  }

  @Override
  protected final void createChildViews(Node baseNode) {
    // The child is built only after applyBaseAttributes created a popup or dialog; get(0) throws
    // if the node has no filtered children.
    if (popup != null || dialog != null) {
      List<Node> childNodes = filterChildNodes(baseNode);
      child = LayoutParser.createView(context, page, childNodes.get(0),
          null);
    }
  }

  public final Integer getGravity() {
    return LayoutParser.parseGravity(gravity);
  }

  public final Integer getX() {
    return x;
  }

  public final Integer getY() {
    return y;
  }

  public final LayoutNode getChild() {
    return child;
  }

  public final PopupWindow getPopup() {
    return popup;
  }

  public final Dialog getDialog() {
    return dialog;
  }
}
