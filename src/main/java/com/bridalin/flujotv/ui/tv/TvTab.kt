/*
 * Each tab pairs a stable key with its Spanish on-screen label. Declaration order sets the
 * ordinals.
 */
package com.bridalin.flujotv.ui.tv

/** Destinos de navegacion del layout TV. */
enum class TvTab(val key: String, val label: String) {
    TV("tv", "Vivo"),
    SERIES("series", "Serie"),
    MOVIES("movies", "Pel\u00edcula"),
    ANIME("anime", "Anime"),
    EXPLORE("explore", "Especial"),
    FEATURED("featured", "Destacados"),
    KIDS("kids", "Kids")
}
