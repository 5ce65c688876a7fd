package com.belnovio.android.net.util;

import static org.junit.Assert.assertEquals;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.util.Utility;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SntpClientTest {
    @Test
    public void readsTransmitTimeFromLoopbackNtpServer() throws Exception {
        final DatagramSocket server = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] packet = new byte[48];
                    DatagramPacket request = new DatagramPacket(packet, 48);
                    server.receive(request);
                    // 2020-01-01 00:00:00.5 UTC: seconds since 1900 and half a second as fraction
                    long seconds = 1577836800L + 2208988800L;
                    for (int i = 0; i < 4; i++) {
                        packet[40 + i] = (byte) (seconds >> (24 - 8 * i));
                    }
                    packet[44] = (byte) 0x80;
                    server.send(new DatagramPacket(packet, 48, request.getSocketAddress()));
                } catch (Exception e) {
                }
            }
        }).start();
        Utility.setContext(RuntimeEnvironment.getApplication());
        BaseSetting.setConfig("ntp_server", "127.0.0.1:" + server.getLocalPort());
        assertEquals(1577836800500L, SntpClient.getNow(), 500);
        server.close();
    }
}
