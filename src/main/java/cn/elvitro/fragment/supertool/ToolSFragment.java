/*
 * Computes a conductor's cross-sectional area in mm² from its diameter, handing the title, formula
 * and single input label to ToolFragment.
 */
package cn.elvitro.fragment.supertool;

import cn.elvitro.R;
import cn.elvitro.utils.DecimalFormatUtils;

/**
 * 导线截面积：由直径求截面积
 */
public class ToolSFragment extends ToolFragment {

    public static ToolSFragment newInstance(String param1, String param2) {
        return new ToolSFragment();
    }

    public ToolSFragment() {
        super(R.string.tool_s, "S = π × d² / 4", "导线直径 d (mm)");
    }

    @Override
    protected String calculate(double[] values) {
        // A diameter of 2 gives π × 4 / 4 ≈ 3.1416 before formatting.
        return DecimalFormatUtils.formatResult(Math.PI * values[0] * values[0] / 4) + " mm²";
    }
}
