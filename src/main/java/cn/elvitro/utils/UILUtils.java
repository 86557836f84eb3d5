/*
 * Builds Universal Image Loader display options that use one placeholder for loading, empty and
 * failed images. They cache in memory and on disk, and round the corners only for a positive
 * radius.
 */
package cn.elvitro.utils;

import cn.elvitro.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

/**
 * Universal Image Loader 的显示配置（参数为圆角半径）
 */
public class UILUtils {

    public static UILUtils newInstance() {
        return new UILUtils();
    }

    private static DisplayImageOptions build(int placeholder, int cornerRadius) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(cornerRadius > 0 ? new RoundedBitmapDisplayer(cornerRadius) : new SimpleBitmapDisplayer())
                .build();
    }

    public static DisplayImageOptions getDefaultOptions(int cornerRadius) {
        return build(R.drawable.default_img, cornerRadius);
    }

    /**
     * Uses the head placeholder; a radius of 0 gives plain display.
     */
    public static DisplayImageOptions getHeadOptions(int cornerRadius) {
        return build(R.drawable.default_head_img, cornerRadius);
    }

    /**
     * Always square corners, with the general placeholder.
     */
    public static DisplayImageOptions getBlockBgOptions() {
        return build(R.drawable.default_img, 0);
    }

    /**
     * The same options as getHeadOptions, but called on an instance such as one from newInstance.
     */
    public DisplayImageOptions getIconLoaderConfig(int cornerRadius) {
        return build(R.drawable.default_head_img, cornerRadius);
    }
}
