/*
 * Loads a series' details and episodes as a SeriesInfo, either through the Jellyfin loader or from
 * an Xtream server's get_series_info response. On the Xtream path, the raw JSON is parsed, each
 * episode element goes to the local add function, and add files it under its season in a sorted
 * map. Any exception there, including an empty response, becomes a failed Result.
 */
package com.bridalin.flujotv.data.catalog

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.bridalin.flujotv.data.MediaUrls
import com.bridalin.flujotv.data.XtreamCredentials
import com.bridalin.flujotv.data.catalog.CatalogRepository.int
import com.bridalin.flujotv.data.catalog.CatalogRepository.loadJellyfinSeriesInfo
import com.bridalin.flujotv.data.catalog.CatalogRepository.obj
import com.bridalin.flujotv.data.catalog.CatalogRepository.str
import com.bridalin.flujotv.data.xtream.XtreamApiClient

/**
 * Carga los detalles + episodios de una serie.
 *
 * @param xtreamSeriesId id numérico de la serie en el proveedor IPTV
 */
internal suspend fun loadSeriesInfoResult(
    credentials: XtreamCredentials,
    itemId: String,
    xtreamSeriesId: Int,
): Result<SeriesInfo> {
    // Only the Jellyfin path uses itemId, and only the Xtream path uses xtreamSeriesId.
    if (credentials.isJellyfin) return loadJellyfinSeriesInfo(credentials, itemId)
    return runCatching {
    val raw = XtreamApiClient.fetchRaw(
        serverUrl = credentials.serverUrl,
        username = credentials.username,
        password = credentials.password,
        action = "get_series_info",
        extra = mapOf("series_id" to xtreamSeriesId.toString()),
    )
    val root = obj(JsonParser.parseString(raw)) ?: error("Respuesta vacía")
    val info = root.get("info")?.let { obj(it) }
    val episodes = root.get("episodes")

    // The sorted map orders seasons ascending, so seasons received as 3 then 1 come out as 1 then
    // 3.
    val bySeason = sortedMapOf<Int, MutableList<EpisodeInfo>>()
    fun add(e: JsonElement, seasonHint: Int?) {
        val o = obj(e) ?: return
        // Elements that are not objects or have no id are skipped without error.
        val id = str(o, "id") ?: return
        // The season comes from the episode's own "season" field, then the hint, then 1. An
        // episode with no "season" field under key "2" goes into season 2.
        val season = int(o, "season") ?: seasonHint ?: 1
        val epNum = int(o, "episode_num") ?: 0
        val title = str(o, "title") ?: ""
        // A missing or blank extension becomes "mp4".
        val ext = (str(o, "container_extension") ?: "").ifBlank { "mp4" }
        val plot = o.get("info")?.let { obj(it) }?.let { str(it, "plot") }
        val thumb = MediaUrls.resolve(
            o.get("info")?.let { obj(it) }?.let { str(it, "movie_image") },
            XtreamApiClient.normalizeBaseUrl(credentials.serverUrl),
        )
        val ep = EpisodeInfo(
            id = id, season = season, episode = epNum, title = title,
            ext = ext, plot = plot, image = thumb,
        )
        bySeason.getOrPut(season) { mutableListOf() }.add(ep)
    }

    if (episodes != null) {
        when {
            // In the object form, each key names a season, and a non-numeric key gives a null
            // hint.
            episodes.isJsonObject -> episodes.asJsonObject.entrySet().forEach { (sKey, value) ->
                if (value.isJsonArray) value.asJsonArray.forEach { add(it, sKey.toIntOrNull()) }
            }
            // In the array form, nested or flat, episodes without their own season go into season
            // 1.
            episodes.isJsonArray -> episodes.asJsonArray.forEach { el ->
                if (el.isJsonArray) el.asJsonArray.forEach { add(it, 1) } else add(el, 1)
            }
        }
    }

    val baseUrl = XtreamApiClient.normalizeBaseUrl(credentials.serverUrl)
    // sortedBy is stable, so episodes with equal numbers keep their input order. This includes
    // those that defaulted to 0.
    SeriesInfo(
        name = info?.let { str(it, "name") } ?: "",
        plot = info?.let { str(it, "plot") },
        cover = MediaUrls.resolve(info?.let { str(it, "cover") }, baseUrl),
        genre = info?.let { str(it, "genre") },
        cast = info?.let { str(it, "cast") },
        director = info?.let { str(it, "director") },
        seasons = bySeason.mapValues { (_, eps) -> eps.sortedBy { it.episode } },
    )
    }
}
