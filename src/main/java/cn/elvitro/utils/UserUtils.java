/*
 * Keeps the logged-in user as Gson JSON under one key of a private SharedPreferences file: a saved
 * value means logged in, and no value means logged out. loginValid checks that state and opens
 * LoginActivity when nobody is logged in.
 */
package cn.elvitro.utils;

import android.content.Context;
import android.content.Intent;

import cn.elvitro.RApplication;
import cn.elvitro.entity.User;
import cn.elvitro.ui.user.LoginActivity;

import com.google.gson.Gson;

public class UserUtils {

    private static final String PREFS = "user_info";
    private static final String KEY_USER = "user";

    public interface LoginValidListener {
        void checker(boolean isLogin);
    }

    public static User getUser(Context context) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_USER, null);
        // Returns null when nothing is stored, which is the logged-out case.
        return json == null ? null : new Gson().fromJson(json, User.class);
    }

    public static void updateUser(Context context, User user) {
        // commit writes synchronously, so getUser sees the new user straight afterwards.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_USER, new Gson().toJson(user)).commit();
    }

    public static void logOut(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_USER).commit();
    }

    /**
     * 已登录时 checker(true)；未登录时打开登录页并 checker(false)
     */
    public static void loginValid(LoginValidListener listener) {
        Context context = RApplication.getContext();
        if (getUser(context) != null) {
            listener.checker(true);
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            // The application context has no task, so starting an activity from it needs NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // checker(false) fires right after the login page is opened, not after the user logs
            // in.
            listener.checker(false);
        }
    }
}
