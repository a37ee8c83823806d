/*
 * Binds one channel to the favourite callback as a no-argument action.
 */
package com.bridalin.flujotv.ui.tv

import com.bridalin.flujotv.data.catalog.CatLive

private class ChannelFavAction(
    private val onFav: (CatLive) -> Unit,
    private val ch: CatLive
) : () -> Unit {
    override fun invoke() = onFav(ch)
}
