package com.bridalin.flujotv.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.bridalin.flujotv.data.LiveChannel
import com.bridalin.flujotv.data.XtreamCredentials

/**
 * Draws one channel row, marking the current and favourite channels. The favourite toggle is
 * remembered per row.
 */
internal class ChannelItemContent(
  private val items: List<LiveChannel>,
  private val current: LiveChannel?,
  private val favorites: SnapshotStateList<String>,
  private val context: Context,
  private val credentials: XtreamCredentials,
  private val selectedChannel: MutableState<LiveChannel?>,
  private val usingPlaceholder: MutableState<Boolean>
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C148@6730L22:LazyDsl.kt#428nma")
        var changed = changed
        // These low bits record whether scope changed (4) or not (2). The composer is asked only
        // when unknown.
        if (changed and 14 == 0) {
            changed =
                changed or (if (composer.changed(scope)) 4 else 2)
        }
        // The next bit group does the same for index: 32 if changed, 16 if not.
        if (changed and 112 == 0) {
            changed =
                changed or (if (composer.changed(index)) 32 else 16)
        }
        // The row is skipped only when nothing changed and the composer allows skipping.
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
            val ch: LiveChannel = this.items[index]
            var `$dirty`: Int = changed and 14
            sourceInformationMarkerStart(
                composer,
                -1604450346,
                "C*550@24380L329,545@24082L661:LiveScreen.kt#xw83g"
            )
            // A null current channel matches no row, so none is marked current.
            val isCurrent = ch.id == this.current?.id
            val isFav = this.favorites.contains(ch.id)
            // This click handler is built anew on every composition, unlike the remembered
            // favourite toggle.
            val onClick = ChannelClickAction(ch, this.context, this.credentials, this.selectedChannel, this.usingPlaceholder)
            composer.startReplaceableGroup(-1604450048)
            sourceInformation(
                composer,
                "CC(remember):LiveScreen.kt#9igjgp"
            )
            // The favourite toggle is rebuilt only when the composer reports that ch changed, or
            // when nothing is remembered yet.
            val invalid = `$dirty` and 112 xor 48 > 32 && composer.changed(ch) || `$dirty` and 48 == 32
            val remembered = composer.rememberedValue()
            val value: Any?
            if (invalid || remembered === Composer.Empty) {
                value = ToggleFavoriteAction(favorites, ch)
                composer.updateRememberedValue(value)
            } else {
                value = remembered
            }
            @Suppress("UNCHECKED_CAST")
            val onFav = value as () -> Unit
            composer.endReplaceableGroup()
            ChannelRow(ch, isCurrent, isFav, onClick, onFav, composer, `$dirty` shr 3 and 14)
            sourceInformationMarkerEnd(composer)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
