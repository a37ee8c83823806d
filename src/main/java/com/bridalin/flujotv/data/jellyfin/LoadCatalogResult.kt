package com.bridalin.flujotv.data.jellyfin

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadCatalogResult(
    serverUrl: String,
    accessToken: String,
    userId: String,
    extraPlaylistUrls: List<String>
): Result<JellyfinCatalog> = runCatching {
    // The scope makes loadCatalogInner's child jobs finish first, on the IO dispatcher (the calls
    // block); any thrown error becomes a failed Result.
    withContext(Dispatchers.IO) {
        loadCatalogInner(serverUrl, accessToken, userId, extraPlaylistUrls)
    }
}
