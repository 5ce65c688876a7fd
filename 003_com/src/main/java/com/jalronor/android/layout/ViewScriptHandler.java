/*
 * Runs the small script language attached to layout nodes: semicolon-separated calls such as
 * playerPlay(...), goto(...) or m_delay(...). runViewScript first lets a data plugin intercept or
 * rewrite the script. It then refuses any script that calls a name outside allowedFunctions,
 * splits the rest into statements and runs each through runScriptCommand, which parses one
 * name(args) call and dispatches on the name. The m_* commands re-enter runScriptCommand later
 * through the four task classes on a delayed, background or UI thread. playerPlay builds a
 * PlayListProvider and passes it to playProvider, which reuses or creates the page's
 * PlayerSection.
 */
package com.jalronor.android.layout;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belnovio.android.plugin.DataPluginHelper;
import com.belnovio.android.plugin.IDataPlugin;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.util.QueryParser;
import com.belnovio.android.util.Utility;
import com.jalronor.android.DomainStats;
import com.jalronor.android.activity.MRBaseActivity;
import com.jalronor.android.link.ActivityNavigator;
import com.jalronor.android.link.MoliUri;
import com.jalronor.android.model.LiveChannel;
import com.jalronor.android.model.LiveChannelManager;
import com.jalronor.android.model.ParsePlayItem;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.PlayList;
import com.jalronor.android.model.PlayListProvider;
import com.jalronor.android.DimenUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public final class ViewScriptHandler {
	/**
	 * The names a script may call. onlyAllowedCalls refuses a script with any other identifier
	 * directly before "(", and runScriptCommand dispatches on exactly these names.
	 */
	private static final List<String> allowedFunctions = Arrays.asList("playerPlay", "playerPause", "playerFinish",
			"playerFullScreen", "playerOverlay", "close", "goto", "log", "m_delay", "m_async", "m_mainThread", "m_subThread",
			"click");

	/**
	 * Returns true when there is nothing to run or the script is refused. Otherwise it returns
	 * false after running every statement, unless the plugin or a final return statement supplies
	 * a Boolean; e.g. "log(x);return playerPause()" pauses and returns false.
	 */
	public static boolean runViewScript(LayoutNode viewCreater, String script) {
		if (Utility.stringIsEmpty(script))
			return true;
		IDataPlugin dataPlugin = PluginFactory.single().getDataPlugin();
		// When a data plugin is present, it sees the node and script first. A Boolean result ends
		// the call with that value, a String result replaces the script, and null or any other
		// type leaves the script unchanged.
		if (dataPlugin != null) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("viewCreater", viewCreater);
			data.put("scriptString", script);
			Object result = dataPlugin.callMethodWithMap("viewcreaterhandler", data);
			if (result != null) {
				if (result instanceof Boolean)
					return (Boolean) result;
				else if (result instanceof String)
					script = (String) result;
			}
		}

		// The allow-list check runs after the plugin, so a rewritten script is checked too. A
		// refused script runs nothing and still returns true.
		if (!onlyAllowedCalls(script))
			return true;
		// Statements are split on top-level semicolons; e.g. "log(a); goto(x)" becomes ["log(a)",
		// "goto(x)"].
		List<String> statements = splitStatements(script);
		if (statements == null || statements.size() == 0)
			return true;
		for (int i = 0; i < statements.size(); i++) {
			// A last statement that starts with "return " gives the method's result when it is a
			// Boolean; any other last statement runs like the earlier ones.
			if (i == (statements.size() - 1)) {
				String exp = statements.get(i);
				if (exp.startsWith("return ")) {
					Object finalResult = runScriptCommand(viewCreater, exp.substring("return ".length()).trim());
					if (finalResult != null && finalResult instanceof Boolean)
						return ((Boolean) finalResult).booleanValue();
				} else
					runScriptCommand(viewCreater, exp);
			} else {
				runScriptCommand(viewCreater, statements.get(i));
			}
		}
		// Reached when the last statement is not a return or does not yield a Boolean; e.g.
		// "return click(v)" ends here because click yields null.
		return false;
	}
    /**
     * Parses one statement as name(args): the name is everything before the first "(" and the
     * arguments are everything up to the last ")". Navigation and player commands return false,
     * and click returns clickView's result. The m_* commands, log and unknown names return null.
     */
    static Object runScriptCommand(LayoutNode viewCreater, String script) {
    	if (Utility.stringIsEmpty(script))
			return null;
		Object result =null;
		int leftIndex = script.indexOf("(");
		int rightIndex = script.lastIndexOf(")");
		// Text that is not a call is handed to Utility.parseBoolean with true as the default. This
		// lets a final "return false" give runViewScript a Boolean.
		if (leftIndex < 0 || rightIndex <= 0 || leftIndex >= rightIndex) {
			return Utility.parseBoolean(script, true);
		}
		String func = script.substring(0, leftIndex);
		// Arguments are split on every comma with no regard to nesting, so a script passed to an
		// m_* command must contain no comma to stay one argument.
		String[] params = script.substring(leftIndex + 1, rightIndex).split(",");
		if ("m_delay".equals(func)) {
			String csscode = argAt(params, 0);
			// Negative delays are clamped to 0, so the task runs as soon as the UI thread reaches
			// it.
			long delay = Utility.parseLong(argAt(params, 1));
			if (delay < 0)
				delay = 0;
			// The inner script runs later as a single statement through runScriptCommand, not
			// through runViewScript, so the plugin hook and return handling do not apply to it.
			Utility.postInUIThread(new DelayedCallTask(viewCreater, csscode), delay);
		} else if ("m_async".equals(func)) {
			String csscode = argAt(params, 0);
			Utility.runInBackgroundAsync(new AsyncCallTask(viewCreater, csscode));
		} else if ("m_mainThread".equals(func)) {
			String csscode = argAt(params, 0);
			Utility.runInUIThread(new MainThreadCallTask(viewCreater, csscode));
		} else if ("m_subThread".equals(func)) {
			String csscode = argAt(params, 0);
			Utility.runInBackground(new SubThreadCallTask(viewCreater, csscode));
		} else if ("log".equals(func)) {
			String log = argAt(params, 0);
			// Reports the message to DomainStats with the page's body id and the node's id, each
			// passed through Utility.encode.
			LayoutContext page = viewCreater == null ? null : viewCreater.getPage();
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("bodyid", Utility.encode(page == null ? null : page.getBodyId()));
			data.put("tileid", Utility.encode(viewCreater.getId()));
			DomainStats.trackSource(DomainStats.METRO_TYPE, log, data);
		} else if ("goto".equals(func)) {
			// Navigates from the node's context to the first argument, wrapped as a MoliUri.
			String targetUrl = argAt(params, 0);
			ActivityNavigator.navigate(viewCreater.getContext(), new MoliUri(targetUrl));
			result = false;
		} else if ("close".equals(func)) {
			// The Activity is finished only when the node's context is an Activity; otherwise
			// nothing happens, and false is still returned.
			if (viewCreater != null) {
				Context context = viewCreater.getContext();
				if (context != null && context instanceof Activity)
					((Activity)context).finish();
			}
			result = false;
		} else if ("playerPlay".equals(func)) {
			// Takes the form playerPlay(target, fullscreen, style): target is a query string, and
			// true and 1 are the defaults given to the parsers for the other two.
			String target = argAt(params, 0);
			boolean fullscreen = Utility.parseBoolean(argAt(params, 1), true);
			int playlistStyle = Utility.parseInt(argAt(params, 2), 1);
			boolean playUrl = false;
			if (viewCreater != null && viewCreater.getPage() != null) {
				Map<String, String> params0 = parseParams(target);
				// A source is chosen by precedence: pageUrl, then channelId, then liveCategory,
				// then playListId. E.g. "pageUrl=u&channelId=5" plays u and ignores the channel. A
				// key that is present but empty falls through to the next source.
				if (params0 != null && (params0.containsKey("pageUrl") || params0.containsKey("channelId")
				 || params0.containsKey("liveCategory") || params0.containsKey("playListId"))) {
					String pageUrl = params0.get("pageUrl");
					String title = params0.get("title");
					String channelId = params0.get("channelId");
					// A plugin data flag, false by default, decides whether page-URL and playlist
					// items get decode type 1.
					boolean decodeFlag = DataPluginHelper.getDataBoolean(10019, null, false);
					PlayList provider = null;
					// A page URL becomes a one-item PlayList positioned on that item.
					if (!Utility.stringIsEmpty(pageUrl)) {
						PlayItem item = new ParsePlayItem(title, pageUrl);
						if (decodeFlag)
							item.setDecodeType(1);
						provider = new PlayList();
						provider.add(item);
						provider.setCurrentPos(0);
					} else if (!Utility.stringIsEmpty(channelId)) {
						// An unknown channel id falls back to the default channel; if neither
						// exists, provider stays null.
						LiveChannel liveChannel = LiveChannelManager.getInstance().getLiveChannel(channelId);
						if (liveChannel == null)
							liveChannel = LiveChannelManager.getInstance().getDefaultChannel();
						if (liveChannel != null)
							provider = LiveChannelManager.getInstance().getPlayList(liveChannel);
					} else if (!Utility.stringIsEmpty(params0.get("liveCategory"))) {
						String liveCategory = params0.get("liveCategory");
						LiveChannel liveChannel = LiveChannelManager.getInstance().getFirstChannel(Utility.parseInt(liveCategory));
						if (liveChannel != null && liveChannel.cid == -91 && !liveChannel.isInCateogry(-91))
							liveChannel.resetCategory();
						if (liveChannel != null)
							provider = LiveChannelManager.getInstance().getPlayList(liveChannel);
					} else if (!Utility.stringIsEmpty(params0.get("playListId"))) {
						// The playlist is fetched in the background by PlayListIdLoader, which
						// calls playProvider itself. Setting playUrl now keeps this call from
						// trying to play a null provider and from pausing the player.
						int playListId = Utility.parseInt(params0.get("playListId"));
						playUrl = true;
						Utility.runInBackground(new PlayListIdLoader(playListId, viewCreater, decodeFlag, fullscreen, playlistStyle));
					} 
					// For the other sources, playProvider returns false when no provider was
					// found.
					if (!playUrl)
						playUrl = playProvider(viewCreater, provider, fullscreen, playlistStyle);
				}
				// When nothing is played, including a target with none of the four keys, the
				// page's existing player is paused.
				if (!playUrl) {
					PlayerSection playerSection = viewCreater.getPage().getPlayerView();
					if (playerSection != null)
						playerSection.pausePlayer();
				}
			}
			result = false;
		} else if ("playerPause".equals(func)) {
			// This and the following player commands act only on an existing player and never
			// create one.
			if (viewCreater != null && viewCreater.getPage() != null) {
				PlayerSection playerSection = viewCreater.getPage().getPlayerView();
				if (playerSection != null)
					playerSection.suspendPlayer();
			}
			result = false;
		} else if ("playerFinish".equals(func)) {
			if (viewCreater != null && viewCreater.getPage() != null) {
				PlayerSection playerSection = viewCreater.getPage().getPlayerView();
				if (playerSection != null)
					playerSection.dismissIfActive();
			}
			result = false;
		} else if ("playerFullScreen".equals(func)) {
			if (viewCreater != null && viewCreater.getPage() != null) {
				PlayerSection playerSection = viewCreater.getPage().getPlayerView();
				if (playerSection != null)
					playerSection.setFullscreen(true);
			}
			result = false;
		} else if ("playerOverlay".equals(func)) {
			if (viewCreater != null && viewCreater.getPage() != null) {
				PlayerSection playerSection = viewCreater.getPage().getPlayerView();
				if (playerSection != null)
					playerSection.setFullscreen(false);
			}
			result = false;
		} else if ("click".equals(func)) {
			// clickView always returns null, so "return click(...)" as the last statement makes
			// runViewScript return false.
			String target = argAt(params, 0);
			result = clickView(viewCreater, target, 1);
		}
		return result;
    }
	
	/**
	 * Returns the trimmed argument, or null for an index outside the array; e.g. [" a", " 5 "]
	 * gives "5" at index 1 and null at index 2.
	 */
	private static String argAt(String[] args, int index) {
		return (args == null || index < 0 || index >= args.length || args[index] == null ? null : args[index].trim());
	}
	
	/**
	 * Parses a URL-style query string as UTF-8. It returns null if the encoding is rejected, and
	 * callers treat null as no parameters.
	 */
	private static Map<String, String> parseParams(String target) {
		Map<String, String> params = null;
		try {
			params = QueryParser.parseQuery(target, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return params;
	}
	
	/**
	 * Returns false without touching any player when the node or provider is null, and true
	 * otherwise, whatever action it takes. The node must have a page, because getPage() is
	 * dereferenced. An existing page player is reused; otherwise a new one is created with no XML
	 * attributes.
	 */
	static boolean playProvider(LayoutNode viewCreater, PlayListProvider provider, boolean fullscreen, int playlistStyle) {
		boolean playUrl;
		if (viewCreater != null && provider != null) {
			playUrl = true;
			PlayerSection playerSection = viewCreater.getPage().getPlayerView();
			if (playerSection == null) {
				playerSection = new PlayerSection(viewCreater.getContext(), viewCreater.getPage(), viewCreater);
				playerSection.applyNodeAttributes((Node) null);
			}
			// Playback (re)starts when the start item differs from the one playing. It also
			// restarts for the same item when the nodeless player sits under another parent, after
			// first moving it under this node at full size. Otherwise a repeated request switches
			// to full screen if asked and not already there, and pauses in every other case; e.g.
			// same item, fullscreen false, same parent: pause.
			if (provider.getStartItem() != null && 
					(!provider.getStartItem().equals(playerSection.getPlayingItem()) ||
					(provider.getStartItem().equals(playerSection.getPlayingItem()) && playerSection.isNodeless() 
					&& playerSection.getParent() != null && playerSection.getParent() != viewCreater))) {
				if (playerSection.isNodeless()) {
					playerSection.removeFromParent();
					viewCreater.addChild(playerSection, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
				playerSection.startPlayback(provider);
				playerSection.setPlayListStyle(playlistStyle);
			} else if (!playerSection.isFullscreenPlaying() && fullscreen && !playerSection.isFullscreen()) {
				playerSection.setFullscreen(true);
			} else {
				playerSection.pausePlayer();
			}
		} else {
			playUrl = false;
		}
		return playUrl;
	}
	
	/**
	 * Clicks the node's view, or the view named by viewId in target, once it is inside the
	 * activity's content view. Only an MRBaseActivity that is not destroyed is handled. Each
	 * failed attempt schedules another one a second later, up to attempt 5; attempt 6 returns at
	 * once. It always returns null.
	 */
	private static Object clickView(final LayoutNode viewCreater, final String target, final int retryCount) {
		if (viewCreater == null || viewCreater.getView() == null || retryCount > 5)
			return null;
		Context context = viewCreater.getContext();
		Map<String, String> params = parseParams(target);
		if (context != null && context instanceof MRBaseActivity) {
			if (!((MRBaseActivity)context).isActivityDestroyed()) {
				ViewGroup parentPanel = (ViewGroup)((MRBaseActivity)context).findViewById(android.R.id.content);
				View targetView = viewCreater.getView();
				if (params != null && params.containsKey("viewId") && !Utility.stringIsEmpty(params.get("viewId"))) {
					// viewId is resolved through LayoutParser.getViewId and searched in the whole
					// activity, not only under this node.
					int viewId = LayoutParser.getViewId(params.get("viewId"));
					targetView = ((MRBaseActivity)context).findViewById(viewId);
				}
				// A viewId that finds nothing counts the same as a view not yet attached.
				if (parentPanel != null && targetView != null && DimenUtil.containsView(parentPanel, targetView)) {
					targetView.performClick();
				} else {
					// view not attached yet, retry a second later
					Utility.postInUIThread(new Runnable() {
						@Override
						public void run() {
							clickView(viewCreater, target, retryCount + 1);
						}
					}, 1000);
				}
			}
		}
		return null;
	}
    
	// true only if every call the script makes is in allowedFunctions
	private static boolean onlyAllowedCalls(String script) {
		List<String> allCalls = getAllDynamicCalls(script);
		// getAllDynamicCalls returns null only for a null script, which counts as not allowed.
		if (allCalls == null)
			return false;
		for (String call : allCalls) {
			if (!allowedFunctions.contains(call))
				return false;
		}
		return true;
	}
	
	/**
	 * Collects each distinct run of letters, digits and underscores that comes right before "(".
	 * Nested argument scripts are scanned too; e.g. "m_delay(log(x),5)" gives [m_delay, log]. A
	 * space ends a run, so "return click(v)" yields only click, and "log (x)" yields no call at
	 * all.
	 */
	private static List<String> getAllDynamicCalls(String templateString) {
		if (templateString == null)
			return null;
		List<String> allCalls = new ArrayList<String>();
		int start = -1;
		for (int i = 0; i < templateString.length(); i++) {
			char c = templateString.charAt(i);
			if (isAlphaOrDigital(c)) {
				if (start == -1) {
					start = i;
				}
			} else {
				if (c == '(' && start != -1) {
					String fc = templateString.substring(start, i).trim();
					if (fc.length() > 0 && !allCalls.contains(fc))
						allCalls.add(fc);
				}
				start = -1;
			}
		}
		return allCalls;
	}
	
	/**
	 * Splits on semicolons only at parenthesis depth 0, trimming each piece and dropping empty
	 * ones; e.g. "log(a;b); close() ;" gives ["log(a;b)", "close()"]. Unbalanced parentheses leave
	 * the depth non-zero, so later semicolons no longer split.
	 */
	private static List<String> splitStatements(String statementString) {
		if (statementString == null)
			return null;
		List<String> allstatements = new ArrayList<String>();
		int start = 0;
		int blanceCount = 0;
		for (int i = 0; i < statementString.length(); i++) {
			char c = statementString.charAt(i);
			if (c == '(') {
				blanceCount++;
			} else if (c == ')') {
				blanceCount--;
			} else if (c == ';') {
				if (blanceCount == 0) {
					String fc = statementString.substring(start, i).trim();
					if (fc.length() > 0)
						allstatements.add(fc);
					start = i + 1;
				}
			}
		}
		// Any text after the last top-level semicolon forms the final statement.
		if (start < statementString.length()) {
			String fc = statementString.substring(start).trim();
			if (fc.length() > 0)
				allstatements.add(fc);
		}
		return allstatements;
	}
	
    /**
     * Only ASCII letters, digits and underscore count; e.g. in "a.b(x)" the '.' breaks the run, so
     * only b is collected.
     */
    private static boolean isAlphaOrDigital(char c) {
    	return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c == '_') || (c >= '0' && c <= '9');
	}
    
    /**
     * A plain substring test. It is true for any script containing playerPlay anywhere, even
     * inside an argument or a longer name, and false for null or empty.
     */
    public static boolean hasPlayerPlay(String script) {
    	if (Utility.stringIsEmpty(script))
    		return false;
    	return script.contains("playerPlay");
    }

}
