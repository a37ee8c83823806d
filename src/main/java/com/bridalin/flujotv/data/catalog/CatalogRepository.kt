package com.bridalin.flujotv.data.catalog

import android.content.Context
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.bridalin.flujotv.data.MediaUrls
import com.bridalin.flujotv.data.XtreamCredentials
import com.bridalin.flujotv.data.jellyfin.JellyfinApiClient
import com.bridalin.flujotv.data.jellyfin.JellyfinLiveChannelDto
import com.bridalin.flujotv.data.jellyfin.loadCatalogResult
import com.bridalin.flujotv.data.panel.PanelSync
import com.bridalin.flujotv.data.xtream.XtreamApiClient
import java.text.Normalizer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Catálogo que muestra la interfaz de TV (en vivo, películas y series) del servidor de la sesión,
 * Xtream o Jellyfin. Se carga una vez por sesión (de nuevo al forzarlo) y publica el avance por
 * pasos: Películas, Series y TV en vivo.
 */
object CatalogRepository {

    private val _snapshot = MutableStateFlow(CatalogSnapshot())
    val snapshot: StateFlow<CatalogSnapshot> = _snapshot.asStateFlow()

    internal val _progress = MutableStateFlow(RefreshProgress())
    val progress: StateFlow<RefreshProgress> = _progress.asStateFlow()

    /** Sesión (tipo + servidor + usuario) del catálogo cargado; null = nada cargado. */
    @Volatile private var loadedKey: String? = null
    private val lock = Mutex()

    private fun sessionKey(c: XtreamCredentials) = "${c.sourceType}|${c.serverUrl.trim()}|${c.username.trim()}"

    /**
     * Carga el catálogo de la sesión si aún no está cargado, o siempre con [force]. Sin sesión
     * iniciada no hace nada. Un fallo queda en [progress] (error).
     */
    suspend fun ensureLoaded(context: Context, credentials: XtreamCredentials, force: Boolean = false) {
        if (!credentials.isLoggedIn) return
        lock.withLock {
            if (!force && loadedKey == sessionKey(credentials)) return
            ensureLoadedOk(context, credentials, force)
        }
    }

    /** Olvida el catálogo cargado (cierre de sesión o cambio de servidor). */
    fun clear() {
        loadedKey = null
        _snapshot.value = CatalogSnapshot()
        _progress.value = RefreshProgress()
    }

    // ── Carga ────────────────────────────────────────────────────────────────

    private fun begin(credentials: XtreamCredentials) {
        // Another server's catalog is not shown while this one loads.
        if (loadedKey != sessionKey(credentials)) _snapshot.value = CatalogSnapshot()
        _progress.value = RefreshProgress(active = true, status = "Conectando con el servidor…")
    }

    private fun step(update: RefreshProgress.() -> RefreshProgress) {
        _progress.value = _progress.value.update()
    }

    /**
     * Runs one step; a failing step is marked FAILED and its message returned, the others go on.
     */
    private suspend fun <T> runStep(
        set: RefreshProgress.(StepState) -> RefreshProgress,
        status: String,
        errors: MutableList<String>,
        block: suspend () -> T,
    ): T? {
        step { set(StepState.RUNNING).copy(status = status) }
        return try {
            block().also { step { set(StepState.DONE) } }
        } catch (e: Exception) {
            if (e is java.util.concurrent.CancellationException) throw e
            step { set(StepState.FAILED) }
            errors += e.message ?: e.javaClass.simpleName
            null
        }
    }

    /**
     * Publishes what loaded. Every step failed: throws the first error (the caller leaves it in the
     * progress). Some failed: the errors stay in the progress and the result is false.
     */
    private fun finish(credentials: XtreamCredentials, snap: CatalogSnapshot, errors: List<String>, steps: Int): Boolean {
        if (errors.size >= steps) {
            _progress.value = _progress.value.copy(active = false)
            error(errors.first())
        }
        _snapshot.value = snap
        loadedKey = sessionKey(credentials)
        val summary = "${snap.vod.size} películas · ${snap.series.size} series · ${snap.live.size} canales"
        _progress.value = _progress.value.copy(
            active = false,
            status = if (errors.isEmpty()) "Catálogo actualizado: $summary" else "Catálogo incompleto: $summary",
            error = errors.takeIf { it.isNotEmpty() }?.joinToString("\n"),
        )
        return errors.isEmpty()
    }

    /** Xtream: películas y series (fetchRaw) y luego los canales en vivo (loadLiveCatalog). */
    internal suspend fun loadXtream(context: Context, credentials: XtreamCredentials, force: Boolean): Boolean =
        withContext(Dispatchers.IO) {
            if (!force && loadedKey == sessionKey(credentials)) return@withContext true
            begin(credentials)
            val base = XtreamApiClient.normalizeBaseUrl(credentials.serverUrl)
            fun list(action: String): JsonArray {
                val raw = XtreamApiClient.fetchRaw(credentials.serverUrl, credentials.username, credentials.password, action)
                if (raw.isBlank()) return JsonArray()
                // An object instead of an array (no content, or an auth answer) counts as empty.
                return JsonParser.parseString(raw).takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()
            }
            val errors = mutableListOf<String>()

            val movies = runStep({ copy(movies = it) }, "Cargando películas…", errors) {
                categories(list("get_vod_categories")) to list("get_vod_streams").mapNotNull { el ->
                    val o = obj(el) ?: return@mapNotNull null
                    val sid = int(o, "stream_id") ?: return@mapNotNull null
                    CatVod(
                        streamId = sid,
                        name = str(o, "name") ?: "Película $sid",
                        icon = MediaUrls.resolve(str(o, "stream_icon"), base),
                        categoryId = str(o, "category_id"),
                        rating = str(o, "rating")?.toDoubleOrNull() ?: 0.0,
                        // Xtream sends seconds; the catalog keeps milliseconds, like Jellyfin.
                        added = (str(o, "added")?.toLongOrNull() ?: 0L) * 1000L,
                        ext = (str(o, "container_extension") ?: "").ifBlank { "mp4" },
                        plot = str(o, "plot"),
                        year = str(o, "year"),
                    )
                }.distinctBy { it.streamId }
            }

            val series = runStep({ copy(series = it) }, "Cargando series…", errors) {
                categories(list("get_series_categories")) to list("get_series").mapNotNull { el ->
                    val o = obj(el) ?: return@mapNotNull null
                    val sid = int(o, "series_id") ?: return@mapNotNull null
                    // backdrop_path may be a string or an array; only its first entry is used.
                    val backdrop = o.get("backdrop_path")?.let { e ->
                        if (e.isJsonArray) e.asJsonArray.firstOrNull()?.takeIf { it.isJsonPrimitive }?.asString
                        else e.takeIf { it.isJsonPrimitive }?.asString
                    }
                    CatSeries(
                        seriesId = sid,
                        name = str(o, "name") ?: "Serie $sid",
                        cover = MediaUrls.resolve(str(o, "cover"), base),
                        backdrop = MediaUrls.resolve(backdrop, base),
                        categoryId = str(o, "category_id"),
                        rating = str(o, "rating")?.toDoubleOrNull() ?: 0.0,
                        lastModified = (str(o, "last_modified")?.toLongOrNull() ?: 0L) * 1000L,
                        plot = str(o, "plot"),
                        genre = str(o, "genre"),
                        year = (str(o, "releaseDate") ?: str(o, "release_date") ?: str(o, "year"))?.take(4),
                    )
                }.distinctBy { it.seriesId }
            }

            val live = runStep({ copy(tv = it) }, "Cargando canales en vivo…", errors) {
                val cat = XtreamApiClient.loadLiveCatalog(
                    credentials.serverUrl, credentials.username, credentials.password,
                    credentials.outputExtension, includeVod = false,
                ).getOrThrow()
                cat.categories.map { CatCategory(it.categoryId, it.categoryName) } to cat.streams.map { s ->
                    CatLive(
                        id = s.streamId.toString(), streamId = s.streamId, num = s.num, name = s.name,
                        icon = s.streamIcon, categoryId = s.categoryId, epgId = s.epgChannelId,
                    )
                }.distinctBy { it.id }
            }

            finish(credentials, CatalogSnapshot(
                liveCats = live?.first.orEmpty(), live = live?.second.orEmpty(),
                vodCats = movies?.first.orEmpty(), vod = movies?.second.orEmpty(),
                seriesCats = series?.first.orEmpty(), series = series?.second.orEmpty(),
                loadedAt = System.currentTimeMillis(),
                emptyVodNote = if (movies == null) "No se pudieron cargar las películas." else null,
                emptySeriesNote = if (series == null) "No se pudieron cargar las series." else null,
            ), errors, 3)
        }

    /** Jellyfin: un solo pedido del catálogo completo (en vivo, películas y series). */
    internal suspend fun loadJellyfin(credentials: XtreamCredentials): Boolean {
        begin(credentials)
        val token = credentials.accessToken
        if (token.isBlank() || credentials.userId.isBlank()) {
            _progress.value = _progress.value.copy(active = false)
            error("Sesión Jellyfin incompleta — vuelva a iniciar sesión")
        }
        val base = JellyfinApiClient.normalizeBaseUrl(credentials.serverUrl)
        step {
            copy(movies = StepState.RUNNING, series = StepState.RUNNING, tv = StepState.RUNNING,
                status = "Cargando catálogo de Jellyfin…")
        }
        // The panel's M3U lists help to group channels that Jellyfin leaves without a group.
        val extra = PanelSync.lastConfig?.m3u.orEmpty().map { it.url }.filter { it.isNotBlank() }
        val cat = loadCatalogResult(base, token, credentials.userId, extra).getOrElse { e ->
            step { copy(movies = StepState.FAILED, series = StepState.FAILED, tv = StepState.FAILED, active = false) }
            throw e
        }
        fun group(c: JellyfinLiveChannelDto) = c.resolvedGroup().ifBlank { "Live TV" }
        val live = cat.channels.mapIndexed { i, c ->
            CatLive(
                id = c.id, streamId = null, num = if (c.number > 0) c.number else i + 1, name = c.name,
                icon = JellyfinApiClient.channelLogoUrl(base, c.id, c.imageTag, token),
                categoryId = group(c), epgId = null,
                directUrl = JellyfinApiClient.liveStreamUrl(base, c.id, token),
            )
        }
        val vod = cat.movies.map { m ->
            CatVod(
                streamId = JellyfinApiClient.idToInt(m.id), name = m.name,
                icon = JellyfinApiClient.itemImageUrl(base, m.id, m.imageTag, token),
                categoryId = m.libraryName, rating = m.communityRating ?: 0.0, added = m.dateCreated,
                ext = "mp4", directUrl = JellyfinApiClient.itemStreamUrl(base, m.id, token), itemId = m.id,
                plot = m.overview, year = m.productionYear?.toString(), genres = m.genres,
            )
        }.distinctBy { it.streamId }
        val series = cat.series.map { s ->
            CatSeries(
                seriesId = JellyfinApiClient.idToInt(s.id), name = s.name,
                cover = JellyfinApiClient.itemImageUrl(base, s.id, s.imageTag, token),
                backdrop = JellyfinApiClient.itemImageUrl(base, s.id, s.backdropTag, token, "Backdrop"),
                categoryId = s.libraryName, rating = s.communityRating ?: 0.0, lastModified = s.dateCreated,
                plot = s.overview, genre = s.genres.joinToString(", ").ifBlank { null },
                year = s.productionYear?.toString(), itemId = s.id,
            )
        }.distinctBy { it.seriesId }
        step { copy(movies = StepState.DONE, series = StepState.DONE, tv = StepState.DONE) }
        fun cats(names: List<String?>) = names.filterNotNull().distinct().map { CatCategory(it, it) }
        return finish(credentials, CatalogSnapshot(
            liveCats = cats(live.map { it.categoryId }), live = live,
            vodCats = cats(vod.map { it.categoryId }), vod = vod,
            seriesCats = cats(series.map { it.categoryId }), series = series,
            loadedAt = System.currentTimeMillis(),
        ), emptyList(), 3)
    }

    private fun categories(arr: JsonArray): List<CatCategory> = arr.mapNotNull { el ->
        val o = obj(el) ?: return@mapNotNull null
        val id = str(o, "category_id") ?: return@mapNotNull null
        CatCategory(id, str(o, "category_name") ?: "Categoría $id")
    }

    // ── Series ───────────────────────────────────────────────────────────────

    /** Temporadas y episodios de una serie (Xtream por [seriesId], Jellyfin por [itemId]). */
    suspend fun loadSeriesInfo(credentials: XtreamCredentials, seriesId: Int, itemId: String?): Result<SeriesInfo> =
        withContext(Dispatchers.IO) { loadSeriesInfoResult(credentials, itemId.orEmpty(), seriesId) }

    /** Serie Jellyfin: sus episodios agrupados por temporada, en orden de temporada y de episodio. */
    suspend fun loadJellyfinSeriesInfo(credentials: XtreamCredentials, itemId: String): Result<SeriesInfo> {
        val base = JellyfinApiClient.normalizeBaseUrl(credentials.serverUrl)
        val token = credentials.accessToken
        return JellyfinApiClient.loadSeriesEpisodes(base, credentials.userId, token, itemId).map { eps ->
            val show = _snapshot.value.series.firstOrNull { it.itemId == itemId }
            val seasons = eps.map { e ->
                EpisodeInfo(
                    id = e.id, season = e.parentIndexNumber ?: 1, episode = e.indexNumber ?: 0, title = e.name,
                    ext = "mp4", plot = e.overview,
                    image = JellyfinApiClient.itemImageUrl(base, e.id, e.imageTag, token),
                )
            }.groupBy { it.season }.toSortedMap().mapValues { (_, l) -> l.sortedWith(jellyfinEpisodeNumberComparator()) }
            SeriesInfo(
                name = show?.name ?: "", plot = show?.plot, cover = show?.cover, genre = show?.genre,
                cast = null, director = null, seasons = seasons,
            )
        }
    }

    // ── JSON (Gson) ──────────────────────────────────────────────────────────

    fun obj(e: JsonElement?): JsonObject? = e?.takeIf { it.isJsonObject }?.asJsonObject

    /** Texto de un campo (los números y booleanos también); null si falta o está en blanco. */
    fun str(o: JsonObject, key: String): String? =
        o.get(key)?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotBlank() }

    /** Entero de un campo número o texto numérico ("2" da 2, "3.0" da 3). */
    fun int(o: JsonObject, key: String): Int? =
        str(o, key)?.trim()?.let { it.toIntOrNull() ?: it.toDoubleOrNull()?.toInt() }

    // ── Búsqueda y filtros de pestañas ───────────────────────────────────────

    /** Minúsculas, sin acentos ni espacios repetidos: la búsqueda compara así consulta y nombres. */
    fun norm(s: String): String =
        Normalizer.normalize(s, Normalizer.Form.NFD)
            .replace(Regex("\\p{Mn}+"), "")
            .lowercase()
            .replace(Regex("\\s+"), " ")
            .trim()

    /** true si [text] contiene alguna de las palabras clave (normalizadas igual). */
    fun matches(text: String, keywords: List<String>): Boolean {
        val t = norm(text)
        return t.isNotEmpty() && keywords.any { t.contains(norm(it)) }
    }

    val KIDS_KEYWORDS: List<String> = listOf(
        "infantil", "kids", "niños", "children", "family", "familia", "animación", "animation",
        "cartoon", "dibujos", "junior",
    )

    val ANIME_KEYWORDS: List<String> = listOf("anime", "manga", "crunchyroll")

    /** Pestaña Especial: una fila por plataforma (nombre visible, palabras de sus categorías). */
    val PROVIDERS: List<Pair<String, List<String>>> = listOf(
        "Netflix" to listOf("netflix"),
        "Disney+" to listOf("disney"),
        "HBO Max" to listOf("hbo"),
        "Prime Video" to listOf("prime video", "amazon"),
    )
}
