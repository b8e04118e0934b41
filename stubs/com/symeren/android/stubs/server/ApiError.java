/*
 * Part of the stand-in for the app's backend (see StandInServer): an error answer, with the body
 * {"<type>": {"<subtype>": "<message>"}} that the app's ErrorBodyParser reads.
 */
package com.symeren.android.stubs.server;

import okhttp3.mockwebserver.MockResponse;

import static com.symeren.android.stubs.server.Json.o;

final class ApiError extends RuntimeException {
    final int status;
    final String type;
    final String subtype;

    ApiError(int status, String type, String subtype, String message) {
        super(message);
        this.status = status;
        this.type = type;
        this.subtype = subtype;
    }

    static ApiError notFound(String type, String what) {
        return new ApiError(404, type, "not_found", what + " not found");
    }

    static ApiError invalid(String type, String subtype, String message) {
        return new ApiError(422, type, subtype, message);
    }

    MockResponse response() {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(o(type, o(subtype, getMessage())).toString());
    }
}
