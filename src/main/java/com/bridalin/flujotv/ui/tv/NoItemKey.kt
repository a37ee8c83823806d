package com.bridalin.flujotv.ui.tv

// Tipo de contenido por defecto: ninguno.
private object NoItemKey : (Any?) -> Any? {
    /**
     * Returning null for every item puts all items in one shared content type.
     */
    override fun invoke(item: Any?): Any? = null
}
