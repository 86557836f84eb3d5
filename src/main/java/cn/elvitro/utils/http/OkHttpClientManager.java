/*
 * Wraps one shared OkHttpClient so callers can issue GET, form POST, multipart upload and file
 * download requests and get their results on the main thread. Each public entry gets the lazily
 * built singleton through getInstance, which also rebinds the cookie store and main-thread Handler
 * when the application context changes. OkHttp runs requests on its own threads; the body becomes
 * a String, a Gson-parsed object or a file path, and sendSuccess or sendFailed posts it to
 * mDelivery. Callers tag requests so cancelTag can cancel them, and canceled calls get no callback
 * at all.
 */
package cn.elvitro.utils.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.elvitro.RApplication;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.internal.$Gson$Types;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * OkHttp 封装：一个 OkHttpClient（Cookie 持久化），结果在主线程回调
 */
public class OkHttpClientManager {

    /**
     * Singleton created on first use inside the synchronized getInstance and never reset
     * afterwards.
     */
    private static OkHttpClientManager mInstance;

    private final OkHttpClient mOkHttpClient = new OkHttpClient();
    private final Gson mGson = new Gson();
    /**
     * Posts callbacks to the main looper; it stays null until the first getInstance sets it.
     */
    private Handler mDelivery;
    /**
     * The context the cookie handler was built for, compared by identity to detect a new
     * application context.
     */
    private Context mCookieContext;
    private final UploadDelegate mUploadDelegate = new UploadDelegate();
    private final DownloadDelegate mDownloadDelegate = new DownloadDelegate();

    private OkHttpClientManager() {
    }

    /**
     * Synchronized so concurrent first calls build only one instance and one cookie setup.
     */
    private static synchronized OkHttpClientManager getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpClientManager();
        }
        // Cookie 保存在当前 Application 的 SharedPreferences 中；Application 变化时重新建立
        Context context = RApplication.getContext();
        // Rebuilds when delivery was never set up or the context differs; with a null context only
        // the Handler is made and no cookie handler is installed.
        if (mInstance.mDelivery == null || context != mInstance.mCookieContext) {
            mInstance.mCookieContext = context;
            mInstance.mDelivery = new Handler(Looper.getMainLooper());
            if (context != null) {
                mInstance.mOkHttpClient.setCookieHandler(
                        new CookieManager(new PersistentCookieStore(context), CookiePolicy.ACCEPT_ALL));
            }
        }
        return mInstance;
    }

    public static void getAsyn(String url, ResultCallback callback, Object tag) {
        // The tag is what cancelTag later matches against.
        getInstance().deliverResult(callback, new Request.Builder().url(url).tag(tag).build());
    }

    public static void getAsyn(String url, Map<String, String> params, ResultCallback callback, Object tag) {
        // InterfaceHelper builds the final URL from url and params, and the request then proceeds
        // as an ordinary tagged GET.
        getAsyn(InterfaceHelper.getRequestUrl(url, params), callback, tag);
    }

    public static void postAsyn(String url, Map<String, String> params, ResultCallback callback, Object tag) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // Each map entry becomes one form field; params must be non-null because entrySet is
        // called on it.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        getInstance().deliverResult(callback, new Request.Builder().url(url).post(builder.build()).tag(tag).build());
    }

    public static UploadDelegate getUploadDelegate() {
        return getInstance().mUploadDelegate;
    }

    public static DownloadDelegate getDownloadDelegate() {
        return getInstance().mDownloadDelegate;
    }

    public static void cancelTag(Object tag) {
        // Cancels every queued or running call carrying this tag; the result posts for those calls
        // are then dropped by the isCanceled checks.
        getInstance().mOkHttpClient.cancel(tag);
    }

    private void deliverResult(final ResultCallback callback, Request request) {
        // The Call is held in a final variable so the delivery runnables can check whether it was
        // canceled by the time they run.
        final Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                sendFailed(call, request, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // A non-2xx status is turned into an IOException so it reaches onError like a
                    // network failure; for example, a 404 becomes "HTTP 404".
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    String body = response.body().string();
                    // mType is String.class when the callback declared String, Object or no type,
                    // and then the raw body is delivered unparsed.
                    if (callback.mType == String.class) {
                        sendSuccess(call, body, callback);
                    } else {
                        Object result = mGson.fromJson(body, callback.mType);
                        // Gson returns null for an empty body, so an empty reply is reported as an
                        // error instead of calling onResponse with null.
                        if (result == null) {
                            throw new JsonParseException("empty reply");
                        }
                        sendSuccess(call, result, callback);
                    }
                } catch (IOException | RuntimeException e) {
                    // JsonParseException is a RuntimeException, so parse errors are caught here
                    // along with IO errors and reported through onError.
                    sendFailed(call, response.request(), e, callback);
                }
            }
        });
    }

    // 已取消的请求不再回调（取消者的界面可能已经销毁）
    private void sendFailed(final Call call, final Request request, final Exception e, final ResultCallback callback) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread just before delivery, so a cancel issued after the
                // response arrived still suppresses the callback.
                if (call.isCanceled()) {
                    return;
                }
                // onAfter runs right after onError here, and right after onResponse in
                // sendSuccess, once for each delivered result.
                callback.onError(request, e);
                callback.onAfter();
            }
        });
    }

    private void sendSuccess(final Call call, final Object result, final ResultCallback callback) {
        mDelivery.post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                if (call.isCanceled()) {
                    return;
                }
                // The raw call is sound because result was produced for callback.mType, which is
                // the callback's T.
                callback.onResponse(result);
                callback.onAfter();
            }
        });
    }

    /**
     * 上传文件（multipart，文件字段名为 fileKey）
     */
    public class UploadDelegate {
        public void postAsyn(String url, String fileKey, File file, ResultCallback callback, Object tag) throws IOException {
            // The content type is guessed from the file extension, and unknown names fall back to
            // application/octet-stream.
            String mime = URLConnection.guessContentTypeFromName(file.getName());
            RequestBody fileBody = RequestBody.create(MediaType.parse(mime == null ? "application/octet-stream" : mime), file);
            RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM)
                    .addFormDataPart(fileKey, file.getName(), fileBody).build();
            // Uses the same delivery as text requests, so the reply is parsed according to the
            // callback's declared type.
            deliverResult(callback, new Request.Builder().url(url).post(body).tag(tag).build());
        }
    }

    /**
     * 下载文件到 destFileDir，文件名取 Url 的最后一段；onResponse 得到文件的绝对路径
     */
    public class DownloadDelegate {
        public void downloadAsyn(String url, final String destFileDir, final ResultCallback callback, Object tag) {
            final Request request = new Request.Builder().url(url).tag(tag).build();
            final Call call = mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    sendFailed(call, request, e, callback);
                }

                @Override
                public void onResponse(Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        File dir = new File(destFileDir);
                        dir.mkdirs();
                        // The file name is the last URL path segment; for example, a URL ending in
                        // /files/a.pdf saves to destFileDir/a.pdf, replacing any existing file of
                        // that name.
                        File file = new File(dir, getFileName(request.httpUrl()));
                        InputStream in = response.body().byteStream();
                        FileOutputStream out = new FileOutputStream(file);
                        try {
                            byte[] buf = new byte[8192];
                            int len;
                            // Copies in 8 KB chunks until read returns -1 at the end of the
                            // stream.
                            while ((len = in.read(buf)) != -1) {
                                out.write(buf, 0, len);
                            }
                        } finally {
                            // Both streams are closed even when the copy fails, and the
                            // IOException then goes to onError.
                            out.close();
                            in.close();
                        }
                        // The callback receives the absolute path as a String, so a download
                        // callback should declare String or no type.
                        sendSuccess(call, file.getAbsolutePath(), callback);
                    } catch (IOException e) {
                        sendFailed(call, request, e, callback);
                    }
                }
            });
        }

        private String getFileName(HttpUrl url) {
            List<String> segments = url.pathSegments();
            return segments.get(segments.size() - 1);
        }
    }

    public static abstract class ResultCallback<T> {
        /**
         * Resolved once at construction from the subclass's type argument; deliverResult uses it
         * to choose between raw text and Gson parsing.
         */
        final Type mType;

        public ResultCallback(Context context) {
            mType = getSuperclassTypeParameter(getClass());
        }

        // 取匿名子类声明的 T；未声明或为 Object 时按字符串处理
        static Type getSuperclassTypeParameter(Class<?> subclass) {
            // For new ResultCallback<Foo>(ctx){...} the generic superclass is ResultCallback<Foo>,
            // so Foo is returned; a raw subclass yields a plain Class and falls back to String.
            Type superclass = subclass.getGenericSuperclass();
            if (!(superclass instanceof ParameterizedType)) {
                return String.class;
            }
            Type type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
            // Type variables and wildcards are not concrete types, so they also fall back to
            // String.
            if (type == Object.class || !(type instanceof Class || type instanceof ParameterizedType)) {
                return String.class;
            }
            // Canonicalized into Gson's own Type classes so Gson can parse generic types such as
            // List<Foo>.
            return $Gson$Types.canonicalize(type);
        }

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);

        /**
         * Empty by default; override it for work common to both outcomes.
         */
        public void onAfter() {
        }
    }
}
