/*
 * Returns null for any item, so every channel chip gets the same content type.
 */
package com.bridalin.flujotv.ui.tv

private object ChannelChipNoContentType : (Any?) -> Nothing? {
  override fun invoke(item: Any?): Nothing? {
    return null
  }
}
