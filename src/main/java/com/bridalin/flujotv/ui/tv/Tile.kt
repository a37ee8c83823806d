/*
 * Wraps catalog movies and series as one tile type, with each property read live from the wrapped
 * record.
 */
package com.bridalin.flujotv.ui.tv

import com.bridalin.flujotv.data.catalog.CatSeries
import com.bridalin.flujotv.data.catalog.CatVod

sealed class Tile {
    abstract val key: String
    abstract val title: String
    abstract val image: String?
    abstract val wide: String?

    data class Movie(val vod: CatVod) : Tile() {
        // The v or s prefix keeps ids apart across kinds, so stream 42 gives v42 and series 42
        // gives s42.
        override val key: String get() = "v${vod.streamId}"
        override val title: String get() = vod.name
        override val image: String? get() = vod.icon
        // A movie has no separate wide image, so wide repeats the icon.
        override val wide: String? get() = vod.icon
    }

    data class Show(val series: CatSeries) : Tile() {
        override val key: String get() = "s${series.seriesId}"
        override val title: String get() = series.name
        override val image: String? get() = series.cover
        /**
         * Falls back to the cover without a backdrop, so wide is null only when both are.
         */
        override val wide: String? get() = series.backdrop ?: series.cover
    }
}
