package com.youku.player.entity;

/**
 * Stand-in for the player SDK's audio language choice.
 */
public class LanguageBean {
    public String langcode;
}
