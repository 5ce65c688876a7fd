/*
 * Turns a grid layout node into a MoliRecyclerView driven by a GridAdapter. applyBaseAttributes
 * runs first: it creates the view and reads orientation, span count, item size, data URL, item
 * offsets and child focus id into fields. createChildViews then uses those fields to build the
 * adapter, the GridLayoutManager and the optional item decoration. It picks the first non-null
 * child node as the node handed to the adapter. Two posted tasks follow: one adds a focus border
 * to the parent FrameLayout after 50 ms, and one starts the data load or shows a failure toast.
 */
package com.jalronor.android.layout;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.belnovio.android.util.Utility;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.widget.MoliRecyclerView;
import com.jalronor.android.DimenUtil;

import java.util.List;

import org.w3c.dom.Node;

public final class GridSection extends LayoutNode {
	
	/**
	 * Created in createChildViews; it stays null until then, which is why the span lookup checks
	 * it.
	 */
	GridAdapter gridAdapter = null;
	public boolean horizontal = false;
	public int spanCount = 1;
	/**
	 * Item size values parsed through LayoutParser.parsePx; itemHeight is passed to the adapter's
	 * constructor.
	 */
	public int itemWidth = 0;
	public int itemHeight = 0;
	public String dataUrl;
	/**
	 * First non-null filtered child of the grid node; it stays null when the node has no such
	 * child.
	 */
	public Node focusNode = null;
	/**
	 * Decoration offsets taken as plain integers from moli:itemOffset; all four stay 0 unless that
	 * attribute has exactly four parts.
	 */
	int offsetLeft = 0;
    private int offsetTop = 0;
    int offsetRight = 0;
    private int offsetBottom = 0;
    /**
     * Passed to setAnimateSelection once the focus border has been added.
     */
    boolean itemScale = false;
    /**
     * Resolved view id from moli:childFocusId; 0 means none, and only values above 0 are passed to
     * setFocusViewId.
     */
    private int childFocusId = 0;

    public GridSection(Context c, LayoutContext pageContext, LayoutNode p) {
        super(c, pageContext, p);
    }

    @Override
	protected final void applyBaseAttributes(Node node) {
		// Returns without creating a view, so createChildViews then returns early too, because
		// view is still null.
		if (context == null || node == null)
			return;
		if (view == null) {
			view = new MoliRecyclerView(context);
		}
		String orientation = Utility.getAttribute(node, "moli:orientation");
        // Any value other than "horizontal", in any case and including a missing attribute, gives
        // a vertical grid.
        horizontal = "horizontal".equalsIgnoreCase(orientation);
        final String scrollbarsAttribute = Utility.getAttribute(node, "android:scrollbars");
        if (!Utility.stringIsEmpty(scrollbarsAttribute)) {
            // Only "none" disables a scrollbar, and only the bar on the scroll axis; every other
            // value leaves both bars as they are.
            if (scrollbarsAttribute.equalsIgnoreCase("none")) {
                if ("horizontal".equalsIgnoreCase(orientation)) {
                    ((MoliRecyclerView)view).setHorizontalScrollBarEnabled(false);
                } else {
                    ((MoliRecyclerView)view).setVerticalScrollBarEnabled(false);
                }
            }
        }
        final String overscrollModeAttribute = Utility.getAttribute(node, "android:overScrollMode");
        if ("never".equalsIgnoreCase(overscrollModeAttribute)) {
            // setOverScrollMode needs API level 9, so older devices keep their default over-scroll
            // mode.
            if (Build.VERSION.SDK_INT >= 9) {
                ((MoliRecyclerView)view).setOverScrollMode(View.OVER_SCROLL_NEVER);
            }
        }
        // A missing or unparsable span count falls back to 1, which gives a single-column list.
        spanCount = Utility.parseInt(Utility.getAttribute(node, "moli:spanCount"), 1);
        itemWidth = LayoutParser.parsePx(Utility.getAttribute(node, "moli:itemWidth"));
        itemHeight = LayoutParser.parsePx(Utility.getAttribute(node, "moli:itemHeight"));
        dataUrl = Utility.getAttribute(node, "moli:dataUrl");
        itemScale = "true".equalsIgnoreCase(Utility.getAttribute(node, "moli:itemScale"));
        final String itemOffsetAttribute = Utility.getAttribute(node, "moli:itemOffset");
        final String childFocusIdAttribute = Utility.getAttribute(node, "moli:childFocusId");
        if (!Utility.stringIsEmpty(childFocusIdAttribute)) {
            childFocusId = LayoutParser.resolveId(childFocusIdAttribute, true);
        }
        // For example, "4,8,4,8" gives left 4, top 8, right 4 and bottom 8. "4,8" has two parts,
        // so it is ignored and all offsets stay 0. A part that won't parse becomes 0 on its own.
        if (!Utility.stringIsEmpty(itemOffsetAttribute)) {
            String[] offsets = itemOffsetAttribute.split(",");
            if (offsets.length == 4) {
                offsetLeft = Utility.parseInt(offsets[0], 0);
                offsetTop = Utility.parseInt(offsets[1], 0);
                offsetRight = Utility.parseInt(offsets[2], 0);
                offsetBottom = Utility.parseInt(offsets[3], 0);
            }
        }
        // Runs last, after the recycler view exists, so the base attribute handling applies to it.
        super.applyBaseAttributes(node);
    }
    @Override
    protected final void createChildViews(Node node) {
        if (view == null || node == null || !(view instanceof ViewGroup))
            return;
        List<Node> childs = filterChildNodes(node);
        if (childs != null && childs.size() > 0) {
            for (int z = 0; z < childs.size(); z++) {
                Node child = childs.get(z);
                if (child != null) {
                    focusNode = child;
                    break;
                }
            }
        }
        if (view != null && view instanceof MoliRecyclerView && context != null && page != null) {
            // The adapter gets the page, the first child node and this recycler view, and works
            // out span sizes and per-item bottom offsets for the layout manager and decoration
            // below.
            gridAdapter = new GridAdapter(page, focusNode, (MoliRecyclerView)view, itemHeight);
            gridAdapter.setSpanCount(spanCount);
            // A grid that is the page's first focus view takes focus on its first item once data arrives.
            if (page.getFirstFocusView() == view)
                gridAdapter.focusOwner = this;
            // orientation: 0 horizontal, 1 vertical
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, spanCount, horizontal ? 0 : 1, false);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Each position's span width comes from the adapter; 1 is the fallback when
                    // the adapter is null.
                    return gridAdapter == null ? 1 : gridAdapter.getSpanSize(position);
                }
            });
            ((MoliRecyclerView)view).setLayoutManager(gridLayoutManager);
            ((MoliRecyclerView)view).setAdapter(gridAdapter);
            // The decoration is added only when a top, bottom or right offset is set, so a left
            // offset alone never applies.
            if (offsetBottom != 0 || offsetRight != 0 || offsetTop != 0) {
                // Left, top and right are fixed for every item. The bottom offset comes from the
                // adapter for each item's layout position, based on the bottom offset passed in
                // here.
                gridAdapter.setBottomOffset(offsetBottom);
                ((MoliRecyclerView)view).addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        outRect.left = offsetLeft;
                        outRect.top = offsetTop;
                        outRect.right = offsetRight;
                        outRect.bottom = gridAdapter.getItemBottomOffset(((RecyclerView.LayoutParams)view.getLayoutParams()).getViewLayoutPosition());
                    }
                });
            }
            ((MoliRecyclerView)view).setup();
            ((MoliRecyclerView)view).enableFocusMove();
            ((MoliRecyclerView)view).setVerticalPadding(DimenUtil.scaleSize(0), context.getResources().getDimensionPixelSize(R.dimen.dp_6));
            ((MoliRecyclerView)view).setFocusNeighbors((MoliRecyclerView)view, (MoliRecyclerView)view, (MoliRecyclerView)view, (MoliRecyclerView)view);
            // setFocusViewId is called only for a positive id, so the default 0 leaves the view's
            // focus target alone.
            if (childFocusId > 0)
                ((MoliRecyclerView)view).setFocusViewId(childFocusId);
            try {
                if (view != null && view instanceof MoliRecyclerView) {
                    // Waits 50 ms, by which time the section is attached under its parent. The
                    // border is added only when the parent's view is a FrameLayout; otherwise no
                    // focus view or selection animation is set up.
                    view.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (parent != null && parent.getView() != null && parent.getView() instanceof FrameLayout) {
                                final FrameLayout frameLayout = (FrameLayout)parent.getView();
                                RelativeLayout focusView = new RelativeLayout(getContext());
                                focusView.setBackgroundResource(R.drawable.white_border);
                                focusView.setVisibility(View.INVISIBLE);
                                // The border is a hidden 82x82 box, scaled by DimenUtil and pinned
                                // to the top. The recycler view moves it and shows it around the
                                // focused item.
                                FrameLayout.LayoutParams layoutParams  = new FrameLayout.LayoutParams(DimenUtil.scaleSize(82), DimenUtil.scaleSize(82));
                                layoutParams.gravity = Gravity.TOP;
                                frameLayout.addView(focusView, layoutParams);
                                ((MoliRecyclerView)view).setFocusView(focusView);
                                ((MoliRecyclerView)view).setAnimateSelection(itemScale);
                            }

                        }
                    }, 50L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (view != null && view instanceof MoliRecyclerView) {
                GridAdapter adapter = gridAdapter;
            }
            // Posted so the load starts after the adapter and layout manager are attached. Without
            // a dataUrl the grid stays empty and the user sees the failure_load_data toast.
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (!Utility.stringIsEmpty(dataUrl)) {
                        gridAdapter.setDataUrl(dataUrl);
                        gridAdapter.loadData();
                    } else {
                        DimenUtil.showToast(context, context.getResources().getString(R.string.failure_load_data));
                    }
                }
            });
        };
    }
}
