// Stand-in for AMap's BusStep (com.amap.api.services.route): one step of a bus route: the bus rides it takes.
// The AMap route service can't be reached here; see RouteSearch.
package com.amap.api.services.route;

import java.util.List;

public class BusStep {

    private final List<RouteBusLineItem> busLines;

    BusStep(List<RouteBusLineItem> busLines) {
        this.busLines = busLines;
    }

    public List<RouteBusLineItem> getBusLines() {
        return busLines;
    }
}
