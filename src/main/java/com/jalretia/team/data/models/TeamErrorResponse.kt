/*
 * Holds an error body whose JSON "error" value is read into code.
 */
package com.jalretia.team.data.models

import com.google.gson.annotations.SerializedName

data class TeamErrorResponse(
    @SerializedName("error")
    val code: String = "unknown_error"
)
