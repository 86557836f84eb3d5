/*
 * Drives the app in Robolectric from MStartActivity. It follows each started activity by building
 * the next one from its intent, pages past welcome screens, lets the home screen load and taps
 * away the first-use guide. It then prints every visible text and renders the decor view to a PNG.
 * All network calls go to the local server that TestEnv.server() starts, reached through the JVM
 * proxy properties it sets.
 */
package cn.elvitro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.elvitro.ui.MStartActivity;
import cn.elvitro.ui.MWelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test suite): starts the stand-in server and the app
 * from MStartActivity, follows it to the home tab, prints the texts shown and writes a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server on port " + TestEnv.server().port());
        Activity current = Robolectric.buildActivity(MStartActivity.class).setup().get();
        // At most four hops; the loop stops at the first screen that is not MWelcomeActivity.
        for (int step = 0; step < 4; step++) {
            final Activity a = current;
            // Waiting runs the main looper, so a start posted with a delay still happens.
            TestEnv.waitFor("the next screen", () -> shadowOf(a).peekNextStartedActivity() != null);
            Intent next = shadowOf(a).getNextStartedActivity();
            System.out.println(a.getClass().getSimpleName() + " -> " + next.getComponent().getShortClassName());
            current = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            if (!(current instanceof MWelcomeActivity)) {
                break;
            }
            ViewPager pager = (ViewPager) current.findViewById(R.id.scrollView);
            // Jumps to the last page, idles so the pager settles, then presses btnNext to start
            // the next screen.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            current.findViewById(R.id.btnNext).performClick();
        }
        // A condition that only checks the clock makes waitFor run the looper for about three
        // seconds of real time, giving the home screen's requests time to answer.
        long until = System.currentTimeMillis() + 3000;
        TestEnv.waitFor("the home lists", () -> System.currentTimeMillis() > until);
        // A new user taps through the three pictures of the first-use guide.
        View guide = current.findViewById(R.id.ivGuide);
        // At most three taps, stopping early once the guide is gone or hidden.
        for (int tap = 0; tap < 3 && guide != null && guide.getVisibility() == View.VISIBLE; tap++) {
            guide.performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        View root = current.getWindow().getDecorView();
        System.out.println("Screen: " + current.getClass().getName());
        printTexts(root);
        // A fixed 480 by 800 layout gives the PNG the same size on every run.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG written to target/start-screen.png");
    }

    /**
     * Skips hidden subtrees entirely and prints non-empty texts depth-first, in view order.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
