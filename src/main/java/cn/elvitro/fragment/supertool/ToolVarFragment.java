/*
 * Computes reactive power from voltage, current and power factor, turning cosφ into sinφ before
 * multiplying.
 */
package cn.elvitro.fragment.supertool;

import cn.elvitro.R;
import cn.elvitro.utils.DecimalFormatUtils;

/**
 * 无功功率：由功率因数求 sinφ
 */
public class ToolVarFragment extends ToolFragment {

    public static ToolVarFragment newInstance(String param1, String param2) {
        return new ToolVarFragment();
    }

    public ToolVarFragment() {
        super(R.string.tool_var, "Q = U × I × sinφ", "电压 U (V)", "电流 I (A)", "功率因数 cosφ");
    }

    @Override
    protected String calculate(double[] values) {
        // A factor that validCos rejects yields refuse's text instead of a number.
        if (!validCos(values[2])) {
            return refuse(R.string.tool_bad_cos);
        }
        // cosφ = 0.8 gives sinφ = 0.6, so 220 V × 5 A yields 660 var.
        double sin = Math.sqrt(1 - values[2] * values[2]);
        return DecimalFormatUtils.formatResult(values[0] * values[1] * sin) + " var";
    }
}
