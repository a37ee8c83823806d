package com.bridalin.flujotv.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.bridalin.flujotv.data.DramaItem

/** Alterna el "me gusta" del drama de la página indicada. */
internal class ToggleLikeAction(
    private val dramas: List<DramaItem>,
    private val page: Int,
    private val liked: SnapshotStateList<String>,
) : () -> Unit {
  override fun invoke() {
      // Reads the id on each call; throws if page is outside dramas.
      val id = dramas[page].id
      // Present ids lose their first occurrence; absent ones are appended, flipping membership.
      if (liked.contains(id)) {
          liked.remove(id)
          } else {
          liked.add(id)
        }
    }
}
