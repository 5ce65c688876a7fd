package com.youku.player.entity;

import java.util.ArrayList;

/**
 * Stand-in for the player SDK's advert answer: the advert clips and the whole advert's address.
 */
public class AdInfo {
    public ArrayList<VAL_Item> VAL;
    /** The address of all clips as one stream. */
    public String RSALL;
    public int totalAL_Seconds;
    public int totalAL_MilliSeconds;

    /** One advert clip. */
    public static class VAL_Item {
        /** The clip's media address. */
        public String RS;
        /** The clip's length in seconds. */
        public int AL;
    }
}
