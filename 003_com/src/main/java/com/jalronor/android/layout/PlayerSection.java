/*
 * Runs inline and fullscreen video playback for a page. It inflates an overlay layout that holds a
 * PlayerView and an OverlayPlayerController, starts hidden, and registers itself with the page as
 * its player. startPlayback makes a PlayerController2 only when the current one is not the shared
 * instance, then shows the view. setFullscreen moves the view between its parent section and the
 * activity's content container, swapping overlay controls for full controls and hiding the page
 * root while fullscreen. prepare runs when playback ends or a player is dismissed: a Circle
 * playlist restarts from its first item, and in every other case the player is released and the
 * view hidden.
 */
package com.jalronor.android.layout;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.PlayList;
import com.jalronor.android.model.PlayListProvider;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.TempFocusableView;
import com.jalronor.android.view.player.OverlayPlayerController;
import com.jalronor.android.view.player.PlayerCallback;
import com.jalronor.android.view.player.PlayerCheck;
import com.jalronor.android.view.player.PlayerController;
import com.jalronor.android.view.player.PlayerController2;
import com.jalronor.android.view.player.PlayerControls;
import com.jalronor.android.view.player.PlayerView;

import org.w3c.dom.Node;

public final class PlayerSection extends LayoutNode implements PlayerCheck, PlayerCallback {
	private PlayerController2 player = null;
	private PlayerView playerView = null;
	private OverlayPlayerController overlayController = null;
	private PlayerController playerControls = null;
	/**
	 * True when applyNodeAttributes received a null node; isNodeless reports it.
	 */
	private boolean nodeless = false;
	private boolean fullscreen = false;
	/**
	 * Read by ScrollSection, which skips its scroll-driven suspend and resume while this is true.
	 */
	public boolean fullscreenActive = false;
	private PlayList.PlayListStyle playListStyle = PlayList.PlayListStyle.Sequence;
	/**
	 * The section and layout params the view had before fullscreen, and the view that held focus
	 * in the page root. setFullscreen(false) uses them to restore the view and focus.
	 */
	private LayoutNode previousSection = null;
	private ViewGroup.LayoutParams savedLayoutParams = null;
	private View savedFocus = null;
	public PlayerSection(Context c, LayoutContext pageContext, LayoutNode p) {
		super(c, pageContext, p);
	}
	@Override
	public final void applyNodeAttributes(Node node) {
		nodeless = node == null;
		view = LayoutInflater.from(getContext()).inflate(R.layout.playerview_overlay_layout, null);
		view.setVisibility(View.GONE);
		playerView = (PlayerView)view.findViewById(R.id.PlayerView);
		overlayController = (OverlayPlayerController)view.findViewById(R.id.PlayerController);
		if (page != null)
			page.setPlayerView(this);
	}
	@Override
	public final void onResume(Activity a) {
		super.onResume(a);
	}
	@Override
	public final void onRelease(Activity a) {
		super.onRelease(a);
		// Forwards this lifecycle step to the player as onActivityStart, but only while the player
		// hasn't been released.
		if (player != null && !player.isReleased())
			player.onActivityStart(a);
	}
	@Override
	public final void onPause(Activity a) {
		super.onPause(a);
		// A live player that is still the shared instance is paused. Any other player goes through
		// prepare, which either restarts a Circle playlist or tears the player down.
		if (player != null && !player.isReleased() && player == PlayerController2.getInstance()) {
			player.onActivityPause(a);
		} else if (player != null) {
			prepare();
		}
	}
	@Override
	public final void destroy() {
		// Releases the player and detaches both control views before the base destroy, then hides
		// the view.
		if (player != null) {
			player.release();
			player = null;
		}
		if (overlayController != null)
			overlayController.setPlayer(null);
		if (playerControls != null)
			playerControls.setPlayer(null);
		super.destroy();
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}
	/**
	 * Calls resume on a live player; does nothing when there is no player or it has been released.
	 */
	public final void pausePlayer() {
	    if (player != null && !player.isReleased()) {
            player.resume();
        }
	}
	/**
	 * Calls pause on a live player; ScrollSection calls this when the player view leaves the
	 * screen.
	 */
	public final void suspendPlayer() {
	    if (player != null && !player.isReleased()) {
            player.pause();
        }
	}
	public final void closePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
		if (overlayController != null)
			overlayController.setPlayer(null);
		if (playerControls != null)
			playerControls.setPlayer(null);
		if (fullscreen)
			setFullscreen(false);
		view.setVisibility(View.GONE);
	}
	public final PlayItem getPlayingItem() {
		if (player != null && !player.isReleased()) {
			return player.getPlayItem();
		}
		return null;
	}
	public final void dismissIfActive() {
		if (player != null) {
			prepare();
		}
	}
	public final boolean isNodeless() {
		return nodeless;
	}
	public final boolean hasPlayback() {
		return(player != null && player.hasPlayback());
	}
	public final boolean isFullscreen() {
		return fullscreen;
	}
	/**
	 * Acts only while the fullscreen controls are visible, and the controls get the first chance
	 * at each key. On key up, BACK leaves fullscreen unless the controls use it for their own back
	 * handling, and MENU toggles their menu; both count as handled.
	 */
	public final boolean handleKeyEvent2(KeyEvent e) {
		if (playerControls != null && playerControls.getVisibility() == View.VISIBLE) {
			if (playerControls.handleKeyEvent(e))
				return true;
			if (e.getAction() == KeyEvent.ACTION_UP) {
				if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					if (!playerControls.handleBackKey())
						setFullscreen(false);
					return true;
				} else if (e.getKeyCode() == KeyEvent.KEYCODE_MENU) {
					playerControls.toggleMenu();
					return true;
				}
			}
		}
		return false;
	}
	public final void startPlayback(PlayListProvider startList) {
		if (playerView != null && overlayController != null) {
			if (fullscreen)
				setFullscreen(false);
			view.setVisibility(View.VISIBLE);
			// A new PlayerController2 is built when this section has no player or its player is no
			// longer the shared instance. Any shared player is released first and both control
			// views are detached, so only one player plays. Otherwise the current player is reused
			// with the new list.
			if (player == null || player != PlayerController2.getInstance()) {
				if (PlayerController2.getInstance() != null)
					PlayerController2.getInstance().release();
				if (overlayController != null)
					overlayController.setPlayer(null);
				if (playerControls != null)
					playerControls.setPlayer(null);
				player = new PlayerController2(getContext(), this, playerView);
				overlayController.setPlayer(player);
				player.setPlaySource(startList, overlayController);
				player.play();
			} else {
				player.play(startList);
			}
		}
	}
	public final void setFullscreen(boolean newFullscreen) {
		// Does nothing unless the mode actually changes. Each early return below also leaves
		// fullscreen unchanged.
		if (fullscreen != newFullscreen) {
		    if (newFullscreen) {
		        // Fullscreen needs a live player, the activity's content container, a parent
		        // section and a root node; without any of these it returns.
		        if (player == null || player.isReleased())
		            return;
		        previousSection = getParent();
		        Activity activity = ((Activity)getContext());
		        final ViewGroup fullscreenContainer = (ViewGroup)activity.findViewById(android.R.id.content);
		        if (fullscreenContainer == null)
		            return;
		        LayoutNode nextRoot = getRoot();
		        if (previousSection == null || nextRoot == null)
		            return;
		        // The layout params are saved before removeFromParent, because the view loses them
		        // once it is detached.
		        savedLayoutParams = view.getLayoutParams();
		        removeFromParent();
		        savedFocus = nextRoot.getView().findFocus();
	            nextRoot.setVisibility(View.GONE);
	            fullscreenContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	            // The full control view is inflated once and added to the content container after
	            // the player view. bringToFront keeps it above the player view on later switches
	            // too.
	            if (playerControls == null) {
	                playerControls = (PlayerController)LayoutInflater.from(getContext()).inflate(R.layout.playerui_layout, null);
	                fullscreenContainer.addView(playerControls, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	            }
	            playerControls.setPlayer(player);
	            playerControls.setVisibility(View.VISIBLE);
	            playerControls.bringToFront();
	            overlayController.setVisibility(View.GONE);
	            player.setControls((PlayerControls)playerControls);
		    } else {
		        if (previousSection == null)
		            return;
		        LayoutNode nextRoot = previousSection.getRoot();
		        if (nextRoot == null)
		            return;
		        ViewGroup fullscreenContainer = (ViewGroup)view.getParent();
		        if (fullscreenContainer == null)
		            return;
		        // A temporary focusable view holds focus while the page root is shown again and
		        // the player view is removed. Focus then goes back to the saved view, and the
		        // temporary view is removed.
		        TempFocusableView tempFocusView = new TempFocusableView(context);
		        fullscreenContainer.addView(tempFocusView);
		        tempFocusView.focusOn(null);
		        nextRoot.setVisibility(View.VISIBLE);
		        fullscreenContainer.removeView(view);
		        // If no params were saved, the view returns to its section at MATCH_PARENT in both
		        // directions.
		        if (savedLayoutParams == null)
		            savedLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		        previousSection.addChild(this, savedLayoutParams);
		        playerControls.setVisibility(View.GONE);
		        overlayController.setVisibility(View.VISIBLE);
		        if (player != null && !player.isReleased()) {
		        	player.setControls((PlayerControls)overlayController);
		        }
		        if (savedFocus != null) {
		        	final View savedFocus2 = savedFocus;
		        	savedFocus2.requestFocus();
		        }
		        fullscreenContainer.removeView(tempFocusView);
		        savedFocus = null;
		        previousSection = null;
		    }
		    // Evaluated before fullscreen is updated, so it uses the mode being left together with
		    // the player's paused state.
		    if (fullscreen && isFullscreenPlaying()) {
                fullscreenActive = true;
            } else {
                fullscreenActive = false;
            }
		    fullscreen = newFullscreen;
		}
	}
	@Override
	public final void prepare() {
		// Circle style with a non-empty list: if the current item is the first item, the player
		// replays in place. Otherwise the list is reset to position 0 and passed back through
		// startPlayback. Other styles, or an empty list, go on to a full teardown.
		if (playListStyle == PlayList.PlayListStyle.Circle && player != null && !player.isReleased()) {
			PlayListProvider currentList = player.getPlayList();
			if (currentList != null && currentList.getPlayCount() > 0) {
				if (currentList.getItem(0) != null && currentList.getItem(0) == currentList.getCurrentItem()) {
		            currentList.setCurrentPos(0);
		            player.play();
		            return;
		        }
				currentList.setCurrentPos(0);
		        startPlayback(currentList);
		        return;
		    }
		}
		// Teardown: release and clear the player, detach both control views, leave fullscreen and
		// hide the view.
		if (player != null) {
			player.release();
			player = null;
		}
		if (overlayController != null)
			overlayController.setPlayer(null);
		if (playerControls != null)
			playerControls.setPlayer(null);
		if (fullscreen)
			setFullscreen(false);
		view.setVisibility(View.GONE);
	}
	@Override
	public final void onPlaybackEnded() {
		prepare();
	}
	@Override
	public final boolean isReady() {
		// Always reports not ready, whatever the player's state.
		return false;
	}
	public final boolean isFullscreenPlaying() {
	    // True only for a live player that reports it is paused.
	    if (player != null && !player.isReleased() && player.isPaused()) {
            return true;
        }
        return false;
	}
	public final void setPlayListStyle(int listStyle) {
		// Maps a style ordinal back to its enum value; any number that is not the Circle or Repeat
		// ordinal becomes Sequence. Only Circle gets its own branch in prepare.
		if (listStyle == PlayList.PlayListStyle.Circle.ordinal())
			playListStyle = PlayList.PlayListStyle.Circle;
		else if (listStyle == PlayList.PlayListStyle.Repeat.ordinal())
			playListStyle = PlayList.PlayListStyle.Repeat;
		else
			playListStyle = PlayList.PlayListStyle.Sequence;
	}
	
}
