/*
 * Converts a Jellyfin catalog into live channels, categories and a summary message. Groups come
 * from the catalog's liveGroups or, if that list is empty, from the distinct resolved channel
 * groups, with blank groups renamed "Live TV". Each group becomes a category whose id joins its
 * index and name, for example "jf_0_News", and whose count is the number of channels in that
 * group. Channels are matched to categories by that same name. Their stream and logo URLs are
 * built from the server URL, channel id and access token.
 */
package com.bridalin.flujotv.ui.screens

import com.bridalin.flujotv.data.LiveCategory
import com.bridalin.flujotv.data.LiveChannel
import com.bridalin.flujotv.data.XtreamCredentials
import com.bridalin.flujotv.data.jellyfin.JellyfinApiClient
import com.bridalin.flujotv.data.jellyfin.JellyfinCatalog

internal fun loadJellyfinCatalog(
    catalog: JellyfinCatalog,
    credentials: XtreamCredentials,
): Triple<List<LiveChannel>, List<LiveCategory>, String> {
    val groupNames = catalog.liveGroups.ifEmpty {
        catalog.channels.map { it.resolvedGroup().ifBlank { "Live TV" } }.distinct()
    }
    val cats = groupNames.mapIndexed { idx, name ->
        val n = catalog.channels.count { it.resolvedGroup().ifBlank { "Live TV" } == name }
        LiveCategory("jf_${idx}_$name", name, n)
    }
    val catIdByName = groupNames.mapIndexed { i, name -> name to "jf_${i}_$name" }.toMap()
    val channels = catalog.channels.mapIndexed { i, s ->
        val g = s.resolvedGroup().ifBlank { "Live TV" }
        // A channel whose group is not in liveGroups falls back to the first category.
        val catId = catIdByName[g] ?: cats.first().id
        val url = JellyfinApiClient.liveStreamUrl(credentials.serverUrl, s.id, credentials.accessToken)
        val logo = JellyfinApiClient.channelLogoUrl(credentials.serverUrl, s.id, s.imageTag, credentials.accessToken)
        LiveChannel(
            id = s.id,
            number = if (s.number > 0) s.number else i + 1,
            name = s.name,
            categoryId = catId,
            nextProgram = "Jellyfin Live TV",
            nowProgram = "—",
            progress = 0.35f,
            logoUrl = logo,
            streamUrl = url,
            streamId = null,
        )
    }
    val msg = "${channels.size} canales Jellyfin · ${cats.size} grupos"
    return Triple(channels, cats, msg)
}
