package com.bridalin.flujotv.ui.screens

// Accepts only input of up to four digits and resets the error flag when it does.
internal class PinDialogInput(
    private val pinState: androidx.compose.runtime.MutableState<String>,
    private val errorState: androidx.compose.runtime.MutableState<Boolean>,
) : (String) -> Unit {
    override operator fun invoke(input: String) {
        // Empty input passes, since all() is true on no characters; isDigit also admits non-ASCII
        // digits.
        if (input.length <= 4 && input.all { it.isDigit() }) {
            pinState.value = input
            errorState.value = false
        }
    }
}
