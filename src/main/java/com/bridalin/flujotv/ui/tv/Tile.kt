package com.bridalin.flujotv.ui.tv

import com.bridalin.flujotv.data.catalog.CatSeries
import com.bridalin.flujotv.data.catalog.CatVod

sealed class Tile {
    abstract val key: String
    abstract val title: String
    abstract val image: String?
    abstract val wide: String?

    data class Movie(val v: CatVod) : Tile() {
        /**
         * Prefixes keep movie and series keys apart when ids match, e.g. v12 versus s12.
         */
        override val key: String get() = "v${v.streamId}"
        override val title: String get() = v.name
        override val image: String? get() = v.icon
        override val wide: String? get() = v.icon
    }

    data class Show(val s: CatSeries) : Tile() {
        override val key: String get() = "s${s.seriesId}"
        override val title: String get() = s.name
        override val image: String? get() = s.cover
        /**
         * Falls back to the cover without a backdrop, so wide is null only when both are.
         */
        override val wide: String? get() = s.backdrop ?: s.cover
    }
}
