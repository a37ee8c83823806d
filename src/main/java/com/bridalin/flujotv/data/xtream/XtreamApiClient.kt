/*
 * Talks to an Xtream-style IPTV server over HTTP: it builds direct playback URLs, checks
 * credentials and loads the live and VOD catalogs from player_api.php, and maps playlist stream
 * IDs to /play/ URLs from get.php. Every JSON request goes through fetch, which builds the query
 * and returns the raw body; getJsonObject and getJsonArray parse that body, and the asXOrNull
 * helpers turn loose JSON values into Kotlin values or null. The suspend entry points move the
 * blocking calls onto Dispatchers.IO and return failures as Result. All requests share one
 * OkHttpClient, and only the play-token lookup keeps state between calls, in a time-limited cache.
 */
package com.bridalin.flujotv.data.xtream

import android.net.Uri
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.bridalin.flujotv.data.MediaUrls
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/** Cliente mínimo de la API Xtream Codes (`player_api.php`). */
object XtreamApiClient {

    /**
     * One client is shared by every request, so its connection pool is reused. The 90-second read
     * timeout leaves time for large catalog and playlist responses, and redirects are followed.
     */
    private val http = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(90, TimeUnit.SECONDS)
        .writeTimeout(20, TimeUnit.SECONDS)
        .followRedirects(true)
        .build()

    fun normalizeBaseUrl(raw: String): String {
        var u = raw.trim().trimEnd('/')
        if (!u.startsWith("http://", ignoreCase = true) && !u.startsWith("https://", ignoreCase = true)) {
            u = "https://$u"
        }
        return u.trimEnd('/')
    }

    /**
     * Builds base/movie/user/pass/id.ext. A leading dot on the extension is dropped, so ".mp4" and
     * "mp4" both give ".../123.mp4". Uri.encode percent-encodes the credentials so characters such
     * as '/' cannot split the path.
     */
    fun vodStreamUrl(baseUrl: String, username: String, password: String, streamId: Int, ext: String): String {
        val base = normalizeBaseUrl(baseUrl)
        val e = if (ext.startsWith(".")) ext.drop(1) else ext.ifBlank { "" }
        return "$base/movie/${Uri.encode(username)}/${Uri.encode(password)}/$streamId.$e"
    }

    /**
     * Same shape as the movie URL under /series/, but the episode ID is a String and is inserted
     * without encoding.
     */
    fun seriesEpisodeUrl(baseUrl: String, username: String, password: String, episodeId: String, ext: String): String {
        val base = normalizeBaseUrl(baseUrl)
        val e = (if (ext.startsWith(".")) ext.drop(1) else ext).ifBlank { "" }
        return "$base/series/${Uri.encode(username)}/${Uri.encode(password)}/$episodeId.$e"
    }

    /**
     * Both patterns capture the digits of a quoted attribute in an #EXTINF line. The xui-id
     * pattern is tried before stream-id/stream_id.
     */
    private val XUI_ID = Regex("""xui-id="(\d+)"""")
    private val STREAM_ID_ATTR = Regex("""(?:stream-id|stream_id)="(\d+)"""")

    /**
     * Maps "base|user|pass" to the time it was stored and the ID-to-URL map. Every read and write
     * synchronizes on this map.
     */
    private val playTokenCache = HashMap<String, Pair<Long, Map<Int, String>>>()
    /**
     * 30 minutes, which is 1,800,000 ms.
     */
    private const val PLAY_TOKEN_TTL_MS = 30 * 60 * 1000L

    /**
     * Blocking call that must run off the main thread, and it can throw an IOException from the
     * network. A cached map younger than the TTL is returned without a request. Otherwise the
     * m3u_plus playlist is streamed line by line. The lock is not held during the download, so two
     * callers can both fetch, and the last one to finish fills the cache.
     */
    fun fetchPlayTokenUrls(baseUrl: String, username: String, password: String): Map<Int, String> {
        val base = normalizeBaseUrl(baseUrl)
        val key = "$base|$username|$password"
        synchronized(playTokenCache) {
            playTokenCache[key]?.let { (ts, map) ->
                if (System.currentTimeMillis() - ts < PLAY_TOKEN_TTL_MS && map.isNotEmpty()) return map
            }
        }
        // An unparseable base gives an empty map instead of an exception.
        val root = (base + "/get.php").toHttpUrlOrNull() ?: return emptyMap()
        val url = root.newBuilder()
            .addQueryParameter("username", username)
            .addQueryParameter("password", password)
            .addQueryParameter("type", "m3u_plus")
            .addQueryParameter("output", "ts")
            .build()
        val req = Request.Builder()
            .url(url)
            .header("User-Agent", "")
            .get()
            .build()
        // Only filled from the response, and published to the cache only when it is not empty, so
        // an empty result is never cached.
        val out = HashMap<Int, String>()
        http.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) return emptyMap()
            val src = resp.body?.source() ?: return emptyMap()
            var pendingId: Int? = null
            while (true) {
                val line = src.readUtf8Line() ?: break
                val t = line.trim()
                when {
                    t.startsWith("#EXTINF", ignoreCase = true) -> {
                        val match = XUI_ID.find(t) ?: STREAM_ID_ATTR.find(t)
                        pendingId = match?.groupValues?.get(1)?.toIntOrNull()
                    }
                    t.startsWith("http", ignoreCase = true) -> {
                        val id = pendingId
                        if (id != null && t.contains("/play/")) out[id] = t
                        // Cleared after every URL line, even one without /play/, so an ID is never
                        // matched to a later entry's URL.
                        pendingId = null
                    }
                }
            }
        }
        if (out.isNotEmpty()) {
            synchronized(playTokenCache) {
                playTokenCache[key] = System.currentTimeMillis() to out
            }
        }
        return out
    }

    fun liveStreamUrl(baseUrl: String, username: String, password: String, streamId: Int, ext: String): String {
        val base = normalizeBaseUrl(baseUrl)
        val e = (if (ext.startsWith(".")) ext.drop(1) else ext).ifBlank { "" }
        val user = Uri.encode(username)
        val pass = Uri.encode(password)
        return "$base/live/$user/$pass/$streamId.$e"
    }

    /**
     * Calls player_api.php with no action. Any error(), parse or network exception becomes a
     * failed Result. The account must have user_info with auth equal to 1. A blank status counts
     * as active, and any other status than "Active" (ignoring case) fails.
     */
    suspend fun authenticate(serverUrl: String, username: String, password: String): Result<XtreamAuthResult> =
        withContext(Dispatchers.IO) {
            runCatching {
                val base = normalizeBaseUrl(serverUrl)
                val json = getJsonObject(base, username, password, action = null)
                    ?: error("Respuesta vacía del servidor")
                val user = json.getAsJsonObject("user_info") ?: error("Credenciales incorrectas o servidor no válido")
                val auth = user.get("auth")?.asIntOrNull() ?: 0
                val status = user.get("status")?.asStringOrNull().orEmpty()
                if (auth != 1) error("Usuario o contraseña incorrectos")
                if (status.isNotBlank() && !status.equals("Active", ignoreCase = true)) {
                    error("Cuenta no activa ($status)")
                }
                val formats = user.getAsJsonArray("allowed_output_formats")?.mapNotNull { it.asStringOrNull() }
                    ?: emptyList()
                // Falls back to the first allowed output format, or blank when the server lists
                // none.
                val preferred = when {
                    formats.any { it.equals("", ignoreCase = true) } -> ""
                    formats.any { it.equals("", ignoreCase = true) } -> ""
                    else -> formats.firstOrNull() ?: ""
                }
                val server = json.getAsJsonObject("server_info")
                XtreamAuthResult(
                    username = user.get("username")?.asStringOrNull() ?: username,
                    status = status.ifBlank { "Active" },
                    auth = auth,
                    expDate = user.get("exp_date")?.asStringOrNull(),
                    maxConnections = user.get("max_connections")?.asStringOrNull(),
                    activeCons = user.get("active_cons")?.asStringOrNull(),
                    isTrial = user.get("is_trial")?.asStringOrNull(),
                    allowedOutputFormats = formats,
                    serverUrl = base,
                    serverProtocol = server?.get("server_protocol")?.asStringOrNull(),
                    httpsPort = server?.get("https_port")?.asStringOrNull(),
                    port = server?.get("port")?.asStringOrNull(),
                    preferredExtension = preferred,
                )
            }
        }

    /**
     * Makes up to three requests in sequence. A failure on categories or live streams fails the
     * whole Result. A failure on the VOD list is caught and treated as an empty list.
     */
    suspend fun loadLiveCatalog(
        serverUrl: String,
        username: String,
        password: String,
        preferredExtension: String = "",
        includeVod: Boolean = true,
    ): Result<XtreamCatalog> =
        withContext(Dispatchers.IO) {
            runCatching {
                val base = normalizeBaseUrl(serverUrl)
                // getJsonArray returns null when the server answers with an object, and that case
                // is treated here as an empty list.
                val cats = getJsonArray(base, username, password, "get_live_categories") ?: JsonArray()
                val streams = getJsonArray(base, username, password, "get_live_streams") ?: JsonArray()
                val vodArr = if (includeVod) {
                    runCatching { getJsonArray(base, username, password, "get_vod_streams") }.getOrNull()
                        ?: JsonArray()
                } else {
                    JsonArray()
                }
                // Categories without both an ID and a name are dropped.
                val categories = cats.mapNotNull { el ->
                    val o = el.asJsonObjectOrNull() ?: return@mapNotNull null
                    XtreamLiveCategoryDto(
                        categoryId = o.get("category_id")?.asStringOrNull() ?: return@mapNotNull null,
                        categoryName = o.get("category_name")?.asStringOrNull() ?: return@mapNotNull null,
                    )
                }
                // Streams whose stream_id cannot be read as an Int are dropped. Numeric strings
                // are accepted, so "105" gives 105. num falls back to the stream ID, and a blank
                // name becomes "Canal <id>".
                val liveStreams = streams.mapNotNull { el ->
                    val o = el.asJsonObjectOrNull() ?: return@mapNotNull null
                    val sid = o.get("stream_id")?.asIntOrNull() ?: return@mapNotNull null
                    XtreamLiveStreamDto(
                        num = o.get("num")?.asIntOrNull() ?: sid,
                        name = o.get("name")?.asStringOrNull().orEmpty().ifBlank { "Canal $sid" },
                        streamId = sid,
                        streamIcon = MediaUrls.resolve(o.get("stream_icon")?.asStringOrNull(), base),
                        categoryId = o.get("category_id")?.asStringOrNull().orEmpty(),
                        epgChannelId = o.get("epg_channel_id")?.asStringOrNull(),
                    )
                }
                // Same rules as live streams, but a blank name becomes just the ID as text.
                val vodStreams = vodArr.mapNotNull { el ->
                    val o = el.asJsonObjectOrNull() ?: return@mapNotNull null
                    val sid = o.get("stream_id")?.asIntOrNull() ?: return@mapNotNull null
                    XtreamVodStreamDto(
                        num = o.get("num")?.asIntOrNull() ?: sid,
                        name = o.get("name")?.asStringOrNull().orEmpty().ifBlank { "" + sid },
                        streamId = sid,
                        streamIcon = MediaUrls.resolve(o.get("stream_icon")?.asStringOrNull(), base),
                        categoryId = o.get("category_id")?.asStringOrNull(),
                        rating = o.get("rating")?.asStringOrNull() ?: o.get("")?.asStringOrNull(),
                        containerExtension = o.get("container_extension")?.asStringOrNull(),
                    )
                }
                XtreamCatalog(
                    categories = categories,
                    streams = liveStreams,
                    vodStreams = vodStreams,
                    outputExtension = preferredExtension.ifBlank { "" },
                )
            }
        }

    /**
     * Blocking; it returns the raw body or throws on an invalid URL or a non-2xx status. With no
     * extras it delegates to fetch. Otherwise it builds the same query and appends each extra
     * pair. addQueryParameter appends, so a key that repeats username or password adds a second
     * value.
     */
    fun fetchRaw(
        serverUrl: String,
        username: String,
        password: String,
        action: String?,
        extra: Map<String, String> = emptyMap(),
    ): String {
        val base = normalizeBaseUrl(serverUrl)
        if (extra.isEmpty()) return fetch(base, username, password, action)
        val root = "$base/player_api.php".toHttpUrlOrNull() ?: error("URL de servidor no válida")
        val builder = root.newBuilder()
            .addQueryParameter("username", username)
            .addQueryParameter("password", password)
        if (!action.isNullOrBlank()) builder.addQueryParameter("action", action)
        extra.forEach { (k, v) -> builder.addQueryParameter(k, v) }
        val url = builder.build()
        val req = Request.Builder()
            .url(url)
            .header("User-Agent", "")
            .get()
            .build()
        http.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) error("Error de red (${resp.code})")
            return resp.body?.string().orEmpty()
        }
    }

    /**
     * A blank body or a non-object JSON value gives null. Malformed JSON makes JsonParser throw,
     * and the exception reaches the caller.
     */
    private fun getJsonObject(base: String, username: String, password: String, action: String?): JsonObject? {
        val body = fetch(base, username, password, action)
        if (body.isBlank()) return null
        val el = JsonParser.parseString(body)
        return el.asJsonObjectOrNull()
    }

    /**
     * A blank body or a primitive gives an empty array, but an object gives null, so callers can
     * tell an object reply apart from an empty one.
     */
    private fun getJsonArray(base: String, username: String, password: String, action: String?): JsonArray? {
        val body = fetch(base, username, password, action)
        if (body.isBlank()) return JsonArray()
        val el = JsonParser.parseString(body)
        return when {
            el.isJsonArray -> el.asJsonArray
            el.isJsonObject -> null
            else -> JsonArray()
        }
    }

    /**
     * Shared request path for the API helpers. The action parameter is added only when it is not
     * blank, which is how authenticate asks for the account summary. Non-2xx responses throw with
     * the HTTP code, and a missing body reads as "".
     */
    private fun fetch(base: String, username: String, password: String, action: String?): String {
        val root = "$base/player_api.php".toHttpUrlOrNull() ?: error("URL de servidor no válida")
        val builder = root.newBuilder()
            .addQueryParameter("username", username)
            .addQueryParameter("password", password)
        if (!action.isNullOrBlank()) builder.addQueryParameter("action", action)
        val url = builder.build()
        val req = Request.Builder()
            .url(url)
            .header("User-Agent", "")
            .get()
            .build()
        http.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) error("Error de red (${resp.code})")
            return resp.body?.string().orEmpty()
        }
    }

    private fun JsonElement.asJsonObjectOrNull(): JsonObject? =
        if (isJsonObject) asJsonObject else null

    /**
     * Accepts strings, numbers and booleans as text, so 5 gives "5" and true gives "true". JSON
     * null, objects and arrays give null.
     */
    private fun JsonElement.asStringOrNull(): String? {
        try {
            if (isJsonNull) return null
            if (isJsonPrimitive && asJsonPrimitive.isString) return asString
            if (isJsonPrimitive && asJsonPrimitive.isNumber) return asNumber.toString()
            if (isJsonPrimitive && asJsonPrimitive.isBoolean) return asBoolean.toString()
        } catch (e: Exception) {
            // Malformed values are treated as absent.
        }
        return null
    }

    /**
     * Numbers go through asInt. Strings must parse fully as an Int, so "12" gives 12 but "12.0"
     * gives null.
     */
    private fun JsonElement.asIntOrNull(): Int? {
        try {
            if (isJsonNull) return null
            if (isJsonPrimitive && asJsonPrimitive.isNumber) return asInt
            if (isJsonPrimitive && asJsonPrimitive.isString) return asString.toIntOrNull()
        } catch (e: Exception) {
            // Malformed values are treated as absent.
        }
        return null
    }
}
