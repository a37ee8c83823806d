/*
 * Fetches live channels on the IO dispatcher, passes them through applyM3uGroupsIfNeeded with no
 * extra playlist URLs, and wraps them in a catalog with no movies or series; any thrown error
 * becomes a failed Result.
 */
package com.bridalin.flujotv.data.jellyfin

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadLiveChannelsResult(
    serverUrl: String,
    userId: String,
    accessToken: String
): Result<JellyfinCatalog> = withContext(Dispatchers.IO) { runCatching {
    val base = JellyfinApiClient.normalizeBaseUrl(serverUrl)
    val live = JellyfinApiClient.loadLiveChannelsInternal(base, userId.trim(), accessToken.trim())
    val enriched = JellyfinApiClient.applyM3uGroupsIfNeeded(
        base,
        accessToken.trim(),
        live,
        emptyList()
    )
    // Blank groups are dropped; distinct keeps first-seen order.
    val groups = enriched.map { channel ->
        channel.resolvedGroup()
    }.filter { it.isNotBlank() }.distinct()
    JellyfinCatalog(
        channels = enriched,
        liveGroups = groups,
        movies = emptyList(),
        series = emptyList()
    )
} }
