/*
 * Feeds ErrorHandler.fromThrowable three kinds of failure and compares the ErrorObject it returns:
 * plain exceptions, RxJava CompositeExceptions, and retrofit HttpExceptions built with a JSON
 * body. The cases pin down which failures count as no connection and which count as internal
 * errors. They also pin down which body shapes yield a type, a subtype and a message.
 */
package com.symeren.android.data.api.error

import com.symeren.android.data.api.error.ErrorHandler.ErrorSubType
import com.symeren.android.data.api.error.ErrorHandler.ErrorType
import io.reactivex.exceptions.CompositeException
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException
import java.net.SocketTimeoutException

/** How a failure becomes the ErrorObject the screens switch on. */
class ErrorHandlerTest {

    /**
     * Wraps an error Response with the given status and JSON body in a retrofit HttpException, the
     * form in which an API call fails.
     */
    private fun http(code: Int, body: String) = ErrorHandler.fromThrowable(HttpException(
            Response.error<Any>(code, ResponseBody.create(MediaType.parse("application/json"), body))))

    @Test
    fun failuresWithoutAnAnswerAreNoInternetOrInternalError() {
        val noInternet = ErrorObject(ErrorType.IO, ErrorSubType.DEFAULT)
        val internal = ErrorObject(ErrorType.EVERYTHING_ELSE, ErrorSubType.DEFAULT)
        assertEquals(noInternet, ErrorHandler.fromThrowable(SocketTimeoutException()))
        // In this pair of composites the first inner exception decides. IOException first gives
        // IO, while NullPointerException first gives EVERYTHING_ELSE.
        assertEquals(noInternet, ErrorHandler.fromThrowable(CompositeException(IOException(), IllegalStateException())))
        assertEquals(internal, ErrorHandler.fromThrowable(IllegalStateException()))
        assertEquals(internal, ErrorHandler.fromThrowable(CompositeException(NullPointerException(), IOException())))
    }

    @Test
    fun serverBodyGivesItsTypeSubtypeAndMessage() {
        assertEquals(ErrorObject(ErrorType.CURRENT_PASSWORD, ErrorSubType.INVALID, "Current password is wrong"),
                http(422, """{"current_password": {"invalid": "Current password is wrong"}}"""))
        // An unknown subtype key falls back to DEFAULT, but the message is still kept.
        assertEquals(ErrorObject(ErrorType.USER_NAME, ErrorSubType.DEFAULT, "Pick another"),
                http(422, """{"user_name": {"unheard_of": "Pick another"}}"""))
        // The status code is not checked here; the type comes from the body key.
        assertEquals(ErrorType.WRONG_VERSION, http(426, """{"wrong_version": {"default": "Please update"}}""").errorType)
        // Bodies the screens can't read stay an internal error with no message.
        val internal = ErrorObject(ErrorType.EVERYTHING_ELSE, ErrorSubType.DEFAULT)
        // A body whose top key is error is still read as internal, and its message is not kept.
        assertEquals(internal, http(500, """{"error": {"default": "java.lang.NullPointerException"}}"""))
        assertEquals(internal, http(502, ""))
        assertEquals(internal, http(500, "[1, 2]"))
        assertEquals(internal, http(422, "{}"))
        // An array where the subtype object should be also gives an internal error.
        assertEquals(internal, http(422, """{"current_password": ["is wrong"]}"""))
    }
}
