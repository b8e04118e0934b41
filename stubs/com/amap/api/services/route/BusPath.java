// Stand-in for AMap's BusPath (com.amap.api.services.route): a bus way from the start to the end, step by step.
// The AMap route service can't be reached here; see RouteSearch.
package com.amap.api.services.route;

import java.util.List;

public class BusPath extends Path {

    private final List<BusStep> steps;

    BusPath(float distance, long duration, List<BusStep> steps) {
        super(distance, duration);
        this.steps = steps;
    }

    public List<BusStep> getSteps() {
        return steps;
    }
}
