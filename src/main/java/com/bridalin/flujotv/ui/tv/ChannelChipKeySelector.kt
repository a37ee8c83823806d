/*
 * Uses each channel's id unchanged as its key.
 */
package com.bridalin.flujotv.ui.tv

import com.bridalin.flujotv.data.catalog.CatLive

private object ChannelChipKeySelector : (CatLive) -> Any? {
  override fun invoke(channel: CatLive): Any? {
    return channel.id
  }
}
