package com.belnovio.android.stat;

/**
 * Result or source of a statistics event; its code (the ordinal) is sent as the "etype" value.
 */
public enum ResultCode {
	Request_OK,
	Request_Error,
	DataError_Video_Offline,
	Play_Live,
	Play_Other,
	Play_VodPlayList,
	Partner_WillTransfer,
	Partner_Transfer;

	public int getCode() {
		return ordinal();
	}
}
