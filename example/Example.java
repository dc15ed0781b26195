/*
 * Drives FloatButtonModule through a scripted session and prints what follows each line. Every
 * call's context stays in contexts for the whole run, so an answer given later, such as a tap
 * reaching a kept click listener, is printed under the line that caused it. Each answer is cleared
 * once printed. The main looper is idled first so that posted work has run. The button is found by
 * id each time because an open replaces it and a close removes it.
 */
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorrobex.floatbutton.zhaofei.FloatButtonModule;
import com.dorrobex.floatbutton.zhaofei.FloatService;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Does the app engine's part under Robolectric. It builds an Activity, a UZWebView on it
 * and a FloatButtonModule on that, then runs the calls file named by -Dcalls line by line:
 * "NAME {json}" calls jsmethod_NAME as the engine would, "tap" and "drag DX DY" put a finger on the
 * button. After each line it prints the answers the page got and what a user sees of the button.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    private Activity activity;
    private final List<UZModuleContext> contexts = new ArrayList<>();

    @Test
    public void run() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        activity = controller.get();
        // The theme must be in place before setup() builds the window; this one puts no action bar
        // above the content.
        activity.setTheme(android.R.style.Theme_DeviceDefault_NoActionBar);
        controller.setup();
        // Robolectric's window has no status bar: the example lays the page beneath one, as a phone does.
        int statusBar = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // With the content pushed down by that height, a raw y less the status height, as
        // ImageViewPlus computes it, falls in the content's coordinates.
        activity.getWindow().getDecorView().setPadding(0, activity.getResources().getDimensionPixelSize(statusBar), 0, 0);
        FloatButtonModule module = new FloatButtonModule(new UZWebView(activity));
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            // The limit of 2 keeps the JSON, spaces and all, in words[1]; a blank line gives one
            // empty word and is skipped along with the # lines.
            String[] words = line.trim().split("\\s+", 2);
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            if (words[0].equals("tap")) {
                finger(0, 0);
            } else if (words[0].equals("drag")) {
                // For example, drag 30 -40 moves the finger 30 px right and 40 px up from the
                // button's centre.
                String[] d = words[1].split("\\s+");
                finger(Integer.parseInt(d[0]), Integer.parseInt(d[1]));
            } else {
                UZModuleContext context = new UZModuleContext(words.length > 1 ? words[1] : "{}");
                contexts.add(context);
                // The public jsmethod_ method is found by name and invoked as the engine would; an
                // unknown name throws and ends the run.
                FloatButtonModule.class.getMethod("jsmethod_" + words[0], UZModuleContext.class).invoke(module, context);
            }
            shadowOf(getMainLooper()).idle();
            for (UZModuleContext context : contexts) {
                for (String answer : context.answers) {
                    System.out.println("  page got: " + answer);
                }
                context.answers.clear();
            }
            System.out.println("  " + button());
        }
    }

    private ImageView image() {
        return activity.findViewById(UZResourcesIDFinder.getResIdID("iv_floatbtn"));
    }

    private String button() {
        ImageView image = image();
        if (image == null) {
            return "button: not on screen";
        }
        View frame = (View) image.getParent();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frame.getLayoutParams();
        // The open animation stays attached after it ends, so only an attached, unfinished one
        // counts as running.
        boolean animating = image.getAnimation() != null && !image.getAnimation().hasEnded();
        // toHexString prints the ARGB int, so a red line reads ffff0000 and no line reads 0.
        return "button: on screen, " + (frame.getVisibility() == View.VISIBLE ? "visible" : "gone")
                + ", left " + params.leftMargin + " top " + params.topMargin
                + ", " + params.width + "x" + params.height + " px"
                + ", image " + (image.getDrawable() != null ? "yes" : "no")
                + ", line #" + Integer.toHexString(FloatService.obtain().getLineColor())
                + ", animating " + (animating ? "yes" : "no");
    }

    /** A finger put down on the button's centre, moved by dx, dy in four steps and lifted. */
    private void finger(int dx, int dy) {
        ImageView image = image();
        int[] at = new int[2];
        image.getLocationOnScreen(at);
        float x = image.getWidth() / 2f;
        float y = image.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(image, down, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, x, y);
        for (int step = 1; step <= 4; step++) {
            // For drag 40 0 the finger passes 10, 20, 30 and 40 px right of the centre; steps
            // still inside the touch slop do not move the button yet.
            touch(image, down, MotionEvent.ACTION_MOVE, at[0] + x + dx * step / 4f, at[1] + y + dy * step / 4f, x, y);
        }
        touch(image, down, MotionEvent.ACTION_UP, at[0] + x + dx, at[1] + y + dy, x, y);
    }

    private static void touch(View view, long down, int action, float rawX, float rawY, float x, float y) {
        // obtain records the screen point as the raw position; setLocation then shifts only the
        // view-local x, y that ImageViewPlus keeps as the touch-down point.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, rawX, rawY, 0);
        event.setLocation(x, y);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
