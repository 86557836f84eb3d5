package cn.elvitro;

import android.os.Looper;

import cn.elvitro.api.ApiService;
import cn.elvitro.entity.UserReturn;
import cn.elvitro.utils.UserUtils;
import cn.elvitro.utils.http.OkHttpClientManager;

import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.function.BooleanSupplier;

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
        return server;
    }

    /** Runs the main looper until cond holds; fails after 15 seconds. */
    public static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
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
}
