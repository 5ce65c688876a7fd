package com.belnovio.android.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;

import org.junit.Test;

public class TrafficMonitorTest {
    @Test
    public void sumsReceivedBytesOfMobileEthernetAndWifiOnly() throws Exception {
        File dev = File.createTempFile("netdev", ".txt");
        FileWriter writer = new FileWriter(dev);
        writer.write("Inter-|   Receive\n face |bytes    packets\n    lo:  999999 10 0\n"
                + "  eth0:  1000      7 0 0\n wlan0:24 3 0\nrmnet0:   0 0\n");
        writer.close();
        Method read = TrafficMonitor.class.getDeclaredMethod("readTrafficBytes", String.class);
        read.setAccessible(true);
        assertEquals(1024L, read.invoke(null, dev.getPath()));
        assertEquals(-1L, read.invoke(null, dev.getPath() + ".missing"));
        dev.delete();

        // An unreadable sample gives no speed.
        TrafficMonitor monitor = new TrafficMonitor();
        monitor.begin(Integer.MAX_VALUE);
        assertEquals(0.0, monitor.sampleSpeed(Integer.MAX_VALUE), 0.0);
    }
}
