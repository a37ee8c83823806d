/*
 * Item key function that returns null for every item, supplying no explicit key.
 */
package com.bridalin.flujotv.ui.screens

private object DefaultItemKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
