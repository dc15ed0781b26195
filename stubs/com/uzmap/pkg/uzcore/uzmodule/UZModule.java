package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.uzmap.pkg.uzcore.UZWebView;

/**
 * Stand-in for the app engine's module base class (a host no registry serves).
 */
public class UZModule {

    /** The Activity of the web view the module was made for. */
    protected Context mContext;

    public UZModule(UZWebView webView) {
        mContext = webView.getActivity();
    }

    /** The root that the app's widget:// paths stand for. */
    public String getWidgetInfo() {
        return "file:///android_asset/widget/";
    }

    /** True when the Activity's window draws under the status bar. */
    public boolean inImmerseState() {
        int flags = ((Activity) mContext).getWindow().getAttributes().flags;
        return (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }
}
