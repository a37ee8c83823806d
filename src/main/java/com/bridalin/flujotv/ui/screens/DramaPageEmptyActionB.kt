/*
 * Singleton no-op callback: calling it changes no state at all.
 */
package com.bridalin.flujotv.ui.screens

/** Acción vacía. */
internal object DramaPageEmptyActionB : () -> Unit {
  override fun invoke() {}
}
