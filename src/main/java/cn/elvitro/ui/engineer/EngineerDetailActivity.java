/*
 * Shows one expert's profile, fetched by the "id" intent extra, and lets the user follow or
 * unfollow them and open a chat. onCreate binds the views and listeners, then getUserDetail fills
 * the profile and records the name for chat and the follow state. When expertise ids are present,
 * getExpertiseNames resolves them to names from the device-category list. attention toggles the
 * follow state on the server and flips the local flag only after a status-0 reply, with
 * showAttention keeping the button label in step.
 */
package cn.elvitro.ui.engineer;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.elvitro.R;
import cn.elvitro.api.ApiService;
import cn.elvitro.entity.BaseResult;
import cn.elvitro.entity.DeviceCategoryListReturn;
import cn.elvitro.entity.UserDetailReturn;
import cn.elvitro.utils.RIMUtils;
import cn.elvitro.utils.UILUtils;
import cn.elvitro.utils.UserUtils;
import cn.elvitro.utils.http.OkHttpClientManager;
import cn.elvitro.widget.GeneralHeadLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import java.util.List;

/**
 * 专家详情（extra "id"）：资料、关注/取消关注、发起会话
 */
public class EngineerDetailActivity extends FragmentActivity {

    /**
     * The expert id from the "id" extra, used for the detail, follow and chat calls.
     */
    private String id;
    /**
     * Filled from the detail response; until then it is null, and that is what a chat opened
     * earlier would receive.
     */
    private String name;
    /**
     * Follow state as the server last reported it, or as toggled by a successful attention call.
     */
    private boolean isAttention;

    private ImageView ivUserHead;
    private TextView tvUserName;
    private TextView tvCity;
    private RatingBar ratingScore;
    private TextView tvSummary;
    private TextView tvExpertise;
    private Button btnAttention;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_engineer_detail);
        GeneralHeadLayout generalHeadLayout = (GeneralHeadLayout) findViewById(R.id.generalHeadLayout);
        generalHeadLayout.setBackButton(R.drawable.btn_back, null);
        generalHeadLayout.setTitle(getString(R.string.engineer_detail_title));
        ivUserHead = (ImageView) findViewById(R.id.ivUserHead);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvCity = (TextView) findViewById(R.id.tvCity);
        ratingScore = (RatingBar) findViewById(R.id.ratingScore);
        tvSummary = (TextView) findViewById(R.id.tvSummary);
        tvExpertise = (TextView) findViewById(R.id.tvExpertise);
        btnAttention = (Button) findViewById(R.id.btnAttention);

        id = getIntent().getStringExtra("id");
        btnAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attention();
            }
        });
        findViewById(R.id.btnChat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat starts only when a user is logged in; otherwise loginValid opens the
                // login page and nothing more happens here.
                UserUtils.loginValid(new UserUtils.LoginValidListener() {
                    @Override
                    public void checker(boolean isLogin) {
                        if (isLogin) {
                            RIMUtils.startSingleChat(EngineerDetailActivity.this, id, name);
                        }
                    }
                });
            }
        });
        // The profile load starts after the views and listeners are in place, because its callback
        // writes to the views.
        getUserDetail();
    }

    private void getUserDetail() {
        ApiService.getUserDetail(id, new OkHttpClientManager.ResultCallback<UserDetailReturn>(this) {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(EngineerDetailActivity.this, R.string.experts_net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(UserDetailReturn response) {
                if (response.getStatus() == 0) {
                    UserDetailReturn.DataEntity data = response.getData();
                    name = data.getRealname();
                    tvUserName.setText(name);
                    tvCity.setText(data.getCity_name());
                    // 100分对应5星
                    ratingScore.setRating(data.getPoints() / 100f * 5f);
                    tvSummary.setText(data.getSummary());
                    // The image path from the response is appended to a fixed host prefix; the
                    // head options supply the placeholder, with no rounding at radius 0.
                    ImageLoader.getInstance().displayImage("http://img.app.example:8086/" + data.getImage(), ivUserHead, UILUtils.getHeadOptions(0));
                    // Only the string "1" counts as followed; any other value, including null,
                    // shows the follow button.
                    isAttention = "1".equals(data.getIs_attention());
                    showAttention();
                    // Category names are fetched only when the expertise list is non-null and
                    // non-empty; otherwise the field is left untouched.
                    if (data.getExpertise() != null && !data.getExpertise().isEmpty()) {
                        getExpertiseNames(data.getExpertise());
                    }
                } else {
                    Toast.makeText(EngineerDetailActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, this);
    }

    /**
     * 擅长领域是设备大类的id，按设备大类列表换成名称
     */
    private void getExpertiseNames(final List<String> expertise) {
        ApiService.getDeviceCategory(new OkHttpClientManager.ResultCallback<DeviceCategoryListReturn>(this) {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(DeviceCategoryListReturn response) {
                if (response.getStatus() == 0) {
                    // Names come out in the category list's order, joined with 、, and ids missing
                    // from that list are dropped. For example, expertise [3, 1] with categories 1
                    // = A and 3 = B shows "A、B".
                    StringBuilder names = new StringBuilder();
                    for (DeviceCategoryListReturn.DeviceCategoryEntity category : response.getData()) {
                        if (expertise.contains(category.getId())) {
                            names.append(names.length() > 0 ? "、" : "").append(category.getName());
                        }
                    }
                    tvExpertise.setText(names);
                }
            }
        }, this);
    }

    private void attention() {
        OkHttpClientManager.ResultCallback<BaseResult> callback = new OkHttpClientManager.ResultCallback<BaseResult>(this) {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(EngineerDetailActivity.this, R.string.experts_net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseResult response) {
                if (response.getStatus() == 0) {
                    // The flag flips only after a status-0 reply, so a failed request leaves both
                    // the button and the state unchanged.
                    isAttention = !isAttention;
                    showAttention();
                } else {
                    Toast.makeText(EngineerDetailActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        };
        // The current flag picks the request: a followed expert is unfollowed, and any other is
        // followed.
        if (isAttention) {
            ApiService.cancelAttention(id, callback, this);
        } else {
            ApiService.attention(id, callback, this);
        }
    }

    private void showAttention() {
        btnAttention.setText(isAttention ? R.string.engineer_cancel_attention : R.string.engineer_attention);
    }

    @Override
    protected void onDestroy() {
        // Cancels requests tagged with this activity, the tag that each ApiService call here
        // received.
        OkHttpClientManager.cancelTag(this);
        super.onDestroy();
    }
}
