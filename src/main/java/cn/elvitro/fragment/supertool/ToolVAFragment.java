/*
 * Computes apparent power in VA as the product of the two inputs, voltage then current, as
 * labelled for ToolFragment.
 */
package cn.elvitro.fragment.supertool;

import cn.elvitro.R;
import cn.elvitro.utils.DecimalFormatUtils;

/**
 * 视在功率
 */
public class ToolVAFragment extends ToolFragment {

    public static ToolVAFragment newInstance(String param1, String param2) {
        return new ToolVAFragment();
    }

    public ToolVAFragment() {
        super(R.string.tool_va, "S = U × I", "电压 U (V)", "电流 I (A)");
    }

    @Override
    protected String calculate(double[] values) {
        // 220 V and 5 A give 1100 VA.
        return DecimalFormatUtils.formatResult(values[0] * values[1]) + " VA";
    }
}
