/*
 * Resistance by Ohm's law: 12 V and 0.5 A give 24 Ω. A current of zero is refused before the
 * division.
 */
package cn.elvitro.fragment.supertool;

import cn.elvitro.R;
import cn.elvitro.utils.DecimalFormatUtils;

/**
 * 电阻计算：欧姆定律
 */
public class ToolAVFragment extends ToolFragment {

    public static ToolAVFragment newInstance(String param1, String param2) {
        return new ToolAVFragment();
    }

    public ToolAVFragment() {
        super(R.string.tool_av, "R = U / I", "电压 U (V)", "电流 I (A)");
    }

    @Override
    protected String calculate(double[] values) {
        if (values[1] == 0) {
            return refuse(R.string.tool_zero);
        }
        return DecimalFormatUtils.formatResult(values[0] / values[1]) + " Ω";
    }
}
