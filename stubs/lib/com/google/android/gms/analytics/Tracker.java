// Stand-in for Google Play services Analytics (com.google.android.gms.analytics.Tracker), which is not served on
// Maven Central. Plain stand-in: send() drops the hit, nothing goes over the network.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;
    private long sessionTimeout;
    private boolean exceptionReporting;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setSessionTimeout(long sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    /**
     * Only stores the flag; Play services also installs an uncaught-exception reporter.
     */
    public void enableExceptionReporting(boolean enable) {
        this.exceptionReporting = enable;
    }

    public void send(Map<String, String> params) {
    }
}
