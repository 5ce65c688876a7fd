package com.youku.player.setting;

/**
 * Stand-in for the player SDK's build switches.
 */
public class ReleaseConfig {
    public static boolean PLAYER_DECODE_TYPE_SYSTEM = false;
    public static boolean PLAYER_SDK_CORE_OFFICIAL_DOMAIN = true;
    public static boolean PLAYER_SDK_ADVERT_DETAIL_VIP_SWITCH = false;
}
