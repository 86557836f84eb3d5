package cn.elvitro.utils;

import android.net.Uri;

import cn.elvitro.entity.ChatUserInfo;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.IOException;

public class RIMUserInfoProvider implements RongIM.UserInfoProvider {
    private final OkHttpClient client = new OkHttpClient();

    private final Gson gson = new Gson();

    @Override
    public UserInfo getUserInfo(String userId) {
        return this.getUser(userId);
    }

    public UserInfo getUser(String userId) {
        Request request = new Request.Builder()
                .url("http://app.example:8086/index.php/api/get_user_short_message?id=" + userId)
                .build();
        UserInfo info = null;
        try {
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                response.body().close();
                throw new IOException("Unexpected code " + response);
            }

            String string = response.body().string();
            ChatUserInfo chatUserInfo = gson.fromJson(string, ChatUserInfo.class);

            info = new UserInfo(chatUserInfo.getData().getId(), chatUserInfo.getData().getRealname(), Uri.parse("http://app.example:8086/" + chatUserInfo.getData().getImage()));

        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        return info;
    }
}
