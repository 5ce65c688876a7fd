package com.belnovio.android.net.remote;

/**
 * Hears the ServerManager's clients come and go and handles their messages; a message that
 * handleMessage returns is sent back to the client.
 */
public interface ServerListener {
    void onClientConnected(RemoteClient client);

    void onClientDisconnected(RemoteClient client);

    RemoteMessage handleMessage(RemoteMessage msg);
}
