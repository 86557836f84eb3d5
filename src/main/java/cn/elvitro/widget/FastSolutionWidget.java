/*
 * Shows one equipment entry of a quick repair form and binds it to a RequirementEquipmentEntity.
 * fillData fills the title, category, description and two AddImageWidget grids from the entity,
 * and typing in the description writes back to it. Delete and category clicks, and image grids not
 * yet registered, are reported through EventBus posts tagged deleteStep, changeCategory, initImage
 * and initNameplate.
 */
package cn.elvitro.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elvitro.R;
import cn.elvitro.entity.RequirementEquipmentEntity;

import org.simple.eventbus.EventBus;

/**
 * 快速报修设备项（自定义封装控件）
 */
public class FastSolutionWidget extends LinearLayout {

    private TextView eTtitle;
    private TextView eDelete;
    private TextView eCategory;
    private EditText eDescription;
    private AddImageWidget eImage;
    private AddImageWidget eNameplate;

    private RequirementEquipmentEntity mRequirementEquipmentEntity;
    /**
     * Zero-based position from fillData; the title shows it plus one, and the delete event sends
     * it.
     */
    private int mPosition = 1;

    public FastSolutionWidget(Context context) {
        super(context);
        init();
    }

    public FastSolutionWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FastSolutionWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FastSolutionWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void assignViews() {
        eTtitle = (TextView) findViewById(R.id.eTtitle);
        eDelete = (TextView) findViewById(R.id.eDelete);
        eCategory = (TextView) findViewById(R.id.eCategory);
        eDescription = (EditText) findViewById(R.id.eDescription);
        eImage = (AddImageWidget) findViewById(R.id.eImage);
        eNameplate = (AddImageWidget) findViewById(R.id.eNameplate);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_fast_solution_item, this);
        assignViews();
        initView();
    }

    private void initView() {

        eDescription.addTextChangedListener(new TextWatcher() {
            String str = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                str = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The entity is only set by fillData, so text changes before the first fillData
                // call throw here.
                mRequirementEquipmentEntity.setDescription(str);
            }
        });
    }

    public void fillData(final int position, final RequirementEquipmentEntity requirementEquipmentEntity) {
        // The entity is stored before the setText below, because setText fires the watcher, which
        // writes into mRequirementEquipmentEntity.
        mRequirementEquipmentEntity = requirementEquipmentEntity;
        mPosition = position;

        eTtitle.setText("设备（" + (position + 1) + "）");
        eDescription.setText(mRequirementEquipmentEntity.getDescription());
        // Position 0, the first item, gets no delete button.
        eDelete.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
        eDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mPosition is read at click time, so it holds the value from the latest fillData
                // call.
                EventBus.getDefault().post(mPosition, "deleteStep");
            }
        });
        eCategory.setText(mRequirementEquipmentEntity.getEcategory());
        eCategory.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(eCategory, "changeCategory");
            }
        });

        // 图片控件未注册时通知外部初始化
        if (eImage.instance == null) {
            // instance is only set by the three-argument registParent, so this event fires each
            // time until something registers the grid.
            EventBus.getDefault().post(eImage, "initImage");
        }
        // The grid is cleared first because addComplete appends to the existing list; otherwise,
        // when the widget is bound to another entity, it would keep the earlier images.
        eImage.clear();
        eImage.addComplete(mRequirementEquipmentEntity.getImages());

        if (eNameplate.instance == null) {
            EventBus.getDefault().post(eNameplate, "initNameplate");
        }
        eNameplate.clear();
        // An empty nameplate path leaves the grid with no image, and a null one throws on equals.
        if (!mRequirementEquipmentEntity.getNameplate().equals(""))
            eNameplate.addComplete(mRequirementEquipmentEntity.getNameplate());
    }
}
