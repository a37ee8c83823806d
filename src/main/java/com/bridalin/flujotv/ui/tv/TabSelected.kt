/*
 * Records a tab pick by storing the tab's key, not the tab itself, in shared state.
 */
package com.bridalin.flujotv.ui.tv

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

private class TabSelected(
    private val tabKey: MutableState<String>,
) : Lambda<Unit>(1), (TvTab) -> Unit {
    override fun invoke(tab: TvTab) { tabKey.value = tab.key }
}
