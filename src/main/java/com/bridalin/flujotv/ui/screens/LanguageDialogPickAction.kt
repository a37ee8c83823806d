/*
 * Wraps a language code and a callback; invoking passes the code on.
 */
package com.bridalin.flujotv.ui.screens

internal class LanguageDialogPickAction(private val onPick: (String) -> Unit, private val lang: String) : () -> Unit {
    override fun invoke() { onPick(lang) }
}
