package com.bridalin.flujotv.ui.tv

/** A titled row of tiles. */
data class BrowseRow(val title: String, val tiles: List<Tile>)
