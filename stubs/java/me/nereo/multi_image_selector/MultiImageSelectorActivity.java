/*
 * Stand-in for me.nereo.multi_image_selector.MultiImageSelectorActivity (no registry serves it): a grid of the
 * device's pictures (MediaStore, newest first; the read permission is asked for when missing).
 * Extras: "show_camera" (default true: a first tile takes a photo with ACTION_IMAGE_CAPTURE into a new MediaStore
 * picture file), "max_select_count" (default 9), "select_count_mode" (0 single: a tap returns that picture;
 * 1 multi, the default: taps toggle up to the max, the done button returns them).
 * Returns RESULT_OK with the String ArrayList extra "select_result" (file paths); back returns RESULT_CANCELED.
 */
package me.nereo.multi_image_selector;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class MultiImageSelectorActivity extends Activity {
    private static final int REQUEST_CAMERA = 1;
    private static final int PERMISSION_READ = 1;
    private static final int PERMISSION_CAMERA = 2;

    private final List<String> pictures = new ArrayList<String>();
    /**
     * This list always starts empty, because the stub reads no earlier selection, unlike the
     * library, which preselects the paths passed in its "default_list" extra.
     */
    private final ArrayList<String> selected = new ArrayList<String>();
    private boolean showCamera;
    private boolean multi;
    private int max;
    private int tileSize;
    private Button btnDone;
    private BaseAdapter adapter;
    private Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showCamera = getIntent().getBooleanExtra("show_camera", true);
        max = getIntent().getIntExtra("max_select_count", 9);
        multi = getIntent().getIntExtra("select_count_mode", 1) == 1;
        tileSize = getResources().getDisplayMetrics().widthPixels / 3;
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        btnDone = new Button(this);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(selected);
            }
        });
        if (multi) {
            root.addView(btnDone);
            updateDone();
        }
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return pictures.size() + (showCamera ? 1 : 0);
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (showCamera && position == 0) {
                    TextView tvCamera = new TextView(MultiImageSelectorActivity.this);
                    tvCamera.setText("拍照");
                    tvCamera.setGravity(Gravity.CENTER);
                    tvCamera.setBackgroundColor(Color.LTGRAY);
                    tvCamera.setLayoutParams(new AbsListView.LayoutParams(tileSize, tileSize));
                    return tvCamera;
                }
                ImageView ivPicture = convertView instanceof ImageView ? (ImageView) convertView : null;
                if (ivPicture == null) {
                    ivPicture = new ImageView(MultiImageSelectorActivity.this);
                    ivPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ivPicture.setLayoutParams(new AbsListView.LayoutParams(tileSize, tileSize));
                    int pad = tileSize / 20;
                    ivPicture.setPadding(pad, pad, pad, pad);
                }
                String path = pictures.get(position - (showCamera ? 1 : 0));
                // A selected picture gets a blue frame.
                ivPicture.setBackgroundColor(selected.contains(path) ? Color.rgb(0x3f, 0x9f, 0xe0) : Color.TRANSPARENT);
                ImageLoader.getInstance().displayImage("file://" + path, ivPicture);
                return ivPicture;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (multi && selected.size() >= max && (showCamera && position == 0
                        || !selected.contains(pictures.get(position - (showCamera ? 1 : 0))))) {
                    Toast.makeText(MultiImageSelectorActivity.this, "最多选择" + max + "张", Toast.LENGTH_SHORT).show();
                } else if (showCamera && position == 0) {
                    takePhoto();
                } else if (!multi) {
                    ArrayList<String> one = new ArrayList<String>();
                    one.add(pictures.get(position - (showCamera ? 1 : 0)));
                    finishWith(one);
                } else {
                    String path = pictures.get(position - (showCamera ? 1 : 0));
                    if (!selected.remove(path)) {
                        selected.add(path);
                    }
                    adapter.notifyDataSetChanged();
                    updateDone();
                }
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        String read = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(read) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{read}, PERMISSION_READ);
        } else {
            loadPictures();
        }
    }

    /**
     * Every picture lands in one grid, whereas the library also offers a folder list to narrow the
     * grid, which the stub lacks.
     */
    private void loadPictures() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                pictures.add(cursor.getString(0));
            }
            cursor.close();
        }
        adapter.notifyDataSetChanged();
    }

    private void takePhoto() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photoUri), REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (requestCode == PERMISSION_READ) {
            loadPictures();
        } else if (requestCode == PERMISSION_CAMERA) {
            takePhoto();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || photoUri == null) {
            return;
        }
        if (resultCode != RESULT_OK) {
            getContentResolver().delete(photoUri, null, null);
            return;
        }
        Cursor cursor = getContentResolver().query(photoUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ArrayList<String> result = new ArrayList<String>(selected);
                result.add(cursor.getString(0));
                cursor.close();
                finishWith(result);
                return;
            }
            cursor.close();
        }
    }

    private void updateDone() {
        btnDone.setText("完成(" + selected.size() + "/" + max + ")");
        btnDone.setEnabled(!selected.isEmpty());
    }

    private void finishWith(ArrayList<String> paths) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        finish();
    }
}
