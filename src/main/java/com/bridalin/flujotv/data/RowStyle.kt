/*
 * Lists the styles a HomeRow can take; the catalogue uses LANDSCAPE and TOP10.
 */
package com.bridalin.flujotv.data

enum class RowStyle { POSTER, LANDSCAPE, TOP10 }
