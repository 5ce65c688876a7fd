package com.jalronor.android.view.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnovio.android.model.VideoDefinition;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.v2.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The full-screen player controls over a PlayerController2: a bar with the title, play state,
 * position and length that shows on a key and hides after 5 s, and a message line. ENTER plays or
 * pauses, LEFT/RIGHT seek 10 s, UP/DOWN open the previous/next item, MENU shows the bar.
 */
public class PlayerController extends FrameLayout implements PlayerControls, PlayerControl {
	private static final ArrayList<PlayerController> controllers = new ArrayList<PlayerController>();
	private static final int SEEK_STEP = 10000;
	private static final int BAR_TIME = 5000;

	private final LinearLayout bar;
	private final TextView titleText;
	private final TextView stateText;
	private final ProgressBar volumeBar;
	private final TextView messageText;
	private PlayerController2 player;
	private PlayerController subController;

	private final Runnable hideBar = new Runnable() {
		@Override
		public void run() {
			bar.setVisibility(View.GONE);
			volumeBar.setVisibility(View.GONE);
		}
	};

	public PlayerController(Context context, AttributeSet attrs) {
		super(context, attrs);
		bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.VERTICAL);
		bar.setBackgroundColor(0xcc000000);
		bar.setPadding(32, 16, 32, 16);
		titleText = new TextView(context);
		titleText.setTextColor(Color.WHITE);
		titleText.setTextSize(22);
		stateText = new TextView(context);
		stateText.setTextColor(0xffdddddd);
		stateText.setTextSize(18);
		bar.addView(titleText);
		bar.addView(stateText);
		bar.setVisibility(View.GONE);
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		volumeBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		volumeBar.setVisibility(View.GONE);
		addView(volumeBar, new LayoutParams(400, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		messageText = new TextView(context);
		messageText.setTextColor(Color.WHITE);
		messageText.setTextSize(20);
		messageText.setBackgroundColor(0x99000000);
		messageText.setPadding(24, 12, 24, 12);
		messageText.setVisibility(View.GONE);
		addView(messageText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		controllers.add(this);
	}

	/** The controller shown last, which shows the volume. */
	static PlayerController current() {
		return controllers.isEmpty() ? null : controllers.get(controllers.size() - 1);
	}

	/** The presenter it drives; with one, it is the player UI that remote commands reach. */
	public void setPlayer(PlayerController2 player) {
		this.player = player;
		PlayerManager.getInstance().setCurrentComponent(player != null ? this : null);
	}

	@Override
	public boolean isReady() {
		return player != null && player.getCurrentSource() != null;
	}

	@Override
	public int getDuration() {
		return player == null ? 0 : player.getDuration();
	}

	@Override
	public void seekTo(int position) {
		if (player != null) {
			player.seekTo(position);
		}
	}

	@Override
	public void start() {
		sendCommand(1000, null);
	}

	@Override
	public PlayItem getPlayItem() {
		return player == null ? null : player.getPlayItem();
	}

	public void setSubController(PlayerController subController) {
		this.subController = subController;
	}

	/** Shows msg.obj as a message at gravity msg.arg1 after delay ms. */
	public void postMessage(final Message msg, int delay) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				messageText.setText(String.valueOf(msg.obj));
				((LayoutParams) messageText.getLayoutParams()).gravity = msg.arg1 | Gravity.CENTER_HORIZONTAL;
				messageText.setVisibility(View.VISIBLE);
				messageText.requestLayout();
			}
		}, delay);
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	/**
	 * 1000 plays, 1001 pauses, 1005 opens the next item (arg true) or the previous one (false); 1009
	 * sets the picture's shape (1-3), 1015 the decoder (0, 1), 1038 the definition (a
	 * VideoDefinition) and 1039 the site (its name) of what plays.
	 */
	@Override
	public void sendCommand(int command, Object arg) {
		if (player == null) {
			return;
		}
		if (command == 1000) {
			player.resume();
		} else if (command == 1001) {
			player.pause();
		} else if (command == 1005) {
			player.switchItem(Boolean.TRUE.equals(arg));
		} else if (command == 1009) {
			player.setAspectMode((Integer) arg);
		} else if (command == 1015) {
			player.setDecodeType((Integer) arg);
		} else if (command == 1038) {
			player.setDefinition((VideoDefinition) arg);
		} else if (command == 1039) {
			player.setSiteName((String) arg);
		}
		showBar();
	}

	public boolean handleKeyEvent(KeyEvent event) {
		if (player == null) {
			return false;
		}
		int code = event.getKeyCode();
		boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
		switch (code) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			if (down && event.getRepeatCount() == 0) {
				sendCommand(player.isPlaying() ? 1001 : 1000, null);
			}
			return true;
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (down) {
				int step = code == KeyEvent.KEYCODE_DPAD_RIGHT ? SEEK_STEP : -SEEK_STEP;
				player.seekTo(player.getCurrentPosition() + step);
				showBar();
			}
			return true;
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (down && event.getRepeatCount() == 0) {
				sendCommand(1005, code == KeyEvent.KEYCODE_DPAD_DOWN);
			}
			return true;
		default:
			return false;
		}
	}

	/** 1 opens the next item, 2 the previous one. */
	public void switchItem(int direction) {
		sendCommand(1005, direction == 1);
	}

	/** True when back only hid the bar. */
	public boolean handleBackKey() {
		if (bar.getVisibility() == View.VISIBLE) {
			removeCallbacks(hideBar);
			hideBar.run();
			return true;
		}
		return false;
	}

	public void toggleMenu() {
		if (bar.getVisibility() == View.VISIBLE) {
			handleBackKey();
		} else {
			showBar();
		}
	}

	private void showBar() {
		String position = time(player.getCurrentPosition()) + " / " + time(player.getDuration());
		stateText.setText((player.isPlaying() ? "\u25B6  " : "\u275A\u275A  ") + position);
		bar.setVisibility(View.VISIBLE);
		removeCallbacks(hideBar);
		postDelayed(hideBar, BAR_TIME);
	}

	/** Shows the volume level for a moment. */
	void showVolume(int volume, int max) {
		volumeBar.setMax(max);
		volumeBar.setProgress(volume);
		volumeBar.setVisibility(View.VISIBLE);
		removeCallbacks(hideBar);
		postDelayed(hideBar, BAR_TIME);
	}

	private static String time(int ms) {
		int s = Math.max(0, ms) / 1000;
		return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	@Override
	public void onItemOpened(PlayItem item, boolean showLoading) {
		titleText.setText(item.getTitle());
		if (showLoading) {
			messageText.setText(R.string.player_preparing);
			messageText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPlayStateChanged(boolean playing) {
		messageText.setVisibility(View.GONE);
		showBar();
	}

	@Override
	public void onPlayError(int errorCode) {
		messageText.setText("\u26A0 " + errorCode);
		messageText.setVisibility(View.VISIBLE);
	}

	/** Drops every controller's player and pending work. */
	public static void releaseAll() {
		for (PlayerController controller : controllers) {
			controller.removeCallbacks(controller.hideBar);
			controller.player = null;
			controller.subController = null;
		}
		controllers.clear();
		PlayerManager.getInstance().setCurrentComponent(null);
	}
}
