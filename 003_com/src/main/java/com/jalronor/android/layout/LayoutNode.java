/*
 * Builds an Android view tree from XML layout elements and keeps a tree of LayoutNode objects in
 * step with it. applyNodeAttributes is the entry point. It first sets up this node's own view (id,
 * padding, focus, background), then creates child nodes through LayoutParser.createView for the
 * child elements that filterChildNodes keeps, and finally attaches click, load and focus handlers.
 * Lifecycle calls, scroll-state events and destroy walk down the children. The page's
 * PlayerSection is skipped in the lifecycle walk and handled once by the root. Bitmaps pass
 * through the page cache and are registered with BitmapRecycler so destroy can free them.
 */
package com.jalronor.android.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnovio.android.util.ConditionEvaluator;
import com.belnovio.android.util.ImageDownloader;
import com.belnovio.android.util.ImageLoader2;
import com.belnovio.android.util.Utility;
import com.jalronor.android.BitmapRecycler;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.link.ActivityNavigator;
import com.jalronor.android.link.MoliUri;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.widget.ScrollStateListener;
import com.jalronor.android.DimenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 布局控制器
 */
public class LayoutNode implements ScrollStateListener {
	
	/**
	 * Built by applyBaseAttributes as a plain View unless a subclass has already set it. addChild
	 * and createChildViews cast it to ViewGroup.
	 */
	protected View view = null;
	/**
	 * Kept across applyBackground calls, so shape, stroke and colour settings from an earlier call
	 * remain unless a later call overwrites them.
	 */
	private GradientDrawable background = null;
	protected LayoutNode parent = null;
	/**
	 * Mirrors the child views added by addChild and createChildViews. The debug id label added in
	 * createChildViews has no entry here.
	 */
	protected List<LayoutNode> children = new ArrayList<LayoutNode>();
	protected Context context = null;
	/**
	 * Receives focus callbacks. setFocusListener sets it only on focusable nodes, and it is used
	 * by both focusAnimator and the focus-change listener.
	 */
	ViewListener listener = null;
	/**
	 * Shared by the whole tree. It provides the player, bitmap cache, first-focus view and
	 * keep-screen-on flag, and destroy sets it to null.
	 */
	protected LayoutContext page = null;
	/**
	 * Value of the moli:id attribute. It is kept apart from the integer android:id that is set on
	 * the view.
	 */
	protected String moliId = null;
	
	/**
	 * The view stays null until applyBaseAttributes runs. The parent is only recorded here: the
	 * parent's children list is filled by createChildViews or addChild.
	 */
	public LayoutNode(Context context, LayoutContext page, LayoutNode parent) {
		this.context = context;
		this.parent = parent;
		this.page = page;
	}
	
	public final Context getContext() {
		return context;
	}
	
	public final LayoutContext getPage() {
		return page;
	}
	
	public View getView() {
		return view;
	}
	
	public final String getId() {
		return moliId;
	}
	
	public final LayoutNode getParent() {
		return parent;
	}
	
	/**
	 * Follows parent links up to a node with no parent, so a node detached by removeFromParent is
	 * its own root.
	 */
	public final LayoutNode getRoot() {
		LayoutNode root = this;
		while (root.parent != null) {
			root = root.parent;
		}
		return root;
	}
	
	/**
	 * Returns null when the view is not built yet or LayoutParser.getViewId returns 0 for the
	 * string. Otherwise View.findViewById searches this view and its descendants.
	 */
	public final View findViewById2(String idString) {
		View v = null;
		if (view != null) {
			int id = LayoutParser.getViewId(idString);
			if (id != 0) {
				v = view.findViewById(id);
			}
		}
		return v;
	}
	
	/**
	 * A node already in the list is ignored. This node's view must be a ViewGroup, and the child's
	 * view must already exist before it is attached with the given params.
	 */
	public final void addChild(LayoutNode node, ViewGroup.LayoutParams params) {
		if (!children.contains(node)) {
			children.add(node);
			node.parent = this;
			((ViewGroup) view).addView(node.getView(), params);
		}
	}
	
	/**
	 * The parent is saved in a local before this.parent is cleared, so the view can still be
	 * removed from the old parent's ViewGroup.
	 */
	public final void removeFromParent() {
		LayoutNode parent = this.parent;
		if (parent != null && parent.children.contains(this)) {
			parent.children.remove(this);
			this.parent = null;
			((ViewGroup) parent.view).removeView(getView());
		}
	}
	
	/**
	 * Stops at the first focusable node on each branch, so focusable nodes below a focusable node
	 * do not get the listener. The view must not be null.
	 */
	public final void setFocusListener(ViewListener l) {
		if (view.isFocusable()) {
			listener = l;
		}else {
			for (LayoutNode node : children) {
				node.setFocusListener(l);
			}
		}
	}

    /**
     * The scale grows the view's height by DimenUtil.scaleSize(20) pixels. For example, a height
     * of 200 and an added size of 20 give 220/200 = 1.1. Both code paths animate for 50 ms about
     * the view's centre (relative pivot 0.5, 0.5).
     */
    Runnable focusAnimator = new Runnable() {
        @Override
        public final void run()
        {
            int viewHeight = view.getHeight();
            float newScale = (viewHeight + DimenUtil.scaleSize(20)) * 1.0f / viewHeight;
            if (view.hasFocus())
            {
                // Brought to the front so the enlarged view is drawn over its siblings rather than
                // under them.
                view.bringToFront();
                view.invalidate();
                // ViewPropertyAnimator needs API 14. Older devices use a ScaleAnimation, with
                // fillAfter to hold the final scale.
                if (android.os.Build.VERSION.SDK_INT >= 14) {
                    view.animate().scaleX(newScale).scaleY(newScale).setDuration(50).start();
                }
                else
                {
                    view.clearAnimation();
                    ScaleAnimation scaleAnimate = new ScaleAnimation(1.0F, newScale, 1.0F, newScale, 1, 0.5F, 1, 0.5F);
                    scaleAnimate.setDuration(50);
                    scaleAnimate.setFillAfter(true);
                    view.startAnimation(scaleAnimate);
                }
            }
            else
            {
                // Losing focus scales back to 1.0 from newScale. refreshDrawableState then updates
                // any state-list background.
                if (android.os.Build.VERSION.SDK_INT >= 14) {
                    view.animate().scaleX(1.0F).scaleY(1.0F).setDuration(50).start();
                }
                else
                {
                    view.clearAnimation();
                    ScaleAnimation scaleAnimate = new ScaleAnimation(newScale, 1, newScale, 1, 1, 0.5F, 1, 0.5F);
                    scaleAnimate.setDuration(50);
                    scaleAnimate.setFillAfter(true);
                    view.startAnimation(scaleAnimate);
                }
                view.refreshDrawableState();
            }
            // Called after every run, focused or not, with the one-argument form of onViewReady.
            if (listener != null) {
                listener.onViewReady(LayoutNode.this);
            }
        }
    };

	/**
	 * The event is passed to every child, PlayerSection nodes included. The base class does
	 * nothing else with it.
	 */
	@Override
	public void onScrollStateChanged(int moliWhat, int eventType, int currentTime, int duration, int bufferPercentage) {
		for (LayoutNode node : children) {
			node.onScrollStateChanged(moliWhat, eventType, currentTime, duration, bufferPercentage);
		}
	}
	
	/**
	 * 以当前节点为根，是否有焦点
	 */
	public boolean hasFocusedChild() {
		// In this class a node reports true only when some child does, so a tree with no
		// overriding subclass returns false.
		for (LayoutNode node : children) {
			if (node.hasFocusedChild()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Children that are PlayerSection are skipped. Only the root (no parent) then resumes the
	 * page's player, once and after the rest of the tree, unless the root is the player itself.
	 */
	public void onResume(Activity activity) {
		for (LayoutNode node : children) {
			if (!(node instanceof PlayerSection)) {
				node.onResume(activity);
			}
		}
		if (parent == null) {
			PlayerSection playerView = page == null ? null : page.getPlayerView();
			if (playerView != null && playerView != this) {
				playerView.onResume(activity);
			}
		}
	}
	
	/**
	 * Same order as onResume: the non-player nodes are paused first, then the root pauses the
	 * page's player once.
	 */
	public void onPause(Activity activity) {
		for (LayoutNode node : children) {
			if (!(node instanceof PlayerSection)) {
				node.onPause(activity);
			}
		}
		if (parent == null) {
			PlayerSection playerView = page == null ? null : page.getPlayerView();
			if (playerView != null && playerView != this) {
				playerView.onPause(activity);
			}
		}
	}
	
	/**
	 * Same order as onResume: the non-player nodes are released first, then the root releases the
	 * page's player once.
	 */
	public void onRelease(Activity activity) {
		for (LayoutNode node : children) {
			if (!(node instanceof PlayerSection)) {
				node.onRelease(activity);
			}
		}
		if (parent == null) {
			PlayerSection playerView = page == null ? null : page.getPlayerView();
			if (playerView != null && playerView != this) {
				playerView.onRelease(activity);
			}
		}
	}
	
	/**
	 * The order matters. applyBaseAttributes creates the view, createChildViews builds the
	 * subtree, and only then are scripts and listeners attached, so the onLoad script runs with
	 * the children already present.
	 */
	public void applyNodeAttributes(Node node) {
		if (node == null || context == null) {
			return;
		}
		applyBaseAttributes(node);
		createChildViews(node);
		// The view is checked again because a subclass may leave it null, and without a view there
		// is nothing to attach handlers to.
		if (context == null || view == null) {
			return;
		}
		final String onClickValue = Utility.getAttribute(node, "moli:goto");
		final String attribute1111 = Utility.getAttribute(node, "moli:onClick");
		if (page != null) {
			// The flag is only ever switched on here. Once a node whose onClick script plays the
			// player turns it on, later nodes cannot turn it off.
			if (!page.isKeepScreenOn()) {
				page.setKeepScreenOn(ViewScriptHandler.hasPlayerPlay(attribute1111));
			}
		}
		// A listener is attached when either attribute is set. On a click the onClick script runs
		// first, and navigation to moli:goto happens only if runViewScript returns true.
		if (!Utility.stringIsEmpty(onClickValue) || !Utility.stringIsEmpty(attribute1111)) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					if(ViewScriptHandler.runViewScript(LayoutNode.this, attribute1111))
					{
						if(!Utility.stringIsEmpty(onClickValue))
							ActivityNavigator.navigate(getContext(), new MoliUri(onClickValue));
					}
				}
			});
		}
		String onLoadValue = Utility.getAttribute(node, "moli:onLoad");
		if (!Utility.stringIsEmpty(onLoadValue)) {
			ViewScriptHandler.runViewScript(this, onLoadValue);
		}
		if (view.isFocusable()) {
			// Focus is mirrored into the selected state so the selected entries of a state-list
			// background apply. The listener gets the two-argument onViewReady.
			view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					view.setSelected(hasFocus);
					if (listener != null) {
						listener.onViewReady(LayoutNode.this, hasFocus);
					}
				}
			});
		}
	}
	
	/**
	 * Depth-first pre-order: this node comes before its descendants, and siblings keep their
	 * children order.
	 */
	public final List<LayoutNode> getFocusableViews() {
		List<LayoutNode> nodes = new ArrayList<LayoutNode>();
		if (view != null) {
			if (view.isFocusable()) {
				nodes.add(this);
			}
		}
		for (LayoutNode node : children) {
			nodes.addAll(node.getFocusableViews());
		}
		return nodes;
	}

	/**
	 * Keys are handled only while the page's player is fullscreen. Otherwise false is returned so
	 * the caller handles the key.
	 */
	public final boolean handleKeyEvent(KeyEvent event) {
		PlayerSection playerView = page == null ? null : page.getPlayerView();
		if (playerView != null && playerView.isFullscreen()) {
			return playerView.handleKeyEvent2(event);
		}
		return false;
	}
	
	/**
	 * Children are destroyed first, then the bitmaps registered for this node are recycled.
	 * Clearing context afterwards makes a later applyNodeAttributes return at once. The view and
	 * children list are left as they are.
	 */
	public void destroy() {
		for (LayoutNode node : children) {
			node.destroy();
		}
		BitmapRecycler.recycle(this);
		page = null;
		context = null;
	}
	
	public final void setVisibility(int visibility) {
		if (view != null) {
			view.setVisibility(visibility);
		}
	}
	
	/**
	 * Applies the attributes common to every element type. Each optional attribute (focusable,
	 * focusableInTouchMode, moli:focused, next focus) changes the view only when present, so the
	 * view's defaults stay otherwise.
	 */
	protected void applyBaseAttributes(Node node) {


		if (view == null) {
			view = new View(context);
		}
		moliId = Utility.getAttribute(node, "moli:id");
		// The android:id string is turned into an integer through LayoutParser.resolveId with true
		// as its second argument.
		view.setId(LayoutParser.resolveId(Utility.getAttribute(node, "android:id"), true));
		view.setVisibility(LayoutParser.parseVisibility(Utility.getAttribute(node, "android:visibility")));
		String attribute2222 = Utility.getAttribute(node, "android:paddingLeft");
		String attribute33333 = Utility.getAttribute(node, "android:paddingTop");
		String attribute4444 = Utility.getAttribute(node, "android:paddingRight");
		String attribute55555 = Utility.getAttribute(node, "android:paddingBottom");
		view.setPadding(LayoutParser.parsePx(attribute2222), LayoutParser.parsePx(attribute33333), LayoutParser.parsePx(attribute4444), LayoutParser.parsePx(attribute55555));
		String attribute66666 = Utility.getAttribute(node, "android:focusable");
		if (!Utility.stringIsEmpty(attribute66666)) {
			view.setFocusable(Utility.parseBoolean(attribute66666, false));
		}
		String attribute77777 = Utility.getAttribute(node, "moli:focused");
		if (!Utility.stringIsEmpty(attribute77777)) {
			// A true value makes this view the page's first focus view. When several elements set
			// it, the last one built wins.
			if (Utility.parseBoolean(attribute77777, false) && page != null) {
				page.setFirstFocusView(view);
			}
		}
		applyNextFocus(node, "android:nextFocusLeft");
		applyNextFocus(node, "android:nextFocusUp");
		applyNextFocus(node, "android:nextFocusRight");
		applyNextFocus(node, "android:nextFocusDown");
		String attribute8888 = Utility.getAttribute(node, "android:focusableInTouchMode");
		if (!Utility.stringIsEmpty(attribute8888)) {
			view.setFocusableInTouchMode(Utility.parseBoolean(attribute8888, false));
		}
		// Only the root sets its own layout params. Child views get theirs from the parent's
		// addView call in createChildViews.
		if (parent == null) {
			view.setLayoutParams(LayoutParser.createLayoutParams(node, node, parent).getParams());
		}
		applyBackground(node);
		Utility.LogE("viewCreaterNode_Name",node.getNodeName());
	}
	
	/**
	 * The id must be positive, and the attribute name must be one of the four exact strings.
	 * Otherwise the view's next-focus setting stays unchanged.
	 */
	private void applyNextFocus(Node node, String xmlName) {
		String attr = Utility.getAttribute(node, xmlName);
		int id = LayoutParser.resolveId(attr, true);
		if (!Utility.stringIsEmpty(attr) && id > 0) {
			if ("android:nextFocusLeft".equals(xmlName)) {
				view.setNextFocusLeftId(id);
			}else if ("android:nextFocusUp".equals(xmlName)) {
				view.setNextFocusUpId(id);
			}else if ("android:nextFocusRight".equals(xmlName)) {
				view.setNextFocusRightId(id);
			}else if ("android:nextFocusDown".equals(xmlName)) {
				view.setNextFocusDownId(id);
			}
		}
	}
	
	/**
	 * Only a ViewGroup gets children. A child is skipped when LayoutParser.createView returns null
	 * or a node without a view. Layout params are built from both the parent and child elements.
	 */
	protected void createChildViews(final Node node) {
		if (view == null || !(view instanceof ViewGroup)) {
			return;
		}
		List<Node> nodes = filterChildNodes(node);
		if (nodes != null && nodes.size() > 0) {
			for (Node node2 : nodes) {
                LayoutNode vc = LayoutParser.createView(context, page, node2, LayoutNode.this);
                if (vc != null && vc.getView() != null)
                {
                    ((ViewGroup) view).addView(vc.getView(), LayoutParser.createLayoutParams(node, node2, LayoutNode.this).getParams());
                    children.add(vc);
                }
			}
		}
		// In debug builds a Tile node with a moli:id gets a text label showing that id, added as
		// its last child view without a matching node.
		if(Utility.DEBUG)
		{
			if(node != null && context != null){
				String moliViewType = Utility.getAttribute(node, "moli:viewType");
				if (!Utility.stringIsEmpty(moliId) && !Utility.stringIsEmpty(moliViewType) && moliViewType.equalsIgnoreCase("Tile")) {
					
					TextView idView = new TextView(context);
					idView.setTextColor(context.getResources().getColor(R.color.color_white_real));
					idView.setText(moliId);
					idView.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutParser.parsePx("42px"));
					idView.setBackgroundColor(context.getResources().getColor(R.color.color_blue_alpha_alpha20));
					
					((ViewGroup) view).addView(idView);
				}
			}
		}
	}
	
	/**
	 * Returns null for a null element and an empty list when nothing qualifies. Other node kinds,
	 * such as text nodes, fall out through the name check.
	 */
	protected static List<Node> filterChildNodes(final Node destNode) {
		if(destNode == null)
			return null;
		NodeList nodes = destNode.getChildNodes();
		List<Node> nodes2 = new ArrayList<Node>();
		List<String> ids = new ArrayList<String>();
		if (nodes != null && nodes.getLength() > 0) {
			for (int i = 0; i < nodes.getLength(); ++i) {
				Node node = nodes.item(i);
				String name = node.getNodeName();
				String cd = Utility.getAttribute(node, "moli:cd");
				// Seven names must match exactly, while RecyclerView and PlayerView match in any
				// case. The element must also pass the ConditionEvaluator check on moli:cd.
				boolean ok = ("FrameLayout".equals(name) || "RelativeLayout".equals(name) || "LinearLayout".equals(name)
						|| "TextView".equals(name) || "ImageView".equals(name)
						|| "Button".equals(name) || "ScrollView".equals(name)
                        || "RecyclerView".equalsIgnoreCase(name)
						|| "PlayerView".equalsIgnoreCase(name));
				if (ok && ConditionEvaluator.evaluate(cd)) {
					nodes2.add(node);
					String replaceId = Utility.getAttribute(node, "moli:replace");
					if(!Utility.stringIsEmpty(replaceId))
					{
						if(!ids.contains(replaceId))
							ids.add(replaceId);
					}
				}
			}
		}
		// A kept element whose moli:id equals the moli:replace of some kept element is dropped.
		// For example, A with moli:id "x" and B with moli:replace "x" leave only B. The replace
		// values are collected only from elements that passed the filter.
		if(ids.size()>0 && nodes2.size()>0)
		{
			List<Node> ignoreNodes = new ArrayList<Node>();
			for (Node node : nodes2) {
				String nodeId = Utility.getAttribute(node, "moli:id");
				if(!Utility.stringIsEmpty(nodeId) && ids.contains(nodeId))
				{
					ignoreNodes.add(node);
				}
			}
			if(ignoreNodes.size()>0)
				nodes2.removeAll(ignoreNodes);
		}
		return nodes2;
	}
	
	/**
	 * Three forms are handled: a "#" colour, a decoded parameter map for a state list or a
	 * GradientDrawable, and then moli:bgImage. The image is applied last and can replace whatever
	 * background came before.
	 */
	private void applyBackground(Node node) {
		if (node == null || view == null) {
			return;
		}
		String backgroundValue = Utility.getAttribute(node, "moli:background");
		if (!Utility.stringIsEmpty(backgroundValue) && backgroundValue.startsWith("#")) {
			int color = LayoutParser.parseColor(backgroundValue);
			if (view != null && color != -1) {
				view.setBackgroundColor(color);
			}
		}else if (!Utility.stringIsEmpty(backgroundValue)) {

			// 将从xml里读出来的一系列值，分别设置到各自变量中
			Map<String, String> backgroundMap = LayoutParser.decodeParams(backgroundValue);
			if (backgroundMap != null && backgroundMap.keySet().size() > 0) {
				String shapeType = backgroundMap.get("shapeType");
				String gradientOrientation = backgroundMap.get("gradientOrientation");
				String startColor = backgroundMap.get("startColor");
				String centerColor = backgroundMap.get("centerColor");
				String endColor = backgroundMap.get("endColor");
				String gradientUseLevel = backgroundMap.get("gradientUseLevel");
				String gradientType = backgroundMap.get("gradientType");
				String gradientCenterX = backgroundMap.get("gradientCenterX");
				String gradientCenterY = backgroundMap.get("gradientCenterY");
				String gradientRadius = backgroundMap.get("gradientRadius");
				String solidColor = backgroundMap.get("solidColor");
				String strokeWidth = backgroundMap.get("strokeWidth");
				String strokeColor = backgroundMap.get("strokeColor");
				// state drawable options: normal, pressed, selected, enable, focused
				
				String normalDrawableValue = backgroundMap.get("normalDrawable");
				String pressedDrawableValue = backgroundMap.get("pressedDrawable");
				String selectedDrawableValue = backgroundMap.get("selectedDrawable");
				String enableDrawableValue = backgroundMap.get("enableDrawable");
				String focusedDrawableValue = backgroundMap.get("focusedDrawable");

				// The state-list path is taken only when none of the shape, gradient, solid or
				// stroke keys are present. Otherwise a GradientDrawable is built below.
				if (Utility.stringIsEmpty(startColor) && Utility.stringIsEmpty(centerColor) && Utility.stringIsEmpty(endColor)
						&& Utility.stringIsEmpty(gradientOrientation) && Utility.stringIsEmpty(shapeType)
						&& Utility.stringIsEmpty("") && Utility.stringIsEmpty(solidColor) && Utility.stringIsEmpty(strokeColor)
						&& Utility.stringIsEmpty(strokeWidth) && Utility.stringIsEmpty(gradientType) && Utility.stringIsEmpty(gradientRadius)
						&& Utility.stringIsEmpty(gradientUseLevel) && Utility.stringIsEmpty(gradientCenterX) && Utility.stringIsEmpty(gradientCenterY)) {
					// Nothing is set in this branch unless normalDrawable starts with "local:".
					if ((!Utility.stringIsEmpty(normalDrawableValue)) && normalDrawableValue.startsWith("local:")) {
						Drawable normalDrawable = null;
						Drawable pressedDrawable = null;
						Drawable selectedDrawable = null;
						Drawable defaultDrawable = null;
						Drawable disabledDrawable = null;
						String normalDrawableSource = LayoutParser.parseSource(normalDrawableValue);
						if (normalDrawableSource != null) {
							// The normal drawable is looked up with getIdentifier directly, while
							// the other states go through LayoutParser.getResourceId. An id of 0
							// means no such drawable, and the slot stays null.
							int normalDrawableId = context.getResources()
									.getIdentifier(normalDrawableSource, "drawable", context.getPackageName());
							if (normalDrawableId != 0) {
								normalDrawable = context.getResources().getDrawable(normalDrawableId);
							}
						}
						
						if (Utility.stringIsEmpty(pressedDrawableValue) && Utility.stringIsEmpty(selectedDrawableValue)
								&& Utility.stringIsEmpty(enableDrawableValue) && Utility.stringIsEmpty(focusedDrawableValue)) {
							// if at least one of pressedDrawable,
							// selectedDrawable, enableDrawable and
							// focusedDrawable is not empty, use these
							// drawables from the xml file, otherwise use the
							// same as the normalDrawable.

						}else {
							// Only null values fall back to the normal drawable. In this branch at
							// least one of the four is non-empty.
							selectedDrawableValue = selectedDrawableValue == null ? normalDrawableValue : selectedDrawableValue;
							enableDrawableValue = enableDrawableValue == null ? normalDrawableValue : enableDrawableValue;
							focusedDrawableValue = focusedDrawableValue == null ? normalDrawableValue : focusedDrawableValue;

							pressedDrawableValue = (pressedDrawableValue == null) ? normalDrawableValue : pressedDrawableValue;
							String pressedDrawableSource = LayoutParser.parseSource(pressedDrawableValue);
							String selectedDrawableSource = LayoutParser.parseSource(selectedDrawableValue);
							// The enableDrawable value fills the disabledDrawable slot, and
							// focusedDrawable fills the defaultDrawable slot used for the focused
							// states.
							String disabledDrawableSource = LayoutParser.parseSource(enableDrawableValue);
							String defaultDrawableSource = LayoutParser.parseSource(focusedDrawableValue);

							if (pressedDrawableSource != null) {
								int pressedDrawableId = LayoutParser.getResourceId(context, pressedDrawableSource, "drawable");
								if (pressedDrawableId != 0) {
									pressedDrawable = context.getResources().getDrawable(pressedDrawableId);
								}
							}

							if (selectedDrawableSource != null) {
								int selectedDrawableId = LayoutParser.getResourceId(context, selectedDrawableSource, "drawable");
								if (selectedDrawableId != 0) {
									selectedDrawable = context.getResources().getDrawable(selectedDrawableId);
								}
							}

							if (disabledDrawableSource != null) {
								int disableDrawableId = LayoutParser.getResourceId(context, disabledDrawableSource, "drawable");
								if (disableDrawableId != 0) {
									disabledDrawable = context.getResources().getDrawable(disableDrawableId);
								}
							}

							if (defaultDrawableSource != null) {
								int defaultDrawableId = LayoutParser.getResourceId(context, defaultDrawableSource, "drawable");
								if (defaultDrawableId != 0) {
									defaultDrawable = context.getResources().getDrawable(defaultDrawableId);
								}
							}
						}
						// StateListDrawable uses the first entry whose states all match, so the
						// order decides. An enabled, focused and pressed view shows
						// defaultDrawable. A view that is only enabled shows disabledDrawable. The
						// empty state set comes last and acts as the catch-all for normalDrawable.
						StateListDrawable stateListDrawable = new StateListDrawable();
						stateListDrawable.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, defaultDrawable);
						stateListDrawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressedDrawable);
						stateListDrawable.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_selected }, selectedDrawable);
						stateListDrawable.addState(new int[] { android.R.attr.state_focused }, defaultDrawable);
						stateListDrawable.addState(new int[] { android.R.attr.state_selected }, selectedDrawable);
						stateListDrawable.addState(new int[] { android.R.attr.state_enabled }, disabledDrawable);
						stateListDrawable.addState(new int[]{}, normalDrawable);
						// View.setBackground needs API 16, so older devices use
						// setBackgroundDrawable.
						if (Build.VERSION.SDK_INT < 16) {
							view.setBackgroundDrawable(stateListDrawable);
						} else {
							view.setBackground(stateListDrawable);
						}
					}
				} else {
					if (background == null) {
						background = new GradientDrawable();
					}
					// Colours are collected in start, centre, end order, and any that parse to -1
					// are skipped. For example, a valid start and end with a bad centre give a
					// two-colour gradient.
					ArrayList<Integer> ary = new ArrayList<Integer>();
					if (!Utility.stringIsEmpty(startColor)) {
						int color = LayoutParser.parseColor(startColor);
						if (color != -1) {
							ary.add(color);
						}
					}
					if (!Utility.stringIsEmpty(centerColor)) {
						int color = LayoutParser.parseColor(centerColor);
						if (color != -1) {
							ary.add(color);
						}
					}
					if (!Utility.stringIsEmpty(endColor)) {
						int color = LayoutParser.parseColor(endColor);
						if (color != -1) {
							ary.add(color);
						}
					}
					int count = ary.size();
					if (count > 0) {
						int[] colors = new int[count];
						for (int i = 0; i < count; ++i) {
							colors[i] = ary.get(i);
						}
						// Gradient colours and orientation need API 16. Older devices get only the
						// first collected colour as a solid fill.
						if (Build.VERSION.SDK_INT >= 16) {
							background.setColors(colors);
							background.setOrientation(LayoutParser.parseGradientOrientation(gradientOrientation));
						}
						else
						{
							background.setColor(colors[0]);
						}
					}
					if (!Utility.stringIsEmpty(shapeType)) {
						int shapeId = LayoutParser.parseShape(shapeType);
						if (shapeId != -1) {
							background.setShape(shapeId);
						}
					}
					if (!Utility.stringIsEmpty("")) {
						float[] radius = LayoutParser.parseCornerRadii("");

						if (radius.length == 1) {
							background.setCornerRadius(radius[0]);
						} else if (radius.length == 8) {
							background.setCornerRadii(radius);
						}

					}
					
					// A solid colour set after the gradient colours becomes the fill.
					// Color.parseColor throws on a malformed string, and the catch lets the
					// remaining settings still apply.
					if(!Utility.stringIsEmpty(solidColor))
					{
						try
						{
							background.setColor(Color.parseColor(solidColor));
						}
						catch (Exception e) {
						}
					}
					
					// A stroke needs both width and colour. The width is parsed to pixels and a
					// bad colour string is ignored.
					if(!Utility.stringIsEmpty(strokeColor) && !Utility.stringIsEmpty(strokeWidth))
					{
						try
						{
							background.setStroke(LayoutParser.parsePx(strokeWidth), Color.parseColor(strokeColor));
						}
						catch (Exception e) {
						}
					}
					
					if(!Utility.stringIsEmpty(gradientType))
					{
						int gradientTypeInt = LayoutParser.parseGradientType(gradientType);
						if(gradientTypeInt != -1)
						{
							// Radius and centre are applied only for a radial gradient. The centre
							// needs both coordinates, parsed as floats.
							if(gradientTypeInt == GradientDrawable.RADIAL_GRADIENT)
							{
								if(!Utility.stringIsEmpty(gradientRadius))
								{
									background.setGradientRadius(LayoutParser.parsePx(gradientRadius));
								}
								if( !Utility.stringIsEmpty(gradientCenterX) &&  !Utility.stringIsEmpty(gradientCenterY))
								{
									background.setGradientCenter(Utility.parseFloat(gradientCenterX), Utility.parseFloat(gradientCenterY));
								}
							}
							background.setGradientType(gradientTypeInt);
						}
					}
					if(!Utility.stringIsEmpty(gradientUseLevel))
					{
						background.setUseLevel(Utility.parseBoolean(gradientUseLevel));
					}
					if(background != null){
						if (Build.VERSION.SDK_INT < 16) {
							view.setBackgroundDrawable(background);
						} else {
							view.setBackground(background);
						}
					}
				}
			}
		}
		// A value starting with "http:" is downloaded asynchronously with the view's hash code as
		// customIndex. Any other value is looked up as a drawable name, and an unknown name leaves
		// the earlier background in place.
		backgroundValue = LayoutParser.parseSource(Utility.getAttribute(node, "moli:bgImage"));
		if (!Utility.stringIsEmpty(backgroundValue)) {
			if (backgroundValue.startsWith("http:")) {
				loadImage(getClass().getSimpleName(), backgroundValue, view, view.hashCode());
			}else {
				int resId = LayoutParser.getResourceId(context, backgroundValue, "drawable");
				if (resId != 0) {
					view.setBackgroundResource(resId);
				}
			}
		}
	}
	
	/**
	 * A bitmap already held by the page is applied on the UI thread. Otherwise ImageLoader2 loads
	 * it as RGB_565, passing 1 for screens wider than 1280 that are not low-end devices and 2 for
	 * all others. Every loaded bitmap is registered with this node in BitmapRecycler and stored in the
	 * page under its cache file path.
	 */
	public final void loadImage(String poster, final String url, final View target, int customIndex) {
			// Nothing happens for an empty url or a null target.
			if (!Utility.stringIsEmpty(url) && target != null) {
			if(page != null && page.getBitmap(url) != null)
			{
				// The cached bitmap is applied on the UI thread. page is checked again inside
				// because destroy may clear it before the runnable runs.
				Utility.runInUIThread(new Runnable() {
					@Override
					public void run() {
						if(page != null && target != null)
						{
							// An ImageView gets the bitmap as its image, and any other view gets
							// it as its background. Either way anti-aliasing is turned on through
							// the resulting BitmapDrawable.
							if (target instanceof ImageView) {
								((ImageView) target).setImageBitmap(page.getBitmap(url));
								((BitmapDrawable) ((ImageView) target).getDrawable()).setAntiAlias(true);
							} else {
								ImageDownloader.setBackgroundBitmap(target, page.getBitmap(url));
								((BitmapDrawable) target.getBackground()).setAntiAlias(true);
							}
						}
					}
				});
			}else
			{
				
				// poster is passed through as a tag, and WebVideo.getIconPath(url) supplies the
				// path handed to the loader for this url.
				ImageLoader2.getInstance().loadImage(poster, url, WebVideo.getIconPath(url), customIndex, new ImageLoader2.LoadCallback() {
					
					@Override
					public void onImageReady(String url, final Bitmap bitmap, final String cacheFilePath) {
						if (target != null) {
							// Registered so that destroy's BitmapRecycler.recycle(this) can
							// release it with this node.
							BitmapRecycler.add(LayoutNode.this, bitmap);
							if (target instanceof ImageView) {
								((ImageView) target).setImageBitmap(bitmap);
								((BitmapDrawable) ((ImageView) target).getDrawable()).setAntiAlias(true);
							}else {
								ImageDownloader.setBackgroundBitmap(target, bitmap);
								((BitmapDrawable) target.getBackground()).setAntiAlias(true);
							}
							if(page != null)
								page.putBitmap(cacheFilePath, bitmap);
						}
					}
					
					// Does the same work as onImageReady: registers the bitmap, applies it to the
					// target, and caches it in the page under cacheFilePath.
					@Override
					public void onImageLoaded(String url, final Bitmap bitmap, final String cacheFilePath) {
						if (target != null) {
							BitmapRecycler.add(LayoutNode.this, bitmap);
							if (target instanceof ImageView) {
								((ImageView) target).setImageBitmap(bitmap);
								((BitmapDrawable) ((ImageView) target).getDrawable()).setAntiAlias(true);
							}else {
								ImageDownloader.setBackgroundBitmap(target, bitmap);
								((BitmapDrawable) target.getBackground()).setAntiAlias(true);
							}
							if(page != null)
								page.putBitmap(cacheFilePath, bitmap);
						}
					}
				}, DimenUtil.getScreenWidth() > 1280 && !DimenUtil.isLowEndDevice() ? 1 : 2, Bitmap.Config.RGB_565);
			}
		}
	}

    /**
     * Only the exact string "tile" starts the focus animation. Removing a pending run before
     * posting leaves at most one queued, so repeated calls collapse into one run that reads the
     * view's focus state when it executes.
     */
    public final void onTypeChanged(String type)
    {
        if("tile".equals(type))
        {
            view.removeCallbacks(focusAnimator);
            view.post(focusAnimator);
        }
    }

}
