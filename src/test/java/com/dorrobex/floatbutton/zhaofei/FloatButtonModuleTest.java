/*
 * Checks FloatButtonModule through the same reflective jsmethod_ calls the engine makes, with the
 * stub contexts keeping each answer as text. Each test starts from a fresh Activity and a cleared
 * FloatService singleton, so no button, colour or moving state carries over. call() idles the main
 * looper so that posted work, such as an open animation ending or a closed button leaving, is done
 * before anything is checked.
 */
package com.dorrobex.floatbutton.zhaofei;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Density 2: 1 dp is 2 px, the status bar is 48 px. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class FloatButtonModuleTest {

    /**
     * At density 2 this rect gives margins 20 and 40 and a size of 60 by 80 px.
     */
    private static final String OPEN = "{\"rect\":{\"x\":10,\"y\":20,\"w\":30,\"h\":40},"
            + "\"lineColor\":\"#FF0000\",\"btnPic\":\"widget://Btn.png\"}";
    private static final List<String> TRUE = Collections.singletonList("success {\"status\":true}");
    private static final List<String> FALSE = Collections.singletonList("success {\"status\":false}");

    private Activity activity;
    private FloatButtonModule module;

    @Before
    public void setUp() throws Exception {
        // Clears FloatService's static floatManager so an earlier test's state is not reused.
        Field single = FloatService.class.getDeclaredField("floatManager");
        single.setAccessible(true);
        single.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Making the UZWebView also sets the app context that the engine stubs read resources
        // from.
        module = new FloatButtonModule(new UZWebView(activity));
    }

    private List<String> call(String method, String json) throws Exception {
        UZModuleContext context = new UZModuleContext(json);
        FloatButtonModule.class.getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module, context);
        shadowOf(getMainLooper()).idle();
        // This is the context's live list, so answers given after the call, such as a kept
        // listener's, still show up in it.
        return context.answers;
    }

    private List<String> call(String method) throws Exception {
        return call(method, "{}");
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    private ImageViewPlus image() {
        return (ImageViewPlus) activity.findViewById(activity.getResources()
                .getIdentifier("iv_floatbtn", "id", activity.getPackageName()));
    }

    private FrameLayout.LayoutParams params() {
        return (FrameLayout.LayoutParams) ((View) image().getParent()).getLayoutParams();
    }

    private void touch(int action, float rawX, float rawY) {
        // Times are 0 for every event because ImageViewPlus reads only the positions; setLocation
        // makes (10, 12) the touch-down point inside the view.
        MotionEvent event = MotionEvent.obtain(0, 0, action, rawX, rawY, 0);
        event.setLocation(10, 12);
        image().dispatchTouchEvent(event);
    }

    /** A finger down at raw (100, 200), 10 and 12 px inside the button, moved to (160, 280). */
    private void drag() {
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        // 30 and 40 px from the down point is 50 px, past the slop, so this move already drags.
        touch(MotionEvent.ACTION_MOVE, 130, 240);
        touch(MotionEvent.ACTION_MOVE, 160, 280);
        touch(MotionEvent.ACTION_UP, 160, 280);
    }

    private void tap() {
        // No move comes between down and up, so the lift counts as a tap.
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        touch(MotionEvent.ACTION_UP, 100, 200);
    }

    private int[] margins() {
        return new int[] {params().leftMargin, params().topMargin};
    }

    @Test
    public void openButtonAddsTheButtonAtTheRectInPixelsWithItsImage() throws Exception {
        assertEquals(TRUE, call("openButton", OPEN));
        assertEquals(1, content().getChildCount());
        assertArrayEquals(new int[] {20, 40}, margins());
        assertEquals(60, params().width);
        assertEquals(80, params().height);
        assertNotNull(image().getDrawable());
        // The open animation ran out during the idle in call() and stays attached.
        assertTrue(image().getAnimation().hasEnded());
        assertEquals(Color.RED, FloatService.obtain().getLineColor());

        assertEquals(TRUE, call("openButton", OPEN));
        assertEquals("a new open replaces the button", 1, content().getChildCount());
    }

    @Test
    public void openButtonDefaultsToZeroZeroFiftyByFiftyDp() throws Exception {
        // An empty btnPic gives no image; no rect gives 0, 0 and 50 by 50 dp, which is 100 by 100
        // px.
        assertEquals(TRUE, call("openButton", "{\"btnPic\":\"\"}"));
        assertArrayEquals(new int[] {0, 0}, margins());
        assertEquals(100, params().width);
        assertEquals(100, params().height);
        assertNull(image().getDrawable());
    }

    @Test
    public void theLineIsDrawnOnlyForAGoodColour() throws Exception {
        for (String colour : Arrays.asList("#00FF00", "green?", "")) {
            call("openButton", "{\"lineColor\":\"" + colour + "\"}");
            // Laid out at 100 by 100 px so the circle's top, radius 48 around (50, 50), runs
            // through pixel (50, 2) within the 4 px stroke.
            image().layout(0, 0, 100, 100);
            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            image().draw(new Canvas(bitmap));
            // Only #00FF00 parses; text that is not a colour, and an empty string, give 0 and no
            // line.
            int expected = colour.startsWith("#") ? Color.GREEN : 0;
            assertEquals(colour, expected, FloatService.obtain().getLineColor());
            assertEquals(colour, expected, bitmap.getPixel(50, 2));
        }
    }

    @Test
    public void aTapAnswersTheKeptListenerAndADragIsNoTap() throws Exception {
        call("openButton", OPEN);
        // A tap made before any listener is set answers nothing, not even later.
        tap();
        List<String> listener = call("setOnClickListener");
        assertTrue("no answer before the listener", listener.isEmpty());
        tap();
        // The second tap answers the context kept by setOnClickListener.
        assertEquals(TRUE, listener);
        drag();
        // The drag adds no answer, so the list still holds one.
        assertEquals(TRUE, listener);
    }

    @Test
    public void aDragPutsTheButtonUnderTheFingerUnlessMovingIsStopped() throws Exception {
        call("openButton", OPEN);
        drag();
        // The last move is (160, 280): x is 160 - 10 = 150 and y is 280 - 48 - 12 = 220.
        assertArrayEquals("raw less the touch point, y less the status bar", new int[] {150, 220}, margins());

        assertEquals(TRUE, call("stopMove"));
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        // This move is past the slop, yet the button stays put while moving is stopped.
        touch(MotionEvent.ACTION_MOVE, 50, 50);
        assertArrayEquals(new int[] {150, 220}, margins());

        assertEquals(TRUE, call("startMove"));
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        touch(MotionEvent.ACTION_MOVE, 50, 50);
        // 50 - 10 = 40 and 50 - 48 - 12 = -10; a margin above the content is kept as it is.
        assertArrayEquals(new int[] {40, -10}, margins());

        call("stopMove");
        call("openButton", OPEN);
        drag();
        assertArrayEquals("a new open allows moving again", new int[] {150, 220}, margins());
    }

    @Test
    public void anImmersiveWindowKeepsTheStatusBarInTheDragPosition() throws Exception {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        call("openButton", OPEN);
        drag();
        // 280 - 12 = 268: in an immersive window the status height is not taken off the raw y.
        assertArrayEquals(new int[] {150, 268}, margins());
    }

    @Test
    public void hideAndShowSetTheVisibilityOfAnOpenButton() throws Exception {
        // With no button open, hide and show both answer false.
        assertEquals(FALSE, call("hidenButton"));
        assertEquals(FALSE, call("showButton"));
        call("openButton", OPEN);
        View button = (View) image().getParent();
        assertEquals(TRUE, call("hidenButton"));
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(TRUE, call("showButton"));
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    @Test
    public void closeRemovesTheButtonWhenItsAnimationEnds() throws Exception {
        assertEquals(FALSE, call("closeButton"));
        call("openButton", OPEN);
        assertEquals(TRUE, call("closeButton"));
        // After the idle the button has left the content.
        assertEquals(0, content().getChildCount());
        assertEquals(FALSE, call("closeButton"));
        assertEquals(FALSE, call("hidenButton"));

        call("openButton", OPEN);
        // A null context gets no answer. runOneTask leaves anything else this close may have
        // queued for the next call's idle, which runs after the new open.
        module.jsmethod_closeButton(null);
        shadowOf(getMainLooper()).runOneTask();
        call("openButton", OPEN);
        assertEquals("a new button outlives the old close", TRUE, call("hidenButton"));
    }

    @Test
    public void updateButtonPicSetsADecodableImageOnTheOpenButton() throws Exception {
        assertEquals(FALSE, call("updateButtonPic", "{\"btnPic\":\"widget://Btn.png\"}"));
        call("openButton", "{}");
        assertEquals(TRUE, call("updateButtonPic", "{\"btnPic\":\"widget://Btn.png\"}"));
        Drawable image = image().getDrawable();
        assertNotNull(image);

        // An empty btnPic answers an error with a message instead of a status alone.
        assertEquals(Collections.singletonList("error {\"status\":false} {\"msg\":\"按钮图片不能为空!\"}"),
                call("updateButtonPic", "{\"btnPic\":\"\"}"));
        File text = new File(Environment.getExternalStorageDirectory(), "text.png");
        Files.write(text.toPath(), "no image".getBytes());
        // A file that does not decode answers false.
        assertEquals(FALSE, call("updateButtonPic", "{\"btnPic\":\"file://" + text + "\"}"));
        assertSame("the image stays", image, image().getDrawable());
    }

    @Test
    public void theLoopAnimationStartsAndStops() throws Exception {
        // With no button open, both answer false.
        assertEquals(FALSE, call("startAnimation"));
        assertEquals(FALSE, call("stopAnimation"));
        call("openButton", OPEN);
        assertEquals(TRUE, call("startAnimation"));
        assertEquals(Animation.INFINITE, image().getAnimation().getRepeatCount());
        assertFalse(image().getAnimation().hasEnded());
        assertEquals(TRUE, call("stopAnimation"));
        // Stopping takes the animation off the view rather than only ending it.
        assertNull(image().getAnimation());
    }

    @Test
    public void getRealPathCopiesAnAssetOnceAndTakesOtherPathsAsTheyAre() throws Exception {
        File copy = module.getRealPath("file:///android_asset/widget/Btn.png");
        // An asset path is copied to btn.png in external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "btn.png"), copy);
        assertTrue(copy.length() > 0);
        Files.write(copy.toPath(), new byte[] {1});
        // The copy, overwritten to one byte, comes back unchanged, so an existing file is not
        // copied again.
        assertEquals(1, module.getRealPath("file:///android_asset/widget/Btn.png").length());

        assertEquals(new File("/sdcard/a.png"), module.getRealPath("file:///sdcard/a.png"));
        assertEquals(new File("/sdcard/b.png"), module.getRealPath("/sdcard/b.png"));
    }

    @Test
    public void substringAfterTakesWhatFollowsTheFirstSeparator() {
        // A null input gives null, while a null or missing separator gives an empty string.
        assertNull(FloatButtonModule.substringAfter(null, "="));
        assertEquals("", FloatButtonModule.substringAfter("", "="));
        assertEquals("", FloatButtonModule.substringAfter("a=b", null));
        assertEquals("", FloatButtonModule.substringAfter("a=b", ":"));
        assertEquals("b=c", FloatButtonModule.substringAfter("a=b=c", "="));
    }
}
