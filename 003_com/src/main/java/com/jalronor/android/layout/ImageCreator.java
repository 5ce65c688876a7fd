/*
 * Creates an ImageView and applies base attributes first, then scaleType and src. An "http" src is
 * stored as the view tag, and the image is only loaded while the view is on screen. The first load
 * is scheduled 300 ms after creation, and later loads happen when onScrollStateChanged reports
 * visibility 1. A "local:" src is looked up as a drawable resource by name.
 */
package com.jalronor.android.layout;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import com.belnovio.android.util.Utility;

import org.w3c.dom.Node;
import com.jalronor.android.DimenUtil;

/**
 * 负责创建和初始化ImageView
 * 
 */
public final class ImageCreator extends LayoutNode {
  /**
   * Ensures only the first applyBaseAttributes call with an http src schedules the delayed load.
   */
  private boolean firstLoad = true;
  /**
   * Screen size is captured once at construction and seeds the rectangle used for the visibility
   * check.
   */
  private int screenWidth;
  private int screenHeight;

  public ImageCreator(Context context, LayoutContext page, LayoutNode parent) {
    super(context, page, parent);

    screenHeight = DimenUtil.getScreenHeight();
    screenWidth = DimenUtil.getScreenWidth();
  }

  @Override
  protected final void applyBaseAttributes(Node baseNode) {
    if (context == null || baseNode == null)
      return;

    if (view == null) {
      view = new ImageView(context);
    }
    super.applyBaseAttributes(baseNode);

    String scaleType = Utility.getAttribute(baseNode,
        "android:scaleType");

    if (view != null && !Utility.stringIsEmpty(scaleType)) {
      ((ImageView) view).setScaleType(LayoutParser
          .parseScaleType(scaleType));
    }

    String src = Utility
        .getAttribute(baseNode, "android:src");

    if (view != null) {

      if (!Utility.stringIsEmpty(src) && src.startsWith("http")) {
        // The tag carries the URL to loadIfVisible, which does nothing when the tag is null.
        view.setTag(src);

        // 第一次加载图片时延迟加载
        if (firstLoad) {
          Utility.postInUIThread(new Runnable() {
            @Override
            public void run() {
              loadIfVisible(context, view);
            }
          }, 300L);
          firstLoad = false;
        }

      } else if (!Utility.stringIsEmpty(src)
          && src.startsWith("local:")) {

        // For "local:icon" the split gives ["local", "icon"], so the drawable named "icon" is
        // used; "local:" alone gives no name and returns early.
        String[] split = src.split(":");
        String resName = split == null || split.length <= 1 ? null
            : split[1];
        if (Utility.stringIsEmpty(resName)) {
          // Returning here skips the log line below.
          return;
        }
        int resId = context.getResources().getIdentifier(
            resName, "drawable", context.getPackageName());
        // getIdentifier returns 0 when no drawable has that name, so the image is left unchanged.
        if (resId != 0) {
          ((ImageView) view).setImageResource(resId);
        }
      }
    }

    Utility.LogE("ImageViewCreater_imageView", ((ImageView) view)
        .toString() + "isOK");
  }

  protected final void loadIfVisible(Context context, View view) {
    if (context == null || view == null || view.getTag() == null) {
      return;
    }

    // 判断是否可见
    boolean visible = false;
    Rect windowRect = new Rect(0, 0, screenWidth, screenHeight);
    int[] loc = new int[2];
    view.getLocationInWindow(loc);
    // getLocalVisibleRect overwrites the rectangle and returns true when any part of the view is
    // visible.
    visible = view.getLocalVisibleRect(windowRect) ? true : false;

    if (visible) {
      // loadImage is keyed by the view's simple class name, the tag URL and the view hash code.
      loadImage(view.getClass().getSimpleName(), (String) view.getTag(),
          view, view.hashCode());
    } else {
      ((ImageView) view).setImageDrawable(null);
    }
  }

  @Override
  public final void onScrollStateChanged(int type, int top, int scrollX,
      int scrollY, int visibility) {
    super.onScrollStateChanged(type, top, scrollX, scrollY, visibility);
    // Only visibility 1 triggers a load; every other value is ignored after the base handling.
    switch (visibility) {
    case 1:
      // 可见时加载图片
      loadIfVisible(context, view);
      break;

    default:
      break;
    }
  }
}
