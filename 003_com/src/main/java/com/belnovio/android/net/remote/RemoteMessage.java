package com.belnovio.android.net.remote;

/**
 * One message between a remote client and the ServerManager; on the wire it is one line of JSON,
 * its content.
 */
public class RemoteMessage {
    private final RemoteContent content;

    public RemoteMessage(RemoteContent content) {
        this.content = content;
    }

    public RemoteContent getContent() {
        return content;
    }

    @Override
    public String toString() {
        return content.toString();
    }
}
