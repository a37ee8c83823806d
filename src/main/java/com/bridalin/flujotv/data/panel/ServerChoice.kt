package com.bridalin.flujotv.data.panel

import java.net.URI
import java.util.Locale

/**
 * Mezcla los servidores IPTV y Jellyfin que se reciben del panel en una lista única
 * que el usuario ve y puede elegir.
 *
 * La elección se guarda en ajustes bajo una clave estable ([keyFor]) por tipo + URL + usuario.
 *
 * La decisión de navegación vive en [resolve], que recibe el probador de login por
 * servidor como lambda.
 */
object ServerChoice {

    enum class Kind(val badge: String) {
        IPTV("IPTV"),
        JELLYFIN("Jellyfin"),
    }

    /** Un servidor listo para mostrar y elegir. */
    data class Entry(
        /** Clave estable para persistir la selección. */
        val key: String,
        val kind: Kind,
        /** Nombre que ve el usuario (con índice si hay varias direcciones). */
        val label: String,
        /** Host legible (host:puerto). */
        val host: String,
        /** URL recortada usada para el login. */
        val url: String,
        val username: String,
        val password: String,
        /** Formato de salida IPTV. Vacío en Jellyfin. */
        val output: String = "",
        /** Índice de la dirección (0 = principal, 1+ = alternativas). IPTV. */
        val altIndex: Int = 0,
    )

    /** Resultado de [resolve]. */
    sealed class Resolution {
        data class LoggedIn(val entry: Entry, val notice: String? = null) : Resolution()
        /** Hay que mostrar el selector para que el usuario elija. */
        data object NeedsChoice : Resolution()
        /** Todos los intentos fallaron. */
        data class Failed(val lastError: String, val empty: Boolean) : Resolution()
    }

    /** Centinela de "Automático" guardado en ajustes. */
    const val AUTO_KEY = "auto"

    /** Normaliza la URL solo a efectos de clave (no decide conectividad). */
    fun normalizeUrl(url: String): String {
        var u = url.trim().trimEnd('/')
        if (u.isNotEmpty() && !u.contains("://")) u = "http://$u"
        // The whole URL is lowercased, path included, so paths that differ only in case share a
        // key.
        return u.lowercase(Locale.ROOT)
    }

    /** Clave estable por tipo + URL (+ usuario útil para distinguir cuentas del mismo host). */
    fun keyFor(kind: Kind, url: String, username: String): String =
        "${kind.name.lowercase(Locale.ROOT)}|${normalizeUrl(url)}|${username.trim()}"

    /** Host legible (host:puerto, sin puerto si es el predeterminado). */
    fun hostOf(url: String): String {
        val raw = url.trim()
        if (raw.isEmpty()) return ""
        val withScheme = if (raw.contains("://")) raw else "http://$raw"
        return try {
            val uri = URI(withScheme)
            // Host names URI cannot parse leave host null. Fall back to the text between the
            // scheme and the first slash.
            val host = uri.host ?: return raw.substringAfter("://").substringBefore('/')
            val defaultPort = if (uri.scheme?.lowercase(Locale.ROOT) == "https") 443 else 80
            if (uri.port > 0 && uri.port != defaultPort) "$host:${uri.port}" else host
        } catch (e: Exception) {
            raw.substringAfter("://").substringBefore('/')
        }
    }

    /**
     * Convierte la configuración del panel en la lista a mostrar/elegir.
     * Cada IPTV aporta su URL principal y sus alternativas (las vacías se omiten).
     * Todo se desduplica por [keyFor].
     */
    fun buildEntries(cfg: PanelClient.PanelConfig): List<Entry> {
        val out = mutableListOf<Entry>()
        cfg.iptv.forEachIndexed { i, p ->
            val name = p.name.trim().ifBlank { "IPTV ${i + 1}" }
            (listOf(p.url) + p.altUrls).forEachIndexed { alt, url ->
                if (url.isBlank()) return@forEachIndexed
                out += Entry(
                    key = keyFor(Kind.IPTV, url, p.username),
                    kind = Kind.IPTV,
                    label = if (alt == 0) name else "$name (alternativa $alt)",
                    host = hostOf(url),
                    url = url.trim(),
                    username = p.username,
                    password = p.password,
                    output = p.output,
                    altIndex = alt,
                )
            }
        }
        cfg.servers.forEachIndexed { i, s ->
            out += Entry(
                key = keyFor(Kind.JELLYFIN, s.url, s.username),
                kind = Kind.JELLYFIN,
                label = s.name.trim().ifBlank { "Jellyfin ${i + 1}" },
                host = hostOf(s.url),
                url = s.url.trim(),
                username = s.username,
                password = s.password,
            )
        }
        // distinctBy keeps the first entry per key, so IPTV wins over Jellyfin and a principal URL
        // wins over an alternative that repeats it.
        return out.distinctBy { it.key }
    }

    /** `true` si conviene mostrar el selector (hay MÁS de un servidor que elegir). */
    fun needsSelector(entries: List<Entry>): Boolean = entries.size > 1

    /**
     * Resuelve qué servidor intentar primero y en qué orden, probando el login en
     * cada uno. [tryLogin] devuelve `null` si conectó y un mensaje si falló.
     *
     * @param savedKey       última elección persistida ("" o [AUTO_KEY] = automático).
     * @param askWhenUnsaved si no hay elección Y hay varios servidores, se pide
     *                       elegir ([Resolution.NeedsChoice]) en vez de autologear.
     *                       Con un solo servidor y `true`, se autologea directamente.
     */
    suspend fun resolve(
        entries: List<Entry>,
        savedKey: String,
        askWhenUnsaved: Boolean,
        tryLogin: suspend (Entry) -> String?,
    ): Resolution {
        // empty = true tells "no servers" apart from "all logins failed".
        if (entries.isEmpty()) return Resolution.Failed("", empty = true)

        val key = savedKey.trim()
        // Primera apertura con varios servidores: que el usuario elija.
        if (key.isEmpty() && askWhenUnsaved && needsSelector(entries)) {
            // AUTO_KEY counts as a saved choice, so it never asks here and logs in automatically.
            return Resolution.NeedsChoice
        }

        // Orden de intento: si hay selección guardada (y sigue existiendo), la primera.
        var notice: String? = null
        var lastError = ""
        val ordered = when {
            key.isEmpty() || key == AUTO_KEY -> entries
            else -> {
                val saved = entries.firstOrNull { it.key == key }
                when {
                    saved != null -> {
                        // The saved entry is tried alone first and left out of the loop, so it is
                        // never tried twice.
                        val err = tryLogin(saved)
                        // Success with the saved entry carries no notice.
                        if (err == null) return Resolution.LoggedIn(saved)
                        lastError = err
                        // La elegida está caída: avisar y caer a los demás.
                        notice = "No se pudo conectar con el servidor elegido «${saved.label}»."
                        entries.filter { it.key != saved.key }
                    }
                    else -> {
                        // La elección ya no existe en el panel: reanuda con aviso.
                        notice = "El servidor elegido ya no está en el panel."
                        entries
                    }
                }
            }
        }

        for (e in ordered) {
            val err = tryLogin(e)
            if (err == null) {
                // The notice is only set when the saved entry failed or is gone. It is then
                // extended with the entry actually used.
                val n = notice?.let { "$it Se usa «${e.label}» automáticamente." }
                return Resolution.LoggedIn(e, n)
            }
            lastError = err
        }
        // With a single saved entry that failed, the loop is empty and lastError is still that
        // entry's error.
        return Resolution.Failed(lastError, empty = false)
    }
}
