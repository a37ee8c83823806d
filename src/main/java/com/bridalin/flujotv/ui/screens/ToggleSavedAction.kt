/*
 * Flips whether the drama at the given page is in the saved-id list, which Compose observes as
 * snapshot state.
 */
package com.bridalin.flujotv.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.bridalin.flujotv.data.DramaItem

/** Alterna el guardado del drama de la página indicada. */
internal class ToggleSavedAction(
    private val dramas: List<DramaItem>,
    private val page: Int,
    private val saved: SnapshotStateList<String>,
) : () -> Unit {
  override fun invoke() {
      // Throws IndexOutOfBoundsException when page is outside the range of dramas.
      val id = dramas[page].id
      if (saved.contains(id)) {
          saved.remove(id)
          } else {
          saved.add(id)
        }
    }
}
