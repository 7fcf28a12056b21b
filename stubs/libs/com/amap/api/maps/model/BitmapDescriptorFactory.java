// Stand-in for the AMap (Gaode) map SDK class com.amap.api.maps.model.BitmapDescriptorFactory:
// makes marker images from a bitmap or a resource.
package com.amap.api.maps.model;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0.0F;

    private static Context context;

    /** The map view passes its context here so resources can be read. */
    public static void setContext(Context c) {
        if (c != null) context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    private static Context context() {
        if (context == null) {
            try {
                context = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (Exception ignored) {
            }
        }
        return context;
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDescriptor(bitmap);
    }

    public static BitmapDescriptor fromResource(int resId) {
        Context c = context();
        Bitmap b = c == null ? null : BitmapFactory.decodeResource(c.getResources(), resId);
        return b == null ? defaultMarker() : new BitmapDescriptor(b);
    }

    public static BitmapDescriptor defaultMarker() {
        return defaultMarker(HUE_RED);
    }

    /** A plain round pin of the given hue. */
    public static BitmapDescriptor defaultMarker(float hue) {
        Bitmap b = Bitmap.createBitmap(36, 36, Bitmap.Config.ARGB_8888);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.HSVToColor(new float[]{hue, 0.9f, 0.9f}));
        new Canvas(b).drawCircle(18, 18, 16, p);
        p.setColor(Color.WHITE);
        new Canvas(b).drawCircle(18, 18, 6, p);
        return new BitmapDescriptor(b);
    }

    private BitmapDescriptorFactory() {
    }
}
