/*
 * Returns null as the content type for any item, null included.
 */
package com.bridalin.flujotv.ui.tv

private object NullItemContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
