package com.youku.player.entity;

/**
 * Stand-in for the player SDK's session data of a play request.
 */
public class SidData {
}
