package com.aliyun.pcdnsdk;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the PCDN SDK's handshake sender: posts the handshake packet once to the PCDN log URL
 * of ServerConfig over plain http and ignores the answer.
 */
public final class HandshakeSender implements Runnable {
    private final byte[] packet;

    public HandshakeSender(byte[] packet) {
        this.packet = packet;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(ServerConfig.getLogUrl()).openConnection();
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(packet);
            out.close();
            conn.getResponseCode();
            conn.disconnect();
        } catch (Exception ignore) {
        }
    }
}
