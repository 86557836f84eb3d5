package cn.elvitro.utils;

import java.text.DecimalFormat;

public class DecimalFormatUtils {

    private static final String partener="0.##";

    public static String formatResult(double value){
        DecimalFormat decimalFormat=new DecimalFormat(partener);
        return decimalFormat.format(value);
    }
}
