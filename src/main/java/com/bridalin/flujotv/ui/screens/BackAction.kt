package com.bridalin.flujotv.ui.screens

// Lambda `{ onBack() }` de ServerSelectScreen: invoca el callback onBack.
internal class BackAction(private val onBack: () -> Unit) : () -> Unit {
    override fun invoke() {
        // Calls onBack on every invocation, with no busy check here.
        onBack()
    }
}
