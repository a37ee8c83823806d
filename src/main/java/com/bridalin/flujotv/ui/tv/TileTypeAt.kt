/*
 * Finds the tile at an index and returns contentType applied to that tile.
 */
package com.bridalin.flujotv.ui.tv

private class TileTypeAt(private val contentType: (Tile) -> Any?, private val items: List<Tile>) :
    (Int) -> Any? {
  override fun invoke(index: Int): Any? {
    return contentType(items.get(index))
  }
}
