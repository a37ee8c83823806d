package com.bridalin.flujotv.ui.components

private object PosterCardClick : () -> Unit {
    /**
     * Invoking does nothing; serves as a no-op click handler for poster cards.
     */
    override fun invoke() {}
}
