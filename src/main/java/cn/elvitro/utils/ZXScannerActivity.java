/*
 * Scans a QR code with the camera through a ZXing scanner view and turns the decoded text into one
 * of two outcomes. When another activity started it for a result, the text goes back as the
 * "result" extra. Otherwise the text is looked up through ApiService as a device unique id, and a
 * found device opens MineControllerActivity in device-detail mode. The camera runs only between
 * onResume and onPause, and a missing permission is requested from onResume. Lookups are tagged
 * with the activity so onDestroy can cancel them, and a failed lookup resumes the preview for
 * another scan.
 */
package cn.elvitro.utils;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import cn.elvitro.R;
import cn.elvitro.api.ApiService;
import cn.elvitro.entity.DeviceByUniqIdReturn;
import cn.elvitro.ui.mine.MineControllerActivity;
import cn.elvitro.utils.http.OkHttpClientManager;

import com.google.zxing.Result;
import com.squareup.okhttp.Request;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * 扫描二维码. Started for a result, it returns the text as extra "result"; otherwise (the home
 * scanner) it opens the device with that unique id.
 */
public class ZXScannerActivity extends FragmentActivity implements ZXingScannerView.ResultHandler {

    /**
     * Created in onCreate and used as the whole content view; every later lifecycle method assumes
     * it is non-null.
     */
    private ZXingScannerView scannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without the permission no handler is set and the camera does not start; the user's
        // answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            scannerView.setResultHandler(this);
            scannerView.startCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // granted: onResume, which follows, starts the camera
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, R.string.scan_no_camera, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Stopped before super.onPause so the camera is released whenever the activity leaves the
        // foreground.
        scannerView.stopCamera();
        super.onPause();
    }

    @Override
    public void handleResult(Result result) {
        onScanned(result.getText());
    }

    public void onScanned(String text) {
        // getCallingActivity is non-null only when the activity was launched with
        // startActivityForResult, which selects the return-the-text path.
        if (getCallingActivity() != null) {
            Intent data = new Intent();
            data.putExtra("result", text);
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        // The activity is both the callback's context and the request tag, and the tag is what
        // onDestroy cancels.
        ApiService.getProjectByUniqId(text, new OkHttpClientManager.ResultCallback<DeviceByUniqIdReturn>(this) {
            @Override
            public void onError(Request request, Exception e) {
                notFound();
            }

            @Override
            public void onResponse(DeviceByUniqIdReturn response) {
                if (response.getStatus() == 0 && response.getData() != null) {
                    Intent intent = new Intent(ZXScannerActivity.this, MineControllerActivity.class);
                    intent.putExtra("START", MineControllerActivity.MODE_DEVICE_DETAIL);
                    intent.putExtra("deviceId", response.getData().getId());
                    startActivity(intent);
                    finish();
                } else {
                    notFound();
                }
            }
        }, this);
    }

    private void notFound() {
        Toast.makeText(this, R.string.scan_not_found, Toast.LENGTH_SHORT).show();
        // Lets the scanner deliver another code to this activity, so the user can try again
        // without reopening the screen.
        scannerView.resumeCameraPreview(this);
    }

    @Override
    protected void onDestroy() {
        // Drops pending lookups tagged with this activity; OkHttpClientManager skips callbacks for
        // canceled calls, so none reach the finished activity.
        OkHttpClientManager.cancelTag(this);
        super.onDestroy();
    }
}
