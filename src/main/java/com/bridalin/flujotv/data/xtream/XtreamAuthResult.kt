/*
 * Holds account and server details from a login, plus a derived check of whether access is
 * granted.
 */
package com.bridalin.flujotv.data.xtream

data class XtreamAuthResult(
    val username: String,
    val status: String,
    val auth: Int,
    val expDate: String?,
    val maxConnections: String?,
    val activeCons: String?,
    val isTrial: String?,
    val allowedOutputFormats: List<String>,
    val serverUrl: String,
    val serverProtocol: String?,
    val httpsPort: String?,
    val port: String?,
    val preferredExtension: String,
) {
    /**
     * Requires auth 1 and status Active, in any letter case.
     */
    val isAuthenticated: Boolean get() = auth == 1 && status.equals("Active", ignoreCase = true)
}
