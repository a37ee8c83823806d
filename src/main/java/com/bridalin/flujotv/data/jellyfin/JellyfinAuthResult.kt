/*
 * Carries server URL, user identity, access token and an optional server name.
 */
package com.bridalin.flujotv.data.jellyfin

data class JellyfinAuthResult(
    val serverUrl: String,
    val userId: String,
    val userName: String,
    val accessToken: String,
    val serverName: String? = null
)
