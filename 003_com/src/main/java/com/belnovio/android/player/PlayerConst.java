package com.belnovio.android.player;

/**
 * Codes of the notify_playevent messages (Message.arg1) that the players send.
 */
public final class PlayerConst {
	public final static int
		PLAYEVENT_CLOSE = 301,
		PLAYEVENT_COMPLETE = 304,
		PLAYEVENT_ERROR = 305,
		PLAYEVENT_BUFFERING = 308,
		PLAYEVENT_SEEKCOMPLETE = 310,
		PLAYEVENT_OPENED = 315,
		PLAYEVENT_STARTED = 317,
		PLAYEVENT_DECODEFAILED = 504,
		PLAYEVENT_NETWORKCONNECTED = 507,
		PLAYEVENT_NETWORKLOST = 508;

	/**
	 * The name of a known code, else the number itself.
	 */
	public static String getPlayerEventString(int event) {
		switch (event) {
		case PLAYEVENT_CLOSE: return "Close";
		case PLAYEVENT_COMPLETE: return "Complete";
		case PLAYEVENT_ERROR: return "Error";
		case PLAYEVENT_BUFFERING: return "Buffering";
		case PLAYEVENT_SEEKCOMPLETE: return "SeekComplete";
		case PLAYEVENT_OPENED: return "Opened";
		case PLAYEVENT_STARTED: return "Started";
		case PLAYEVENT_DECODEFAILED: return "DecodeFailed";
		case PLAYEVENT_NETWORKCONNECTED: return "NetworkConnected";
		case PLAYEVENT_NETWORKLOST: return "NetworkLost";
		default: return String.valueOf(event);
		}
	}
}
