/*
 * Checks, under Robolectric, that a read-only AddImageWidget given two stored paths lists them
 * followed by a single empty entry. It also checks that the widget's adapter shows the image view
 * for a stored path but hides it for that empty entry.
 */
package cn.elvitro.widget;

import android.view.View;

import cn.elvitro.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AddImageWidgetTest {

    @Test
    public void storedImagesKeepOneAddButtonAndShowReadOnly() {
        AddImageWidget widget = new AddImageWidget(RuntimeEnvironment.getApplication()).configMode(AddImageWidget.MODE_READ_ONLY);
        widget.setData("upload/a.png");
        widget.setData("upload/b.png");
        assertEquals(Arrays.asList("upload/a.png", "upload/b.png", ""), widget.getImageContainer().getImagePaths());
        View image = widget.madapter.getView(1, null, widget.gv_img_add).findViewById(R.id.iv_imageCache);
        assertEquals(View.VISIBLE, image.getVisibility());
        // Position 2 is the trailing empty entry.
        assertEquals(View.GONE, widget.madapter.getView(2, null, widget.gv_img_add).findViewById(R.id.iv_imageCache).getVisibility());
    }
}
