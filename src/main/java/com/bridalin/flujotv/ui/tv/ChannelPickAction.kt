/*
 * Binds one channel to the pick callback as a no-argument action.
 */
package com.bridalin.flujotv.ui.tv

import com.bridalin.flujotv.data.catalog.CatLive

private class ChannelPickAction(
    private val onPick: (CatLive) -> Unit,
    private val ch: CatLive
) : () -> Unit {
    override fun invoke() = onPick(ch)
}
