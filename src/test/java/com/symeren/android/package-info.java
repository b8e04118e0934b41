/**
 * The application is made on first use, so AppRun can put Fresco's SoLoader in test mode first
 * (no native libraries under Robolectric).
 */
@LazyApplication(LazyApplication.LazyLoad.ON)
package com.symeren.android;

import org.robolectric.annotation.experimental.LazyApplication;
