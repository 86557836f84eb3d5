/*
 * Downscales an image file on a background thread by a power-of-two sample size until its longer
 * side is at most 1024 px. It writes the result as a JPEG at quality 80 to a new file in the cache
 * directory, then posts that file to the listener on the main thread.
 */
package cn.elvitro.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import cn.elvitro.RApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩：缩小到最长边不超过 MAX_SIDE，JPEG 写入缓存目录
 */
public class PictureUtils {

    private static final int MAX_SIDE = 1024;
    private static final int QUALITY = 80;

    public interface TaskFinishedListener {
        void onFinished(File file);
    }

    public static void encodeFile(final String path, final TaskFinishedListener listener) {
        // Created on the calling thread but bound to the main looper, so onFinished runs on the UI
        // thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        final File cacheDir = RApplication.getContext().getCacheDir();
        new Thread(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                int sampleSize = 1;
                // For 4000 × 3000: 4000 > 1024 gives a sample size of 2, 2000 > 1024 gives 4, and
                // 1000 stops the loop, so the decode is about 1000 × 750.
                while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
                    sampleSize *= 2;
                }
                options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize;
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                // An unreadable file returns here without ever calling the listener; the same
                // happens on an IOException.
                if (bitmap == null) {
                    return;
                }
                try {
                    // createTempFile gives each call a unique name, so concurrent calls do not
                    // overwrite each other.
                    final File file = File.createTempFile("img", ".jpg", cacheDir);
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
                    } finally {
                        out.close();
                    }
                    bitmap.recycle();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinished(file);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
