package com.bridalin.flujotv.data.jellyfin

import kotlinx.coroutines.coroutineScope

internal suspend fun loadCatalogResult(
    serverUrl: String,
    accessToken: String,
    userId: String,
    extraPlaylistUrls: List<String>
): Result<JellyfinCatalog> = runCatching {
    // The scope makes loadCatalogInner's child jobs finish first; any thrown error becomes a
    // failed Result.
    coroutineScope {
        loadCatalogInner(serverUrl, accessToken, userId, extraPlaylistUrls)
    }
}
