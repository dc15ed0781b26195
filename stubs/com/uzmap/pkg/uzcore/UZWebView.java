package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the app engine's web view (the engine is a host no registry serves): it only holds
 * the Activity that a module made for it works in, and that Activity's app for the engine's utilities.
 */
public class UZWebView {

    private static Context appContext;

    private final Activity activity;

    public UZWebView(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    public Activity getActivity() {
        return activity;
    }

    public static Context appContext() {
        return appContext;
    }
}
