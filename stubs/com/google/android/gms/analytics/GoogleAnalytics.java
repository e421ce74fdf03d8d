/*
 * Stand-in for Google Analytics, which no registry here serves: it sends nothing anywhere.
 * Trackers log each hit (tag "Tracker") so the app's events can be seen and checked.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    /**
     * The context is ignored here, unlike the real one.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
