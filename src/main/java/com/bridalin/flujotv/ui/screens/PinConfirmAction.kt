/*
 * Confirm action for a PIN entry that calls onConfirm when the entered PIN equals a fixed value,
 * and otherwise sets the error flag.
 */
package com.bridalin.flujotv.ui.screens

import androidx.compose.runtime.MutableState

internal class PinConfirmAction(
    private val onConfirm: () -> Unit,
    private val pin: MutableState<String>,
    private val error: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (pin.value == "0000") {
            onConfirm()
        } else {
            error.value = true
        }
    }
}
