package cn.elvitro.utils;

import io.rong.imkit.RongIM;

import org.simple.eventbus.EventBus;

public class ReceiveUnreadCountChangedListener implements RongIM.OnReceiveUnreadCountChangedListener {

    @Override
    public void onMessageIncreased(int count) {
        EventBus.getDefault().post(count, "newMessage");
    }
}
