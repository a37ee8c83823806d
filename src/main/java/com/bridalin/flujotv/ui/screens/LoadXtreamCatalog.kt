/*
 * Converts an Xtream catalog into live channels, categories and a summary message. Category ids
 * are trimmed and deduplicated, and blank ids and "__fav__" are dropped. Each category carries the
 * count of distinct streams under its id. Streams are deduplicated by streamId, keeping the first
 * one. Each stream gets a URL built from the credentials and the catalog's output extension.
 */
package com.bridalin.flujotv.ui.screens

import com.bridalin.flujotv.data.LiveCategory
import com.bridalin.flujotv.data.LiveChannel
import com.bridalin.flujotv.data.XtreamCredentials
import com.bridalin.flujotv.data.xtream.XtreamApiClient
import com.bridalin.flujotv.data.xtream.XtreamCatalog

internal fun loadXtreamCatalog(
    catalog: XtreamCatalog,
    credentials: XtreamCredentials,
): Triple<List<LiveChannel>, List<LiveCategory>, String> {
    // Repeated stream ids are counted once, as the channel list below keeps only the first.
    val counts = catalog.streams.distinctBy { it.streamId }.groupingBy { it.categoryId }.eachCount()
    val seenCatIds = mutableSetOf<String>()
    val cats = catalog.categories.mapNotNull { c ->
        val id = c.categoryId.trim()
        if (id.isEmpty() || id == "__fav__" || id in seenCatIds) return@mapNotNull null
        seenCatIds += id
        // Counts are looked up by the trimmed id, so a category with no matching streams shows 0.
        LiveCategory(id, c.categoryName.ifBlank { "Categoría $id" }, counts[id] ?: 0)
    }
    val seenStreamIds = mutableSetOf<Int>()
    val channels = catalog.streams.mapNotNull { s ->
        if (!seenStreamIds.add(s.streamId)) return@mapNotNull null
        val url = XtreamApiClient.liveStreamUrl(
            baseUrl = credentials.serverUrl,
            username = credentials.username,
            password = credentials.password,
            streamId = s.streamId,
            ext = catalog.outputExtension,
        )
        LiveChannel(
            id = s.streamId.toString(),
            number = s.num,
            name = s.name.ifBlank { "Canal ${s.streamId}" },
            categoryId = s.categoryId,
            nextProgram = s.epgChannelId?.takeIf { it.isNotBlank() } ?: "En vivo",
            nowProgram = "—",
            progress = 0.35f,
            logoUrl = s.streamIcon?.takeIf { it.isNotBlank() },
            streamUrl = url,
            streamId = s.streamId,
        )
    }
    val msg = "${channels.size} canales · ${cats.size} categorías"
    return Triple(channels, cats, msg)
}
