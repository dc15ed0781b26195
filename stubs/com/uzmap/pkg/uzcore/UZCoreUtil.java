package com.uzmap.pkg.uzcore;

/**
 * Stand-in for the app engine's core utilities (a host no registry serves): dp to px only.
 */
public class UZCoreUtil {

    public static int dipToPix(int dip) {
        return (int) (dip * UZWebView.appContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
