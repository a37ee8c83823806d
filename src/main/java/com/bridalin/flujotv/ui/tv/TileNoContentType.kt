package com.bridalin.flujotv.ui.tv

/**
 * Returns null for every item, so all tiles share one content type.
 */
private object TileNoContentType : (Any?) -> Void? {
  override fun invoke(it: Any?): Nothing? {
    return null
  }
}
