package cn.elvitro;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import cn.elvitro.api.ApiService;
import cn.elvitro.entity.UserReturn;
import cn.elvitro.ui.mine.MineControllerActivity;
import cn.elvitro.utils.UserUtils;
import cn.elvitro.utils.http.OkHttpClientManager;

import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the stand-in server reached through the JVM's proxy setting, and waiting for the
 * app's asynchronous calls while the main looper runs.
 */
public final class TestEnv {

    private static StandInServer server;
    private static Application calmedApp;

    private TestEnv() {
    }

    /** Starts the stand-in server once and points the app's fixed host names at it. */
    public static synchronized StandInServer server() {
        try {
            if (server == null) {
                server = StandInServer.start(0);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.setProperty("http.nonProxyHosts", "");
        calmPullHeaders();
        return server;
    }

    /**
     * Pull-to-refresh headers move by re-posting a scroll step until their scroller's time is up.
     * Robolectric's clock stands still while it runs the looper, so such a step never ends and any
     * idle (an activity's setup, a click) hangs. Every activity of this test gets its headers'
     * scroll durations set to 0, so they move at once.
     */
    private static void calmPullHeaders() {
        Application app = RuntimeEnvironment.getApplication();
        if (app == calmedApp) {
            return;
        }
        calmedApp = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                final View root = activity.getWindow().getDecorView();
                root.getViewTreeObserver().addOnGlobalLayoutListener(() -> calm(root));
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static void calm(View view) {
        if (view instanceof PtrFrameLayout) {
            ((PtrFrameLayout) view).setDurationToClose(0);
            ((PtrFrameLayout) view).setDurationToCloseHeader(0);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                calm(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Calls fail from now on, as with no network: the stand-in stops with its open connections and
     * the proxy points at its closed port. server() starts a new one.
     */
    public static synchronized void offline() {
        server().stop();
        server = null;
        ConnectionPool.getDefault().evictAll();
    }

    /** Runs the main looper (its clock moving on with real time) until cond holds; fails after 15 seconds. */
    public static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // A bounded number of due tasks a round, then the clock moves on: an animation that posts
            // itself again (a pull-to-refresh header) still ends.
            for (int i = 0; i < 500 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Logs in through ApiService and stores the user, as the login screen does. */
    public static void login(String mobile, String password) {
        server();
        final UserReturn[] result = new UserReturn[1];
        ApiService.login(mobile, password, new OkHttpClientManager.ResultCallback<UserReturn>(RApplication.getContext()) {
            @Override
            public void onError(Request request, Exception e) {
                fail("login failed: " + e);
            }

            @Override
            public void onResponse(UserReturn response) {
                result[0] = response;
            }
        }, "TestEnv");
        waitFor("login", () -> result[0] != null);
        assertEquals(result[0].getMsg(), 0, result[0].getStatus());
        UserUtils.updateUser(RApplication.getContext(), result[0].getData());
    }

    /** MineControllerActivity started with START = start and the given extras (key, value, ...), as the app does. */
    public static MineControllerActivity startMine(int start, String... extras) {
        Intent intent = new Intent().putExtra("START", start);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(MineControllerActivity.class, intent).setup().get();
    }

    /** The fragment shown last in MineControllerActivity. */
    public static Fragment top(MineControllerActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }
}
