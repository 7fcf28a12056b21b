// Stand-in for the AMap (Gaode) map SDK class com.amap.api.maps.AMap: the map controller of a
// stand-in MapView. It keeps the camera, markers and polygons (the view draws them on a plain
// background), tells the listeners about camera moves, taps and load, and shows my location from
// the LocationSource, or else from the stand-in AMapLocationClient (the setting's position).
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    static final float MAX_ZOOM = 19f, MIN_ZOOM = 3f;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface CancelableCallback {
        void onFinish();
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    final List<Marker> markers = new ArrayList<Marker>();
    final List<Polygon> polygons = new ArrayList<Polygon>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);

    private OnCameraChangeListener cameraListener;
    private OnMapClickListener mapClickListener;
    private OnMapLoadedListener mapLoadedListener;
    private OnMarkerClickListener markerClickListener;
    private OnMyLocationChangeListener myLocationListener;

    private boolean loaded, loadedTold;
    private LocationSource locationSource;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private boolean myLocationEnabled;
    private AMapLocationClient locationClient;
    private Location myLocation;

    AMap(MapView view) {
        this.view = view;
    }

    int width() {
        return view.getWidth() > 0 ? view.getWidth() : 480;
    }

    int height() {
        return view.getHeight() > 0 ? view.getHeight() : 800;
    }

    // ---- camera ----

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public Projection getProjection() {
        return projection;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        move(update, null);
    }

    /**
     * Both animateCamera overloads act like moveCamera here: any duration is ignored and the
     * camera jumps at once, whereas the real SDK animates.
     */
    public void animateCamera(CameraUpdate update) {
        move(update, null);
    }

    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        move(update, callback);
    }

    private void move(CameraUpdate update, final CancelableCallback callback) {
        CameraPosition c = update.op.apply(camera, width(), height());
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, c.zoom));
        camera = new CameraPosition(c.target == null ? camera.target : c.target, zoom, c.tilt, c.bearing);
        view.postInvalidate();
        // Listeners get exactly one onCameraChange and one onCameraChangeFinish per move, posted
        // to the main looper, rather than a series of changes during an animation as in the real
        // SDK.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraListener != null) {
                    cameraListener.onCameraChange(camera);
                    cameraListener.onCameraChangeFinish(camera);
                }
                if (callback != null) callback.onFinish();
            }
        });
    }

    /** A drag of the map view by (dx, dy) pixels. */
    void panBy(float dx, float dy, boolean finished) {
        if (dx != 0 || dy != 0) {
            double x = Projection.worldX(camera.target.longitude, camera.zoom) - dx;
            double y = Projection.worldY(camera.target.latitude, camera.zoom) - dy;
            camera = new CameraPosition(new LatLng(Projection.latitude(y, camera.zoom), Projection.longitude(x, camera.zoom)),
                    camera.zoom, camera.tilt, camera.bearing);
            view.invalidate();
        }
        if (cameraListener != null) {
            if (finished) cameraListener.onCameraChangeFinish(camera);
            else cameraListener.onCameraChange(camera);
        }
    }

    // ---- overlays ----

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options, markers, view);
        markers.add(m);
        view.postInvalidate();
        return m;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon p = new Polygon(options, polygons, view);
        polygons.add(p);
        view.postInvalidate();
        return p;
    }

    /** The visible markers whose position lies on the screen. */
    public List<Marker> getMapScreenMarkers() {
        List<Marker> list = new ArrayList<Marker>();
        for (Marker m : markers) {
            if (m.isVisible() && m.getPosition() != null && view.markerRect(m).intersect(0, 0, width(), height())) list.add(m);
        }
        return list;
    }

    public void clear() {
        clear(false);
    }

    /** Removes all markers and polygons; my-location display stays when asked to. */
    public void clear(boolean isKeepMyLocationOverlay) {
        markers.clear();
        polygons.clear();
        if (!isKeepMyLocationOverlay) myLocation = null;
        view.postInvalidate();
    }

    // ---- listeners ----

    public void setOnCameraChangeListener(OnCameraChangeListener l) {
        cameraListener = l;
    }

    public void setOnMapClickListener(OnMapClickListener l) {
        mapClickListener = l;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener l) {
        markerClickListener = l;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener l) {
        myLocationListener = l;
    }

    /** Told once the map view has been laid out (also when set afterwards, if no one was told yet). */
    public void setOnMapLoadedListener(OnMapLoadedListener l) {
        mapLoadedListener = l;
        if (loaded && !loadedTold) tellLoaded();
    }

    void onViewLaidOut() {
        if (loaded) return;
        loaded = true;
        tellLoaded();
    }

    private void tellLoaded() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mapLoadedListener != null && !loadedTold) {
                    loadedTold = true;
                    mapLoadedListener.onMapLoaded();
                }
            }
        });
    }

    /** A tap at (x, y): the top marker under it, else the map. */
    void tap(float x, float y) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            if (m.isVisible() && m.getPosition() != null && view.markerRect(m).contains((int) x, (int) y)) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(m)) {
                    m.showInfoWindow();
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new android.graphics.Point((int) x, (int) y)));
        }
    }

    // ---- my location ----

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        if (style != null) myLocationStyle = style;
    }

    public MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    public Location getMyLocation() {
        return myLocation;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) return;
        myLocationEnabled = enabled;
        if (enabled) {
            if (locationSource != null) {
                locationSource.activate(new LocationSource.OnLocationChangedListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        showMyLocation(location);
                    }
                });
            } else {
                int type = myLocationStyle.getMyLocationType();
                AMapLocationClientOption option = new AMapLocationClientOption();
                option.setOnceLocation(type == MyLocationStyle.LOCATION_TYPE_SHOW || type == MyLocationStyle.LOCATION_TYPE_LOCATE);
                option.setInterval(myLocationStyle.getInterval());
                locationClient = new AMapLocationClient(view.getContext());
                locationClient.setLocationOption(option);
                locationClient.setLocationListener(new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation location) {
                        showMyLocation(location);
                    }
                });
                locationClient.startLocation();
            }
        } else {
            stopMyLocation();
            myLocation = null;
            view.postInvalidate();
        }
    }

    void stopMyLocation() {
        if (locationSource != null) locationSource.deactivate();
        if (locationClient != null) locationClient.onDestroy();
        locationClient = null;
    }

    private void showMyLocation(Location location) {
        if (!myLocationEnabled || location == null) return;
        boolean ok = !(location instanceof AMapLocation) || ((AMapLocation) location).getErrorCode() == 0;
        if (ok) {
            myLocation = location;
            int type = myLocationStyle.getMyLocationType();
            if (type >= MyLocationStyle.LOCATION_TYPE_LOCATE && type <= MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE) {
                camera = new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()), camera.zoom, camera.tilt, camera.bearing);
            }
            view.postInvalidate();
        }
        if (myLocationListener != null) myLocationListener.onMyLocationChange(location);
    }
}
