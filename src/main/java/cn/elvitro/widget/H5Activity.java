/*
 * Shows a web page below a transparent title bar with back and share icons, plus an image taken
 * from the launching intent. onCreate reads the "url" and "from" extras, and setData uses "from"
 * as the title and reads "img" before configuring the WebView and loading the URL. Links stay in
 * the same WebView, and the back key walks its history first. The lifecycle methods pause, resume,
 * stop and destroy the WebView along with the Activity. The share icon opens a popup that dims the
 * window until it closes.
 */
package cn.elvitro.widget;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.elvitro.R;
import cn.elvitro.utils.UILUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

public class H5Activity extends FragmentActivity {

    private GeneralHeadLayout generalHeadLayout;
    WebView wv_content;
    private RSharePopWindow popWindow;
    private View container;
    private ImageView ivArticleImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5);

        generalHeadLayout = (GeneralHeadLayout) findViewById(R.id.generalHeadLayout);
        wv_content = (WebView) findViewById(R.id.wv_content);
        ivArticleImg = (ImageView) findViewById(R.id.ivArticleImg);
        container = findViewById(R.id.container);
        // getExtras() must be non-null, so the Activity has to be started with at least the "url"
        // and "from" extras.
        setData(getIntent().getExtras().getString("url"), getIntent().getExtras().getString("from"));
    }

    public void setData(String url, String title) {
        generalHeadLayout.setHeadBackGround(android.R.color.transparent);
        generalHeadLayout.setTitle(title);
        generalHeadLayout.setBackButton(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        generalHeadLayout.setRightMenu(R.drawable.article_share_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare();
            }
        });
        // The image URL comes straight from the "img" extra and is not passed in through setData's
        // parameters.
        ImageLoader.getInstance().displayImage(getIntent().getExtras().getString("img"), ivArticleImg, UILUtils.getDefaultOptions(0));

        wv_content.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wv_content.getSettings().setAllowFileAccess(false);
        wv_content.getSettings().setDefaultTextEncodingName("UTF-8");
        wv_content.getSettings().setBlockNetworkImage(false);
        wv_content.getSettings().setBlockNetworkLoads(false);
        wv_content.getSettings().setDomStorageEnabled(true);
        wv_content.getSettings().setSupportMultipleWindows(true);
        wv_content.getSettings().setJavaScriptEnabled(true);
        wv_content.setWebViewClient(new HelloWebViewClient());
        wv_content.setWebChromeClient(new MyChormWebViewClient());
        wv_content.loadUrl(url);
    }

    private class MyChormWebViewClient extends WebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // WebChromeClient's default returns false, so no new window is opened even though
            // multiple windows are enabled.
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }
    }

    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every followed link inside this
            // WebView instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first steps back through the page history; only when no history is left
        // does the Activity handle it and close.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wv_content.canGoBack()) {
            wv_content.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onPause() {
        super.onPause();
        wv_content.onPause();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onResume() {
        super.onResume();
        wv_content.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any page load that is still running once the Activity is no longer visible.
        wv_content.stopLoading();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onDestroy() {
        super.onDestroy();
        // After destroy the WebView must not be used again, so this stays the last call on it.
        wv_content.removeAllViews();
        wv_content.destroy();
    }

    private void showShare() {
        // A new popup is built on every tap from the same "url" and "from" extras that the page
        // was opened with.
        popWindow = new RSharePopWindow(this, getIntent().getExtras().getString("url"), getIntent().getExtras().getString("from"));
        WindowManager.LayoutParams lp = getWindow()
                .getAttributes();
        // Halves the window's opacity while the popup is up; the dismiss listener below sets it
        // back to 1.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        popWindow.showAtLocation(container,
                Gravity.BOTTOM, 0, 0);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow()
                        .getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }
}
