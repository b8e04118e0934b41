// Stand-in for AMap's AMapException (com.amap.api.services.core): the error codes of AMap's web services (route
// search). The route service can't be reached here; see ../route/RouteSearch.
package com.amap.api.services.core;

public class AMapException extends Exception {

    public static final int CODE_AMAP_SUCCESS = 1000;
}
