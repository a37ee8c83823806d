/*
 * Models a check's outcome: still running, passed, or failed with a message.
 */
package com.bridalin.flujotv.ui.screens

// ─── Estado de una comprobación ──────────────────────────────────────────────

internal sealed class CheckState {
    data object Checking : CheckState()
    data object Ok       : CheckState()
    data class Fail(val msg: String) : CheckState()
}
