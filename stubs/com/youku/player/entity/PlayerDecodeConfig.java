package com.youku.player.entity;

/**
 * Stand-in for the player SDK's decode configuration answer.
 */
public class PlayerDecodeConfig {
}
