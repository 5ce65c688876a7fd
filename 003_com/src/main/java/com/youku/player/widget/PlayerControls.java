/*
 * Contract for a player's controller UI. The host supplies an anchor view, a PlayerControl
 * listener, a size listener, data, the lock flag and the loading state, and it toggles visibility
 * with show and hide. release ends its use.
 */
package com.youku.player.widget;

import android.view.View;

import com.youku.player.manager.PlayerControl;

/**
 * 控制器统一接口
 *
 */
@SuppressWarnings("javadoc")
public interface PlayerControls {

	/**
	 * 显示
	 */
	void show();

	/**
	 * 设置锚点视图
	 */
	void setAnchor(View view);

	/**
	 * 播放器设置Listener
	 */
	void setPlayerListener(PlayerControl listener);

	/**
	 * 设置缩放的监听器
	 */
	void setSizeListener(SizeChangeListener listener);

	/**
	 * 设置数据
	 */
	void setData(Object data);

	/**
	 * 是否锁住
	 */
	void setLocked(boolean locked);

	/**
	 * 设置状态
	 */
	void setState(boolean isVideoLoadingShow, boolean isLoadingShow);

	/**
	 * 是否显示
	 */
	boolean isShowing();

	/**
	 * 隐藏
	 */
	void hide();

	void release();

	/**
	 * Receives a width and height from the controller implementation when it reports a size
	 * change.
	 */
	public interface SizeChangeListener {
		public void onSizeChanged(int width, int height);
	}
}
