/*
 * Creates and configures a TextView from a layout XML element. applyBaseAttributes makes the
 * TextView if none exists yet. It then sets gravity, line counts, ellipsizing, text colour, text
 * size and text from the android:* attributes, each only when the attribute is present. Line
 * spacing is the exception and is always set. It ends by handing the same attributes to the
 * LayoutNode implementation, and getView returns the view cast to TextView.
 */
package com.jalronor.android.layout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.belnovio.android.util.Utility;

import java.util.Map;

import org.w3c.dom.Node;

public final class TextViewCreater extends LayoutNode {
	public TextViewCreater(Context context, LayoutContext pageContext, LayoutNode parentNode) {
		super(context, pageContext, parentNode);
	}
	/**
	 * Returns without doing anything, the superclass step included, when there is no context or no
	 * attributes. A view already set is reused as is and is treated as a TextView from then on.
	 */
	@Override
	protected void applyBaseAttributes(Node attrs) {
		if (context == null || attrs == null)
			return;
		if (view == null) view = new TextView(context);
		String gravity = Utility.getAttribute(attrs, "android:gravity");
		if (view != null && !Utility.stringIsEmpty(gravity))
			((TextView)view).setGravity(LayoutParser.parseGravity(gravity));
		String lines = Utility.getAttribute(attrs, "android:lines");
		if (view != null && !Utility.stringIsEmpty(lines))
			((TextView)view).setLines(Integer.parseInt(lines));
		String singleLine = Utility.getAttribute(attrs, "android:singleLine");
		// Boolean.parseBoolean gives true only for "true" in any letter case; every other value
		// sets single-line off.
		if (view != null && !Utility.stringIsEmpty(singleLine)) 
			((TextView)view).setSingleLine(Boolean.parseBoolean(singleLine));
		String maxLines = Utility.getAttribute(attrs, "android:maxLines");
		if (view != null && !Utility.stringIsEmpty(maxLines)) 
			((TextView)view).setMaxLines(Utility.parseInt(maxLines));
		String lineSpacingExtra = Utility.getAttribute(attrs, "android:lineSpacingExtra");
		String lineSpacingMultiplier = Utility.getAttribute(attrs, "android:lineSpacingMultiplier");
		// The defaults 1 and 0 mean normal spacing, so setLineSpacing runs even with neither
		// attribute; e.g. only lineSpacingMultiplier "1.5" gives setLineSpacing(0, 1.5f).
		float lineMultiplier = !Utility.stringIsEmpty(lineSpacingMultiplier) ? Utility.parseFloat(lineSpacingMultiplier) : 1;
		float lineaextra = !Utility.stringIsEmpty(lineSpacingExtra) ? LayoutParser.parsePx(lineSpacingExtra) : 0;
		if (view != null) 
			((TextView)view).setLineSpacing(lineaextra, lineMultiplier);
		String ellipsize = Utility.getAttribute(attrs, "android:ellipsize");
		if (view != null && !Utility.stringIsEmpty(ellipsize)) {
			((TextView)view).setEllipsize(LayoutParser.parseEllipsize(ellipsize));
			// The repeat limit is read only when ellipsize is exactly "marquee"; for any other
			// mode android:marqueeRepeatLimit is ignored.
			if ("marquee".equals(ellipsize)) {
				String marqueeRepeatLimit = Utility.getAttribute(attrs, "android:marqueeRepeatLimit");
				if (!Utility.stringIsEmpty(marqueeRepeatLimit))
					((TextView)view).setMarqueeRepeatLimit(LayoutParser.parseMaxLines(marqueeRepeatLimit));
			}
		}
		String textColor = Utility.getAttribute(attrs, "android:textColor");
		if (view != null && !Utility.stringIsEmpty(textColor)) {
			// A value starting with "#" is a single colour. Anything else is parsed as named
			// entries: normalColor, pressedColor, selectedColor and enabledColor.
			if (textColor.startsWith("#")) {
				((TextView)view).setTextColor(LayoutParser.parseColor(textColor));
			} else {
				Map<String, String> paramsMap = LayoutParser.parseParams(textColor);
				if (paramsMap != null && paramsMap.size() > 0) {
					String normalColor = paramsMap.get("normalColor");
					String pressedColor = paramsMap.get("pressedColor");
					String selectedColor = paramsMap.get("selectedColor");
					String enableColor = paramsMap.get("enabledColor");
					// Nothing is applied unless normalColor exists and starts with "#". If it is
					// the only entry, a plain colour is set.
					if (!Utility.stringIsEmpty(normalColor) && normalColor.startsWith("#")) {
						if (paramsMap.size() == 1)
							((TextView)view).setTextColor(LayoutParser.parseColor(normalColor));
						else {
							// Missing state colours fall back to normalColor. E.g.
							// normalColor=#ffffff with pressedColor=#ff0000 shows red while
							// pressed and white otherwise. Color.parseColor throws
							// IllegalArgumentException for any value it cannot read.
							if (Utility.stringIsEmpty(pressedColor))
								pressedColor = normalColor;
							if (Utility.stringIsEmpty(selectedColor))
								selectedColor = normalColor;
							if (Utility.stringIsEmpty(enableColor))
								enableColor = normalColor;
							int[] colors = new int[]{
									Color.parseColor(pressedColor),
									Color.parseColor(selectedColor),
									Color.parseColor(normalColor),
									Color.parseColor(selectedColor),
									Color.parseColor(enableColor),
									Color.parseColor(normalColor)};
							// ColorStateList uses the first row whose states all match, and each
							// row pairs with the colour at the same index. Pressed+enabled comes
							// first, then enabled+selected, then plain enabled. Selected and
							// window-focused rows are reached only when the view is disabled, and
							// the empty row catches everything else. E.g. a disabled, unselected
							// view in a focused window shows enabledColor.
							int[][] stateArrays = new int[][]{new int[]{android.R.attr.state_pressed,android.R.attr.state_enabled},
															  new int[]{android.R.attr.state_enabled, android.R.attr.state_selected},
															  new int[]{android.R.attr.state_enabled},
															  new int[]{android.R.attr.state_selected},
															  new int[]{android.R.attr.state_window_focused},
															  new int[]{}};
						    ColorStateList colorStateList = new ColorStateList(stateArrays, colors);
							((TextView)view).setTextColor(colorStateList);
						}
					}
				}
			}
		}
		String textSizeString = Utility.getAttribute(attrs, "android:textSize");
		// The size is converted by parsePx and set with COMPLEX_UNIT_PX, so TextView applies no
		// further density or font scaling.
		if (view != null && !Utility.stringIsEmpty(textSizeString))
			((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutParser.parsePx(textSizeString));
		String textString = Utility.getAttribute(attrs, "android:text");
		if (view != null && !Utility.stringIsEmpty(textString)) {
			String text = textString;
			// Only the two-character sequence backslash-n becomes a real line break, so an XML
			// text of a\nb displays on two lines.
			if (text.indexOf("\\n") >= 0) {
				text = text.replace("\\n", "\n");
			}
			((TextView)view).setText(text);
		}
		Utility.LogE("TextViewCreater_textView", ((TextView) view).toString()+"isOK");
		// The shared LayoutNode attribute handling runs last, once the TextView exists and has
		// been configured.
		super.applyBaseAttributes(attrs);
	}
	@Override
	public View getView() {
		return (TextView)view;
	}
}
