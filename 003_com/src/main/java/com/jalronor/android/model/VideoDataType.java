package com.jalronor.android.model;

/**
 * Kind of stored user data: catalogue videos or vod play lists.
 */
public enum VideoDataType {
	WebVideo, VodPlayList
}
