package com.uzmap.pkg.uzcore;

import android.content.Context;

/**
 * Stand-in for the app engine's resource finder (a host no registry serves): the app's resource id
 * by name, 0 when there is none.
 */
public class UZResourcesIDFinder {

    public static int getResLayoutID(String name) {
        return find(name, "layout");
    }

    public static int getResIdID(String name) {
        return find(name, "id");
    }

    public static int getResAnimID(String name) {
        return find(name, "anim");
    }

    private static int find(String name, String type) {
        Context app = UZWebView.appContext();
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }
}
