/*
 * Bundles live channels, their group names, movies and series; every list defaults to empty.
 */
package com.bridalin.flujotv.data.jellyfin

data class JellyfinCatalog(
    val channels: List<JellyfinLiveChannelDto> = emptyList(),
    val liveGroups: List<String> = emptyList(),
    val movies: List<JellyfinItemDto> = emptyList(),
    val series: List<JellyfinItemDto> = emptyList()
)
