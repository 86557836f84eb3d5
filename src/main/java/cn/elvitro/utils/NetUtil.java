package cn.elvitro.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;

import java.lang.reflect.Type;
import java.util.Map;

public class NetUtil<T> {

    private static Context mContext;

    private static RequestQueue mRequestQueue;

    private static boolean isDebugMode = false;

    private static RequestQueue getSender() {
        if (null == mRequestQueue) {
            throw new RuntimeException("NetUtil needs init First!");
        }
        return mRequestQueue;

    }

    private static <T> Request<T> getRequest(int type, String url, Type tClass, Map<String, String> param,
                                             Response.Listener<T> listener,
                                             Response.ErrorListener errorListener) {
        return new GsonRequest<>(type, url, tClass, param, listener, errorListener);
    }


    public static <T> void post(String url, Type tClass, Map<String, String> param,
                                Response.Listener<T> listener,
                                Response.ErrorListener errorListener) {
        getSender().add(getRequest(Request.Method.POST, url, tClass, param, listener, errorListener));
    }


    public static <T> void get(String url, Type tClass, Map<String, String> param,
                               Response.Listener<T> listener,
                               Response.ErrorListener errorListener) {
        getSender().add(getRequest(Request.Method.GET, url, tClass, param, listener, errorListener));
    }


    private static <T> Request<T> getRequest(int type, String url, Map<String, String> param,
                                             Response.Listener<T> listener,
                                             Response.ErrorListener errorListener) {
        return new GsonRequest<>(type, url, param, listener, errorListener);
    }

    public static <T> void post(String url, Map<String, String> param,
                                Response.Listener<T> listener,
                                Response.ErrorListener errorListener) {
        getSender().add(getRequest(Request.Method.POST, url, param, listener, errorListener));
    }


    public static <T> void get(String url, Map<String, String> param,
                               Response.Listener<T> listener,
                               Response.ErrorListener errorListener) {
        getSender().add(getRequest(Request.Method.GET, url, param, listener, errorListener));
    }


    public static void inject(Context context) {
        try {
            if (null == context) {
                throw new RuntimeException("Context can't be null");
            }
            mContext = context;
            mRequestQueue = Volley.newRequestQueue(mContext);
        } catch (RuntimeException e) {
            throw new RuntimeException("NetUtil init Failed ,please try again!");
        }
    }

    public static boolean getIsDebugMode() {
        return isDebugMode;
    }

    public static void writeDebugLog() {
        VolleyLog.DEBUG = true;
        isDebugMode = true;
    }

}
