package com.youku.player.manager;

/**
 * Stand-in for the player SDK's description of one playable stream.
 */
public class StreamDefinition {
    /** 1 when the path is a P2P playlist (a local file of segments), else 0. */
    public int streamType;
    public int quality;
    /** The play mode: 0 a plain address (the system player), 5 a local file, 3 a live file. */
    public int type;
    public String path;
    /** 1 when the path is a P2P playlist. */
    public int p2pType;
    /** The audio language, "default" when none is named. */
    public String source;

    public StreamDefinition(int streamType, int quality, int type, String path) {
        this(streamType, quality, type, path, null);
    }

    public StreamDefinition(int streamType, int quality, int type, String path, String language) {
        this.streamType = streamType;
        this.quality = quality;
        this.type = type;
        this.path = path;
        this.p2pType = streamType;
        this.source = language == null ? "default" : language;
    }

    public StreamDefinition duplicate() {
        return new StreamDefinition(streamType, quality, type, path, source);
    }

    public void release() {
        path = null;
    }

    @Override
    public String toString() {
        return "StreamDefinition{type=" + type + ", quality=" + quality + ", streamType="
                + streamType + ", source=" + source + ", path=" + path + "}";
    }
}
