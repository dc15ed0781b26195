package com.uzmap.pkg.uzkit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.uzmap.pkg.uzcore.UZWebView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the app engine's utilities (a host no registry serves): paths, assets and images.
 */
public class UZUtility {

    private static final String WIDGET = "widget://";
    private static final String ASSET = "android_asset/";

    /** widget://x becomes x under the widget root; other paths stay as they are. */
    public static String makeRealPath(String path, String widgetRoot) {
        return path.startsWith(WIDGET) ? widgetRoot + path.substring(WIDGET.length()) : path;
    }

    /** Opens an android_asset path from the app's assets; null when there is none. */
    public static InputStream guessInputStream(String path) {
        int at = path.indexOf(ASSET);
        if (at < 0) {
            return null;
        }
        try {
            return UZWebView.appContext().getAssets().open(path.substring(at + ASSET.length()));
        } catch (IOException e) {
            return null;
        }
    }

    /** The file decoded; null when it can't be. */
    public static Bitmap getLocalImage(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
