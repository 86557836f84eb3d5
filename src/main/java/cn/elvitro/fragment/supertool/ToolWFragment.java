/*
 * Computes active power as voltage times current times power factor, refusing any factor that
 * validCos rejects.
 */
package cn.elvitro.fragment.supertool;

import cn.elvitro.R;
import cn.elvitro.utils.DecimalFormatUtils;

/**
 * 有功功率
 */
public class ToolWFragment extends ToolFragment {

    public static ToolWFragment newInstance(String param1, String param2) {
        return new ToolWFragment();
    }

    public ToolWFragment() {
        super(R.string.tool_w, "P = U × I × cosφ", "电压 U (V)", "电流 I (A)", "功率因数 cosφ");
    }

    @Override
    protected String calculate(double[] values) {
        if (!validCos(values[2])) {
            return refuse(R.string.tool_bad_cos);
        }
        // 220 V × 5 A × 0.8 gives 880 W.
        return DecimalFormatUtils.formatResult(values[0] * values[1] * values[2]) + " W";
    }
}
