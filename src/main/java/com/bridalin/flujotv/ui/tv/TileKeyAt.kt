/*
 * Turns a per-tile key function into a key lookup by index.
 */
package com.bridalin.flujotv.ui.tv

private class TileKeyAt(private val key: (Tile) -> Any?, private val items: List<Tile>) : (Int) ->
    Any? {
  override fun invoke(index: Int): Any? {
    return key(items.get(index))
  }
}
