/*
 * Uses each tile's key property, unchanged, as its key.
 */
package com.bridalin.flujotv.ui.tv

private object TileKeySelector : (Tile) -> Any? {
  override fun invoke(tile: Tile): Any? {
    return tile.key
  }
}
