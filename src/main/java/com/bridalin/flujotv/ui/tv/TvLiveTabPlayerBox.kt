/*
 * Wraps PlayerPane as a composable that takes a Modifier. It reads the preview state and bitrate
 * from caller-owned holders and passes setters that write back into them, so the pane's updates
 * survive recomposition.
 */
package com.bridalin.flujotv.ui.tv

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.bridalin.flujotv.data.catalog.CatLive

internal class TvLiveTabPlayerBox(
    private val previewChannel: CatLive?,
    private val previewUrl: String?,
    private val onFullscreen: () -> Unit,
    private val previewState: MutableState<PreviewState>,
    private val kbps: MutableLongState,
) : @Composable (Modifier) -> Unit {
    @Composable
    override fun invoke(modifier: Modifier) {
PlayerPane(modifier, previewChannel, previewUrl, previewState.value, kbps.longValue, { previewState.value = it }, { kbps.longValue = it }, onFullscreen)
    }
}
