/*
 * Adds the channel's id to the favourites if it is absent and removes it if it is present, so
 * repeated calls alternate.
 */
package com.bridalin.flujotv.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.bridalin.flujotv.data.LiveChannel

internal class ToggleFavoriteAction(
  private val favorites: SnapshotStateList<String>,
  private val ch: LiveChannel
) : () -> Unit {
    override fun invoke() {
        if (favorites.contains(ch.id)) favorites.remove(ch.id)
        else favorites.add(ch.id)
    }
}
