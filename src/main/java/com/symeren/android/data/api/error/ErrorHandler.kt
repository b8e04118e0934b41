/*
 * Maps a throwable from a network call to an ErrorObject. HTTP errors take their type and message
 * from the parsed error body, I/O failures become IO, and anything else becomes EVERYTHING_ELSE.
 * The enum names are matched case-insensitively against error body keys.
 */
package com.symeren.android.data.api.error

import io.reactivex.exceptions.CompositeException
import java.io.IOException
import retrofit2.HttpException

class ErrorHandler {
    companion object ErrorHandlerCompanion {
        fun fromThrowable(throwable: Throwable): ErrorObject {
            if(throwable is HttpException) {
                val httpExceptionResponse = throwable.response()
                val errorBodyParser = ErrorBodyParser(httpExceptionResponse!!)
                return errorBodyParser.errorObject
            } else if(throwable is CompositeException) {
                // Only the first wrapped exception decides the error type
                throwable.exceptions.forEach {
                    // The return exits fromThrowable on the first element; an empty exception list
                    // falls through to EVERYTHING_ELSE.
                    return if(it is IOException) ErrorObject(ErrorType.IO, ErrorSubType.DEFAULT)
                    else ErrorObject(ErrorType.EVERYTHING_ELSE, ErrorSubType.DEFAULT)
                }
            } else if(throwable is IOException) {
                return ErrorObject(ErrorType.IO, ErrorSubType.DEFAULT)
            }
            return ErrorObject(ErrorType.EVERYTHING_ELSE, ErrorSubType.DEFAULT)
        }

        /**
         * Gives the same result as fromThrowable.
         */
        fun toErrorObject(throwable: Throwable): ErrorObject = fromThrowable(throwable)
    }

    enum class ErrorType {
        EMAIL, CREDENTIAL, PLACE, ALBUM, RESOURCE, NEWS, EVENT, OFFER, CURRENT_PASSWORD,
        IO, FACEBOOK_ID, PHOTO, OWNER_ID, USED_AT, ORDER, EVERYTHING_ELSE, USER_NAME,
        /**
         * DEFAULT marks a key with no matching name; the parser never stores it as errorType.
         */
        WRONG_VERSION, DEFAULT
    }

    enum class ErrorSubType {
        CONFIRMATION, BLANK, PRESENT, ACCEPTED, EMPTY, EQUAL_TO, EVEN, EXCLUSION,
        GREATER_THAN, GREATER_THAN_OR_EQUAL_TO, INCLUSION, INVALID, LESS_THAN,
        LESS_THAN_OR_EQUAL_TO, MODEL_INVALID, NOT_A_NUMBER, NOT_AN_INTEGER, ODD,
        REQUIRED, TAKEN, TOO_LONG, TOO_SHORT, WRONG_LENGTH, OTHER_THAN, NOT_FOUND,
        /**
         * The parser stores this DEFAULT when a nested key matches no subtype name.
         */
        COUNT, DEFAULT
    }
}
