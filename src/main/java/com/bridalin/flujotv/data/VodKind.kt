/*
 * Distinguishes movie entries from series entries, as used by VodItem.kind.
 */
package com.bridalin.flujotv.data

enum class VodKind { MOVIE, SERIES }
