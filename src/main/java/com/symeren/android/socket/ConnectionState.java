/*
 * Four socket connection states: DISCONNECTED, FAILED, CONNECTED and CONNECTING.
 */
package com.symeren.android.socket;

public enum ConnectionState {
    DISCONNECTED,
    FAILED,
    CONNECTED,
    CONNECTING
}
