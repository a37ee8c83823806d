/*
 * One drama entry: episode position, synopsis, like count text and tags.
 */
package com.bridalin.flujotv.data

data class DramaItem(
    val id: String,
    val title: String,
    val episode: Int,
    val totalEpisodes: Int,
    val synopsis: String,
    val likes: String,
    val tags: List<String>,
)
