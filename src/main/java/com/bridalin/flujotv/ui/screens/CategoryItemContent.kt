package com.bridalin.flujotv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.bridalin.flujotv.data.LiveCategory

/**
 * Draws one category row, highlighting the selected category and remembering its click handler
 * across recompositions.
 */
internal class CategoryItemContent(
  private val items: List<LiveCategory>,
  private val favCount: Int,
  private val selectedCat: MutableState<String>
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C148@6730L22:LazyDsl.kt#428nma")
        var changed = changed
        // These low bits record whether scope changed (4) or not (2). The composer is asked only
        // when the caller left them unknown.
        if (changed and 14 == 0) {
            changed =
                changed or (if (composer.changed(scope)) 4 else 2)
        }
        // The next bit group does the same for index: 32 if changed, 16 if not.
        if (changed and 112 == 0) {
            changed =
                changed or (if (composer.changed(index)) 32 else 16)
        }
        // The row is skipped only when the bits show nothing changed and the composer allows
        // skipping.
        if (changed and 731 == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    changed,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)"
                )
            }
            val cat: LiveCategory = this.items[index]
            var `$dirty`: Int = changed and 14
            sourceInformationMarkerStart(
                composer,
                -1604451498,
                "C*530@23436L24,526@23237L253:LiveScreen.kt#xw83g"
            )
            val sel = cat.id == `LiveScreen$lambda$8`(this.selectedCat)
            // Favourites and "all" show the favourite count instead of the category's own count.
            val count: Int
            count = if (cat.id != "__fav__" && cat.id != "0") {
                cat.channelCount
            } else {
                this.favCount
            }
            val name: String = cat.name
            composer.startReplaceableGroup(-1604450992)
            sourceInformation(
                composer,
                "CC(remember):LiveScreen.kt#9igjgp"
            )
            // The click handler is rebuilt only when the composer reports that cat changed, or
            // when nothing is remembered yet.
            val invalid = `$dirty` and 112 xor 48 > 32 && composer.changed(cat) || `$dirty` and 48 == 32
            val remembered = composer.rememberedValue()
            val value: Any?
            if (invalid || remembered === Composer.Empty) {
                value = SelectCategoryAction(cat, this.selectedCat)
                composer.updateRememberedValue(value)
            } else {
                value = remembered
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = value as () -> Unit
            composer.endReplaceableGroup()
            CategoryRow(name, count, sel, onClick, composer, 0)
            sourceInformationMarkerEnd(composer)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
