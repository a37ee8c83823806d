/*
 * Flips the shared password-visibility state each time it is invoked, acting as a click callback.
 */
package com.bridalin.flujotv.ui.screens

import androidx.compose.runtime.MutableState

internal class LoginPasswordToggle(private val passwordVisible: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        passwordVisible.value = !passwordVisible.value
    }
}
