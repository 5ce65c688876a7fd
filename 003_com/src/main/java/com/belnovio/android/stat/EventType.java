package com.belnovio.android.stat;

/**
 * Kind of a statistics event sent through StatSender.
 */
public enum EventType {
	WillPlay,
	BeginPlay,
	EndPlay,
	Quit_WillPlay_Live_NoChannel,
	RequestTrack,
	DataError,
	Partner,
	PageView,
	Action
}
