package com.bridalin.flujotv.ui.screens

// Tipo de contenido por índice de items(): aplica contentType al elemento de la lista capturada.
public class ItemContentTypeAt<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    /**
     * Looks up the item at index; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
