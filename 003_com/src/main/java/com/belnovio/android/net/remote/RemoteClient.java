package com.belnovio.android.net.remote;

/**
 * A remote control (phone) connected to the ServerManager: its address and the device model it
 * named when it said hello.
 */
public class RemoteClient {
    public String host;
    public String model;

    RemoteClient(String host, String model) {
        this.host = host;
        this.model = model;
    }
}
