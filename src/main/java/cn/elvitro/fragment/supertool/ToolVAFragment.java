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

    @Override
    protected int getTitle() {
        return R.string.tool_va;
    }

    @Override
    protected String getFormula() {
        return "S = U × I";
    }

    @Override
    protected String[] getInputNames() {
        return new String[]{"电压 U (V)", "电流 I (A)"};
    }

    @Override
    protected String calculate(double[] values) {
        return DecimalFormatUtils.formatResult(values[0] * values[1]) + " VA";
    }
}
