package com.bridalin.flujotv.ui.screens

// Tipo de contenido por defecto de items(): siempre null.
object DefaultContentType : (Any?) -> Nothing? {
    /**
     * Returning null puts every item under one shared content type.
     */
    override fun invoke(item: Any?) = null
}
