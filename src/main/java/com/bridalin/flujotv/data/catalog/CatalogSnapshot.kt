/*
 * Holds one loaded catalog of live, on-demand and series entries with their categories, and builds
 * grouped, ranked and A to Z views lazily, once per instance on first read.
 */
package com.bridalin.flujotv.data.catalog

data class CatalogSnapshot(
    val liveCats: List<CatCategory> = emptyList(),
    val live: List<CatLive> = emptyList(),
    val vodCats: List<CatCategory> = emptyList(),
    val vod: List<CatVod> = emptyList(),
    val seriesCats: List<CatCategory> = emptyList(),
    val series: List<CatSeries> = emptyList(),
    val loadedAt: Long = 0L,
    val emptyVodNote: String? = null,
    val emptySeriesNote: String? = null,
) {
    /**
     * Entries with a null category are grouped under the empty-string key.
     */
    val vodByCat: Map<String, List<CatVod>> by lazy { vod.groupBy { it.categoryId ?: "" } }
    val seriesByCat: Map<String, List<CatSeries>> by lazy { series.groupBy { it.categoryId ?: "" } }
    val liveByCat: Map<String, List<CatLive>> by lazy { live.groupBy { it.categoryId } }

    val recentVod: List<CatVod> by lazy {
        // Newest first, capped at 200.
        vod.sortedByDescending { it.added }.take(200)
    }
    val topVod: List<CatVod> by lazy {
        // Ratings of zero or less are dropped before ranking.
        vod.filter { it.rating > 0.0 }.sortedByDescending { it.rating }.take(200)
    }
    val recentSeries: List<CatSeries> by lazy {
        series.sortedByDescending { it.lastModified }.take(200)
    }
    val topSeries: List<CatSeries> by lazy {
        series.filter { it.rating > 0.0 }.sortedByDescending { it.rating }.take(200)
    }

    /**
     * Lowercasing the name makes the order case-insensitive.
     */
    val allVodAz: List<CatVod> by lazy { vod.sortedBy { it.name.lowercase() } }
    val allSeriesAz: List<CatSeries> by lazy { series.sortedBy { it.name.lowercase() } }

    /**
     * Category lists are not checked, so a snapshot with categories but no entries still counts as
     * empty.
     */
    val isEmpty: Boolean get() = live.isEmpty() && vod.isEmpty() && series.isEmpty()
}
