/*
 * Shows one engineer as a head image and a real name, and opens that engineer's detail screen when
 * tapped. Every constructor inflates the row layout into this view and caches its two children.
 * fillData stores the engineer, fills both views and only then registers the click listener, so
 * taps reach onClick only after an engineer is stored.
 */
package cn.elvitro.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elvitro.R;
import cn.elvitro.entity.DoctorEntity;
import cn.elvitro.ui.engineer.EngineerDetailActivity;
import cn.elvitro.utils.UILUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

public class FocusDoctorItemView extends LinearLayout implements View.OnClickListener {

    /**
     * Inflating with this view as root attaches the layout's children here, which is why
     * findViewById on this view finds them right after.
     */
    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.focus_doctor_item, this);
        ivUserHead = (ImageView) findViewById(R.id.ivUserHead);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
    }

    @Override
    public void onClick(View v) {
        // The id travels as the "id" extra and comes from the entity stored by the latest fillData
        // call.
        Intent intent = new Intent(getContext(), EngineerDetailActivity.class);
        intent.putExtra("id", mEngineer.getId());
        getContext().startActivity(intent);
    }

    private ImageView ivUserHead;
    private TextView tvUserName;

    public FocusDoctorItemView(Context context) {
        super(context);
        init();
    }

    public FocusDoctorItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FocusDoctorItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FocusDoctorItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public TextView getTvUserName() {
        return tvUserName;
    }

    public ImageView getIvUserHead() {
        return ivUserHead;
    }

    private DoctorEntity.EngineerGroup.Engineer mEngineer;

    public void fillData(DoctorEntity.EngineerGroup.Engineer engineer) {
        this.mEngineer = engineer;
        // The entity's image path is appended to a fixed host prefix, so an image value of "a.jpg"
        // loads from that prefix followed by "a.jpg".
        ImageLoader.getInstance().displayImage("http://www.imghost.example:8086/" + engineer.getImage(), ivUserHead, UILUtils.getHeadOptions(0));
        this.tvUserName.setText(engineer.getRealname());
        setOnClickListener(this);
    }

}
