package com.bridalin.flujotv.ui.tv

// Clave de cada fila de categoría: su id.
private object CategoryIdSelector : (Triple<String, String, Int>) -> String {
    /**
     * The id is the lazy-list key, so ids must be unique within the list, or Compose rejects the
     * duplicate keys.
     */
    override fun invoke(row: Triple<String, String, Int>): String = row.first
}
