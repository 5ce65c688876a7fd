/*
 * Holds the server domain and the log URL derived from it; ContainerStarter passes the domain to
 * the native side.
 */
package com.aliyun.pcdnsdk;

public final class ServerConfig {

    private static String domain = "stats.example";

    public static String logUrl = "http://s.p.stats.example/iku/log/acc?";

    public static String getDomain() {
        return domain;
    }

    public static String getLogUrl() {
        return logUrl;
    }

    public static void setDomain(String value) {
        // Values of four characters or fewer, e.g. "a.cn", are ignored; otherwise logUrl is
        // rebuilt from the new domain.
        if (value == null || value.length() <= 4) {
            return;
        }
        domain = value;
        logUrl = "http://s.p." + domain + "/iku/log/acc?";
    }
}
