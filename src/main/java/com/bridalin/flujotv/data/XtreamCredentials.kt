/*
 * Holds login details for one media server, an Xtream source with m3u8 output by default;
 * isJellyfin and isXtream are derived from sourceType, so at most one is true.
 */
package com.bridalin.flujotv.data

data class XtreamCredentials(
    val serverUrl: String       = "",
    val username:  String       = "",
    val password:  String       = "",
    val isLoggedIn: Boolean     = false,
    val outputExtension: String = "m3u8",
    val sourceType: MediaSourceType = MediaSourceType.XTREAM,  // ← tipo de servidor
    val accessToken: String = "",
    val userId: String = ""
) {
    val isJellyfin: Boolean get() = sourceType == MediaSourceType.JELLYFIN
    val isXtream: Boolean get() = sourceType == MediaSourceType.XTREAM
}
