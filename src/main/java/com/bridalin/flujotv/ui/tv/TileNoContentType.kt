/*
 * Returns null for any item, so every tile gets the same content type.
 */
package com.bridalin.flujotv.ui.tv

private object TileNoContentType : (Any?) -> Nothing? {
  override fun invoke(item: Any?): Nothing? {
    return null
  }
}
