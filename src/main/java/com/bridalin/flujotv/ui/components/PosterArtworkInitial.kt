/*
 * Returns a title's first character uppercased under Locale.ROOT; first() throws on an empty
 * title.
 */
package com.bridalin.flujotv.ui.components

import java.util.Locale

internal object PosterArtworkInitial : (String) -> String {
    override fun invoke(title: String) = title.first().toString().uppercase(Locale.ROOT)
}
