package com.bridalin.flujotv.ui.screens

/** Acción vacía. */
private object DramaPageEmptyActionC : () -> Unit {
  /**
   * Empty body, so invoking it has no effect on any state.
   */
  override fun invoke() {}
}
