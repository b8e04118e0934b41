// Stand-in for AMap's WalkPath (com.amap.api.services.route): a walk way from the start to the end, step by step.
// The AMap route service can't be reached here; see RouteSearch.
package com.amap.api.services.route;

import java.util.List;

public class WalkPath extends Path {

    private final List<WalkStep> steps;

    WalkPath(float distance, long duration, List<WalkStep> steps) {
        super(distance, duration);
        this.steps = steps;
    }

    public List<WalkStep> getSteps() {
        return steps;
    }
}
