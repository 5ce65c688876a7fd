package com.jalronor.android.model;

/**
 * Operation of a user data sync request; AppConfig puts its name into the sync URL.
 */
public enum UserDataType {
	Fav, Fav_pl, Delfav, Delfav_pl, Clearfav, Clearfav_pl, Clearfav_all,
	Play, Play_pl, Delplay, Delplay_pl, Clearplay, Clearplay_pl, Clearplay_all,
	Getall, Uploadall
}
