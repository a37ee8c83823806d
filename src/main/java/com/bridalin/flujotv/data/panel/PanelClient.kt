/*
 * Implements a JSON-over-HTTP client for a panel that pairs a device and then supplies its stream
 * and playlist configuration. Each public call switches to the IO dispatcher and wraps its work in
 * runCatching, so any thrown exception comes back as a failed Result rather than propagating.
 * Every call goes through http, which builds the request and turns connection errors into
 * PanelException. The call then checks the status code, reads the body with json, and builds an
 * exception with errorFor when the code is unexpected. start returns a poll token and an interval
 * meant for poll, while config and unpair send a bearer token.
 */
package com.bridalin.flujotv.data.panel

import com.bridalin.flujotv.BuildConfig
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Cliente API del Panel FlujoTV. Endpoints:
 *
 *   POST /api/pair/start        {platform:"android", app_version} → {code, poll_token, expires_in, interval}
 *   POST /api/pair/poll         {poll_token} → {status, device_token, device_name}
 *   GET  /api/config            (Bearer) → {device, iptv[], servers[], m3u[], settings}
 *   POST /api/unpair            (Bearer)
 *
 * Sin red se lanza [PanelException] con mensaje en español.
 */
object PanelClient {

    /** Panel por defecto. */
    const val DEFAULT_PANEL = "https://control.example"

    /**
     * httpCode stays 0 when no HTTP status was received, which is the connection-failure case in
     * http. revoked is true only for 401 responses.
     */
    class PanelException(message: String, val httpCode: Int = 0, val revoked: Boolean = false) : IOException(message)

    // ── Modelos de respuesta ────────────────────────────────────────────────

    data class PairStart(val code: String, val pollToken: String, val expiresIn: Int, val interval: Int)
    /**
     * The empty defaults are what poll returns for its synthesized "expired" status on 404.
     */
    data class PairPoll(val status: String, val deviceToken: String = "", val deviceName: String = "")

    data class IptvEntry(
        val id: String,
        val name: String,
        val url: String,
        val altUrls: List<String>,
        val username: String,
        val password: String,
        val output: String,   // por defecto "ts"
    )

    data class ServerEntry(val id: String, val name: String, val url: String, val username: String, val password: String)
    data class M3uEntry(val id: String, val name: String, val url: String)

    data class PanelConfig(
        val deviceName: String,
        val iptv: List<IptvEntry>,
        val servers: List<ServerEntry>,
        val m3u: List<M3uEntry>,
        val message: String,
    )

    // ── Llamadas ────────────────────────────────────────────────────────────

    suspend fun start(base: String): Result<PairStart> = withContext(Dispatchers.IO) {
        runCatching {
            val body = JSONObject()
                .put("platform", "android")
                .put("app_version", BuildConfig.VERSION_NAME)
                .toString()
            val r = http(base, "POST", "/api/pair/start", body, token = null)
            if (r.code != 200) throw errorFor(r)
            val j = json(r)
            // Missing fields fall back to 600 for expires_in and 3 for interval. interval is
            // clamped to 2..15, so a server value of 1 becomes 2 and 60 becomes 15.
            PairStart(
                code = j.optString("code"),
                pollToken = j.optString("poll_token"),
                expiresIn = j.optInt("expires_in", 600),
                interval = j.optInt("interval", 3).coerceIn(2, 15),
            )
        }
    }

    suspend fun poll(base: String, pollToken: String): Result<PairPoll> = withContext(Dispatchers.IO) {
        runCatching {
            val r = http(base, "POST", "/api/pair/poll", JSONObject().put("poll_token", pollToken).toString(), token = null)
            when {
                // A 404 is reported as a successful result with status "expired", not as a
                // failure, so callers handle it as an ordinary poll outcome.
                r.code == 404 -> PairPoll("expired")
                r.code != 200 -> throw errorFor(r)
                else -> {
                    val j = json(r)
                    PairPoll(
                        status = j.optString("status"),
                        deviceToken = j.optString("device_token"),
                        deviceName = j.optString("device_name"),
                    )
                }
            }
        }
    }

    suspend fun config(base: String, token: String): Result<PanelConfig> = withContext(Dispatchers.IO) {
        runCatching {
            val r = http(base, "GET", "/api/config", body = null, token = token, timeoutMs = 12000)
            // A 401 here always gets this fixed message and revoked=true, ignoring any message in
            // the body, unlike errorFor.
            if (r.code == 401) throw PanelException("El panel ha desvinculado este dispositivo. Vuelva a vincularlo.", 401, true)
            if (r.code != 200) throw errorFor(r)
            parseConfig(json(r))
        }
    }

    suspend fun unpair(base: String, token: String): Result<Unit> = withContext(Dispatchers.IO) {
        // The response code and body are ignored. Only an exception thrown by http makes this
        // result a failure, so a 500 still counts as success.
        runCatching { http(base, "POST", "/api/unpair", body = "{}", token = token, timeoutMs = 8000); Unit }
    }

    // ── HTTP núcleo ─────────────────────────────────────────────────────────

    internal data class Resp(val code: Int, val body: String)

    internal fun http(base: String, method: String, path: String, body: String?, token: String?, timeoutMs: Int = 15000): Resp {
        val url = URL(base.trimEnd('/') + path)
        val conn = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = method
            connectTimeout = timeoutMs
            readTimeout = timeoutMs
            setRequestProperty("Accept", "application/json")
            setRequestProperty("User-Agent", "FlujoTV-Android/${BuildConfig.VERSION_NAME}")
            setRequestProperty("X-App-Version", BuildConfig.VERSION_NAME)
            // A null or blank token sends no Authorization header, which is how start and poll go
            // out unauthenticated.
            if (!token.isNullOrBlank()) setRequestProperty("Authorization", "Bearer $token")
            // doOutput must be set before the output stream is opened. It is enabled only when
            // there is a body, so the GET in config sends none.
            if (body != null) {
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
            }
        }
        return try {
            try {
                if (body != null) conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                val code = conn.responseCode
                // Non-2xx responses are read from errorStream, which can be null. In that case the
                // body becomes an empty string rather than failing.
                val stream = if (code in 200..299) conn.inputStream else conn.errorStream
                Resp(code, stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty())
            } catch (e: IOException) {
                // Any IOException, including timeouts and read errors, becomes a PanelException
                // with httpCode 0, and the original exception is not attached.
                throw PanelException("No se pudo conectar con el panel. Revise su conexión a Internet.")
            }
        } finally {
            // disconnect runs on both success and failure, after the body has been fully read into
            // Resp.
            conn.disconnect()
        }
    }

    /**
     * An empty or non-JSON body yields an empty object, so later opt* calls return defaults
     * instead of throwing.
     */
    internal fun json(r: Resp): JSONObject = try {
        JSONObject(r.body)
    } catch (e: Exception) {
        JSONObject()
    }

    internal fun errorFor(r: Resp): PanelException {
        // The panel's "message" field is preferred. If it is absent or blank, for example a 500
        // with an HTML body, the generic text including the status code is used.
        val msg = json(r).optString("message").ifBlank { "El panel respondió con un error (HTTP ${r.code})." }
        return PanelException(msg, r.code, r.code == 401)
    }

    // ── Parsing del config ──────────────────────────────────────────────────

    private fun strList(a: JSONArray?): List<String> {
        if (a == null) return emptyList()
        val out = mutableListOf<String>()
        // Blank items are skipped, and the remaining items keep their order.
        for (i in 0 until a.length()) a.optString(i).takeIf { it.isNotBlank() }?.let(out::add)
        return out
    }

    fun parseConfig(j: JSONObject): PanelConfig {
        // Array elements that are not JSON objects are skipped silently.
        fun forEach(a: JSONArray?, block: (JSONObject) -> Unit) {
            if (a == null) return
            for (i in 0 until a.length()) a.optJSONObject(i)?.let(block)
        }

        val iptv = mutableListOf<IptvEntry>()
        forEach(j.optJSONArray("iptv")) { o ->
            val url = o.optString("url").trim()
            // Entries whose trimmed url is blank are dropped. output falls back to "ts" only when
            // the key is absent.
            if (url.isNotBlank()) iptv += IptvEntry(
                id = o.optString("id"), name = o.optString("name"), url = url,
                altUrls = strList(o.optJSONArray("alt_urls")),
                username = o.optString("username"), password = o.optString("password"),
                output = o.optString("output", "ts"),
            )
        }

        val servers = mutableListOf<ServerEntry>()
        forEach(j.optJSONArray("servers")) { o ->
            val url = o.optString("url").trim()
            if (url.isNotBlank()) servers += ServerEntry(
                id = o.optString("id"), name = o.optString("name"), url = url,
                username = o.optString("username"), password = o.optString("password"),
            )
        }

        val m3u = mutableListOf<M3uEntry>()
        // Unlike iptv and servers, m3u entries are kept even when url is blank, and their url is
        // not trimmed.
        forEach(j.optJSONArray("m3u")) { o ->
            m3u += M3uEntry(id = o.optString("id"), name = o.optString("name"), url = o.optString("url"))
        }

        // A missing "device" or "settings" object yields an empty deviceName or message.
        return PanelConfig(
            deviceName = j.optJSONObject("device")?.optString("name").orEmpty(),
            iptv = iptv,
            servers = servers,
            m3u = m3u,
            message = j.optJSONObject("settings")?.optString("message").orEmpty(),
        )
    }
}
