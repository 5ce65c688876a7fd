/*
 * Maps a stream quality level to a decoder type and picks a player for it. selectDecodeType reads
 * the PlayerTypes field for the quality, with unknown levels falling back to flvhd, and passes it
 * through convertToDecodeType, which keeps 1–7 and turns anything else into 0. createPlayer gives
 * YoukuPlayer for any nonzero type on Gingerbread or later. createPlayerByType gives YoukuPlayer
 * only for 1–7 and SystemPlayer otherwise.
 */
package com.youku.player.manager.strategy;

import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.SdkVersion;
import com.youku.player.entity.PlayerTypes;
import com.youku.player.player.BasePlayer;
import com.youku.player.player.SystemPlayer;
import com.youku.player.player.YoukuPlayer;

public class PlayerDefinitionHelper {

	public static final String DEFINITION_TAG = "PlayerDefinition";

	/**
	 * 根據清晰度選擇解碼器
	 */
	public static int selectDecodeType(int definition, PlayerTypes playerTypes) {
		// Starts at 0 so a null playerTypes returns 0, which the player factories treat as the
		// system player.
		int decodeType = 0;
		if (playerTypes == null)
			return decodeType;
		LG.d(DEFINITION_TAG, "getPlayerDecodeByDefinition quality : " + definition);
		// Quality 3 reads hd2. Quality 0 or 9 hits default and reads flvhd, like quality 1.
		switch (definition) {
			case 1:
				decodeType = convertToDecodeType(playerTypes.flvhd);
				break;
			case 2:
				decodeType = convertToDecodeType(playerTypes.hd);
				break;
			case 3:
				decodeType = convertToDecodeType(playerTypes.hd2);
				break;
			case 4:
				decodeType = convertToDecodeType(playerTypes.hd3);
				break;
			case 5:
				decodeType = convertToDecodeType(playerTypes.h265);
				break;
			default:
				decodeType = convertToDecodeType(playerTypes.flvhd);
				break;
		}
		return decodeType;
	}

	public static int convertToDecodeType(int type){
		int decodeType = 0;
		LG.d(DEFINITION_TAG, "convertPlayerTypesToYouKuDecodertype type: " + type);
		// Values 1–7 pass through unchanged. Any other value, such as 9 or -1, becomes 0.
		switch (type) {
			case 1:
				decodeType = 1;
				break;
			case 2:
				decodeType = 2;
				break;
			case 3:
				decodeType = 3;
				break;
			case 4:
				decodeType = 4;
				break;
			case 5:
				decodeType = 5;
				break;
			case 6:
				decodeType = 6;
				break;
			case 7:
				decodeType = 7;
				break;
			default:
				decodeType = 0;
				break;
		}

		return decodeType;
	}

	public static BasePlayer createPlayer(final int decodeType) {
		return isYoukuPlayerSupported(decodeType) ? new YoukuPlayer() : new SystemPlayer();
	}

	public static boolean isYoukuPlayerSupported(int decodeType) {
		// Both conditions must hold: on a pre-Gingerbread device even a nonzero decodeType yields
		// SystemPlayer.
		return SdkVersion.hasGingerbread() && decodeType != 0;
	}

	public static BasePlayer createPlayerByType(int type) {
		BasePlayer player = null;
		// Type 0 and anything outside 1–7 (for example 8) give SystemPlayer. Types 1–7 all give
		// the same YoukuPlayer.
		switch (type) {
			case 0:
				player = new SystemPlayer();
				break;
			case 1:
				player = new YoukuPlayer();
				break;
			case 2:
				player = new YoukuPlayer();
				break;
			case 3:
				player = new YoukuPlayer();
				break;
			case 4:
				player = new YoukuPlayer();
				break;
			case 5:
				player = new YoukuPlayer();
				break;
			case 6:
				player = new YoukuPlayer();
				break;
			case 7:
				player = new YoukuPlayer();
				break;
			default:
				player = new SystemPlayer();
				break;
		}
		return player;
	}
}
