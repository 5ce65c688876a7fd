package com.youku.player.entity;

/**
 * Stand-in for the player SDK's saved device UA: the decoder per definition (0 = system).
 */
public class PlayerTypes {
    public int flvhd;
    public int hd;
    public int hd2;
    public int hd3;
    public int h265;
}
