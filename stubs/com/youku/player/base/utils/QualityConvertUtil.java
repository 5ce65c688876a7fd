package com.youku.player.base.utils;

/**
 * Stand-in for the player SDK's quality/definition mapping: both scales are the same here.
 */
public class QualityConvertUtil {
    public static int definition2Quality(int definition) {
        return definition;
    }

    public static int quality2Definition(int quality) {
        return quality;
    }
}
