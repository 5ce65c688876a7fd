/*
 * Estimates a process's network throughput by reading /proc/<pid>/net/dev and summing one counter
 * for the rmnet0, eth0 and wlan0 lines. The growth between two readings is divided by the elapsed
 * time. begin records the baseline bytes and time, and each sampleSpeed call measures against that
 * baseline, advancing it only when a positive rate was computed. reset zeroes both readings.
 */
package com.belnovio.android.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public final class TrafficMonitor {
    private long    reservedA             = 0;
    private long    reservedB             = 0;
    private long    reservedC             = 0;
    private long    reservedD             = 0;
    private long    previousBytes         = 0;
    private long    currentBytes          = 0;
    private long    previousTime          = 0;
    private long    currentTime           = 0;

    private final String procNetDevPath          = "/proc/self/net/dev";
    private final String procNetDevPathFormat    = "/proc/%d/net/dev";

    /**
     * For each matching interface line, the text after ':' is split on single spaces, so runs of
     * spaces give empty tokens that fail to parse. The first token that parses, which is the first
     * column (received bytes in the net/dev layout), is added. Returns -1 when the file cannot be
     * opened or read.
     */
    private final static long readTrafficBytes(final String path) {
        long bytes = 0;
        BufferedReader reader = null;
        try {
            FileReader fileReader = new FileReader(path);
            reader = new BufferedReader(fileReader, 500);
            String line = null;
            while((line = reader.readLine()) != null) {
                String trafficString = line.trim();
                if (trafficString.startsWith("rmnet0") == false
                    && trafficString.startsWith("eth0") == false
                    && trafficString.startsWith("wlan0") == false) {
                    //非流量显示项
                    continue;
                }
                String[] temp = trafficString.split(":");
                if ( temp.length > 1) {
                    String trafficValString = temp[1].trim();
                    if ( trafficValString != null && trafficValString.length() > 0) {
                        String[] valToken = trafficValString.split(" ");
                        int i = 0;
                        for (i = 0; i < valToken.length; i++) {
                                boolean saved = false;
                                long value = 0;
                                try {
                                    value = Long.parseLong(valToken[i]);
                                    saved = true;
                                } catch (Exception e) {
                                    saved = false;
                                }
                                if (saved == true) {
                                    bytes += value;
                                    break;
                                }
                        }
                    }
                }
            }
        } catch (IOException e) {
            return -1;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        return bytes;
    }

    private static long readProcessTrafficBytes(int pid) {
        String path = String.format("/proc/%d/net/dev", pid);
        return readTrafficBytes(path);
    }

    /**
     * Must precede sampleSpeed; without it the baseline is 0 bytes at time 0, so the first sample
     * averages over the whole epoch.
     */
    public void begin(int startPid) {
        previousBytes = readProcessTrafficBytes(startPid);
        previousTime = System.currentTimeMillis();
    }

    public void reset() {
        previousBytes = currentBytes = 0;
        previousTime = currentTime = 0;
    }

    /**
     * Returns kilobytes per second. For example, 1,048,576 more bytes after 2,000 ms is 524,288
     * B/s, and divided by 1024 that is 512.0. When there is no growth, the read failed (-1) or no
     * time has passed, it returns 0 and keeps the old baseline, so the next sample spans the
     * longer interval.
     */
    public double sampleSpeed(int pid) {
        currentTime = System.currentTimeMillis();
        double speed = 0.0;
        currentBytes = readProcessTrafficBytes(pid);
        if (currentBytes <= previousBytes) {
            speed = 0;
        } else if (currentTime <= previousTime) {
            speed = 0;
        } else {
            long deltaBytes = currentBytes - previousBytes;
            double deltaTime = (double)(currentTime - previousTime) / 1000.0;
            speed = (double)deltaBytes / deltaTime ;
            speed /= 1024;
            previousBytes = currentBytes;
            previousTime = currentTime;
        }

        return speed;
    }
}
