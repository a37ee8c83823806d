package com.bridalin.flujotv.data.catalog

/** Detalle de una serie con todas sus temporadas/episodios. */
data class SeriesInfo(
    val name: String,
    val plot: String?,
    val cover: String?,
    val genre: String?,
    val cast: String?,
    val director: String?,
    /** temporada -> lista de episodios. */
    val seasons: Map<Int, List<EpisodeInfo>>
)
