package com.bridalin.flujotv.data.catalog

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Preferencias locales del usuario que no forman parte del catalogo:
 *   - Favoritos (canales, series, peliculas).
 *   - Historial de reproduccion (lista de ids recientes).
 *
 * Persistencia simple en SharedPreferences. Las claves se construyen como
 * "$type:$id" para distinguir entre canales/series/peliculas con el mismo id
 * numerico en una sola coleccion.
 */
object LocalPrefs {

    private const val FILE = "flujo_local"
    private const val K_FAVS = "favorites"
    private const val K_HISTORY = "channel_history"
    private const val K_LAST = "last_channel_id"
    private const val MAX_HISTORY = 30

    private val _favorites = MutableStateFlow<Set<String>>(emptySet())
    val favorites: StateFlow<Set<String>> = _favorites.asStateFlow()

    private val _history = MutableStateFlow<List<String>>(emptyList())
    val history: StateFlow<List<String>> = _history.asStateFlow()

    private var loaded = false

    private fun sp(ctx: Context): SharedPreferences =
        ctx.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    fun init(ctx: Context) {
        // Loads only once per process; later calls keep the in-memory state.
        if (loaded) return
        val p = sp(ctx)
        // Copied because the set returned by getStringSet must not be modified.
        _favorites.value = p.getStringSet(K_FAVS, emptySet())?.toSet() ?: emptySet()
        // Stored as one comma-joined string; an empty value gives an empty list.
        _history.value = (p.getString(K_HISTORY, "") ?: "")
            .split(',').filter { it.isNotBlank() }
        loaded = true
    }

    // ── Claves ────────────────────────────────────────────────────────────────
    fun liveKey(id: String) = "live:$id"
    fun vodKey(id: Int) = "vod:$id"
    fun seriesKey(id: Int) = "series:$id"

    // ── Favoritos ─────────────────────────────────────────────────────────────
    fun isFavorite(key: String): Boolean = _favorites.value.contains(key)

    fun toggleFavorite(ctx: Context, key: String): Boolean {
        init(ctx)
        // A new set is built rather than editing the current one, so the StateFlow receives a
        // different value and emits it.
        val now = _favorites.value.toMutableSet()
        val added = if (now.contains(key)) {
            now.remove(key); false
        } else {
            now.add(key); true
        }
        _favorites.value = now
        // The flow updates first; apply() writes to disk asynchronously.
        sp(ctx).edit().putStringSet(K_FAVS, now).apply()
        return added
    }

    // ── Historial ─────────────────────────────────────────────────────────────
    /** Empuja a la cima del historial. Quita duplicado y limita tamano. */
    fun pushHistory(ctx: Context, channelId: String) {
        init(ctx)
        // Example: history [a, b, c] and push b gives [b, a, c]; past 30 entries the oldest drop
        // off.
        val newList = (listOf(channelId) + _history.value.filter { it != channelId })
            .take(MAX_HISTORY)
        _history.value = newList
        sp(ctx).edit()
            .putString(K_HISTORY, newList.joinToString(","))
            .apply()
    }

    /**
     * Read from storage on each call; it has no flow.
     */
    fun lastChannel(ctx: Context): String? =
        sp(ctx).getString(K_LAST, null)

    fun setLastChannel(ctx: Context, id: String) {
        sp(ctx).edit().putString(K_LAST, id).apply()
    }
}
