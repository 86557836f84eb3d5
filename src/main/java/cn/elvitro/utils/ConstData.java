package cn.elvitro.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ConstData {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public static List<String> getTIPS() {
        StringBuilder builder = new StringBuilder();
        List<String> tempList = new ArrayList<>();
        for (int i = 5; i <= 100; i++) {
            builder.delete(0, builder.length());
            tempList.add(builder.append(i).toString());
        }
        return tempList;
    }

    public static List<String> getTimes() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        List<String> times = new ArrayList<>();
        Date tempDate;
        if (calendar.get(Calendar.MINUTE) > 30) {
            calendar.set(Calendar.MINUTE, 0);
            tempDate = new Date(calendar.getTimeInMillis() + 1000 * 60 * 60);
            calendar.setTime(tempDate);
        } else {
            calendar.set(Calendar.MINUTE, 30);
        }
        for (int i = 0; i < 48; i++) {
            times.add(sdf.format(calendar.getTime()));
            tempDate = new Date(calendar.getTimeInMillis() + 1000 * 60 * 30);
            calendar.setTime(tempDate);
        }
        return times;
    }
}
