// Stand-in for the AMap (Gaode) map SDK class com.amap.api.maps.MapView. No map tiles: it draws a
// plain background with a light grid, then the polygons, markers (with the title of a marker
// whose info window is shown) and my location, at their projected places, so a screenshot shows
// them. Drags move the camera, taps go to the marker under them or to the map.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polygon;

public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BitmapDescriptor defaultPin;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    /**
     * Only the layout-inflation constructor exists here; AMap's MapView also has a Context-only
     * constructor for creating the view in code.
     */
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setWillNotDraw(false);
        setClickable(true);
        BitmapDescriptorFactory.setContext(context);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("amap_stand_in_zoom")) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(savedInstanceState.getDouble("amap_stand_in_lat"),
                    savedInstanceState.getDouble("amap_stand_in_lng")), savedInstanceState.getFloat("amap_stand_in_zoom")));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition c = map.getCameraPosition();
        outState.putDouble("amap_stand_in_lat", c.target.latitude);
        outState.putDouble("amap_stand_in_lng", c.target.longitude);
        outState.putFloat("amap_stand_in_zoom", c.zoom);
    }

    /**
     * Empty here, whereas AMap resumes map rendering in this call.
     */
    public void onResume() {
    }

    /**
     * Empty here, whereas AMap pauses map rendering in this call.
     */
    public void onPause() {
    }

    /**
     * Only the my-location updates are stopped here; AMap's onDestroy releases the whole map.
     */
    public void onDestroy() {
        map.stopMyLocation();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (r - l > 0 && b - t > 0) map.onViewLaidOut();
    }

    Rect markerRect(Marker m) {
        Bitmap b = icon(m);
        Point p = map.getProjection().toScreenLocation(m.getPosition());
        int left = (int) (p.x - b.getWidth() * m.getAnchorU()), top = (int) (p.y - b.getHeight() * m.getAnchorV());
        return new Rect(left, top, left + b.getWidth(), top + b.getHeight());
    }

    private Bitmap icon(Marker m) {
        if (!m.getIcons().isEmpty() && m.getIcons().get(0) != null) {
            Bitmap b = m.getIcons().get(0).getBitmap();
            if (b != null && !b.isRecycled()) return b;
        }
        if (defaultPin == null) defaultPin = BitmapDescriptorFactory.defaultMarker();
        return defaultPin.getBitmap();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
        // grid lines on tile edges, so a camera move shows
        CameraPosition c = map.getCameraPosition();
        double cx = Projection.worldX(c.target.longitude, c.zoom), cy = Projection.worldY(c.target.latitude, c.zoom);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(Color.rgb(0xDD, 0xD8, 0xCF));
        float x0 = (float) (((w / 2.0 - cx) % 256 + 256) % 256), y0 = (float) (((h / 2.0 - cy) % 256 + 256) % 256);
        for (float x = x0; x < w; x += 256) canvas.drawLine(x, 0, x, h, paint);
        for (float y = y0; y < h; y += 256) canvas.drawLine(0, y, w, y, paint);

        for (Polygon pg : map.polygons) {
            if (!pg.isVisible() || pg.getPoints().size() < 2) continue;
            Path path = new Path();
            for (int i = 0; i < pg.getPoints().size(); i++) {
                Point p = map.getProjection().toScreenLocation(pg.getPoints().get(i));
                if (i == 0) path.moveTo(p.x, p.y);
                else path.lineTo(p.x, p.y);
            }
            path.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(pg.getFillColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Math.max(1f, pg.getStrokeWidth()));
            paint.setColor(pg.getStrokeColor());
            canvas.drawPath(path, paint);
        }

        Location me = map.getMyLocation();
        if (me != null) {
            Point p = map.getProjection().toScreenLocation(new LatLng(me.getLatitude(), me.getLongitude()));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(map.getMyLocationStyle().getRadiusFillColor());
            // A fixed 30-pixel halo is drawn here, whereas AMap sizes the accuracy circle from the
            // fix's accuracy in metres.
            canvas.drawCircle(p.x, p.y, 30, paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p.x, p.y, 12, paint);
            paint.setColor(Color.rgb(0x3A, 0x7B, 0xD5));
            canvas.drawCircle(p.x, p.y, 9, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(28f);
        for (Marker m : map.markers) {
            if (!m.isVisible() || m.getPosition() == null) continue;
            Rect r = markerRect(m);
            canvas.drawBitmap(icon(m), r.left, r.top, paint);
            if (m.isInfoWindowShown() && m.getTitle() != null && m.getTitle().length() > 0) {
                float tw = paint.measureText(m.getTitle());
                float tx = r.centerX() - tw / 2, ty = r.top - 16;
                paint.setColor(Color.WHITE);
                canvas.drawRect(tx - 10, ty - 32, tx + tw + 10, ty + 10, paint);
                paint.setColor(Color.DKGRAY);
                canvas.drawText(m.getTitle(), tx, ty, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Only one-finger drags and taps are handled; AMap's pinch zoom, double-tap zoom and
        // rotation gestures have no counterpart in this stub.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = e.getX();
                downY = lastY = e.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (!dragging && Math.hypot(e.getX() - downX, e.getY() - downY) > slop) {
                    dragging = true;
                }
                if (dragging) {
                    map.panBy(e.getX() - lastX, e.getY() - lastY, false);
                    lastX = e.getX();
                    lastY = e.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) map.panBy(e.getX() - lastX, e.getY() - lastY, true);
                else map.tap(e.getX(), e.getY());
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(e);
        }
    }
}
