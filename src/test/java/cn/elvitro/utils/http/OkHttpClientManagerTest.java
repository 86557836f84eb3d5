/*
 * Tests OkHttpClientManager against a local HTTP server on a free port. It covers replies parsed
 * into a callback's generic type, string callbacks getting raw bodies, parse failures routed to
 * onError, and a session cookie kept across calls until ApiService.logout. Callbacks append to the
 * events list, so the assertions also fix their order, with onAfter last. Each test starts and
 * stops its own server, and the proxy bypass property is restored afterwards.
 */
package cn.elvitro.utils.http;

import cn.elvitro.RApplication;
import cn.elvitro.TestEnv;
import cn.elvitro.api.ApiService;
import cn.elvitro.entity.BaseResult;

import com.squareup.okhttp.Request;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OkHttpClientManagerTest {

    private HttpServer server;
    private String base;
    private String nonProxyHosts;
    /**
     * Filled from callbacks and read by the waits; each entry records one callback in arrival
     * order.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        // the test server is called directly, even when another test has set a proxy
        nonProxyHosts = System.getProperty("http.nonProxyHosts");
        // The original value is kept so tearDown can put it back exactly, clearing the property if
        // it was unset.
        System.setProperty("http.nonProxyHosts", "127.0.0.1");
        // Port 0 lets the system pick a free port, which base then reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                String cookie = ex.getRequestHeaders().getFirst("Cookie");
                String body;
                // The raw form body becomes the msg, for example mobile=13800000000, so the test
                // sees exactly what was posted.
                if (path.equals("/echo")) { // the form as the msg of a reply
                    body = "{\"status\":0,\"msg\":\"" + new String(readAll(ex)) + "\"}";
                } else if (path.equals("/login")) {
                    // Sets the session cookie that later calls are expected to carry back.
                    ex.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
                    body = "ok";
                } else if (path.equals("/who")) {
                    // Echoes the Cookie header, or nobody when the request carried none.
                    body = cookie == null ? "nobody" : cookie;
                } else {
                    // Every other path, including /version.html, gets this fixed non-JSON line.
                    body = "2.0|1|x";
                }
                byte[] bytes = body.getBytes("UTF-8");
                // The length is the UTF-8 byte count, since the header needs bytes rather than
                // characters.
                ex.sendResponseHeaders(200, bytes.length);
                OutputStream out = ex.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
        if (nonProxyHosts == null) {
            System.clearProperty("http.nonProxyHosts");
        } else {
            System.setProperty("http.nonProxyHosts", nonProxyHosts);
        }
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // Reads the request body in 1 KB chunks until the stream reports -1.
        for (int n; (n = ex.getRequestBody().read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Tests wait for onAfter rather than onResponse, since it comes last even after an error.
     */
    private void waitForAfter() {
        TestEnv.waitFor("onAfter", () -> events.contains("after"));
    }

    @Test
    public void replyIsParsedIntoTheCallbacksType() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", "13800000000");
        OkHttpClientManager.postAsyn(base + "/echo", params, new OkHttpClientManager.ResultCallback<BaseResult>(RApplication.getContext()) {
            @Override
            public void onError(Request request, Exception e) {
                events.add("error " + e);
            }

            @Override
            public void onResponse(BaseResult response) {
                events.add(response.getStatus() + " " + response.getMsg());
            }

            @Override
            public void onAfter() {
                events.add("after");
            }
        }, this);
        waitForAfter();
        assertEquals("[0 mobile=13800000000, after]", events.toString());
    }

    @Test
    public void stringCallbackGetsTheBodyAsIs() {
        OkHttpClientManager.getAsyn(base + "/version.html", new OkHttpClientManager.ResultCallback<String>(RApplication.getContext()) {
            @Override
            public void onError(Request request, Exception e) {
                events.add("error " + e);
            }

            @Override
            public void onResponse(String response) {
                events.add(response);
            }

            @Override
            public void onAfter() {
                events.add("after");
            }
        }, this);
        waitForAfter();
        assertEquals("[2.0|1|x, after]", events.toString());
    }

    @Test
    public void badJsonEndsInOnErrorThenOnAfter() {
        OkHttpClientManager.getAsyn(base + "/version.html", new OkHttpClientManager.ResultCallback<BaseResult>(RApplication.getContext()) {
            @Override
            public void onError(Request request, Exception e) {
                events.add("error");
            }

            @Override
            public void onResponse(BaseResult response) {
                events.add("response");
            }

            @Override
            public void onAfter() {
                events.add("after");
            }
        }, this);
        waitForAfter();
        // The fixed line cannot be parsed as BaseResult JSON, so onResponse never runs and onError
        // is followed by onAfter.
        assertEquals("[error, after]", events.toString());
    }

    @Test
    public void sessionCookieFollowsLaterCallsUntilLogout() {
        final List<String> who = new ArrayList<>();
        // This callback does not override onAfter, so the waits count responses instead.
        final OkHttpClientManager.ResultCallback<String> ask = new OkHttpClientManager.ResultCallback<String>(RApplication.getContext()) {
            @Override
            public void onError(Request request, Exception e) {
                who.add("error " + e);
            }

            @Override
            public void onResponse(String response) {
                who.add(response);
            }
        };
        OkHttpClientManager.getAsyn(base + "/login", ask, this);
        TestEnv.waitFor("login", () -> who.size() == 1);
        OkHttpClientManager.getAsyn(base + "/who", ask, this);
        TestEnv.waitFor("who", () -> who.size() == 2);
        // After logout the stored cookie is no longer sent, so the third call gets nobody.
        ApiService.logout(RApplication.getContext());
        OkHttpClientManager.getAsyn(base + "/who", ask, this);
        TestEnv.waitFor("who after logout", () -> who.size() == 3);
        assertEquals("[ok, sid=abc, nobody]", who.toString());
    }
}
