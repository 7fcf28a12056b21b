/*
 * Wraps Glide so callers load an image into a view with one static call. Every request starts from
 * app(), either as request for a drawable or as bitmap for a Bitmap, both with animation off. The
 * public overloads then chain a placeholder (also used as the error image), an override size,
 * centerCrop or a transformation onto it before into. The two BitmapTransformation subclasses draw
 * circle and rounded-corner bitmaps and give Glide their cache ids. loadImageToCacheFile only
 * downloads to the disk cache, blocking when it runs off the main thread and through a callback
 * when it runs on it.
 */
package com.dorravex.OAConnect.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.dorravex.OAConnect.thirdparty.glide.CacheLoadListener;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.util.DeviceUtil;

import java.io.File;

/**
 * 图片加载 (Glide 3): network urls and local paths into ImageViews, with optional placeholder,
 * target size, centre crop, circle or rounded corners. Loads run against the application context,
 * so a screen that closes does not stop them with an error.
 */
public class GlideUtils {

    /** corner radius (dp) of loadRoundImage without an explicit radius */
    private static final int DEFAULT_RADIUS = 5;

    private static Context app() {
        return GlobalApplication.globalContext;
    }

    /**
     * dontAnimate makes the image appear without Glide's default fade-in.
     */
    private static DrawableRequestBuilder<String> request(String url) {
        return Glide.with(app()).load(url).dontAnimate();
    }

    /**
     * asBitmap is needed here because the circle and round transformations below work on a Bitmap.
     */
    private static BitmapRequestBuilder<String, Bitmap> bitmap(String url) {
        return Glide.with(app()).load(url).asBitmap().dontAnimate();
    }

    public static void loadImage(String url, ImageView imageView) {
        request(url).into(imageView);
    }

    public static void loadImage(String url, int placeholder, ImageView imageView) {
        // The same resource is shown while loading and stays as the image after a failed load.
        request(url).placeholder(placeholder).error(placeholder).into(imageView);
    }

    public static void loadImage(String url, int width, int height, ImageView imageView) {
        // override makes Glide fetch and decode for this width and height in pixels instead of
        // waiting for the view's measured size.
        request(url).override(width, height).into(imageView);
    }

    public static void loadImage(String url, int placeholder, int width, int height, ImageView imageView) {
        request(url).placeholder(placeholder).error(placeholder).override(width, height).into(imageView);
    }

    /**
     * Without placeholder: the view keeps no image until the load ends.
     */
    public static void loadImageNoPlaceholder(String url, ImageView imageView) {
        // Same call as the two-argument loadImage.
        request(url).into(imageView);
    }

    public static void loadImageWithCenterCrop(String url, ImageView imageView) {
        // centerCrop scales the image to fill the view and trims the overflowing edges, keeping
        // the middle.
        request(url).centerCrop().into(imageView);
    }

    public static void loadImageWithCenterCrop(String url, int placeholder, ImageView imageView) {
        request(url).placeholder(placeholder).error(placeholder).centerCrop().into(imageView);
    }

    public static void loadImageWithCenterCrop(String url, int width, int height, ImageView imageView) {
        request(url).override(width, height).centerCrop().into(imageView);
    }

    /** a local file path */
    public static void loadImageWithPath(String path, ImageView imageView) {
        // Passing a File makes Glide read local storage instead of treating the text as a url.
        Glide.with(app()).load(new File(path)).dontAnimate().into(imageView);
    }

    public static void loadImageWithPath(String path, int width, int height, ImageView imageView) {
        Glide.with(app()).load(new File(path)).dontAnimate().override(width, height).into(imageView);
    }

    public static void loadImageWithPathAndCenterCrop(String path, ImageView imageView) {
        Glide.with(app()).load(new File(path)).dontAnimate().centerCrop().into(imageView);
    }

    public static void loadImageWithPathAndCenterCrop(String path, int width, int height, ImageView imageView) {
        // With override set before centerCrop, the crop fills exactly width x height.
        Glide.with(app()).load(new File(path)).dontAnimate().override(width, height).centerCrop().into(imageView);
    }

    public static void loadCircleImage(String url, ImageView imageView) {
        // A new transform object per call does not split Glide's cache, because getId, not the
        // instance, keys the transformed result.
        bitmap(url).transform(new CircleTransform(app())).into(imageView);
    }

    public static void loadCircleImage(String url, int placeholder, ImageView imageView) {
        bitmap(url).placeholder(placeholder).error(placeholder).transform(new CircleTransform(app())).into(imageView);
    }

    public static void loadCircleImage(String url, int placeholder, int width, int height, ImageView imageView) {
        bitmap(url).placeholder(placeholder).error(placeholder).override(width, height)
                .transform(new CircleTransform(app())).into(imageView);
    }

    public static void loadRoundImage(String url, int placeholder, int width, int height, ImageView imageView) {
        // Falls back to 5 dp corners.
        loadRoundImage(url, placeholder, DEFAULT_RADIUS, width, height, imageView);
    }

    /**
     * @param radius corner radius in dp
     */
    public static void loadRoundImage(String url, int placeholder, int radius, int width, int height, ImageView imageView) {
        // Without centre crop the corners are cut on the decoded bitmap as it is, so their visible
        // size changes if the view scales that bitmap.
        bitmap(url).placeholder(placeholder).error(placeholder).override(width, height)
                .transform(new RoundTransform(app(), radius, false)).into(imageView);
    }

    public static void loadRoundImageWithCenterCrop(String url, int radius, int width, int height, ImageView imageView) {
        // true crops to width x height first, so the rounded corners sit on the rectangle that is
        // shown.
        bitmap(url).override(width, height).transform(new RoundTransform(app(), radius, true)).into(imageView);
    }

    public static void loadRoundImageWithCenterCrop(String url, int placeholder, int radius, int width, int height, ImageView imageView) {
        bitmap(url).placeholder(placeholder).error(placeholder).override(width, height)
                .transform(new RoundTransform(app(), radius, true)).into(imageView);
    }

    /**
     * The image as a Bitmap, handed to the target.
     */
    public static void loadImageWithTarget(Context context, String url, Target<Bitmap> target) {
        // The target gets the decoded Bitmap, or a failure, through its Glide callbacks.
        bitmap(url).into(target);
    }

    /**
     * Downloads the image into Glide's disk cache and reports the cached file's path, or "" when
     * the load failed.
     */
    public static void loadImageToCacheFile(Context context, String url, final CacheLoadListener<String> listener) {
        // The looper check picks the form: the blocking get() must not run on the UI thread, and
        // Glide requires into(target) to start on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // off the main thread (ad sync): Glide's FutureTarget form, waited for here
            String path = "";
            try {
                // SIZE_ORIGINAL keeps the file as downloaded; get() waits until it is in the disk
                // cache.
                path = Glide.with(app()).load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get().getAbsolutePath();
            } catch (Exception e) {
                // Any failure, including an interrupted wait, leaves path as "", so the listener
                // is still called once.
                e.printStackTrace();
            }
            if (listener != null) {
                listener.onLoadComplete(path);
            }
            return;
        }
        // On the main thread the download runs in the background, and one of the two callbacks
        // below reports the result.
        Glide.with(app()).load(url).downloadOnly(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                if (listener != null) {
                    listener.onLoadComplete(resource.getAbsolutePath());
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                if (listener != null) {
                    // Failure reports "" like the blocking branch, so callers test for an empty
                    // path.
                    listener.onLoadComplete("");
                }
            }
        });
    }

    /**
     * 圆形: the centre square of the image, cut to a circle.
     */
    static class CircleTransform extends BitmapTransformation {

        CircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // The shorter side becomes the diameter; e.g. a 300x200 bitmap gives size 200, x 50
            // and y 0, so the middle 200x200 is kept.
            int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
            int x = (toTransform.getWidth() - size) / 2;
            int y = (toTransform.getHeight() - size) / 2;
            Bitmap squared = Bitmap.createBitmap(toTransform, x, y, size, size);
            // Reuses a pooled bitmap of that size when Glide has one and allocates only otherwise.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // The shader paints the squared image's pixels wherever the circle is drawn;
            // antialiasing smooths its edge.
            paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            // Centre and radius are both half the side, so the circle touches all four edges of
            // the square.
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public String getId() {
            // A fixed id is enough because the output depends only on the input bitmap.
            return "GlideUtils.CircleTransform";
        }
    }

    /**
     * 圆角 of radius dp, optionally centre-cropped to the target size first.
     */
    static class RoundTransform extends BitmapTransformation {
        private final float radius;
        private final boolean centerCrop;

        RoundTransform(Context context, int radiusDp, boolean centerCrop) {
            super(context);
            // Converted once to pixels, the unit drawRoundRect takes.
            this.radius = DeviceUtil.dp2px(radiusDp);
            this.centerCrop = centerCrop;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // With centerCrop the source becomes exactly outWidth x outHeight; otherwise the
            // corners are drawn on the bitmap at its decoded size.
            Bitmap source = centerCrop ? TransformationUtils.centerCrop(null, toTransform, outWidth, outHeight) : toTransform;
            Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            // Fills the whole source rectangle with the same radius on both axes, so only the four
            // corners are cut.
            canvas.drawRoundRect(new RectF(0f, 0f, source.getWidth(), source.getHeight()), radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            // The id carries the radius and the crop flag, so images with different corners or
            // cropping are cached apart.
            return "GlideUtils.RoundTransform" + radius + centerCrop;
        }
    }
}
