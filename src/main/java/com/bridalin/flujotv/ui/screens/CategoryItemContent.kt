/*
 * Renders one category row in a lazy list by index. The row is marked selected when the category's
 * id matches the shared selection, and it gets a click action that writes that id back into the
 * selection.
 */
package com.bridalin.flujotv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.bridalin.flujotv.data.LiveCategory

internal class CategoryItemContent(
  private val items: List<LiveCategory>,
  private val favCount: Int,
  private val selectedCat: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
            val cat: LiveCategory = this.items[index]
            val sel = cat.id == readSelectedCat(this.selectedCat)
            // Favourites and "all" show the favourite count instead of the category's own count.
            val count: Int
            count = if (cat.id != "__fav__" && cat.id != "0") {
                cat.channelCount
            } else {
                this.favCount
            }
            val name: String = cat.name
            // Keyed on cat, remember keeps one action instance per category across recompositions,
            // so CategoryRow gets the same click object each time.
            val onClick = remember(cat) { SelectCategoryAction(cat, this.selectedCat) }
            CategoryRow(name, count, sel, onClick)
    }
}
