/*
 * Exposes JavaScript-callable methods that open, hide, show, close, restyle, animate and pin a
 * single floating image button, delegating all view work to the FloatService singleton. openButton
 * builds a FloatConfig from the "rect", "lineColor" and "btnPic" parameters and hands it to
 * FloatService.initFloatView. Image parameters are first resolved through UZUtility.makeRealPath
 * and then through getRealPath, which copies asset images to external storage. Every method except
 * setOnClickListener replies through successPublic or errorPublic with a JSON "status" flag. The
 * control methods report false until openButton has run.
 */
package com.dorrobex.floatbutton.zhaofei;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.text.TextUtils;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ClickableViewAccessibility")
public class FloatButtonModule extends UZModule {

    public FloatButtonModule(UZWebView webView) {
        super(webView);
    }

    /**
     * Only stores the context; FloatService answers it with {"status": true} on each tap and
     * replaces any earlier one. It may be called before or after openButton, because the field is
     * read at tap time.
     */
    public void jsmethod_setOnClickListener(UZModuleContext moduleContext) {
        FloatService.obtain().setClickListenerContext(moduleContext);
    }

    public void jsmethod_openButton(UZModuleContext moduleContext) {
        int viewX = 0;
        int viewY = 0;
        int viewW = 50;
        int viewH = 50;

        // Each key falls back on its own, so {"x":10} gives x 10, y 0 and a 50 by 50 size. The
        // values are in dp and are converted to pixels by FloatService.
        JSONObject rect = moduleContext.optJSONObject("rect");
        if (rect == null) {
            viewX = viewY = 0;
            viewW = viewH = 50;
        } else {
            viewX = rect.optInt("x", 0);
            viewY = rect.optInt("y", 0);
            viewW = rect.optInt("w", 50);
            viewH = rect.optInt("h", 50);
        }

        // An empty or unparsable color is turned into 0 by FloatService.
        String lineColor = moduleContext.optString("lineColor");
        String btnPic = moduleContext.optString("btnPic");

        FloatConfig config = new FloatConfig();
        config.setViewX(viewX);
        config.setViewY(viewY);
        config.setViewW(viewW);
        config.setViewH(viewH);
        config.setLineColor(lineColor);
        // When this is false, FloatService gives the image view the status bar height.
        config.setInImmerseState(inImmerseState()); //设置是否启用沉浸式

        if (!TextUtils.isEmpty(btnPic)) {
            // getRealPath can return null when an asset copy fails, and a null picture makes
            // FloatService keep the layout's own image.
            String filePath = UZUtility.makeRealPath(btnPic, getWidgetInfo());
            File file = getRealPath(filePath);
            config.setBtnPic(file);
        }

        // Any button that is already open is removed at once and replaced.
        FloatService.obtain().initFloatView(mContext, config);

        // This always reports true, even if the picture could not be decoded.
        successPublic(moduleContext, true);
    }

    public void jsmethod_hidenButton(UZModuleContext moduleContext) {
        boolean status = FloatService.obtain().hideFloatView();
        successPublic(moduleContext, status);
    }

    public void jsmethod_showButton(UZModuleContext moduleContext) {
        boolean status = FloatService.obtain().showFloatView();
        successPublic(moduleContext, status);
    }

    public void jsmethod_closeButton(UZModuleContext moduleContext) {
        boolean status = FloatService.obtain().removeFloatView();
        successPublic(moduleContext, status);
    }

    /**
     * Unlike openButton, this needs a picture, and it reports an empty parameter and a failed
     * asset copy with the same message.
     */
    public void jsmethod_updateButtonPic(UZModuleContext moduleContext) {
        String btnPic = moduleContext.optString("btnPic");

        if (TextUtils.isEmpty(btnPic)) {
            errorPublic(moduleContext, "按钮图片不能为空!");
        } else {
            String filePath = UZUtility.makeRealPath(btnPic, getWidgetInfo());
            File file = getRealPath(filePath);

            if (file == null) {
                errorPublic(moduleContext, "按钮图片不能为空!");
            } else {
                // This is false when no button is open or when the file cannot be decoded.
                boolean status = FloatService.obtain().updateFloatView(file);
                successPublic(moduleContext, status);
            }
        }
    }

    public void jsmethod_startAnimation(UZModuleContext moduleContext) {
        boolean status = FloatService.obtain().startAnimation();
        successPublic(moduleContext, status);
    }

    public void jsmethod_stopAnimation(UZModuleContext moduleContext) {
        boolean status = FloatService.obtain().stopAnimation();
        successPublic(moduleContext, status);
    }

    /**
     * This only flips the flag read by the drag listener, and the next openButton sets it back to
     * movable.
     */
    public void jsmethod_stopMove(UZModuleContext moduleContext) {
        FloatService.obtain().setIsMove(false);
        successPublic(moduleContext, true);
    }

    public void jsmethod_startMove(UZModuleContext moduleContext) {
        FloatService.obtain().setIsMove(true);
        successPublic(moduleContext, true);
    }

    /**
     * The reply has the shape {"status": status}, and a null context is skipped.
     */
    public void successPublic(UZModuleContext moduleContext, boolean status) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (moduleContext != null) {
            moduleContext.success(ret, false);
        }
    }

    /**
     * Failures carry {"status": false} plus a separate {"msg": message} object.
     */
    public void errorPublic(UZModuleContext moduleContext, String message) {
        JSONObject ret = new JSONObject();
        JSONObject err = new JSONObject();
        try {
            ret.put("status", false);
            err.put("msg", message);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        if (moduleContext != null) {
            moduleContext.error(ret, err, false);
        }
    }

    /**
     * Asset images are copied once to the external storage root under their lowercased file name,
     * and later calls reuse that copy. For example, ".../android_asset/widget/Btn.PNG" becomes
     * "btn.png" there. If the copy throws, its partial file is deleted and null is returned. If no
     * stream is found, the uncopied file is still returned.
     */
    @SuppressLint("DefaultLocale")
    public File getRealPath(String path) {
        File file;
        if (path.contains("android_asset")) {
            int slashPosition = path.lastIndexOf('/');
            String fileName = path.substring(slashPosition + 1, path.length()).toLowerCase();
            file = new File(Environment.getExternalStorageDirectory(), fileName);
            if (!file.exists()) {
                try {
                    InputStream input = UZUtility.guessInputStream(path);
                    if (input != null) {
                        copy(input, file);
                    }
                } catch (Exception e) {
                    file.delete();
                    file = null;
                }
            }
        } else if (path.contains("file://")) {
            file = new File(substringAfter(path, "file://"));
        } else {
            file = new File(path);
        }
        return file;
    }

    /**
     * Copies the stream in 1024-byte chunks. The input is closed before the output, and if closing
     * the input throws, the output is closed and the error is rethrown so getRealPath can delete
     * the partial file.
     */
    private void copy(InputStream inputStream, File output) throws Exception {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(output);
            if (!output.exists()) output.createNewFile();
            byte[] bytes = new byte[1024];
            for (; ; ) {
                int bytesRead = inputStream.read(bytes);
                if (bytesRead == -1) {
                    break;
                }
                outputStream.write(bytes, 0, bytesRead);
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable e) {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    throw e;
                }
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    /**
     * A null or empty str is returned as is, while a null or missing separator yields "". For
     * example, ("a=b=c", "=") gives "b=c".
     */
    public static String substringAfter(String str, String separator) {
        if (isEmpty(str)) {
            return str;
        }

        if (separator == null) {
            return "";
        }

        int pos = str.indexOf(separator);

        if (pos == -1) {
            return "";
        }

        return str.substring(pos + separator.length());
    }

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }
}
