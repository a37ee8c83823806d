package com.bridalin.flujotv.data.catalog

/** Episodio de una serie. */
data class EpisodeInfo(
    val id: String,
    val season: Int,
    val episode: Int,
    val title: String,
    val ext: String,
    val plot: String?,
    /** Miniatura del episodio, si existe. */
    val image: String?
)
