// Stand-in for AMap's RideRouteResult (com.amap.api.services.route): the answer to a cycling route search (the app asks for none).
// The AMap route service can't be reached here; see RouteSearch.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

public class RideRouteResult extends RouteResult {

    RideRouteResult(LatLonPoint startPos, LatLonPoint targetPos) {
        super(startPos, targetPos);
    }
}
