package com.youku.player.base.api;

/**
 * Stand-in for the player SDK's server request description.
 */
public class RequestParam {
    public String entryContent;
}
