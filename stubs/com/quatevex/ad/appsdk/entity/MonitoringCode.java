package com.quatevex.ad.appsdk.entity;

/**
 * Stand-in for the ad SDK's monitoring entry: the monitor's type ("JP", "MZ", "AD", ...) and its URL
 * template with placeholders.
 */
public class MonitoringCode {
    private String monitoringType;
    private String urlTemplate;

    public String getMonitoringType() {
        return monitoringType;
    }

    public String getUrlTemplate() {
        return urlTemplate;
    }
}
