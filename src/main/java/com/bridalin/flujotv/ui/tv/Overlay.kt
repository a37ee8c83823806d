/*
 * Names which overlay covers the screen. Only Detail carries data: its tile.
 */
package com.bridalin.flujotv.ui.tv

internal sealed class Overlay {
    data object None : Overlay()
    data object Search : Overlay()
    data object Me : Overlay()
    data object Favorites : Overlay()
    data object Servers : Overlay()
    data class Detail(val tile: Tile) : Overlay()
}
