/*
 * Content-type function that returns null for every item, whatever its type.
 */
package com.bridalin.flujotv.ui.tv

// contentType singleton.
private object ChannelNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
