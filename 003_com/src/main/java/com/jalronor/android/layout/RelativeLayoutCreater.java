/*
 * Turns the android:layout_* attributes of a layout XML element into RelativeLayout.LayoutParams.
 * After the superclass constructor runs, the four margins are parsed to pixels. Each centre or
 * alignParent flag whose value is exactly "true" adds its rule with no anchor. Each
 * sibling-relative attribute that is not empty is resolved to a view id and added as a rule
 * anchored to that id.
 */
package com.jalronor.android.layout;

import android.widget.RelativeLayout;

import com.belnovio.android.util.Utility;

import org.w3c.dom.Node;

public final class RelativeLayoutCreater extends LayoutParamsCreator {
	public RelativeLayoutCreater(Node attrs) {
		super(attrs);
		// Without params there is nothing to fill in, so every margin and rule stays unset.
		if (params == null)
			return;
		// The cast relies on params having been built by createParams below, which makes a
		// RelativeLayout.LayoutParams.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)params;
		// Each margin is whatever parsePx returns for the attribute text, including when the
		// attribute is absent.
		layoutParams.leftMargin = LayoutParser.parsePx(Utility.getAttribute(attrs, "android:layout_marginLeft"));
		layoutParams.topMargin = LayoutParser.parsePx(Utility.getAttribute(attrs, "android:layout_marginTop"));
		layoutParams.rightMargin = LayoutParser.parsePx(Utility.getAttribute(attrs, "android:layout_marginRight"));
		layoutParams.bottomMargin = LayoutParser.parsePx(Utility.getAttribute(attrs, "android:layout_marginBottom"));
		// Only the exact lowercase string "true" adds a rule; "True", "1" or an absent attribute
		// leave it off.
		if ("true".equals(Utility.getAttribute(attrs, "android:layout_centerVertical"))) {
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		}
		if ("true".equals(Utility.getAttribute(attrs, "android:layout_centerHorizontal"))) {
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		if ("true".equals(Utility.getAttribute(attrs, "android:layout_centerInParent"))) {
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		}
		if ("true".equals(Utility.getAttribute(attrs, "android:layout_alignParentTop"))) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}
		if ("true".equals(Utility.getAttribute(attrs, "android:layout_alignParentLeft"))) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}
		if ("true".equals(Utility.getAttribute(attrs, "android:layout_alignParentRight"))) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		if ("true".equals(Utility.getAttribute(attrs, "android:layout_alignParentBottom"))) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		// An empty value skips the lookup. A null value is not equal to "" and so still reaches
		// resolveId. Only a positive resolved id adds the rule, so a reference that resolves to
		// zero or less is dropped without notice.
		if (!"".equals(Utility.getAttribute(attrs, "android:layout_alignTop"))) {
			int id = LayoutParser.resolveId(Utility.getAttribute(attrs, "android:layout_alignTop"), true);
			if (id > 0)
				layoutParams.addRule(RelativeLayout.ALIGN_TOP, id);
		}
		if (!"".equals(Utility.getAttribute(attrs, "android:layout_alignBottom"))) {
			int id = LayoutParser.resolveId(Utility.getAttribute(attrs, "android:layout_alignBottom"), true);
			if (id > 0)
				layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, id);
		}
		// ALIGN_LEFT and ALIGN_RIGHT line this view's edges up with the referenced sibling's
		// matching edges.
		if (!"".equals(Utility.getAttribute(attrs, "android:layout_alignLeft"))) {
			int id = LayoutParser.resolveId(Utility.getAttribute(attrs, "android:layout_alignLeft"), true);
			if (id > 0)
				layoutParams.addRule(RelativeLayout.ALIGN_LEFT, id);
		}
		if (!"".equals(Utility.getAttribute(attrs, "android:layout_alignRight"))) {
			int id = LayoutParser.resolveId(Utility.getAttribute(attrs, "android:layout_alignRight"), true);
			if (id > 0)
				layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, id);
		}
		// LEFT_OF, RIGHT_OF, ABOVE and BELOW place this view outside the referenced sibling rather
		// than aligning an edge with it.
		if (!"".equals(Utility.getAttribute(attrs, "android:layout_toLeftOf"))) {
			int id = LayoutParser.resolveId(Utility.getAttribute(attrs, "android:layout_toLeftOf"), true);
			if (id > 0)
				layoutParams.addRule(RelativeLayout.LEFT_OF, id);
		}
		if (!"".equals(Utility.getAttribute(attrs, "android:layout_toRightOf"))) {
			int id = LayoutParser.resolveId(Utility.getAttribute(attrs, "android:layout_toRightOf"), true);
			if (id > 0)
				layoutParams.addRule(RelativeLayout.RIGHT_OF, id);
		}
		if (!"".equals(Utility.getAttribute(attrs, "android:layout_above"))) {
			int id = LayoutParser.resolveId(Utility.getAttribute(attrs, "android:layout_above"), true);
			if (id > 0)
				layoutParams.addRule(RelativeLayout.ABOVE, id);
		}
		if (!"".equals(Utility.getAttribute(attrs, "android:layout_below"))) {
			int id = LayoutParser.resolveId(Utility.getAttribute(attrs, "android:layout_below"), true);
			if (id > 0)
				layoutParams.addRule(RelativeLayout.BELOW, id);
		}
	}
	
	/**
	 * Builds params at the given width and height as RelativeLayout.LayoutParams, the type the
	 * constructor casts to.
	 */
	@Override
	protected final void createParams(int width, int height) {
		params = new RelativeLayout.LayoutParams(width, height);
	}

}
