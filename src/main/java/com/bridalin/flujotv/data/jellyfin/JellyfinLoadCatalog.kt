/*
 * Builds the full catalog by fetching live channels, movies and series concurrently, then applies
 * optional M3U groups to the channels. Within coroutineScope, a failure in any fetch cancels the
 * other fetches and rethrows to the caller.
 */
package com.bridalin.flujotv.data.jellyfin

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/** Catálogo completo: Live TV + Movies + Series + grupos M3U opcionales. */
internal suspend fun loadCatalogInner(
    serverUrl: String,
    accessToken: String,
    userId: String,
    extraPlaylistUrls: List<String>,
): JellyfinCatalog = coroutineScope {
    val base = JellyfinApiClient.normalizeBaseUrl(serverUrl)
    val token = accessToken.trim()
    val uid = userId.trim()
    val liveDef = async { JellyfinApiClient.loadLiveChannelsInternal(base, uid, token) }
    val moviesDef = async { JellyfinApiClient.loadItemsInternal(base, uid, token, "Movie") }
    val seriesDef = async { JellyfinApiClient.loadItemsInternal(base, uid, token, "Series") }
    // All three requests are already running, so awaiting them in order does not serialize them;
    // the M3U step waits for the live list.
    val live = liveDef.await()
    val movies = moviesDef.await()
    val series = seriesDef.await()
    val withGroups = JellyfinApiClient.applyM3uGroupsIfNeeded(base, token, live, extraPlaylistUrls)
    JellyfinCatalog(
        channels = withGroups,
        liveGroups = withGroups.mapNotNull { it.resolvedGroup().takeIf(String::isNotBlank) }.distinct(),
        movies = movies,
        series = series,
    )
}
