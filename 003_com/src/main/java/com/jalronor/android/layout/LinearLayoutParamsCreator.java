/*
 * Builds LinearLayout.LayoutParams from a node. The base constructor has already created them
 * through the overridden createParams with the parsed width and height. This constructor then
 * overwrites the four margins and the weight, and sets gravity only when it is positive. Two log
 * lines show the size before and after.
 */
package com.jalronor.android.layout;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belnovio.android.util.Utility;

import org.w3c.dom.Node;

public final class LinearLayoutParamsCreator extends LayoutParamsCreator {
  public LinearLayoutParamsCreator(Node baseNode) {
    super(baseNode);
    if (params == null)
      return;

    LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) params;

    // Logs the height and width as parsed by the base constructor, before the margins are applied.
    Utility.LogE("LinearLayoutParamsCreater_mParams", ""+lParams.height+"  "+lParams.width);
    
    lParams.leftMargin = LayoutParser.parsePx(Utility.getAttribute(
        baseNode, "android:layout_marginLeft"));
    lParams.topMargin = LayoutParser.parsePx(Utility.getAttribute(
        baseNode, "android:layout_marginTop"));
    lParams.rightMargin = LayoutParser.parsePx(Utility.getAttribute(
        baseNode, "android:layout_marginRight"));
    lParams.bottomMargin = LayoutParser.parsePx(Utility.getAttribute(
        baseNode, "android:layout_marginBottom"));
    // Weight is always overwritten, so an absent attribute gets whatever parseFloatAttr returns
    // for it.
    lParams.weight = LayoutParser.parseFloatAttr(Utility.getAttribute(
        baseNode, "android:layout_weight"));

    int gravity = LayoutParser.parseGravity(Utility.getAttribute(baseNode,
        "android:layout_gravity"));
    if (gravity > 0)
      lParams.gravity = gravity;
    // topMargin follows width with no separator, so width 100 and topMargin 8 are logged as
    // "1008".
    Utility.LogE("LinearLayoutParamsCreater_params_height:_params_width:_params_topMargin", ""+lParams.height+"  "+lParams.width+lParams.topMargin);
  }

  @Override
  protected final void createParams(int width, int height) {
    params = new LinearLayout.LayoutParams(width, height);
  }

  @Override
  public final ViewGroup.LayoutParams getParams() {
    return params;
  }
}
