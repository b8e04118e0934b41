// Stand-in for AMap's RouteSearch (com.amap.api.services.route): asks AMap's route service for a walking, driving
// or bus route between two points. The route service can't be reached here: the answer is worked out from the two
// points the query gives, as one path of one step along the straight line between them (for a bus route, one bus
// ride), with its length (great-circle distance, in metres) and its time at a steady speed (walking 1.25 m/s,
// driving 8.3 m/s, bus 5.5 m/s). It comes with CODE_AMAP_SUCCESS to the listener, on the main thread, after
// the calling code has returned.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Answers walk, drive and bus queries without the route service: each calculate method reads the
 * query's two points, measures them with distance, divides by its mode's fixed speed, wraps one
 * path of one step, and posts the result to the listener. The run method reads the listener field
 * when it runs, so a listener set after the call but before the post still hears the answer.
 */
public class RouteSearch {

    private static final double EARTH_RADIUS_M = 6371000;
    private static final float WALK_SPEED = 1.25f;
    private static final float DRIVE_SPEED = 8.3f;
    private static final float BUS_SPEED = 5.5f;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    public static class WalkRouteQuery {
        private final FromAndTo fromAndTo;

        public WalkRouteQuery(FromAndTo fromAndTo) {
            this.fromAndTo = fromAndTo;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }
    }

    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;

        /**
         * Mode, via points, avoid areas and avoided road are ignored here, so the path is the same
         * straight line whatever they hold, unlike AMap, whose service plans the drive with them.
         */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }
    }

    public static class BusRouteQuery {
        private final FromAndTo fromAndTo;

        /**
         * Mode, city and night flag are ignored here, unlike AMap, whose service plans the transit
         * lines by them.
         */
        public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
            this.fromAndTo = fromAndTo;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        final LatLonPoint from = query.getFromAndTo().getFrom();
        final LatLonPoint to = query.getFromAndTo().getTo();
        final float distance = distance(from, to);
        final float duration = distance / WALK_SPEED;
        final WalkStep step = new WalkStep(Arrays.asList(from, to), distance, duration);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onWalkRouteSearched(new WalkRouteResult(from, to, Collections.singletonList(
                            new WalkPath(distance, (long) duration, Collections.singletonList(step)))),
                            AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        final LatLonPoint from = query.getFromAndTo().getFrom();
        final LatLonPoint to = query.getFromAndTo().getTo();
        final float distance = distance(from, to);
        final float duration = distance / DRIVE_SPEED;
        final DriveStep step = new DriveStep(Arrays.asList(from, to), distance, duration);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDriveRouteSearched(new DriveRouteResult(from, to, Collections.singletonList(
                            new DrivePath(distance, (long) duration, Collections.singletonList(step)))),
                            AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    public void calculateBusRouteAsyn(BusRouteQuery query) {
        final LatLonPoint from = query.getFromAndTo().getFrom();
        final LatLonPoint to = query.getFromAndTo().getTo();
        final float distance = distance(from, to);
        final float duration = distance / BUS_SPEED;
        final BusStep step = new BusStep(Collections.singletonList(
                new RouteBusLineItem(Arrays.asList(from, to), distance, duration)));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBusRouteSearched(new BusRouteResult(from, to, Collections.singletonList(
                            new BusPath(distance, (long) duration, Collections.singletonList(step)))),
                            AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    /** Great-circle distance in metres (haversine). */
    private static float distance(LatLonPoint from, LatLonPoint to) {
        double lat1 = Math.toRadians(from.getLatitude());
        double lat2 = Math.toRadians(to.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(to.getLongitude() - from.getLongitude());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return (float) (2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a))));
    }
}
