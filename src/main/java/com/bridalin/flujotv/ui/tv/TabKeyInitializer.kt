/*
 * Singleton factory for the tab-key state: each call makes a new mutable state that starts on the
 * TV tab's key.
 */
package com.bridalin.flujotv.ui.tv

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import kotlin.jvm.internal.Lambda

private object TabKeyInitializer : Lambda<MutableState<String>>(0), () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf(TvTab.TV.key)
}
