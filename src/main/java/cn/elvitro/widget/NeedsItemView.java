/*
 * Displays one needs entry as text fields plus an image widget and an empty-state image. Each
 * constructor inflates the item layout into this view and then looks up its children, and fillData
 * copies the entity's fields into them.
 */
package cn.elvitro.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elvitro.R;
import cn.elvitro.entity.MineNeedsListReturn;

public class NeedsItemView extends LinearLayout {

    private TextView mTvAddress;
    private TextView mTvTime;
    private TextView mTvRunTime;
    private TextView mTvPhone;
    private TextView mTvIndustry;
    private TextView mTvDeviceType;
    private TextView mTvContent;
    private AddImageWidget mAddImgWidget;
    private ImageView ivEmptyImg;

    /**
     * Must run after inflation, since findViewById only searches children already attached to this
     * view.
     */
    private void assignViews() {
        mTvAddress = (TextView) findViewById(R.id.tvAddress);
        mTvTime = (TextView) findViewById(R.id.tvTime);
        mTvRunTime = (TextView) findViewById(R.id.tvRunTime);
        mTvPhone = (TextView) findViewById(R.id.tvPhone);
        mTvIndustry = (TextView) findViewById(R.id.tvIndustry);
        mTvDeviceType = (TextView) findViewById(R.id.tvDeviceType);
        mTvContent = (TextView) findViewById(R.id.tvContent);
        mAddImgWidget = (AddImageWidget) findViewById(R.id.addImgWidget);
        ivEmptyImg = (ImageView) findViewById(R.id.ivEmptyImg);
    }

    public NeedsItemView(Context context) {
        super(context);
        initView();
    }

    public NeedsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public NeedsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NeedsItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Inflating with this view as root attaches the layout's children to it directly, which
     * assignViews depends on.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.needs_item_layout, this);
        assignViews();
    }

    /**
     * Every call rewrites all seven text fields, so a reused view never keeps the previous entry's
     * text. The image widget is always set to read-only and the empty image is always shown, whatever
     * the entity holds.
     */
    public void fillData(MineNeedsListReturn.NeedsEntity entity) {
        // Fields are not matched by name: location fills the address, interval the time, year the
        // run time, mobile the phone, category the device type and remark the content.
        mTvAddress.setText(entity.getLocation());
        mTvTime.setText(entity.getInterval());
        mTvRunTime.setText(entity.getYear());
        mTvPhone.setText(entity.getMobile());
        mTvIndustry.setText(entity.getIndustry());
        mTvDeviceType.setText(entity.getCategory());
        mTvContent.setText(entity.getRemark());
        mAddImgWidget.configMode(AddImageWidget.MODE_READ_ONLY);
        ivEmptyImg.setVisibility(View.VISIBLE);
    }
}
