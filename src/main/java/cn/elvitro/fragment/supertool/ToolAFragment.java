/*
 * Current from power, voltage and power factor: 2200 W, 220 V and cos 0.8 give 2200 / 176 = 12.5
 * A. A factor outside 0 to 1, or a zero denominator, is refused instead.
 */
package cn.elvitro.fragment.supertool;

import cn.elvitro.R;
import cn.elvitro.utils.DecimalFormatUtils;

/**
 * 电流计算：由功率、电压和功率因数求电流
 */
public class ToolAFragment extends ToolFragment {

    public static ToolAFragment newInstance(String param1, String param2) {
        return new ToolAFragment();
    }

    public ToolAFragment() {
        super(R.string.tool_a, "I = P / (U × cosφ)", "有功功率 P (W)", "电压 U (V)", "功率因数 cosφ");
    }

    @Override
    protected String calculate(double[] values) {
        if (!validCos(values[2])) {
            return refuse(R.string.tool_bad_cos);
        }
        if (values[1] * values[2] == 0) {
            return refuse(R.string.tool_zero);
        }
        return DecimalFormatUtils.formatResult(values[0] / (values[1] * values[2])) + " A";
    }
}
