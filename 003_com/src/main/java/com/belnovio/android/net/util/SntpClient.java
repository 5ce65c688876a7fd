package com.belnovio.android.net.util;

import com.belnovio.android.common.BaseSetting;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Asks an NTP server (setting "ntp_server", host or host:port) for the time over SNTP.
 */
public final class SntpClient {
    private static final long SECONDS_1900_TO_1970 = 2208988800L;
    private static final int TIMEOUT = 3000;

    private SntpClient() {
    }

    /**
     * The server's time in milliseconds since 1970, or 0 when it does not answer.
     */
    public static long getNow() {
        DatagramSocket socket = null;
        try {
            String server = BaseSetting.getConfig("ntp_server", "pool.ntp.org");
            int colon = server.lastIndexOf(':');
            int port = colon < 0 ? 123 : Integer.parseInt(server.substring(colon + 1));
            String host = colon < 0 ? server : server.substring(0, colon);
            socket = new DatagramSocket();
            socket.setSoTimeout(TIMEOUT);
            byte[] buffer = new byte[48];
            buffer[0] = 0x1B; // version 3, client mode
            long requestTime = System.currentTimeMillis();
            socket.send(new DatagramPacket(buffer, buffer.length, InetAddress.getByName(host), port));
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long roundTrip = System.currentTimeMillis() - requestTime;
            // the transmit timestamp: seconds and fraction since 1900
            long seconds = readUnsigned32(buffer, 40);
            long fraction = readUnsigned32(buffer, 44);
            return (seconds - SECONDS_1900_TO_1970) * 1000 + fraction * 1000 / 0x100000000L + roundTrip / 2;
        } catch (Exception e) {
            return 0;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    private static long readUnsigned32(byte[] buffer, int offset) {
        return ((buffer[offset] & 0xFFL) << 24) | ((buffer[offset + 1] & 0xFFL) << 16)
                | ((buffer[offset + 2] & 0xFFL) << 8) | (buffer[offset + 3] & 0xFFL);
    }
}
