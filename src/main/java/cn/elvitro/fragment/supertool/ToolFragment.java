/*
 * Shared screen for the calculator tools. The constructor fixes the title, the formula text and
 * the input names. onCreateView builds one decimal field per name, or three colour spinners when
 * there are none. The calculate button parses the inputs and passes them to the subclass's
 * calculate; a non-null result is shown, while refused input is toasted through refuse and the
 * previous result stays.
 */
package cn.elvitro.fragment.supertool;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.elvitro.R;
import cn.elvitro.widget.GeneralHeadLayout;

/**
 * 超级工具的公共界面：输入项（或色环的颜色）、计算按钮和结果，共用 fragment_tool 布局
 */
public abstract class ToolFragment extends Fragment {

    private final int title;
    private final String formula;
    private final String[] inputNames;
    /**
     * After onCreateView exactly one of inputs and bands is non-null, depending on whether
     * inputNames is empty.
     */
    private EditText[] inputs;
    private Spinner[] bands;
    private TextView tvResult;

    /**
     * 没有输入项名称时改为三个颜色选择（色环电阻）
     */
    protected ToolFragment(int title, String formula, String... inputNames) {
        this.title = title;
        this.formula = formula;
        this.inputNames = inputNames;
    }

    /**
     * 由输入值算出带单位的结果；拒绝的输入由 refuse 提示并返回 null
     */
    protected abstract String calculate(double[] values);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tool, container, false);
        GeneralHeadLayout generalHeadLayout = (GeneralHeadLayout) view.findViewById(R.id.generalHeadLayout);
        generalHeadLayout.setBackButton(R.drawable.btn_back, null);
        generalHeadLayout.setTitle(getString(title));
        ((TextView) view.findViewById(R.id.tvFormula)).setText(formula);
        tvResult = (TextView) view.findViewById(R.id.tvResult);
        LinearLayout llInputs = (LinearLayout) view.findViewById(R.id.llInputs);
        if (inputNames.length > 0) {
            inputs = new EditText[inputNames.length];
            for (int i = 0; i < inputNames.length; i++) {
                inputs[i] = new EditText(getActivity());
                inputs[i].setHint(inputNames[i]);
                // Number keyboard with a decimal point; no signed flag is set, so the keyboard
                // offers no minus key.
                inputs[i].setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                llInputs.addView(inputs[i]);
            }
        } else {
            bands = new Spinner[3];
            for (int i = 0; i < bands.length; i++) {
                bands[i] = new Spinner(getActivity());
                bands[i].setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                        getResources().getStringArray(R.array.tool_colours)));
                llInputs.addView(bands[i]);
            }
        }
        view.findViewById(R.id.btnCalculate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCalculate();
            }
        });
        return view;
    }

    private void onCalculate() {
        // The length follows whichever controls exist: one value per field, or three for the
        // bands.
        double[] values = new double[inputs != null ? inputs.length : bands.length];
        for (int i = 0; i < values.length; i++) {
            if (inputs == null) {
                // A band's value is its selected index in tool_colours, so the fourth entry gives
                // 3.
                values[i] = bands[i].getSelectedItemPosition();
                continue;
            }
            try {
                // Empty or non-numeric text throws here; the first bad field aborts the whole
                // calculation with a single toast.
                values[i] = Double.parseDouble(inputs[i].getText().toString().trim());
            } catch (NumberFormatException e) {
                refuse(R.string.tool_bad_input);
                return;
            }
        }
        String result = calculate(values);
        if (result != null) {
            tvResult.setText(result);
        }
    }

    /**
     * Toasts the message and returns null, so a subclass can write return refuse(...) and
     * onCalculate then leaves the result unchanged.
     */
    protected String refuse(int msgId) {
        Toast.makeText(getActivity(), msgId, Toast.LENGTH_SHORT).show();
        return null;
    }

    /**
     * 功率因数须在 0 到 1 之间
     */
    protected boolean validCos(double cos) {
        // The bounds are inclusive, so a factor of 0 passes here and is left to the subclass's own
        // zero check.
        return cos >= 0 && cos <= 1;
    }
}
