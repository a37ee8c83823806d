/*
 * Switches the shared dialog state to CACHE; nothing else is changed.
 */
package com.bridalin.flujotv.ui.screens

import androidx.compose.runtime.MutableState

internal class MeScreenShowCache(private val dialog: MutableState<MeDialog>) : () -> Unit {
    override fun invoke() { dialog.value = MeDialog.CACHE }
}
