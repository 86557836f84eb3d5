/*
 * Acts as a startup screen that compares the app's version with a version config fetched from
 * ApiService before moving on. A network error, an empty response or a matching version all go to
 * next. next sends the first launch to MWelcomeActivity and later launches to ContainerActivity,
 * then closes this screen. A different version shows an update dialog. The response is split on
 * '|' into the version, an update flag and a link. If the flag marks a forced update, declining
 * closes the screen; otherwise declining continues through next.
 */
package cn.elvitro.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.elvitro.R;
import cn.elvitro.api.ApiService;
import cn.elvitro.utils.AppUtils;
import cn.elvitro.utils.http.OkHttpClientManager;
import cn.elvitro.widget.TipDialog;
import cn.elvitro.widget.TipView;

import com.squareup.okhttp.Request;

public class MStartActivity extends FragmentActivity {

    /**
     * Holds the value from AppUtils.getVersionCode, compared as a string with the first config
     * field.
     */
    private String versionName;
    /**
     * Shared with the dialog listeners, which dismiss it; it is assigned before show, so it is set
     * by the time a button is pressed.
     */
    private TipDialog tipDialog;
    /**
     * Kept as a field so the dialog listeners can read the link in configs[2] after onResponse
     * returns.
     */
    private String[] configs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_start_activity_layout);
        versionName = AppUtils.getVersionCode(this);
        getVersion();
    }

    private void next(){

        SharedPreferences preferences = getSharedPreferences("welcomeLoad", MODE_PRIVATE);
        // The default of true makes the very first launch take the welcome branch.
        boolean isFirstLoad = preferences.getBoolean("isFirstLoad", true);
        if (isFirstLoad) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isFirstLoad", false);
            // commit writes the flag synchronously, so the welcome flow is not repeated on later
            // starts.
            editor.commit();
            Intent intent = new Intent(this,MWelcomeActivity.class);
            startActivity(intent);
        }else
        {
            Intent intent = new Intent(this,ContainerActivity.class);
            startActivity(intent);
        }
        // Finishing removes this screen from the back stack in both branches.
        finish();
    }

    private void getVersion(){
        ApiService.version(new OkHttpClientManager.ResultCallback<String>(this) {
            @Override
            public void onError(Request request, Exception e) {
                // A failed version request does not block startup; it proceeds as if no update
                // were needed.
                next();
            }

            @Override
            public void onResponse(String response) {
                if(response!=null&&response.length()>0){
                    // The pipe is escaped because split takes a regex, where '|' means
                    // alternation; for example "v2|1|u" gives configs[0]="v2", configs[1]="1" and
                    // configs[2]="u".
                    configs = response.split("\\|");
                    if(configs!=null&&configs.length>0){
                        if(configs[0].equals(versionName)){//版本号相同
                            next();
                        }else{
                            // Only the exact value "1" selects the forced-update dialog; any other
                            // flag gives the optional one.
                            if("1".equals(configs[1])){
                                //强制更新
                                TipView tipView = new TipView(MStartActivity.this,
                                        new TipView.ClearTipListener() {
                                            @Override
                                            public void onSubmit(View v) {
                                                tipDialog.dismiss();
                                                Intent intent = new Intent();
                                                intent.setData(Uri.parse(configs[2]));
                                                // ACTION_VIEW with the parsed URI lets the system
                                                // choose an app to open the link.
                                                intent.setAction(Intent.ACTION_VIEW);
                                                startActivity(intent);
                                            }

                                            @Override
                                            public void onCancleClick(View v) {
                                                tipDialog.dismiss();
                                                // In the forced case, declining ends this screen
                                                // without calling next, so the main screens are not
                                                // reached.
                                                finish();
                                            }
                                        },"更新提示","有新的版本,是否更新?");
                                tipDialog = new TipDialog(MStartActivity.this,tipView);
                                // Touches outside the dialog do not dismiss it, so the user must
                                // press one of its buttons.
                                tipDialog.setCanceledOnTouchOutside(false);
                                tipDialog.show();
                            }else{
                                TipView tipView = new TipView(MStartActivity.this,
                                        new TipView.ClearTipListener() {
                                            @Override
                                            public void onSubmit(View v) {
                                                tipDialog.dismiss();
                                                Intent intent = new Intent();
                                                intent.setData(Uri.parse(configs[2]));
                                                intent.setAction(Intent.ACTION_VIEW);
                                                startActivity(intent);
                                            }

                                            @Override
                                            public void onCancleClick(View v) {
                                                tipDialog.dismiss();
                                                // In the optional case, declining continues the
                                                // normal startup route.
                                                next();
                                            }
                                        },"更新提示","有新的版本,是否更新?");
                                tipDialog = new TipDialog(MStartActivity.this,tipView);
                                tipDialog.setCanceledOnTouchOutside(false);
                                tipDialog.show();
                            }
                        }
                    }
                }else{
                    // A null or empty response is treated like a matching version.
                    next();
                }
            }
        },this);
    }
}
