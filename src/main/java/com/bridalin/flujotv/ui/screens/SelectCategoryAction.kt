/*
 * Holds one category and, when invoked, stores its id as the shared selected category through
 * writeSelectedCat.
 */
package com.bridalin.flujotv.ui.screens

import androidx.compose.runtime.MutableState
import com.bridalin.flujotv.data.LiveCategory

internal class SelectCategoryAction(
  private val cat: LiveCategory,
  private val selectedCat: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        writeSelectedCat(selectedCat, cat.id)
    }
}
