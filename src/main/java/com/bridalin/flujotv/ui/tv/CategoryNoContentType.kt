package com.bridalin.flujotv.ui.tv

// contentType singleton: sin tipo de contenido.
private object CategoryNoContentType : (Any?) -> Any? {
    /**
     * Returning null puts every category row in one shared content type.
     */
    override fun invoke(item: Any?): Any? = null
}
