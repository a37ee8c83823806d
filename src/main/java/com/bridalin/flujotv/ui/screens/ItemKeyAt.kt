package com.bridalin.flujotv.ui.screens

// Key por índice de items(): aplica la función de key al elemento de la lista capturada.
public class ItemKeyAt<T>(private val key: (T) -> Any?, private val items: List<T>) : (Int) -> Any? {
    /**
     * Index must be within items, or items[index] throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
