package com.bridalin.flujotv.ui.tv

/**
 * Returns null for every item, so all chips share one content type.
 */
private object ChannelChipNoContentType : (Any?) -> Void? {
  override fun invoke(it: Any?): Nothing? {
    return null
  }
}
