/*
 * Builds a Button from a layout XML node. The Button is created on the first call, and an existing
 * view is reused after that. Text color is applied only when it starts with "#", text size is set
 * in pixels, and text has literal backslash-n pairs turned into line breaks. The node is then
 * passed to the base class for the shared attributes.
 */
package com.jalronor.android.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.Button;

import com.belnovio.android.util.Utility;

import org.w3c.dom.Node;

public final class ButtonCreator extends LayoutNode {
  public ButtonCreator(Context context, LayoutContext page, LayoutNode parent) {
    super(context, page, parent);
  }

  @Override
  protected final void applyBaseAttributes(Node baseNode) {
    if (context == null || baseNode == null) {
      return;
    }

    if (view == null) {
      view = new Button(context);
    }

    String textColor = Utility.getAttribute(baseNode, "android:textColor");
    if (view != null && !Utility.stringIsEmpty(textColor) && textColor.startsWith("#")) {
      ((Button) view).setTextColor(Color.parseColor(textColor));
    }

    String textSize = Utility.getAttribute(baseNode, "android:textSize");
    if (view != null && !Utility.stringIsEmpty(textSize)) {
      ((Button) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutParser.parsePx(textSize));
    }

    String text = Utility.getAttribute(baseNode, "android:text");
    if (view != null && !Utility.stringIsEmpty(text)) {
      // The attribute holds the two characters backslash and n, not a newline, so "Line1\nLine2"
      // is split into two lines here.
      if (text.indexOf("\\n") >= 0) {
        text = text.replace("\\n", "\n");
      }
      ((Button) view).setText(text);
    }

    Utility.LogE("ButtonCreater_button", ((Button) view).toString() + "isOK");
    // The base call runs last, so it works on the Button created above.
    super.applyBaseAttributes(baseNode);
  }
}
