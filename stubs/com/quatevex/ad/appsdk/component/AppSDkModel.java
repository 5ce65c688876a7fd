package com.quatevex.ad.appsdk.component;

import com.quatevex.ad.appsdk.entity.MonitoringCode;

import java.util.List;

/**
 * Stand-in for the ad SDK's ad model, filled by Gson from the ad server's answer: the image to show and
 * the monitoring URLs to call.
 */
public class AppSDkModel {
    private String imageLink;
    private List<MonitoringCode> monitoringCodeList;

    public String getImageLink() {
        return imageLink;
    }

    public List<MonitoringCode> getMonitoringCodeList() {
        return monitoringCodeList;
    }
}
