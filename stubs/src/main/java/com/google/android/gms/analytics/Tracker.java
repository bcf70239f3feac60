/*
 * Stand-in for Google Analytics' Tracker (the analytics implementation is not served): it sends
 * no hit.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    public void setScreenName(String screenName) {
    }

    /**
     * Drops the hit in this stub; the library's Tracker queues it for dispatch.
     */
    public void send(Map<String, String> hit) {
    }
}
