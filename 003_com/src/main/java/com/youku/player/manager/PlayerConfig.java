/*
 * Holds one player's settings as plain mutable fields, each read and written through a getter and
 * setter pair with no checks or side effects. Sound, subtitles, danmaku, gestures, hardware
 * decoding, full screen and seeking start on. Resume, lock and mute start off, and the three text
 * fields start as empty strings.
 */
package com.youku.player.manager;

/**
 * Player参数类
 */
public class PlayerConfig {

	/**
	 * Static, so one value is shared by every PlayerConfig in the process; no method in this class
	 * reads or changes it.
	 */
	public static boolean enabled = true;
	
	/**
	 * 声音可见性， true 为声音可见
	 */
	private boolean soundEnabled = true;
	
	/**
	 * 字幕可见性， true 为字符可见
	 */
	private boolean subtitleEnabled = true;
	
	/**
	 * 弹幕可见性， true 为弹幕可见
	 */
	private boolean danmakuEnabled = true;
	
	/**
	 * VideoView手势， true 为可见
	 */
	private boolean gestureEnabled = true;
	
	/**
	 * Hardware 可用， true 为可用
	 */
	private boolean hardwareDecode = true;
	
	/**
	 * 是否全屏播放， true 为全屏播放
	 */
	private boolean fullScreen = true;
	
	/**
	 * 是否续播， true 为续播
	 */
	private boolean resumeEnabled = false;
	
	/**
	 * 是否锁屏， true 为锁屏
	 */
	private boolean lockEnabled = false;
	
	/**
	 * 视频播放解码模式
	 */
	private int decodeMode = 2;
	
	/**
	 * 是否静音
	 */
	private boolean muted = false;
	
	/**
	 * 是否可随意拖动进度条
	 */
	private boolean seekEnabled = true;
	
	/**
	 * 播放器userAgent
	 */
	private String userAgent = "";

	/**
	 * 播放器语言，默认为空
	 */
	private String language = "";

	/**
	 * 播放器版本号
	 */
	private String playerVersion = "";

	public boolean getSoundEnabled() {
		return soundEnabled;
	}

	public void setSoundEnabled(boolean soundEnabled) {
		this.soundEnabled = soundEnabled;
	}

	public boolean getSubtitleEnabled() {
		return subtitleEnabled;
	}

	public void setSubtitleEnabled(boolean subtitleEnabled) {
		this.subtitleEnabled = subtitleEnabled;
	}

	public boolean getDanmakuEnabled() {
		return danmakuEnabled;
	}

	public void setDanmakuEnabled(boolean danmakuEnabled) {
		this.danmakuEnabled = danmakuEnabled;
	}

	public int getDecodeMode() {
		return decodeMode;
	}

	/**
	 * Any int is stored as given; nothing here checks it against a range or keeps it in step with
	 * hardwareDecode.
	 */
	public void setDecodeMode(int decodeMode) {
		this.decodeMode = decodeMode;
	}

	public boolean getGestureEnabled() {
		return gestureEnabled;
	}

	public void setGestureEnabled(boolean gestureEnabled) {
		this.gestureEnabled = gestureEnabled;
	}

	public boolean getHardwareDecode() {
		return hardwareDecode;
	}

	/**
	 * Changes only this flag and leaves decodeMode as it was, so a caller that needs the two to
	 * agree must set each one.
	 */
	public void setHardwareDecode(boolean isHardwareDecode) {
		this.hardwareDecode = isHardwareDecode;
	}

	public boolean getFullScreen() {
		return fullScreen;
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public boolean getSeekEnabled() {
		return seekEnabled;
	}

	public void setSeekEnabled(boolean seekEnabled) {
		this.seekEnabled = seekEnabled;
	}

	public boolean getResumeEnabled() {
		return resumeEnabled;
	}

	public void setResumeEnabled(boolean resumeEnabled) {
		this.resumeEnabled = resumeEnabled;
	}

	public boolean getLockEnabled() {
		return lockEnabled;
	}

	public void setLockEnabled(boolean lockEnabled) {
		this.lockEnabled = lockEnabled;
	}

	public boolean getMuted() {
		return muted;
	}

	/**
	 * muted and soundEnabled are separate fields; setting one never changes the other.
	 */
	public void setMuted(boolean muted) {
		this.muted = muted;
	}
	
	/**
	 * Strings are stored as passed, so passing null here replaces the empty-string default and the
	 * getter then returns null.
	 */
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
	
	public String getUserAgent() {
		return userAgent;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getLanguage() {
		return language;
	}

	public void setPlayerVersion(String playerVersion) {
		this.playerVersion = playerVersion;
	}

	public String getPlayerVersion() {
		return playerVersion;
	}
}
