package com.renrevia.renrevia.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestFutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Every loader skips the request when the activity is finishing, so nothing is started for a
 * closing screen.
 */
public class GlideUtil {

    /**
     * 加载网络图片(centerCrop, 无圆角, defaultPic == errPic)
     * @param activity
     * @param iv ImageView
     * @param url 文件地址
     * @param defaultPic 资源ID (例如: R.drawable.xxx_main)
     */
    public static void loadUrl(Activity activity, ImageView iv, String url, int defaultPic) {
        // URL loads default to centerCrop, while file and resource loads default to fitCenter.
        loadUrl(activity, iv, url, defaultPic, defaultPic, true);
    }

    /**
     * 加载网络图片(无圆角, defaultPic == errPic)
     * @param activity
     * @param iv ImageView
     * @param url 文件地址
     * @param defaultPic 资源ID (例如: R.drawable.xxx_main)
     * @param isCenterCrop 是否缩放
     */
    public static void loadUrl(Activity activity, ImageView iv, String url, int defaultPic, boolean isCenterCrop) {
        loadUrl(activity, iv, url, defaultPic, defaultPic, isCenterCrop);
    }

    /**
     * 加载网络图片(无圆角)
     * @param activity
     * @param iv ImageView
     * @param url 文件地址
     * @param defaultPic 资源ID (例如: R.drawable.xxx_main)
     * @param errPic 资源ID (例如: R.drawable.xxx_main)
     * @param isCenterCrop 是否缩放
     */
    public static void loadUrl(Activity activity, ImageView iv, String url, int defaultPic, int errPic, boolean isCenterCrop) {
        // Glide.with(activity) ties the request to the activity's lifecycle, so a finishing
        // activity gets no new request.
        if (activity.isFinishing()) { return; }
        RequestBuilder<Drawable> builder = Glide.with(activity).load(url);
        if (isCenterCrop) {
            builder = builder.centerCrop();
        } else {
            // fitCenter scales the whole image to fit inside the view with no cropping. centerCrop
            // fills the view and cuts off the overflow.
            builder = builder.fitCenter();
        }
        builder.placeholder(defaultPic).error(errPic).into(iv);
    }

    /**
     * 加载网络图片(圆形 centerCrop)
     * @param activity
     * @param iv ImageView
     * @param url 文件地址
     * @param defaultPic 资源ID (例如: R.drawable.xxx_main)
     */
    public static void loadUrlForCircle(Activity activity, ImageView iv, String url, int defaultPic) {
        loadUrlForCircle(activity, iv, url, defaultPic, defaultPic);
    }

    /**
     * 加载网络图片(圆形 centerCrop)
     * @param activity
     * @param iv ImageView
     * @param url 文件地址
     * @param defaultPic 资源ID (例如: R.drawable.xxx_main)
     * @param errPic 资源ID (例如: R.drawable.xxx_main)
     */
    public static void loadUrlForCircle(Activity activity, ImageView iv, String url, int defaultPic, int errPic) {
        if (activity.isFinishing()) { return; }
        // No fallback drawable is set, so a null url ends on the errPic image.
        RequestBuilder<Drawable> builder = Glide.with(activity).load(url);
        builder = builder.centerCrop();
        builder.placeholder(defaultPic).error(errPic)
                .apply(RequestOptions
                        .bitmapTransform(new CircleCrop())).into(iv);
    }

    /**
     * 加载网络图片(圆角 centerCrop)
     * @param activity
     * @param iv ImageView
     * @param url 文件地址
     * @param defaultPic 资源ID (例如: R.drawable.xxx_main)
     * @param rInt 圆角半径
     */
    public static void loadUrlForRound(Activity activity, ImageView iv, String url, int defaultPic, int rInt) {
        loadUrlForRound(activity, iv, url, defaultPic, defaultPic, rInt);
    }

    /**
     * 加载网络图片(圆角 centerCrop)
     * @param activity
     * @param iv ImageView
     * @param url 文件地址
     * @param defaultPic 资源ID (例如: R.drawable.xxx_main)
     * @param errPic 资源ID (例如: R.drawable.xxx_main)
     * @param rInt 圆角半径
     */
    public static void loadUrlForRound(Activity activity, ImageView iv, String url, int defaultPic, int errPic, int rInt) {
        // rInt is the corner radius in pixels of the decoded bitmap. Glide's RoundedCorners
        // rejects a radius of 0 or less.
        if (activity.isFinishing()) { return; }
        RequestBuilder<Drawable> builder = Glide.with(activity).load(url);
        builder = builder.centerCrop();
        builder.placeholder(defaultPic).error(errPic)
                .apply(RequestOptions
                        .bitmapTransform(new RoundedCorners(rInt))).into(iv);
    }

    /**
     * 加载本地图片(原图 fitCenter, 无圆角, defaultPic == errPic, isCenterCrop = false)
     * @param activity
     * @param iv ImageView
     * @param file 本地文件
     * @param defaultPic 资源ID (例如: R.drawable.xxx_main)
     */
    public static void loadFile(Activity activity, ImageView iv, File file, int defaultPic) {
        // The default here is fitCenter (false), unlike loadUrl's centerCrop default.
        loadFile(activity, iv, file, defaultPic, defaultPic, false);
    }

    /**
     * 加载本地图片(无圆角, defaultPic == errPic)
     * @param activity
     * @param iv ImageView
     * @param file 本地文件
     * @param defaultPic 资源ID (例如: R.drawable.xxx_main)
     * @param isCenterCrop 是否进行缩放
     */
    public static void loadFile(Activity activity, ImageView iv, File file, int defaultPic, boolean isCenterCrop) {
        loadFile(activity, iv, file, defaultPic, defaultPic, isCenterCrop);
    }

    /**
     * 加载本地图片(无圆角)
     * @param activity
     * @param iv ImageView
     * @param file 本地文件
     * @param defaultPic 资源ID (例如: R.drawable.xxx_main)
     * @param errPic 资源ID (例如: R.drawable.xxx_main)
     * @param isCenterCrop 是否进行缩放
     */
    public static void loadFile(Activity activity, ImageView iv, File file, int defaultPic, int errPic, boolean isCenterCrop) {
        if (activity.isFinishing()) { return; }
        RequestBuilder<Drawable> builder = Glide.with(activity).load(file);
        if (isCenterCrop) {
            builder = builder.centerCrop();
        } else {
            builder = builder.fitCenter();
        }
        builder.placeholder(defaultPic).error(errPic).into(iv);
    }

    /**
     * 加载本地图片(圆形 centerCrop)
     * @param activity
     * @param iv ImageView
     * @param file 本地文件
     * @param defaultPic 资源ID (例如: R.drawable.xxx_main)
     */
    public static void loadFileForCircle(Activity activity, ImageView iv, File file, int defaultPic) {
        loadFileForCircle(activity, iv, file, defaultPic, defaultPic);
    }

    /**
     * 加载本地图片(圆形 centerCrop)
     * @param activity
     * @param iv ImageView
     * @param file 本地文件
     * @param defaultPic 资源ID (例如: R.drawable.xxx_main)
     * @param errPic 资源ID (例如: R.drawable.xxx_main)
     */
    public static void loadFileForCircle(Activity activity, ImageView iv, File file, int defaultPic, int errPic) {
        if (activity.isFinishing()) { return; }
        RequestBuilder<Drawable> builder = Glide.with(activity).load(file);
        builder = builder.centerCrop();
        builder.placeholder(defaultPic).error(errPic)
                .apply(RequestOptions
                        .bitmapTransform(new CircleCrop()))
                .into(iv);
    }

    /**
     * 加载资源图片(原图 fitCenter, 无圆角, defaultPic == errPic, isCenterCrop = false)
     * @param activity
     * @param iv ImageView
     * @param resourceId 资源ID (例如: R.drawable.xxx_main) or (例如R.mipmap.xxx_main)
     * @param defaultPic 占位图 资源ID (例如: R.drawable.xxx_main)
     */
    public static void loadResource(Activity activity, ImageView iv, int resourceId, int defaultPic) {
        // resourceId is the image to show; defaultPic is only the placeholder shown while it loads
        // and the image used on failure.
        loadResource(activity, iv, resourceId, defaultPic, defaultPic, false);
    }

    /**
     * 加载资源图片(无圆角, defaultPic == errPic)
     * @param activity
     * @param iv ImageView
     * @param resourceId 资源ID (例如: R.drawable.xxx_main) or (例如R.mipmap.xxx_main)
     * @param defaultPic 占位图 资源ID (例如: R.drawable.xxx_main)
     * @param isCenterCrop 是否进行缩放
     */
    public static void loadResource(Activity activity, ImageView iv, int resourceId, int defaultPic, boolean isCenterCrop) {
        loadResource(activity, iv, resourceId, defaultPic, defaultPic, isCenterCrop);
    }

    /**
     * 加载资源图片(无圆角)
     * @param activity
     * @param iv ImageView
     * @param resourceId 资源ID (例如: R.drawable.xxx_main) or (例如R.mipmap.xxx_main)
     * @param defaultPic 占位图 资源ID (例如: R.drawable.xxx_main)
     * @param errPic 加载失败图 资源ID (例如: R.drawable.xxx_main)
     * @param isCenterCrop 是否进行缩放
     */
    public static void loadResource(Activity activity, ImageView iv, int resourceId, int defaultPic, int errPic, boolean isCenterCrop) {
        if (activity.isFinishing()) { return; }
        RequestBuilder<Drawable> builder = Glide.with(activity).load(resourceId);
        if (isCenterCrop) {
            builder = builder.centerCrop();
        } else {
            builder = builder.fitCenter();
        }
        builder.placeholder(defaultPic).error(errPic).into(iv);
    }

    /**
     * 加载资源图片(圆角 centerCrop)
     * @param activity
     * @param iv ImageView
     * @param resourceId 资源ID (例如: R.drawable.xxx_main) or (例如R.mipmap.xxx_main)
     * @param defaultPic 占位图 资源ID (例如: R.drawable.xxx_main)
     * @param rInt 圆角半径
     */
    public static void loadResourceForRound(Activity activity, ImageView iv, int resourceId, int defaultPic, int rInt) {
        loadResourceForRound(activity, iv, resourceId, defaultPic, defaultPic, rInt);
    }

    /**
     * 加载资源图片(圆角 centerCrop)
     * @param activity
     * @param iv ImageView
     * @param resourceId 资源ID (例如: R.drawable.xxx_main) or (例如R.mipmap.xxx_main)
     * @param defaultPic 占位图 资源ID (例如: R.drawable.xxx_main)
     * @param errPic 加载失败图 资源ID (例如: R.drawable.xxx_main)
     * @param rInt 圆角半径
     */
    public static void loadResourceForRound(Activity activity, ImageView iv, int resourceId, int defaultPic, int errPic, int rInt) {
        if (activity.isFinishing()) { return; }
        RequestBuilder<Drawable> builder = Glide.with(activity).load(resourceId);
        builder = builder.centerCrop();
        builder.placeholder(defaultPic).error(errPic)
                .apply(RequestOptions
                        .bitmapTransform(new RoundedCorners(rInt))).into(iv);
    }

    /**
     * Passes -1, which makes the GIF loop forever.
     */
    public static void loadGif(Activity activity, ImageView iv, int resourceId) {
        loadGif(activity, iv, resourceId, -1);
    }


    /**
     * For a non-GIF resource this only displays it. For a GIF it sets the loop count and restarts
     * from frame one. A loopCount of 0 or less means loop forever; 3 plays three times.
     */
    public static void loadGif(Activity activity, ImageView iv, int resourceId, final int loopCount) {
        if (activity.isFinishing()) { return; }
        Glide.with(activity).load(resourceId).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {//加载失败
                // Returning false lets Glide go on with its normal failure handling.
                return false;
            }
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (resource instanceof GifDrawable) {
                    GifDrawable gifDrawable = (GifDrawable) resource;
                    // A GIF already running is left alone, so a repeated ready callback does not
                    // restart it.
                    if (gifDrawable.isRunning()) {
                        return false;
                    }
                    // Glide's GifDrawable treats -1 as looping forever.
                    gifDrawable.setLoopCount(loopCount <= 0 ? -1 : loopCount);
                    try {
                        gifDrawable.startFromFirstFrame();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returning false leaves Glide to put the drawable into the ImageView. Returning
                // true would stop it from being shown.
                return false;
            }
        }).into(iv);
    }

    /**
     * Looks up a cached file for url and never goes to the network. The calling thread blocks
     * until the lookup is done, so call it off the main thread. The result is null when nothing
     * is cached, the wait is interrupted, or the field read fails.
     */
    public static File getCache(Context context, String url, int width, int height) {
        // With onlyRetrieveFromCache an uncached url fails instead of downloading. width and
        // height select the cached size entry.
        RequestFutureTarget<File> future = (RequestFutureTarget<File>) Glide.with(context)
                .downloadOnly()
                .load(url)
                .apply(new RequestOptions()
                        .onlyRetrieveFromCache(true)//只通过图片url去缓存里查找图片
                )
                .submit(width, height);
        Class cls = future.getClass();
        try {
            synchronized (future) {
                while (!future.isDone()) {
                    future.wait();
                }
            }
            // The downloaded File is read from the future's private field named resource.
            Field field = cls.getDeclaredField("resource");
            field.setAccessible(true);
            return (File) field.get(future);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

}
