/*
 * A Volley request that decodes the response body with the response's charset, then either returns
 * it as a String or maps it with Gson to the given Type, and delivers the result to a single
 * listener.
 */
package cn.elvitro.utils;

import cn.elvitro.utils.http.InterfaceHelper;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * Volley 请求：有 Type 时用 Gson 解析返回内容，否则原样返回字符串
 */
public class GsonRequest<T> extends Request<T> {

    private final Gson gson = new Gson();
    private final Type type;
    /**
     * Kept for GET too, where the values were already appended to the URL; Volley reads getParams
     * only when it builds a request body.
     */
    private final Map<String, String> params;
    private final Response.Listener<T> listener;

    public GsonRequest(int method, String url, Type type, Map<String, String> params,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // GET 的参数拼在 Url 上，POST 的参数由 getParams 作为表单提交
        super(method, method == Method.GET && params != null ? InterfaceHelper.getRequestUrl(url, params) : url, errorListener);
        this.type = type;
        this.params = params;
        this.listener = listener;
    }

    public GsonRequest(int method, String url, Map<String, String> params,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Without a Type, the body string is cast to T unchecked, so this form suits listeners
        // that take a String.
        this(method, url, null, params, listener, errorListener);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header and falls back to utf-8.
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            T result = type == null ? (T) body : (T) gson.fromJson(body, type);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonParseException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
