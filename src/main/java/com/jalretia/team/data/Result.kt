/*
 * Wraps an operation's outcome as Success holding data or Failure holding a TeamErrorResponse,
 * which defaults to an empty one.
 */
package com.jalretia.team.data

import com.jalretia.team.data.models.TeamErrorResponse

sealed class Result<out R> {
    data class Success<out T>(val data: T) : Result<T>()
    data class Failure(
            val error: TeamErrorResponse = TeamErrorResponse()
    ) : Result<Nothing>()

    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Failure -> "Error[exception=$error]"
        }
    }
}
