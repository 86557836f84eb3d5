/*
 * Computes voltage by Ohm's law from current and resistance, the two inputs labelled for
 * ToolFragment.
 */
package cn.elvitro.fragment.supertool;

import cn.elvitro.R;
import cn.elvitro.utils.DecimalFormatUtils;

/**
 * 电压计算：欧姆定律
 */
public class ToolVFragment extends ToolFragment {

    public static ToolVFragment newInstance(String param1, String param2) {
        return new ToolVFragment();
    }

    public ToolVFragment() {
        super(R.string.tool_v, "U = I × R", "电流 I (A)", "电阻 R (Ω)");
    }

    @Override
    protected String calculate(double[] values) {
        // 2 A through 10 Ω gives 20 V; the order of the two factors does not change the product.
        return DecimalFormatUtils.formatResult(values[0] * values[1]) + " V";
    }
}
