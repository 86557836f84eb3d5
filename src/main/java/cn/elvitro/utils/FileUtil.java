package cn.elvitro.utils;

import android.text.TextUtils;

public class FileUtil {
    public static String getFormatFilePath(String filePath) {
        String result = "";
        if (TextUtils.isEmpty(filePath)) {
            result = "";
        } else if (!filePath.startsWith("file://") && !filePath.startsWith("http://")) {
            result = "file://" + filePath;
        } else {
            result = filePath;
        }

        return result;

    }
}
