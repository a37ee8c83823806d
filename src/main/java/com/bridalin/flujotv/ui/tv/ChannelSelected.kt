/*
 * Handles a channel pick: it shows the channel in the preview slot and saves its id as the last
 * channel, both on every selection.
 */
package com.bridalin.flujotv.ui.tv

import android.content.Context
import androidx.compose.runtime.MutableState
import com.bridalin.flujotv.data.catalog.CatLive
import com.bridalin.flujotv.data.catalog.LocalPrefs
import kotlin.jvm.internal.Lambda

private class ChannelSelected(
    private val ctx: Context,
    private val previewChannel: MutableState<CatLive?>,
) : Lambda<Unit>(1), (CatLive) -> Unit {
    override fun invoke(ch: CatLive) {
        previewChannel.value = ch
        LocalPrefs.setLastChannel(ctx, ch.id)
    }
}
