package cn.elvitro.utils;

import java.text.DecimalFormat;

public class DecimalFormatUtils {

    private static final String PATTERN="0.##";

    public static String formatResult(double value){
        DecimalFormat decimalFormat=new DecimalFormat(PATTERN);
        return decimalFormat.format(value);
    }
}
