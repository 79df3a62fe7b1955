/*
 * Holds the body of a login request. Gson annotations map each property to a snake_case JSON key.
 * Only authMethod has to be supplied, because every other field has a default.
 */
package com.jalretia.team.data.models

import com.google.gson.annotations.SerializedName

/**
 * The API version fields set an accepted range, 1 through 18 by default, with a separate upper
 * bound of 22 for the carbonio API.
 */
data class LoginRequest(
    @SerializedName("auth_method")
    val authMethod: String,
    val email: String? = null,
    val name: String? = null,
    @SerializedName("min_api_version")
    val minApiVersion: Int = 1,
    @SerializedName("max_api_version")
    val maxApiVersion: Int = 18,
    @SerializedName("max_carbonio_api_version")
    val maxCarbonioApiVersion: Int = 22,
    @SerializedName("device_type")
    val deviceType: String = "mobile",
    @SerializedName("firebase_token")
    val firebaseToken: String? = null,
    @SerializedName("device_id")
    val deviceId: String? = null,
    @SerializedName("auto_join")
    val autoJoin: Boolean? = null
)
