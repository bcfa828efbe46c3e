/*
 * Draws a route as connected line segments on a Google Maps MapView. One constructor converts a
 * KML Polyline's longitude/latitude degrees into microdegree GeoPoints and takes its colour and
 * width. The other takes ready GeoPoints and also centres and zooms the map on them. On every
 * pass, draw projects each point to screen pixels and joins consecutive points.
 */
package com.velsator.mobile.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import common.android.kml.Polyline;

import java.util.ArrayList;
import java.util.List;

final class RouteOverlay extends Overlay
{
    final MapActivity activity;
    
    /**
     * GeoPoints in drawing order. The second constructor keeps the caller's list object itself, so
     * later changes to that list appear on the next draw.
     */
    List points = new ArrayList();
    int color;
    int strokeWidth;
    
    public RouteOverlay(final MapActivity activity, final Polyline line) {
        super();
        // These defaults (and no points) stay unless the line has at least one coordinate.
        this.color = Color.BLACK;
        this.strokeWidth = 2;
        this.activity = activity;
        if (line.coordinates.length > 0) {
            // a line without LineStyle has color 0 (transparent): keep the black default
            if (line.color != 0) {
                this.color = line.color;
            }
            this.strokeWidth = line.width;
            this.points = new ArrayList();
            // coordinates are stored as (longitude, latitude)
            for (int i = 0; i < line.coordinates.length; ++i) {
                // Degrees are multiplied by one million and truncated by the int cast. Example:
                // coordinates (13.5, 52.5) give GeoPoint(52500000, 13500000).
                this.points.add(new GeoPoint((int)(line.coordinates[i][1] * 1000000.0), (int)(line.coordinates[i][0] * 1000000.0)));
            }
        }
    }
    
    /**
     * list must hold at least one GeoPoint, since get(0) throws on an empty list. A single point
     * centres the map on itself.
     */
    public RouteOverlay(MapActivity mapActivity, List list, MapView mapView) {
        super();
        this.color = Color.BLACK;
        this.strokeWidth = 2;
        this.activity = mapActivity;
        this.points = list;
        // centre the map halfway between the first and the last point
        int centreLat = ((GeoPoint)this.points.get(0)).getLatitudeE6() + (((GeoPoint)this.points.get(this.points.size() - 1)).getLatitudeE6() - ((GeoPoint)this.points.get(0)).getLatitudeE6()) / 2;
        int firstLon = ((GeoPoint)this.points.get(0)).getLongitudeE6();
        GeoPoint geoPoint = new GeoPoint(centreLat, (((GeoPoint)this.points.get(this.points.size() - 1)).getLongitudeE6() - ((GeoPoint)this.points.get(0)).getLongitudeE6()) / 2 + firstLon);
        MapController mapController = mapView.getController();
        mapController.animateTo(geoPoint);
        // Zoom 17 is set every time this constructor runs, replacing the current zoom.
        mapController.setZoom(17);
    }
    
    public final boolean draw(final Canvas canvas, final MapView mapView, final boolean shadow, final long when) {
        super.draw(canvas, mapView, shadow);
        Paint paint = new Paint();
        paint.setColor(this.color);
        paint.setStyle(Paint.Style.STROKE);
        // The width is scaled by the activity's density, so width 2 at density 1.5 draws 3-pixel
        // lines.
        paint.setStrokeWidth(this.strokeWidth * this.activity.density);
        Point previous = null;
        for (int i = 0; i < this.points.size(); ++i) {
            Point current = new Point();
            mapView.getProjection().toPixels((GeoPoint)this.points.get(i), current);
            int x = current.x;
            int y = current.y;
            // The first point only seeds previous, so fewer than two points draw nothing.
            if (i > 0) {
                canvas.drawLine(previous.x, previous.y, x, y, paint);
            }
            previous = current;
        }
        return true;
    }
}
