/*
 * Keeps one floating button, an inflated layout holding an ImageViewPlus, inside the Activity's
 * content FrameLayout, in a lazily created static instance shared by all module calls.
 * initFloatView must run first, since it sets the view, layout, params and context fields that the
 * other methods read. Those methods check contentView or mButtonLayout for null and return false
 * when no button is open. Taps answer the stored click context, and drags rewrite the shared
 * params margins while isMove is set. removeFloatView animates the button out and clears its
 * fields only when the animation ends.
 */
package com.dorrobex.floatbutton.zhaofei;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

@SuppressLint({"ClickableViewAccessibility", "NewApi"})
public class FloatService {

    //    操作对象
    private LinearLayout mButtonLayout;
    //    上下文
    private Context mContext;
    //    图片
    private ImageViewPlus imageView;
    //    设置事件上下文
    private UZModuleContext clickListenerContext;
    //    容器
    private ViewGroup contentView;
    //    线条颜色
    private int mLineColor;
    //    是否可移动
    private boolean isMove;
    //    容器参数
    private FrameLayout.LayoutParams params;

    private static FloatService floatManager; //浮动服务单例引用
    //  获取类的唯一对象的方法
    public static FloatService obtain() {
        // The instance is created on the first call and kept in a static field, so button state
        // outlives any single module instance.
        if (floatManager == null) {
            floatManager = new FloatService();
            return floatManager;
        } else {
            return floatManager;
        }
    }

    public void initFloatView(final Context context, FloatConfig config) {
        //移除上一次的
        if (contentView != null) {
            // The old button is removed without an animation. If it was mid-close, its animation
            // end sees a different layout and leaves the new one alone.
            contentView.removeView(mButtonLayout);
        }
        mButtonLayout = null;
        isMove = true;
        mContext = context;

        if (!TextUtils.isEmpty(config.getLineColor())) {
            try {
                // Color.parseColor throws on strings it cannot read, for example "#GG0000", and
                // the color then falls back to 0.
                mLineColor = Color.parseColor(config.getLineColor());
            } catch (Exception e) {
                mLineColor = 0;
            }
        } else {
            mLineColor = 0;
        }

        // 捕获视图 View
        LayoutInflater inflater = LayoutInflater.from(context);
        //在XML中定义好的布局
        mButtonLayout = (LinearLayout) inflater.inflate(UZResourcesIDFinder.getResLayoutID("float_button_view"), null);

        imageView = mButtonLayout.findViewById(UZResourcesIDFinder.getResIdID("iv_floatbtn"));
        if (!config.isInImmerseState()) {
            // getStatusHeight gives -1 when its lookup fails.
            imageView.setStatusHeight(getStatusHeight(context));
        }

        if (config.getBtnPic() != null) {

            // The suffix check is case-sensitive, so ".GIF" takes the bitmap path. If decoding
            // fails, the layout's own image stays.
            if (config.getBtnPic().getPath().endsWith(".gif")) {

                try {
                    GifDrawable gifDrawable = new GifDrawable(config.getBtnPic().getPath());
                    imageView.setImageDrawable(gifDrawable);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                Bitmap bitMap = UZUtility.getLocalImage(config.getBtnPic().getPath());
                if (bitMap != null) {
                    imageView.setImageBitmap(bitMap);
                }
            }
        }

        // The context must be an Activity for this cast to work. The margins place the button at x
        // and y inside the content frame.
        contentView = ((Activity) context).findViewById(android.R.id.content);
        params = new FrameLayout.LayoutParams(UZCoreUtil.dipToPix(config.getViewW()), UZCoreUtil.dipToPix(config.getViewH()));
        params.leftMargin = UZCoreUtil.dipToPix(config.getViewX());
        params.topMargin = UZCoreUtil.dipToPix(config.getViewY());
        contentView.addView(mButtonLayout, params);

        //点击事件
        imageView.setOnTapListener(new ImageViewPlus.OnTapListener() {
            @Override
            public void onTap() {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("status", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (clickListenerContext != null) {
                    clickListenerContext.success(ret, false);
                }
            }
        });

        //滑动事件
        imageView.setOnMoveListener(new ImageViewPlus.OnMoveListener() {
            @Override
            public void updateViewPosition(float x, float y, float touchStartX, float touchStartY) {
                if (isMove) {
                    //窗口跟着移动
                    params.leftMargin = (int) (x - touchStartX);
                    params.topMargin = (int) (y - touchStartY);
                    //刷新
                    contentView.updateViewLayout(mButtonLayout, params);
                }
            }
        });

        //首次平滑过渡
        Animation anim = AnimationUtils.loadAnimation(context, UZResourcesIDFinder.getResAnimID("image_enlarge"));
        // Fill-after keeps the view in the animation's final state instead of snapping back.
        anim.setFillAfter(true);
        imageView.startAnimation(anim);
    }

    // This returns true before the view is actually gone. Removal and clearing of contentView
    // happen only when the shrink animation ends, or at once for a hidden button.
    public boolean removeFloatView() {
        boolean result = true;
        if (contentView == null) {
            result = false;
        } else if (mButtonLayout.getVisibility() != View.VISIBLE) {
            // A hidden button draws no frames, so its shrink animation would never end.
            contentView.removeView(mButtonLayout);
            mButtonLayout = null;
            contentView = null;
        } else {
            // This captures the layout being closed so that onAnimationEnd can tell whether
            // initFloatView has replaced it in the meantime.
            final LinearLayout closingLayout = mButtonLayout;
            // Any running animation, such as the one from startAnimation, is stopped first.
            imageView.clearAnimation();
            Animation anim = AnimationUtils.loadAnimation(mContext, UZResourcesIDFinder.getResAnimID("image_small"));
            anim.setFillAfter(true);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // A button opened since then replaces this one and stays.
                    if (mButtonLayout == closingLayout) {
                        contentView.removeView(mButtonLayout);
                        mButtonLayout = null;
                        contentView = null;
                    }
                }
            });
            // The method returns before the fields are cleared, so update and animation calls
            // still see an open button until the animation ends.
            imageView.startAnimation(anim);
        }
        return result;
    }

    public boolean updateFloatView(File file) {
        boolean result = false;
        if (contentView != null) {

            // As in initFloatView, the suffix test is case-sensitive. A failed GIF load keeps the
            // old image and returns false.
            if (file.getPath().endsWith(".gif")) {

                try {
                    GifDrawable gifDrawable = new GifDrawable(file.getPath());
                    imageView.setImageDrawable(gifDrawable);
                    result = true;
                } catch (IOException e) {
                }

            } else {
                Bitmap bitMap = UZUtility.getLocalImage(file.getPath());
                if (bitMap != null) {
                    imageView.setImageBitmap(bitMap);
                    result = true;
                }
            }
        }
        return result;
    }

    public void setClickListenerContext(UZModuleContext clickListenerContext) {
        this.clickListenerContext = clickListenerContext;
    }

    public int getLineColor() {
        return mLineColor;
    }

    // This returns true even when the button is already hidden. GONE also frees the space the
    // button took in the layout.
    public boolean hideFloatView() {
        boolean result = true;
        if (mButtonLayout == null) {
            result = false;
        } else {
            mButtonLayout.setVisibility(View.GONE);
        }
        return result;
    }

    public boolean showFloatView() {
        boolean result = false;
        if (mButtonLayout != null) {
            result = true;
            mButtonLayout.setVisibility(View.VISIBLE);
        }
        return result;
    }

    public static int getStatusHeight(Context context) {
        int statusHeight = -1;
        try {
            // The status bar height is read by reflection from the platform's internal dimension
            // resources, and any failure leaves -1.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    public boolean startAnimation() {
        boolean result = true;
        if (contentView == null) {
            result = false;
        } else {
            // Each call restarts the animation from the beginning, and the linear interpolator
            // keeps its speed even.
            Animation animation = AnimationUtils.loadAnimation(mContext, UZResourcesIDFinder.getResAnimID("image_animation"));
            animation.setInterpolator(new LinearInterpolator());
            imageView.startAnimation(animation);
        }
        return result;
    }

    public boolean stopAnimation() {
        boolean result = true;
        if (contentView == null) {
            result = false;
        } else {
            // This clears whatever animation is on the image, including the kept end state of the
            // opening enlargement.
            imageView.clearAnimation();
        }
        return result;
    }

    public void setIsMove(boolean isMove) {
        // The change takes effect on the next move event, and initFloatView resets it to true.
        this.isMove = isMove;
    }
}
