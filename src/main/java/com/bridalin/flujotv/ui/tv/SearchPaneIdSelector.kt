/*
 * Uses a channel's id as its stable lazy-list key.
 */
package com.bridalin.flujotv.ui.tv

import com.bridalin.flujotv.data.catalog.CatLive

private object SearchPaneIdSelector : (CatLive) -> Any {
    override fun invoke(channel: CatLive): Any = channel.id
}
