package com.bridalin.flujotv.ui.tv

/**
 * Keys tiles by key, which must be unique within one list.
 */
private object TileKeySelector : (Tile) -> Any? {
  override fun invoke(it: Tile): Any? {
    return it.key
  }
}
