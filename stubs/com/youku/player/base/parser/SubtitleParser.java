package com.youku.player.base.parser;

/**
 * Stand-in for the player SDK's subtitle parser: the subtitle function is off on this device, so
 * nothing is parsed and no subtitle is shown.
 */
public class SubtitleParser {
    private boolean init;

    public static boolean subtitleFuncIsEnable() {
        return false;
    }

    public void setInit(boolean init) {
        this.init = init;
    }

    public boolean hasInit() {
        return init;
    }

    public void initSubtitleFile(String dir, String name) {
    }

    public String getSubtitleString(int positionMs) {
        return null;
    }
}
