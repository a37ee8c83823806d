/*
 * Logs a user into a Jellyfin server by name and password on the IO dispatcher, posting a JSON
 * body to the AuthenticateByName endpoint with the same authorization value sent under both
 * Authorization and X-Emby-Authorization. The reply is turned into a JellyfinAuthResult; HTTP
 * errors, an empty body, or a missing token or user id all end up as a failed Result rather than a
 * thrown exception.
 */
package com.bridalin.flujotv.data.jellyfin

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun JellyfinApiClient.authenticate(serverUrl: String, username: String, password: String): Result<JellyfinAuthResult> = withContext(Dispatchers.IO) {
    // runCatching wraps the whole exchange, so network failures from execute() and every error()
    // call below become Result.failure.
    runCatching {
        // The normalized base, not the raw input, is what the result stores as serverUrl.
        val base = JellyfinApiClient.normalizeBaseUrl(serverUrl)
        val bodyJson = JsonObject().apply {
            // The username is trimmed here and in the name fallback below, while the password is
            // sent exactly as typed.
            addProperty("Username", username.trim())
            addProperty("Pw", password)
        }
        val auth = authHeader()
        val req = Request.Builder()
            .url("$base/Users/AuthenticateByName")
            .header("Content-Type", "application/json")
            .header("Authorization", auth)
            .header("X-Emby-Authorization", auth)
            .post(bodyJson.toString().toRequestBody(JellyfinApiClient.jsonMedia))
            .build()
        JellyfinApiClient.http.newCall(req).execute().use { resp ->
            val body = resp.body?.string() ?: ""
            if (!resp.isSuccessful) {
                // For example, 401 or 403 gives the wrong-credentials message, and 500 gives
                // "Error Jellyfin (500)".
                val msg = when (resp.code) {
                    400 -> "Error Jellyfin (400): cabecera o cuerpo de autenticación inválido"
                    401, 403 -> "Usuario o contraseña incorrectos"
                    else -> "Error Jellyfin (${resp.code})"
                }
                error(msg)
            }
            // A successful status with a blank body fails here, before the JSON parser sees it.
            if (body.isBlank()) error("Respuesta vacía de Jellyfin")
            val root = JsonParser.parseString(body).asJsonObject
            // A blank token counts as missing because takeIf turns it into null.
            val token = root.get("AccessToken")?.asString?.takeIf { it.isNotBlank() }
                ?: error("Jellyfin no devolvió AccessToken")
            val user = root.getAsJsonObject("User") ?: error("Jellyfin no devolvió User")
            val userId = user.get("Id")?.asString?.takeIf { it.isNotBlank() }
                ?: error("Jellyfin no devolvió User.Id")
            val name = user.get("Name")?.asString ?: username.trim()
            // Falls back to the server id when the session carries no server name
            val serverName = root.getAsJsonObject("SessionInfo")?.get("ServerName")?.asString
                ?: root.get("ServerId")?.asString
            JellyfinAuthResult(
                serverUrl = base,
                userId = userId,
                userName = name,
                accessToken = token,
                serverName = serverName,
            )
        }
    }
}
