// Stand-in for AMap's DrivePath (com.amap.api.services.route): a drive way from the start to the end, step by step.
// The AMap route service can't be reached here; see RouteSearch.
package com.amap.api.services.route;

import java.util.List;

public class DrivePath extends Path {

    private final List<DriveStep> steps;

    DrivePath(float distance, long duration, List<DriveStep> steps) {
        super(distance, duration);
        this.steps = steps;
    }

    public List<DriveStep> getSteps() {
        return steps;
    }
}
