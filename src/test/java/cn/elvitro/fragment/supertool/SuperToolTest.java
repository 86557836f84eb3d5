/*
 * Robolectric tests for the calculator tools of MineControllerActivity. Each case launches the
 * activity with a START extra naming one tool, fills its generated inputs, clicks calculate and
 * compares the text in tvResult. Valid inputs must give a formatted value with its unit. Refused
 * input must leave the result empty and raise a toast.
 */
package cn.elvitro.fragment.supertool;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.elvitro.R;
import cn.elvitro.ui.mine.MineControllerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SuperToolTest {

    /** Opens tool START n as the super-tool popup does, fills the inputs and presses calculate. */
    private String calculate(int start, String... values) {
        Intent intent = new Intent().putExtra("START", start);
        MineControllerActivity activity = Robolectric.buildActivity(MineControllerActivity.class, intent).setup().get();
        LinearLayout inputs = (LinearLayout) activity.findViewById(R.id.llInputs);
        // Values go to the children of llInputs by position. A Spinner child takes its value as a
        // selection index; every other child is cast to EditText.
        for (int i = 0; i < values.length; i++) {
            View input = inputs.getChildAt(i);
            if (input instanceof Spinner) {
                ((Spinner) input).setSelection(Integer.parseInt(values[i]));
            } else {
                ((EditText) input).setText(values[i]);
            }
        }
        activity.findViewById(R.id.btnCalculate).performClick();
        // The result is read back as plain text, so an empty string means nothing was calculated.
        return ((TextView) activity.findViewById(R.id.tvResult)).getText().toString();
    }

    @Test
    public void eachToolComputesItsFormula() {
        assertEquals("3.14 mm²", calculate(MineControllerActivity.SUPERTOLL_S, "2"));
        // The expected values agree with the arithmetic on the inputs. For example, 220 / 2 = 110,
        // 880 / (220 × 0.8) = 5 and 220 × 10 × 0.8 = 1760. For the var case, 220 × 10 × √(1 −
        // 0.8²) = 2200 × 0.6 = 1320.
        assertEquals("110 Ω", calculate(MineControllerActivity.SUPERTOLL_AV, "220", "2"));
        assertEquals("5 A", calculate(MineControllerActivity.SUPERTOLL_A, "880", "220", "0.8"));
        assertEquals("12 V", calculate(MineControllerActivity.SUPERTOLL_V, "2", "6"));
        assertEquals("1760 W", calculate(MineControllerActivity.SUPERTOLL_W, "220", "10", "0.8"));
        assertEquals("2200 VA", calculate(MineControllerActivity.SUPERTOLL_VA, "220", "10"));
        assertEquals("1320 var", calculate(MineControllerActivity.SUPERTOLL_VAR, "220", "10", "0.8"));
        // yellow, violet, red: 47 x 10^2
        assertEquals("4700 Ω", calculate(MineControllerActivity.SUPERTOLL_OMEAGA, "4", "7", "2"));
    }

    @Test
    public void refusesEmptyInputAndPowerFactorAboveOne() {
        // Both refusals, an empty field and a power factor of 1.2, must leave tvResult empty, and
        // each shows its own toast text.
        assertEquals("", calculate(MineControllerActivity.SUPERTOLL_V, "2", ""));
        assertEquals("请输入正确的数值", ShadowToast.getTextOfLatestToast());
        assertEquals("", calculate(MineControllerActivity.SUPERTOLL_W, "220", "10", "1.2"));
        assertEquals("功率因数应在0到1之间", ShadowToast.getTextOfLatestToast());
    }
}
