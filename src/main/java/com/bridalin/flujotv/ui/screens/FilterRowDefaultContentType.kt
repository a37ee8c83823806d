/*
 * Content-type lambda that gives every item null, so all items share one type.
 */
package com.bridalin.flujotv.ui.screens

internal val FilterRowDefaultContentType: (Any?) -> Any? =
    { null }
