/*
 * Shows one service process step, its image and description, and binds it to a
 * ProjectProcessEntity through fillData. Image and delete taps are not handled here: they are
 * posted on the default EventBus with the step position under the tags addImg, changeImg or
 * deleteStep, and the receiver decides what to do. Description edits are written straight into the
 * bound entity, so the entity always holds the current text and no save step is needed.
 */
package cn.elvitro.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elvitro.R;
import cn.elvitro.entity.ProjectProcessEntity;
import cn.elvitro.utils.UILUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.simple.eventbus.EventBus;

/**
 * 服务过程的一步：图片和描述。NewProcessFragment 的编辑框（position -1）和列表项共用。
 * 图片由外部选择上传，这里只发出 "addImg"/"changeImg"；描述直接写回实体。
 */
public class ProcessItemWidget extends LinearLayout {

    private ImageView ivProcessImg;
    private EditText etDescription;
    private TextView tvDelete;

    /**
     * The step being edited; it is null until fillData, and the text watcher skips writes until
     * then.
     */
    private ProjectProcessEntity mEntity;
    /**
     * EventBus payload that identifies the step to the receiver; it holds the value from the last
     * fillData.
     */
    private int mPosition = -1;

    public ProcessItemWidget(Context context) {
        super(context);
        init();
    }

    public ProcessItemWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.process_item_widget, this);
        ivProcessImg = (ImageView) findViewById(R.id.ivProcessImg);
        etDescription = (EditText) findViewById(R.id.etDescription);
        tvDelete = (TextView) findViewById(R.id.tvDelete);

        // Posts the position rather than the entity, so the receiver must look the step up itself;
        // an empty image string is what marks a step with no image yet.
        ivProcessImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 还没有图片时是添加，已有图片时是更换
                EventBus.getDefault().post(mPosition, "".equals(mEntity.getImage()) ? "addImg" : "changeImg");
            }
        });
        tvDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(mPosition, "deleteStep");
            }
        });
        etDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips text changes that happen before any entity is bound.
                if (mEntity != null) {
                    mEntity.setDescription(s.toString());
                }
            }
        });
    }

    /**
     * inList: the step is already in the list, so it can be deleted.
     */
    public void fillData(int position, boolean inList, ProjectProcessEntity entity) {
        // The entity is set first, so the setText below writes the same text back into it.
        mPosition = position;
        mEntity = entity;
        if ("".equals(entity.getImage())) {
            // Cancels any load still running for this reused view so a late image from an earlier
            // step cannot replace the add icon.
            ImageLoader.getInstance().cancelDisplayTask(ivProcessImg);
            ivProcessImg.setImageResource(R.drawable.img_add_icon);
        } else {
            // A stored image is a relative path appended to a fixed server base address.
            ImageLoader.getInstance().displayImage("http://www.project-live.example:8086/" + entity.getImage(), ivProcessImg, UILUtils.getDefaultOptions(0));
        }
        etDescription.setText(entity.getDescription());
        // The delete action is hidden when the step is not in the list yet.
        tvDelete.setVisibility(inList ? View.VISIBLE : View.GONE);
    }
}
