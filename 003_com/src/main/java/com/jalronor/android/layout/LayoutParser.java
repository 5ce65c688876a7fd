/*
 * Turns layout XML nodes into LayoutNode objects and attribute strings into Android values.
 * createView picks a node class from the tag name, lets it apply the node's attributes and
 * schedules an image-loader reset. createLayoutParams picks a layout-params builder from the
 * parent view's type. The remaining helpers parse sizes, gravity, colors, shapes and similar
 * strings, mostly returning a fixed default on empty or unknown input. Pixel sizes are scaled from
 * a 1920-pixel long side to the real screen, whose size is kept in static fields, as is the id
 * table.
 */
package com.jalronor.android.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belnovio.android.util.ImageLoader2;
import com.belnovio.android.util.Utility;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

public final class LayoutParser {
	private static Map<String, Integer> idMap = new HashMap<String, Integer>();//id和viewId对应表，如id: @id/id1,viewId: 1000001
	private static int screenLongSide = 0;//手机最长的边
	private static int screenShortSide = 0;//手机最短的边

	/**
	 * Lookup only: a string never registered through resolveId with create set yields 0.
	 */
	public static int getViewId(String str) {
		return resolveId(str, false);
	}
	/**
	 * New ids are handed out from 1000001 upward in registration order, so the first new string
	 * gets 1000001 and the second 1000002, and a repeated string gets its existing id back. The
	 * table is static, so ids stay unique across all layouts in the process.
	 */
	protected static int resolveId(String str, boolean create) {
		if (idMap.containsKey(str))
			return idMap.get(str).intValue();

		if (create) {
			int id = 1000001 + idMap.size();
			idMap.put(str, id);
			return id;
		}
		return 0;
	}

	public static LayoutNode createView(Context context, LayoutContext layoutContext, Node node, LayoutNode parentNode) {
		LayoutNode element = null;
		if (node != null) {
			String nodeName = node.getNodeName();
			// The first seven tag names must match exactly, while RecyclerView, DialogView and
			// PlayerView are matched ignoring case. Any other tag returns null.
			if (nodeName.equals("FrameLayout")) {
				element = new FrameCreator(context, layoutContext, parentNode);
			} else if (nodeName.equals("RelativeLayout")) {
				element = new LayoutSection(context, layoutContext, parentNode);
			} else if (nodeName.equals("LinearLayout")) {
				element = new LinearCreator(context, layoutContext, parentNode);
			} else if (nodeName.equals("TextView")) {
				element = new TextViewCreater(context, layoutContext, parentNode);
			} else if (nodeName.equals("ImageView")) {
				element = new ImageCreator(context, layoutContext, parentNode);
			} else if (nodeName.equals("Button")) {
				element = new ButtonCreator(context, layoutContext, parentNode);
			} else if (nodeName.equals("ScrollView")) {
				element = new ScrollSection(context, layoutContext, parentNode);
			} else if ("RecyclerView".equalsIgnoreCase(nodeName)) {
				element = new GridSection(context, layoutContext, parentNode);
			} else if ("DialogView".equalsIgnoreCase(nodeName)) {
				element = new PopupCreator(context, layoutContext, parentNode);
			} else if ("PlayerView".equalsIgnoreCase(nodeName)) {
				element = new PlayerSection(context, layoutContext, parentNode);
			}

			if (element != null) {
				element.applyNodeAttributes(node);

				if (element.getView() != null) {
					final LayoutNode final_element = element;
					// Each node that has a view posts this on that view 50 ms later, after its
					// attributes were applied, to lift the image loader's load limit to
					// 0..Integer.MAX_VALUE and reset it.
					element.getView().postDelayed(new Runnable() {
						public void run() {
						ImageLoader2.getInstance().setLoadLimit(0, Integer.MAX_VALUE);
						ImageLoader2.getInstance().reset();
						}
					}, 50);
				}
			}
		}
		return element;
	}

	public static LayoutParamsCreator createLayoutParams(Node root, Node node, LayoutNode parentNode) {
		LayoutParamsCreator layoutParamsCreator = null;
		if (root != null) {
			Object parent = null;
			if (parentNode != null)
				parent = parentNode.getView();
			if (parent != null) {
				// FrameLayout is tested first, so any FrameLayout subclass such as ScrollView also
				// gets frame params.
				if (parent instanceof FrameLayout) {
					layoutParamsCreator = new FrameLayoutParamsCreator(node);
				} else if (parent instanceof LinearLayout) {
					layoutParamsCreator = new LinearLayoutParamsCreator(node);
				} else if (parent instanceof RelativeLayout) {
					layoutParamsCreator = new RelativeLayoutCreater(node);
				} else {
					layoutParamsCreator = new LayoutParamsCreator(node);
				}
			} else
				layoutParamsCreator = new LayoutParamsCreator(root);

		}
		return layoutParamsCreator;
	}

	protected static int parseSize(String str) {
		// Empty input, "match_parent" or a number without the px suffix all give MATCH_PARENT.
		int size = LayoutParams.MATCH_PARENT;
		if (!Utility.stringIsEmpty(str)) {
			if (str.equalsIgnoreCase("wrap_content"))
				size = LayoutParams.WRAP_CONTENT;
			else if (str.endsWith("px"))
				size = parsePx(str);
		}
		return size;
	}

	/**
	 * Scales a size designed for a 1920-pixel long side to the real long side, using integer
	 * division that truncates. On a 1280x720 screen, "96px" gives 1280 * 96 / 1920 = 64.
	 */
	protected static int parsePx(String str) {
		int size = 0;
		if (!Utility.stringIsEmpty(str) && str.endsWith("px")) {
			int px = Utility.parseInt(str.substring(0, str.length() - 2));
			// The screen size is read on the first call that finds a WindowManager and reused
			// after that. If none is found it stays 0, every result is 0, and the lookup is
			// retried on the next call.
			if (screenLongSide == 0) {
				WindowManager windowManager = null;

				Context currentContext = Utility.getCurrentContext();
				if (currentContext != null && currentContext instanceof Activity) {
					windowManager = ((Activity) currentContext).getWindowManager();
				} else {
					Context ui = Utility.getContext();
					if (ui != null) {
						windowManager = (WindowManager)ui.getSystemService(Context.WINDOW_SERVICE);
					}
				}

				if (windowManager != null) {
					DisplayMetrics outMetrics = new DisplayMetrics();
					windowManager.getDefaultDisplay().getMetrics(outMetrics);
					screenLongSide = Math.max(outMetrics.widthPixels, outMetrics.heightPixels);
					screenShortSide = Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
				}
			}
			size = screenLongSide * px / 1920;
		}

		return size;
	}

	protected static float parseFloatAttr(String str) {
		if (Utility.stringIsEmpty(str))
			return 0.0f;
		return Utility.parseFloat(str);
	}

	protected static int parseOrientation(String orientation) {
		// Any other value, including null, gives HORIZONTAL.
		if ("vertical".equals(orientation)) {
			return LinearLayout.VERTICAL;
		} else {
			return LinearLayout.HORIZONTAL;
		}
	}

	protected static int parseVisibility(String visibility) {
		if ("gone".equals(visibility)) {
			return View.GONE;
		} else if ("invisible".equals(visibility)) {
			return View.INVISIBLE;
		}
		return View.VISIBLE;
	}

	protected static int parseGravity(String gravity) {
		if (Utility.stringIsEmpty(gravity))
			return -1;

		int value = -1;

		// Tokens split on '|' are ORed together and unknown tokens are skipped, so
		// "center_vertical|left" gives 16 | 3 = 19. A result of -1 means no token was recognized.
		String[] gravityValueS = gravity.split("\\|");
		for (String gravityValue : gravityValueS) {
			gravityValue = gravityValue.trim();
			int parseValue = -1;
			if ("center".equals(gravityValue)) {
				parseValue = android.view.Gravity.CENTER;
			} else if ("center_vertical".equals(gravityValue)) {
				parseValue = android.view.Gravity.CENTER_VERTICAL;
			} else if ("center_horizontal".equals(gravityValue)) {
				parseValue = android.view.Gravity.CENTER_HORIZONTAL;
			} else if ("left".equals(gravityValue)) {
				parseValue = android.view.Gravity.LEFT;
			} else if ("right".equals(gravityValue)) {
				parseValue = android.view.Gravity.RIGHT;
			} else if ("top".equals(gravityValue)) {
				parseValue = android.view.Gravity.TOP;
			} else if ("bottom".equals(gravityValue)) {
				parseValue = android.view.Gravity.BOTTOM;
			} else if ("fill_vertical".equals(gravityValue)) {
				parseValue = android.view.Gravity.FILL_VERTICAL;
			} else if ("fill_horizontal".equals(gravityValue)) {
				parseValue = android.view.Gravity.FILL_HORIZONTAL;
			} else if ("fill".equals(gravityValue)) {
				parseValue = android.view.Gravity.FILL;
			} else if ("clip_vertical".equals(gravityValue)) {
				parseValue = android.view.Gravity.CLIP_VERTICAL;
			} else if ("clip_horizontal".equals(gravityValue)) {
				parseValue = android.view.Gravity.CLIP_HORIZONTAL;
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				if ("start".equals(gravityValue)) {
					parseValue = android.view.Gravity.START;
				} else if ("end".equals(gravityValue)) {
					parseValue = android.view.Gravity.END;
				}
			}

			if (parseValue >= 0) {
				if (value >= 0) {
					value |= parseValue;
				} else {
					value = parseValue;
				}
			} else {
				parseValue = value;
			}
		}

		return value;
	}

	protected static Map<String, String> decodeParams(String params) {
		Map<String, String> value = null;
		try {
			if (!Utility.stringIsEmpty(params))
				value = com.belnovio.android.util.QueryParser.parseQuery(params, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return value;
	}

	public static Map<String, String> parseParams(String params) {
		Map<String, String> value = null;

		if (!Utility.stringIsEmpty(params)) {
			try {
				value = com.belnovio.android.util.QueryParser.parseQuery(params, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	public static String parseSource(String source) {
		String uri = null;
		if (!Utility.stringIsEmpty(source)) {
			// "local:name" gives name, cut at the next colon, so "local:a:b" gives "a". An http:
			// source is returned whole, and any other source, https: included, gives null.
			if (source.startsWith("local:")) {
				String[] split = source.split(":");
				if (split != null && split.length > 1)
					uri = split[1];
			} else if (source.startsWith("http:")) {
				uri = source;
			}
		}
		return uri;
	}

	public static int getResourceId(Context context, String name, String defType) {
		if (context != null && !Utility.stringIsEmpty(name) && !Utility.stringIsEmpty(defType)) {
			// Searches the app's own package; getIdentifier returns 0 when nothing matches.
			return context.getResources().getIdentifier(name, defType, context.getPackageName());
		}
		return 0;
	}

	protected static TruncateAt parseEllipsize(String value) {
		if ("start".equals(value))
			return TruncateAt.START;
		else if ("middle".equals(value))
			return TruncateAt.MIDDLE;
		else if ("marquee".equals(value))
			return TruncateAt.MARQUEE;
		else if ("end".equals(value))
			return TruncateAt.END;
		// Null and unknown values fall back to END, the same as "end".
		return TruncateAt.END;
	}

	protected static int parseMaxLines(String value) {
		// "marquee_forever" and any number below -1 map to -1, so "-5" gives -1 and "3" gives 3.
		if ("marquee_forever".equals(value) || Utility.parseInt(value) < -1)
			return -1;
		return Utility.parseInt(value);
	}

	protected static ScaleType parseScaleType(String value) {
		// FIT_XY is the result for both empty and unknown names.
		if (Utility.stringIsEmpty(value))
			return ScaleType.FIT_XY;

		if ("matrix".equals(value))
			return ScaleType.MATRIX;
		else if ("fitStart".equals(value))
			return ScaleType.FIT_START;
		else if ("fitCenter".equals(value))
			return ScaleType.FIT_CENTER;
		else if ("fitEnd".equals(value))
			return ScaleType.FIT_END;
		else if ("center".equals(value))
			return ScaleType.CENTER;
		else if ("centerCrop".equals(value))
			return ScaleType.CENTER_CROP;
		else if ("centerInside".equals(value))
			return ScaleType.CENTER_INSIDE;
		return ScaleType.FIT_XY;
	}

	protected static int parseShape(String value) {
		// Codes 0 to 3 equal GradientDrawable's RECTANGLE, OVAL, LINE and RING constants; -1 marks
		// an unknown shape.
		if ("rectangle".equals(value))
			return 0;
		else if ("oval".equals(value))
			return 1;
		else if ("line".equals(value))
			return 2;
		else if ("ring".equals(value))
			return 3;
		return -1;
	}

	protected static float[] parseCornerRadii(String value) {
		float[] radii = null;
		if (!Utility.stringIsEmpty(value) && value.contains(",")) {
			String[] values = value.split(",");
			// Four comma-separated values become eight floats, each repeated as an x/y pair. On a
			// 1920 long side, "8px,8px,0px,0px" gives {8,8,8,8,0,0,0,0}. Any other count with
			// commas gives null, and a value with no comma gives a one-element array.
			if (values.length == 4) {
				radii = new float[] {
						parsePx(values[0]), parsePx(values[0]),
						parsePx(values[1]), parsePx(values[1]),
						parsePx(values[2]), parsePx(values[2]),
						parsePx(values[3]), parsePx(values[3])};
			}
		} else if (!Utility.stringIsEmpty(value)) {
			radii = new float[1];
			radii[0] = parsePx(value);
		}
		return radii;
	}

	protected static int parseGradientType(String value) {
		// Codes 0 to 2 equal GradientDrawable's LINEAR_GRADIENT, RADIAL_GRADIENT and
		// SWEEP_GRADIENT constants; -1 marks an unknown type.
		if ("linear".equals(value))
			return 0;
		else if ("radial".equals(value))
			return 1;
		else if ("sweep".equals(value))
			return 2;
		return -1;
	}

	protected static GradientDrawable.Orientation parseGradientOrientation(String value ) {
		if ("bl_tr".equals(value))
			return GradientDrawable.Orientation.BL_TR;
		else if ("bottom_top".equals(value))
			return GradientDrawable.Orientation.BOTTOM_TOP;
		else if ("br_tl".equals(value))
			return GradientDrawable.Orientation.BR_TL;
		else if ("left_right".equals(value))
			return GradientDrawable.Orientation.LEFT_RIGHT;
		else if ("right_left".equals(value))
			return GradientDrawable.Orientation.RIGHT_LEFT;
		else if ("tl_br".equals(value))
			return GradientDrawable.Orientation.TL_BR;
		else if ("top_bottom".equals(value))
			return GradientDrawable.Orientation.TOP_BOTTOM;
		else if ("tr_bl".equals(value))
			return GradientDrawable.Orientation.TR_BL;
		// Null and unknown names fall back to TOP_BOTTOM.
		return GradientDrawable.Orientation.TOP_BOTTOM;
	}

	protected static int parseColor(String value) {
		// Opaque white is returned for empty input, input without a leading '#', or a string
		// Color.parseColor rejects, such as "#12345"; #RRGGBB and #AARRGGBB forms are parsed.
		int color = 0xFFFFFFFF;
		if (!Utility.stringIsEmpty(value) && value.startsWith("#")) {
			try {
				color = Color.parseColor(value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return color;
	}
}
