package com.youku.player.player;

/**
 * Stand-in for the player SDK's player over Android's MediaPlayer (decode type 0); it behaves as
 * BasePlayer.
 */
public class SystemPlayer extends BasePlayer {
}
