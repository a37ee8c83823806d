/*
 * Renders one channel row in a lazy list by index. The row is flagged when it is the current
 * channel and when its id is in the favourites. ChannelRow gets a click action that opens the
 * channel and a remembered action that toggles its favourite.
 */
package com.bridalin.flujotv.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.bridalin.flujotv.data.LiveChannel
import com.bridalin.flujotv.data.XtreamCredentials

internal class ChannelItemContent(
  private val items: List<LiveChannel>,
  private val current: LiveChannel?,
  private val favorites: SnapshotStateList<String>,
  private val context: Context,
  private val credentials: XtreamCredentials,
  private val selectedChannel: MutableState<LiveChannel?>,
  private val usingPlaceholder: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
            val ch: LiveChannel = this.items[index]
            // When no channel is current, the null id never matches, so no row is flagged.
            val isCurrent = ch.id == this.current?.id
            // Reading the snapshot list during composition makes the row recompose when the
            // favourites change.
            val isFav = this.favorites.contains(ch.id)
            // Unlike onFav, this action is built anew on every composition.
            val onClick = ChannelClickAction(ch, this.context, this.credentials, this.selectedChannel, this.usingPlaceholder)
            val onFav = remember(ch) { ToggleFavoriteAction(favorites, ch) }
            ChannelRow(ch, isCurrent, isFav, onClick, onFav)
    }
}
