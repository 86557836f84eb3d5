/*
 * Resistor value from three band indices: indices 4, 7 and 2 give (10 × 4 + 7) × 10² = 4700 Ω.
 */
package cn.elvitro.fragment.supertool;

import cn.elvitro.R;
import cn.elvitro.utils.DecimalFormatUtils;

/**
 * 色环电阻：两个数字环和一个倍率环
 */
public class ToolResistorFragment extends ToolFragment {

    public static ToolResistorFragment newInstance(String param1, String param2) {
        return new ToolResistorFragment();
    }

    public ToolResistorFragment() {
        // No input names are passed, so ToolFragment builds the three colour spinners instead of
        // text fields.
        super(R.string.tool_resistor, "R = (10 × 第一环 + 第二环) × 10^第三环");
    }

    @Override
    protected String calculate(double[] values) {
        return DecimalFormatUtils.formatResult((10 * values[0] + values[1]) * Math.pow(10, values[2])) + " Ω";
    }
}
