/* Stand-in for Google Play services' maps (com.google.android.gms.maps), which need the Play services app
   that these machines lack. It keeps the camera and the markers and has its MapView draw the markers plainly, placed by
   Web Mercator relative to the camera target at the view's centre. */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    /** Width of the whole world at zoom 0, in dp. */
    private static final float WORLD_DP = 256f;

    private final View mapView;
    private final Map<Marker, MarkerOptions> markers = new LinkedHashMap<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LatLng target = new LatLng(0, 0);
    private float zoom;

    GoogleMap(View mapView) {
        this.mapView = mapView;
        dotPaint.setColor(Color.RED);
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        mapView.postInvalidate();
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    /** The options of the markers on the map, oldest first: what the host's screen shows. */
    public List<MarkerOptions> getMarkers() {
        return new ArrayList<>(markers.values());
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, mapView);
        markers.put(marker, options);
        mapView.postInvalidate();
        return marker;
    }

    /** Draws each marker's icon with its bottom centre on the point, or a dot without an icon. */
    void draw(Canvas canvas, int width, int height, float density) {
        double worldPx = WORLD_DP * density * Math.pow(2, zoom);
        double originX = width / 2.0 - worldX(target.longitude) * worldPx;
        double originY = height / 2.0 - worldY(target.latitude) * worldPx;
        for (MarkerOptions options : markers.values()) {
            float x = (float) (originX + worldX(options.getPosition().longitude) * worldPx);
            float y = (float) (originY + worldY(options.getPosition().latitude) * worldPx);
            Bitmap icon = options.getIcon() == null ? null : options.getIcon().getBitmap();
            if (icon != null) {
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
            } else {
                canvas.drawCircle(x, y, 6 * density, dotPaint);
            }
        }
    }

    private static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
