/*
 * Fetches a series' episodes sorted by name and parses each item; a null response yields an empty
 * list, and any thrown error yields a failed Result.
 */
package com.bridalin.flujotv.data.jellyfin

import com.google.gson.JsonArray

internal suspend fun loadSeriesEpisodesResult(
    serverUrl: String,
    accessToken: String,
    seriesId: String,
    userId: String
): Result<List<JellyfinItemDto>> = runCatching {
    val base = JellyfinApiClient.normalizeBaseUrl(serverUrl)
    val auth = JellyfinApiClient.authHeader(accessToken.trim())
    val url = "$base/Shows/${seriesId.trim()}/Episodes?UserId=${userId.trim()}" +
        "&Fields=Overview,PrimaryImageAspectRatio,MediaSources&SortBy=SortName"
    // A missing Items array counts as empty; items that parseItem returns null for are skipped.
    val root = JellyfinApiClient.getJson(url, auth) ?: return@runCatching emptyList()
    (root.getAsJsonArray("Items") ?: JsonArray()).mapNotNull { JellyfinApiClient.parseItem(it) }
}
