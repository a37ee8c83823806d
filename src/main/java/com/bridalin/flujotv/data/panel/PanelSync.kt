package com.bridalin.flujotv.data.panel

import com.bridalin.flujotv.data.SessionStore
import com.bridalin.flujotv.data.jellyfin.JellyfinApiClient
import com.bridalin.flujotv.data.jellyfin.authenticate
import com.bridalin.flujotv.data.xtream.XtreamApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Synchronises the TV with its binding panel.
 */
object PanelSync {

    private const val LOGIN_TIMEOUT_MS = 20_000L

    /** Last config applied or fetched from the panel. */
    @Volatile var lastConfig: PanelClient.PanelConfig? = null
        private set

    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Runs [block] in [ioScope] and stops waiting after [ms]; null on timeout, in which
     * case the block is cancelled without the caller having to wait for it to finish.
     */
    private suspend fun <T> withRealTimeout(ms: Long, block: suspend () -> T): T? {
        // The block runs in ioScope rather than the caller's scope, so a timeout stops the wait
        // without waiting for a child to finish. SupervisorJob keeps one failed login from
        // cancelling the scope for later calls.
        val d = ioScope.async { block() }
        val r = withTimeoutOrNull(ms) { d.await() }
        // Cancellation is cooperative, so a blocking network call may keep running until it next
        // checks for cancellation.
        if (r == null) d.cancel()
        return r
    }

    /** Entries the device can currently choose between, in panel order. */
    fun entries(cfg: PanelClient.PanelConfig): List<ServerChoice.Entry> = ServerChoice.buildEntries(cfg)

    /**
     * Log in to one entry and store the session.
     * Returns null on success, an error message otherwise.
     *
     * [timeoutMs] bounds the whole login; a timeout answers "Sin respuesta (tiempo agotado)".
     */
    suspend fun loginEntry(store: SessionStore, e: ServerChoice.Entry, timeoutMs: Long = LOGIN_TIMEOUT_MS): String? {
        if (e.kind == ServerChoice.Kind.IPTV) {
            val r = withRealTimeout(timeoutMs) { XtreamApiClient.authenticate(e.url, e.username, e.password) }
                ?: return "Sin respuesta (tiempo agotado)"
            // Non-local return: a failed authentication returns its message from loginEntry.
            val auth = r.getOrElse { return it.message ?: "Sin respuesta" }
            // Case-insensitive override from the entry. Any other value, including blank, uses the
            // server's preferred extension.
            val ext = when (e.output.lowercase()) {
                "m3u8" -> "m3u8"; "ts" -> "ts"; else -> auth.preferredExtension
            }
            // Stores the URL reported by authentication, not e.url.
            store.saveLogin(auth.serverUrl, e.username, e.password, ext)
            return null
        }
        val r = withRealTimeout(timeoutMs) { JellyfinApiClient.authenticate(e.url, e.username, e.password) }
            ?: return "Sin respuesta (tiempo agotado)"
        val auth = r.getOrElse { return it.message ?: "Sin respuesta" }
        store.saveJellyfinLogin(auth.serverUrl, e.username, e.password, auth.accessToken, auth.userId)
        return null
    }

    /** Checks that an entry answers; null when it does, an error message otherwise. */
    suspend fun checkEntry(e: ServerChoice.Entry, timeoutMs: Long = 15_000L): String? {
        val r = withRealTimeout(timeoutMs) {
            if (e.kind == ServerChoice.Kind.IPTV) {
                // map { } drops the auth value, so both branches give Result<Unit>.
                XtreamApiClient.authenticate(e.url, e.username, e.password).map { }
            } else {
                JellyfinApiClient.authenticate(e.url, e.username, e.password).map { }
            }
        } ?: return "Sin respuesta"
        // Null on success. A failure without a message gives "Error".
        return r.exceptionOrNull()?.let { it.message ?: "Error" }
    }

    /**
     * NeedsChoice has no entries here; applyPreferred replaces it with the config's full list.
     */
    private fun toOutcome(res: ServerChoice.Resolution): Outcome = when (res) {
        is ServerChoice.Resolution.LoggedIn -> Outcome.LoggedIn(res.entry.label, res.notice)
        is ServerChoice.Resolution.NeedsChoice -> Outcome.NeedsChoice(emptyList())
        is ServerChoice.Resolution.Failed -> {
            // empty means the config had no entries; otherwise every entry failed.
            val msg = if (res.empty) {
                "Dispositivo vinculado, pero el panel aún no tiene proveedores " +
                    "IPTV ni servidores. Añada uno en el panel y pulse «Reintentar»."
            } else {
                "El panel tiene proveedores, pero ninguno respondió" +
                    if (res.lastError.isNotBlank()) ": ${res.lastError}" else "."
            }
            // Only syncOnStart reports revoked = true.
            Outcome.Failed(msg, revoked = false)
        }
    }

    /**
     * Apply a freshly-fetched config, resolving automatically without asking for a choice.
     */
    suspend fun applyConfig(store: SessionStore, cfg: PanelClient.PanelConfig): Outcome {
        // Set before resolving, so lastConfig is this config even when every login fails.
        lastConfig = cfg
        val list = entries(cfg)
        val res = ServerChoice.resolve(list, ServerChoice.AUTO_KEY, false) { loginEntry(store, it) }
        return toOutcome(res)
    }

    /**
     * Re-apply using the device's saved preference. When a choice is needed the
     * answer is [Outcome.NeedsChoice] with every entry of the config.
     */
    suspend fun applyPreferred(
        store: SessionStore,
        cfg: PanelClient.PanelConfig,
        askWhenUnsaved: Boolean = true,
    ): Outcome {
        lastConfig = cfg
        val list = entries(cfg)
        val stored = store.serverChoice()
        val res = ServerChoice.resolve(list, stored, askWhenUnsaved) { loginEntry(store, it) }
        return if (res is ServerChoice.Resolution.NeedsChoice) {
            Outcome.NeedsChoice(list)
        } else {
            toOutcome(res)
        }
    }

    /** Fetch the panel config for the linked device. */
    suspend fun fetchConfig(store: SessionStore): Result<PanelClient.PanelConfig> {
        val (base, token) = store.panelInfo()
        if (token.isBlank()) return Result.failure(PanelClient.PanelException("Este equipo no está vinculado con el panel."))
        val cfg = PanelClient.config(base, token)
        // Only a successful fetch replaces lastConfig; a failure keeps the previous one.
        cfg.getOrNull()?.let { lastConfig = it }
        return cfg
    }

    sealed class Outcome {
        data class LoggedIn(val label: String, val notice: String? = null) : Outcome()
        /** The user has to pick one of [entries]. */
        data class NeedsChoice(val entries: List<ServerChoice.Entry>) : Outcome()
        data class Failed(val message: String, val revoked: Boolean = false) : Outcome()
    }

    /**
     * Network check on app start. A revoked token clears the panel binding and logs out.
     * Returns null when there is no panel binding at all.
     */
    suspend fun syncOnStart(store: SessionStore): Outcome? {
        val (base, token) = store.panelInfo()
        if (token.isBlank()) return null
        val cfg = PanelClient.config(base, token)
        // The returns inside onFailure leave syncOnStart, so getOrThrow below only runs on
        // success.
        cfg.onFailure { e ->
            if (e is PanelClient.PanelException && e.revoked) {
                // The device was untied from the panel: drop the binding.
                store.clearPanel()
                store.logout()
                return Outcome.Failed(e.message ?: "Dispositivo desvinculado", revoked = true)
            }
            // Other failures keep the binding and the saved session.
            return Outcome.Failed(e.message ?: "Panel no disponible")
        }
        return applyPreferred(store, cfg.getOrThrow(), askWhenUnsaved = true)
    }
}
