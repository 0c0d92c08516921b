/*
 * Stand-in for com.google.android.gms.maps.GoogleMap (Google Play services maps: a map renderer
 * and a Google service no reachable registry serves). Written from the app's callers: it keeps
 * what the app sets (map type, camera, markers, circles, traffic, my-location, UiSettings), draws
 * markers and circles on MapFragment's plain view, and turns a tap on that view into a LatLng
 * around the camera target (simple linear projection: 256 * 2^zoom dp per 360 degrees) for the
 * OnMapClickListener.
 */
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final double METRES_PER_DEGREE = 111320.0;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface CancelableCallback {
        void onFinish();
        void onCancel();
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Circle> circles = new ArrayList<Circle>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private boolean myLocationEnabled;
    private OnMapClickListener mapClickListener;
    private View view;

    GoogleMap() {}

    /**
     * In this stub the camera jumps at once and onFinish is called synchronously, unlike the
     * library, which animates over time and calls onFinish when the animation ends.
     */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        camera = update.position;
        invalidate();
        if (callback != null) callback.onFinish();
    }

    public CameraPosition getCameraPosition() { return camera; }

    public void setMapType(int type) { mapType = type; invalidate(); }
    public int getMapType() { return mapType; }

    public void setTrafficEnabled(boolean enabled) { trafficEnabled = enabled; }
    public boolean isTrafficEnabled() { return trafficEnabled; }

    /**
     * In this stub the flag is only stored, unlike the library, which throws SecurityException
     * when location permission has not been granted.
     */
    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }
    public boolean isMyLocationEnabled() { return myLocationEnabled; }

    public UiSettings getUiSettings() { return uiSettings; }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        invalidate();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        invalidate();
        return circle;
    }

    public List<Marker> getMarkers() { return Collections.unmodifiableList(new ArrayList<Marker>(markers)); }
    public List<Circle> getCircles() { return Collections.unmodifiableList(new ArrayList<Circle>(circles)); }

    /** Removes all markers and circles. */
    public void clear() {
        markers.clear();
        circles.clear();
        invalidate();
    }

    public void setOnMapClickListener(OnMapClickListener listener) { mapClickListener = listener; }

    // ---- used by MapFragment's view ----

    void attach(View v) { view = v; invalidate(); }

    /**
     * In this stub a tap maps to a LatLng by a linear projection about the camera target, unlike
     * the library's Mercator projection, so results away from the center differ from the
     * library's.
     */
    void onTap(float x, float y, View v) {
        if (mapClickListener == null) return;
        double degPerPx = degreesPerPx(v);
        double lng = camera.target.longitude + (x - v.getWidth() / 2f) * degPerPx;
        double lat = camera.target.latitude - (y - v.getHeight() / 2f) * degPerPx * cosLat();
        mapClickListener.onMapClick(new LatLng(lat, lng));
    }

    void draw(Canvas canvas, View v) {
        if (mapType == MAP_TYPE_NONE) return;
        double degPerPx = degreesPerPx(v);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Circle c : circles) {
            if (c.getCenter() == null) continue;
            float cx = screenX(c.getCenter(), v, degPerPx), cy = screenY(c.getCenter(), v, degPerPx);
            float r = (float) (c.getRadius() / METRES_PER_DEGREE / (degPerPx * cosLat()));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(c.getFillColor());
            canvas.drawCircle(cx, cy, r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(c.getStrokeWidth());
            paint.setColor(c.getStrokeColor());
            canvas.drawCircle(cx, cy, r, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffdd3333);
        float size = 8 * v.getResources().getDisplayMetrics().density;
        for (Marker m : markers) {
            if (m.getPosition() == null) continue;
            float mx = screenX(m.getPosition(), v, degPerPx), my = screenY(m.getPosition(), v, degPerPx);
            canvas.drawCircle(mx, my - size, size, paint);
        }
    }

    private double degreesPerPx(View v) {
        float density = v.getResources().getDisplayMetrics().density;
        return 360.0 / (256.0 * Math.pow(2, camera.zoom)) / density;
    }

    private double cosLat() {
        return Math.max(0.01, Math.cos(Math.toRadians(camera.target.latitude)));
    }

    private float screenX(LatLng p, View v, double degPerPx) {
        return (float) (v.getWidth() / 2f + (p.longitude - camera.target.longitude) / degPerPx);
    }

    private float screenY(LatLng p, View v, double degPerPx) {
        return (float) (v.getHeight() / 2f - (p.latitude - camera.target.latitude) / (degPerPx * cosLat()));
    }

    private void invalidate() {
        if (view != null) view.invalidate();
    }
}
